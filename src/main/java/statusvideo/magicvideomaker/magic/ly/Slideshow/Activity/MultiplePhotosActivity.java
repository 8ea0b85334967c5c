/*
 * Builds a slideshow video from the photos in the application's selected-media list. A background
 * thread writes JPEG transition frames for each slide pair into numbered IMG_nnn folders under
 * tempDir, while the UI thread plays those frames as a preview over a looping audio track and an
 * animated theme overlay. Effect ids below 19 go through renderSlidesAlternate, which sets the
 * static state of TransitionEffects for each pair; ids 19 and up go through
 * renderSlidesWithEffect, which cuts the outgoing slide with a growing black mask. UI handlers and
 * the render thread share the flags restartRequested, renderInterrupted, pendingRestart and
 * exportReady to stop, restart or finish a render. On export, a concat list of the frame folders
 * goes to FFmpeg together with the theme overlay images, a PNG of the frame and stickers, and the
 * audio.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.FolderAdapter;
import app.download.FrameThemeAdapter;
import app.download.StickerAdapter;
import app.download.ThemeSelectAdapter;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.VideoItem;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Gallery.GalleryActivity;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ImageMath;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.SlideshowHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.TransitionEffects;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ZipUtils;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.StickerCategoryModel;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.ThemeSelectModel;
import statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers.ClgSingleFingerView;
import statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers.StickerItem;
import statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers.StickerTag;
import statusvideo.magicvideomaker.magic.ly.Slideshow.music.audio_activity_tab;

/**
 * Registers itself as the click listener for the toolbar tabs, aspect buttons, play/pause,
 * processing panel and export button; onClick tells them apart by view id.
 */
public class MultiplePhotosActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it outlives any one instance. setFrameBitmap fills it with the chosen frame, and
     * startRendering rescales its bitmap to 400 by 400 before each render.
     */
    public static ImageView frameImage;
    public static String selectedFolderName;
    /**
     * Root for every temporary output: the effect folder with its IMG_nnn frame folders, the
     * cn1.txt concat list and the overlay PNGs. It is resolved when the class loads, and onCreate
     * deletes it recursively before the first render.
     */
    public static final File tempDir = new File(StorageHelper.magicDir,
            MyApplication.getAppContext().getString(R.string.temp_folder));
    /**
     * Chooses the output size: "horizontal" is 720x480, "vertical" 720x1280 and "square" 400x400,
     * compared ignoring case. This class assigns only "square", and onCreate resets it to that.
     */
    public static String aspectRatio = "square";
    /**
     * Size of the bitmaps made by the camera-effect render helpers. renderSlidesAlternate and
     * onCreate set it from aspectRatio; the mask renderer uses its own local width and height
     * instead.
     */
    public static int canvasHeight = 400;
    public static int canvasWidth = 400;

    public ThemeSelectAdapter styleAdapter;
    private ClgSingleFingerView stickerView;
    public FrameThemeAdapter frameAdapter;
    private ClgSingleFingerView textStickerView;
    private FrameLayout stickerContainer;
    /**
     * Shown while a render runs and by a restart; a render that ends without a restart request
     * hides it again from its tail.
     */
    public LinearLayout processingPanel;
    public RecyclerView stickerCategoryList;
    private ImageView imgStyle;
    private RecyclerView stickerList;
    private ImageView imgEffect;
    private StickerAdapter stickerAdapter;
    private ImageView imgAddMusic;
    private LinearLayout stickerLayout;
    private ImageView imgAddImage;
    private ImageView imgFormate;
    private ImageView imgframerecycle;
    private StickerCategoryAdapter categoryAdapter;
    private ImageView editviewimg;
    /**
     * Overlay animation over the current theme's d<n>.png images, built by refreshPreview. It
     * stays null until a theme folder with files is found, so every use checks it for null.
     */
    private SlideshowHelper.Player slideshowPreview;
    private TextView txtStyle;
    private ImageView overlayImage;
    private TextView txtEffect;
    private TextView txtAddMusic;
    private SeekBar saveProgressBar;
    private TextView txtFormate;
    private TextView saveProgressText;
    private TextView txtAddImage;
    private TextView durationLabel1, durationLabel2, durationLabel3,
            durationLabel4, durationLabel5, durationLabel6, durationLabel7;
    private TextView txtframerecycle;
    private TextView edittxt;
    private LinearLayout linstyletheme;
    private LinearLayout lineffcetitem;
    private LinearLayout lin_formate_item;
    private LinearLayout llFrameitem;
    private LinearLayout llChangeMusic;
    private LinearLayout llChangeSongClk;
    private LinearLayout llEdititem;
    private View div1, div2, div3, div4, div5, div6, div7;
    private RecyclerView RecyclerView_Style;
    private RecyclerView RecyclerView_Effect;
    private RecyclerView RecyclerView_Frame;
    private ImageView defalt_portraite;
    private ImageView defalt_square;
    private ImageView defalt_landscape;
    private SeekBar durationSeekBar;
    private ImageView imgDelete;
    /**
     * Replaced on every setupMediaPlayer call, which releases the previous player first; onDestroy
     * pauses and releases the last one.
     */
    public MediaPlayer mediaPlayer;
    private TextView txt_vertical;
    /**
     * False while a render loop runs and true once it has ended. The ready check uses it to stop
     * waiting for 5 frames, and prepareExport uses it to decide whether FFmpeg can start at once.
     */
    private boolean exportReady;
    private TextView txtDurationOfSong;
    /**
     * Set by a style tap, the back button and the add-image tab; both render loops check it and
     * stop. startRendering clears it before starting the next render thread.
     */
    private boolean renderInterrupted;
    private TextView txtTitle;
    /**
     * Set by the Export ad callback. A render that ends afterwards writes the concat list and
     * starts FFmpeg.
     */
    private boolean writeConcatList;
    public String debugTag;
    /**
     * Index of the last frame in slideItems as of the latest preview tick; the tick stops the
     * preview once currentIndex passes it.
     */
    public int lastIndex;
    private ImageView previewImage;
    /**
     * The pending preview tick; pausePlayback removes it from uiHandler so the tick chain stops.
     */
    public Runnable playbackRunnable;
    public ImageView imgPlayPause;
    /**
     * Created only by showSaveDialog during an export. refreshPreview(true) treats a null or
     * showing dialog as a reason not to restart the preview.
     */
    public Dialog saveDialog;
    public TextView currentTimeText;
    public Dialog waitDialog;
    public TextView endTimeText;
    public SeekBar playbackSeekBar;
    private TextView txt_square;
    private RelativeLayout relbitmap;
    private TextView txt_widescrn;
    /**
     * Current theme folder. Its d<n>.png files feed both the preview overlay animation and
     * FFmpeg's second input.
     */
    public String selectedFolderPath;
    private ImageView imgduration;
    private ImageView imgaddtext;
    /**
     * Polls every 500 ms until the render has written enough frames; onDestroy removes it so it
     * cannot fire after the screen is gone.
     */
    public Runnable readyCheckRunnable;
    private ImageView imgaddstrickers;
    private TextView txtduration;
    private TextView txtaddtext;
    public FolderAdapter adapter;
    private TextView txtaddsticker;
    private LayoutInflater inflater;
    private LinearLayout lin_duration_item;
    private LinearLayout llEditMore;
    /**
     * Frame asset paths with the "frames/" prefix, in asset-listing order. Index 0 of the frame
     * list means no frame, and the other positions index this array directly.
     */
    public String[] frameAssetNames;
    /**
     * Pool for the random pick when selectedEffect is 0 and randomEffect is set; it holds every id
     * that renderSlidesAlternate has a case for.
     */
    public int[] basicEffectIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
    /**
     * Pool for the random pick when selectedEffect is 19 and randomEffect is set; each id from 19
     * to 45 has a mask case in renderSlidesWithEffect.
     */
    public int[] advancedEffectIds = {19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37,
            38, 39, 40, 41, 42, 43, 44, 45};
    /**
     * While true, the camera renderer stops adding written frames to framePaths; it is only read
     * in this class.
     */
    public boolean exportAborted = false;
    public Handler uiHandler = new Handler();
    /**
     * With selectedEffect 0 or 19, each slide pair draws its own random effect from the matching
     * id pool, instead of using one effect for all pairs.
     */
    public boolean randomEffect = true;
    /**
     * Integer.MAX_VALUE means no seek is pending. The camera renderer reads it while frames are
     * held back and sets it back to Integer.MAX_VALUE once it has taken a seek.
     */
    public int pendingSeekIndex = Integer.MAX_VALUE;
    /**
     * Ordered frame paths built by the camera renderer. The last frame of each transition is added
     * nine times, so a transition of N frames adds N + 8 entries here.
     */
    public ArrayList<String> framePaths = new ArrayList<>();
    /**
     * While true, the camera renderer loops after writing each frame and does not go on until it
     * is cleared, the render is interrupted, or a restart request ends the frame loop.
     */
    public boolean waitingForFrames = false;
    /**
     * Index chosen in the style list. startRendering sends values below 19 to the camera renderer
     * and all others to the mask renderer.
     */
    public int selectedEffect = 0;
    /**
     * Index of the next frame the preview will show. It doubles as the playback seek bar position
     * and is reset to 0 whenever the preview restarts.
     */
    public int currentIndex = 0;
    /**
     * Scales the delay between preview frames and converts seek bar progress into audio
     * milliseconds; 9 gives 72 ms per frame at the 2.5 duration.
     */
    public int playbackFactor = 9;
    /**
     * Appended to by the render thread, one entry per written frame, and read by the preview and
     * the export. Its size decides when the preview may start, sets the seek bar maximum and gives
     * FFmpeg's -t length.
     */
    public ArrayList<VideoItem> slideItems = new ArrayList<>();
    /**
     * Doubles as the play state: true after restartPreview or startRendering, false after
     * pausePlayback. The play/pause button toggles on it.
     */
    public boolean canPlay = true;
    public Handler previewHandler = new Handler();
    /**
     * Set while a render runs to ask it to start over; both loops stop, and their tail calls
     * startRendering instead of ending. Each render clears it when it starts.
     */
    public boolean restartRequested = false;
    /**
     * True once a render has finished without a restart request. A new style or aspect choice then
     * starts a render at once instead of flagging the running one.
     */
    public boolean pendingRestart = false;
    /**
     * Photos in slide order. onCreate reads them again, and so does the return from the photo
     * editor (request 4444).
     */
    ArrayList<VideoItem> slides = MyApplication.getInstance().getSelectedMedia();
    /**
     * One model per sticker subfolder, pointing at its thumb.png; the category strip adapter reads
     * this list directly.
     */
    private ArrayList<StickerCategoryModel> stickerCategories = new ArrayList<>();
    /**
     * Files of the chosen sticker folder without thumbnails. The sticker grid adapter is built
     * over this same list, so it is refilled in place and the adapter notified.
     */
    private ArrayList<String> stickerPaths = new ArrayList<>();
    /**
     * One of the seven values 1.0 to 4.0 in steps of 0.5, matched with exact float compares; 2.5
     * is the default. It sets the preview tick delay and the export frame rate.
     */
    private float selectedDuration = 2.5F;

    /**
     * Greys every toolbar icon and label and hides every option panel, so no tab is selected. Each
     * tab branch of onClick calls it first and then lights its own tab, so a new panel added to
     * the toolbar must be hidden here too, or it stays open when another tab is chosen.
     */
    private void hideAllTabs() {
        lin_duration_item.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        stickerList.setVisibility(View.GONE);
        llChangeMusic.setVisibility(View.GONE);
        imgduration.setColorFilter(getResources().getColor(R.color.disable_tint));
        txtduration.setTextColor(getResources().getColor(R.color.disable_tint));
        imgaddtext.setColorFilter(getResources().getColor(R.color.disable_tint));
        txtaddtext.setTextColor(getResources().getColor(R.color.disable_tint));
        imgaddstrickers.setColorFilter(getResources().getColor(R.color.disable_tint));
        txtaddsticker.setTextColor(getResources().getColor(R.color.disable_tint));
        imgAddMusic.setColorFilter(getResources().getColor(R.color.disable_tint));
        txtAddMusic.setTextColor(getResources().getColor(R.color.disable_tint));
        imgFormate.setColorFilter(getResources().getColor(R.color.disable_tint));
        txtFormate.setTextColor(getResources().getColor(R.color.disable_tint));
        lin_formate_item.setVisibility(View.GONE);
        imgEffect.setColorFilter(getResources().getColor(R.color.disable_tint));
        txtEffect.setTextColor(getResources().getColor(R.color.disable_tint));
        lineffcetitem.setVisibility(View.GONE);
        imgStyle.setColorFilter(getResources().getColor(R.color.disable_tint));
        txtStyle.setTextColor(getResources().getColor(R.color.disable_tint));
        linstyletheme.setVisibility(View.GONE);
        imgframerecycle.setColorFilter(getResources().getColor(R.color.disable_tint));
        txtframerecycle.setTextColor(getResources().getColor(R.color.disable_tint));
        llFrameitem.setVisibility(View.GONE);
        editviewimg.setColorFilter(getResources().getColor(R.color.disable_tint));
        edittxt.setTextColor(getResources().getColor(R.color.disable_tint));
        llEdititem.setVisibility(View.GONE);
        imgAddImage.setColorFilter(getResources().getColor(R.color.disable_tint));
        txtAddImage.setTextColor(getResources().getColor(R.color.disable_tint));
    }

    /**
     * Resizes the frame to the export size of the current aspect ratio, stretching it without
     * filtering or keeping proportions; any frame becomes 400 by 400 for "square". An unknown
     * ratio keeps the bitmap's own size. A null frame leaves the view unchanged, which is why
     * setFrameBitmap clears it itself.
     */
    private void showScaledFrame(Bitmap frame) {
        if (frame != null) {
            if (aspectRatio.equalsIgnoreCase("horizontal")) {
                frame = Bitmap.createScaledBitmap(frame, 720, 480, false);
            } else if (aspectRatio.equalsIgnoreCase("vertical")) {
                frame = Bitmap.createScaledBitmap(frame, 720, 1280, false);
            } else if (aspectRatio.equalsIgnoreCase("square")) {
                frame = Bitmap.createScaledBitmap(frame, 400, 400, false);
            }
            frameImage.setImageBitmap(frame);
        }
    }

    /**
     * Creates tempDir if it is missing and names the file after the current millisecond; two calls
     * within the same millisecond return the same path, and the second write replaces the first.
     */
    private String createTempPngPath() {
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
    }

    /**
     * Greys all three aspect buttons and their labels so the click handler can then light only the
     * one chosen.
     */
    private void resetAspectTabs() {
        defalt_landscape.setColorFilter(getResources().getColor(R.color.disable_tint));
        defalt_portraite.setColorFilter(getResources().getColor(R.color.disable_tint));
        defalt_square.setColorFilter(getResources().getColor(R.color.disable_tint));
        txt_vertical.setTextColor(getResources().getColor(R.color.disable_tint));
        txt_square.setTextColor(getResources().getColor(R.color.disable_tint));
        txt_widescrn.setTextColor(getResources().getColor(R.color.disable_tint));
    }

    /**
     * Opens the path relative to the assets root, such as "frames/x.png" from loadFrameNames. An
     * IOException from open is logged and gives null; a stream that cannot be decoded also gives
     * null.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        Bitmap bitmap = null;
        try {
            InputStream stream = context.getResources().getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Finds every view, wires the listeners and sets the starting selections. onCreate calls it
     * after tempDir is cleared and before loadVideoFolders and startRendering, which use the views
     * found here.
     */
    private void initViews() {
        stickerLayout = (LinearLayout) findViewById(R.id.stickerLayout);
        llEditMore = (LinearLayout) findViewById(R.id.llEditMore);
        durationSeekBar = (SeekBar) findViewById(R.id.seekDuration);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user pick a duration; the setProgress calls in
                // onDurationSelected arrive with fromUser false, so they do not call back into it.
                if (fromUser) {
                    float duration;
                    // Progress is bucketed by upper bounds ten apart, so progress 5 gives 1.5 and
                    // 25 gives 2.5; anything above 60 returns and leaves the duration unchanged.
                    if (progress <= 0) {
                        duration = 1.0F;
                    } else if (progress <= 10) {
                        duration = 1.5F;
                    } else if (progress <= 20) {
                        duration = 2.0F;
                    } else if (progress <= 30) {
                        duration = 2.5F;
                    } else if (progress <= 40) {
                        duration = 3.0F;
                    } else if (progress <= 50) {
                        duration = 3.5F;
                    } else if (progress <= 60) {
                        duration = 4.0F;
                    } else {
                        return;
                    }
                    onDurationSelected(duration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        durationLabel1 = (TextView) findViewById(R.id.ivDuration1);
        durationLabel2 = (TextView) findViewById(R.id.ivDuration2);
        durationLabel3 = (TextView) findViewById(R.id.ivDuration3);
        durationLabel4 = (TextView) findViewById(R.id.ivDuration4);
        durationLabel5 = (TextView) findViewById(R.id.ivDuration5);
        durationLabel6 = (TextView) findViewById(R.id.ivDuration6);
        durationLabel7 = (TextView) findViewById(R.id.ivDuration7);

        // dividers above the duration numbers
        div1 = findViewById(R.id.div1);
        // Each divider is lit white for the selected duration and reset to the dark color by
        // onDurationSelected.
        div2 = findViewById(R.id.div2);
        div3 = findViewById(R.id.div3);
        div4 = findViewById(R.id.div4);
        div5 = findViewById(R.id.div5);
        div6 = findViewById(R.id.div6);
        div7 = findViewById(R.id.div7);

        // Each label selects a fixed duration; the seven values match the seek bar buckets and the
        // frame rate tables in startPlayback and runFfmpegExport.
        durationLabel1.setOnClickListener(v -> onDurationSelected(1.0F));
        durationLabel2.setOnClickListener(v -> onDurationSelected(1.5F));
        durationLabel3.setOnClickListener(v -> onDurationSelected(2.0F));
        durationLabel4.setOnClickListener(v -> onDurationSelected(2.5F));
        durationLabel5.setOnClickListener(v -> onDurationSelected(3.0F));
        durationLabel6.setOnClickListener(v -> onDurationSelected(3.5F));
        durationLabel7.setOnClickListener(v -> onDurationSelected(4.0F));

        // make the last character of each duration label smaller
        Spannable word = new SpannableString(durationLabel1.getText());
        // AbsoluteSizeSpan(30) without the dip flag means 30 pixels. The span covers only the last
        // character, so each label needs at least one character, or the start index becomes -1 and
        // setSpan throws.
        word.setSpan(new AbsoluteSizeSpan(30), durationLabel1.length() - 1, durationLabel1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationLabel1.setText(word);

        Spannable word2 = new SpannableString(durationLabel2.getText());
        word2.setSpan(new AbsoluteSizeSpan(30), durationLabel2.length() - 1, durationLabel2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationLabel2.setText(word2);

        Spannable word3 = new SpannableString(durationLabel3.getText());
        word3.setSpan(new AbsoluteSizeSpan(30), durationLabel3.length() - 1, durationLabel3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationLabel3.setText(word3);

        Spannable word4 = new SpannableString(durationLabel4.getText());
        word4.setSpan(new AbsoluteSizeSpan(30), durationLabel4.length() - 1, durationLabel4.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationLabel4.setText(word4);

        Spannable word5 = new SpannableString(durationLabel5.getText());
        word5.setSpan(new AbsoluteSizeSpan(30), durationLabel5.length() - 1, durationLabel5.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationLabel5.setText(word5);

        Spannable word6 = new SpannableString(durationLabel6.getText());
        word6.setSpan(new AbsoluteSizeSpan(30), durationLabel6.length() - 1, durationLabel6.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationLabel6.setText(word6);

        Spannable word7 = new SpannableString(durationLabel7.getText());
        word7.setSpan(new AbsoluteSizeSpan(30), durationLabel7.length() - 1, durationLabel7.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationLabel7.setText(word7);

        // The dividers take the same seven values as the labels under them, so a tap on either
        // selects the same duration.
        div1.setOnClickListener(v -> onDurationSelected(1.0F));
        div2.setOnClickListener(v -> onDurationSelected(1.5F));
        div3.setOnClickListener(v -> onDurationSelected(2.0F));
        div4.setOnClickListener(v -> onDurationSelected(2.5F));
        div5.setOnClickListener(v -> onDurationSelected(3.0F));
        div6.setOnClickListener(v -> onDurationSelected(3.5F));
        div7.setOnClickListener(v -> onDurationSelected(4.0F));

        // set default selection as per selected duration value
        float duration = selectedDuration;
        // Matches the starting selectedDuration: the default 2.5 lights div4 and sets progress 30,
        // the same pairs used by onDurationSelected and the seek bar buckets.
        if (duration == 1.0) {
            div1.setBackgroundColor(getResources().getColor(R.color.white));
            durationSeekBar.setProgress(0);
        } else if (duration == 1.5F) {
            durationSeekBar.setProgress(10);
            div2.setBackgroundColor(getResources().getColor(R.color.white));
        } else if (duration == 2.0F) {
            durationSeekBar.setProgress(20);
            div3.setBackgroundColor(getResources().getColor(R.color.white));
        } else if (duration == 2.5F) {
            durationSeekBar.setProgress(30);
            div4.setBackgroundColor(getResources().getColor(R.color.white));
        } else if (duration == 3.0F) {
            durationSeekBar.setProgress(40);
            div5.setBackgroundColor(getResources().getColor(R.color.white));
        } else if (duration == 3.5F) {
            durationSeekBar.setProgress(50);
            div6.setBackgroundColor(getResources().getColor(R.color.white));
        } else if (duration == 4.0F) {
            durationSeekBar.setProgress(60);
            div7.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // Five sticker thumbnails per grid row.
        stickerList = (RecyclerView) findViewById(R.id.rvselect_strickers);
        stickerList.setLayoutManager(new GridLayoutManager(this, 5));
        stickerContainer = (FrameLayout) findViewById(R.id.llContainer);

        LinearLayout moreEffectButton = (LinearLayout) findViewById(R.id.llMoreEffect);
        ImageView imgEditorBack = (ImageView) findViewById(R.id.img_editor_Back);
        TextView cardViewPlay = (TextView) findViewById(R.id.crd_export);
        previewImage = (ImageView) findViewById(R.id.img_preview);
        overlayImage = (ImageView) findViewById(R.id.ivOverlay);
        RelativeLayout relPlayPause = (RelativeLayout) findViewById(R.id.rel_PlayPause);
        imgPlayPause = (ImageView) findViewById(R.id.img_PlayPause);
        currentTimeText = (TextView) findViewById(R.id.tvCurrentTime);
        playbackSeekBar = (SeekBar) findViewById(R.id.seekbar_Play);
        relbitmap = (RelativeLayout) findViewById(R.id.ll_bitmapSF);
        processingPanel = (LinearLayout) findViewById(R.id.lin_process);

        LinearLayout linImgStyleClick = (LinearLayout) findViewById(R.id.lin_img_Style_click);
        imgStyle = (ImageView) findViewById(R.id.img_Style);
        txtStyle = (TextView) findViewById(R.id.txt_Style);

        llChangeSongClk = (LinearLayout) findViewById(R.id.llChangeSongClk);
        LinearLayout linImgAddMusicClick = (LinearLayout) findViewById(R.id.lin_img_AddMusic_click);
        imgAddMusic = (ImageView) findViewById(R.id.img_AddMusic);
        txtAddMusic = (TextView) findViewById(R.id.txt_AddMusic);

        LinearLayout linImgAddImage = (LinearLayout) findViewById(R.id.lin_img_AddImage);
        imgAddImage = (ImageView) findViewById(R.id.img_AddImage);
        txtAddImage = (TextView) findViewById(R.id.txt_AddImage);
        LinearLayout linImgFormateClick = (LinearLayout) findViewById(R.id.lin_img_Formate_click);
        imgFormate = (ImageView) findViewById(R.id.img_Formate);
        txtFormate = (TextView) findViewById(R.id.txt_Formate);
        LinearLayout linImgFramerecycleClick = (LinearLayout) findViewById(R.id.lin_img_Framerecycle_click);
        imgframerecycle = (ImageView) findViewById(R.id.img_Framerecycle);
        txtframerecycle = (TextView) findViewById(R.id.txt_Framerecycle);
        LinearLayout linImgEffectClick = (LinearLayout) findViewById(R.id.lin_img_Effect_click);
        imgEffect = (ImageView) findViewById(R.id.img_Effect);
        txtEffect = (TextView) findViewById(R.id.txt_Effect);
        LinearLayout linImgeditviewclick = (LinearLayout) findViewById(R.id.lin_img_editview_click);
        editviewimg = (ImageView) findViewById(R.id.img_editview);
        edittxt = (TextView) findViewById(R.id.txt_editview);

        linstyletheme = (LinearLayout) findViewById(R.id.lin_styletheme_item);
        lineffcetitem = (LinearLayout) findViewById(R.id.lin_effct_item);
        lin_formate_item = (LinearLayout) findViewById(R.id.lin_formate_item);
        llChangeMusic = (LinearLayout) findViewById(R.id.llChangeMusic);
        llFrameitem = (LinearLayout) findViewById(R.id.lin_frame_item);
        llEdititem = (LinearLayout) findViewById(R.id.lin_edit_item);
        llEdititem.setVisibility(View.GONE);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDurationOfSong = (TextView) findViewById(R.id.txtDurationOfSong);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);

        // No music data means the bundled track plays, so the title shows the default name and the
        // delete icon is dimmed to 0.3 alpha to show there is nothing to remove.
        if (MyApplication.getInstance().getMusicData() == null) {
            txtTitle.setText("Default.mp3");
            imgDelete.setAlpha(0.3F);
        } else {
            txtTitle.setText(MyApplication.getInstance().getMusicData().track_Title);
            imgDelete.setAlpha(1.0F);
        }

        // The order matters: playback is paused, then copyDefaultAudio empties .temp_audio so any
        // Video_music.mp3 is gone, and only then does setupMediaPlayer run, which finds no chosen
        // file and loads the bundled track.
        imgDelete.setOnClickListener(view -> {
            txtTitle.setText("Default.mp3");
            pausePlayback();
            copyDefaultAudio();
            MyApplication.getInstance().setMusicData(null);
            setupMediaPlayer(MultiplePhotosActivity.this);
            imgDelete.setAlpha(0.3F);
        });

        LinearLayout lin_duration_clik = (LinearLayout) findViewById(R.id.lin_duration_clik);
        LinearLayout lin_addText_clik = (LinearLayout) findViewById(R.id.lin_addText_clik);
        LinearLayout lin_addStickers_clik = (LinearLayout) findViewById(R.id.lin_addStickers_clik);

        imgduration = (ImageView) findViewById(R.id.img_duration);
        imgaddtext = (ImageView) findViewById(R.id.img_addText);
        imgaddstrickers = (ImageView) findViewById(R.id.imd_addStrickers);

        txtduration = (TextView) findViewById(R.id.txt_duration);
        txtaddtext = (TextView) findViewById(R.id.txt_addText);
        txtaddsticker = (TextView) findViewById(R.id.txt_addStrickers);

        lin_duration_item = (LinearLayout) findViewById(R.id.lin_recycletime);

        frameImage = (ImageView) findViewById(R.id.mIvFrame);

        defalt_portraite = (ImageView) findViewById(R.id.defalt_portrait);
        defalt_square = (ImageView) findViewById(R.id.defalt_square);
        defalt_landscape = (ImageView) findViewById(R.id.defalt_landscape);
        txt_vertical = (TextView) findViewById(R.id.txt_vertical);
        txt_square = (TextView) findViewById(R.id.txt_square);
        txt_widescrn = (TextView) findViewById(R.id.txt_widescrn);

        // Square is the starting aspect ratio, so its button starts lit and the others keep their
        // layout tint.
        defalt_square.setColorFilter(getResources().getColor(R.color.transparent));
        txt_square.setTextColor(getResources().getColor(R.color.colorBlack));

        RecyclerView_Style = (RecyclerView) findViewById(R.id.recycle_style);
        RecyclerView_Frame = (RecyclerView) findViewById(R.id.recycle_Frame);
        RecyclerView_Effect = (RecyclerView) findViewById(R.id.recycle_Effect);

        imgEditorBack.setOnClickListener(this);
        cardViewPlay.setOnClickListener(this);
        linImgStyleClick.setOnClickListener(this);
        linImgAddMusicClick.setOnClickListener(this);
        linImgFormateClick.setOnClickListener(this);
        linImgAddImage.setOnClickListener(this);
        linImgFramerecycleClick.setOnClickListener(this);
        linImgeditviewclick.setOnClickListener(this);
        linImgEffectClick.setOnClickListener(this);
        defalt_portraite.setOnClickListener(this);
        defalt_square.setOnClickListener(this);
        defalt_landscape.setOnClickListener(this);
        lin_duration_clik.setOnClickListener(this);
        lin_addText_clik.setOnClickListener(this);
        llChangeMusic.setOnClickListener(this);
        lin_addStickers_clik.setOnClickListener(this);
        imgPlayPause.setOnClickListener(this);
        relPlayPause.setOnClickListener(this);
        processingPanel.setOnClickListener(this);
        moreEffectButton.setOnClickListener(this);

        // Frame names must be loaded before the lists are built, because FrameThemeAdapter
        // receives frameAssetNames as it stands.
        loadFrameNames();
        setupStyleAndFrameLists();

        ImageView changeMusicButton = (ImageView) findViewById(R.id.imgChangeMusic);
        changeMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewinds the preview before leaving, so the screen starts again from frame 0 with
                // a fresh player when the audio picker returns through request 101.
                currentIndex = 0;
                currentTimeText.setText(AppUtils.formatTime(0));
                playbackSeekBar.setProgress(0);
                pausePlayback();
                setupMediaPlayer(MultiplePhotosActivity.this);
                AppManage.getInstance(MultiplePhotosActivity.this)
                        .show_INTERSTIAL(MultiplePhotosActivity.this, new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {
                                Intent it = new Intent(MultiplePhotosActivity.this, audio_activity_tab.class);
                                startActivityForResult(it, 101);
                            }
                        }, AppManage.app_innerClickCntSwAd);
            }
        });

        // Replaces the listener set to this activity above, so a tap on this button goes through
        // the interstitial to MultiplePhotosEffectCallback rather than to onClick.
        moreEffectButton.setOnClickListener(view -> AppManage.getInstance(this)
                .show_INTERSTIAL(this, new MultiplePhotosEffectCallback(this), AppManage.app_innerClickCntSwAd));

        // Starting panel state: only the effect list is visible.
        linstyletheme.setVisibility(View.GONE);
        lin_formate_item.setVisibility(View.GONE);
        llChangeMusic.setVisibility(View.GONE);
        lineffcetitem.setVisibility(View.VISIBLE);
        llFrameitem.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        lin_duration_item.setVisibility(View.GONE);
        llEdititem.setVisibility(View.GONE);
    }

    /**
     * Non-cancelable dialog shown for each render until the ready check in startRendering
     * dismisses it. Any exception is logged, so waitDialog may hold a dialog that was never shown.
     */
    private void showWaitDialog() {
        try {
            waitDialog = new Dialog(this);
            waitDialog.setContentView(R.layout.dialog_wait);
            waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            waitDialog.setCancelable(false);
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            waitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stop preview when switching between other option menu items
    final void pausePlayback() {
        // Pauses the overlay animation, shows the play icon, sets canPlay false and removes the
        // pending tick so the startPlayback chain stops, then pauses the audio. Any exception is
        // caught and logged.
        try {
            if (slideshowPreview != null) {
                slideshowPreview.pause();
            }
            imgPlayPause.setVisibility(View.VISIBLE);
            canPlay = false;
            uiHandler.removeCallbacks(playbackRunnable);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the horizontal category strip over stickerCategories; onCreate fills that list first,
     * since the adapter reads it directly. The more button opens the sticker screen through an
     * interstitial.
     */
    private void initStickerCategories() {
        RelativeLayout stickerMoreButton = (RelativeLayout) findViewById(R.id.stickerMore);
        stickerCategoryList = (RecyclerView) findViewById(R.id.rvcat_strickers);
        stickerCategoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new StickerCategoryAdapter();
        stickerCategoryList.setAdapter(categoryAdapter);
        stickerMoreButton.setOnClickListener(view -> AppManage.getInstance(this)
                .show_INTERSTIAL(this, new MultiplePhotosStickerCallback(this), AppManage.app_innerClickCntSwAd));
    }

    /**
     * Each grid tap decodes that sticker file and adds it as a new sticker view. stickerAdapter
     * must exist first; the sticker tab creates it just before calling this.
     */
    private void setupStickerAdapter() {
        stickerAdapter.setOnItemClickListener((view, path) -> addStickerFromPath(path));
    }

    /**
     * Builds the style (transition effect) list and the frame list; selectedEffect and frameImage
     * change only through their callbacks.
     */
    private void setupStyleAndFrameLists() {
        ArrayList<ThemeSelectModel> styleData = new ArrayList<>();
        styleData.clear();
        for (String value : AppUtils.styleNames) {
            styleData.add(new ThemeSelectModel(value));
        }
        // A style tap stops the running render through renderInterrupted. If the last render has
        // already finished (pendingRestart), a new one starts at once; positions 0 and 19 keep
        // randomEffect on, so each pair draws a random id from the matching pool.
        styleAdapter = new ThemeSelectAdapter(styleData, this, position -> {
            renderInterrupted = true;
            pausePlayback();
            try {
                if (pendingRestart) {
                    if (position != 19 && position != 0) {
                        randomEffect = false;
                        selectedEffect = position;
                        pendingRestart = false;
                        startRendering();
                        return;
                    }
                    randomEffect = true;
                    selectedEffect = position;
                    pendingRestart = false;
                    startRendering();
                    return;
                }
                // While a render is still running, the choice is stored and restartRequested set.
                // The loop stops because of renderInterrupted, and its tail then calls
                // startRendering with the new selectedEffect.
                if (position != 19 && position != 0) {
                    randomEffect = false;
                    selectedEffect = position;
                    restartRequested = true;
                }
                randomEffect = true;
                selectedEffect = position;
                restartRequested = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        RecyclerView_Style.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        RecyclerView_Style.setItemAnimator(new DefaultItemAnimator());
        RecyclerView_Style.setAdapter(styleAdapter);
        // Preselects position 0, which matches selectedEffect's starting value of 0 with random
        // basic effects.
        styleAdapter.selectTheme(0);

        ArrayList<ThemeSelectModel> frameData = new ArrayList<>();
        frameData.clear();
        for (String value : AppUtils.frameNames) {
            frameData.add(new ThemeSelectModel(value));
        }

        ArrayList<ThemeSelectModel> frameName = new ArrayList<>();
        frameName.clear();
        for (String value : AppUtils.frameNames) {
            frameName.add(new ThemeSelectModel(value));
        }

        // Position 0 means no frame: the asset is decoded anyway, but setFrameBitmap(null) clears
        // the view. Other positions index frameAssetNames, so the adapter's item order must match
        // the asset listing.
        frameAdapter = new FrameThemeAdapter(frameAssetNames, frameName, this, position -> {
            try {
                Bitmap bitmap = loadAssetBitmap(this, frameAssetNames[position]);
                frameAdapter.setSelectedIndex(position);
                if (position == 0) {
                    setFrameBitmap(null);
                } else {
                    setFrameBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        RecyclerView_Frame.setHasFixedSize(true);
        RecyclerView_Frame.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView_Frame.setAdapter(frameAdapter);
        frameAdapter.setSelectedIndex(0);
    }

    /**
     * Plays the preview from frame 0: hides the play icon, recreates and starts the audio, resumes
     * the overlay animation, then starts the frame chain. canPlay is set last; startPlayback does
     * not read it.
     */
    private void restartPreview() {
        currentIndex = 0;
        imgPlayPause.setVisibility(View.GONE);
        setupMediaPlayer(this);
        resumeAudio();
        SlideshowHelper.Player preview = slideshowPreview;
        if (preview != null) {
            preview.play();
        }
        startPlayback();
        canPlay = true;
    }

    /**
     * Runs after the Export ad callback. FFmpeg starts here only if the render has already
     * finished. Otherwise writeConcatList, set by that callback, makes the render thread write
     * this list and start the export when it ends.
     */
    private void prepareExport() {
        // The save dialog is created first, because both this method and the render thread's tail
        // write progress into saveProgressBar and saveProgressText.
        showSaveDialog();
        String effectFolder = getString(R.string.effect_folder);
        // One entry per IMG_nnn folder; Arrays.sort puts them in slide order because the names are
        // zero-padded. listFiles returns null when the folder is missing, so a render must have
        // created it first.
        File[] allItem = new File(tempDir, effectFolder).listFiles();
        Arrays.sort(allItem);
        try {
            File dir = tempDir;
            if (dir.exists()) {
                dir.mkdir();
            }
            // cn1.txt is the concat list passed to FFmpeg; any earlier copy is deleted and the
            // list rebuilt on every export.
            File listFile = new File(dir, "cn1.txt");
            if (listFile.exists()) {
                listFile.delete();
            }
            FileWriter writer = new FileWriter(listFile);
            for (File videoFile : allItem) {
                String path = videoFile.getAbsolutePath();
                // Each line names the img%02d.jpg pattern inside one transition folder, such as
                // file '<tempDir>/<effect folder>/IMG_000/img%02d.jpg'.
                writer.append("file '" + path + "/img%02d.jpg'\n");
            }
            writer.flush();
            writer.close();
            // exportReady is false while a render loop runs. In that case the render's tail
            // rewrites this same file and starts FFmpeg itself, because writeConcatList was set.
            if (exportReady) {
                runFfmpegExport(listFile.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the "frames" asset folder and prefixes each name with "frames/" so loadAssetBitmap can
     * open it. If the listing throws, the field stays null and the frame adapter receives null.
     */
    private void loadFrameNames() {
        try {
            this.frameAssetNames = getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.frameAssetNames != null) {
            ArrayList<String> frameList = new ArrayList<>();
            String[] names = this.frameAssetNames;
            int len = names.length;
            for (int k = 0; k < len; k++) {
                frameList.add("frames/" + names[k]);
            }
            this.frameAssetNames = frameList.toArray(new String[frameList.size()]);
        }
    }

    /**
     * Unpacks stiker.zip from the assets into the sticker directory. This is skipped whenever the
     * target folder already exists, so a changed zip is not extracted again.
     */
    private void copyStickerAssets() {
        if (!new File(AppDirectories.getStickerDirectory(this) + "/stiker").exists()) {
            try {
                ZipUtils.extractZipStream(getAssets().open("stiker.zip"), AppDirectories.getStickerDirectory(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the category list from the subfolders of the sticker directory, one unselected
     * entry per folder pointing at its thumb.png, in listFiles order. The directory must exist,
     * since listFiles returns null for a missing one.
     */
    private void loadStickerCategories() {
        stickerCategories.clear();
        for (File folder : new File(AppDirectories.getStickerDirectory(this)).listFiles()) {
            stickerCategories.add(new StickerCategoryModel(folder.getAbsolutePath() + "/thumb.png", false));
            String thumb = folder.getAbsolutePath() + "/thumb.png";
        }
    }

    /**
     * Fits the source inside width by height: first by width, and if that makes it too tall, by
     * height, centering it on the free axis. 1000x500 into 400x400 scales by 0.4 to 400x200 at top
     * 100; 500x1000 would be 400x800 (top -200), so it switches to 0.4, giving 200x400 at left
     * 100.
     */
    private Bitmap drawBitmapCentered(Bitmap source, int width, int height, float offsetX, float offsetY) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float sourceWidth = source.getWidth();
        float sourceHeight = source.getHeight();
        Canvas canvas = new Canvas(output);
        float targetWidth = width;
        float scale = targetWidth / sourceWidth;
        float targetHeight = height;
        float yScale = targetHeight / sourceHeight;
        float topOffset = (targetHeight - sourceHeight * scale) / 2.0F;
        float leftOffset = 0.0F;
        if (topOffset < 0.0F) {
            leftOffset = (targetWidth - sourceWidth * yScale) / 2.0F;
            scale = yScale;
            topOffset = 0.0F;
        }
        Matrix matrix = new Matrix();
        // preScale applies before the translation, so the source is scaled and then moved. offsetX
        // multiplies the horizontal offset and offsetY adds to the vertical one, so composeFrame's
        // 1 and 0 keep the image centered.
        matrix.postTranslate(leftOffset * offsetX, topOffset + offsetY);
        matrix.preScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(source, matrix, paint);
        return output;
    }

    /**
     * Inflating with stickerContainer as root attaches the new sticker and returns the container,
     * which is why the new view is read as its last child.
     */
    private void addStickerFromPath(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
        pausePlayback();
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
        stickerView = (ClgSingleFingerView) layout.getChildAt(layout.getChildCount() - 1);
        // The tag and the StickerItem take the list size before the add as their index, which is
        // the position the item gets in AppUtils.stickerItems; the new sticker becomes the
        // selected one.
        stickerView.setTag(new StickerTag(AppUtils.stickerItems.size(), ""));
        ArrayList<StickerItem> items = AppUtils.stickerItems;
        items.add(new StickerItem(stickerView, items.size()));
        AppUtils.selectedStickerIndex = AppUtils.stickerItems.size() - 1;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        stickerView.setDrawable(drawable);
        stickerView.initBounds();
        // Borders are hidden on every sticker, the new one included.
        for (int all = 0; all < AppUtils.stickerItems.size(); all++) {
            AppUtils.stickerItems.get(all).view.hideBorder();
        }
    }

    /**
     * Returns tempDir/folderName and creates it if needed; getFrameFile builds the IMG_nnn folders
     * of the mask renderer under it.
     */
    public File getTempSubFolder(String folderName) {
        File tmpDir = new File(tempDir, folderName);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return tmpDir;
    }

    /**
     * Setup for effect 14: depth 8, direction 0, a fresh Camera and Matrix in the static
     * TransitionEffects state, and setParts given the incoming slide before the outgoing one.
     */
    public void applyCameraFlip(Bitmap first, Bitmap second) {
        TransitionEffects.depth = 8;
        TransitionEffects.direction = 0;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
        TransitionEffects.setParts(second, first);
    }

    /**
     * Empties .temp_audio, including any chosen Video_music.mp3, then writes the bundled track
     * there as temp.mp3. The delete button relies on this so that the next setupMediaPlayer falls
     * back to the default track. Up to 3,000,000 bytes are read in one call, and the bytes read
     * are written.
     */
    public void copyDefaultAudio() {
        byte[] data = new byte[3000000];
        File magicDir = StorageHelper.magicDir;
        if (!magicDir.exists()) {
            magicDir.mkdir();
        }
        // Hidden folder shared with setupMediaPlayer and runFfmpegExport, which look for
        // Video_music.mp3 and temp.mp3 here. Emptying it is what removes a chosen track.
        File audioDir = new File(magicDir, ".temp_audio");
        if (!audioDir.exists()) {
            audioDir.mkdir();
        } else {
            File[] files = audioDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        try {
            int length = getResources().openRawResource(R.raw._2).read(data);
            FileOutputStream stream = new FileOutputStream(new File(audioDir, "temp.mp3"));
            stream.write(data, 0, length);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the folder tempDir/folderName/IMG_nnn for one transition and creates it if needed.
     * Three-digit padding keeps Arrays.sort in prepareExport in slide order for indices 0 to 999;
     * index 7 gives IMG_007.
     */
    public File getFrameFolder(String folderName, int index) {
        File tmpDir = new File(getTempDirectory(folderName), String.format("IMG_%03d", index));
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return tmpDir;
    }

    /**
     * Mask for effect 34: a black band along the top-left to bottom-right diagonal. Its corner
     * offsets grow by width/steps and height/steps per step; once progress equals ImageMath.steps
     * the offsets equal the full width and height and the band fills the bitmap.
     */
    public Bitmap createChevronBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = w / steps * step;
        float h = height;
        float yOffset = h / steps * step;
        Path path = new Path();
        path.moveTo(0.0F, yOffset);
        path.lineTo(0.0F, 0.0F);
        path.lineTo(xOffset, 0.0F);
        path.lineTo(w, h - yOffset);
        path.lineTo(w, h);
        path.lineTo(w - xOffset, h);
        path.lineTo(0.0F, yOffset);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Snapshots the overlay view (frame and stickers) and center-crops it to the export size,
     * scaling by the larger ratio so the output is filled. A 1080x1200 view for 720x1280 scales by
     * 1.0667 to 1152x1280, placed 216 px left of the edge. An unknown aspect ratio gives a 10x10
     * image.
     */
    public Bitmap captureView(View view) {
        // Setting new layout params does not measure the view again at once; the width and height
        // used below still come from its last layout pass, which must have given it a non-zero
        // size.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int width;
        int height;
        if (aspectRatio.equalsIgnoreCase("horizontal")) {
            width = 720;
            height = 480;
        } else if (aspectRatio.equalsIgnoreCase("vertical")) {
            width = 720;
            height = 1280;
        } else if (aspectRatio.equalsIgnoreCase("square")) {
            width = 400;
            height = 400;
        } else {
            width = 10;
            height = 10;
        }
        float targetWidth = width;
        float sourceWidth = bitmap.getWidth();
        float targetHeight = height;
        float sourceHeight = bitmap.getHeight();
        float scale = Math.max(targetWidth / sourceWidth, targetHeight / sourceHeight);
        float scaledWidth = sourceWidth * scale;
        float scaledHeight = scale * sourceHeight;
        float left = (targetWidth - scaledWidth) / 2.0F;
        float top = (targetHeight - scaledHeight) / 2.0F;
        RectF targetRect = new RectF(left, top, scaledWidth + left, scaledHeight + top);
        Bitmap output = Bitmap.createBitmap(width, height, bitmap.getConfig());
        new Canvas(output).drawBitmap(bitmap, null, targetRect, null);
        return output;
    }

    /**
     * Same as getTempSubFolder: returns tempDir/folderName and creates it if needed;
     * getFrameFolder builds the camera renderer's IMG_nnn folders under it.
     */
    public File getTempDirectory(String folderName) {
        File tmpDir = new File(tempDir, folderName);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return tmpDir;
    }

    /**
     * Frame of effect 15: the step runs backwards from maxProgress, so frame 0 draws step
     * maxProgress, and the slides go to drawTransition in reversed order, into a canvasWidth by
     * canvasHeight bitmap.
     */
    public Bitmap renderCameraStep(Bitmap first, Bitmap second, int progress) {
        TransitionEffects.setStep(TransitionEffects.maxProgress - progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawTransition(second, first, new Canvas(output), true);
        return output;
    }

    /**
     * Renders the transition frames for the mask based effects (19 and above).
     */
    public void renderSlidesWithEffect(int effect) {
        // Cleared at the start so that only requests made during this render stop it.
        restartRequested = false;
        String effectFolder = getString(R.string.effect_folder);
        // Old frames are deleted so an earlier, longer render leaves no extra IMG_nnn folders for
        // the concat list to pick up.
        File folder = new File(tempDir, effectFolder);
        if (folder.exists()) {
            StorageHelper.deleteRecursive(folder);
        }
        int width;
        int height;
        if (aspectRatio.equalsIgnoreCase("horizontal")) {
            width = 720;
            height = 480;
        } else if (aspectRatio.equalsIgnoreCase("vertical")) {
            width = 720;
            height = 1280;
        } else if (aspectRatio.equalsIgnoreCase("square")) {
            width = 400;
            height = 400;
        } else {
            width = 0;
            height = 0;
        }
        exportReady = false;
        System.currentTimeMillis();
        slides.size();
        int slideIndex = 0;
        Bitmap current = null;
        int progressIndex = 0;
        // Pairs each slide with the next: n slides give n - 1 transitions in IMG_000 to IMG_(n-2).
        // With one photo the loop does not run and no frames are written, so the ready check waits
        // for exportReady instead.
        while (slideIndex < slides.size() - 1) {
            File framesDir = getFrameFile(effectFolder, slideIndex);
            if (restartRequested || renderInterrupted) {
                break;
            }
            // In random mode each pair draws its own id from advancedEffectIds.
            if (randomEffect && selectedEffect == 19) {
                effect = advancedEffectIds[new Random().nextInt(advancedEffectIds.length)];
            }
            // The composed incoming slide of one pair becomes the outgoing slide of the next, so
            // each photo after the first is decoded only once. Slide 0 is decoded at the start,
            // and any slide is decoded again only if its bitmap was recycled.
            if (slideIndex == 0 || current == null || current.isRecycled()) {
                Bitmap image = loadRotatedBitmap(slides.get(slideIndex).getPath());
                Bitmap background = centerCropBitmap(image, width, height);
                // composeFrame lays the photo over a blurred, center-cropped copy of itself at the
                // output size; both inputs can then be recycled because the result is a separate
                // bitmap.
                current = composeFrame(image, background, width, height, 1.0F, 0.0F);
                background.recycle();
                image.recycle();
            }
            slideIndex++;
            Bitmap image = loadRotatedBitmap(slides.get(slideIndex).getPath());
            Bitmap background = centerCropBitmap(image, width, height);
            Bitmap previous = current;
            current = composeFrame(image, background, width, height, 1.0F, 0.0F);
            background.recycle();
            image.recycle();
            ImageMath.advance();
            int frame = 0;
            // Each transition writes ImageMath.frameCount frames unless a restart request or
            // interruption ends it early.
            while (frame < ImageMath.frameCount && !restartRequested && !renderInterrupted) {
                Bitmap masked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_OUT erases the outgoing slide wherever the mask is opaque, so the black
                // shape of the mask becomes a hole through which the incoming slide shows once the
                // two are stacked below.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                Canvas canvas = new Canvas(masked);
                canvas.drawBitmap(previous, 0.0F, 0.0F, null);
                Bitmap mask = null;
                // Ids 19 and 25 share one mask. An id with no case leaves mask null, and its
                // frames show the outgoing slide uncut.
                switch (effect) {
                    case 19:
                    case 25:
                        mask = createDiamondBitmapRadial(width, height, frame);
                        break;
                    case 20:
                        mask = createStarBitmap(width, height, frame);
                        break;
                    case 21:
                        mask = createLeafBitmap(width, height, frame);
                        break;
                    case 22:
                        mask = createRingBitmap(width, height, frame);
                        break;
                    case 23:
                        mask = createBottomLeftCircleBitmap(width, height, frame);
                        break;
                    case 24:
                        mask = createCircleBitmap(width, height, frame);
                        break;
                    case 26:
                        mask = createDiamondFrame(width, height, frame);
                        break;
                    case 27:
                        mask = createRingMask(width, height, frame);
                        break;
                    case 28:
                        mask = createOvalCross(width, height, frame);
                        break;
                    case 29:
                        mask = createHexagonBitmap(width, height, frame);
                        break;
                    case 30:
                        mask = createStarShape(width, height, frame);
                        break;
                    case 31:
                        mask = createPieBitmap(width, height, frame);
                        break;
                    case 32:
                        mask = createMosaicBitmap(width, height, frame);
                        break;
                    case 33:
                        mask = createArrowBitmap(width, height, frame);
                        break;
                    case 34:
                        mask = createChevronBitmap(width, height, frame);
                        break;
                    case 35:
                        mask = createEllipseBitmap(width, height, frame);
                        break;
                    case 36:
                        mask = createGridBitmap(width, height, frame);
                        break;
                    case 37:
                        mask = createHorizontalStripesBitmap(width, height, frame);
                        break;
                    case 38:
                        mask = createVerticalStripesBitmap(width, height, frame);
                        break;
                    case 39:
                        mask = createTopLeftCircleBitmap(width, height, frame);
                        break;
                    case 40:
                        mask = createSplitRectBitmap(width, height, frame);
                        break;
                    case 41:
                        mask = createTopRightCircleBitmap(width, height, frame);
                        break;
                    case 42:
                        mask = createCornerBitmap(width, height, frame);
                        break;
                    case 43:
                        mask = createTriangleBitmap(width, height, frame);
                        break;
                    case 44:
                        mask = createDiagonalTrianglesBitmap(width, height, frame);
                        break;
                    case 45:
                        mask = createAntiDiagonalTrianglesBitmap(width, height, frame);
                        break;
                }
                if (mask != null) {
                    canvas.drawBitmap(mask, 0.0F, 0.0F, paint);
                }
                // The incoming slide is drawn first, and the cut outgoing slide on top of it.
                Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas finalCanvas = new Canvas(finalBitmap);
                finalCanvas.drawBitmap(current, 0.0F, 0.0F, null);
                finalCanvas.drawBitmap(masked, 0.0F, 0.0F, new Paint());
                if (restartRequested || renderInterrupted) {
                    break;
                }
                // frame advances only after the file is written, so an IOException makes the loop
                // try the same index again.
                File frameFile = new File(framesDir, String.format("img%02d.jpg", frame));
                try {
                    if (frameFile.exists()) {
                        frameFile.delete();
                    }
                    if (restartRequested) {
                        break;
                    }
                    FileOutputStream stream = new FileOutputStream(frameFile);
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.close();
                    if (restartRequested) {
                        break;
                    }
                    VideoItem item = new VideoItem();
                    item.setPath(frameFile.getAbsolutePath());
                    // Each written frame is added to slideItems at once, so the preview and the
                    // export length see frames while the render is still running.
                    slideItems.add(item);
                    frame++;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // progressIndex counts finished pairs, so with 4 slides the dialog shows 0, 25 and 50
            // percent. per is an effectively final copy for the UI runnable.
            int per = progressIndex;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // saveProgressText stays null until showSaveDialog runs, so progress
                        // appears only once an export has opened the dialog.
                        if (saveProgressText != null) {
                            try {
                                saveProgressBar.setProgress(per * 100 / slides.size());
                                saveProgressText.setText("In Progress Please Wait ..."
                                        + per * 100 / slides.size() + "% ");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            progressIndex++;
        }
        // exportReady turns true before the tail checks writeConcatList, so a prepareExport
        // running after this point starts FFmpeg itself.
        exportReady = true;
        Runnable runnable;
        // A restart request ends with a new render started on the UI thread. Otherwise
        // pendingRestart lets the next style or aspect change start a render right away.
        if (restartRequested) {
            pendingRestart = false;
            runnable = () -> {
                processingPanel.setVisibility(View.VISIBLE);
                startRendering();
            };
        } else {
            pendingRestart = true;
            if (writeConcatList) {
                try {
                    File[] allItem = new File(tempDir, effectFolder).listFiles();
                    Arrays.sort(allItem);
                    File dir = tempDir;
                    if (dir.exists()) {
                        dir.mkdir();
                    }
                    File listFile = new File(dir, "cn1.txt");
                    if (listFile.exists()) {
                        listFile.delete();
                    }
                    FileWriter writer = new FileWriter(listFile);
                    for (File videoFile : allItem) {
                        String path = videoFile.getAbsolutePath();
                        writer.append("file '" + path + "/img%02d.jpg'\n");
                    }
                    writer.flush();
                    writer.close();
                    // FFmpeg is started from the UI thread, as it is when prepareExport calls it.
                    runOnUiThread(() -> runFfmpegExport(listFile.getAbsolutePath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            runnable = () -> processingPanel.setVisibility(View.GONE);
        }
        runOnUiThread(runnable);
    }

    /**
     * Setup for effect 15: depth 8, direction 1, a fresh Camera and Matrix. No parts are set,
     * because renderCameraStep passes both slides to drawTransition itself.
     */
    public void setCameraFlipFront() {
        TransitionEffects.depth = 8;
        TransitionEffects.direction = 1;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
    }

    /**
     * Renders the transition frames for the camera based effects (below 19).
     */
    public void renderSlidesAlternate(int effect) {
        // Cleared at the start so that only requests made during this render stop it.
        restartRequested = false;
        String effectFolder = getString(R.string.effect_folder);
        File folder = new File(tempDir, effectFolder);
        if (folder.exists()) {
            StorageHelper.deleteRecursive(folder);
        }
        int height;
        int width;
        // Unlike the mask renderer, this one also sets the static canvasWidth and canvasHeight,
        // which every render* helper uses for its output bitmap.
        if (aspectRatio.equalsIgnoreCase("horizontal")) {
            canvasWidth = 720;
            canvasHeight = 480;
            height = 480;
            width = 720;
        } else if (aspectRatio.equalsIgnoreCase("vertical")) {
            canvasWidth = 720;
            canvasHeight = 1280;
            height = 1280;
            width = 720;
        } else if (aspectRatio.equalsIgnoreCase("square")) {
            canvasWidth = 400;
            canvasHeight = 400;
            height = 400;
            width = 400;
        } else {
            height = 0;
            width = 0;
        }
        System.currentTimeMillis();
        this.exportReady = false;
        Bitmap current = null;
        int progressIndex = 0;
        int slideIndex = 0;
        while (true) {
            // Each slide gets a folder: n slides give n transitions in IMG_000 to IMG_(n-1), the
            // first going from slide 0 to itself. No photos or an interruption end the loop.
            if (slideIndex >= slides.size() || slides.size() <= 0 || renderInterrupted) {
                break;
            }
            File framesDir = getFrameFolder(MyApplication.getAppContext().getString(R.string.effect_folder),
                    slideIndex);
            // In random mode each slide draws its own id from basicEffectIds.
            if (randomEffect && selectedEffect == 0) {
                effect = this.basicEffectIds[new Random().nextInt(this.basicEffectIds.length)];
            }
            // break render jumps to the recycle and progress steps after this block, which ends
            // the current slide without leaving the slide loop.
            render:
            {
                // current is recycled at the end of every pass, so this branch runs for each slide
                // and both photos are decoded again; previousIndex 0 for the first slide makes
                // slide 0 move into itself.
                if (current == null || current.isRecycled()) {
                    int previousIndex = slideIndex == 0 ? 0 : slideIndex - 1;
                    Bitmap previousImage = loadRotatedBitmap(slides.get(previousIndex).getPath());
                    Bitmap previousBackground = centerCropBitmap(previousImage, width, height);
                    Bitmap previous = composeFrame(previousImage, previousBackground, width, height, 1.0F, 0.0F);
                    previousBackground.recycle();
                    previousImage.recycle();
                    Bitmap image = loadRotatedBitmap(slides.get(slideIndex).getPath());
                    if (!restartRequested) {
                        Bitmap background = centerCropBitmap(image, width, height);
                        current = composeFrame(image, background, width, height, 1.0F, 0.0F);
                        background.recycle();
                        image.recycle();
                        if (!restartRequested) {
                            // TransitionEffects is static shared state, so it is reset and set up
                            // for this pair before any frame is drawn. The setup switch and the
                            // frame switch below must use the same id mapping.
                            TransitionEffects.reset();
                            switch (effect) {
                                case 0:
                                case 4:
                                    setCameraFlipDefault();
                                    break;
                                case 1:
                                    setupTurnForward(previous, current);
                                    break;
                                case 2:
                                    setupTurnBackward(previous, current);
                                    break;
                                case 3:
                                    setCameraFlipSide();
                                    break;
                                case 5:
                                    setCameraFlipAlt();
                                    break;
                                case 6:
                                    setCameraFlipEdge();
                                    break;
                                case 7:
                                    setupQuarterFlipReverse(previous, current);
                                    break;
                                case 8:
                                    setupQuarterFlip(previous, current);
                                    break;
                                case 9:
                                    setupQuarterFlipFlat(previous, current);
                                    break;
                                case 10:
                                    setupQuarterFlipFlatReverse(previous, current);
                                    break;
                                case 11:
                                    setupFlipReverse(previous, current);
                                    break;
                                case 12:
                                    setupFlip(previous, current);
                                    break;
                                case 13:
                                    setupFlipFlat(previous, current);
                                    break;
                                case 14:
                                    applyCameraFlip(previous, current);
                                    break;
                                case 15:
                                    setCameraFlipFront();
                                    break;
                                case 16:
                                    setCameraFlipRight();
                                    break;
                                case 17:
                                    setCameraFlipTop();
                                    break;
                                case 18:
                                    setCameraFlipBack();
                                    break;
                            }
                            int seekIndex = slideIndex;
                            int frame = 0;
                            while (true) {
                                if (renderInterrupted) {
                                    break render;
                                }
                                float frameStep = frame;
                                // frame is compared as a float with TransitionEffects.frameCount,
                                // so a transition writes frames 0 to frameCount - 1, then leaves
                                // through break render.
                                if (!(frameStep < TransitionEffects.frameCount) || !isNotCancelled() || restartRequested) {
                                    break render;
                                }
                                Bitmap output;
                                switch (effect) {
                                    case 0:
                                    case 4:
                                        output = renderFlipTransition(previous, current, frame);
                                        break;
                                    case 1:
                                        output = renderShapeStep(frame);
                                        break;
                                    case 2:
                                        output = renderFrame(frame);
                                        break;
                                    case 3:
                                        output = renderFlipStep(previous, current, frame);
                                        break;
                                    case 5:
                                        output = renderFlipTransitionB(previous, current, frame);
                                        break;
                                    case 6:
                                        output = renderCameraTransition(previous, current, frame);
                                        break;
                                    case 7:
                                        output = renderSlideFrameB(frame);
                                        break;
                                    case 8:
                                        output = renderRotateFrame(frame);
                                        break;
                                    case 9:
                                        output = renderFadeFrame(frame);
                                        break;
                                    case 10:
                                        output = renderBlendFrame(frame);
                                        break;
                                    case 11:
                                        output = renderMoveFrame(frame);
                                        break;
                                    case 12:
                                        output = renderSlideFrame(frame);
                                        break;
                                    case 13:
                                        output = renderPieFrameB(frame);
                                        break;
                                    case 14:
                                        output = renderPieFrame(frame);
                                        break;
                                    case 15:
                                        output = renderCameraStep(previous, current, frame);
                                        break;
                                    case 16:
                                        output = renderBlendStep(previous, current, frame);
                                        break;
                                    case 17:
                                        output = renderFadeStep(previous, current, frame);
                                        break;
                                    case 18:
                                        output = renderReverseStep(previous, current, frame);
                                        break;
                                    default:
                                        output = null;
                                        break;
                                }
                                // A restart request drops the frame before it is written.
                                if (restartRequested) {
                                    break render;
                                }
                                // isNotCancelled returns true, so every drawn frame is written.
                                if (isNotCancelled()) {
                                    File frameFile = new File(framesDir, String.format("img%02d.jpg", frame));
                                    try {
                                        if (frameFile.exists()) {
                                            frameFile.delete();
                                        }
                                        if (restartRequested) {
                                            break render;
                                        }
                                        FileOutputStream stream = new FileOutputStream(frameFile);
                                        output.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                        stream.close();
                                        boolean seekChanged = false;
                                        store:
                                        {
                                            // wait while frames are held back, picking up any requested seek
                                            do {
                                                // The wait ends when waitingForFrames is cleared or
                                                // the render is interrupted. Until then the loop
                                                // spins, taking up any pending seek, and a restart
                                                // request ends the frame loop.
                                                if (!waitingForFrames || renderInterrupted) {
                                                    if (seekChanged) {
                                                        ArrayList<String> list = new ArrayList<>();
                                                        list.addAll(framePaths);
                                                        framePaths.clear();
                                                        int min = Math.min(list.size(),
                                                                Math.max(0, seekIndex - seekIndex) * 30);
                                                        for (int i = 0; i < min && !renderInterrupted; i++) {
                                                            framePaths.add(slides.get(i).getPath());
                                                        }
                                                        // Once a seek has been taken up, pendingSeekIndex
                                                        // goes back to Integer.MAX_VALUE so it is not taken
                                                        // up again.
                                                        pendingSeekIndex = Integer.MAX_VALUE;
                                                    }
                                                    if (isNotCancelled() && !exportAborted) {
                                                        framePaths.add(frameFile.getAbsolutePath());
                                                        // The last frame of each transition is added nine
                                                        // times in all, so with frameCount 30 a transition
                                                        // adds 38 entries to framePaths but 30 to
                                                        // slideItems.
                                                        if (frameStep == TransitionEffects.frameCount - 1.0F) {
                                                            for (int i = 0; i < 8 && isNotCancelled() && !exportAborted
                                                                    && !renderInterrupted; i++) {
                                                                framePaths.add(frameFile.getAbsolutePath());
                                                            }
                                                        }
                                                        frame++;
                                                    } else {
                                                        new StringBuilder().append(debugTag).append(" :");
                                                    }
                                                    // slideItems gets exactly one entry per written
                                                    // frame, even when framePaths is skipped.
                                                    VideoItem item = new VideoItem();
                                                    item.setPath(frameFile.getAbsolutePath());
                                                    slideItems.add(item);
                                                    break store;
                                                }
                                                int seek = pendingSeekIndex;
                                                if (seek != Integer.MAX_VALUE) {
                                                    seekIndex = seek;
                                                    seekChanged = true;
                                                }
                                            } while (!restartRequested);
                                            break;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // Reached only when a restart request skipped the work above or ended a wait.
                    // This unlabeled break leaves the slide loop, so the tail below starts a new
                    // render.
                    break;
                }
            }
            // Recycling here makes the next pass rebuild both bitmaps from their files.
            current.recycle();
            slideIndex++;
            // per counts finished slides, so 4 slides show 0, 25, 50 and 75 percent; the bar is
            // not set to 100 here.
            int per = progressIndex;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (saveProgressText != null) {
                            try {
                                saveProgressBar.setProgress(per * 100 / slides.size());
                                saveProgressText.setText("In Progress Please Wait ..."
                                        + per * 100 / slides.size() + "% ");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            progressIndex = per + 1;
        }
        // pendingRestart is set here and cleared again below if a restart is due.
        pendingRestart = true;
        this.exportReady = true;
        Runnable runnable;
        if (restartRequested) {
            pendingRestart = false;
            runnable = () -> {
                processingPanel.setVisibility(View.VISIBLE);
                startRendering();
            };
        } else {
            // Set when the Export ad callback ran while rendering was still going. prepareExport
            // skipped FFmpeg in that case, so the list is written and the export started here
            // instead.
            if (writeConcatList) {
                try {
                    File[] allItem = new File(tempDir, effectFolder).listFiles();
                    Arrays.sort(allItem);
                    File dir = tempDir;
                    if (dir.exists()) {
                        dir.mkdir();
                    }
                    File listFile = new File(dir, "cn1.txt");
                    if (listFile.exists()) {
                        listFile.delete();
                    }
                    FileWriter writer = new FileWriter(listFile);
                    for (File videoFile : allItem) {
                        String path = videoFile.getAbsolutePath();
                        writer.append("file '" + path + "/img%02d.jpg'\n");
                    }
                    writer.flush();
                    writer.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runFfmpegExport(listFile.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Without a restart the processing panel is hidden and the preview keeps the frames
            // written so far.
            runnable = () -> processingPanel.setVisibility(View.GONE);
        }
        runOnUiThread(runnable);
    }

    /**
     * Mask for effect 35: a centered black rectangle whose half-width and half-height grow by
     * width/(2·steps) and height/(2·steps) per step, filling the bitmap when progress equals
     * steps. centerX uses integer division, so an odd width puts the center half a pixel left.
     */
    public Bitmap createEllipseBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = width / (steps * 2.0F) * step;
        float yOffset = height / (steps * 2.0F) * step;
        float centerX = width / 2;
        float centerY = height / 2;
        new Canvas(bitmap).drawRect(new RectF(centerX - xOffset, centerY - yOffset, xOffset + centerX,
                yOffset + centerY), paint);
        return bitmap;
    }

    /**
     * Order: wait dialog, frame bitmap set to 400 by 400, frame list cleared, interruption
     * cleared, then the render thread starts while the UI part polls for enough frames. slideItems
     * must be cleared before the thread starts, since the thread appends to it.
     */
    public void startRendering() {
        showWaitDialog();
        scaleImageTo400(frameImage);
        slideItems.clear();
        currentIndex = 0;
        renderInterrupted = false;
        new Thread(() -> {
            // Ids 0 to 18 use the camera renderer, 19 and above the mask renderer; the id is read
            // once, so a later style tap needs a restart to take effect.
            int effect = selectedEffect;
            if (effect < 19) {
                renderSlidesAlternate(effect);
                return;
            }
            renderSlidesWithEffect(effect);
        }).start();
        runOnUiThread(() -> {
            canPlay = true;
            MediaPlayer player = mediaPlayer;
            if (player != null && player.isPlaying()) {
                mediaPlayer.pause();
            }
            processingPanel.setVisibility(View.VISIBLE);
            // wait until the first frames are written before starting the preview
            Runnable runnable = readyCheckRunnable = () -> {
                // With fewer than 5 frames, check again in 500 ms, unless the render has ended
                // with fewer than 5 frames in all.
                if (slideItems.size() < 5 && !exportReady) {
                    // Removing before posting keeps a single check pending, so repeated calls do
                    // not pile up polls.
                    previewHandler.removeCallbacks(readyCheckRunnable);
                    previewHandler.postDelayed(readyCheckRunnable, 500L);
                    return;
                }
                // With 5 frames written, or the render ended, the wait dialog goes and the preview
                // starts from frame 0 with a fresh player.
                waitDialog.dismiss();
                currentTimeText.setText(AppUtils.formatTime(0));
                setupMediaPlayer(this);
                restartPreview();
            };
            previewHandler.removeCallbacks(runnable);
            previewHandler.postDelayed(readyCheckRunnable, 500L);
        });
    }

    /**
     * Frame of effect 16: the step runs forward with progress and the slides go to drawTransition
     * in their given order with the last flag true; renderFadeStep draws the same way.
     */
    public Bitmap renderBlendStep(Bitmap first, Bitmap second, int progress) {
        TransitionEffects.setStep(progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawTransition(first, second, new Canvas(output), true);
        return output;
    }

    // Runs FFmpeg on a background thread and shows the progress in the save dialog
    public void runFfmpegExport(String listPath) {
        // The overlay PNG is made first, on the calling UI thread, because it draws views.
        String overlayPath = renderOverlayToFile();
        float duration = selectedDuration;
        int frameRate;
        // Frame rate for each slide duration, the same table startPlayback uses: 1.0 gives 20, 1.5
        // gives 16, 2.0 gives 12, 2.5 gives 9, 3.0 gives 8, 3.5 gives 7, anything else 6.
        if (duration == 1.0F) {
            frameRate = 20;
        } else if (duration == 1.5F) {
            frameRate = 16;
        } else if (duration == 2.0F) {
            frameRate = 12;
        } else if (duration == 2.5F) {
            frameRate = 9;
        } else if (duration == 3.0F) {
            frameRate = 8;
        } else if (duration == 3.5F) {
            frameRate = 7;
        } else {
            frameRate = 6;
        }
        // Length in whole seconds from the frame count, rounded down plus one: 90 frames at 9 fps
        // give 10 + 1 = 11 seconds, passed to -t and used for the progress percent.
        int durationSeconds = slideItems.size() / frameRate + 1;
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Name from the local date and time in yyyyMMdd_HHmmss, so two exports within the same
        // second share a name, and -y overwrites the first.
        String currentDateandTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String outputPath = new File(AppUtils.getSavedVideosFolder(this), "Video_" + currentDateandTime + ".mp4")
                .getAbsolutePath();
        File magicDir = StorageHelper.magicDir;
        if (!magicDir.exists()) {
            magicDir.mkdirs();
        }
        File audioDir = new File(magicDir, ".temp_audio");
        // Audio: Video_music.mp3 when a track was chosen, otherwise the temp.mp3 that
        // copyDefaultAudio writes.
        File defaultAudio = new File(audioDir, "temp.mp3");
        StringBuilder modname = new StringBuilder().append("Video_music").append(".mp3");
        File musicFile = new File(new File(StorageHelper.magicDir, ".temp_audio"), modname.toString());
        // Second input: the theme's d<n>.png overlay images in selectedFolderPath, as an FFmpeg
        // image sequence looped at the same frame rate.
        StringBuilder framePattern = new StringBuilder();
        framePattern.append(selectedFolderPath);
        framePattern.append(File.separator);
        framePattern.append("d%d.png");
        String framePatternPath = framePattern.toString();
        StringBuilder command = new StringBuilder();
        // Inputs: 0 is the concat list of frame patterns (-safe 0 allows absolute paths), 1 the
        // theme overlay sequence, 2 the frame and sticker PNG looped.
        command.append("-y ");
        command.append("-r ");
        command.append(frameRate);
        command.append(" -f ");
        command.append("concat ");
        command.append("-safe ");
        command.append("0 ");
        command.append("-i ");
        command.append(listPath);
        command.append(" -loop 1 -r " + frameRate + " -i ");
        command.append(framePatternPath);
        command.append(" -loop 1 -i ");
        command.append(overlayPath);
        // Filter graph: the audio file loops endlessly with timestamps rebuilt from the sample
        // count; the theme overlay is scaled to 400x400 and laid over the slides at 0,0, and the
        // frame and sticker PNG is laid over that.
        command.append(" -filter_complex amovie="
                + (musicFile.exists() ? musicFile.getAbsolutePath() : defaultAudio.getAbsolutePath())
                + ":loop=0,asetpts=N/SR/TB[a];[1:v]scale=400:400[ovr];[0:v][ovr]overlay=0:0[ovr2];[ovr2][2:v]overlay=0:0");
        command.append(" -strict ");
        command.append("experimental ");
        command.append("-map 0:v -map [a] -c:v copy -c:a aac");
        // -t cuts the endless audio loop and the looped images to the computed length.
        command.append(" -t ");
        command.append(durationSeconds);
        command.append(" -c:v ");
        command.append("libx264 ");
        command.append("-preset ultrafast ");
        command.append("-pix_fmt ");
        command.append("yuv420p ");
        command.append(outputPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Statistics are reset so the callback's time counts from this run.
                Config.resetStatistics();
                Config.enableStatisticsCallback(new StatisticsCallback() {
                    @Override
                    public void apply(Statistics statistics) {
                        // Percent of the expected length encoded so far: 5,500 ms of an 11 second
                        // video gives 50. Values above 100 are dropped, so the bar never passes
                        // full.
                        int totalMillis = durationSeconds * 1000;
                        int per = statistics.getTime() * 100 / totalMillis;
                        if (per <= 100) {
                            runOnUiThread(() -> {
                                saveProgressText.setText(new StringBuilder()
                                        .append("In Progress Please Wait ...").append(per + " %").toString());
                                saveProgressBar.setProgress(per);
                            });
                        }
                    }
                });
                // Only a 0 return code from FFmpeg leads to the result screen; any other closes the
                // dialog and says so.
                if (FFmpeg.execute(command.toString()) == 0) {
                    // On success, an interstitial shows with the save callback holding outputPath,
                    // the earlier screens of this flow are finished, AppUtils.refreshGallery runs,
                    // and the save dialog closes.
                    runOnUiThread(() -> {
                        AppManage.getInstance(MultiplePhotosActivity.this).show_INTERSTIAL(MultiplePhotosActivity.this,
                                new MultiplePhotosSaveCallback(MultiplePhotosActivity.this, outputPath),
                                AppManage.app_innerClickCntSwAd);
                        Activity arrangeActivity = ArrangePhotosActivity.instance;
                        if (arrangeActivity != null) {
                            arrangeActivity.finish();
                        }
                        Activity galleryActivity = GalleryActivity.currentActivity;
                        if (galleryActivity != null) {
                            galleryActivity.finish();
                        }
                        Activity optionsActivity = OptionsActivity.activeInstance;
                        if (optionsActivity != null) {
                            optionsActivity.finish();
                        }
                        AppUtils.refreshGallery(MultiplePhotosActivity.this);
                        saveDialog.dismiss();
                    });
                } else {
                    // The export has ended, so a later render does not start it again.
                    writeConcatList = false;
                    runOnUiThread(() -> {
                        saveDialog.dismiss();
                        Toast.makeText(MultiplePhotosActivity.this, R.string.create_export_failed, Toast.LENGTH_SHORT).show();
                    });
                }
            }
        }).start();
    }

    /**
     * Lists the theme folders in the effect list. Tapping one makes it current and restarts the
     * preview with its overlays. An empty theme directory lists nothing.
     */
    public void loadVideoFolders() {
        // The theme directory is created if missing, so the listing below runs on an existing
        // folder.
        File folderPath = new File(AppDirectories.getThemeZipDirectory(this));
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        if (folderPath.exists()) {
            File[] allItem = folderPath.listFiles();
            if (allItem.length > 0) {
                // Each pass installs an adapter over the whole folder array; the last one stays
                // and gets the click listener below.
                for (int i = 0; i < allItem.length; i++) {
                    adapter = new FolderAdapter(allItem, this);
                    RecyclerView_Effect.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
                    RecyclerView_Effect.setItemAnimator(new DefaultItemAnimator());
                    RecyclerView_Effect.setAdapter(adapter);
                }
                // Builds the overlay animation for MyApplication.currentTitle. It restarts
                // playback only when the preview is idle and a save dialog exists and is not
                // showing.
                refreshPreview(true);
                adapter.setOnItemClickListener(position -> {
                    try {
                        // A tap makes the tapped folder current and always restarts the preview,
                        // since refreshPreview(false) skips the idle check.
                        MyApplication.currentTitle = allItem[position].getName();
                        refreshPreview(false);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Setup for effect 16: depth 8, direction 1, a fresh Camera and Matrix; renderBlendStep passes
     * both slides itself.
     */
    public void setCameraFlipRight() {
        TransitionEffects.depth = 8;
        TransitionEffects.direction = 1;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
    }

    /**
     * Mask for effect 20: a centered plus sign. The vertical arm has half-width
     * width/(2·steps)·progress and the horizontal arm half-height height/(2·steps)·progress, so at
     * progress equal to steps both arms span the bitmap and cover it.
     */
    public Bitmap createStarBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = w / (steps * 2.0F) * step;
        float h = height;
        float yOffset = h / (steps * 2.0F) * step;
        Path path = new Path();
        float centerX = w / 2.0F;
        float right = centerX + xOffset;
        path.moveTo(right, 0.0F);
        float centerY = h / 2.0F;
        float top = centerY - yOffset;
        path.lineTo(right, top);
        path.lineTo(w, top);
        float bottom = centerY + yOffset;
        path.lineTo(w, bottom);
        path.lineTo(right, bottom);
        path.lineTo(right, h);
        float left = centerX - xOffset;
        path.lineTo(left, h);
        path.lineTo(left, top);
        path.lineTo(0.0F, top);
        path.lineTo(0.0F, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Mask for effect 36: left and right strips xOffset wide, with top and bottom bands yOffset
     * tall between them, all closing in from the edges by half a step's share per step until they
     * cover the bitmap at progress equal to steps. The fill closes the open subpaths.
     */
    public Bitmap createGridBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = w / (steps * 2.0F) * step;
        float h = height;
        float yOffset = h / (steps * 2.0F) * step;
        Path path = new Path();
        path.moveTo(0.0F, 0.0F);
        path.lineTo(0.0F, h);
        path.lineTo(xOffset, h);
        path.lineTo(xOffset, 0.0F);
        path.moveTo(w, h);
        path.lineTo(w, 0.0F);
        float right = w - xOffset;
        path.lineTo(right, 0.0F);
        path.lineTo(right, h);
        path.moveTo(xOffset, yOffset);
        path.lineTo(xOffset, 0.0F);
        path.lineTo(right, 0.0F);
        path.lineTo(right, yOffset);
        float bottom = h - yOffset;
        path.moveTo(xOffset, bottom);
        path.lineTo(xOffset, h);
        path.lineTo(right, h);
        path.lineTo(right, bottom);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Frame of effect 1: the turn step runs backwards from maxProgress over the bitmaps set by
     * setupTurnForward; no slides are passed, because setTurnBitmaps already holds them.
     */
    public Bitmap renderShapeStep(int progress) {
        TransitionEffects.setTurnStep(TransitionEffects.maxProgress - progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawTurn(new Canvas(output));
        return output;
    }

    /**
     * Frame of effect 17: forward step, slides in given order, last flag true, the same drawing as
     * renderBlendStep.
     */
    public Bitmap renderFadeStep(Bitmap first, Bitmap second, int progress) {
        TransitionEffects.setStep(progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawTransition(first, second, new Canvas(output), true);
        return output;
    }

    /**
     * Setup for effect 1: depth 8, direction 1, with the incoming slide passed to setTurnBitmaps
     * first.
     */
    public void setupTurnForward(Bitmap first, Bitmap second) {
        TransitionEffects.depth = 8;
        TransitionEffects.direction = 1;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
        TransitionEffects.setTurnBitmaps(second, first);
    }

    /**
     * Setup for effect 17: depth 1, direction 8, the same values as setCameraFlipBack and
     * setCameraFlipAlt.
     */
    public void setCameraFlipTop() {
        TransitionEffects.depth = 1;
        TransitionEffects.direction = 8;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
    }

    public void applyTextPaint() {
        Paint paint = new Paint();
        paint.setTextSize(50.0F);
        paint.setColor(Color.RED);
    }

    /**
     * Returns true in every case, so the checks that call it never stop a render; stopping comes
     * from renderInterrupted and restartRequested.
     */
    public final boolean isNotCancelled() {
        return true;
    }

    /**
     * Mask for effect 21: a lens between the bottom-left and top-right corners made of two cubic
     * curves, whose control points move out from the center along the other diagonal by
     * width/steps and height/steps per step. Those are integer divisions: width 400 with steps 30
     * gives 13 per step, not 13.33.
     */
    public Bitmap createLeafBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int steps = ImageMath.steps;
        float xOffset = width / steps * progress;
        float yOffset = height / steps * progress;
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        float h = height;
        path.moveTo(0.0F, h);
        float w = width;
        float centerX = w / 2.0F;
        float centerY = h / 2.0F;
        path.cubicTo(0.0F, h, centerX - xOffset, centerY - yOffset, w, 0.0F);
        path.cubicTo(w, 0.0F, centerX + xOffset, centerY + yOffset, 0.0F, h);
        path.close();
        canvas.drawPath(path, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Frame of effect 2: forward turn step over the bitmaps set by setupTurnBackward.
     */
    public Bitmap renderFrame(int progress) {
        TransitionEffects.setTurnStep(progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawTurn(new Canvas(output));
        return output;
    }

    /**
     * Mask for effect 37: ten horizontal bands, each height/10 tall and filled downward from its
     * top by progress·bandHeight/steps. At height 400 each band is 40 px, and halfway through the
     * steps 20 px of each is black. Rect truncates the edges to whole pixels.
     */
    public Bitmap createHorizontalStripesBitmap(int width, int height, int progress) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float stripeHeight = height / 10.0F;
        float fill = progress * stripeHeight / ImageMath.steps;
        for (int i = 0; i < 10; i++) {
            float top = i * stripeHeight;
            canvas.drawRect(new Rect(0, (int) top, width, (int) (top + fill)), paint);
        }
        applyTextPaint();
        return bitmap;
    }

    /**
     * Setup for effect 2: depth 8, direction 0, with the outgoing slide passed first, the reverse
     * of setupTurnForward.
     */
    public void setupTurnBackward(Bitmap first, Bitmap second) {
        TransitionEffects.depth = 8;
        TransitionEffects.direction = 0;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
        TransitionEffects.setTurnBitmaps(first, second);
    }

    /**
     * Frame of effect 18: backwards step, slides reversed, last flag true, the same drawing as
     * renderCameraStep.
     */
    public Bitmap renderReverseStep(Bitmap first, Bitmap second, int progress) {
        TransitionEffects.setStep(TransitionEffects.maxProgress - progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawTransition(second, first, new Canvas(output), true);
        return output;
    }

    /**
     * Mask for effect 22: the bitmap is filled black and a centered circle cleared, since SRC_OUT
     * over an opaque destination leaves nothing. Its radius falls from maxSize at progress 0 to
     * zero at progress equal to steps, so the incoming slide appears at the edges and closes
     * toward the center.
     */
    public Bitmap createRingBitmap(int width, int height, int progress) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float maxSize = ImageMath.diagonal(width * 2, height * 2);
        float currentSize = maxSize / ImageMath.steps * progress;
        paint.setColor(Color.BLACK);
        canvas.drawColor(Color.BLACK);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawCircle(width / 2.0F, height / 2.0F, maxSize - currentSize, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Setup for effect 18: depth 1, direction 8, a fresh Camera and Matrix.
     */
    public void setCameraFlipBack() {
        TransitionEffects.depth = 1;
        TransitionEffects.direction = 8;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
    }

    /**
     * Frame of effect 3: backwards step, slides reversed, last flag false, the same drawing as
     * renderCameraTransition.
     */
    public Bitmap renderFlipStep(Bitmap first, Bitmap second, int progress) {
        TransitionEffects.setStep(TransitionEffects.maxProgress - progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawTransition(second, first, new Canvas(output), false);
        return output;
    }

    /**
     * Mask for effect 38: ten vertical columns, each width/10 wide and filled from its left edge;
     * at width 720 each column is 72 px and gains 72/steps px per step.
     */
    public Bitmap createVerticalStripesBitmap(int width, int height, int progress) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float stripeWidth = width / 10.0F;
        float fill = progress * (stripeWidth / ImageMath.steps);
        for (int i = 0; i < 10; i++) {
            float left = i * stripeWidth;
            canvas.drawRect(new Rect((int) left, 0, (int) (left + fill), height), paint);
        }
        applyTextPaint();
        return bitmap;
    }

    /**
     * Setup for effect 3: direction 1 and depth 8, the same values as setCameraFlipDefault.
     */
    public void setCameraFlipSide() {
        TransitionEffects.direction = 1;
        TransitionEffects.depth = 8;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
    }

    /**
     * Mask for effect 39: a circle centered on the top-left corner whose radius grows by the
     * diagonal divided by steps per step, reaching the far corner at progress equal to steps. The
     * int products stay small: 720·720 + 1280·1280 is 2,156,800.
     */
    public Bitmap createTopLeftCircleBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(0.0F, 0.0F,
                (float) Math.sqrt(width * width + height * height) / ImageMath.steps * progress, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Mask for effect 23: a circle centered on the bottom-left corner whose radius grows by a
     * twenty-first of the diagonal per step whatever ImageMath.steps is, about 26.9 px at 400x400,
     * so it covers the bitmap at progress 21.
     */
    public Bitmap createBottomLeftCircleBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(0.0F, height,
                (float) Math.sqrt(width * width + height * height) / 21.0F * progress, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Mask for effect 40: the top half is swept in from the left and is full at progress steps/2;
     * then the bottom half is swept in from the right. With steps 20 the top is full at 10, and
     * the bottom starts at 11 (threshold 10.5) at width w/9.5, growing that much per whole step.
     */
    public Bitmap createSplitRectBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float halfSteps = ImageMath.steps / 2.0F;
        float w = width;
        float step = progress;
        float h = height;
        float centerY = h / 2.0F;
        canvas.drawRoundRect(new RectF(0.0F, 0.0F, w / (ImageMath.steps / 2.0F) * step, centerY), 0.0F, 0.0F, paint);
        if (step >= 0.5F + halfSteps) {
            canvas.drawRoundRect(new RectF(w - (int) (step - halfSteps) * (w / ((ImageMath.steps - 1) / 2.0F)),
                    centerY, w, h), 0.0F, 0.0F, paint);
        }
        return bitmap;
    }

    /**
     * Mask for effect 41: a circle centered on the top-right corner, growing like the top-left
     * one.
     */
    public Bitmap createTopRightCircleBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(width, 0.0F,
                (float) Math.sqrt(width * width + height * height) / ImageMath.steps * progress, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Frame of effects 0 and 4: forward step, slides in given order, last flag false, the same
     * drawing as renderFlipTransitionB.
     */
    public Bitmap renderFlipTransition(Bitmap first, Bitmap second, int progress) {
        TransitionEffects.setStep(progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawTransition(first, second, new Canvas(output), false);
        return output;
    }

    /**
     * Mask for effect 42: four rectangles growing in from the corners, each xOffset by yOffset
     * with half a step's share per step; at progress equal to steps each is half the width by half
     * the height, and together they cover the bitmap.
     */
    public Bitmap createCornerBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = w / (steps * 2.0F) * step;
        float h = height;
        float yOffset = h / (steps * 2.0F) * step;
        Path path = new Path();
        path.moveTo(0.0F, 0.0F);
        path.lineTo(xOffset, 0.0F);
        path.lineTo(xOffset, yOffset);
        path.lineTo(0.0F, yOffset);
        path.lineTo(0.0F, 0.0F);
        path.close();
        path.moveTo(w, 0.0F);
        float right = w - xOffset;
        path.lineTo(right, 0.0F);
        path.lineTo(right, yOffset);
        path.lineTo(w, yOffset);
        path.lineTo(w, 0.0F);
        path.close();
        path.moveTo(w, h);
        path.lineTo(right, h);
        float bottom = h - yOffset;
        path.lineTo(right, bottom);
        path.lineTo(w, bottom);
        path.lineTo(w, h);
        path.close();
        path.moveTo(0.0F, h);
        path.lineTo(xOffset, h);
        path.lineTo(xOffset, bottom);
        path.lineTo(0.0F, bottom);
        path.lineTo(0.0F, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Setup for effects 0 and 4: depth 8, direction 1, a fresh Camera and Matrix; the frame helper
     * passes both slides itself.
     */
    public void setCameraFlipDefault() {
        TransitionEffects.depth = 8;
        TransitionEffects.direction = 1;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
    }

    /**
     * Mask for effect 43: four triangles from the center, each sweeping along one edge (bottom
     * from the left, right from the bottom, top from the right, left from the top) by width/steps
     * or height/steps per step. At progress equal to steps each reaches the next corner and
     * together they cover the bitmap.
     */
    public Bitmap createTriangleBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = w / steps * step;
        float h = height;
        float yOffset = h / steps * step;
        Path path = new Path();
        float centerX = w / 2.0F;
        float centerY = h / 2.0F;
        path.moveTo(centerX, centerY);
        path.lineTo(0.0F, h);
        path.lineTo(xOffset, h);
        path.close();
        path.moveTo(centerX, centerY);
        path.lineTo(w, h);
        path.lineTo(w, h - yOffset);
        path.close();
        path.moveTo(centerX, centerY);
        path.lineTo(w, 0.0F);
        path.lineTo(w - xOffset, 0.0F);
        path.close();
        path.moveTo(centerX, centerY);
        path.lineTo(0.0F, 0.0F);
        path.lineTo(0.0F, yOffset);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Mask for effect 24: a centered circle whose radius grows by ImageMath.diagonal(2·width,
     * 2·height)/steps per step.
     */
    public Bitmap createCircleBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(width / 2.0F, height / 2.0F,
                ImageMath.diagonal(width * 2, height * 2) / ImageMath.steps * progress, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Mask for effect 44: right triangles in the top-left and bottom-right corners, with legs
     * growing by width/steps and height/steps per step; at progress equal to steps each is half
     * the bitmap and together they cover it.
     */
    public Bitmap createDiagonalTrianglesBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = w / steps * step;
        float h = height;
        float yOffset = h / steps * step;
        Path path = new Path();
        path.moveTo(0.0F, yOffset);
        path.lineTo(xOffset, 0.0F);
        path.lineTo(0.0F, 0.0F);
        path.close();
        path.moveTo(w - xOffset, h);
        path.lineTo(w, h - yOffset);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Frame of effect 5: forward step, slides in given order, last flag false.
     */
    public Bitmap renderFlipTransitionB(Bitmap first, Bitmap second, int progress) {
        TransitionEffects.setStep(progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawTransition(first, second, new Canvas(output), false);
        return output;
    }

    /**
     * Mirror of createDiagonalTrianglesBitmap, growing from the bottom-left and top-right corners.
     */
    public Bitmap createAntiDiagonalTrianglesBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = w / steps * step;
        float h = height;
        float yOffset = h / steps * step;
        Path path = new Path();
        path.moveTo(0.0F, h - yOffset);
        path.lineTo(xOffset, h);
        path.lineTo(0.0F, h);
        path.close();
        path.moveTo(w - xOffset, 0.0F);
        path.lineTo(w, yOffset);
        path.lineTo(w, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Setup for effect 5: depth 1, direction 8, a fresh Camera and Matrix.
     */
    public void setCameraFlipAlt() {
        TransitionEffects.depth = 1;
        TransitionEffects.direction = 8;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
    }

    /**
     * A new dialog for each export. Its progress views are found here and then written by both
     * renderers' progress steps and by FFmpeg's statistics callback; a native ad fills its banner
     * container. Failures are logged, which can leave these fields null.
     */
    public void showSaveDialog() {
        try {
            saveDialog = new Dialog(this);
            saveDialog.setContentView(R.layout.custom_dialog_save_video);
            saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            saveDialog.setCancelable(false);
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            saveProgressBar = (SeekBar) saveDialog.findViewById(R.id.seekbarProgress);
            saveProgressText = (TextView) saveDialog.findViewById(R.id.txtvlu);
            AppManage.getInstance(this).show_NATIVE((ViewGroup) saveDialog.findViewById(R.id.banner_container),
                    (TextView) saveDialog.findViewById(R.id.txtNoSpace), AppManage.ADMOB_N1, AppManage.FACEBOOK_N1);
            saveProgressBar.setMax(100);
            saveDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mask for effects 19 and 25: a circle centered on the bottom-right corner whose radius grows
     * by the diagonal divided by steps per step.
     */
    public Bitmap createDiamondBitmapRadial(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(width, height,
                (float) Math.sqrt(width * width + height * height) / ImageMath.steps * progress, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Frame of effect 6: backwards step, slides reversed, last flag false, the same drawing as
     * renderFlipStep.
     */
    public Bitmap renderCameraTransition(Bitmap first, Bitmap second, int progress) {
        TransitionEffects.setStep(TransitionEffects.maxProgress - progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawTransition(second, first, new Canvas(output), false);
        return output;
    }

    /**
     * Setup for effect 6: depth 8, direction 0, a fresh Camera and Matrix.
     */
    public void setCameraFlipEdge() {
        TransitionEffects.depth = 8;
        TransitionEffects.direction = 0;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
    }

    /**
     * Releases the player it replaces, then creates a looping player for Video_music.mp3 when that
     * file exists, otherwise for the bundled default track. Only the default path sets the
     * duration label.
     */
    public void setupMediaPlayer(Activity activity) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (!StorageHelper.magicDir.exists()) {
            StorageHelper.magicDir.mkdir();
        }
        File audioDir = new File(StorageHelper.magicDir, ".temp_audio");
        if (!audioDir.exists()) {
            audioDir.mkdir();
        }
        // The chosen track lives under this name; copyDefaultAudio deletes it when the delete icon
        // is tapped.
        File audioFile = new File(audioDir, "Video_music.mp3");
        if (audioFile.exists()) {
            mediaPlayer = MediaPlayer.create(activity, Uri.parse(audioFile.getAbsolutePath()));
            mediaPlayer.setLooping(true);
            return;
        }
        mediaPlayer = MediaPlayer.create(activity, R.raw._2);
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                txtDurationOfSong.setText(AppUtils.formatDuration("" + player.getDuration()));
            }
        });
    }

    /**
     * Mask for effect 26: a centered diamond whose half-diagonals grow by width/steps and
     * height/steps per step. At progress equal to steps they equal the width and height, and the
     * diamond's edges pass exactly through the corners, covering the bitmap.
     */
    public Bitmap createDiamondFrame(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        float w = width;
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = w / steps * step;
        float h = height;
        float yOffset = h / steps * step;
        float centerX = w / 2.0F;
        float centerY = h / 2.0F;
        float top = centerY - yOffset;
        path.moveTo(centerX, top);
        path.lineTo(centerX + xOffset, centerY);
        path.lineTo(centerX, yOffset + centerY);
        path.lineTo(centerX - xOffset, centerY);
        path.lineTo(centerX, top);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Frame of effect 7: backwards step, drawing the parts set by setupQuarterFlipReverse.
     */
    public Bitmap renderSlideFrameB(int progress) {
        TransitionEffects.setStep(TransitionEffects.maxProgress - progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawParts(new Canvas(output));
        return output;
    }

    /**
     * Writes the bitmap as PNG at quality 100 to a new temp path. The path is returned even when
     * the file could not be opened.
     */
    public String saveBitmapToTemp(Bitmap bitmap) {
        String path = createTempPngPath();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Setup for effect 7: depth 4, direction 1, incoming slide passed to setParts first.
     */
    public void setupQuarterFlipReverse(Bitmap first, Bitmap second) {
        TransitionEffects.depth = 4;
        TransitionEffects.direction = 1;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
        TransitionEffects.setParts(second, first);
    }

    /**
     * Mask for effect 27: the reverse of createDiamondFrame. The bitmap is black except for a
     * centered diamond cleared with SRC_OUT, whose half-diagonals shrink from the full width and
     * height at progress 0 to zero at progress equal to steps, so the incoming slide closes in
     * from the edges.
     */
    public Bitmap createRingMask(int width, int height, int progress) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Path path = new Path();
        float w = width;
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = w - w / steps * step;
        float h = height;
        float yOffset = h - h / steps * step;
        float centerX = w / 2.0F;
        float centerY = h / 2.0F;
        float top = centerY - yOffset;
        path.moveTo(centerX, top);
        path.lineTo(centerX + xOffset, centerY);
        path.lineTo(centerX, yOffset + centerY);
        path.lineTo(centerX - xOffset, centerY);
        path.lineTo(centerX, top);
        path.close();
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawPath(path, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Lights the chosen duration, stores it and restarts the preview. Frames are not rendered
     * again: the duration changes only the preview tick delay and the export frame rate.
     */
    public void onDurationSelected(float duration) {
        llEditMore.setVisibility(View.GONE);
        // All seven dividers go back to the unselected color before one is lit.
        div1.setBackgroundColor(Color.parseColor("#202346"));
        div2.setBackgroundColor(Color.parseColor("#202346"));
        div3.setBackgroundColor(Color.parseColor("#202346"));
        div4.setBackgroundColor(Color.parseColor("#202346"));
        div5.setBackgroundColor(Color.parseColor("#202346"));
        div6.setBackgroundColor(Color.parseColor("#202346"));
        div7.setBackgroundColor(Color.parseColor("#202346"));
        // Exact float compares work because every caller passes one of the seven literals; any
        // other value lights no divider but is still stored.
        if (duration == 1.0) {
            div1.setBackgroundColor(getResources().getColor(R.color.white));
            durationSeekBar.setProgress(0);
        } else if (duration == 1.5F) {
            div2.setBackgroundColor(getResources().getColor(R.color.white));
            durationSeekBar.setProgress(10);
        } else if (duration == 2.0F) {
            div3.setBackgroundColor(getResources().getColor(R.color.white));
            durationSeekBar.setProgress(20);
        } else if (duration == 2.5F) {
            div4.setBackgroundColor(getResources().getColor(R.color.white));
            durationSeekBar.setProgress(30);
        } else if (duration == 3.0F) {
            div5.setBackgroundColor(getResources().getColor(R.color.white));
            durationSeekBar.setProgress(40);
        } else if (duration == 3.5F) {
            div6.setBackgroundColor(getResources().getColor(R.color.white));
            durationSeekBar.setProgress(50);
        } else if (duration == 4.0F) {
            div7.setBackgroundColor(getResources().getColor(R.color.white));
            durationSeekBar.setProgress(60);
        }
        selectedDuration = duration;
        pausePlayback();
        restartPreview();
    }

    /**
     * Frame of effect 8: forward step, drawing the parts set by setupQuarterFlip.
     */
    public Bitmap renderRotateFrame(int progress) {
        TransitionEffects.setStep(progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawParts(new Canvas(output));
        return output;
    }

    /**
     * Replaces the view's image with a 400 by 400 copy of its bitmap whatever the aspect ratio.
     * The drawable must be a BitmapDrawable or the cast throws; an empty view is left alone.
     */
    public void scaleImageTo400(ImageView view) {
        if (view.getDrawable() == null) {
            return;
        }
        view.setImageBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) view.getDrawable()).getBitmap(), 400, 400,
                false));
    }

    /**
     * Setup for effect 8: depth 4, direction 1, outgoing slide passed first.
     */
    public void setupQuarterFlip(Bitmap first, Bitmap second) {
        TransitionEffects.depth = 4;
        TransitionEffects.direction = 1;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
        TransitionEffects.setParts(first, second);
    }

    /**
     * null clears the frame; any other bitmap is first scaled to the export size.
     */
    public void setFrameBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            frameImage.setImageBitmap(null);
        } else {
            showScaledFrame(bitmap);
        }
    }

    /**
     * Mask for effect 28: four ovals centered on the edges, each reaching xOffset or yOffset into
     * the bitmap and growing by half a step's share per step, drawn with ImageMath.maskPaint.
     */
    public Bitmap createOvalCross(int width, int height, int progress) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float h = height;
        float step = progress;
        int steps = ImageMath.steps;
        float yOffset = h / (steps * 2.0F) * step;
        float w = width;
        float xOffset = w / (steps * 2.0F) * step;
        RectF left = new RectF(-xOffset, 0.0F, xOffset, h);
        RectF top = new RectF(0.0F, -yOffset, w, yOffset);
        RectF right = new RectF(w - xOffset, 0.0F, xOffset + w, h);
        RectF bottom = new RectF(0.0F, h - yOffset, w, yOffset + h);
        canvas.drawOval(left, ImageMath.maskPaint);
        canvas.drawOval(top, ImageMath.maskPaint);
        canvas.drawOval(right, ImageMath.maskPaint);
        canvas.drawOval(bottom, ImageMath.maskPaint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Rebuilds the overlay animation for the theme named by MyApplication.currentTitle, then
     * restarts the preview unless onlyIfIdle finds it busy.
     */
    public void refreshPreview(boolean onlyIfIdle) {
        pausePlayback();
        File folderPath = new File(AppDirectories.getThemeZipDirectory(this));
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        if (folderPath.exists() && folderPath.listFiles().length > 0) {
            selectedFolderPath = folderPath.getAbsolutePath() + "/" + MyApplication.currentTitle;
            File[] allItem = new File(selectedFolderPath).listFiles();
            ArrayList<String> fnames = new ArrayList<>();
            for (File strFile : allItem) {
                // Any path containing "thumb" is skipped, which drops every file if the theme
                // directory's own path contains it.
                if (!strFile.getAbsolutePath().contains("thumb")) {
                    fnames.add(strFile.getAbsolutePath());
                }
            }
            Collections.sort(fnames, (a, b) -> a.compareToIgnoreCase(b));
            ArrayList<String> overlayPaths = new ArrayList<>();
            // Only the count of remaining files is used: n files give d1.png to d(n-1).png, so 11
            // files give d1 to d10. The sorted names are not passed on.
            for (int i = 1; i < fnames.size(); i++) {
                overlayPaths.add(selectedFolderPath + "/d" + i + ".png");
            }
            // The new animation replaces the old one without being played; restartPreview plays
            // it.
            slideshowPreview = SlideshowHelper.with(this).animate(overlayImage, overlayPaths, 20);
        }
        // With onlyIfIdle, the preview restarts only if an animation exists, playback is on, and a
        // save dialog exists and is not showing. On first load saveDialog is still null, so the
        // call from loadVideoFolders only builds the animation.
        if (onlyIfIdle) {
            if (slideshowPreview == null || !canPlay) {
                return;
            }
            Dialog dialog = this.saveDialog;
            if (dialog == null || dialog.isShowing()) {
                return;
            }
        }
        restartPreview();
    }

    /**
     * Frame of effect 9: forward step, drawing the parts set by setupQuarterFlipFlat.
     */
    public Bitmap renderFadeFrame(int progress) {
        TransitionEffects.setStep(progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawParts(new Canvas(output));
        return output;
    }

    /**
     * Setup for effect 9: depth 4, direction 0, outgoing slide passed first.
     */
    public void setupQuarterFlipFlat(Bitmap first, Bitmap second) {
        TransitionEffects.depth = 4;
        TransitionEffects.direction = 0;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
        TransitionEffects.setParts(first, second);
    }

    /**
     * Mask for effect 29: two diagonal bands, top-left to bottom-right and top-right to
     * bottom-left, each growing by half a step's share per step, so their offsets reach half the
     * width and height at progress equal to steps.
     */
    public Bitmap createHexagonBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = w / (steps * 2.0F) * step;
        float h = height;
        float yOffset = h / (steps * 2.0F) * step;
        Path path = new Path();
        path.moveTo(0.0F, yOffset);
        path.lineTo(0.0F, 0.0F);
        path.lineTo(xOffset, 0.0F);
        float bottom = h - yOffset;
        path.lineTo(w, bottom);
        path.lineTo(w, h);
        float right = w - xOffset;
        path.lineTo(right, h);
        path.lineTo(0.0F, yOffset);
        path.close();
        path.moveTo(right, 0.0F);
        path.lineTo(w, 0.0F);
        path.lineTo(w, yOffset);
        path.lineTo(xOffset, h);
        path.lineTo(0.0F, h);
        path.lineTo(0.0F, bottom);
        path.lineTo(right, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Starts the current player only if it is not already playing; any exception is printed to
     * standard output.
     */
    public void resumeAudio() {
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            System.out.println("audioStream release exception: " + e.toString());
        }
    }

    /**
     * Frame of effect 10: backwards step, drawing the parts set by setupQuarterFlipFlatReverse.
     */
    public Bitmap renderBlendFrame(int progress) {
        TransitionEffects.setStep(TransitionEffects.maxProgress - progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawParts(new Canvas(output));
        return output;
    }

    /**
     * Setup for effect 10: depth 4, direction 0, incoming slide passed first.
     */
    public void setupQuarterFlipFlatReverse(Bitmap first, Bitmap second) {
        TransitionEffects.depth = 4;
        TransitionEffects.direction = 0;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
        TransitionEffects.setParts(second, first);
    }

    /**
     * Mask for effect 30: a centered vertical shape with half-width xOffset at the top and bottom
     * edges, narrowing to xOffset/2 between height/6 and five sixths of the height. width/steps,
     * width/2 and height/6 use integer division.
     */
    public Bitmap createStarShape(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int steps = ImageMath.steps;
        float xOffset = width / steps * progress;
        int rowHeight = height / steps;
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        float centerX = width / 2;
        path.moveTo(centerX, 0.0F);
        float left = centerX - xOffset;
        path.lineTo(left, 0.0F);
        float halfOffset = xOffset / 2.0F;
        float innerLeft = centerX - halfOffset;
        int sixth = height / 6;
        float top = sixth;
        path.lineTo(innerLeft, top);
        float bottom = height - sixth;
        path.lineTo(innerLeft, bottom);
        float h = height;
        path.lineTo(left, h);
        float right = xOffset + centerX;
        path.lineTo(right, h);
        float innerRight = centerX + halfOffset;
        path.lineTo(innerRight, bottom);
        path.lineTo(innerRight, top);
        path.lineTo(right, 0.0F);
        path.lineTo(left, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Handles results with RESULT_OK only: 100 names a theme folder, 101 returns from the audio
     * picker, 444 names a sticker folder, 4444 returns from the photo editor, and 5555 from the
     * text editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // The result is a folder name inside the theme directory; it becomes the current
                // theme before the list is rebuilt.
                if (data != null && data.hasExtra("result")) {
                    String folderName = data.getStringExtra("result");
                    File selectedFolder = new File(AppDirectories.getThemeZipDirectory(this) + "/" + folderName);
                    selectedFolderPath = selectedFolder.getAbsolutePath();
                    MyApplication.currentTitle = selectedFolder.getName();
                }
                loadVideoFolders();
            } else if (requestCode == 101) {
                // music management result
                boolean trimAudio = data.getBooleanExtra("result", false);
                // The flag from the audio screen is stored in the application, and the player is
                // rebuilt so a new Video_music.mp3 is picked up.
                MyApplication.getInstance().isLoading = trimAudio;
                setupMediaPlayer(this);
                hideAllTabs();
            } else if (requestCode == 444) {
                // Categories are read again, and each category whose thumb path contains the
                // result string is made the only selected one, with its stickers loaded; if
                // several match, the last one stays selected.
                loadStickerCategories();
                String resultPath = data.getStringExtra("result");
                for (int ci = 0; ci < stickerCategories.size(); ci++) {
                    if (stickerCategories.get(ci).getPath().contains(resultPath)) {
                        for (int ni = 0; ni < stickerCategories.size(); ni++) {
                            stickerCategories.get(ni).setSelected(false);
                        }
                        stickerCategories.get(ci).setSelected(true);
                        loadStickerFolder(resultPath);
                        restartPreview();
                        stickerAdapter.notifyDataSetChanged();
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == 4444) {
                hideAllTabs();
                // New or reordered photos: the effect goes back to random basic, slides is read
                // again from the application, and every frame is rendered anew; startRendering
                // clears the renderInterrupted flag set when the editor opened.
                selectedEffect = 0;
                slides = new ArrayList<>();
                slides = MyApplication.getInstance().getSelectedMedia();
                startRendering();
            } else if (requestCode == 5555) {
                // text sticker created in TextActivity
                FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
                // Same steps as addStickerFromPath, with the bitmap taken from
                // TextActivity.screenshotBitmap.
                textStickerView = (ClgSingleFingerView) layout.getChildAt(layout.getChildCount() - 1);
                textStickerView.setTag(new StickerTag(AppUtils.stickerItems.size(), ""));
                ArrayList<StickerItem> items = AppUtils.stickerItems;
                items.add(new StickerItem(textStickerView, items.size()));
                AppUtils.selectedStickerIndex = AppUtils.stickerItems.size() - 1;
                BitmapDrawable drawable = new BitmapDrawable(getResources(), TextActivity.screenshotBitmap);
                textStickerView.setDrawable(drawable);
                textStickerView.initBounds();
                for (int all = 0; all < AppUtils.stickerItems.size(); all++) {
                    AppUtils.stickerItems.get(all).view.hideBorder();
                }
            }
        }
    }

    /**
     * Stops the render and playback before the user answers; Cancel resumes neither.
     */
    @Override
    public void onBackPressed() {
        renderInterrupted = true;
        pausePlayback();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("If you leave this page your changes will be lost.\n\nAre you sure want to Exit ?");
        builder.setTitle("Confirmation");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", (dialog, id) -> {
            // Yes finishes this screen and the two earlier screens of the flow, then clears the
            // shared path lists and the temp images.
            super.onBackPressed();
            Activity arrangeActivity = ArrangePhotosActivity.instance;
            if (arrangeActivity != null) {
                arrangeActivity.finish();
            }
            Activity galleryActivity = GalleryActivity.currentActivity;
            if (galleryActivity != null) {
                galleryActivity.finish();
            }
            MyApplication.imagePaths.clear();
            MyApplication.tempPaths.clear();
            StorageHelper.clearTempImages();
            MyApplication.imagePaths.clear();
        });
        builder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crd_export:
                MyApplication.animateButtonPress(findViewById(R.id.crd_export));
                pausePlayback();
                // The export waits for the interstitial's callback before it starts.
                AppManage.getInstance(this).show_INTERSTIAL(this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // If the render is still running when prepareExport runs, this tells the
                        // render thread to write the list and start the export itself, after the
                        // save dialog exists.
                        writeConcatList = true;
                        prepareExport();
                    }
                }, AppManage.app_innerClickCntSwAd);
                break;

            case R.id.img_editor_Back:
                MyApplication.animateButtonPress(findViewById(R.id.img_editor_Back));
                onBackPressed();
                break;

            // The processing panel is clickable with no action, so taps on it stop there.
            case R.id.lin_process:
                break;

            case R.id.rel_PlayPause:
            case R.id.img_PlayPause:
                // canPlay doubles as the play state.
                if (canPlay) {
                    pausePlayback();
                } else {
                    restartPreview();
                }
                break;

            case R.id.defalt_square:
                resetAspectTabs();
                defalt_square.setColorFilter(getResources().getColor(R.color.transparent));
                aspectRatio = "square";
                txt_square.setTextColor(getResources().getColor(R.color.colorBlack));
                // If the last render has finished, a new one starts now; otherwise the running one
                // is flagged and starts over when its loop ends. Tapping square while square is
                // chosen still renders again.
                if (pendingRestart) {
                    pendingRestart = false;
                    startRendering();
                } else {
                    restartRequested = true;
                }
                break;

            case R.id.lin_addStickers_clik:
                MyApplication.animateButtonPress(findViewById(R.id.lin_addStickers_clik));
                pausePlayback();
                hideAllTabs();
                imgaddstrickers.setColorFilter(getResources().getColor(R.color.white));
                txtaddsticker.setTextColor(getResources().getColor(R.color.white));
                llEdititem.setVisibility(View.VISIBLE);
                llEditMore.setVisibility(View.GONE);
                stickerList.setVisibility(View.VISIBLE);
                stickerLayout.setVisibility(View.VISIBLE);
                // A new adapter over stickerPaths is made each time the tab opens, and
                // setupStickerAdapter attaches the tap handler to it.
                stickerAdapter = new StickerAdapter(stickerPaths);
                stickerList.setAdapter(stickerAdapter);
                setupStickerAdapter();
                break;

            case R.id.lin_addText_clik:
                MyApplication.animateButtonPress(findViewById(R.id.lin_addText_clik));
                hideAllTabs();
                // The finished text sticker comes back through request 5555.
                startActivityForResult(new Intent(this, TextActivity.class), 5555);
                break;

            case R.id.lin_duration_clik:
                MyApplication.animateButtonPress(findViewById(R.id.lin_duration_clik));
                hideAllTabs();
                imgduration.setColorFilter(getResources().getColor(R.color.white));
                txtduration.setTextColor(getResources().getColor(R.color.white));
                llEdititem.setVisibility(View.VISIBLE);
                llEditMore.setVisibility(View.GONE);
                lin_duration_item.setVisibility(View.VISIBLE);
                break;

            case R.id.lin_img_AddImage:
                MyApplication.animateButtonPress(findViewById(R.id.lin_img_AddImage));
                hideAllTabs();
                imgAddImage.setColorFilter(getResources().getColor(R.color.white));
                txtAddImage.setTextColor(getResources().getColor(R.color.white));
                // The render stops before the photo editor opens; request 4444 renders again when
                // it returns.
                renderInterrupted = true;
                startActivityForResult(new Intent(this, ArrangePhotosActivity.class).putExtra("isFromEditor", true),
                        4444);
                break;

            case R.id.lin_img_AddMusic_click:
                MyApplication.animateButtonPress(findViewById(R.id.lin_img_AddMusic_click));
                hideAllTabs();
                imgAddMusic.setColorFilter(getResources().getColor(R.color.white));
                txtAddMusic.setTextColor(getResources().getColor(R.color.white));
                // The music tab shows only the change-music row.
                llChangeMusic.setVisibility(View.VISIBLE);
                break;

            case R.id.lin_img_Effect_click:
                MyApplication.animateButtonPress(findViewById(R.id.lin_img_Effect_click));
                hideAllTabs();
                imgEffect.setColorFilter(getResources().getColor(R.color.white));
                txtEffect.setTextColor(getResources().getColor(R.color.white));
                lineffcetitem.setVisibility(View.VISIBLE);
                break;

            case R.id.lin_img_Formate_click:
                hideAllTabs();
                imgFormate.setColorFilter(getResources().getColor(R.color.white));
                txtFormate.setTextColor(getResources().getColor(R.color.white));
                lin_formate_item.setVisibility(View.VISIBLE);
                break;

            case R.id.lin_img_Framerecycle_click:
                MyApplication.animateButtonPress(findViewById(R.id.lin_img_Framerecycle_click));
                hideAllTabs();
                imgframerecycle.setColorFilter(getResources().getColor(R.color.white));
                txtframerecycle.setTextColor(getResources().getColor(R.color.white));
                llFrameitem.setVisibility(View.VISIBLE);
                break;

            case R.id.lin_img_Style_click:
                MyApplication.animateButtonPress(findViewById(R.id.lin_img_Style_click));
                hideAllTabs();
                imgStyle.setColorFilter(getResources().getColor(R.color.white));
                txtStyle.setTextColor(getResources().getColor(R.color.white));
                linstyletheme.setVisibility(View.VISIBLE);
                break;

            case R.id.lin_img_editview_click:
                MyApplication.animateButtonPress(findViewById(R.id.lin_img_editview_click));
                hideAllTabs();
                editviewimg.setColorFilter(getResources().getColor(R.color.white));
                edittxt.setTextColor(getResources().getColor(R.color.white));
                llEdititem.setVisibility(View.VISIBLE);
                llEditMore.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order: layout, export flag, slides, player set up through MediaSetupThread, aspect ratio
        // set to square, tempDir wiped, views, themes, then the first render starts before sticker
        // assets are unpacked.
        super.onCreate(savedInstanceState);
        AppUtils.setupFullScreen(this);
        setContentView(R.layout.activity_multiple);
        this.writeConcatList = false;
        inflater = LayoutInflater.from(this);
        slides = MyApplication.getInstance().getSelectedMedia();
        endTimeText = (TextView) findViewById(R.id.tvEndTime);
        // The thread only posts setupMediaPlayer back to the main thread, so the player is built
        // after onCreate returns.
        new MediaSetupThread().start();
        aspectRatio = "square";
        if (aspectRatio.equalsIgnoreCase("horizontal")) {
            canvasWidth = 720;
            canvasHeight = 480;
        } else if (aspectRatio.equalsIgnoreCase("vertical")) {
            canvasWidth = 720;
            canvasHeight = 1280;
        } else if (aspectRatio.equalsIgnoreCase("square")) {
            canvasWidth = 400;
            canvasHeight = 400;
        }
        // tempDir is wiped so frames, lists and overlays from an earlier session are gone before
        // the first render.
        File folder = tempDir;
        if (folder.exists()) {
            StorageHelper.deleteRecursive(folder);
        }
        initViews();
        // theme1 is the starting theme folder name read by refreshPreview.
        MyApplication.currentTitle = "theme1";
        loadVideoFolders();
        startRendering();
        copyStickerAssets();
        loadStickerCategories();
        loadStickerFolder("stiker");
        // Needs at least one sticker folder; the first one in listFiles order starts selected.
        stickerCategories.get(0).setSelected(true);
        initStickerCategories();
    }

    /**
     * Removes the pending ready check and frees the audio player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Runnable readyCheck = this.readyCheckRunnable;
        if (readyCheck != null) {
            Handler handler = this.previewHandler;
            if (handler != null) {
                handler.removeCallbacks(readyCheck);
            }
        }
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            player.pause();
            mediaPlayer.release();
        }
    }

    /**
     * Pauses the preview and audio whenever the screen loses focus; onResume does not start them
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the music label on return from other screens, dimming the delete icon when no
        // track is chosen.
        if (txtTitle != null && MyApplication.getInstance().getMusicData() != null) {
            imgDelete.setAlpha(1.0F);
            txtTitle.setText(MyApplication.getInstance().getMusicData().track_Title);
        } else {
            imgDelete.setAlpha(0.3F);
        }
    }

    /**
     * Frame of effect 11: the shift step runs backwards from maxProgress.
     */
    public Bitmap renderMoveFrame(int progress) {
        TransitionEffects.setShiftStep(TransitionEffects.maxProgress - progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawShift(new Canvas(output));
        return output;
    }

    // Renders the overlay (frame and stickers) to a png and returns its path
    public String renderOverlayToFile() {
        // Only the latest image sticker and text sticker views are held in fields, so these two
        // get their borders hidden before the capture.
        ClgSingleFingerView textView = textStickerView;
        if (textView != null) {
            textView.hideBorder();
        }
        ClgSingleFingerView imageView = stickerView;
        if (imageView != null) {
            imageView.hideBorder();
        }
        return saveBitmapToTemp(captureView(relbitmap));
    }

    /**
     * Setup for effect 11: depth 8, direction 1, incoming slide passed to setParts first.
     */
    public void setupFlipReverse(Bitmap first, Bitmap second) {
        TransitionEffects.depth = 8;
        TransitionEffects.direction = 1;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
        TransitionEffects.setParts(second, first);
    }

    /**
     * Mask for effect 31: four wedges starting at 90, 180, 270 and 360 degrees, each sweeping
     * progress·90/steps degrees. Halfway through the steps each spans 45 degrees, half the disc;
     * at the end they form a full disc of radius ImageMath.diagonal(width, height).
     */
    public Bitmap createPieBitmap(int width, int height, int progress) {
        float radius = ImageMath.diagonal(width, height);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF();
        float centerX = width / 2.0F;
        float centerY = height / 2.0F;
        rect.set(centerX - radius, centerY - radius, centerX + radius, radius + centerY);
        float sweep = progress * (90.0F / ImageMath.steps);
        canvas.drawArc(rect, 90.0F, sweep, true, paint);
        canvas.drawArc(rect, 180.0F, sweep, true, paint);
        canvas.drawArc(rect, 270.0F, sweep, true, paint);
        canvas.drawArc(rect, 360.0F, sweep, true, paint);
        applyTextPaint();
        return bitmap;
    }

    /**
     * Frame of effect 12: forward shift step.
     */
    public Bitmap renderSlideFrame(int progress) {
        TransitionEffects.setShiftStep(progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawShift(new Canvas(output));
        return output;
    }

    /**
     * Refills stickerPaths in place with the files of the named folder, skipping any path
     * containing "thumb". The grid adapter holds this same list, so callers notify it afterwards;
     * a missing folder leaves the list empty.
     */
    public void loadStickerFolder(String folderName) {
        selectedFolderName = folderName;
        stickerPaths.clear();
        File selectedFolder = new File(AppDirectories.getStickerDirectory(this) + "/" + selectedFolderName);
        if (selectedFolder.isDirectory()) {
            for (File imageFile : selectedFolder.listFiles()) {
                if (!imageFile.getAbsolutePath().contains("thumb")) {
                    stickerPaths.add(imageFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Setup for effect 12: depth 8, direction 1, outgoing slide passed first.
     */
    public void setupFlip(Bitmap first, Bitmap second) {
        TransitionEffects.depth = 8;
        TransitionEffects.direction = 1;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
        TransitionEffects.setParts(first, second);
    }

    /**
     * Scales by the larger ratio so the target is filled and centers the overflow: 4000x3000 into
     * 400x400 scales by 0.1333 to 533x400, shifted 66.7 px left. A matching size returns the same
     * object, so recycling the result recycles the source too.
     */
    public Bitmap centerCropBitmap(Bitmap source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        if (sourceWidth == width && sourceHeight == height) {
            return source;
        }
        float targetWidth = width;
        float srcWidth = sourceWidth;
        float targetHeight = height;
        float srcHeight = sourceHeight;
        float scale = Math.max(targetWidth / srcWidth, targetHeight / srcHeight);
        float scaledWidth = srcWidth * scale;
        float scaledHeight = srcHeight * scale;
        float left = (targetWidth - scaledWidth) / 2.0F;
        float top = (targetHeight - scaledHeight) / 2.0F;
        RectF targetRect = new RectF(left, top, scaledWidth + left, scaledHeight + top);
        Bitmap dest = Bitmap.createBitmap(width, height, source.getConfig());
        new Canvas(dest).drawBitmap(source, null, targetRect, null);
        return dest;
    }

    /**
     * Mask for effect 32: each call marks one more random unmarked cell in each column of
     * ImageMath.mosaicGrid and draws every marked cell, so cells build up across calls in that
     * shared grid. Each column must still hold a cell not set to 1, or the retry loop does not
     * end.
     */
    public Bitmap createMosaicBitmap(int width, int height, int progress) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        int steps = ImageMath.steps;
        float cellWidth = width / steps;
        float cellHeight = height / steps;
        for (int column = 0; column < ImageMath.mosaicGrid.length; column++) {
            int row;
            // pick a cell of this column that is not shown yet
            do {
                row = ImageMath.random.nextInt(ImageMath.mosaicGrid[column].length);
            } while (ImageMath.mosaicGrid[column][row] == 1);
            ImageMath.mosaicGrid[column][row] = 1;
            for (int cell = 0; cell < ImageMath.mosaicGrid[column].length; cell++) {
                if (ImageMath.mosaicGrid[column][cell] == 1) {
                    float x = column;
                    float y = cell;
                    canvas.drawRoundRect(new RectF(x * cellWidth, y * cellHeight, (x + 1.0F) * cellWidth,
                            (y + 1.0F) * cellHeight), 0.0F, 0.0F, paint);
                }
            }
        }
        applyTextPaint();
        return bitmap;
    }

    /**
     * Frame of effect 13: forward shift step.
     */
    public Bitmap renderPieFrameB(int progress) {
        TransitionEffects.setShiftStep(progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawShift(new Canvas(output));
        return output;
    }

    // Stack blur over the RGB channels, alpha is kept
    public Bitmap fastBlur(Bitmap source, int radius, boolean inPlace) {
        // Works on a copy unless inPlace is set; composeFrame passes true and uses the same bitmap
        // as its result.
        Bitmap bitmap;
        if (inPlace) {
            bitmap = source;
        } else {
            bitmap = source.copy(source.getConfig(), true);
        }
        // A radius below 1 returns null, after any copy has been made.
        if (radius < 1) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        // Three int arrays the size of the bitmap plus the pixels: at 720x1280 each is 921,600
        // ints, about 3.7 MB, so about 14.7 MB in all.
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        // The window holds 2·radius+1 pixels with triangular weights radius+1−|i|, which sum to
        // (radius+1)².
        int div = radius + radius + 1;
        int[] reds = new int[size];
        int[] greens = new int[size];
        int[] blues = new int[size];
        int[] limits = new int[Math.max(width, height)];
        // divTable turns a weighted sum into an average by lookup: for radius 25, divSum is 26,
        // the divisor 676, and the table's 256·676 = 173,056 entries exceed the largest possible
        // sum, 255·676.
        int divSum = div + 1 >> 1;
        int divSumSquared = divSum * divSum;
        int tableSize = divSumSquared * 256;
        int[] divTable = new int[tableSize];
        for (int i = 0; i < tableSize; i++) {
            divTable[i] = i / divSumSquared;
        }
        // Circular buffer of the RGB values of each pixel in the current window, div entries long.
        int[][] stack = (int[][]) Array.newInstance(int.class, div, 3);
        int radiusPlusOne = radius + 1;
        int y = 0;
        int index = 0;
        int rowOffset = 0;
        // First pass: each row is blurred horizontally into reds, greens and blues; pixels itself
        // is not changed yet.
        while (y < height) {
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            int redSum = 0;
            // Fills the window for x = 0; positions left of the row clamp to its first pixel, so
            // that pixel counts radius + 1 times.
            for (int i = -radius; i <= radius; i++) {
                int pixel = pixels[Math.min(maxX, Math.max(i, 0)) + index];
                int[] entry = stack[i + radius];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = radiusPlusOne - Math.abs(i);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += weight * entry[2];
                // The in-sums gather the right half of the window, which enters as it slides; the
                // out-sums gather the center and left half, which leave.
                if (i > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                reds[index] = divTable[redSum];
                greens[index] = divTable[greenSum];
                blues[index] = divTable[blueSum];
                // Slides one pixel: the leaving half's total is taken off, the oldest buffer entry
                // is replaced by the pixel entering on the right, the pointer moves, and one pixel
                // passes from the in-sums to the out-sums.
                int nextRedSum = redSum - redOutSum;
                int nextGreenSum = greenSum - greenOutSum;
                int nextBlueSum = blueSum - blueOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                int nextRedOut = redOutSum - entry[0];
                int nextGreenOut = greenOutSum - entry[1];
                int nextBlueOut = blueOutSum - entry[2];
                // The clamped right-edge indices are computed during the first row and reused for
                // every later row.
                if (y == 0) {
                    limits[x] = Math.min(x + radius + 1, maxX);
                }
                int pixel = pixels[limits[x] + rowOffset];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int nextRedIn = redInSum + entry[0];
                int nextGreenIn = greenInSum + entry[1];
                int nextBlueIn = blueInSum + entry[2];
                redSum = nextRedSum + nextRedIn;
                greenSum = nextGreenSum + nextGreenIn;
                blueSum = nextBlueSum + nextBlueIn;
                stackPointer++;
                stackPointer %= div;
                int[] next = stack[stackPointer % div];
                redOutSum = nextRedOut + next[0];
                greenOutSum = nextGreenOut + next[1];
                blueOutSum = nextBlueOut + next[2];
                redInSum = nextRedIn - next[0];
                greenInSum = nextGreenIn - next[1];
                blueInSum = nextBlueIn - next[2];
                index++;
            }
            y++;
            rowOffset += width;
        }
        // Second pass: each column of the horizontal result is blurred vertically and written back
        // into pixels.
        for (int x = 0; x < width; x++) {
            int i = -radius;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            int offset = i * width;
            int redSum = 0;
            int greenSum = 0;
            for (; i <= radius; i++) {
                // Window positions above the image clamp to row 0.
                int position = Math.max(0, offset) + x;
                int[] entry = stack[i + radius];
                entry[0] = reds[position];
                entry[1] = greens[position];
                entry[2] = blues[position];
                int weight = radiusPlusOne - Math.abs(i);
                redSum = reds[position] * weight + redSum;
                greenSum = greens[position] * weight + greenSum;
                blueSum = blues[position] * weight + blueSum;
                if (i > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                if (i < maxY) {
                    offset += width;
                }
            }
            int stackPointer = radius;
            int position = x;
            for (int row = 0; row < height; row++) {
                // Only the RGB bits are replaced, so each pixel keeps its alpha.
                pixels[position] = pixels[position] & ~0xffffff | divTable[redSum] << 16 | divTable[greenSum] << 8
                        | divTable[blueSum];
                int nextRedSum = redSum - redOutSum;
                int nextGreenSum = greenSum - greenOutSum;
                int nextBlueSum = blueSum - blueOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                int nextRedOut = redOutSum - entry[0];
                int nextGreenOut = greenOutSum - entry[1];
                int nextBlueOut = blueOutSum - entry[2];
                // The clamped lower-edge row offsets are computed for the first column and reused
                // for the others.
                if (x == 0) {
                    limits[row] = Math.min(row + radiusPlusOne, maxY) * width;
                }
                int source2 = limits[row] + x;
                entry[0] = reds[source2];
                entry[1] = greens[source2];
                entry[2] = blues[source2];
                int nextRedIn = redInSum + entry[0];
                int nextGreenIn = greenInSum + entry[1];
                int nextBlueIn = blueInSum + entry[2];
                redSum = nextRedSum + nextRedIn;
                greenSum = nextGreenSum + nextGreenIn;
                blueSum = nextBlueSum + nextBlueIn;
                stackPointer++;
                stackPointer %= div;
                int[] next = stack[stackPointer];
                redOutSum = nextRedOut + next[0];
                greenOutSum = nextGreenOut + next[1];
                blueOutSum = nextBlueOut + next[2];
                redInSum = nextRedIn - next[0];
                greenInSum = nextGreenIn - next[1];
                blueInSum = nextBlueIn - next[2];
                position += width;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Setup for effect 13: depth 8, direction 0, outgoing slide passed first.
     */
    public void setupFlipFlat(Bitmap first, Bitmap second) {
        TransitionEffects.depth = 8;
        TransitionEffects.direction = 0;
        TransitionEffects.camera = new Camera();
        TransitionEffects.matrix = new Matrix();
        TransitionEffects.setParts(first, second);
    }

    // Draws the photo centered over a blurred, cropped copy of itself
    public Bitmap composeFrame(Bitmap image, Bitmap background, int width, int height, float offsetX, float offsetY) {
        // The background is copied, the copy blurred in place at radius 25, and the photo drawn
        // centered on it at the output size; that blurred copy is returned, so callers may recycle
        // both inputs afterwards.
        Bitmap output = background.copy(background.getConfig(), true);
        Canvas canvas = new Canvas(fastBlur(output, 25, true));
        Paint paint = new Paint();
        new Rect(0, 0, width, height);
        canvas.drawBitmap(drawBitmapCentered(image, width, height, offsetX, offsetY), 0.0F, 0.0F, paint);
        paint.setColor(-1996488705);
        paint.setStrokeWidth(120.0F);
        paint.setTextSize(120.0F);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        return output;
    }

    /**
     * Mask for effect 33: a band along the top-right to bottom-left diagonal whose corner offsets
     * grow by width/steps and height/steps per step, filling the bitmap at progress equal to
     * steps.
     */
    public Bitmap createArrowBitmap(int width, int height, int progress) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float step = progress;
        int steps = ImageMath.steps;
        float xOffset = w / steps * step;
        float h = height;
        float yOffset = h / steps * step;
        Path path = new Path();
        float left = w - xOffset;
        path.moveTo(left, 0.0F);
        path.lineTo(w, 0.0F);
        path.lineTo(w, yOffset);
        path.lineTo(xOffset, h);
        path.lineTo(0.0F, h);
        path.lineTo(0.0F, h - yOffset);
        path.lineTo(left, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Decodes a photo at full size and turns it to match its EXIF orientation: 6 gives 90 degrees,
     * 3 gives 180, 8 gives 270, and any other value none. A 4000x3000 photo tagged 6 comes back as
     * 3000x4000.
     */
    public Bitmap loadRotatedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int orientation = 1;
        options.inJustDecodeBounds = true;
        // The bounds-only decode fills outWidth and outHeight, used as the source size below; the
        // full decode uses new options without sampling, so the sizes match.
        BitmapFactory.decodeFile(path, options);
        Bitmap decoded = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        try {
            String orientString = new ExifInterface(path).getAttribute("Orientation");
            if (orientString != null) {
                orientation = Integer.parseInt(orientString);
            }
            int rotationAngle = orientation == 8 ? 270 : orientation == 3 ? 180 : orientation == 6 ? 90 : 0;
            Matrix matrix = new Matrix();
            matrix.setRotate(rotationAngle, decoded.getWidth() / 2.0F, decoded.getHeight() / 2.0F);
            return Bitmap.createBitmap(decoded, 0, 0, options.outWidth, options.outHeight, matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Frame of effect 14: the shift step runs backwards from maxProgress.
     */
    public Bitmap renderPieFrame(int progress) {
        TransitionEffects.setShiftStep(TransitionEffects.maxProgress - progress);
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        TransitionEffects.drawShift(new Canvas(output));
        return output;
    }

    /**
     * Same as getFrameFolder, but under getTempSubFolder; the mask renderer uses it for its
     * IMG_nnn folders.
     */
    public File getFrameFile(String folderName, int index) {
        File tmpDir = new File(getTempSubFolder(folderName), String.format("IMG_%03d", index));
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return tmpDir;
    }

    /**
     * One preview tick: shows frame currentIndex, advances it and posts the next tick after a
     * delay set by selectedDuration. It reads slideItems.size() on every tick, so frames the
     * render thread adds meanwhile are played too.
     */
    public void startPlayback() {
        try {
            lastIndex = slideItems.size() - 1;
            // delay is playbackFactor·selectedDuration·8/2.5 ms, truncated: 72 ms at 2.5, 28 ms at
            // 1.0 and 115 ms at 4.0 with factor 9.
            long delay = (long) (playbackFactor * (selectedDuration * 8.0F / 2.5));
            playbackSeekBar.setProgress(currentIndex);
            playbackSeekBar.setMax(slideItems.size());
            // Same frame rate table as runFfmpegExport, so the times shown match the exported
            // video.
            int fps = selectedDuration == 1.0F ? 20
                    : selectedDuration == 1.5F ? 16
                    : selectedDuration == 2.0F ? 12
                    : selectedDuration == 2.5F ? 9
                    : selectedDuration == 3.0F ? 8
                    : selectedDuration == 3.5F ? 7 : 6;
            // Whole seconds of playback: 90 frames at 9 fps give 10, shown as the end time.
            int perSecond = slideItems.size() / fps;
            playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Time at a seek position: progress 45 of 90 frames gives 10·45/90 = 5. A new
                    // listener is set on every tick.
                    int duration = perSecond * progress;
                    currentTimeText.setText(AppUtils.formatTime(duration / slideItems.size()));
                    currentIndex = progress;
                    MediaPlayer player = mediaPlayer;
                    if (player != null && fromUser) {
                        // Progress becomes an audio position through integer division: progress 45
                        // with factor 9 seeks to 5,000 ms, and progress 8 seeks to 0.
                        player.seekTo(progress / playbackFactor * 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            endTimeText.setText(AppUtils.formatTime(perSecond));
            // An empty slideItems makes get throw; the catch logs it and no further tick is
            // posted.
            previewImage.setImageBitmap(BitmapFactory.decodeFile(slideItems.get(currentIndex).getPath(),
                    new BitmapFactory.Options()));
            currentIndex++;
            Handler handler = uiHandler;
            Runnable runnable = () -> {
                // Past the last frame the preview stops at frame 0 with a fresh player rather than
                // looping.
                if (currentIndex > lastIndex) {
                    currentIndex = 0;
                    currentTimeText.setText(AppUtils.formatTime(0));
                    pausePlayback();
                    playbackSeekBar.setProgress(0);
                    setupMediaPlayer(this);
                    return;
                }
                startPlayback();
            };
            playbackRunnable = runnable;
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, delay);
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    /**
     * Only posts setupMediaPlayer to the main thread and does nothing else.
     */
    class MediaSetupThread extends Thread {
        @Override
        public void run() {
            MultiplePhotosActivity.this.runOnUiThread(new MediaSetupRunnable());
        }

        class MediaSetupRunnable implements Runnable {
            @Override
            public void run() {
                setupMediaPlayer(MultiplePhotosActivity.this);
            }
        }
    }

    /**
     * Shows one thumbnail per sticker category, with a hover image on the selected one.
     */
    private class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {
        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            // The thumbnail is decoded from its file on every bind, on the UI thread.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(stickerCategories.get(position).getPath())
                    .getAbsolutePath());
            holder.thumbImage.setImageBitmap(bitmap);
            if (stickerCategories.get(position).isSelected()) {
                holder.hoverImage.setVisibility(View.VISIBLE);
            } else {
                holder.hoverImage.setVisibility(View.GONE);
            }
            // A tap selects only this category, loads its sticker files and refreshes both lists;
            // stickerAdapter must already exist, which opening the sticker tab ensures.
            holder.itemView.setOnClickListener(view -> {
                String[] parts = stickerCategories.get(position).getPath().split("/");
                for (int i = 0; i < stickerCategories.size(); i++) {
                    stickerCategories.get(i).setSelected(false);
                }
                stickerCategories.get(position).setSelected(true);
                // The folder name is the segment just before "thumb.png".
                loadStickerFolder(parts[parts.length - 2]);
                notifyDataSetChanged();
                stickerAdapter.notifyDataSetChanged();
            });
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(getLayoutInflater().inflate(R.layout.stickercat_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbImage;
            ImageView hoverImage;

            CategoryViewHolder(View view) {
                super(view);
                thumbImage = (ImageView) view.findViewById(R.id.item_sticker_category);
                hoverImage = (ImageView) view.findViewById(R.id.imgHover);
            }
        }
    }
}
