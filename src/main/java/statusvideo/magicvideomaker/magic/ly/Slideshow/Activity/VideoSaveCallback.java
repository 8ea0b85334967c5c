/*
 * Opens the save screen when the ad library invokes its MyCallback. The file path goes under
 * AppConstants.savedFilePathKey, with backpressed set to false.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.content.Intent;

import com.pesonal.adsdk.AppManage;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.SaveVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;

class VideoSaveCallback implements AppManage.MyCallback {
    final VideoActivity activity;
    final String path;

    VideoSaveCallback(VideoActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void callbackCall() {
        Intent intent = new Intent(activity, SaveVideoActivity.class);
        intent.putExtra(AppConstants.savedFilePathKey, path);
        intent.putExtra("backpressed", false);
        activity.startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the save screen does not
        // come back here.
        activity.finish();
    }
}
