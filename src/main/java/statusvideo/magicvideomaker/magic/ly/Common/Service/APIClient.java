/*
 * Builds one shared Retrofit instance on first use, with the base URL from the app's string
 * resource and Gson for JSON. The method is synchronized, so concurrent first calls create only
 * one.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Service;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Retrofit client on the string resource server_url. Callbacks are delivered on the main thread.
 */
public class APIClient {
    private static Retrofit slideshowClient;

    public static synchronized Retrofit getSlideshowClient() {
        if (slideshowClient == null) {
            // The callback executor posts each response to the main looper, so callbacks may touch
            // views.
            slideshowClient = new Retrofit.Builder()
                    .baseUrl(MyApplication.getInstance().getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return slideshowClient;
    }
}
