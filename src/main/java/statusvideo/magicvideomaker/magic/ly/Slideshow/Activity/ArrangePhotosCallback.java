/*
 * Adapter that lets the ad library's MyCallback hook end photo arranging by calling finishEditing
 * on the held activity.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import com.pesonal.adsdk.AppManage;

class ArrangePhotosCallback implements AppManage.MyCallback {
    final ArrangePhotosActivity activity;

    ArrangePhotosCallback(ArrangePhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callbackCall() {
        activity.finishEditing();
    }
}
