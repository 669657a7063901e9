package com.milanix.android.asukaandroid.comm;

/**
 * Declares no members; there is nothing in it to use.
 */
public class test {
}
