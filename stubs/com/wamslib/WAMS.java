/*
 * Stand-in for the ad library's entry point (the real library is not served and an ad service is
 * not rebuilt). It answers as a library that has no ads to show.
 */
package com.wamslib;

import android.app.Activity;
import android.view.View;

public final class WAMS {

    private static final WAMS INSTANCE = new WAMS();

    public static WAMS getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, WAMSActivity listener) {
        listener.onWAMSReady(false);
    }

    /**
     * Returns whether an interstitial is shown: never here.
     */
    public boolean showInterstitial(Activity activity, String placement, WAMSActivity listener) {
        return false;
    }

    public View addBanner(Activity activity, String placement) {
        return null;
    }

    /**
     * Returns whether the library handled back itself: never here.
     */
    public boolean onBack() {
        return false;
    }
}
