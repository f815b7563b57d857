/*
 * Stand-in for the ad library's activity base class (the real library is not served and an ad
 * service is not rebuilt). It only declares the callbacks that MainActivity overrides.
 */
package com.wamslib;

import android.app.Activity;

public class WAMSActivity extends Activity {

    public void onWAMSReady(boolean isOK) {
    }

    public void onWAMSBannerReady(String adNetwork) {
    }

    public void onInterstitialClose(String adNetwork) {
    }
}
