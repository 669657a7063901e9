/*
 * Carries the payment way as a plain string; nothing here limits it to the values its comment
 * names.
 */
package com.ralrarix.android.VientianeSpace.Entity;

public class PayResultBean {
    public String payWay;//"微信支付"或"支付宝支付"或"网银支付"
}
