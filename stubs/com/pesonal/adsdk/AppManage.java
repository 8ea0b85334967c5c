/*
 * Stand-in for the ad SDK's AppManage (com.pesonal.adsdk). No ads are loaded or shown: an
 * interstitial calls back at once, banners and natives hide their slot, a rewarded video reports
 * that it was shown. The ad ids, flags and the more-apps list are this stand-in's own settings.
 */
package com.pesonal.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppManage {
    public static String ADMOB_I1 = "";
    public static String ADMOB_B1 = "";
    public static String ADMOB_N1 = "";
    public static String FACEBOOK_I1 = "";
    public static String FACEBOOK_B1 = "";
    public static String FACEBOOK_NB1 = "";
    public static String FACEBOOK_N1 = "";
    public static int app_mainClickCntSwAd = 0;
    public static int app_innerClickCntSwAd = 0;
    /** 1 lets the app offer an update when checkUpdate says so; the stand-in offers none. */
    public static int app_updateAppDialogStatus = 0;
    /** The newest version code of the app that the settings announce. */
    public static int app_versionCode = 1;

    private static final List<MoreApp_Data> MORE_APPS = Arrays.asList(
            new MoreApp_Data("Photo Collage", "com.example.photocollage", ""),
            new MoreApp_Data("Music Player", "com.example.musicplayer", ""));

    private static AppManage instance;

    public interface MyCallback {
        void callbackCall();
    }

    public interface MyCallbackVideo {
        void callbackCall(boolean adloaded, boolean show);
    }

    public static synchronized AppManage getInstance(Context context) {
        if (instance == null) {
            instance = new AppManage();
        }
        return instance;
    }

    public static boolean checkUpdate(int currentVersionCode) {
        return currentVersionCode < app_versionCode;
    }

    public void loadintertialads(Activity activity, String admobId, String facebookId) {
    }

    public void show_INTERSTIAL(Activity activity, MyCallback callback, int clickCount) {
        callback.callbackCall();
    }

    public void show_BANNER(ViewGroup container, TextView noSpace, String admobId, String facebookId) {
        hideSlot(container, noSpace);
    }

    public void show_NATIVE(ViewGroup container, TextView noSpace, String admobId, String facebookId) {
        hideSlot(container, noSpace);
    }

    public void load_REWARDED_VIDEO(Activity activity, MyCallbackVideo callback) {
        callback.callbackCall(true, true);
    }

    public List<MoreApp_Data> get_MoreAppData() {
        return new ArrayList<>(MORE_APPS);
    }

    private static void hideSlot(View container, View noSpace) {
        if (container != null) container.setVisibility(View.GONE);
        if (noSpace != null) noSpace.setVisibility(View.GONE);
    }
}
