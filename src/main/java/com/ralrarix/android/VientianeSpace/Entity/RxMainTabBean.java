/*
 * Keeps two tab indexes in one shared instance reached through instance(); the private constructor
 * stops other code from creating more with new.
 */
package com.ralrarix.android.VientianeSpace.Entity;

public class RxMainTabBean {
    public int tab4OrderFragment=0;//默认在Tab订单Fragment时的横向Tab
    public int fragmentTabHost4Main=0;//Fragment4中的当前页面：0:ViewPagerFragment4OrderFragment；1:FriendsFragment；2:ProfileFragment
    private RxMainTabBean() {
    }

    private static RxMainTabBean rxMainTabBean;
    /**
     * Builds the instance on first call and returns the same one afterwards, so changes to either
     * field are seen app-wide.
     */
    public static RxMainTabBean instance() {
        if (rxMainTabBean == null) {
            rxMainTabBean = new RxMainTabBean();
        }
        return rxMainTabBean;
    }
}
