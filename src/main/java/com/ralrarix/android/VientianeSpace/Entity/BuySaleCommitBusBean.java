/*
 * Wraps one int that picks between the two task commit pages.
 */
package com.ralrarix.android.VientianeSpace.Entity;

public class BuySaleCommitBusBean {
    public int currentItem;//为0时表示BuyTaskCommitFragment，为1时表示SaleTaskCommitFragment
}
