package statusvideo.magicvideomaker.magic.ly.Common.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.r_2;
import androidx.lifecycle.s_2;

import com.google.android.gms.ads.m_2;
import com.google.android.gms.ads.o_2;

import java.util.Date;

import k5.a_2;

import statusvideo.magicvideomaker.magic.ly.MyApplication;

/**
 * Registers itself for every activity's lifecycle callbacks, to track the current activity, and as
 * an observer of the lifecycle from s_2.h(), whose start event shows a preloaded ad.
 */
public class AppOpenManager implements androidx.lifecycle.i_2, Application.ActivityLifecycleCallbacks {
    private a_2 appOpenAd = null;
    private a_2.a_3 loadCallback;
    private final MyApplication application;
    private Activity currentActivity;
    /**
     * Static, so it is shared by all instances. Only d() sets it and only a() clears it.
     */
    private static boolean isShowingAd = false;
    private long loadTime = 0;
    private static String adUnitId;

    public AppOpenManager(MyApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        s_2.h().getLifecycle().a(this);
    }

    private com.google.android.gms.ads.f_2 createAdRequest() {
        return new com.google.android.gms.ads.f_2.a_2().d();
    }

    /**
     * With 4 hours the limit is 4 * 3600000 = 14400000 ms. A loadTime of 0, meaning never loaded,
     * always gives false.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long nHoursAgo) {
        long dateDifference = new Date().getTime() - this.loadTime;
        return dateDifference < nHoursAgo * 3600000L;
    }

    /**
     * Loads an app open ad unless one is already available.
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return;
        }

        // A failed load leaves appOpenAd null, so the next loadAd call tries again. A successful
        // load stores the ad and stamps loadTime.
        loadCallback =
                new a_2.a_3() {
                    @Override
                    public void a(o_2 loadAdError) {
                        super.a(loadAdError);
                    }

                    @Override
                    public void b(a_2 ad) {
                        super.b(ad);
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }
                };
        com.google.android.gms.ads.f_2 request = createAdRequest();
        // The ad unit is reread from preferences on every load and is empty when "app_openAd" was
        // never saved.
        adUnitId = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE).getString("app_openAd", "");
        a_2.a(application, adUnitId, request, 1, loadCallback);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // An ad held for more than four hours counts as unavailable, so showAdIfAvailable goes to
        // loadAd, which then reloads.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @r_2(androidx.lifecycle.f_2.b_2.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            m_2 fullScreenContentCallback =
                    new m_2() {
                        @Override
                        public void a() {
                            // This must be cleared before loadAd runs. Otherwise isAdAvailable is
                            // still true and loadAd returns without loading.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        // Nothing is reset here, so isShowingAd and appOpenAd keep their values.
                        @Override
                        public void b(com.google.android.gms.ads.a_2 adError) {
                        }

                        @Override
                        public void d() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.b(fullScreenContentCallback);
            // currentActivity is the last activity started or resumed, or null after any destroy.
            appOpenAd.c(currentActivity);
        } else {
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, even one that is not the current activity.
        currentActivity = null;
    }
}
