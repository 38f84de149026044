package com.lxj.xpopup.interfaces;

/**
 * Stand-in for XPopup's popup callback: each hook does nothing unless overridden.
 */
public class SimpleCallback {

    public void onShow() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onDismiss() {
    }
}
