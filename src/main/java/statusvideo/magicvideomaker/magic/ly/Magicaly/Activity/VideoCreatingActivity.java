/*
 * Lets the user fill a template's image slots, pick music and preview the template video, then
 * builds an ffmpeg argument list from the template's JSON config and exports a new video. onCreate
 * binds views, creates the dialogs and starts ProjectLoadTask, which reads the duration and the
 * config file from the template's asset folder in the background and then sizes and starts the
 * ExoPlayer preview. The Next button leads to onNextClicked, which either asks for an image for
 * the first empty slot or offers export with or without the watermark. Both export choices end in
 * buildAndRunExport, which assembles the arguments and runs ffmpeg on a worker thread while
 * ProgressListener feeds percentages to the progress dialog. The steps share state through fields
 * such as projectConfig, assetDir, videoDurationSeconds, selectedAudio, startTime, useWatermark
 * and outputPath, and through the static imagePaths list that the image adapter also holds.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import statusvideo.magicvideomaker.magic.ly.Common.Custom.LoadingDialog;
import statusvideo.magicvideomaker.magic.ly.Common.Service.TrendingVideoListResponse;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.FileUtils;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.SlideshowTouchCallback;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Gallery.PhotoChooseActivity;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.DragStartListener;

import model.AudioItem;
import utils.MediaPathUtils;
import app.video.adapter.ImageSelectionAdapter;

/**
 * Implements DragStartListener so the image adapter can hand a row to this activity's
 * ItemTouchHelper when a drag begins.
 */
public class VideoCreatingActivity extends BaseVideoActivity implements DragStartListener {
    /**
     * Extra keys read from the music picker's result in onActivityResult; musicRequestCode is the
     * request code used when AudioListActivity is launched and matched again there.
     */
    public static String audioPathKey = "audio_path";
    public static int musicRequestCode = 11;
    public static String startTimeKey = "start_time";
    /**
     * Static list of chosen image paths, one per template slot. buildAndRunExport pairs entry i
     * with images[i] of the config, so the list needs at least as many entries as that array; an
     * empty string marks a slot that onNextClicked treats as unfilled.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    ColorfulRingProgressView progressRing;
    /**
     * Set to true by the export thread when ffmpeg returns 0; after that the Next button reopens
     * the saved video instead of exporting again.
     */
    public boolean exportDone = false;
    private MediaSource mediaSource;
    private DefaultHttpDataSource.Factory dataSourceFactory;
    private ExoPlayer player;
    private ExtractorsFactory extractorsFactory;
    private TrackSelector trackSelector;
    private CardView playerCard;
    private PlayerView playerView;
    /**
     * The three handlers are cleared of callbacks and messages in onDestroy.
     */
    private Handler uiHandler = new Handler();
    private Handler retryHandler = new Handler();
    private LinearLayout bannerContainer;
    private TextView noSpaceText;
    private Dialog creatingDialog;
    private Dialog goBackDialog;
    /**
     * Set to a fresh path by each buildAndRunExport call, given to ffmpeg as its final argument
     * and opened by onExportFinished.
     */
    private String outputPath = "";
    /**
     * Window index passed to every seekTo; it stays 0 in this code.
     */
    private int windowIndex = 0;
    /**
     * Folder name of the template's assets, filled in by ProjectLoadTask and appended to the app
     * folder path both when loading the config and when adding initial_inputs to the command.
     */
    private String assetDir = "";
    TextView progressText;
    /**
     * Parsed contents of the template's system_log file; buildAndRunExport reads its images,
     * initial_inputs, a, b, b1, c and d arrays. It stays null until ProjectLoadTask finds and
     * parses that file.
     */
    private JSONObject projectConfig;
    private File projectDir;
    private RecyclerView imageSelectionList;
    private RelativeLayout previewLayout;
    /**
     * True while the overlay is hidden and the player runs; hidePreview sets it false, showPreview
     * sets it true, and onPreviewClicked branches on it.
     */
    private boolean previewHidden = true;
    private Button fullPlayerButton;
    private ImageView backIcon;
    private RelativeLayout nextButtonLayout;
    private TextView changeMusicText;
    private FrameLayout musicView;
    private ImageView musicIcon;
    private LinearLayout musicSelectionLayout;
    private LoadingDialog loadingDialog;
    private ImageSelectionAdapter imageAdapter;
    private ItemTouchHelper itemTouchHelper;
    private AudioItem selectedAudio;
    /**
     * Position the player seeks to; reset to 0 when playback reaches the ended state.
     */
    private long playbackPosition = 0;
    private TrendingVideoListResponse.Video video;
    private Handler autoNextHandler = new Handler();
    /**
     * Static slot index being replaced, written by openPhotoChooser before the chooser opens.
     */
    public static int selectedIndex = 0;
    /**
     * Start offset returned by the music picker and passed after -ss for the audio input.
     */
    private String startTime = "";
    /**
     * Default of 23 seconds until ProjectLoadTask replaces it with the template's duration; it
     * drives both the progress percentage and the minimum song length passed to the music list.
     */
    private int videoDurationSeconds = 23;
    /**
     * Template video address from the selected video; initPlayer plays it from a local file when
     * one exists at that path and over HTTP otherwise.
     */
    private String newVideoUri = "";
    /**
     * First empty slot found by onNextClicked; null means no slot is pending.
     */
    private Integer pendingIndex;
    /**
     * Chooses whether the watermark image is added as an input and whether the b1 or the b option
     * array is used.
     */
    private boolean useWatermark = true;


    /**
     * Open the image chooser page in edit mode for the given slot
     *
     * @param pos index of the image slot to replace
     */
    public void openPhotoChooser(int pos) {
        selectedIndex = pos;
        Intent intent = new Intent(this, PhotoChooseActivity.class);
        intent.putExtra("isFromEdit", true);
        startActivityForResult(intent, 1);
        // Cleared so the next Next click searches the slots again instead of reusing the old
        // index; request code 1 is matched in onActivityResult, which refreshes the adapter.
        pendingIndex = null;
    }

      /**
       * Builds ffmpeg arguments in a fixed order: each image slot's prefix, path and postfix; each
       * initial_inputs asset framed the same way; the music input; the watermark input; the a, b1
       * or b, c and d option arrays; then -preset ultrafast and the output path. ffmpeg numbers
       * inputs in the order they appear, so the option arrays from the same config see one input
       * fewer when no music is chosen or the watermark is off. An exception while reading the
       * config is caught before runFfmpeg is reached, so no export starts.
       */
      void buildAndRunExport() {

        ArrayList<String> commandList = new ArrayList<>();
        outputPath = AppUtils.createSavedFilePath(this);
        try {
            // images[i] is paired with imagePaths.get(i); if the config lists more images than
            // there are paths, the get throws and the catch below ends the build.
            JSONArray images = projectConfig.getJSONArray("images");
            for (int index = 0; index < images.length(); index++) {

                JSONObject image = images.getJSONObject(index);

                JSONArray prefix = image.getJSONArray("prefix");
                if (prefix.length() > 0) {
                    for (int j = 0; j < prefix.length(); j++) {
                        commandList.add(prefix.getString(j));
                    }
                }
                commandList.add(imagePaths.get(index));
                JSONArray postFix = image.getJSONArray("postfix");
                if (postFix.length() > 0) {
                    for (int j = 0; j < postFix.length(); j++) {
                        commandList.add(postFix.getString(j));
                    }
                }

            }
            // Template assets come from the downloaded folder: app folder path plus assetDir plus
            // each entry's name, so asset "bg.mp4" under folder "t1" becomes appFolder + "t1" +
            // separator + "bg.mp4".
            JSONArray initialInputs = projectConfig.getJSONArray("initial_inputs");
            for (int index = 0; index < initialInputs.length(); index++) {

                JSONObject initialInput = initialInputs.getJSONObject(index);

                JSONArray prefix = initialInput.getJSONArray("prefix");
                if (prefix.length() > 0) {
                    for (int j = 0; j < prefix.length(); j++) {
                        commandList.add(prefix.getString(j));
                    }
                }
                String assetPath = AppUtils.getAppFolderPath(this) + assetDir;
                commandList.add(assetPath + File.separator + initialInput.getString("name"));
                JSONArray postFix = initialInput.getJSONArray("postfix");
                if (postFix.length() > 0) {
                    for (int j = 0; j < postFix.length(); j++) {
                        commandList.add(postFix.getString(j));
                    }
                }

            }

            // Music is added only after a choice in the music picker; placing -ss before -i makes
            // ffmpeg start reading that audio input at startTime.
            if (selectedAudio != null) {
                commandList.add("-ss");
                commandList.add(startTime);
                commandList.add("-i");
                commandList.add(selectedAudio.getPath());
            }

            // watermark.png is the copy made by copyWatermarkAsset in onCreate, read from the app
            // folder.
            if (useWatermark) {
                commandList.add("-i");
                commandList.add(AppUtils.getAppFolderPath(this)+"watermark.png");
            }

            // Every option string passes through replaceFilterPlaceholders before it is added, so
            // templates can store tokens instead of ffmpeg option names.
            JSONArray aOptionCommandList = projectConfig.getJSONArray("a");
            if (aOptionCommandList.length() > 0) {
                for (int index = 0; index < aOptionCommandList.length(); index++) {
                    commandList.add(replaceFilterPlaceholders(aOptionCommandList.getString(index)));
                }
            }

            if (useWatermark) {//Then apply Watermark option commands
                JSONArray bOptionCommandList = projectConfig.getJSONArray("b1");
                if (bOptionCommandList.length() > 0) {
                    for (int index = 0; index < bOptionCommandList.length(); index++) {
                        commandList.add(replaceFilterPlaceholders(bOptionCommandList.getString(index)));
                    }
                }
            }else{//Then apply normal option commands

                JSONArray bOptionCommandList = projectConfig.getJSONArray("b");
                if (bOptionCommandList.length() > 0) {
                    for (int index = 0; index < bOptionCommandList.length(); index++) {
                        commandList.add(replaceFilterPlaceholders(bOptionCommandList.getString(index)));
                    }
                }
            }

            JSONArray cOptionCommandList = projectConfig.getJSONArray("c");
            if (cOptionCommandList.length() > 0) {
                for (int index = 0; index < cOptionCommandList.length(); index++) {
                    commandList.add(replaceFilterPlaceholders(cOptionCommandList.getString(index)));
                }
            }

            JSONArray dOptionCommandList = projectConfig.getJSONArray("d");
            if (dOptionCommandList.length() > 0) {
                for (int index = 0; index < dOptionCommandList.length(); index++) {
                    commandList.add(replaceFilterPlaceholders(dOptionCommandList.getString(index)));
                }
            }
            // Speed preset for the encoder, placed after all filter options and just before the
            // output path.
            commandList.add("-preset");
            commandList.add("ultrafast");
            // The output file path must be the last argument, and onExportFinished opens the
            // same path afterwards.
            commandList.add(outputPath);
            String[] commands = commandList.toArray(new String[commandList.size()]);
            // runFfmpeg returns at once; the interstitial and the progress dialog are shown while
            // ffmpeg works on its own thread.
            runFfmpeg(commands);
            // The progress dialog appears from the interstitial's callback.
            AppManage.getInstance(VideoCreatingActivity.this).show_INTERSTIAL(VideoCreatingActivity.this, new AppManage.MyCallback() {
                @Override
                public void callbackCall() {
                    showProgressDialog();
                }
            }, AppManage.app_innerClickCntSwAd);

            // Pauses the preview and shows its overlay so the template video does not play during
            // export.
            hidePreview();

        } catch (Throwable t) {
            Log.getStackTraceString(t);
        }
    }

    /**
     * FFmpeg.execute blocks until the run ends, so it runs on a new thread. Statistics are reset
     * first so numbers from an earlier run do not feed the new percentage, and ProgressListener is
     * registered before execution starts. A result of 0 means success.
     */
    public void runFfmpeg(final String[] commandList) {
        Thread exportThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Config.resetStatistics();
                Config.enableStatisticsCallback(new ProgressListener());
                int result = FFmpeg.execute(commandList);
                if (result == 0) {
                    exportDone = true;
                    creatingDialog.dismiss();
                    // onExportFinished moves to the UI thread itself before touching views.
                    onExportFinished();
                } else {
                    // A failed export closes the progress dialog and says so.
                    creatingDialog.dismiss();
                    runOnUiThread(() -> Toast.makeText(VideoCreatingActivity.this, R.string.create_export_failed, Toast.LENGTH_SHORT).show());
                }

            }
        });
        exportThread.start();

    }

    /**
     * Turns ffmpeg's statistics into the percentage that ProgressUpdater shows.
     */
    class ProgressListener implements StatisticsCallback {
        final VideoCreatingActivity activity = VideoCreatingActivity.this;

        @Override
        public void apply(Statistics statistics) {
                    // Calculate progress percentage
                    int videoDurationMillis = videoDurationSeconds * 1000;
                    // getTime is the encoded position in milliseconds; for a 23-second template,
                    // 11500 ms gives 11500 * 100 / 23000 = 50. Integer division truncates, and
                    // values above 100 are not shown.
                    int percent = (statistics.getTime() *100) / videoDurationMillis;
                    if (percent <= 100)
                        runOnUiThread(new ProgressUpdater(this,  percent));
        }
    }

    /**
     * Copies watermark.png from the app's assets into the app folder once, so ffmpeg can read it
     * by file path; an existing copy is kept. The asset is decoded to a Bitmap and written again
     * as PNG rather than copied byte for byte, and any IO error is only printed.
     */
    public void copyWatermarkAsset(Context context) {
        AssetManager assetManager = context.getAssets();
        InputStream input = null;

        File watermarkImageFile = new File(AppUtils.getAppFolderPath(this), "watermark.png");
        if (!watermarkImageFile.exists()) {
            try {
                input = assetManager.open("watermark.png");
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                try {
                    OutputStream outputStream = new FileOutputStream(watermarkImageFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * player is null until ProjectLoadTask has finished, so release happens only when it exists;
     * finish runs either way.
     */
    void releasePlayerAndFinish() {
        hidePreview();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }
        finish();
    }

    /**
     * Inflating the product video creating progress dialog and bind views
     */
    void initCreatingDialog() {

        creatingDialog = new Dialog(this, R.style.FullHeightDialog);
        creatingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        creatingDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        creatingDialog.setContentView(R.layout.dialog_creating_video);
        creatingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Not cancelable, so Back cannot close it; it stays up until the export thread dismisses
        // it.
        creatingDialog.setCancelable(false);
        progressText = creatingDialog.findViewById(R.id.progressText);
        bannerContainer = creatingDialog.findViewById(R.id.banner_container);
        // The banner container and no-space text are handed to the native ad shown in
        // showProgressDialog.
        noSpaceText = creatingDialog.findViewById(R.id.txtNoSpace);

        // The dialog starts at 0 percent; ProgressUpdater moves the text and ring forward as
        // statistics arrive.
        progressText.setText("0%");
        progressRing = creatingDialog.findViewById(R.id.circleView);
        progressRing.setPercent(0);
    }

    /**
     * Inflating the go back dialog
     */
    void initGoBackDialog() {
        goBackDialog = new Dialog(VideoCreatingActivity.this);
        goBackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        goBackDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        goBackDialog.setContentView(R.layout.dialog_go_back);
        // Cancel closes the dialog and resumes the preview that showGoBackDialog paused.
        goBackDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackDialog.dismiss();
                if (player != null) player.setPlayWhenReady(true);
            }
        });
        // Yes stops and releases the player, then closes the activity.
        goBackDialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackDialog.dismiss();
                releasePlayerAndFinish();
            }
        });
    }

    /**
     * Swaps brace-wrapped tokens in template arguments for ffmpeg option and filter names using
     * literal String.replace, so every occurrence is swapped and tokens not in the list pass
     * through unchanged. For example, "[0]{pythono}[v]" becomes "[0]overlay[v]" and "{system}"
     * becomes "-filter_complex".
     */
    public String replaceFilterPlaceholders(String option) {
        return option
                .replace("{pythoncomplex}", "filter_complex")
                .replace("{systembeta}", "alphamerge")
                .replace("{pythonmerge}", "alphamerge")
                .replace("{system}", "-filter_complex")
                .replace("{pythono}", "overlay")
                .replace("{pythonz}", "zoom")
                .replace("{alphaversion}", "zoompan")
                .replace("{pythonf}", "fade")
                .replace("{scancode}", "fade")
                .replace("{sarlog}", "setsar")
                .replace("{syscon}", "concat")
                .replace("{logdash}", "overlay")
                .replace("{dashcode}", "-map");
    }

    /**
     * Open the created video if the export is already done; otherwise check whether the image slots are filled
     *
     * If YES : Show customized popup and give option for two modes of export (With watermark and without watermark)
     * If NO  : Show customized popup "Replace Image ?" -> Yes will open the photo chooser for the empty slot
     */
    void onNextClicked() {
        // A finished export is shown again rather than rebuilt.
        if (exportDone) {
            onExportFinished();
            return;
        }

        // imageFound ends true only when every slot checked is non-empty. With paths ["a", "",
        // ""], index 1 is the first empty slot, so pendingIndex becomes 1 and the replace dialog
        // opens.
        boolean imageFound = false;
        for (int index = 0; index < imagePaths.size(); index++) {
            // The loop stops at the first empty slot, which becomes the pending one unless a slot
            // is already pending. openPhotoChooser clears pendingIndex.
            if (imagePaths.get(index) == "") {
                if (pendingIndex == null) {
                    pendingIndex = index;
                    imageFound = false;
                    break;
                }
                imageFound = false;
                break;
            } else {
                imageFound = true;
            }
        }
        // Exactly one of the two dialogs is built and shown below.
        Dialog dialog;
        if (imageFound) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_export);

            final Dialog dialogRef = dialog;
            dialog.findViewById(R.id.bt_watch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                        // After the rewarded-ad callback returns, the export runs with
                        // useWatermark set to false.
                        AppManage.getInstance(VideoCreatingActivity.this).load_REWARDED_VIDEO(VideoCreatingActivity.this, (b, i) -> {

                            if(b)
                                useWatermark =false;
                            else
                                useWatermark = true;


                            try {
                                useWatermark = false;
                                buildAndRunExport();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                }
            });
            dialog.findViewById(R.id.bt_export).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                    // The plain export keeps the watermark input and the b1 option array.
                    useWatermark = true;
                    buildAndRunExport();
                }
            });
        }else {
            // Replace branch: pauses the preview, and Yes opens the photo chooser for the pending
            // slot.
            hidePreview();
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_next_confirm);
            final Dialog dialogRef = dialog;
            dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhotoChooser(pendingIndex);
                    dialogRef.dismiss();
                }
            });
        }
        // Whichever dialog was built is shown.
        dialog.show();
    }

    /**
     * Show/Hide Player
     */
    void onPreviewClicked() {
        // Toggles between paused-with-overlay and playing states based on previewHidden.
        if (previewHidden) {
            hidePreview();
        } else {
            showPreview();
        }
    }


    /**
     * Reset the progress ring and open the created video on the UI thread
     */
    void onExportFinished() {
        // Called from the ffmpeg thread, so the view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressRing.setPercent(0);
                // The saved file at outputPath is handed to openSavedVideo along with the template
                // that produced it.
                openSavedVideo( VideoCreatingActivity.this.video , outputPath);
            }
        });
    }

    /**
     * Pause the player and show the preview overlay
     */
    void hidePreview() {
        // Before the player exists this does nothing, so previewHidden and the overlay keep their
        // state.
        if (player != null) {
            previewHidden = false;
            previewLayout.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Hide the preview overlay and resume the player
     */
    void showPreview() {
        // Playback resumes only when the network is available, since the template video may be
        // streamed over HTTP; otherwise a toast is shown and the overlay stays.
        if (AppUtils.isNetworkAvailable(this)) {
            previewLayout.setVisibility(View.GONE);
            player.setPlayWhenReady(true);
            previewHidden = true;
        } else {
            Toast.makeText(VideoCreatingActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Initialise player and prepare to play
     */
    void initPlayer() {
        try {
            // If building the player throws, the exception is swallowed and player stays null.
            trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());
            player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        } catch (Exception ex) {
            String errorMessage = "exp_player" + ex.toString();
        }
        // The HTTP data source is used only when newVideoUri is not an existing local file.
        dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent("exoplayer_video");
        extractorsFactory = new DefaultExtractorsFactory();
        Uri uri = Uri.parse(this.newVideoUri);
        // The URI string is checked as a file path to tell a downloaded template from a remote
        // one.
        File localVideo = new File(uri.toString());
        if (localVideo.exists()) {
            // A local file is read through DefaultDataSource.
            mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(this), new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));

        }else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(this.newVideoUri)));
        }
        playerView.setPlayer(player);
        // Prepares with resetPosition true and resetState false, then loops the preview and starts
        // it at once.
        player.prepare(mediaSource, true, false);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);
        // addPlayerListener seeks to the saved position and prepares the same source a second
        // time.
        addPlayerListener();
    }

    /**
     * Add player listener
     */
    public void addPlayerListener() {
        // Only the state-change callback acts; the other callbacks are empty.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                try {
                    // Rewind and pause once playback has ended
                    if (player != null) {

                        // On reaching the ended state, playback rewinds to the start of window 0
                        // and pauses.
                        if (playbackState == Player.STATE_ENDED) {
                            if (player == null) {
                                return;
                            }
                            playbackPosition = 0;
                            player.seekTo(windowIndex, playbackPosition);
                            player.setPlayWhenReady(false);
                        }
                    }
                } catch (Error e) {
                    e.getMessage();
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(Tracks tracks) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(PlaybackException error) {

            }
        });
        // Seeks to the stored window and position before preparing again.
        player.seekTo(windowIndex, playbackPosition);

        player.prepare(mediaSource, true, false);

    }

    /**
     * Update music button after choose a music option
     */
    void updateMusicButton() {
        // Restyles the music button to show that a song has been chosen.
        musicView.setBackground(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.button_shape));
        musicIcon.setColorFilter(MyApplication.getAppContext().getResources().getColor(R.color.colorWhite));
    }

    /**
     * Adjust player width and height to display in full screen width
     */
    void fitPlayerWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Width case: on a 1080 px wide screen at density 3, 32 dp is 96 px, so the card is 984 px
        // wide and 984 * 9 / 16 = 553 px high after integer division.
        int mHorizontalPadding = AppUtils.dpToPx(this, 32);
        int displayWidth = displaymetrics.widthPixels - mHorizontalPadding;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playerCard.getLayoutParams();
        layoutParams.width = displayWidth;
        layoutParams.height = displayWidth * 9 / 16;
        playerCard.setLayoutParams(layoutParams);
        playerCard.setVisibility(View.VISIBLE);

    }

    /**
     * Adjust player width and height to display in full screen height
     */
    void fitPlayerHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Height case: 254 dp is kept for the other controls; on a 2160 px tall screen at density
        // 3 that is 762 px, so the card is 1398 px high and 1398 * 9 / 16 = 786 px wide.
        int mVerticalPadding = AppUtils.dpToPx(this, 254);
        int displayHeight = displaymetrics.heightPixels - mVerticalPadding;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playerCard.getLayoutParams();
        layoutParams.width = displayHeight * 9 / 16;
        layoutParams.height = displayHeight;
        playerCard.setLayoutParams(layoutParams);
        playerCard.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the slots in a horizontal list; the adapter gets the static imagePaths list and this
     * activity as its drag listener, and SlideshowTouchCallback drives the ItemTouchHelper.
     */
    void setupImageList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageSelectionList.setLayoutManager(layoutManager);
        imageAdapter = new ImageSelectionAdapter(this, imagePaths, this);
        imageSelectionList.setAdapter(imageAdapter);
        SlideshowTouchCallback callback = new SlideshowTouchCallback(imageAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(imageSelectionList);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the same dialog as the back icon.
        showGoBackDialog();

    }

    /**
     * Show video create back dialog
     */
    void showGoBackDialog() {
        // Playback is paused while the dialog is open and resumes only through its cancel button.
        // Before the load task has created the player there is nothing to pause.
        if (player != null) player.setPlayWhenReady(false);
        goBackDialog.show();
    }

    /**
     * Show video creation progress dialog
     */
    void showProgressDialog() {
        // Shown from the interstitial callback in buildAndRunExport; a native ad fills the
        // dialog's banner area.
        creatingDialog.show();
        AppManage.getInstance(VideoCreatingActivity.this).show_NATIVE(bannerContainer, noSpaceText,AppManage.ADMOB_N1,AppManage.FACEBOOK_N1);
    }


    /**
     * Start dragging the given image row
     * @param viewHolder the row to drag
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        try {
            // Any error while starting the drag is printed and the drag does not start.
            itemTouchHelper.startDrag(viewHolder);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Adjust activity view when necessary operations done from page redirections
     *
     * requestCode = 1 : Update image-selection list with the new value
     * requestCode = musicRequestCode : Adjust music-selection view with new value
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the screen unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            // The chooser's result is read from the static imagePaths list, not from the intent.
            imageAdapter.setImagePaths(imagePaths);
        } else if (requestCode == VideoCreatingActivity.musicRequestCode) {
            // Start time and song come from the picker's extras; the parcelable is unwrapped
            // through MediaPathUtils before the cast to AudioItem.
            startTime = data.getStringExtra(VideoCreatingActivity.startTimeKey);
            selectedAudio = (AudioItem) MediaPathUtils.unwrap(data.getParcelableExtra(VideoCreatingActivity.audioPathKey));
            // Reveals the row showing the chosen song's name.
            musicSelectionLayout.setVisibility(View.VISIBLE);
            changeMusicText.setText(selectedAudio.getName());
            updateMusicButton();
        }
    }

     /**
     * Initialise create video activity
     *
     * set listeners to respective views
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_creating);
        // Copied before anything else so the watermark file exists before an export can be
        // started.
        copyWatermarkAsset(this);
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        AppManage.getInstance(VideoCreatingActivity.this).show_BANNER(findViewById(R.id.banner_container),findViewById(R.id.txtNoSpace),AppManage.ADMOB_B1, AppManage.FACEBOOK_NB1);

        changeMusicText = findViewById(R.id.tv_change_music);
        imageSelectionList = findViewById(R.id.rv_image_selection);
        musicView = findViewById(R.id.fl_music_view);
        musicIcon = findViewById(R.id.iv_music);
        musicSelectionLayout = findViewById(R.id.ll_music_selection);
        playerCard = findViewById(R.id.cv_player_parent);
        playerView = findViewById(R.id.pv_video_player);
        previewLayout = findViewById(R.id.rl_video_preview);
        fullPlayerButton = findViewById(R.id.bt_full_player);
        backIcon = findViewById(R.id.ib_icon_back);
        nextButtonLayout = findViewById(R.id.cv_next);
        // Keeps the screen on so a long export is not interrupted by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The template comes from a static field on BaseVideoActivity and must be set before this
        // activity starts; its new video address is read right away.
        this.video = BaseVideoActivity.selectedVideo;
        this.newVideoUri = this.video.getNewVideo();
        // Dialogs and the image list are set up before the load task, since click handlers set
        // below may show them; the player and config are created later by the task.
        initCreatingDialog();
        initGoBackDialog();
        setupImageList();
        // Loads the template in the background; until its onPostExecute runs, player is null,
        // which is why several methods check it.
        new ProjectLoadTask().execute();
        nextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An interstitial is shown first and onNextClicked runs from its callback.
                AppManage.getInstance(VideoCreatingActivity.this).show_INTERSTIAL(VideoCreatingActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        onNextClicked();
                    }
                }, AppManage.app_innerClickCntSwAd);            }
        });
        musicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The music list shows only songs at least as long as the video.
                Intent intent = new Intent(VideoCreatingActivity.this, AudioListActivity.class);
                // The template's duration is sent along so the music list can leave out shorter
                // songs.
                intent.putExtra("DURATION", videoDurationSeconds);
                startActivityForResult(intent, musicRequestCode);
            }
        });
        fullPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviewClicked();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackIconClicked();
            }
        });
    }

    void onBackIconClicked() {
        showGoBackDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending callbacks so none run after the activity is gone.
        uiHandler.removeCallbacksAndMessages(null);
        autoNextHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the preview whenever the activity leaves the foreground.
        hidePreview();
    }


    private class ProjectLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread: derives the asset folder name from the template's asset
            // address and stores the template's duration.
            assetDir = AppUtils.getFolderName(video.getNewAssets());
            videoDurationSeconds = video.getDuration();
            String assetPath = AppUtils.getAppFolderPath(VideoCreatingActivity.this) + assetDir;
            projectDir = new File(assetPath);
            if (projectDir.exists()) {
                // Every file whose name contains "system_log" is parsed; if several match, the
                // last one that parses wins, in the order listFiles returns them.
                for (File file : projectDir.listFiles()) {
                    if (file.getName().contains("system_log")) {
                        try {
                            projectConfig = new JSONObject(FileUtils.readFileToString(file.getAbsolutePath()));
                        } catch (Throwable ex) {
                            // unreadable config files are skipped
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after loading; a template 540 px wide is fitted to the screen
            // height in 9:16, any other width to the screen width in 16:9.
            if (video.getWidth() == 540)
                fitPlayerHeight();
            else
                fitPlayerWidth();
            // The player is created only after the card has its size.
            initPlayer();
        }
    }
}
