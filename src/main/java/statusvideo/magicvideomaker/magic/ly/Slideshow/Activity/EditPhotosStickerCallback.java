/*
 * When the ad library invokes its MyCallback, opens the sticker store for a result if a network is
 * available; otherwise it shows a toast and stays on the editor. The store's reply comes back to
 * EditPhotosActivity under its STICKER_STORE_REQUEST_CODE.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.content.Intent;
import android.widget.Toast;

import com.pesonal.adsdk.AppManage;

import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;

class EditPhotosStickerCallback implements AppManage.MyCallback {
    final EditPhotosActivity activity;

    EditPhotosStickerCallback(EditPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callbackCall() {
        if (StorageHelper.isNetworkAvailable(activity)) {
            activity.startActivityForResult(new Intent(activity, StickerStoreActivity.class), EditPhotosActivity.STICKER_STORE_REQUEST_CODE);
        } else {
            Toast.makeText(activity, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
        }
    }
}
