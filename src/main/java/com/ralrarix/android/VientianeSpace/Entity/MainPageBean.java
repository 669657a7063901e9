/*
 * Both indexes are static, so the whole app shares one copy; the ranges in their comments are not
 * checked here, so every writer must keep to them.
 */
package com.ralrarix.android.VientianeSpace.Entity;

public class MainPageBean {
    public static int pageInMainActivity;//页面在MainActivity中的页码(限定在0到3之间）
    public static int pageInFragment4MainActivity;//页面在MainActivity的Fragment4中的页码(限定在0到2之间）
}
