/*
 * Sends the saved file path, under AppConstants.savedFilePathKey, to the save screen when the ad
 * library invokes its MyCallback. No other extras are added.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.content.Intent;

import com.pesonal.adsdk.AppManage;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.SaveVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;

class SingleSaveCallback implements AppManage.MyCallback {
    final String path;
    final SingleActivity activity;

    SingleSaveCallback(SingleActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void callbackCall() {
        Intent intent = new Intent(activity, SaveVideoActivity.class);
        intent.putExtra(AppConstants.savedFilePathKey, path);
        activity.startActivity(intent);
        // Finishing drops this screen from the back stack, so Back from the save screen skips it.
        activity.finish();
    }
}
