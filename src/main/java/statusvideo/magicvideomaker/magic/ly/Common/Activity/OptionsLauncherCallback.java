/*
 * Callback for AppManage that, when invoked, starts OptionsActivity from the MainActivity it was
 * built with.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Activity;

import android.content.Intent;

import com.pesonal.adsdk.AppManage;

import statusvideo.magicvideomaker.magic.ly.Slideshow.Activity.OptionsActivity;

class OptionsLauncherCallback implements AppManage.MyCallback {
    final MainActivity activity;

    OptionsLauncherCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callbackCall() {
        activity.startActivity(new Intent(activity, OptionsActivity.class));
    }
}
