package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.content.Intent;

import com.pesonal.adsdk.AppManage;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.SaveVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;

/**
 * Opens SaveVideoActivity with the saved path and finishes the owner's activity. Unlike the
 * multiple-photos variant, no isFromSlideshow extra is added.
 */
class SingleSaveCallback implements AppManage.MyCallback {
    final String path;
    final SingleActivity.SingleSaveOwner owner;

    SingleSaveCallback(SingleActivity.SingleSaveOwner owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void callbackCall() {
        Intent intent = new Intent(owner.activity, SaveVideoActivity.class);
        intent.putExtra(AppConstants.savedFilePathKey, path);
        owner.activity.startActivity(intent);
        owner.activity.finish();
    }
}
