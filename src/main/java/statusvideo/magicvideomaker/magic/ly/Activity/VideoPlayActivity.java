/*
 * Plays a preview of the selected effect and downloads the effect, or its preview video, when the
 * user asks. onCreate takes the effect from selectedEffect and then calls prepareEffect. When the
 * device is online, prepareEffect may show an interstitial and then runs OutputLookupTask. That
 * task switches videoPath to a local output.mp4 if the effect's output folder has one, and then
 * calls initPlayer. The create and back buttons set saveToGallery and go through
 * checkPermissionsAndDownload to downloadAndPlay, which plays an existing output, shares an
 * existing saved file, or starts a DownloadTask. DownloadTask shares isDownloading, saveToGallery,
 * savedFilePath and folderName with the activity, and its onPostExecute either shares the file,
 * copies it into the output folder and plays it, or deletes a partial file.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import by.e_2;
import by.m_2;

import cb.ag_2;
import cb.ah_2;
import cb.i_2;
import cb.k_2;
import cb.z_2;

import cg.j_2;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import common.AdManager;
import common.BaseActivity;
import common.Constants;
import common.FileUtils;
import common.PathUtils;

import cu.f_2;
import cu.h_2;

import df.g_2;

import dh.n_2;
import dh.p_2;
import dh.x_2;

import fj.l_2;

import model.CategoryItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import statusvideo.magicvideomaker.magic.ly.Application;
import statusvideo.magicvideomaker.magic.ly.Custom.AdIds;
import statusvideo.magicvideomaker.magic.ly.Custom.AppState;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Service.ApiClient;
import statusvideo.magicvideomaker.magic.ly.Service.ApiResponse;
import statusvideo.magicvideomaker.magic.ly.Service.ApiService;

/**
 * Depends on onCreate finding the views before the asynchronous chain in prepareEffect reaches
 * initPlayer, and on setupDownloadDialog filling the dialog views that DownloadTask writes
 * progress into.
 */
public class VideoPlayActivity extends BaseActivity {

    ag_2 player;
    PlayerView playerView;
    ImageView playIcon, pauseIcon;
    RelativeLayout createButton;
    ImageView backIcon;
    Button fullPlayerButton;
    df.h_2 trackSelector;
    h_2 mediaSource;
    ProgressBar progressLoader;
    Handler mainHandler = new Handler();
    /**
     * Passed with playbackPosition to player.a(int, long) when the listener is added and when
     * playback ends; nothing in this class changes it from 0.
     */
    int currentWindowIndex = 0;

    /**
     * Built in setupDownloadDialog; it receives downloadTaskId each time the download dialog is
     * dismissed, and releasePlayerAndFinish calls it when the player exists.
     */
    e_2 downloader;
    Dialog downloadDialog;
    ImageView downloadImage;
    RoundedHorizontalProgressBar progressBar;
    TextView progressText;

    Handler overlayHandler = new Handler();
    p_2 dataSourceFactory;
    j_2 extractorsFactory;
    /**
     * Empty until OutputLookupTask derives it from the effect URL; downloadAndPlay appends it to
     * the output, video-root and temp directories, so all three paths depend on the lookup having
     * run.
     */
    String folderName = "";
    CategoryItem effect;
    /**
     * Starts true; togglePlayPause flips it before choosing which icon method to call.
     */
    boolean isPlaying = true;
    /**
     * Set once, on the first state-3 callback, so the create and back buttons are revealed only
     * one time.
     */
    boolean isVideoReady = false;
    int retryCount = 0;
    /**
     * Reset to 0 when playback reaches state 4, so the next seek goes back to the start.
     */
    long playbackPosition = 0;
    /**
     * Filled from the intent extra in onCreate, but prepareEffect always overwrites it with the
     * preview URL before OutputLookupTask runs, and the task may replace that with a local
     * output.mp4 path.
     */
    String videoPath = "";
    private AdManager configHelper;

    private AdView adView;
    LinearLayout nativeAdLayout;
    /**
     * Read by the copy loop in DownloadTask after every chunk; the cancel button sets it to false
     * to stop the loop, and each cleanup path in onPostExecute sets it back to true.
     */
    private boolean isDownloading = true;
    /**
     * False for the create button, which downloads the effect into the output folder; true for the
     * back icon, which downloads or shares the preview at savedFilePath.
     */
    private boolean saveToGallery = false;
    /**
     * Static, so the last saved path outlives this activity instance; downloadAndPlay sets it
     * before any download and onPostExecute sets it again after a successful gallery download.
     */
    private static String savedFilePath;


    /**
     * Passed to downloader from the download dialog's dismiss listener, including dismissals after
     * a successful download.
     */
    int downloadTaskId;


    /**
     * Network is checked first. Offline, a non-cancelable dialog is shown whose only action
     * dismisses it and calls this method again, so no player is built until the device is online.
     * Online, each branch ends by setting videoPath to the preview URL and starting
     * OutputLookupTask, either directly or from the interstitial's closed or failed callback.
     */
    void prepareEffect(CategoryItem effect)
    {


        if (AdIds.isNetworkAvailable(VideoPlayActivity.this)) {
            // The ad ids are read from AdManager only while both are still null, so this happens
            // at most once per process unless something clears them.
            if (Application.adUnitId == null && Application.adPlacementId == null) {

                configHelper = new AdManager(this);
                Application.adUnitId = configHelper.getAdUnitId();
                Application.adPlacementId = configHelper.getAdPlacementId();
            }

            // The reply is only logged, and only when it has a body. Nothing below waits for it or
            // uses it.
            ApiService apiService = ApiClient.getInstance().create(ApiService.class);
            // The request is sent without blocking, so the interstitial check and playback setup
            // below go ahead at once.
            apiService.getVideoInfo(effect.getId()).a(new fj.d_2<ApiResponse>() {

                @Override
                public void a(fj.b_2<ApiResponse> call, l_2<ApiResponse> response) {
                    if (response.b() != null) {
                        Log.e("spideronResponse: ", response.b().getData() + "");
                    }
                }

                @Override
                public void a(fj.b_2<ApiResponse> call, Throwable t) {
                    Log.e("spideronerror: ", t.getMessage() + "");
                }
            });

            // Only AppState.state values 3 and 6 route through the interstitial; any other value
            // goes straight to playback setup.
            if (AppState.state == 3 || AppState.state == 6) {
                if (MainActivity.interstitialAd != null && MainActivity.interstitialAd.a()) {
                    MainActivity.interstitialAd.a(new AdListener() {
                        @Override
                        public void a() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void b() {
                        }

                        // The closed and failed callbacks both continue into playback setup.
                        // Without that, the player would never be created once the ad is shown.
                        // Closing detaches the listener before the reload, so a failed reload
                        // does not set up playback again.
                        @Override
                        public void c() {
                            MainActivity.interstitialAd.a((AdListener) null);
                            MainActivity.interstitialAd.a(new AdRequest.Builder().build());
                            videoPath = effect.getPreviewUrl();
                            new OutputLookupTask().execute();
                        }

                        @Override
                        public void d() {
                        }

                        @Override
                        public void e() {
                        }

                        @Override
                        public void onAdFailedToLoad(int errorcode) {
                            MainActivity.interstitialAd.a(new AdRequest.Builder().build());
                            videoPath = effect.getPreviewUrl();
                            new OutputLookupTask().execute();
                        }

                    });
                    // Called only after the listener above is attached, so the closed and failed
                    // callbacks can carry on to playback setup.
                    MainActivity.interstitialAd.b();


                } else {
                    // Same continuation as the ad callbacks, so playback setup happens on every
                    // online path.
                    videoPath = effect.getPreviewUrl();
                    new OutputLookupTask().execute();
                }
            } else {
                Log.e("spiderads", "don't show");
                videoPath = effect.getPreviewUrl();
                new OutputLookupTask().execute();
            }
        } else {
            // nointernet dialog

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nointernet);
            // Because the dialog cannot be cancelled, tapping dialog_ll is the only way out, and
            // that always retries; while still offline, the same dialog comes back.
            dialog.setCancelable(false);
            LinearLayout linearLayout = dialog.findViewById(R.id.dialog_ll);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    prepareEffect(effect);
                }
            });
            dialog.show();
        }
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when the authority, package name
     * plus ".Provider", does not match a declared provider or the file is outside its configured
     * paths; every caller wraps this method in try/catch for that reason.
     */
    @Override
    public void shareVideo(String filePath) {

        // Example: for package name p, the authority is "p.Provider", and the returned content URI
        // is what the receiving app reads instead of a raw file path.
        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(),(getApplicationContext().getPackageName() +".Provider"),(new File(filePath)));
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.STREAM", fileUri);
        intent.setType("video/*");
        intent.putExtra("android.intent.extra.SUBJECT", "share an Video");
        String shareText = Constants.APP_NAME + " " + Constants.APP_URL;
        intent.putExtra("android.intent.extra.TEXT", shareText);
        startActivity(Intent.createChooser(intent, "Share File Using!"));
    }

    //start download or play based on the state of download
    void checkPermissionsAndDownload() {
        // Storage permission is checked before network, so without permission only a toast appears
        // and the network is never checked.
        if (hasStoragePermission()) {
            if (AdIds.isNetworkAvailable(VideoPlayActivity.this)) {

                downloadAndPlay();
            } else {
                // nointernet dialog

                final Dialog dialog = new Dialog(this);
                // Unlike the dialog in prepareEffect, this one stays cancelable, so the user can
                // dismiss it without retrying.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_nointernet);
                LinearLayout linearLayout = dialog.findViewById(R.id.dialog_ll);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        checkPermissionsAndDownload();
                    }
                });
                dialog.show();
            }
        } else {
            // Only a toast is shown; permission is not requested here, so the user has to grant it
            // elsewhere before the buttons do anything.
            Toast.makeText(VideoPlayActivity.this, getString(R.string.no_permission_text), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("Range")
    private boolean hasStoragePermission() {
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both read and write must be granted; if only one is granted, the result is false.
        return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * doInBackground runs off the main thread and writes folderName and videoPath; onPostExecute
     * runs on the main thread afterwards, so initPlayer always reads the path chosen by the
     * lookup.
     */
    private class OutputLookupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // look up output folder
            if (effect != null) {
                // The folder name comes from the effect URL, not the preview URL, and it is the
                // same name DownloadTask later uses when it copies into the output folder.
                folderName = PathUtils.getFolderName(effect.getUrl());
                File dir = new File(PathUtils.getOutputDir(VideoPlayActivity.this) + folderName);
                if (dir.exists()) {
                    File[] children = dir.listFiles();
                    for (File child : children) {
                        // Only an exact match on "output.mp4" counts, and the first match ends the
                        // loop; with no match, videoPath stays as the preview URL.
                        if (child.getName().equals("output.mp4")) {
                            videoPath = child.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
            return null;
        }


        /**
         * Player setup waits for this callback, so a player is never built from a path the lookup
         * has not finished with.
         */
        @Override
        protected void onPostExecute(Void voids) {
            // start initialization
            initPlayer();
        }
    }

    /**
     * The flag flips first and then the matching icon method runs. Example: isPlaying true becomes
     * false and calls showPlayIcon, and the next tap reverses it.
     */
    void togglePlayPause() {
        if (isPlaying) {
            isPlaying = false;
            showPlayIcon();
        } else {
            isPlaying = true;
            showPauseIcon();
        }
    }

    /**
     * finish runs in every case, so back always closes the screen even when initPlayer never
     * produced a player.
     */
    void releasePlayerAndFinish() {
        showPlayIcon();
        if (player != null) {
            player.a(false);
            if (downloader != null)
                downloader.a();
            if (player != null) {
                player.d();
                player.G();
            }
        }
        finish();
    }

    /**
     * The pause icon is shown for 1000 ms and then hidden by a runnable on a new Handler; that
     * Handler is not overlayHandler, so onDestroy's cleanup does not remove the runnable.
     */
    void showPauseIcon() {
        playIcon.setVisibility(View.GONE);
        pauseIcon.setVisibility(View.VISIBLE);
        player.a(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseIcon.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Does nothing until a player exists, which lets onPause and back call it before initPlayer
     * has run; otherwise it shows the play icon for 1000 ms.
     */
    void showPlayIcon() {
        if (player != null) {
            pauseIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            player.a(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playIcon.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }


    @Override
    public void onBackPressed() {
        releasePlayerAndFinish();
    }

    /**
     * Order matters. Views are found before prepareEffect starts the chain that ends in
     * initPlayer, which uses playerView and progressLoader. setupDownloadDialog runs before any
     * button can start a DownloadTask that needs progressBar, progressText and downloadDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        AppState.mode = 0;

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // setSystemUiVisibility replaces the whole flag set, so this value supersedes the one set
        // on the line above.
        getWindow().getDecorView().setSystemUiVisibility(3847);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        progressLoader = findViewById(R.id.pb_loader);
        pauseIcon = findViewById(R.id.iv_pause);
        playIcon = findViewById(R.id.iv_play);
        playerView = findViewById(R.id.pv_video_player);
        createButton = findViewById(R.id.create_button);
        backIcon = findViewById(R.id.ib_icon_back);
        fullPlayerButton = findViewById(R.id.bt_full_player);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // When effect is null, OutputLookupTask leaves folderName empty, setupDownloadDialog
        // builds no dialog, and the state-3 callback never reveals the buttons.
        effect = selectedEffect;

        // This value is always replaced inside prepareEffect before any player reads videoPath.
        videoPath = getIntent().getStringExtra(Constants.EXTRA_VIDEO_PATH);
        prepareEffect(effect);
        setupDownloadDialog();
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create path: the effect URL is downloaded to the temp folder and then copied
                // into the output folder, unless that output folder already exists.
                saveToGallery = false;
                checkPermissionsAndDownload();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery path: the preview is shared if it is already at savedFilePath; otherwise
                // it is downloaded there first.
                saveToGallery = true;
                checkPermissionsAndDownload();
            }
        });


        fullPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only callbacks queued on these two handlers; the delayed icon hiders in
        // showPauseIcon and showPlayIcon are posted on their own Handlers.
        mainHandler.removeCallbacksAndMessages(null);
        overlayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Safe to call before the player exists because showPlayIcon checks for null first.
        showPlayIcon();
    }

    @Override
    protected void onStop() {
        au.c_2.a(this).a();

        super.onStop();
    }


    /**
     * Player creation sits in a try block whose exception is only logged, so the rest of the
     * method runs with whatever player holds.
     */
    void initPlayer() {
        try {
            df.a_2.a_3 adaptiveTrackSelection = new df.a_2.a_3(new dh.d_2() {
                @Override
                public long a() {
                    return 0;
                }

                @Override
                public void a(Handler eventHandler, dh.d_2.a_2 eventListener) {
                }

                @Override
                public void a(dh.d_2.a_2 eventListener) {
                }

                @Override
                public x_2 b() {
                    return null;
                }
            });

            trackSelector = new df.c_2(adaptiveTrackSelection);

            player = k_2.a(this, trackSelector);

        } catch (Exception e) {
            String exp_player = e.toString();
            Log.e("videoActivity", "exp_player" + exp_player + "");
        }


        dataSourceFactory = new p_2("exoplayer_video");
        extractorsFactory = new cg.e_2();


        // The URI string is used as a file path. An absolute path found by OutputLookupTask exists
        // and gets the n_2 data source; an http preview URL gives a File that does not exist, so
        // the p_2 factory built above is used.
        Uri videoUri = Uri.parse(videoPath);
        File videoFile = new File(videoUri.toString());
        if (videoFile.exists()) {
            mediaSource = new f_2(videoUri, new n_2(this, "ua"), new cg.e_2(), null, null);
        } else {
            mediaSource = new f_2(videoUri, dataSourceFactory, extractorsFactory, null, null);
        }

        // The view is attached before the source is prepared, so the first frames render into
        // playerView.
        playerView.setPlayer(player);
        player.a(mediaSource, true, false);
        player.b(2);


        player.a(true);
        // addPlayerListener seeks to currentWindowIndex and playbackPosition and prepares
        // mediaSource again after registering, so the listener sees the state changes that follow.
        addPlayerListener();

    }



    /**
     * Registers one listener in which only onPlayerStateChanged acts; every other callback just
     * logs. It needs player and mediaSource already set by initPlayer.
     */
    public void addPlayerListener() {
        player.a(new z_2.a_2() {
            @Override
            public void onTimelineChanged(ah_2 timeline, Object manifest, int reason) {
                Log.d("PlayerABC", "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(cu.p_2 trackGroups, g_2 trackSelections) {
                Log.d("PlayerABC", "onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("PlayerABC", "onLoadingChanged");
            }

            // Shows the loader for state 2 and hides it for any other state. State 4 rewinds and
            // pauses, and state 3 reveals the action buttons once.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 2 = buffering
                if(playbackState == 2)
                    progressLoader.setVisibility(View.VISIBLE);
                else
                    progressLoader.setVisibility(View.INVISIBLE);
                Log.d("PlayerABC", "onPlayerStateChanged");
                try {
                    if (player != null)
                        switch (playbackState) {
                            // ended
                            case 4:
                                if (player != null){
                                    // Example: at the end of a clip the position goes to 0, the
                                    // player seeks to window 0 at 0 ms, and showPausedState leaves
                                    // the play icon up instead of looping.
                                    playbackPosition = 0;
                                    player.a(currentWindowIndex, playbackPosition);
                                    player.a(false);
                                    showPausedState();
                                }
                                else
                                    return;
                                break;
                            // ready
                            case 3:
                                // Buttons are revealed only on the first ready state and only when
                                // an effect is set, so later buffering does not toggle them again.
                                if (!isVideoReady && effect != null) {
                                    isVideoReady = true;
                                    createButton.setVisibility(View.VISIBLE);
                                    backIcon.setVisibility(View.VISIBLE);
                                }
                                break;
                            default:
                                // unhandled state
                                break;
                        }
                }catch (Error e){
                    Log.e("ERROR","" + e.getMessage());
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d("PlayerABC", "onRepeatModeChanged");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.d("PlayerABC", "onShuffleModeEnabledChanged");
            }

            @Override
            public void onPlayerError(i_2 error) {
                Log.d("PlayerABC", "onPlayerError");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("PlayerABC", "onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(cb.x_2 playbackParameters) {
                Log.d("PlayerABC", "onPlaybackParametersChanged");
            }

            @Override
            public void onSeekProcessed() {
                Log.d("PlayerABC", "onSeekProcessed");
            }
        });
        // The seek comes before the prepare call, so playback starts from playbackPosition, which
        // is 0 on the first run.
        player.a(currentWindowIndex, playbackPosition);
        player.a(mediaSource, true, false);

    }

    /**
     * Unlike showPlayIcon, this posts no delayed hide, so the play icon stays visible until the
     * user taps.
     */
    void showPausedState()
    {
        if (player != null) {
            pauseIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            player.a(false);
        }
    }

    /**
     * Takes one of three routes. With saveToGallery false and the output folder present, it plays
     * straight away. With saveToGallery true and savedFilePath present, it shares, possibly after
     * an interstitial. Otherwise it shows the dialog and starts a DownloadTask. A saved file alone
     * does not stop the create path from downloading.
     */
    public void downloadAndPlay() {
        if (Application.adUnitId == null && Application.adPlacementId == null) {

            configHelper = new AdManager(this);
            Application.adUnitId = configHelper.getAdUnitId();
            Application.adPlacementId = configHelper.getAdPlacementId();
        }
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.getVideoStatus(effect.getId()).a(new fj.d_2<ApiResponse>() {

            @Override
            public void a(fj.b_2<ApiResponse> call, l_2<ApiResponse> response) {
                if (response.b() != null) {
                    Log.e("spideronResponse: ", response.b().getData() + "");
                }
            }

            @Override
            public void a(fj.b_2<ApiResponse> call, Throwable t) {
                Log.e("spideronerror: ", t.getMessage() + "");
            }
        });


        if (player != null) {
            player.a(false);
        }

        // Example: with folderName "abc", the three paths are outputDir + "abc", videoRoot +
        // "abc.mp4" and tempDir + "abc".
        String outputFolderPath = PathUtils.getOutputDir(VideoPlayActivity.this) + folderName;
        String extension = ".mp4";
        // savedFilePath is assigned here on every call, even when the gallery branch is not taken.
        savedFilePath = PathUtils.getVideoRoot(VideoPlayActivity.this) + folderName + extension;

        // The folder check works only if folderName is filled in; while it is still empty, the
        // output root itself is tested.
        if (new File(outputFolderPath).exists() && !saveToGallery) {
            playEffect(effect);
        } else if (new File(savedFilePath).exists() && saveToGallery) {
            {
                if (MainActivity.interstitialAd != null && MainActivity.interstitialAd.a()) {
                    MainActivity.interstitialAd.a(new AdListener() {
                        @Override
                        public void a() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void b() {
                        }

                        @Override
                        public void c() {
                            MainActivity.interstitialAd.a((AdListener) null);
                            MainActivity.interstitialAd.a(new AdRequest.Builder().build());

                            try {
                                shareVideo(savedFilePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void d() {
                        }

                        @Override
                        public void e() {
                        }

                        @Override
                        public void onAdFailedToLoad(int errorcode) {
                            MainActivity.interstitialAd.a(new AdRequest.Builder().build());
                            try {
                                shareVideo(savedFilePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
                    MainActivity.interstitialAd.b();


                } else {
                    try {
                        shareVideo(savedFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            // The dialog is shown before the task starts, so progress updates have a visible bar
            // to write into.
            downloadDialog.show();
            AdIds.loadNativeAd(this,nativeAdLayout);
            new by.f_2.a_2()
                    .a(effect.getUrl())
                    .a(5)
                    .a(2L, TimeUnit.SECONDS)
                    .b(1L, TimeUnit.SECONDS)
                    .a(m_2.HIGH)
                    .b(1);

            // The temp file has no extension; onPostExecute copies it into the output folder and
            // deletes it.
            String downloadTempPath = PathUtils.getTempDir(this) + folderName;

            DownloadTask downloadTask;
            if (saveToGallery)
            {
                // This request is only sent for gallery downloads; its reply is only logged.
                apiService.getVideoDownload(effect.getId()).a(new fj.d_2<ApiResponse>() {

                    @Override
                    public void a(fj.b_2<ApiResponse> call, l_2<ApiResponse> response) {
                        if (response.b() != null) {
                            Log.e("spideronResponse: ", response.b().getData() + "");
                        }
                    }

                    @Override
                    public void a(fj.b_2<ApiResponse> call, Throwable t) {
                        Log.e("spideronerror: ", t.getMessage() + "");
                    }
                });

                // The gallery download saves the preview URL to savedFilePath, but the progress
                // still uses effect.getSize(), so percentages may pass 100 and get clamped in
                // onProgressUpdate.
                downloadTask = new DownloadTask(
                        effect.getPreviewUrl(),
                        savedFilePath,
                        progressText,
                        effect.getSize(),progressBar,downloadDialog);
            }


            else{

                // The create download saves the effect URL to the temp path, and onPostExecute
                // later checks the written length against the same effect.getSize().
                downloadTask = new DownloadTask(
                        effect.getUrl(),
                        downloadTempPath,
                        progressText,
                        effect.getSize(),progressBar,downloadDialog);
            }
            downloadTask.execute();

        }
    }
    /**
     * Builds the dialog only when effect is set. The dialog cannot be cancelled by touch or back,
     * so the cancel button is the only way the user can leave it.
     */
    public void setupDownloadDialog() {
        if (effect != null) {
            downloader = new e_2.a_2()
                    .a(this)
                    .a(by.k_2.a(new ev.x_2.a_2().a()))
                    .a(3)
                    .a();

            downloadDialog = new Dialog(this);
            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.setContentView(R.layout.download_dialog);
            downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);
            // Fires on every dismissal, including the ones after a successful download in
            // DownloadTask, because Dialog.cancel also dismisses.
            downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    downloader.a(downloadTaskId);
                }
            });

            final TextView title = downloadDialog.findViewById(R.id.tv_effect_name);
            title.setText(effect.getName());

            progressBar = downloadDialog.findViewById(R.id.rh_progress_bar);
            progressText = downloadDialog.findViewById(R.id.download_progress);
            downloadImage = downloadDialog.findViewById(R.id.downloadImg);
            nativeAdLayout = downloadDialog.findViewById(R.id.nativeAdll);



            av.c_2.a(this).a(Integer.valueOf(R.raw.download)).a(downloadImage);

            View cancelButton = downloadDialog.findViewById(R.id.bt_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is cleared before cancel so the copy loop stops at its next chunk
                    // and onPostExecute treats the file as partial.
                    isDownloading = false;
                    downloadDialog.cancel();
                }
            });
        }
    }

    /**
     * Copies the URL to filePath in the background and sends percent strings to the main thread.
     * onPostExecute then acts on the outer saveToGallery and isDownloading flags and the result.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadTask extends AsyncTask<String, String, String> {
        String filePath;
        String url;
        RoundedHorizontalProgressBar progressBar;
        TextView progressText;
        /**
         * Used as the divisor for the percent, so it has to be in the same units as the bytes
         * counted.
         */
        int totalSize;
        Dialog dialog;
        DownloadTask(String url, String filePath,
                     TextView progressText,
                     int totalSize,RoundedHorizontalProgressBar progressBar,Dialog dialog) {
            this.filePath = filePath;
            this.url = url;
            this.progressText = progressText;
            this.totalSize = totalSize;
            this.progressBar = progressBar;
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // This local URL shadows the url field; the stream below is opened from it with
                // openStream, separate from the connection above.
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(filePath);
                // Chunks of 1024 bytes go through an 8192-byte buffered stream, so each read fills
                // at most one chunk.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // writing data to file
                while ((count = input.read(data)) != -1 && isDownloading) {

                    // The product total * 100 is computed in long, so large files do not overflow
                    // int. Example: 512000 of 1024000 bytes gives 51200000 / 1024000 = 50, sent as
                    // "50".
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / totalSize));

                    // writing data to file
                    output.write(data, 0, count);
                }


                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // Only a copy loop that ended without an exception returns the path; a network
                // error midway returns null.
                return filePath;
            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            try {
                // Values over 100 are clamped. Example: 1200000 bytes against a size of 1000000
                // reports "120", and the bar shows 100%.
                if (Integer.parseInt(progress[0]) <= 100) {
                    progressBar.setProgress(Integer.parseInt(progress[0]));
                    progressText.setText(Integer.parseInt(progress[0]) + "%");
                } else {
                    progressBar.setProgress(100);
                    progressText.setText(100 + "%");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This second parse is outside the try, so a string that is not a number would throw
            // here.
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String result) {
            // Every branch below checks the file on disk rather than trusting the result alone,
            // because a cancelled loop still returns the path.
            File file = new File(filePath);
            if (saveToGallery) {
                // Cleared before any outcome, so a retry through the create button takes the
                // non-gallery path unless the back icon is tapped again.
                saveToGallery = false;
                // Success means the file exists, the copy ended without an error and the user did
                // not cancel. A partial file from a cancel or a failed read falls through to the
                // cleanup below.
                if (file.exists() && isDownloading && result != null) {
                    dialog.dismiss();
                    // Saved again so the interstitial callbacks below share this file even if the
                    // static field changed meanwhile.
                    savedFilePath = filePath;
                    // With no interstitial to show, the file is shared at once; otherwise sharing
                    // waits for the ad to close or fail.
                    if (MainActivity.interstitialAd != null && MainActivity.interstitialAd.a()) {
                        MainActivity.interstitialAd.a(new AdListener() {
                            @Override
                            public void a() {
                                Log.e("onAdLoaded: ", "Admopb ad ;load");
                            }

                            @Override
                            public void b() {
                            }

                            @Override
                            public void c() {
                                MainActivity.interstitialAd.a((AdListener) null);
                                MainActivity.interstitialAd.a(new AdRequest.Builder().build());

                                try {
                                    shareVideo(savedFilePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void d() {
                            }

                            @Override
                            public void e() {
                            }

                            @Override
                            public void onAdFailedToLoad(int errorcode) {
                                MainActivity.interstitialAd.a(new AdRequest.Builder().build());
                                try {
                                    shareVideo(savedFilePath);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }

                        });

                        MainActivity.interstitialAd.b();

                    } else {
                        try {
                            shareVideo(savedFilePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // If no file was written, the flag is reset for the next download, the dialog
                    // closes and the method returns here.
                    if (!new File(filePath).exists()) {
                        isDownloading = true;
                        dialog.dismiss();
                        return;
                    }
                    // Cleanup after a cancel or a failed read. The flag and progress are reset for
                    // a retry and the partial file is removed.
                    isDownloading = true;
                    progressBar.setProgress(0);
                    progressText.setText("0 %");
                    new File(filePath).delete();
                    dialog.dismiss();
                }
            } else {
                // The result is not checked here; instead the exact length comparison decides
                // whether the copy was complete.
                if (file.exists() && isDownloading) {
                    // Example: an effect size of 1048576 needs a file of exactly 1048576 bytes; a
                    // truncated file of 900000 bytes goes to the delete branch.
                    if (file.length() == effect.getSize()) {
                        try {
                            // After the copy the output folder exists, so a later tap on create
                            // plays it directly from downloadAndPlay instead of downloading again.
                            FileUtils.copyFile(filePath,PathUtils.getOutputDir(VideoPlayActivity.this) + folderName+File.separator);
                            boolean deleted = new File(filePath).delete();
                            Log.d("DELETED "," "+deleted);
                            if (MainActivity.interstitialAd != null && MainActivity.interstitialAd.a()) {
                                MainActivity.interstitialAd.a(new AdListener() {
                                    @Override
                                    public void a() {
                                        Log.e("onAdLoaded: ", "Admopb ad ;load");
                                    }

                                    @Override
                                    public void b() {
                                    }

                                    @Override
                                    public void c() {
                                        MainActivity.interstitialAd.a((AdListener) null);
                                        MainActivity.interstitialAd.a(new AdRequest.Builder().build());
                                        playEffect(effect);
                                    }

                                    @Override
                                    public void d() {
                                    }

                                    @Override
                                    public void e() {
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorcode) {
                                        MainActivity.interstitialAd.a(new AdRequest.Builder().build());
                                        playEffect(effect);
                                    }

                                });
                                MainActivity.interstitialAd.b();

                            } else {
                                playEffect(effect);
                            }


                            // Runs right after the ad is started or playEffect is called, without
                            // waiting for either to finish.
                            dialog.dismiss();
                        } catch (Error e) {
                            Log.e("IOEXCEPTION: ", "" + e.toString());
                        }
                    } else {
                        if (!new File(filePath).exists()) {
                            return;
                        }
                        // Size mismatch: flag and progress are reset and the incomplete file is
                        // deleted so the next attempt starts from zero.
                        isDownloading = true;
                        progressBar.setProgress(0);
                        progressText.setText("0 %");

                        new File(filePath).delete();
                        dialog.dismiss();
                    }
                } else {
                    // Covers a cancelled download or no file at all; in both cases the flag goes
                    // back to true so the next download's loop can run.
                    if (!new File(filePath).exists()) {
                        isDownloading = true;
                        dialog.dismiss();
                        return;
                    }
                    isDownloading = true;
                    progressBar.setProgress(0);
                    progressText.setText("0 %");

                    new File(filePath).delete();
                    dialog.dismiss();
                }

            }
        }
    }

}
