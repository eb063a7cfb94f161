package com.lanlevel.wallpaper;

import android.app.Application;

/**
 * Holds the app-wide flags that Splash and MainActivity share.
 */
public class ApplicationClass extends Application {
    public static boolean showAdOnClick;
    public static boolean permissionGranted;

    @Override
    public void onCreate() {
        super.onCreate();
        // The first tap on a wallpaper after the app starts goes through an ad.
        showAdOnClick = true;
    }
}
