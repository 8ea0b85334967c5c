/*
 * Gives the video screens a shared window style and a set of navigation helpers. Each helper
 * records the chosen video, then opens the photo chooser, the saved-video screen or the player.
 * The chosen video goes into a static field that the next screen reads, while the file path
 * travels as an intent extra under AppConstants.savedFilePathKey. Every navigation step is wrapped
 * in an AppManage show_INTERSTIAL call, and the callback passed to it is what starts the next
 * activity. Subclasses add their own lifecycle code and call these helpers.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.pesonal.adsdk.ADS_SplashActivity;
import com.pesonal.adsdk.AppManage;

import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.SaveVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Service.TrendingVideoListResponse;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Gallery.PhotoChooseActivity;
import statusvideo.magicvideomaker.magic.ly.R;

public class BaseVideoActivity extends ADS_SplashActivity {
    /**
     * Handler shared with subclasses; onStop clears everything still pending on it.
     */
    Handler handler = new Handler();
    /**
     * File path handed to SaveVideoActivity or VideoPlayActivity; openSavedVideo and
     * openVideoPlayer set it before calling the method that reads it.
     */
    String savedPath;
    public enum NextScreen{
        CREATE_VIDEO,VIDEO_PLAYER,SAVED_VIDEO,MUSIC_LIST,NONE
    }

    /**
     * Static, so it outlives any single activity instance; VideoPlayActivity reads it in onCreate,
     * and each open helper overwrites it.
     */
    public static TrendingVideoListResponse.Video selectedVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        // getDrawable(int) and the status and navigation bar colour setters need API 21, so older
        // devices keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getDrawable(R.drawable.primarydark);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onStop() {
         super.onStop();
        // A null token removes every pending callback and message on this handler, so no delayed
        // work runs after the screen is hidden.
        handler.removeCallbacksAndMessages(null);
    }

    public void openCreateVideo(TrendingVideoListResponse.Video video){

        // Set before the chooser opens, so later screens that read selectedVideo see this video.
        BaseVideoActivity.selectedVideo = video;
        this.openPhotoChooser();

    }

    public void openSavedVideo(TrendingVideoListResponse.Video video, String savedVideoPath){
        // savedPath must be assigned first, because the callback inside openSaveVideo reads it.
        this.savedPath = savedVideoPath;
        BaseVideoActivity.selectedVideo = video;
        this.openSaveVideo();

    }

    public void openVideoPlayer(TrendingVideoListResponse.Video video, String savedVideoPath){
        BaseVideoActivity.selectedVideo = video;
        this.savedPath = savedVideoPath;
        this.openPlayerScreen();

    }

    public void openPhotoChooser(){
        // Replaces the static image list, so paths picked in an earlier session are dropped.
        VideoCreatingActivity.imagePaths = new ArrayList<>();
        AppManage.getInstance(this).show_INTERSTIAL(this, ()->{
            Intent intent = new Intent(BaseVideoActivity.this, PhotoChooseActivity.class);
            startActivity(intent);

        }, AppManage.app_innerClickCntSwAd);
    }

    public void openSaveVideo(){
        // exportDone is reset only when the caller is a VideoCreatingActivity.
        if (BaseVideoActivity.this instanceof VideoCreatingActivity){
            ((VideoCreatingActivity) BaseVideoActivity.this).exportDone = false;
        }
        AppManage.getInstance(BaseVideoActivity.this).show_INTERSTIAL(BaseVideoActivity.this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                Intent intent = new Intent(BaseVideoActivity.this, SaveVideoActivity.class);
                // savedPath is read when the callback runs, not when openSaveVideo is called.
                intent.putExtra(AppConstants.savedFilePathKey,savedPath);
                BaseVideoActivity.this.startActivity(intent);
            }
        }, AppManage.app_innerClickCntSwAd);
    }

    public void openPlayerScreen(){
        AppManage.getInstance(BaseVideoActivity.this).show_INTERSTIAL(BaseVideoActivity.this, () -> {
            Intent intent = new Intent(BaseVideoActivity.this, VideoPlayActivity.class);
            intent.putExtra(AppConstants.savedFilePathKey, savedPath);
            startActivity(intent);
        }, AppManage.app_innerClickCntSwAd);
    }
}
