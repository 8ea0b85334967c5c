/*
 * Plays one video file in an embedded player sized to a portrait frame, and lets the user share
 * it, toggle playback, or move on to CategoryActivity. The boolean "creation" extra chooses
 * between two modes. Without it, the next button shows, the MainActivity interstitial path runs
 * and the rate dialog may appear. With it, the next button is hidden, the SplashActivity
 * interstitial path runs, and leaving simply finishes. The VIDEO_PATH extra fills videoPath, which
 * initPlayer, the share methods and saveCopyAndReload all read; saveCopyAndReload replaces the
 * file and rebuilds the player around the new path. In onCreate, initPlayer runs before the ad
 * code, whose branches call resumePlayback, directly or from their listeners, once the player
 * exists.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cb.ag_2;
import cb.ah_2;
import cb.i_2;
import cb.k_2;
import cb.z_2;

import cg.e_2;
import cg.j_2;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;

import common.AppState;
import common.Constants;

import df.g_2;
import df.h_2;

import dh.d_2;
import dh.n_2;
import dh.p_2;
import dh.x_2;

import java.io.File;
import java.io.IOException;

import statusvideo.magicvideomaker.magic.ly.Custom.AdCounter;
import statusvideo.magicvideomaker.magic.ly.Custom.AdIds;
import statusvideo.magicvideomaker.magic.ly.Custom.LoadingDialog;
import statusvideo.magicvideomaker.magic.ly.R;

public class SaveVideoActivity extends AppCompatActivity {

    PlayerView playerView;
    ag_2 player;

    LinearLayout nextButton;
    Button fullPlayerButton;

    CardView playerCard;

    Handler uiHandler = new Handler();
    Handler dialogHandler = new Handler();

    /**
     * Seek target for addPlayerListener and the ended-state handler. windowIndex stays 0
     * throughout this class and positionMs is only ever set to 0, so every seek goes to the start
     * of the first window.
     */
    int windowIndex = 0;
    long positionMs = 0;

    String videoPath = "";
    /**
     * True when the intent's "creation" extra is set. It hides the next button, picks the ad path
     * in onCreate, suppresses the rate dialog and makes onExit just finish.
     */
    private boolean isCreation = false;

    p_2 dataSourceFactory;
    cu.h_2 mediaSource;
    j_2 extractorsFactory;

    ImageView pauseIcon;
    ImageView playIcon;


    LottieAnimationView whatsappIcon;
    LottieAnimationView facebookIcon;
    LottieAnimationView instagramIcon;
    LottieAnimationView moreIcon;


    /**
     * Output path from AppState.createOutputPath, set only by saveCopyAndReload.
     */
    String savedFilePath;
    /**
     * Tracks the toggle button's state only. It starts true, and calls to pausePlayback or
     * resumePlayback from elsewhere do not change it.
     */
    boolean isPlaying = true;
    /**
     * Set by saveCopyAndReload. Once it is true, shareToOthers skips another copy and
     * onNextClicked skips pausing.
     */
    boolean isSavedCopy = false;


    /**
     * Reads "checkRateas" from the private "Rate_As" preferences, defaulting to true, so the
     * dialog keeps appearing until the rate button stores false.
     */
    public static Boolean isRateDialogEnabled(Activity activity) {
        return activity.getSharedPreferences("Rate_As", Context.MODE_PRIVATE).getBoolean("checkRateas", true);
    }

    public static void setRateDialogEnabled(Activity activity, Boolean value) {
        activity.getSharedPreferences("Rate_As", Context.MODE_PRIVATE).edit().putBoolean("checkRateas", value).apply();
    }

    /**
     * Builds a title-less dialog with a transparent window background around the dialog_save_rate
     * layout.
     */
    private void showRateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save_rate);
        dialog.findViewById(R.id.bt_rate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + SaveVideoActivity.this.getPackageName())));
                // Only this button clears the preference. The later button just dismisses, so the
                // dialog returns on the next non-creation visit.
                setRateDialogEnabled(SaveVideoActivity.this, false);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.bt_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        // A permit-all thread policy turns off StrictMode's checks for the main thread, under
        // which the file copy and delete in saveCopyAndReload run.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        pauseIcon = findViewById(R.id.iv_pause);
        playIcon = findViewById(R.id.iv_play);

        playerCard = findViewById(R.id.cv_player_parent);
        playerView = findViewById(R.id.pv_video_player);

        // The banner is created in code and added to the adView container; its unit id comes from
        // the admob_banner string resource.
        LinearLayout layout = findViewById(R.id.adView);
        AdView adView = new AdView(this);
        adView.setAdSize(com.google.android.gms.ads.d_2.a);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner));
        adView.a(new com.google.android.gms.ads.c_2.a_2().a());
        layout.addView(adView);

        // Defaults to false when the extra is absent.
        isCreation = getIntent().getBooleanExtra("creation", false);

        whatsappIcon = findViewById(R.id.iv_whatsapp);
        facebookIcon = findViewById(R.id.iv_facebook);
        instagramIcon = findViewById(R.id.iv_instagram);
        moreIcon = findViewById(R.id.iv_more);

        whatsappIcon.setAnimation("whatsapp.json");
        facebookIcon.setAnimation("facebook.json");
        instagramIcon.setAnimation("instagram.json");
        moreIcon.setAnimation("more.json");

        whatsappIcon.b();
        facebookIcon.b();
        instagramIcon.b();
        moreIcon.b();

        fullPlayerButton = findViewById(R.id.bt_full_player);
        nextButton = findViewById(R.id.cv_next);

        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        videoPath = getIntent().getStringExtra(Constants.VIDEO_PATH);

        // Asks the media scanner to index the incoming file; the callback only logs the path and
        // the resulting uri.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{videoPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

        // The card must be sized and the player built before the ad code below, whose branches
        // test player for null before resuming.
        fitPlayerToScreen();
        initPlayer();

        // The next button is hidden in creation mode, where onExit finishes instead of opening
        // CategoryActivity.
        if (isCreation) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });

        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWhatsApp();
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToFacebook();
            }
        });

        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToInstagram();
            }
        });

        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToOthers();
            }
        });

        fullPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });


        // In fresh mode with an existing MainActivity.interstitialAd that passes its check,
        // playback resumes only from the listener callbacks. Otherwise a new instance is built
        // with ADMOB_INTERSTITIAL_ID and playback resumes at once. Once the ad is closed the
        // listener is detached, so a failure of the reload neither reloads again nor resumes.
        if (!isCreation) {
            if (MainActivity.interstitialAd != null && MainActivity.interstitialAd.a()) {
                MainActivity.interstitialAd.a(new com.google.android.gms.ads.a_2() {
                    public void a() {
                        Log.e("onAdLoaded: ", "Admopb ad ;load");

                    }

                    public void a(int errorCode) {
                        MainActivity.interstitialAd.a(new com.google.android.gms.ads.c_2.a_2().a());
                        if (player != null) {
                            resumePlayback();
                        }
                    }

                    public void b() {
                    }

                    public void c() {
                        if (player != null) {
                            resumePlayback();
                        }
                        MainActivity.interstitialAd.a((com.google.android.gms.ads.a_2) null);
                        MainActivity.interstitialAd.a(new com.google.android.gms.ads.c_2.a_2().a());
                    }

                    public void d() {
                    }

                    public void e() {
                    }
                });
                MainActivity.interstitialAd.b();
            } else {
                MainActivity.interstitialAd = new com.google.android.gms.ads.g_2(getApplicationContext());
                MainActivity.interstitialAd.a(AdIds.ADMOB_INTERSTITIAL_ID);
                MainActivity.interstitialAd.a(new com.google.android.gms.ads.c_2.a_2().a());
                if (player != null) {
                    resumePlayback();
                }
            }
        } else {


            Log.e("+++++++++========: ", AdCounter.count + "");


            // The SplashActivity interstitial is tried only when the shared counter equals exactly
            // 2, and the counter is reset to 0 first. Any other value resumes playback at once.
            if (AdCounter.count == 2) {
                AdCounter.count = 0;
                final LoadingDialog loadingDialog = new LoadingDialog();
                // The non-cancelable loading dialog blocks the screen until a listener callback or
                // the else branch dismisses it.
                loadingDialog.setCancelable(false);
                loadingDialog.show(getFragmentManager(), "");
                if (SplashActivity.interstitialAd != null && SplashActivity.interstitialAd.isAdLoaded()) {
                    SplashActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                        public void onAdClicked(Ad ad) {
                        }

                        public void onAdLoaded(Ad ad) {
                        }

                        // An error and a dismissal are handled the same way: drop the dialog,
                        // start a new load for next time, and resume. An error once the dialog
                        // is gone comes from that reload and ends here, so it does not loop.
                        public void onError(Ad ad, AdError adError) {
                            if (loadingDialog != null && loadingDialog.isAdded()) {
                                loadingDialog.dismiss();
                                SplashActivity.interstitialAd.loadAd();
                                if (player != null) {
                                    resumePlayback();
                                }
                            }
                        }

                        public void onInterstitialDismissed(Ad ad) {
                            if (loadingDialog != null && loadingDialog.isAdded()) {
                                loadingDialog.dismiss();
                            }
                            SplashActivity.interstitialAd.loadAd();
                            if (player != null) {
                                resumePlayback();
                            }
                        }

                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                    SplashActivity.interstitialAd.show();
                } else {
                    // With no loaded ad, a fresh instance is built with FB_INTERSTITIAL_ID and
                    // starts loading for a later visit, while the dialog just shown is dismissed
                    // straight away.
                    SplashActivity.interstitialAd = new InterstitialAd(this, AdIds.FB_INTERSTITIAL_ID);
                    SplashActivity.interstitialAd.loadAd();
                    loadingDialog.dismiss();
                    if (player != null) {
                        resumePlayback();
                    }
                }
            } else {
                if (player != null) {
                    resumePlayback();
                }
            }
        }

        // Checked last in onCreate, and only in non-creation mode while the stored flag is true.
        if (isRateDialogEnabled(this) && !isCreation) {
            showRateDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending callbacks on the three field handlers before the player is torn down.
        uiHandler.removeCallbacksAndMessages(null);
        loopHandler.removeCallbacksAndMessages(null);
        dialogHandler.removeCallbacksAndMessages(null);
        // The player is released and cleared, so the static ad listeners cannot resume it.
        if (player != null) {
            player.d();
            player.G();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pausePlayback does nothing while player is null.
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the path from the intent, which saveCopyAndReload updates; playback is not
        // restarted here.
        videoPath = getIntent().getStringExtra(Constants.VIDEO_PATH);
        Log.e("onResume: ", videoPath + "");
    }

    @Override
    public void onBackPressed() {
        // Back goes through onExit, so in non-creation mode it opens CategoryActivity instead of
        // returning to the previous screen.
        onExit();
    }

    void fitPlayerToScreen() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height left after a 254 dp allowance converted to pixels. Example: if the screen is 1920
        // px tall and the allowance comes to 762 px, height is 1158 and width is 1158 * 9 / 16 =
        // 651, with the fraction dropped by integer division.
        int height = displayMetrics.heightPixels - AppState.dpToPx(this, 254.0F);

        // keep a 9:16 portrait frame
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) playerCard.getLayoutParams();
        marginLayoutParams.width = (height * 9) / 16;
        marginLayoutParams.height = height;
        playerCard.setLayoutParams(marginLayoutParams);
    }

    /**
     * Built in initPlayer and passed to the player factory there.
     */
    h_2 trackSelector;

    /**
     * Creates the player, builds a media source for videoPath, attaches both to playerView and
     * then registers the listener. saveCopyAndReload calls it again after clearing player.
     */
    void initPlayer() {
        try {
            // The anonymous object passed in has methods that return 0 or null and do nothing with
            // the listeners handed to them.
            trackSelector =
                    new df.c_2(
                            new df.a_2.a_3(
                                    new d_2() {
                                        @Override
                                        public long a() {
                                            return 0;
                                        }

                                        @Override
                                        public void a(Handler handler, d_2.a_2 listener) {

                                        }

                                        @Override
                                        public void a(d_2.a_2 listener) {

                                        }

                                        @Override
                                        public x_2 b() {
                                            return null;
                                        }
                                    }));

            player = k_2.a(this, trackSelector);
        } catch (Exception e) {
            Log.e("videoActivity", "exp_player" + e.toString());
        }

        dataSourceFactory = new p_2("exoplayer_video");

        extractorsFactory = new e_2();

        Uri video = Uri.parse(videoPath);

        // local files use a default data source, anything else goes over http
        File mediafile = new File(video.toString());
        if (mediafile.exists()) {
            // The first branch builds its own n_2 and e_2 instead of reusing the field factories,
            // which only the second branch uses.
            mediaSource = new cu.f_2(video, new n_2(this, "ua"), new e_2(), null, null);
        } else {
            mediaSource = new cu.f_2(Uri.parse(videoPath), dataSourceFactory, extractorsFactory, null, null);
        }

        playerView.setPlayer(player);

        player.a(mediaSource, true, false);

        player.a(false);

        // addPlayerListener seeks to windowIndex and positionMs and hands the same mediaSource to
        // the player again.
        addPlayerListener();
    }

    Handler loopHandler = new Handler();

    /**
     * Requires a non-null player. Every callback only logs except onPlayerStateChanged, which
     * rewinds and updates the icons when the ended state arrives.
     */
    public void addPlayerListener() {

        player.a(new z_2.a_2() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("PlayerABC", "onLoadingChanged");
            }

            @Override
            public void onPlaybackParametersChanged(cb.x_2 playbackParameters) {
                Log.d("PlayerABC", "onPlaybackParametersChanged");
            }

            @Override
            public void onPlayerError(i_2 e) {
                Log.d("PlayerABC", "onPlayerError");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d("PlayerABC", "onPlayerStateChanged");

                try {
                    // 4 is the player's ended state: rewind and stop
                    if (player != null && playbackState == 4) {
                        if (player == null) return;

                        positionMs = 0;

                        // Seeks back to the start of window 0 and passes false to the player; then
                        // onPlaybackEnded swaps the icons.
                        player.a(windowIndex, positionMs);
                        player.a(false);
                        onPlaybackEnded();
                    }
                } catch (Error e) {
                    Log.e("ERROR", e.getMessage());
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("PlayerABC", "onPositionDiscontinuity");
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d("PlayerABC", "onRepeatModeChanged");
            }

            @Override
            public void onSeekProcessed() {
                Log.d("PlayerABC", "onSeekProcessed");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.d("PlayerABC", "onShuffleModeEnabledChanged");
            }

            @Override
            public void onTimelineChanged(ah_2 timeline, Object manifest, int reason) {
                Log.d("PlayerABC", "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(cu.p_2 trackGroups, g_2 trackSelections) {
                Log.d("PlayerABC", "onTracksChanged");
            }
        });
        player.a(windowIndex, positionMs);
        player.a(mediaSource, true, false);
    }

    /**
     * Shows the pause icon, passes true to the player, and hides the icon again after 1000 ms
     * through a new local Handler. It has no null check on player; the ad-path callers test player
     * first.
     */
    void resumePlayback() {
        playIcon.setVisibility(View.GONE);
        pauseIcon.setVisibility(View.VISIBLE);
        player.a(true);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseIcon.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * The mirror of resumePlayback, guarded against a null player. The pause icon is hidden at
     * once and the play icon after one second, so both end up hidden.
     */
    void pausePlayback() {
        if (player != null) {
            pauseIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            player.a(false);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playIcon.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Leaves the play icon showing with no timed hide, unlike pausePlayback, so the ended state
     * stays visible.
     */
    void onPlaybackEnded() {
        if (player != null) {
            pauseIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            player.a(false);
        }
    }

    /**
     * Both branches open CategoryActivity; playback is paused first only while no saved copy
     * exists.
     */
    void onNextClicked() {
        if (isSavedCopy) {
            openCategory();
        } else {
            pausePlayback();
            openCategory();
        }
    }

    /**
     * Example: isPlaying starts true, so the first press sets it false and pauses, and the second
     * sets it true and resumes.
     */
    void togglePlayback() {
        if (isPlaying) {
            isPlaying = false;
            pausePlayback();
        } else {
            isPlaying = true;
            resumePlayback();
        }
    }

    /**
     * Copies the video to a new output path, adds the copy to the gallery, and deletes the
     * original. It then points videoPath and the intent extra at the copy, rescans, and rebuilds
     * the player.
     */
    void saveCopyAndReload() {

        try {
            // Set before the copy, so it stays true even when an IOException skips the rest.
            isSavedCopy = true;

            savedFilePath = AppState.createOutputPath(this);

            AppState.copyFile(videoPath, savedFilePath);

            File saved = new File(savedFilePath);

            AppState.addToGallery(this, saved);

            // The original is deleted only after the copy and gallery steps succeed; a false
            // result is just logged.
            boolean deleted = new File(videoPath).delete();

            Log.d("Deleted", "" + deleted);

            videoPath = savedFilePath;
            // onResume reads the path from the intent, so it must name the copy too.
            getIntent().putExtra(Constants.VIDEO_PATH, videoPath);

            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{videoPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });


            // The old media source was built from the deleted path. The player is released and
            // cleared so initPlayer rebuilds both from the new videoPath.
            player.d();
            player.G();

            player = null;

            initPlayer();
        } catch (IOException e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Passes false to the player, then finishes in creation mode or otherwise opens
     * CategoryActivity.
     */
    void onExit() {

        player.a(false);

        if (isCreation) {
            finish();
        } else {
            openCategory();
        }
    }

    void openCategory() {

        // finishAffinity finishes this activity and those below it in the task with the same
        // affinity; the CategoryActivity just started sits above them and stays open.
        startActivity(new Intent(this, CategoryActivity.class));

        finish();
        finishAffinity();

    }

    /**
     * The three single-app share methods differ only in the package name. They share videoPath as
     * it stands, without the copy step that shareToOthers runs.
     */
    void shareToWhatsApp() {
        String packageName = "com.whatsapp";

        String title = "I Created This Amazing Video From Magic.ly :";

        File file = new File(videoPath);

        shareVideoToApp(file, packageName, title);
    }

    void shareToFacebook() {
        String packageName = "com.facebook.katana";

        String title = "I Created This Amazing Video From Magic.ly :";

        File file = new File(videoPath);

        shareVideoToApp(file, packageName, title);
    }

    void shareToInstagram() {
        String packageName = "com.instagram.android";

        String title = "I Created This Amazing Video From Magic.ly :";

        File file = new File(videoPath);

        shareVideoToApp(file, packageName, title);
    }

    /**
     * The first call runs saveCopyAndReload so the chooser gets the copied file; later calls reuse
     * it.
     */
    void shareToOthers() {
        if (!isSavedCopy) {
            saveCopyAndReload();
        }
        File file = new File(videoPath);

        if (Build.VERSION.SDK_INT < 24) {

            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");

                String shareBody = "I Created This Amazing Video With Magic.ly : https://play.google.com/store/apps/details?id=statusvideo.magicvideomaker.magic.ly";

                intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(intent, "Share Video using"));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {

            try {
                // The authority must match a provider declared in the manifest, or getUriForFile
                // throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(this, "statusvideo.magicvideomaker.magic.ly.Provider", file);

                Intent intent = new Intent(Intent.ACTION_SEND);

                String shareBody = "I Created This Amazing Video With Magic.ly : https://play.google.com/store/apps/details?id=statusvideo.magicvideomaker.magic.ly";

                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                intent.setType("video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share Video using"));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * setPackage restricts the intent to one app. If that app is not installed, startActivity
     * throws ActivityNotFoundException, and a toast is chosen by substring tests on packageName,
     * in order. A package matching none of them only prints the stack trace.
     */
    void shareVideoToApp(File file, String packageName, String title) {
        // The title is joined to the fixed text with no separator; the callers' titles end in "
        // :".
        String shareBody = title + "https://play.google.com/store/apps/details?id=statusvideo.magicvideomaker.magic.ly";

        if (Build.VERSION.SDK_INT < 24) {

            try {
                Intent share = new Intent(Intent.ACTION_SEND);

                share.putExtra(Intent.EXTRA_TEXT, shareBody);

                share.setType("video/*");

                share.setPackage(packageName);

                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(share);
            } catch (ActivityNotFoundException e) {
                if (packageName.contains("whatsapp")) {
                    Toast.makeText(getApplicationContext(), "Whatsapp Not installed..", Toast.LENGTH_SHORT).show();
                } else if (packageName.contains("facebook")) {
                    Toast.makeText(getApplicationContext(), "Facebook Not installed..", Toast.LENGTH_SHORT).show();
                } else if (packageName.contains("instagram")) {
                    Toast.makeText(getApplicationContext(), "Instagram Not installed..", Toast.LENGTH_SHORT).show();
                }

                e.printStackTrace();
            }
        } else {

            try {
                Uri uri = FileProvider.getUriForFile(this, "statusvideo.magicvideomaker.magic.ly.Provider", file);

                Intent share = new Intent(Intent.ACTION_SEND);

                share.putExtra(Intent.EXTRA_TEXT, shareBody);

                share.setType("video/*");

                share.setPackage(packageName);

                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(share);
            } catch (ActivityNotFoundException e) {
                if (packageName.contains("whatsapp")) {
                    Toast.makeText(getApplicationContext(), "Whatsapp Not installed..", Toast.LENGTH_SHORT).show();
                } else if (packageName.contains("facebook")) {
                    Toast.makeText(getApplicationContext(), "Facebook Not installed..", Toast.LENGTH_SHORT).show();
                } else if (packageName.contains("instagram")) {
                    Toast.makeText(getApplicationContext(), "Instagram Not installed..", Toast.LENGTH_SHORT).show();
                }

                e.printStackTrace();
            }
        }
    }
}
