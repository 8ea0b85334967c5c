/*
 * Lets the user fill the image slots of a template project, preview the template video, pick an
 * optional music track and export a finished video by building an ffmpeg argument list from the
 * project's JSON. onCreate wires the views and dialogs, copies the watermark image to storage and
 * starts ProjectLoadTask, which reads the project JSON and creates one empty entry per slot, then
 * sizes the preview and builds the player. The Next button sends the user through the photo
 * chooser and the crop screen for the first empty slot until every slot holds a path. After that
 * it offers a plain export or a "watch" path whose ad callbacks clear withWatermark first.
 * runFfmpegCommand reports progress and sets exportDone, after which Next opens the result instead
 * of exporting again.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.ImageSelectionAdapter;

import cb.ag_2;
import cb.ah_2;
import cb.i_2;
import cb.k_2;
import cb.z_2;

import cg.j_2;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import common.AppState;
import common.BaseActivity;
import common.FileUtils;

import cu.h_2;

import df.g_2;

import dh.n_2;
import dh.p_2;
import dh.x_2;

import do_.c_2;

import fh.e_2;

import model.AudioFile;
import model.CategoryItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import statusvideo.magicvideomaker.magic.ly.Application;
import statusvideo.magicvideomaker.magic.ly.Crop.CropActivity;
import statusvideo.magicvideomaker.magic.ly.Custom.AdIds;
import statusvideo.magicvideomaker.magic.ly.Custom.ClickCounter;
import statusvideo.magicvideomaker.magic.ly.Custom.LoadingDialog;
import statusvideo.magicvideomaker.magic.ly.R;

/**
 * The c_2 overrides near the end of the class (e, both a methods, J_, I_, K_, L_, M_) only change
 * the ad flags, and some of them start the export without the watermark.
 */
public class VideoCreatingActivity extends BaseActivity implements c_2 {
    /**
     * Slot being filled by the current pick-and-crop round; openPhotoChooser sets it, and
     * handleCropResult writes the cropped path at this index in both path lists. Being static, it
     * is shared by every instance of the activity.
     */
    public static int selectedImageIndex = 0;
    /**
     * Extra keys read from the audio picker's result in onActivityResult.
     */
    public static String audioPathKey = "audio_path";
    public static String startTimeKey = "start_time";
    /**
     * Request code that onActivityResult matches to handle a returned audio choice.
     */
    public static int requestCodeAudio = 11;
    /**
     * Set only by the ffmpeg success callback; once true, onNextClicked and the finish callback
     * open the created video instead of building a new command.
     */
    public boolean exportDone = false;
    Handler handler = new Handler();
    float previewWidthRatio = 16, previewHeightRatio = 9;
    int playerWindowIndex = 0;
    Handler playerHandler = new Handler();
    boolean isPreviewShown = true;
    long playerPosition = 0;
    LinearLayout musicSelectionLayout;
    FrameLayout musicViewContainer;
    ImageView musicIcon, backIcon;
    Handler mainHandler = new Handler();
    private Button fullPlayerButton;
    PlayerView playerView;
    CardView playerParent;
    RelativeLayout nextButtonLayout;
    RelativeLayout previewLayout;
    ImageSelectionAdapter imageAdapter;
    /**
     * Index of the first empty slot found by onNextClicked; it stays unchanged until
     * openPhotoChooser resets it to null, so the scan records a new index only after a chooser
     * round.
     */
    Integer firstEmptyIndex;
    TextView changeMusicText;
    RecyclerView imageRecyclerView;
    JSONObject systemLogJson;

    ag_2 player;
    ColorfulRingProgressView circleProgressView;
    TextView progressText;
    df.h_2 trackSelector;
    Dialog progressDialog;
    p_2 dataSourceFactory;
    j_2 extractorsFactory;
    h_2 mediaSource;
    String outputPath = "";
    CategoryItem project;
    String projectFolderName = "";
    File projectDir;
    String audioStartTime = "";
    /**
     * Denominator for the export progress percentage; the default of 23 holds only until
     * loadProject replaces it with the project's duration.
     */
    int audioDurationSeconds = 23;
    String videoPath = "";
    Dialog goBackDialog;
    LinearLayout nativeAdContainer;
    AudioFile selectedAudio;
    /**
     * Flags shared by the "watch" button and the ad callbacks, describing which step of the ad
     * flow is waiting; each callback resets most of them.
     */
    boolean adShownPending = false, adWatchedPending = false, interstitialPending = false, exportAdPending = false, rewardPending = false, adLoadedFlag = false;
    /**
     * croppedPaths feeds the image inputs of the export command, while croppedPathsTemp feeds the
     * adapter and the completeness check in onNextClicked; handleCropResult writes the same path
     * into both at the same index.
     */
    private ArrayList<String> croppedPaths = new ArrayList<>(), croppedPathsTemp = new ArrayList<>();
    private do_.b_2 rewardedAd;
    /**
     * Chooses which JSON filter block and extra input startVideoExport adds: true adds the
     * watermark input and the "b1" block, false uses the "b" block with no watermark input.
     */
    private boolean withWatermark = true;
    LoadingDialog loadingDialogFragment;

    /**
     * Requests the next rewardedAd load with the configured id; it is called once in onCreate and
     * again from L_, so a fresh one is requested after each use.
     */
    private void loadAdBanner() {
        rewardedAd.a(AdIds.rewardedAdId, new com.google.android.gms.ads.c_2.a_2().a());
    }

    /**
     * Places the cropped image at selectedImageIndex; the index must be inside both lists, which
     * ProjectLoadTask fills with one empty string per slot.
     */
    private void handleCropResult(Intent intent) {
        Uri resultUri = Uri.parse(intent.getStringExtra("cropUrl"));
        if (resultUri != null) {
            String localPath = resultUri.getPath();
            AppState.scanFile(VideoCreatingActivity.this, new File(localPath));
            // Remove followed by add at the same index replaces the entry and keeps the list
            // length, so slot positions never shift.
            croppedPaths.remove(selectedImageIndex);
            croppedPaths.add(selectedImageIndex, localPath);
            for (int i = 0; i < croppedPathsTemp.size(); i++) {
                Log.e("spider pela= ", croppedPathsTemp.get(i));
            }
            croppedPathsTemp.remove(selectedImageIndex);
            for (int i = 0; i < croppedPathsTemp.size(); i++) {
                Log.e("spider vachhe= ", croppedPathsTemp.get(i));
            }
            croppedPathsTemp.add(selectedImageIndex, localPath);
            for (int i = 0; i < croppedPathsTemp.size(); i++) {
                Log.e("spider pachi= ", croppedPathsTemp.get(i));
            }
            // The adapter is refreshed from croppedPathsTemp, the list onNextClicked checks, so
            // the shown thumbnails match the completeness check.
            imageAdapter.updateImages(croppedPathsTemp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled chooser, crop or audio screen returns here, leaving the slot lists and the
        // music choice as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request 1 is the photo chooser started by openPhotoChooser; its picked image goes
        // straight on to the crop screen.
        if (requestCode == 1) {
            Uri localUri = Uri.parse(intent.getStringExtra("imgUrl"));
            if (localUri != null) {
                openImageCrop(localUri);
            } else {
                Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 69 || requestCode == 100) {
            // Both 69 and 100 are treated as crop results; openImageCrop itself uses 100.
            handleCropResult(intent);
        } else if (requestCode == requestCodeAudio) {
            // The start time is kept as a string and later passed unchanged after "-ss" in the
            // export command.
            audioStartTime = intent.getStringExtra(startTimeKey);
            // Once selectedAudio is set, startVideoExport adds it as an extra ffmpeg input
            // starting at audioStartTime.
            selectedAudio = (AudioFile) e_2.a(intent.getParcelableExtra(audioPathKey));
            musicSelectionLayout.setVisibility(View.VISIBLE);
            changeMusicText.setText(selectedAudio.getTitle());
            styleMusicButton();
        }
    }

    @Override
    public void onBackPressed() {
        showGoBackDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_creating);
        rewardedAd = com.google.android.gms.ads.h_2.a(this);
        rewardedAd.a(this);
        loadAdBanner();
        // Runs before any export can start, so the watermark file that startVideoExport references
        // already exists on later runs.
        saveWatermarkToStorage(VideoCreatingActivity.this);
        loadingDialogFragment = new LoadingDialog();
        loadingDialogFragment.setCancelable(false);
        AdView adView = new AdView(this, AdIds.bannerAdId, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        changeMusicText = findViewById(R.id.tv_change_music);
        imageRecyclerView = findViewById(R.id.rv_image_selection);
        musicViewContainer = findViewById(R.id.fl_music_view);
        musicIcon = findViewById(R.id.iv_music);
        musicSelectionLayout = findViewById(R.id.ll_music_selection);
        playerParent = findViewById(R.id.cv_player_parent);
        playerView = findViewById(R.id.pv_video_player);
        previewLayout = findViewById(R.id.rl_video_preview);
        fullPlayerButton = findViewById(R.id.bt_full_player);
        backIcon = findViewById(R.id.ib_icon_back);
        nextButtonLayout = findViewById(R.id.cv_next);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // selectedItem comes from BaseActivity; its video path and metadata drive both the preview
        // and the slot count.
        project = selectedItem;
        videoPath = project.getVideoPath();
        // Both dialogs are built once here and only shown or dismissed later, so their views, such
        // as progressText and circleProgressView, are ready before any export callback touches
        // them.
        createExportDialog();
        createGoBackDialog();
        setupImageList();
        // Loading runs off the main thread; the player, preview size and slot lists exist only
        // after its onPostExecute, so code that may run earlier checks player for null.
        new ProjectLoadTask().execute();
        nextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        musicViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        fullPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePreview();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackIconClicked();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued callbacks and messages on all three handlers so nothing posted to them
        // runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        playerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen goes through showPreview, which passes false to the player and shows
        // the preview layout again.
        showPreview();
    }


    void resetProgressAndExport() {
        // Clears the progress ring before opening the result, so a later export starts from 0.
        circleProgressView.setPercent(0);
        openCreatedVideo(project, outputPath);
    }

    void togglePreview() {
        // isPreviewShown is true while previewLayout is hidden, so a true value leads to
        // showPreview and a false value to hidePreview.
        if (isPreviewShown) {
            showPreview();
        } else {
            hidePreview();
        }
    }

    void onBackIconClicked() {
        showGoBackDialog();
    }

    void hidePreview() {
        // No null check is needed here: hidePreview runs only from togglePreview when
        // isPreviewShown is false, and only showPreview sets it false, after finding player
        // non-null.
        previewLayout.setVisibility(View.GONE);
        player.a(true);
        isPreviewShown = true;
    }

    void showPreview() {
        if (player != null) {
            // Before the load task has created the player, this method changes nothing, including
            // the flag.
            isPreviewShown = false;
            previewLayout.setVisibility(View.VISIBLE);
            player.a(false);
        }
    }

    void showGoBackDialog() {
        // The player is created only once the project load has finished.
        if (player != null) {
            player.a(false);
        }
        goBackDialog.show();
    }

    void exitVideoCreation() {
        // Going through showPreview first leaves the preview flag and layout in their shown state
        // before the player is shut down.
        showPreview();
        ag_2 currPlayer = player;
        if (currPlayer != null) {
            currPlayer.a(false);
            currPlayer.d();
            currPlayer.G();
        }
        finish();
    }

    void setPortraitPreviewSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Portrait preview height is the screen height minus 254dp for the controls around it; the
        // width then follows a 9:16 ratio.
        int height = metrics.heightPixels;
        height -= AppState.dpToPx(this, 254);

        ViewGroup.MarginLayoutParams playerParentLayout = (ViewGroup.MarginLayoutParams) playerParent.getLayoutParams();
        // Example: 1600 px of height gives (1600 × 9) / 16 = 900 px of width; the integer division
        // drops any fraction.
        playerParentLayout.width = (height * 9) / 16;
        playerParentLayout.height = height;

        playerParent.setLayoutParams(playerParentLayout);
        playerParent.setVisibility(View.VISIBLE);
        previewWidthRatio = 9;
        previewHeightRatio = 16;
    }

    void setLandscapePreviewSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Landscape preview uses the screen width minus 32dp of margin, with a 16:9 height.
        width -= AppState.dpToPx(this, 32);
        ViewGroup.MarginLayoutParams playerParentLayout = (ViewGroup.MarginLayoutParams) playerParent.getLayoutParams();
        playerParentLayout.width = width;
        // Example: 1048 px of width gives (1048 × 9) / 16 = 9432 / 16 = 589 px of height after the
        // integer division.
        playerParentLayout.height = (width * 9) / 16;

        playerParent.setLayoutParams(playerParentLayout);
        playerParent.setVisibility(View.VISIBLE);
    }

    void setupImageList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.b(0);
        imageRecyclerView.setLayoutManager(linearLayoutManager);
        imageAdapter = new ImageSelectionAdapter(this);
        imageRecyclerView.setAdapter(imageAdapter);
    }

    void initPlayer() {
        try {
            // The track selector gets an anonymous dh.d_2 whose methods do nothing and return null
            // or 0; if this block throws, the error is only logged and player stays null.
            trackSelector = new df.c_2(new df.a_2.a_3(new dh.d_2() {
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

                @Override
                public long a() {
                    return 0;
                }
            }));
            player = k_2.a(this, trackSelector);
        } catch (Exception e) {
            Log.e("videoActivity", "exp_player" + e.toString());
        }

        dataSourceFactory = new p_2("exoplayer_video");
        extractorsFactory = new cg.e_2();
        Uri selectedPath = Uri.parse(videoPath);
        File file = new File(selectedPath.toString());
        // The video path is first tried as a local file; only when no such file exists is it
        // opened through dataSourceFactory and extractorsFactory.
        if (file.exists()) {
            mediaSource = new cu.f_2(selectedPath, new n_2(VideoCreatingActivity.this, "ua"), new cg.e_2(), null, null);
        } else {
            mediaSource = new cu.f_2(Uri.parse(videoPath), dataSourceFactory, extractorsFactory, null, null);
        }

        playerView.setPlayer(player);
        player.a(mediaSource, true, false);
        player.b(2);
        player.a(true);
        // attachPlayerListener passes playerWindowIndex, playerPosition and the media source to
        // the player again after registering its listener.
        attachPlayerListener();
    }

    void styleMusicButton() {
        // Applied after an audio track is chosen, so the music button looks active from then on.
        musicViewContainer.setBackground(ContextCompat.getDrawable(Application.getAppContext(), R.drawable.button_shape));
        musicIcon.setColorFilter(Application.getAppContext().getResources().getColor(R.color.colorWhite));
    }

    void onNextClicked() {
        // After a successful export, Next no longer checks slots or builds a command; it opens the
        // existing output at outputPath.
        if (exportDone) {
            resetProgressAndExport();
        } else {
            Dialog dialog;
            // The first empty slot ends the scan, so the export opens only when every image has
            // been picked
            boolean allFilled = false;
            // Trace for ["a", "", "c"]: i=0 sets allFilled true, i=1 finds an empty entry, records
            // 1 in firstEmptyIndex, resets allFilled to false and stops, so the confirm dialog
            // offers slot 1.
            for (int i = 0; i < croppedPathsTemp.size(); i++) {
                if (croppedPathsTemp.get(i) == "") {
                    // An index found on an earlier tap is kept until openPhotoChooser clears it.
                    if (firstEmptyIndex == null) {
                        firstEmptyIndex = i;
                    }
                    allFilled = false;
                    break;
                } else {
                    allFilled = true;
                }
            }
            if (allFilled) {
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_export);
                dialog.findViewById(R.id.bt_watch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // If rewardedAd.a() returns false, the flags decide the path:
                        // rewardPending, set by a(int), exports at once without the watermark;
                        // otherwise the loading dialog waits while exportAdPending lets a(int)
                        // start that export later.
                        if (rewardedAd.a()) {
                            rewardedAd.b();
                        } else {
                            // Set before the branch so that I_, if it arrives next, can close the
                            // loading dialog and call rewardedAd.b().
                            interstitialPending = true;
                            if (rewardPending) {
                                rewardPending = false;
                                try {
                                    withWatermark = false;
                                    startVideoExport();
                                } catch (Exception ex) {
                                    try {
                                        ex.printStackTrace();
                                    } catch (Exception ex1) {
                                        ex1.printStackTrace();
                                    }
                                }
                            } else {
                                loadingDialogFragment.show(getFragmentManager(), "");
                                exportAdPending = true;
                            }
                        }
                    }
                });
                dialog.findViewById(R.id.bt_export).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The plain export button always keeps the watermark.
                        withWatermark = true;
                        startVideoExport();
                    }
                });
            } else {
                // With a slot still empty, the preview is shown before the confirm dialog appears.
                showPreview();
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_next_confirm);
                dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the chooser for the slot recorded by the scan, so slots are filled
                        // in order of the first gap.
                        openPhotoChooser(firstEmptyIndex);
                        dialog.dismiss();
                    }
                });
            }

            dialog.show();
        }
    }

    public void openPhotoChooser(int index) {
        // Recorded before the chooser starts because the result arrives later through
        // onActivityResult and handleCropResult, which write at this index.
        selectedImageIndex = index;
        ClickCounter.photoPickCount++;
        Intent photoChooserIntent = new Intent(new Intent(VideoCreatingActivity.this, PhotoChooseActivity.class));
        startActivityForResult(photoChooserIntent, 1);
        // Clearing the index makes the next Next tap record the first gap afresh.
        firstEmptyIndex = null;
    }

    void openImageCrop(Uri imageUri) {
        new StringBuilder().append(AppState.getImageDirectory(VideoCreatingActivity.this)).append("image").append(selectedImageIndex).append(".png");
        Intent cropIntent = new Intent(VideoCreatingActivity.this, CropActivity.class);
        cropIntent.putExtra("mUrl", imageUri);
        // Request 100 routes the cropped result to handleCropResult through onActivityResult.
        startActivityForResult(cropIntent, 100);
    }

    public void attachPlayerListener() {
        // Every callback except onPlayerStateChanged only logs; that one handles playback state 4.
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
            public void onPositionDiscontinuity(int reason) {
                Log.d("PlayerABC", "onPositionDiscontinuity");
            }

            @Override
            public void onTimelineChanged(ah_2 timeline, Object manifest, int reason) {
                Log.d("PlayerABC", "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(cu.p_2 trackGroups, g_2 trackSelections) {
                Log.d("PlayerABC", "onTracksChanged");
            }

            @Override
            public void onPlayerError(i_2 error) {
                Log.d("PlayerABC", "onPlayerError");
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
            public void onSeekProcessed() {
                Log.d("PlayerABC", "onSeekProcessed");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d("PlayerABC", "onPlayerStateChanged");
                try {
                    if (player != null) {
                        // 4: playback ended, rewind and pause
                        if (playbackState == 4) {
                            if (player == null) {
                                return;
                            }
                            // Resetting playerPosition also affects the values
                            // attachPlayerListener would pass later, since both read the same
                            // fields.
                            playerPosition = 0;
                            player.a(playerWindowIndex, playerPosition);
                            player.a(false);
                        }
                    }
                } catch (Error er) {
                    Log.e("ERROR", er.getMessage());
                }
            }
        });
        // Runs after the listener is registered, so the listener is in place before the player
        // receives the media source again.
        player.a(playerWindowIndex, playerPosition);
        player.a(mediaSource, true, false);
    }

    void startVideoExport() {
        List<String> commandList = new ArrayList<>();
        // outputPath holds the output file path. It is appended last as ffmpeg's output and is
        // later passed to openCreatedVideo.
        outputPath = AppState.getOutputVideoPath(VideoCreatingActivity.this);
        try {
            // Arguments are added in a fixed order: per-image entries, then "initial_inputs", then
            // optional audio and watermark inputs, then blocks "a", "b1" or "b", "c", "d", then
            // the preset and output path.
            JSONArray selectionArray = systemLogJson.getJSONArray("images");
            for (int i = 0; i < selectionArray.length(); i++) {
                JSONObject selectionJson = selectionArray.getJSONObject(i);
                JSONArray preFixArray = selectionJson.getJSONArray("prefix");
                if (preFixArray.length() > 0) {
                    for (int j = 0; j < preFixArray.length(); j++) {
                        commandList.add(preFixArray.getString(j));
                    }
                }
                // Each "images" entry i takes croppedPaths.get(i); if the JSON has more entries
                // than the list, the exception reaches the catch below and no dialog or export
                // happens.
                commandList.add(croppedPaths.get(i));
                JSONArray postFixArray = selectionJson.getJSONArray("postfix");
                if (postFixArray.length() > 0) {
                    for (int j = 0; j < postFixArray.length(); j++) {
                        commandList.add(postFixArray.getString(j));
                    }
                }
            }
            JSONArray selectionArray2 = systemLogJson.getJSONArray("initial_inputs");
            for (int i = 0; i < selectionArray2.length(); i++) {
                JSONObject selectionJson = selectionArray2.getJSONObject(i);
                JSONArray preFixArray = selectionJson.getJSONArray("prefix");
                if (preFixArray.length() > 0) {
                    for (int j = 0; j < preFixArray.length(); j++) {
                        commandList.add(preFixArray.getString(j));
                    }
                }
                // Template inputs are files inside the project folder, named by each entry's
                // "name" field.
                commandList.add(AppState.getAppDirectory(VideoCreatingActivity.this) + projectFolderName + File.separator + selectionJson.getString("name"));

                JSONArray postFixArray = selectionJson.getJSONArray("postfix");
                if (postFixArray.length() > 0) {
                    for (int j = 0; j < postFixArray.length(); j++) {
                        commandList.add(postFixArray.getString(j));
                    }
                }
            }
            // Both "-ss" and the start time come before "-i", so they apply to the audio input as
            // an input option.
            if (selectedAudio != null) {
                commandList.add("-ss");
                commandList.add(audioStartTime);
                commandList.add("-i");
                commandList.add(selectedAudio.getPath());
            }
            // The watermark input is added only in this mode, together with the "b1" block below,
            // which can refer to that extra input.
            if (withWatermark) {
                commandList.add("-i");
                commandList.add(AppState.getAppDirectory(VideoCreatingActivity.this) + "watermark.png");
            }

            // Each string in these blocks passes through replaceFilterTokens, so placeholders such
            // as "{system}" become "-filter_complex" before ffmpeg sees them.
            JSONArray a = systemLogJson.getJSONArray("a");
            if (a.length() > 0) {
                for (int j = 0; j < a.length(); j++) {
                    commandList.add(replaceFilterTokens(a.getString(j)));
                }
            }

            if (withWatermark) {
                JSONArray b1 = systemLogJson.getJSONArray("b1");
                if (b1.length() > 0) {
                    for (int j = 0; j < b1.length(); j++) {
                        commandList.add(replaceFilterTokens(b1.getString(j)));
                    }
                }
            } else {
                JSONArray b = systemLogJson.getJSONArray("b");
                if (b.length() > 0) {
                    for (int j = 0; j < b.length(); j++) {
                        commandList.add(replaceFilterTokens(b.getString(j)));
                    }
                }
            }

            JSONArray c = systemLogJson.getJSONArray("c");
            if (c.length() > 0) {
                for (int j = 0; j < c.length(); j++) {
                    commandList.add(replaceFilterTokens(c.getString(j)));
                }
            }

            JSONArray d = systemLogJson.getJSONArray("d");
            if (d.length() > 0) {
                for (int j = 0; j < d.length(); j++) {
                    commandList.add(replaceFilterTokens(d.getString(j)));
                }
            }

            // The output path must be the last argument, after the preset option.
            commandList.add("-preset");
            commandList.add("ultrafast");
            commandList.add(outputPath);

            // The dialog is shown first, so runFfmpegCommand can close it when ffmpeg cannot run.
            showExportDialog();
            runFfmpegCommand(commandList.toArray(new String[commandList.size()]));
            showPreview();

        } catch (Throwable t) {
            // Any JSON or list error ends up here and is only logged, so the export dialog never
            // opens and exportDone stays false.
            Log.e("JSONParser>>>", Log.getStackTraceString(t));
        }
    }

    /**
     * Expands the placeholder tokens of the template commands into ffmpeg filter names.
     */
    public String replaceFilterTokens(String value) {
        // Each token includes its braces, so no token is part of another and the order of the
        // replace calls does not change the result; for example "{syscon}" becomes "concat" and
        // "{dashcode}" becomes "-map".
        return value.replace("{pythoncomplex}", "filter_complex").replace("{pythonmerge}", "alphamerge").replace("{pythono}", "overlay").replace("{pythonz}", "zoom").replace("{pythonf}", "fade").replace("{system}", "-filter_complex").replace("{systembeta}", "alphamerge").replace("{sarlog}", "setsar").replace("{alphaversion}", "zoompan").replace("{scancode}", "fade").replace("{syscon}", "concat").replace("{logdash}", "overlay").replace("{dashcode}", "-map");
    }

    void showExportDialog() {
        progressDialog.show();
        // The native ad is loaded into the container inside the progress dialog each time an
        // export starts.
        AdIds.loadNativeAd(this, nativeAdContainer);
    }

    void createExportDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.dialog_creating_video);
        // The dialog cannot be cancelled; it closes only from the ffmpeg success or failure
        // callbacks, or when the command cannot run.
        progressDialog.setCancelable(false);
        progressText = progressDialog.findViewById(R.id.progressText);
        nativeAdContainer = progressDialog.findViewById(R.id.nativeAdll);
        progressText.setText("0%");
        circleProgressView = progressDialog.findViewById(R.id.circleView);
        circleProgressView.setPercent(0);
    }

    void createGoBackDialog() {
        goBackDialog = new Dialog(this);
        goBackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        goBackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        goBackDialog.setContentView(R.layout.dialog_go_back);
        goBackDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackDialog.dismiss();
                // The player may still be null if the dialog is cancelled before the load task has
                // finished.
                if (player != null) {
                    player.a(true);
                }
            }
        });
        goBackDialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackDialog.dismiss();
                // Dismissing first keeps the dialog from outliving the activity that
                // exitVideoCreation finishes.
                exitVideoCreation();
            }

        });
    }

    @Override
    public void e() {
        // Clears every flag, so no pending export or ad step carries over after this callback.
        adShownPending = false;
        adWatchedPending = false;
        interstitialPending = false;
        exportAdPending = false;
        rewardPending = false;
    }

    @Override
    public void a(do_.a_2 rewardItem) {
        // Marks the ad as watched; the export itself waits for L_.
        adShownPending = false;
        adWatchedPending = true;
        interstitialPending = false;
    }

    @Override
    public void a(int errorCode) {
        adShownPending = false;
        adWatchedPending = false;
        interstitialPending = false;
        // Leaves rewardPending set so a later "watch" tap exports at once, and exports now if a
        // tap is already waiting.
        rewardPending = true;
        if (exportAdPending) {
            exportAdPending = false;
            try {
                // The loading dialog shown by the "watch" tap closes before the export starts.
                if (loadingDialogFragment != null && loadingDialogFragment.isAdded()) {
                    loadingDialogFragment.dismiss();
                }
                withWatermark = false;
                startVideoExport();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void J_() {
        // Only marks an ad as showing; no export is started here.
        adShownPending = true;
        adWatchedPending = false;
        interstitialPending = false;
    }

    @Override
    public void I_() {
        // Clears the waiting flags except interstitialPending, which is read just below.
        adShownPending = false;
        adWatchedPending = false;
        exportAdPending = false;
        rewardPending = false;
        // True only when the "watch" tap found rewardedAd.a() false and no failure had been seen
        // yet.
        if (interstitialPending) {
            interstitialPending = false;
            if (loadingDialogFragment != null && loadingDialogFragment.isAdded()) {
                loadingDialogFragment.dismiss();
            }
            rewardedAd.b();
        }
    }

    @Override
    public void K_() {
        // Resets the export flags while leaving adShownPending set.
        adShownPending = true;
        adWatchedPending = false;
        interstitialPending = false;
        exportAdPending = false;
        rewardPending = false;

    }

    @Override
    public void L_() {
        adShownPending = false;
        interstitialPending = false;
        exportAdPending = false;
        rewardPending = false;
        // A shown ad is used up, so the next one is requested for a later "watch" tap.
        loadAdBanner();
        // adWatchedPending is set by a(rewardItem) or M_; only then does closing the ad lead to
        // the watermark-free export.
        if (adWatchedPending) {
            try {
                if (loadingDialogFragment != null && loadingDialogFragment.isAdded()) {
                    loadingDialogFragment.dismiss();
                }
                withWatermark = false;
                startVideoExport();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void M_() {
        // Sets adWatchedPending like a(rewardItem), but also clears the export flags.
        adShownPending = false;
        adWatchedPending = true;
        interstitialPending = false;
        exportAdPending = false;
        rewardPending = false;
    }

    public void saveWatermarkToStorage(Context ctx) {
        File watermarkFilePath = new File(AppState.getAppDirectory(this), "watermark.png");
        // The asset is copied only once; later launches reuse the file at the path
        // startVideoExport adds as the watermark input.
        if (!watermarkFilePath.exists()) {
            AssetManager assetManager = ctx.getAssets();
            InputStream istr = null;
            try {
                istr = assetManager.open("watermark.png");
                Bitmap bitmap = BitmapFactory.decodeStream(istr);
                OutputStream outstr = null;
                try {
                    outstr = new FileOutputStream(watermarkFilePath);
                    // The asset is decoded and re-encoded as PNG rather than copied byte for byte.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                    outstr.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void runFfmpegCommand(final String[] command) {
        {
            // When eu.h_2.a(this).a() returns true, the command goes to the anonymous callback
            // below; otherwise the dialog shown by showExportDialog is closed and a toast is
            // shown.
            if (eu.h_2.a(this).a()) {
                try {
                    eu.h_2.a(this).a(command, new eu.d_2() {
                        @Override
                        public void a() {
                            Log.e(" FFMPEG onStart :", "data");
                        }

                        @Override
                        public void a(String message) {
                            Log.d("Success", "Video completed");
                            // Set before dismissing, so the finish callback b() that follows sees
                            // it and opens the video.
                            exportDone = true;
                            progressDialog.dismiss();
                        }

                        @Override
                        public void b(String message) {
                            try {
                                Log.e(" FFMPEG onProgress :", message);
                                Scanner scanner = new Scanner(message);
                                // Takes the digits, colons and dots after "time=" in an ffmpeg
                                // progress line, for example "00:00:11.50".
                                String time = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                                if (time != null) {
                                    try {
                                        String[] splt = time.split(":");
                                        if (audioDurationSeconds == 0) {
                                            return;
                                        }
                                        // Hours and minutes are integers and seconds a float:
                                        // "00:00:11.50" gives 0×3600 + 0×60 + 11.5 = 11.5 seconds.
                                        float totalScanned = (Integer.parseInt(splt[0]) * 3600) + (Integer.parseInt(splt[1]) * 60) + (Float.parseFloat(splt[2]));
                                        // With the default duration of 23, 11.5 seconds gives 50.0
                                        // percent; encoded time beyond the duration is capped at
                                        // 100.
                                        float percent = (totalScanned / audioDurationSeconds) * 100;
                                        if (percent > 100) {
                                            percent = 100;
                                        }

                                        circleProgressView.setPercent(percent);
                                        String strVal = String.valueOf(percent);
                                        // Text before the first dot is shown, so 50.0 becomes
                                        // "50%" and 99.7 becomes "99%".
                                        progressText.setText(strVal.substring(0, strVal.indexOf(".")) + "%");
                                        Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void c(String message) {
                            Log.e(" FFMPEG Failed :", message);
                            // The failure path only closes the dialog; exportDone stays false, so
                            // the finish callback does not open a video.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void b() {
                            Log.d("Finish", "Video finished");
                            // The finish callback also follows a failure; only a successful
                            // export, which set exportDone, opens the video.
                            if (exportDone) {
                                resetProgressAndExport();
                            }
                        }
                    });
                } catch (Exception ex) {
                }
            } else {
                // Closing here matters because startVideoExport showed the dialog before calling
                // this method and the dialog cannot be cancelled.
                progressDialog.dismiss();
                Toast.makeText(this, "Your Device is not support this function.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Background task for loading project from saved JSON
     */
    private class ProjectLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread; it only reads files and fills fields, with no view
            // access.
            return loadProject(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after loadProject, so the view and player setup in
            // applyProject sees its results.
            applyProject(aVoid);
        }

        protected Void loadProject(Void... voids) {
            // The JSON is looked up in a folder under the app directory named after the project's
            // file URL.
            projectFolderName = AppState.getFolderName(project.getFileUrl());
            // This duration is the denominator of the export progress percentage.
            audioDurationSeconds = project.getDuration();
            String jsonPath = AppState.getAppDirectory(VideoCreatingActivity.this) + projectFolderName;
            projectDir = new File(jsonPath);
            if (projectDir.exists()) {
                File[] fileNames = projectDir.listFiles();
                // Every file whose name contains "system_log" is parsed; if more than one matches,
                // the last one read stays in systemLogJson, and parse errors are skipped silently.
                for (File currentFile : fileNames) {
                    if (currentFile.getName().contains("system_log")) {
                        try {
                            String contents = FileUtils.readFile(currentFile.getAbsolutePath());
                            systemLogJson = new JSONObject(contents);
                            new StringBuilder().append("").append(systemLogJson);
                        } catch (Throwable t) {
                        }
                    }
                }
                // One empty path per template image; if the project folder is missing, this step
                // is skipped and croppedPaths stays empty.
                for (int i = 0; i < project.getImageCount(); i++) {
                    croppedPaths.add("");
                }
            } else {
                return null;
            }
            return null;
        }

        protected void applyProject(Void aVoid) {
            // A video width of exactly 540 selects the portrait 9:16 preview; any other width uses
            // the landscape 16:9 sizing.
            if (project.getVideoWidth() == 540) {
                setPortraitPreviewSize();
            } else {
                setLandscapePreviewSize();
            }

            initPlayer();
            // With no slots, the adapter gets no images and croppedPathsTemp stays empty.
            if (croppedPaths.size() > 0) {
                imageAdapter.setImages(croppedPaths);

                // croppedPathsTemp gets the same number of empty entries as croppedPaths, so an
                // index works the same in both lists for handleCropResult and onNextClicked.
                for (int i = 0; i < croppedPaths.size(); i++) {
                    croppedPathsTemp.add("");
                    Log.e("spiderhandleCrop", croppedPathsTemp.get(i) + 1);
                }
            }


        }
    }

}
