/*
 * When the ad library invokes its MyCallback, pauses the ticker so playback stops, then opens the
 * effect store for a result with request code 100, provided a network is available. Offline, it
 * only shows a toast and the ticker keeps running.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.content.Intent;
import android.widget.Toast;

import com.pesonal.adsdk.AppManage;

import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;

class VideoEffectCallback implements AppManage.MyCallback {
    final VideoActivity activity;

    VideoEffectCallback(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callbackCall() {
        if (StorageHelper.isNetworkAvailable(activity)) {
            activity.ticker.pause();
            activity.startActivityForResult(new Intent(activity, EffectStoreActivity.class), 100);
        } else {
            Toast.makeText(activity, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
        }
    }
}
