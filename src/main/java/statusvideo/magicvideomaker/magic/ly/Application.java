/*
 * Stores the application context in a static field during onCreate so code without its own Context
 * can fetch it through getAppContext, which returns null before then.
 */
package statusvideo.magicvideomaker.magic.ly;

import android.content.Context;

import com.facebook.ads.NativeAdsManager;

public class Application extends android.app.Application {
    private static Application instance;
    private static Context appContext;
    public static String adPlacementId;
    public static String adUnitId;

    public static NativeAdsManager nativeAdsManager;
    public static Context getAppContext() {
        return appContext;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
    }
}
