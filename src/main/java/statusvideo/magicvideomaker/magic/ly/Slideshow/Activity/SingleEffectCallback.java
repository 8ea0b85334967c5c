/*
 * When the ad library invokes its MyCallback, stops playback and opens the effect store for a
 * result with request code 100, provided a network is available. Offline, it only shows a toast
 * and playback is left running.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pesonal.adsdk.AppManage;

import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;

class SingleEffectCallback implements AppManage.MyCallback {
    final SingleActivity activity;

    SingleEffectCallback(SingleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callbackCall() {
        if (StorageHelper.isNetworkAvailable(activity)) {
            // Stop playback before leaving for the effect store
            if (activity.playing) {
                // The controller may not be set yet, so it is paused only when present. The play
                // icon, the playing flag and the music are reset either way.
                if (activity.controller != null) {
                    activity.controller.pause();
                }
                activity.playPauseIcon.setVisibility(View.VISIBLE);
                activity.playing = false;
                activity.pauseMusic();
            }
            activity.startActivityForResult(new Intent(activity, EffectStoreActivity.class), 100);
        } else {
            Toast.makeText(activity, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
        }
    }
}
