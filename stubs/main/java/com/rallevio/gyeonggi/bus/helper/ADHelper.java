/*
 * STAND-IN for the ad service: the ad SDK is not rebuilt here. Both calls show no ad; the banner
 * frame the route screen hands in is hidden.
 */
package com.rallevio.gyeonggi.bus.helper;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class ADHelper {
    public static void settingAd(Activity activity) {
    }

    public static void settingAd(Activity activity, FrameLayout banner) {
        banner.setVisibility(View.GONE);
    }
}
