/*
 * Previews a rendered video with ExoPlayer and offers sharing, copying the file to a gallery
 * location before the generic share sheet opens. onCreate reads the video path and the creation
 * flag from the intent, builds the player through initPlayer, wires the share, next and
 * play-toggle buttons, and starts playback. saveVideo copies and rescans the file, deletes the
 * source, and rebuilds the player on the new path. The playing flag, windowIndex and positionMs
 * are shared between the toggle, the end-of-playback listener and each new player. Leaving by back
 * or next goes through exitOrShowAd or openMainWithAd, which show an interstitial before reopening
 * MainActivity.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.IOException;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.R;

public class SaveVideoActivity extends AppCompatActivity {

    String savedPath; //path of output saved video
    ImageView pauseIcon; //pause icon
    ImageView playIcon; //play icon
    PlayerView playerView; //exo player view
    ExoPlayer player; //exoplayer
    TrackSelector trackSelector; //track selector
    MediaSource mediaSource; //media source
    DefaultHttpDataSource.Factory dataSourceFactory; //data source factory
    ExtractorsFactory extractorsFactory; //extractor factory

    LinearLayout nextLayout; //layout containing next button
    LottieAnimationView whatsappIcon; //whatsapp icon
    LottieAnimationView instagramIcon; //instagram icon
    LottieAnimationView facebookIcon; //facebook icon
    LottieAnimationView moreIcon; //more apps sharing icon
    Button fullPlayerButton; //player controls

    Handler hideHandler;
    Handler shareHandler;

    /**
     * Window index and position that attachPlayerListener seeks to after each player build.
     * windowIndex is never changed, and positionMs is only reset to 0 when playback ends, so each
     * new player starts at the beginning.
     */
    int windowIndex = 0;

    /**
     * Holds the user's play/pause choice. Only togglePlayback and showPausedState write it;
     * startPlayback and pausePlayback leave it unchanged.
     */
    boolean playing = true;
    /**
     * Set to true as the first step of saveVideo, before the copy is tried. Because of that,
     * shareMore calls saveVideo at most once per activity, and goNext picks its branch from this
     * flag.
     */
    boolean savedToGallery = false;
    long positionMs = 0;
    Handler playHandler;

    /**
     * Starts empty and is filled from the intent in onCreate, then again in onResume. saveVideo
     * replaces it with the copy's path and writes that back to the intent, so onResume picks up
     * the new file and not the deleted original.
     */
    String videoPath;

    private boolean fromCreation = false;  //true when the intent extra "creation" is set

    /**
     * The three handlers are created before onCreate. onDestroy clears whatever is queued on them.
     */
    public SaveVideoActivity() {
        hideHandler = new Handler();
        playHandler = new Handler();
        shareHandler = new Handler();

        videoPath = "";
    }

    /**
     * Rate prompt. The rate button opens the app's store page and stores false, so shouldShowRate
     * stops returning true. The later button only dismisses, which leaves the preference at its
     * default, so the dialog appears again on the next launch outside the creation flow.
     */
    private void showRateDialog() {

        final Dialog dialog = new Dialog(SaveVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save_rate);
        View btn_rate = dialog.findViewById(R.id.bt_rate);
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                saveRateChoice(SaveVideoActivity.this, false);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.bt_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The copy and both media scans run before the source is deleted. The player is released and
     * rebuilt last because its media source still points at the old path.
     */
    void saveVideo() { //function to save a video
        try {
            savedToGallery = true;

            savedPath = AppUtils.createSavedFilePath(this);
            AppUtils.copyFile(videoPath, savedPath); //copy file to output location
            AppUtils.scanMediaFile(this, new File(savedPath)); //scan to media gallery

            // After this delete the old path no longer exists, so every later share must use the
            // reassigned videoPath.
            new File(videoPath).delete(); //delete old video

            videoPath = savedPath; //set new video path
            getIntent().putExtra(AppConstants.savedFilePathKey, videoPath); //onResume reads the path from the intent
            // A second scan of the saved path through MediaScannerConnection, alongside
            // AppUtils.scanMediaFile; its completion callback ignores the result.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            // nothing to do once the scan completes
                        }
                    });

            // player is set to null between release and initPlayer, so a listener callback
            // arriving in between finds no player and returns.
            player.release(); //stop the old exoplayer
            player = null;

            initPlayer(); //reinitialize it
        } catch (IOException e) {
            e.toString();
        }
    }

    /**
     * Builds a new paused player for videoPath with the end-of-playback listener attached. Callers
     * must have set playerView first (onCreate does this above its call) and must have released
     * any earlier player (saveVideo does this).
     */
    void initPlayer() {
        try {

            trackSelector = new DefaultTrackSelector(SaveVideoActivity.this, new AdaptiveTrackSelection.Factory());
            player = new ExoPlayer.Builder(SaveVideoActivity.this).setTrackSelector(trackSelector).build();
        } catch (Exception exp_player) {
            // the player stays unset if it cannot be created
        }



        // This HTTP factory is used only when videoPath does not name an existing file, for
        // example when it holds a URL string.
        dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(
                "exoplayer_video");

        extractorsFactory = new DefaultExtractorsFactory();

        //use a local data source when the path is an existing file
        Uri uri = Uri.parse(videoPath);
        File file= new File(uri.toString());
        // Uri.parse leaves a plain filesystem path unchanged, so this checks the path itself. An
        // existing file goes through the DefaultDataSourceFactory built with this context, and
        // anything else through the http factory.
        if (file.exists()){
            mediaSource = new ProgressiveMediaSource.Factory(
                    new DefaultDataSourceFactory(this, "ua"),
                    new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
        }
        else{
            mediaSource = new ProgressiveMediaSource.Factory(
                    dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoPath)));
        }


        playerView.setPlayer(player);
        // Passing true as resetPosition starts from the default position. The seek in
        // attachPlayerListener then moves to windowIndex and positionMs.
        player.setMediaSource(mediaSource, true);
        player.prepare();
        player.setPlayWhenReady(false); //we don't want the player to start by default,
        // Nothing here starts playback. In onCreate, the later call to startPlayback is what sets
        // playWhenReady to true.
        attachPlayerListener();
    }


    /**
     * Registers the listener, then seeks to windowIndex and positionMs. Only the state change
     * acts.
     */
    public void attachPlayerListener(){
        //Attach player Listener
        this.player.addListener(new Player.Listener() {
            //rewind and pause once playback reaches state 4
            @Override
            public void onPlaybackStateChanged(int state) {
                // When playback ends, showPausedState sets playing to false and shows the play
                // icon. The next tap on the full player button therefore goes to startPlayback and
                // replays from 0.
                try {
                    if (player != null) {
                        if (state == Player.STATE_ENDED) {
                            if (player == null) return;
                            positionMs = 0;
                            player.seekTo(windowIndex, positionMs);
                            player.setPlayWhenReady(false);
                            showPausedState();
                        }
                    }
                } catch (Error e) {
                    e.getMessage();
                }


            }
        });

        // Applies the stored position to the freshly prepared player. With windowIndex 0 and
        // positionMs 0, this is the start of the video.
        player.seekTo(windowIndex, positionMs);
    }

    /**
     * Writes key checkRateas in the private preferences file Rate_As. shouldShowRate reads the
     * same pair and returns true when nothing has been stored yet.
     */
    public void saveRateChoice(Activity activity, Boolean check) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("Rate_As", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("checkRateas", check);
        editor.apply();
    }

    public Boolean shouldShowRate(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("Rate_As", MODE_PRIVATE);
        return sharedPreferences.getBoolean("checkRateas", true);
    }

    void shareToApp(File videoFile, String appId, String text) {

            // The caption's trailing colon is joined straight to the store address, with no space
            // between them.
            String newString = text + "https://play.google.com/store/apps/details?id=statusvideo.magicvideomaker.magic.ly";

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, newString);

                    sharingIntent.setType("video/*");
                    sharingIntent.setPackage(appId);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                    startActivity(sharingIntent);
                } catch (ActivityNotFoundException exc) {

                    if (appId.contains("whatsapp")) {
                        Toast.makeText(getApplicationContext(), "Whatsapp Not installed..", Toast.LENGTH_SHORT).show();

                    } else if (appId.contains("facebook")) {
                        Toast.makeText(getApplicationContext(), "Facebook Not installed..", Toast.LENGTH_SHORT).show();
                    }else if (appId.contains("instagram")) {
                        Toast.makeText(getApplicationContext(), "Instagram Not installed..", Toast.LENGTH_SHORT).show();
                    }
                    exc.printStackTrace();
                }
            } else {
                try {

                    // The authority string must match the one the FileProvider is registered
                    // under, or getUriForFile throws instead of returning a Uri.
                    Uri uri = FileProvider.getUriForFile(SaveVideoActivity.this, "statusvideo.magicvideomaker.magic.ly.Provider", videoFile);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, newString);
                    sharingIntent.setType("video/*");
                    sharingIntent.setPackage(appId);
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(sharingIntent);
                } catch (ActivityNotFoundException ex) {
                    if (appId.contains("whatsapp")) {
                        Toast.makeText(getApplicationContext(), "Whatsapp Not installed..", Toast.LENGTH_SHORT).show();

                    } else if (appId.contains("facebook")) {
                        Toast.makeText(getApplicationContext(), "Facebook Not installed..", Toast.LENGTH_SHORT).show();
                    } else if (appId.contains("instagram")) {
                        Toast.makeText(getApplicationContext(), "Instagram Not installed..", Toast.LENGTH_SHORT).show();
                    }


                    ex.printStackTrace();
                }
            }


    }


    /**
     * Pauses first so the video does not keep playing behind the interstitial. In the creation
     * flow it simply finishes back to the caller; otherwise it goes through the ad to a fresh
     * MainActivity.
     */
    void exitOrShowAd() {
        player.setPlayWhenReady(false); //stop player

        if (fromCreation) {
            finish(); //close activity when opened from the creation flow
        } else {
            openMainWithAd();
        }
    }

    /*
     * WINDOW AND WIDGET FUNCTIONALITY
     * */

    @Override
    public void onBackPressed() {
        // Back is routed through exitOrShowAd instead of the default finish.
        exitOrShowAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        // permitAll turns off StrictMode thread checks, so disk work on the UI thread, such as the
        // file copy in saveVideo, is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        pauseIcon = findViewById(R.id.iv_pause);
        playIcon = findViewById(R.id.iv_play);
        playerView = findViewById(R.id.pv_video_player);
        AppManage.getInstance(this).show_NATIVE(findViewById(R.id.banner_container), findViewById(R.id.txtNoSpace), AppManage.ADMOB_N1, AppManage.FACEBOOK_N1);

        fromCreation = getIntent().getBooleanExtra("creation", false);  //initialise the fromCreation flag from intent data, defaults to false

        whatsappIcon = findViewById(R.id.iv_whatsapp);
        facebookIcon = findViewById(R.id.iv_facebook);
        instagramIcon = findViewById(R.id.iv_instagram);
        moreIcon = findViewById(R.id.iv_more);


        // Each share icon loads its Lottie animation by asset file name and then starts it.
        whatsappIcon.setAnimation("whatsapp.json");
        facebookIcon.setAnimation("facebook.json");
        instagramIcon.setAnimation("instagram.json");
        moreIcon.setAnimation("more.json");


        whatsappIcon.playAnimation();
        facebookIcon.playAnimation();
        instagramIcon.playAnimation();
        moreIcon.playAnimation();

        fullPlayerButton = findViewById(R.id.bt_full_player);
        nextLayout = findViewById(R.id.cv_next);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep the screen from turning off while previewing video

        videoPath = getIntent().getStringExtra(AppConstants.savedFilePathKey);  //grab the video filepath from intent data
        // Scans the rendered file as soon as the screen opens; the scan result is ignored.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        // nothing to do once the scan completes
                    }
                });

        // Needs both videoPath and playerView, which are set above.
        initPlayer();

        //resolve visibility of next button
        if (fromCreation) nextLayout.setVisibility(View.GONE);

        else nextLayout.setVisibility(View.VISIBLE);

        // Next leads to the interstitial and MainActivity whether or not the video was saved.
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();

            }
        });

        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWhatsapp();
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook();
            }
        });
        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToInstagram();
            }
        });

        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMore();
            }
        });

        fullPlayerButton.setOnClickListener(new View.OnClickListener() { //toggle playback from the full player button
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        startPlayback(); //initially start playback

        /* Display Rate us dialog for first time*/
        if (shouldShowRate(this) && !fromCreation)
             showRateDialog();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // None of the shown code posts anything on these three handlers; the calls clear whatever
        // may be queued on them.
        hideHandler.removeCallbacksAndMessages(null); //remove all callbacks to hide handler
        playHandler.removeCallbacksAndMessages(null); //remove all callbacks to play handler
        shareHandler.removeCallbacksAndMessages(null); //remove all callbacks to share handler
        player.release(); //release the exoplayer

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses whenever the activity leaves the foreground. onResume does not restart the video.
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After saveVideo this returns the saved copy's path, because saveVideo wrote it into the
        // intent.
        videoPath = getIntent().getStringExtra(AppConstants.savedFilePathKey);  //grab the video filepath from intent data
    }

    /*
     *ON CLICK FUNCTIONS
     * */

    void shareToWhatsapp() { //share video to Whatsapp
        // These three direct shares send videoPath as it is, without calling saveVideo first,
        // unlike shareMore.
        shareToApp(new File(videoPath), "com.whatsapp", "I Created This Amazing Video From Magic.ly :");
    }

    void shareToFacebook() {
        shareToApp(new File(videoPath), "com.facebook.katana", "I Created This Amazing Video From Magic.ly :");
    }

    void shareToInstagram() {
        shareToApp(new File(videoPath), "com.instagram.android", "I Created This Amazing Video From Magic.ly :");
    }

    /**
     * Saves to the gallery once, so videoPath then names the saved copy. It then opens the system
     * chooser with no fixed package, using the same Android N split as shareToApp.
     */
    void shareMore() { //open the normal Android share menu
        if (!savedToGallery) {
            saveVideo(); //save video to gallery
        }
        // Built after saveVideo so that it points at the new path.
        File videoFile = new File(videoPath);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "I Created This Amazing Video With Magic.ly : https://play.google.com/store/apps/details?id=statusvideo.magicvideomaker.magic.ly");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                // createChooser shows the app picker on every share instead of reusing a default
                // app.
                startActivity(Intent.createChooser(sharingIntent, "Share Video using"));
            } catch (ActivityNotFoundException exc) {
                exc.printStackTrace();
            }
        } else {
            try {

                Uri uri = FileProvider.getUriForFile(SaveVideoActivity.this, "statusvideo.magicvideomaker.magic.ly.Provider", videoFile);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "I Created This Amazing Video With Magic.ly : https://play.google.com/store/apps/details?id=statusvideo.magicvideomaker.magic.ly");

                sharingIntent.setType("video/*");
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(sharingIntent, "Share Video using"));
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Both branches end in openMainWithAd; only the unsaved branch pauses the video first.
     */
    void goNext() {
        if (savedToGallery) {
            openMainWithAd();
            return;
        }

        pausePlayback();
        openMainWithAd();
    }

    /*
     * VIDEO FUNCTIONALITY
     * */

    void togglePlayback() {
        // onCreate leaves playing true after its call to startPlayback, so the first tap pauses.
        if (playing) {
            playing = false;
            pausePlayback();
        } else {
            playing = true;
            startPlayback();
        }
    }

    /**
     * AppManage calls the callback once its interstitial handling is done. The callback starts
     * MainActivity, and finishAffinity then closes this activity and those below it in the task,
     * which leaves the new MainActivity as the start of the task.
     */
    void openMainWithAd() {
        /*Show inter ad for loaded*/
        AppManage.getInstance(SaveVideoActivity.this).show_INTERSTIAL(this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                Intent intent = new Intent(SaveVideoActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                finishAffinity();
            }
        }, AppManage.app_innerClickCntSwAd);

    }

    /**
     * Shows the play icon as feedback for 1000 ms and then hides it. The null check covers the
     * case where initPlayer never built a player.
     */
    void pausePlayback() {
        if (player != null) {
            player.setPlayWhenReady(false);
            pauseIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            /* run a handler to hide it after 1 seconds*/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playIcon.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Mirrors pausePlayback using the pause icon, but has no null check, so a player must exist
     * before this is called.
     */
    void startPlayback() {
        playIcon.setVisibility(View.GONE);
        pauseIcon.setVisibility(View.VISIBLE);
        player.setPlayWhenReady(true);

        /* run a handler to hide it after 1 seconds*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseIcon.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Unlike pausePlayback, this leaves the play icon visible and resets playing, so the ended
     * video shows a replay cue until the user taps.
     */
    void showPausedState() {
        if (player == null) return; //avoid null pointer

        playing = false;
        pauseIcon.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);

        player.setPlayWhenReady(false); //pause player
    }


}
