/*
 * Shows an app open ad from the mobile ads library whenever the whole process comes to the
 * foreground. The constructor registers the instance for activity callbacks, which keep
 * currentActivity pointing at the latest started or resumed activity. It also registers it with
 * the process lifecycle, whose ON_START calls showAdIfAvailable. An ad is shown only if one is
 * loaded, under four hours old and no ad is already showing; otherwise a new load starts. After
 * dismissal the ad is dropped and the next one is loaded, and the ad unit id is read again from
 * shared preferences on each load.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import statusvideo.magicvideomaker.magic.ly.MyApplication;

/**
 * Registers itself for every activity's lifecycle callbacks, to track the current activity, and as
 * an observer of the process lifecycle, whose start event shows a preloaded ad.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Null until onAdLoaded sets it, and null again once the shown ad is dismissed.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * A new callback is built and stored here on each loadAd call that gets past the availability
     * check.
     */
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication application;
    /**
     * Set on start and resume, and cleared when any activity is destroyed, including one that is
     * not the current activity.
     */
    private Activity currentActivity;
    /**
     * Static, so it is shared by all instances. Only onAdShowedFullScreenContent sets it and only onAdDismissedFullScreenContent clears it.
     */
    private static boolean isShowingAd = false;
    /**
     * Epoch milliseconds when the current ad finished loading; 0 before the first successful load.
     */
    private long loadTime = 0;
    /**
     * Static, so the last id read by any instance is the shared value.
     */
    private static String adUnitId;

    public AppOpenManager(MyApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Compares elapsed milliseconds since loadTime with hours times 3600000; for 4 hours the limit
     * is 14,400,000 ms, so an ad loaded 14,399,999 ms ago still counts as fresh.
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

        // onAdLoaded stores the ad and stamps loadTime; a failed load leaves appOpenAd null, so
        // the next showAdIfAvailable call starts another load.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }
                };
        AdRequest request = createAdRequest();
        // Reads the unit id stored under "app_openAd" in the preferences file named after the
        // package; if the key is absent, the empty default is passed to the load.
        adUnitId = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE).getString("app_openAd", "");
        // The int argument fills the orientation parameter of this load overload.
        AppOpenAd.load(application, adUnitId, request, 1, loadCallback);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // A null ad, or one loaded four or more hours ago, counts as unavailable, which lets
        // loadAd fetch a fresh one.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * Runs on each process ON_START, delivered through AppOpenManager_LifecycleAdapter.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    public void showAdIfAvailable() {
        // When an ad is already on screen or none is ready, the else branch starts a load; loadAd
        // itself returns early if a fresh ad is held, such as while one is showing.
        if (!isShowingAd && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad before loadAd is required, since loadAd skips
                            // loading while isAdAvailable is still true.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shown over the activity most recently recorded by the lifecycle callbacks.
            appOpenAd.show(currentActivity);
        } else {
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed record the activity, so the foreground one is what show
        // receives.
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
        currentActivity = null;
    }
}
