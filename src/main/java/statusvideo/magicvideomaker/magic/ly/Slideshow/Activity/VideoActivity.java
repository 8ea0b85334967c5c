/*
 * Runs the video editor: on creation the incoming video is converted through ExportTask into a
 * square 400-pixel temp clip, which then plays under an animated theme frame sequence, an optional
 * frame image and user-placed image and text stickers. Export gives FFmpeg the temp clip, the
 * theme's numbered PNGs and a PNG snapshot of the overlay container, stacks them at 400×400 and
 * cuts the result to the clip's length. PlaybackTicker pauses and resumes video, music and
 * slideshow together. tempVideoPath and saveDialog are set by startVideoProcessing and reused by
 * the export, so that step must come first.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.FolderAdapter;
import app.download.StickerAdapter;
import app.download.FrameThemeAdapter;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.SlideshowHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ZipUtils;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.StickerCategoryModel;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.ThemeSelectModel;
import statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers.ClgSingleFingerView;
import statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers.StickerItem;
import statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers.StickerTag;

public class VideoActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Static, so it outlives one activity instance. setVideoSource stores the VideoView's player
     * here once prepared, and prepareAudio only mutes the video when this is already set.
     */
    static MediaPlayer sharedPlayer;
    public static String selectedStickerCategory;
    /**
     * Created only by prepareAudio when music data exists; it stays null otherwise, which is why
     * every playback call checks it first.
     */
    MediaPlayer audioPlayer;
    private LayoutInflater inflater;
    private FrameLayout stickerContainer;
    private ClgSingleFingerView stickerView;
    private ClgSingleFingerView textStickerView;
    private LinearLayout stickerLayout;
    private RecyclerView stickerList;
    private StickerAdapter stickerAdapter;
    private FrameLayout bitmapContainer;
    private ImageView overlayView;
    private ImageView frameImage;
    private LinearLayout frameItemLayout;
    private LinearLayout effectItemLayout;
    /**
     * Folder of the current theme's frame images. loadPreviewFrames and the theme-picker result
     * set it, and exportVideo builds the d%d.png input pattern from it.
     */
    private String videoFolder;
    private RecyclerView effectRecycler;
    private RecyclerView frameRecycler;
    public RecyclerView stickerCategoryList;
    private VideoView videoView;
    // Slideshow / theme preview
    private SlideshowHelper.Player slideshowPlayer;
    /**
     * Tracks only the play/pause button state; PlaybackTicker keeps its own paused flag, and
     * tapping the preview container toggles that flag without touching this one.
     */
    private boolean isPlaying = true;
    /**
     * Ticker period factor: Math.round(2.5 * 30) gives a repost every 75 ms.
     */
    private float tickSeconds = 2.5f;
    private Handler handler = new Handler();
    PlaybackTicker ticker = new PlaybackTicker();
    private ImageView playPauseIcon;
    private ImageView textIcon;
    private ImageView stickerIcon;
    private ImageView effectIcon;
    private ImageView framerecycleIcon;
    private TextView textLabel;
    private TextView stickerLabel;
    private TextView effectLabel;
    private TextView framerecycleLabel;
    /**
     * Asset paths of the form frames/<name>, indexed by theme list position once loadFrameAssets
     * has run.
     */
    public String[] frameAssets;
    private FolderAdapter fileAdapter;
    public FrameThemeAdapter themeAdapter;
    /**
     * Created in showSaveDialog during startVideoProcessing and reused for the export; both FFmpeg
     * progress callbacks look up its seek bar.
     */
    public Dialog saveDialog;
    /**
     * Null until showSaveDialog succeeds; the progress runnables write into it from the UI thread.
     */
    public TextView progressText;
    private StickerCategoryAdapter categoryAdapter;
    // Data
    private ArrayList<StickerCategoryModel> categories = new ArrayList<>();
    /**
     * This same list object is handed to each new StickerAdapter, so selectStickerCategory refills
     * it in place and the adapter then only needs a notify.
     */
    private ArrayList<String> stickerPaths = new ArrayList<>();
    /**
     * Path of the converted square clip; it is assigned inside startVideoProcessing's argument
     * array, so it is set before ExportTask starts, and exportVideo reads it again.
     */
    public String tempVideoPath;

    /**
     * Sets up music chosen through request 101. When a video player already exists, the
     * VideoView's single prepared listener is replaced by one that mutes and rewinds the clip,
     * which also drops setVideoSource's looping and auto-start listener for later prepares.
     */
    private void prepareAudio() {
        if (sharedPlayer != null) {
            videoView.setOnPreparedListener(player -> {
                sharedPlayer = player;
                player.setVolume(0, 0);
                videoView.seekTo(0);
            });
        }
        if (MyApplication.getInstance().getMusicData() != null) {
            // prepare() blocks until the track is ready, so ticker.resume() below can start it
            // together with the video and slideshow.
            audioPlayer = new MediaPlayer();
            try {
                audioPlayer.setDataSource(MyApplication.getInstance().getMusicData().getTrack_data());
                audioPlayer.prepare();
                audioPlayer.setOnPreparedListener(mp -> {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            ticker.resume();
        }
    }

    /**
     * Resets all four editor tabs to the disabled tint and hides their panels. Each tab click
     * calls this first and then re-enables its own icon and panel, so only one panel shows; the
     * text tab has none and stays tinted.
     */
    private void disableEditorTabs() {
        stickerLayout.setVisibility(View.GONE);
        stickerList.setVisibility(View.GONE);
        textIcon.setColorFilter(getResources().getColor(R.color.disable_tint));
        textLabel.setTextColor(getResources().getColor(R.color.disable_tint));
        stickerIcon.setColorFilter(getResources().getColor(R.color.disable_tint));
        stickerLabel.setTextColor(getResources().getColor(R.color.disable_tint));
        effectIcon.setColorFilter(getResources().getColor(R.color.disable_tint));
        effectLabel.setTextColor(getResources().getColor(R.color.disable_tint));
        effectItemLayout.setVisibility(View.GONE);
        framerecycleIcon.setColorFilter(getResources().getColor(R.color.disable_tint));
        framerecycleLabel.setTextColor(getResources().getColor(R.color.disable_tint));
        frameItemLayout.setVisibility(View.GONE);
    }

    /**
     * Builds one FFmpeg command from the temp clip, the theme frames and an overlay snapshot, and
     * runs it on a worker thread while the save dialog shows progress.
     */
    private void exportVideo() {
        // Build input images pattern d%d.png
        String imageGlob = videoFolder + File.separator + "d%d.png";
        // Second-level timestamp; two exports within the same second get the same name, and -y
        // makes FFmpeg overwrite the first.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String outFile = new File(AppUtils.getSavedVideosFolder(this), "Video_" + timestamp + ".mp4").getAbsolutePath();
        // Save current overlay to PNG for overlay filter
        String overlayPath = renderOverlayToFile();
        // Duration of background video in seconds
        long durationSeconds = getVideoDurationSeconds(tempVideoPath);
        // Joined with single spaces into one string for FFmpeg.execute, so paths in it must
        // contain no spaces. Inputs are 0 the temp clip, 1 the theme images at 9 fps, 2 the
        // overlay PNG; each is scaled to 400×400 with square pixels and stacked at 0:0 in that
        // order, leaving the overlay on top.
        String command = "-y -i " + tempVideoPath +
                " -r 9 -loop 1 -i " + imageGlob +
                " -i " + overlayPath +
                " -filter_complex " +
                "[0]scale=400:400,setsar=1[0_scalled];" +
                "[1]scale=400:400,setsar=1[1_scalled];" +
                "[2]scale=400:400,setsar=1[2_scalled];" +
                "[0_scalled][1_scalled]overlay=0:0[a1];" +
                "[a1][2_scalled]overlay=0:0" +
                " -c:v libx264 -t " + durationSeconds +
                " -pix_fmt yuv420p " +
                outFile;
        // Run FFmpeg with UI progress reporting
        SeekBar seekBar = saveDialog.findViewById(R.id.seekbarProgress);
        seekBar.setMax(100);
        // FFmpeg.execute blocks until encoding ends, so it runs here and every view change is
        // posted back with runOnUiThread.
        new Thread(() -> {
            Config.resetStatistics();
            // Installs this lambda for the coming run, after resetStatistics has cleared figures
            // left from the temp conversion, whose callback was ExportProgressListener.
            Config.enableStatisticsCallback(statistics -> {
                int totalDuration = (int) durationSeconds * 1000;
                // An unreadable duration gives 0, and then no percentage is shown.
                if (totalDuration == 0) {
                    return;
                }
                // Example: a 12 s clip gives a total of 12000, so a getTime() of 6000 shows 50 %. Values
                // above 100 are not shown.
                int percentage = statistics.getTime() * 100 / totalDuration;
                if (percentage <= 100) {
                    runOnUiThread(() -> {
                        progressText.setText("In Progress Please Wait ..." + percentage + " %");
                        ((SeekBar) saveDialog.findViewById(R.id.seekbarProgress)).setProgress(percentage);
                    });
                }
            });
            int rc = FFmpeg.execute(command);
            // Only a zero return code leads to the interstitial callback and the gallery refresh;
            // any other closes the dialog and says so.
            if (rc == 0) {
                runOnUiThread(() -> {
                    // outFile reaches the next step only through VideoSaveCallback, which is
                    // passed to the interstitial call.
                    AppManage.getInstance(this).show_INTERSTIAL(VideoActivity.this, new VideoSaveCallback(this, outFile), AppManage.app_innerClickCntSwAd);
                    AppUtils.refreshGallery(this);
                    saveDialog.dismiss();
                });
            } else {
                runOnUiThread(() -> {
                    saveDialog.dismiss();
                    Toast.makeText(this, R.string.create_export_failed, Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Binds the editor views and routes the tab buttons, back, export and play/pause through
     * onClick.
     */
    private void initViews() {
        LinearLayout moreEffectButton = findViewById(R.id.llMoreEffect);
        stickerLayout = findViewById(R.id.stickerLayout);
        stickerList = findViewById(R.id.rvselect_strickers);
        stickerList.setLayoutManager(new GridLayoutManager(this, 5));
        // Common views
        stickerContainer = findViewById(R.id.llContainer);
        videoView = findViewById(R.id.video_view_lib);
        ImageView backButton = findViewById(R.id.img_editor_Back);
        TextView exportButton = findViewById(R.id.crd_export);
        overlayView = findViewById(R.id.ivOverlay);
        playPauseIcon = findViewById(R.id.img_PlayPause);
        bitmapContainer = findViewById(R.id.ll_bitmapSF);
        LinearLayout effectButton = findViewById(R.id.lin_img_Effect_click);
        effectIcon = findViewById(R.id.img_Effect);
        effectLabel = findViewById(R.id.txt_Effect);
        LinearLayout frameRecycleButton = findViewById(R.id.lin_img_Framerecycle_click);
        framerecycleIcon = findViewById(R.id.img_Framerecycle);
        framerecycleLabel = findViewById(R.id.txt_Framerecycle);
        effectItemLayout = findViewById(R.id.lin_effct_item);
        frameItemLayout = findViewById(R.id.lin_frame_item);
        LinearLayout addTextButton = findViewById(R.id.lin_addText_clik);
        LinearLayout addStickerButton = findViewById(R.id.lin_addStickers_clik);
        textIcon = findViewById(R.id.img_addText);
        stickerIcon = findViewById(R.id.imd_addStrickers);
        textLabel = findViewById(R.id.txt_addText);
        stickerLabel = findViewById(R.id.txt_addStrickers);
        frameImage = findViewById(R.id.mIvFrame);
        effectRecycler = findViewById(R.id.recycle_Effect);
        frameRecycler = findViewById(R.id.recycle_Frame);
        // Add OnClickListener
        backButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        frameRecycleButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addStickerButton.setOnClickListener(this);
        playPauseIcon.setOnClickListener(this);
        moreEffectButton.setOnClickListener(this);
        // Must come before setupThemeList, which hands the current frameAssets array to the theme
        // adapter and indexes it on each pick.
        loadFrameAssets();
        setupThemeList();
        // Replaces the activity listener set a few lines above, so a tap on this button goes to
        // the interstitial with VideoEffectCallback instead of onClick.
        moreEffectButton.setOnClickListener(v -> {
            AppManage.getInstance(VideoActivity.this).show_INTERSTIAL(VideoActivity.this, new VideoEffectCallback(this), AppManage.app_innerClickCntSwAd);
        });
    }

    /**
     * Unpacks the bundled stiker.zip into the sticker directory once; the existence of the stiker
     * folder is the only marker, so a folder left by an interrupted extraction is never refilled.
     */
    private void copyStickerAssets() {
        File file = new File(AppDirectories.getStickerDirectory(this) + "/" + "stiker");
        if (!file.exists()) {
            try {
                ZipUtils.extractZipStream(getAssets().open("stiker.zip"), AppDirectories.getStickerDirectory(this) + "/" + "stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds categories from the sticker directory, one per entry, pointing at
     * <entry>/thumb.png. The directory must exist, since listFiles() returns null otherwise;
     * onCreate runs copyStickerAssets first, which creates it.
     */
    private void loadStickerCategories() {
        categories.clear();
        for (File folder : new File(AppDirectories.getStickerDirectory(this)).listFiles()) {
            categories.add(new StickerCategoryModel(folder.getAbsolutePath() + "/thumb.png", false));
            String log = folder.getAbsolutePath() + "/thumb.png";
        }
    }

    /**
     * Returns null when the asset cannot be opened, and BitmapFactory also yields null for data it
     * cannot decode; the theme picker passes that result on to showFrame.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = context.getResources().getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Deletes children depth-first, then the file itself. It stops at the first child that fails
     * and returns false, leaving the remaining entries; a null listing skips straight to deleting
     * the directory, which fails if it is not empty.
     */
    public static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursive(new File(file, child));
                    if (!success) return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Converts the picked video into the square temp clip the editor plays and exports. The dialog
     * is shown first so ExportTask's progress has somewhere to go.
     */
    private void startVideoProcessing(String uri) {
        showSaveDialog();
        // Pick a subfolder for temp video from R.string.temp_video_folder
        String baseCache = getCacheDir().getAbsolutePath();
        String magicDir = String.valueOf(StorageHelper.magicDir);
        File magicFolder = new File(baseCache + "/" + magicDir);
        if (!magicFolder.exists()) {
            magicFolder.mkdir();
        }
        File videoFolder = new File(magicFolder, getString(R.string.temp_video_folder));
        // Old temp data is wiped so each run starts from an empty folder.
        if (videoFolder.exists()) {
            deleteRecursive(videoFolder); // remove old temp video data
        }
        videoFolder.mkdirs();
        // Blurred square background with the video centered on top
        String[] command = {"-y", "-i", uri, "-filter_complex",
                "[0:v]scale=400:400,setdar=1:1,gblur=sigma=20[bg];[0:v]scale=-1:400[ov];[bg][ov]overlay=(W-w)/2:0[mix]",
                "-map", "[mix]", "-map", "0:a?", "-r", "25",
                tempVideoPath = new File(videoFolder, "temp_video.mp4").getAbsolutePath()};
        // The source uri, not the temp output, is passed so progress is measured against the
        // source's duration.
        new Thread(new ExportTask(this, uri, command)).start();
    }

    /**
     * Reads the duration in milliseconds and truncates it to whole seconds, so 4999 ms gives 4; a
     * clip shorter than a second gives 1. Returns 0 when the file cannot be read or has no duration.
     */
    final long getVideoDurationSeconds(String videoPath) {
        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration > 0 && duration < 1000 ? 1 : duration / 1000;
    }

    /**
     * Stretches to exactly 400×400, ignoring aspect ratio, with filtering off; a null bitmap
     * leaves the current frame in place.
     */
    private void setFrameImage(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false);
            frameImage.setImageBitmap(scaledBitmap);
        }
    }

    /**
     * Builds the frame picker from AppUtils.frameNames. A pick at position p loads frameAssets[p],
     * so both lists must line up by index; position 0 clears the frame instead of showing its
     * bitmap, and any failure such as an index past frameAssets is caught and logged.
     */
    private void setupThemeList() {
        ArrayList<ThemeSelectModel> themes = new ArrayList<>();
        themes.clear();
        for (String name : AppUtils.frameNames) {
            themes.add(new ThemeSelectModel(name));
        }
        themeAdapter = new FrameThemeAdapter(frameAssets, themes, this, position -> {
            try {
                Bitmap frameBitmap = loadAssetBitmap(this, frameAssets[position]);
                themeAdapter.setSelectedIndex(position);
                if (position == 0) {
                    showFrame(null);
                } else {
                    showFrame(frameBitmap);
                }
                String.valueOf(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        frameRecycler.setHasFixedSize(true);
        frameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameRecycler.setAdapter(themeAdapter);
        themeAdapter.setSelectedIndex(0);
    }

    /**
     * Turns the names under assets/frames into full asset paths, so a.png becomes frames/a.png and
     * loadAssetBitmap can open it. If listing fails, frameAssets keeps its earlier value.
     */
    private void loadFrameAssets() {
        try {
            frameAssets = getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (frameAssets != null) {
            ArrayList<String> framePaths = new ArrayList<>();
            for (String frame : frameAssets) {
                framePaths.add("frames/" + frame);
            }
            frameAssets = framePaths.toArray(new String[framePaths.size()]);
        }
    }

    /**
     * Returns cache/<magicDir>/<temp_folder>/<millis>.png, creating the folder if needed; two
     * calls within the same millisecond return the same path.
     */
    private String createTempImagePath() {
        String baseCache = getCacheDir().getAbsolutePath();
        String magicDir = String.valueOf(StorageHelper.magicDir);
        String tempFolderName = getResources().getString(R.string.temp_folder);
        File tempDir = new File(baseCache, magicDir + "/" + tempFolderName);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
    }

    /**
     * Shows the categories horizontally; the more button only triggers an interstitial with
     * VideoStickerCallback.
     */
    private void setupStickerCategories() {
        RelativeLayout stickerMoreButton = findViewById(R.id.stickerMore);
        stickerCategoryList = findViewById(R.id.rvcat_strickers);
        stickerCategoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new StickerCategoryAdapter();
        stickerCategoryList.setAdapter(categoryAdapter);
        stickerMoreButton.setOnClickListener(v -> {
            AppManage.getInstance(VideoActivity.this).show_INTERSTIAL(VideoActivity.this, new VideoStickerCallback(this), AppManage.app_innerClickCntSwAd);
        });
    }

    /**
     * Binds the pick handler to the adapter made by the latest sticker-tab click; it must follow
     * that assignment, since each click replaces stickerAdapter.
     */
    private void showStickerPicker() {
        stickerAdapter.setOnItemClickListener((v, path) -> addStickerFromFile(path));
    }

    /**
     * Adds the picked image as a new movable sticker, pausing playback first.
     */
    private void addStickerFromFile(String path) {
        File imageFile = new File(path);
        String absolutePath = imageFile.getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);
        ticker.pause();
        // With a root given, inflate attaches the layout to stickerContainer and returns the
        // container itself, so the new sticker is its last child.
        FrameLayout stickerRoot = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
        stickerView = ((ClgSingleFingerView) stickerRoot.getChildAt(stickerRoot.getChildCount() - 1));
        // The tag and item take the list size before adding, so indices run 0, 1, 2 in step with
        // list positions, and the new sticker becomes the selected one.
        stickerView.setTag(new StickerTag(AppUtils.stickerItems.size(), ""));
        AppUtils.stickerItems.add(new StickerItem(stickerView, AppUtils.stickerItems.size()));
        AppUtils.selectedStickerIndex = AppUtils.stickerItems.size() - 1;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        stickerView.setDrawable(drawable);
        stickerView.initBounds();
        for (int i = 0; i < AppUtils.stickerItems.size(); i++) {
            AppUtils.stickerItems.get(i).view.hideBorder();
        }
    }

    /**
     * Renders a view into a 400×400 center-cropped bitmap. Width and height come from the last
     * measure pass; the new layout params only apply at the next layout.
     */
    public Bitmap captureViewBitmap(View view) {
        // Force match parent
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        view.draw(canvas);
        int squareSize = 400;
        // Compute scaling factor
        float scaleX = (float) squareSize / snapshot.getWidth();
        float scaleY = (float) squareSize / snapshot.getHeight();
        // The larger factor makes the image cover the square. A 1080×1350 view gives 0.370 and
        // 0.296, so 0.370 scales it to 400×500, dy = −50, and 50 px are cut from top and bottom.
        float scale = Math.max(scaleX, scaleY);
        // Scale image
        float newW = snapshot.getWidth() * scale;
        float newH = snapshot.getHeight() * scale;
        // Center-crop offsets
        float dx = (squareSize - newW) / 2f;
        float dy = (squareSize - newH) / 2f;
        RectF dst = new RectF(dx, dy, dx + newW, dy + newH);
        // Create final 400x400 bitmap
        Bitmap finalBitmap = Bitmap.createBitmap(squareSize, squareSize, snapshot.getConfig());
        Canvas finalCanvas = new Canvas(finalBitmap);
        finalCanvas.drawBitmap(snapshot, null, dst, null);
        return finalBitmap;
    }

    /**
     * Refills the shared stickerPaths with the files in the category folder, skipping any path
     * containing thumb; a missing folder leaves it empty. Callers must notify stickerAdapter
     * themselves.
     */
    public void selectStickerCategory(String category) {
        selectedStickerCategory = category;
        stickerPaths.clear();
        File folder = new File(AppDirectories.getStickerDirectory(this) + "/" + selectedStickerCategory);
        if (folder.isDirectory()) {
            for (File sticker : folder.listFiles()) {
                if (!sticker.getAbsolutePath().contains("thumb")) {
                    stickerPaths.add(sticker.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Loads the clip; once prepared it loops, is stored in sharedPlayer, rewinds and starts, and
     * the ticker resume starts music and slideshow with it. The completion listener pauses the
     * music if the clip ends.
     */
    public void setVideoSource(String path) {
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            sharedPlayer = mp;
            videoView.seekTo(0);
            videoView.start();
            ticker.resume();
        });
        videoView.setOnCompletionListener(mp -> {
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        });
    }

    public void showFrame(Bitmap bitmap) {
        if (bitmap == null) {
            frameImage.setImageBitmap(null);
        } else {
            setFrameImage(bitmap);
        }
    }

    /**
     * PNG ignores the quality value. The path is returned even when the file could not be created,
     * so it may not exist.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        String savePath = createTempImagePath();
        try {
            FileOutputStream fos = new FileOutputStream(savePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return savePath;
    }

    /**
     * Assumes the drawable is a BitmapDrawable; any other type throws ClassCastException.
     */
    public void scaleImageToSquare(ImageView imageview) {
        Drawable drawable = imageview.getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false);
        imageview.setImageBitmap(scaledBitmap);
    }

    /**
     * Loads the theme named by MyApplication.currentTitle into the slideshow. Only the count n of
     * non-thumb files is used: names d1.png to d(n−1).png are rebuilt from it, so five frame files
     * give d1 to d4. A missing theme folder throws, is caught, and skips the resume.
     */
    public void loadPreviewFrames() {
        try {
            isPlaying = true;
            ticker.pause();
            scaleImageToSquare(frameImage);
            File rootDir = new File(AppDirectories.getThemeZipDirectory(this));
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            if (rootDir.exists() && rootDir.listFiles().length > 0) {
                videoFolder = rootDir.getAbsolutePath() + "/" + MyApplication.currentTitle;
                File frameFolder = new File(videoFolder);
                File[] files = frameFolder.listFiles();
                Arrays.sort(files);
                if (files.length > 0) {
                    ArrayList<String> framesList = new ArrayList<>();
                    for (File file : files) {
                        if (!file.getAbsolutePath().contains("thumb")) {
                            framesList.add(file.getAbsolutePath());
                        }
                    }
                    Collections.sort(framesList, (s1, s2) -> s1.compareToIgnoreCase(s2));
                    ArrayList<String> matchedNames = new ArrayList<>();
                    for (int i = 1; i < framesList.size(); i++) {
                        matchedNames.add(videoFolder + "/d" + i + ".png");
                    }
                    slideshowPlayer = SlideshowHelper.with(this).animate(overlayView, matchedNames, 20);
                }
            }
            ticker.resume();
            playPauseIcon.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the theme folders in the effect panel and loads the current theme's preview. A tap
     * maps position to files[position], makes that folder the current title and reloads the
     * preview.
     */
    public void setupFileList() {
        File rootDir = new File(AppDirectories.getThemeZipDirectory(this));
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        if (rootDir.exists()) {
            File[] files = rootDir.listFiles();
            // An empty theme folder leaves the panel without an adapter and skips the preview
            // load.
            if (files.length > 0) {
                for (File file : files) {
                    fileAdapter = new FolderAdapter(files, this);
                    effectRecycler.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
                    effectRecycler.setItemAnimator(new DefaultItemAnimator());
                    effectRecycler.setAdapter(fileAdapter);
                }
                loadPreviewFrames();
                fileAdapter.setOnItemClickListener(position -> {
                    try {
                        File selectedFile = files[position];
                        MyApplication.currentTitle = selectedFile.getName();
                        loadPreviewFrames();
                        fileAdapter.notifyDataSetChanged();
                        String.valueOf(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Hides the borders of the most recent image and text stickers, the only two held in fields,
     * and hides overlayView, whose theme frames the export supplies as the d%d.png input; then
     * saves a 400×400 snapshot of bitmapContainer.
     */
    public String renderOverlayToFile() {
        if (textStickerView != null) {
            textStickerView.hideBorder();
        }
        if (stickerView != null) {
            stickerView.hideBorder();
        }
        overlayView.setVisibility(View.GONE);
        return saveBitmapToFile(captureViewBitmap(bitmapContainer));
    }

    /**
     * Builds a new non-cancelable save dialog, so it cannot be closed while FFmpeg runs, with a
     * native ad slot. progressText is only assigned after show(); any exception is swallowed and
     * leaves it unassigned.
     */
    public void showSaveDialog() {
        try {
            saveDialog = new Dialog(this);
            saveDialog.setContentView(R.layout.custom_dialog_save_video);
            saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            saveDialog.setCancelable(false);
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            AppManage.getInstance(this).show_NATIVE(saveDialog.findViewById(R.id.banner_container), saveDialog.findViewById(R.id.txtNoSpace), AppManage.ADMOB_N1, AppManage.FACEBOOK_N1);
            saveDialog.show();
            progressText = saveDialog.findViewById(R.id.txtvlu);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Handles four request codes: 100 a theme folder name, 5555 a rendered text image, 444 a
     * sticker category name, 101 chosen music. Any other result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (data != null && data.hasExtra("result")) {
                    String fileName = data.getStringExtra("result");
                    File file = new File(AppDirectories.getThemeZipDirectory(this) + "/" + fileName);
                    videoFolder = file.getAbsolutePath();
                    MyApplication.currentTitle = file.getName();
                }
                setupFileList();
            } else if (requestCode == 5555) {
                FrameLayout stickerRoot = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
                textStickerView = (ClgSingleFingerView) stickerRoot.getChildAt(stickerRoot.getChildCount() - 1);
                textStickerView.setTag(new StickerTag(AppUtils.stickerItems.size(), ""));
                AppUtils.stickerItems.add(new StickerItem(textStickerView, AppUtils.stickerItems.size()));
                AppUtils.selectedStickerIndex = AppUtils.stickerItems.size() - 1;
                // The text image comes from the static field TextActivity.screenshotBitmap.
                BitmapDrawable drawable = new BitmapDrawable(getResources(), TextActivity.screenshotBitmap);
                textStickerView.setDrawable(drawable);
                textStickerView.initBounds();
                for (int i = 0; i < AppUtils.stickerItems.size(); i++) {
                    AppUtils.stickerItems.get(i).view.hideBorder();
                }
            } else if (requestCode == 444) {
                loadStickerCategories();
                // Read without a null check, so this branch needs the result intent to be present.
                final String selectedCategoryName = data.getStringExtra("result");
                for (int i = 0; i < categories.size(); i++) {
                    // Matches by substring of the thumb path, so every category containing the
                    // name is selected in turn and the last stays; a result of love picks
                    // .../lovely/thumb.png if it is listed after .../love/thumb.png.
                    if (categories.get(i).getPath().contains(selectedCategoryName)) {
                        for (int j = 0; j < categories.size(); j++) {
                            categories.get(j).setSelected(false);
                        }
                        categories.get(i).setSelected(true);
                        selectStickerCategory(selectedCategoryName);
                        ticker.resume();
                        stickerAdapter.notifyDataSetChanged();
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == 101) {
                if (MyApplication.getInstance().getMusicData() != null) {
                    MyApplication.getInstance().isLoading = true;
                    prepareAudio();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is paused while the confirmation is up; Cancel does not resume it.
        ticker.pause();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("If you leave this page your changes will be lost.\n\nAre you sure want to Exit ?");
        builder.setTitle("Confirmation");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", (dialog, id) -> {
            // Leaves the screen, then clears the temp images through StorageHelper.
            super.onBackPressed();
            StorageHelper.clearTempImages();
        });
        builder.setNegativeButton("Cancel", (dialog, id) -> {
            dialog.cancel();
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0x10000);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-12303292);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crd_export:
                MyApplication.animateButtonPress(findViewById(R.id.crd_export));
                // Playback stops before the interstitial; its callback shows the progress dialog
                // and starts the export.
                ticker.pause();
                AppManage.getInstance(VideoActivity.this).show_INTERSTIAL(VideoActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        showProgressAndExport();
                    }
                }, AppManage.app_innerClickCntSwAd);
                break;
            case R.id.img_PlayPause:
                // Toggles on isPlaying; the ticker pause and resume also stop or start the video
                // and music.
                if (isPlaying) {
                    if (slideshowPlayer != null) {
                        slideshowPlayer.pause();
                    }
                    playPauseIcon.setVisibility(View.VISIBLE);
                    isPlaying = false;
                    ticker.pause();
                } else {
                    if (slideshowPlayer != null) {
                        slideshowPlayer.play();
                    }
                    playPauseIcon.setVisibility(View.GONE);
                    ticker.resume();
                    isPlaying = true;
                }
                break;
            case R.id.img_editor_Back:
                MyApplication.animateButtonPress(findViewById(R.id.img_editor_Back));
                onBackPressed();
                break;
            case R.id.lin_addStickers_clik:
                MyApplication.animateButtonPress(findViewById(R.id.lin_addStickers_clik));
                disableEditorTabs();
                stickerIcon.setColorFilter(getResources().getColor(R.color.white));
                stickerLabel.setTextColor(getResources().getColor(R.color.white));
                stickerList.setVisibility(View.VISIBLE);
                stickerLayout.setVisibility(View.VISIBLE);
                // A fresh adapter over the shared stickerPaths on every tab click, then the pick
                // handler is bound to it.
                stickerAdapter = new StickerAdapter(stickerPaths);
                stickerList.setAdapter(stickerAdapter);
                showStickerPicker();
                break;
            case R.id.lin_addText_clik:
                MyApplication.animateButtonPress(findViewById(R.id.lin_addText_clik));
                disableEditorTabs();
                startActivityForResult(new Intent(VideoActivity.this, TextActivity.class), 5555);
                break;
            case R.id.lin_img_Effect_click:
                MyApplication.animateButtonPress(findViewById(R.id.lin_img_Effect_click));
                disableEditorTabs();
                effectIcon.setColorFilter(getResources().getColor(R.color.white));
                effectLabel.setTextColor(getResources().getColor(R.color.white));
                effectItemLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_img_Framerecycle_click:
                MyApplication.animateButtonPress(findViewById(R.id.lin_img_Framerecycle_click));
                disableEditorTabs();
                framerecycleIcon.setColorFilter(getResources().getColor(R.color.white));
                framerecycleLabel.setTextColor(getResources().getColor(R.color.white));
                frameItemLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the screen content from a layout resource.
        // The resource will be inflated, adding all top-level views to the screen.
        setContentView(R.layout.activity_video);
        // Needed by addStickerFromFile and the 5555 branch to add sticker views.
        inflater = LayoutInflater.from(this);
        AppUtils.setupFullScreen(this);
        // Here magicDir is used as a parent File, not under the cache directory as in
        // startVideoProcessing.
        File tempImgFolder = new File(StorageHelper.magicDir, ".tempimg");
        if (tempImgFolder.exists()) {
            deleteRecursive(tempImgFolder);
        }
        initViews();
        setupFileList();
        // Set after setupFileList has already loaded a preview, so it applies to later loads such
        // as the one after ExportTask succeeds.
        MyApplication.currentTitle = "theme1";
        String videoPath = getIntent().getStringExtra("videoPath");
        // Starts the background conversion; the video and slideshow begin once ExportTask's UI
        // step runs loadPreviewFrames and setVideoSource.
        startVideoProcessing(videoPath);
        FrameLayout viewContainer = findViewById(R.id.ll_bitmapSF);
        viewContainer.setOnClickListener(v -> {
            if (ticker.isPaused()) {
                ticker.resume();
            } else {
                ticker.pause();
            }
        });
        // Extraction must precede loadStickerCategories, and the list must then have an entry for
        // index 0 to be marked.
        copyStickerAssets();
        loadStickerCategories();
        selectStickerCategory("stiker");
        categories.get(0).setSelected(true);
        setupStickerCategories();
    }

    @Override
    public void onPause() {
        super.onPause();
        ticker.pause();
    }

    /**
     * Reopens the dialog built by startVideoProcessing and dismissed by ExportTask; progressText
     * still points into it.
     */
    public void showProgressAndExport() {
        // Show progress (simple dialog)
        saveDialog.show();
        exportVideo();
    }

    /**
     * Keeps a 75 ms self-reposting loop on handler while not paused; run does nothing else. pause
     * lets the loop die at its next run, and resume removes any pending post before adding one, so
     * at most one is queued.
     */
    class PlaybackTicker implements Runnable {
        boolean paused = false;

        PlaybackTicker() {
        }

        boolean isPaused() {
            return paused;
        }

        void pause() {
            if (videoView != null) {
                videoView.pause();
            }
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
            if (slideshowPlayer != null) {
                slideshowPlayer.pause();
            }
            paused = true;
            playPauseIcon.setVisibility(View.VISIBLE);
        }

        void resume() {
            if (videoView != null) {
                videoView.start();
            }
            if (audioPlayer != null) {
                audioPlayer.start();
            }
            playPauseIcon.setVisibility(View.INVISIBLE);
            if (slideshowPlayer != null) {
                slideshowPlayer.play();
            }
            paused = false;
            handler.removeCallbacks(ticker);
            handler.postDelayed(ticker, Math.round(tickSeconds * 30));
        }

        @Override
        public void run() {
            if (!paused) {
                handler.postDelayed(ticker, Math.round(tickSeconds * 30));
            }
        }
    }

    /**
     * Shows each category thumbnail, decoded from file on every bind, with a hover marker on the
     * selected one.
     */
    private class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {
        @Override
        public void onBindViewHolder(CategoryViewHolder holder, final int position) {
            Bitmap bitmapFromAssets = BitmapFactory.decodeFile(new File(categories.get(position).getPath()).getAbsolutePath());
            holder.thumbView.setImageBitmap(bitmapFromAssets);
            if (categories.get(position).isSelected()) {
                holder.hoverView.setVisibility(View.VISIBLE);
            } else {
                holder.hoverView.setVisibility(View.GONE);
            }
            // The handler captures the bound position; tapping clears every selection, selects
            // this one, switches stickerPaths to its folder and refreshes both lists, so
            // stickerAdapter must already exist.
            holder.itemView.setOnClickListener(v -> {
                String[] parts = categories.get(position).getPath().split("/");
                for (int i = 0; i < categories.size(); i++) {
                    categories.get(i).setSelected(false);
                }
                categories.get(position).setSelected(true);
                // The folder name is the segment just before "thumb.png".
                selectStickerCategory(parts[parts.length - 2]);
                notifyDataSetChanged();
                stickerAdapter.notifyDataSetChanged();
            });
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            return new CategoryViewHolder(inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbView;
            ImageView hoverView;

            CategoryViewHolder(View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.item_sticker_category);
                hoverView = itemView.findViewById(R.id.imgHover);
            }
        }
    }
}
