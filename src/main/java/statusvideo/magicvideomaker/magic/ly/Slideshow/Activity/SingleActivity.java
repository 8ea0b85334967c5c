/*
 * Shows one edited photo under an animated theme overlay with looping music, lets the user add
 * image and text stickers, pick a frame, theme and track, and exports a 10-second MP4 through
 * FFmpeg. onCreate wires the views, lists the theme folders and calls buildVideoPreview, which
 * feeds numbered frame images from the folder named by MyApplication.currentTitle to a
 * SlideshowHelper player, then extracts the bundled stickers and selects the first category. The
 * static MediaPlayer mp, the playing flag, controller and playPauseIcon are kept in step by the
 * click handler, the lifecycle callbacks and the activity results. Stickers go into llContainer
 * and onto the shared AppUtils.stickerItems list. Export captures the photo area to a JPEG and
 * runs FFmpeg on a background thread, reporting progress in dialog_save, which buildVideoPreview
 * must have created first.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.app.Activity;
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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import statusvideo.magicvideomaker.magic.ly.Slideshow.music.audio_activity_tab;

/**
 * Implements View.OnClickListener so the export, back, play/pause and tab views all route through
 * the one onClick switch keyed by view id.
 */
public class SingleActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * True while the preview is meant to run; every pause path sets it false and shows
     * playPauseIcon, every resume path sets it true and hides the icon.
     */
    boolean playing = true;
    /**
     * Name of the last sticker folder passed to selectStickerFolder, relative to the sticker
     * directory.
     */
    public static String selectedStickerFolder;
    public androidx.recyclerview.widget.RecyclerView categoryRecycler;
    /**
     * Stays null until buildVideoPreview finds a non-empty theme directory, so every use is
     * guarded by a null check.
     */
    SlideshowHelper.Player controller;
    public FrameThemeAdapter themeAdapter;
    public Dialog dialog_save;
    private LinearLayout effectLayout, frameItemLayout;
    /**
     * Asset paths already prefixed with "frames/" by loadFrameNames; the theme adapter treats
     * index 0 as no frame.
     */
    public String[] frameNames;
    /**
     * Absolute path of the current theme folder; exportVideo reads its numbered d images as the
     * overlay sequence.
     */
    private String selected_path;
    /**
     * The last text sticker and the last image sticker added; captureFramePath hides the borders
     * of these two before capturing.
     */
    private ClgSingleFingerView textSticker, currentSticker;
    /**
     * One entry per subfolder of the sticker directory, each pointing at that folder's thumb.png;
     * the selected flag drives the category hover image.
     */
    private ArrayList<StickerCategoryModel> stickerModels = new ArrayList<>();
    private RecyclerView stickerRecycler;
    /**
     * Filled by selectStickerFolder and handed by reference to each new StickerAdapter, so it is
     * cleared and refilled in place and the adapter is then notified.
     */
    private ArrayList<String> stickerPaths = new ArrayList<>();
    private StickerAdapter stickerAdapter;
    private StickerCategoryAdapter categoryAdapter;
    private LinearLayout lin_img_Effect_click;
    private RecyclerView effect_recycle, recycle_Frame;
    private FolderAdapter frameAdapter;
    private FrameLayout ll_bitmapSF, llContainer;
    private ImageView ivOverlay, mIvFrame;
    ImageView playPauseIcon;
    private ImageView img_effect, img_AddMusic, img_Framerecycle, img_AddText, img_AddStrickers, img_delete;
    private TextView txt_Effect, txt_AddMusic, txt_Framerecycle, txt_AddText, txt_Strickers, txt_DurationOfSong, txt_Title;
    private LinearLayout stickerLayout, llChangeMusic;

    /**
     * One player shared by all instances; loadMusic releases the previous one before creating its
     * replacement.
     */
    public static MediaPlayer mp;
    private LayoutInflater inflater;

    /**
     * Decodes the sticker file, stops a running preview and appends a new movable sticker view to
     * llContainer and to AppUtils.stickerItems.
     */
    private void addSticker(String stickerPath) {
        Bitmap sticker = BitmapFactory.decodeFile(new File(stickerPath).getAbsolutePath());
        // Adding a sticker stops a running preview the same way the play/pause button does:
        // animation paused, icon shown, flag cleared, music paused.
        if (playing) {
            if (controller != null) {
                controller.pause();
            }
            playPauseIcon.setVisibility(View.VISIBLE);
            playing = false;
            pauseMusic();
        }
        // inflate with a non-null root attaches the layout and returns llContainer itself, so its
        // last child is the sticker view just added.
        FrameLayout item = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, llContainer);
        currentSticker = (ClgSingleFingerView) item.getChildAt(item.getChildCount() - 1);
        // The tag and the StickerItem both use the list size before the add, so the first sticker
        // gets index 0 and selectedStickerIndex ends up pointing at it.
        currentSticker.setTag(new StickerTag(AppUtils.stickerItems.size(), ""));
        AppUtils.stickerItems.add(new StickerItem(currentSticker, AppUtils.stickerItems.size()));
        AppUtils.selectedStickerIndex = AppUtils.stickerItems.size() - 1;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), sticker);
        // The decoded bitmap is wrapped with this activity's resources so it is drawn at screen
        // density.
        currentSticker.setDrawable(drawable);
        currentSticker.initBounds();
        // Runs after initBounds(), so every sticker, the new one included, ends with its controls
        // hidden.
        for (int i = 0; i < AppUtils.stickerItems.size(); i++) {
            AppUtils.stickerItems.get(i).view.hideBorder();
        }
    }

    /**
     * Hides every tool panel and greys every tab icon and label with disable_tint; each tab click
     * calls this first and then lights only its own tab in white.
     */
    private void resetTabs() {
        stickerLayout.setVisibility(View.GONE);
        stickerRecycler.setVisibility(View.GONE);
        llChangeMusic.setVisibility(View.GONE);
        img_AddText.setColorFilter(getResources().getColor(R.color.disable_tint));
        img_AddStrickers.setColorFilter(getResources().getColor(R.color.disable_tint));
        txt_AddText.setTextColor(getResources().getColor(R.color.disable_tint));
        txt_Strickers.setTextColor(getResources().getColor(R.color.disable_tint));
        img_AddMusic.setColorFilter(getResources().getColor(R.color.disable_tint));
        txt_AddMusic.setTextColor(getResources().getColor(R.color.disable_tint));
        img_effect.setColorFilter(getResources().getColor(R.color.disable_tint));
        txt_Effect.setTextColor(getResources().getColor(R.color.disable_tint));
        img_Framerecycle.setColorFilter(getResources().getColor(R.color.disable_tint));
        txt_Framerecycle.setTextColor(getResources().getColor(R.color.disable_tint));
        effectLayout.setVisibility(View.GONE);
        frameItemLayout.setVisibility(View.GONE);
    }

    /**
     * Looks up the views, attaches listeners, sets the music title, shows the image passed in the
     * intent and builds the frame list; the screen opens on the effect panel.
     */
    private void initViews() {
        stickerLayout = findViewById(R.id.stickerLayout);
        llChangeMusic = findViewById(R.id.llChangeMusic);
        stickerRecycler = findViewById(R.id.rvselect_strickers);
        // Stickers are laid out five to a row.
        stickerRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        ImageView imgChangeMusic = findViewById(R.id.imgChangeMusic);
        imgChangeMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses and reloads the player, then after the interstitial opens the audio
                // picker with request code 101, which onActivityResult handles by reloading music.
                pauseMusic();
                loadMusic(SingleActivity.this);
                AppManage.getInstance(SingleActivity.this).show_INTERSTIAL(SingleActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        Intent intent = new Intent(SingleActivity.this, audio_activity_tab.class);
                        startActivityForResult(intent, 101);
                    }
                }, AppManage.app_innerClickCntSwAd);
            }
        });
        txt_Title = findViewById(R.id.txtTitle);
        txt_DurationOfSong = findViewById(R.id.txtDurationOfSong);
        img_delete = findViewById(R.id.imgDelete);
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverts to the bundled track: extractDefaultAudio empties .temp_audio, which
                // removes any Video_music.mp3, so the following loadMusic falls back to the raw
                // resource.
                txt_Title.setText("Default.mp3");
                pauseMusic();
                extractDefaultAudio();
                MyApplication.getInstance().setMusicData(null);
                loadMusic(SingleActivity.this);
                resumeMusic();
                img_delete.setAlpha(0.3f);
            }
        });
        // The delete button is dimmed to 0.3 alpha while no music is chosen and full when one is;
        // onResume applies the same rule on return.
        if (MyApplication.getInstance().getMusicData() == null) {
            txt_Title.setText("Default.mp3");
            img_delete.setAlpha(0.3f);
        } else {
            txt_Title.setText(MyApplication.getInstance().getMusicData().track_Title);
            img_delete.setAlpha(1f);
        }
        llContainer = (FrameLayout) findViewById(R.id.llContainer);
        ivOverlay = (ImageView) findViewById(R.id.ivOverlay);
        LinearLayout linearLayoutMore = (LinearLayout) findViewById(R.id.llMoreEffect);
        ImageView imgBack = (ImageView) findViewById(R.id.img_editor_Back);
        TextView crdExport = (TextView) findViewById(R.id.crd_export);
        RelativeLayout relPlayPause = (RelativeLayout) findViewById(R.id.rel_PlayPause);
        playPauseIcon = (ImageView) findViewById(R.id.img_PlayPause);
        ll_bitmapSF = (FrameLayout) findViewById(R.id.ll_bitmapSF);
        ImageView img_selected = (ImageView) findViewById(R.id.img_selected);
        img_effect = (ImageView) findViewById(R.id.img_Effect);
        txt_Effect = (TextView) findViewById(R.id.txt_Effect);
        LinearLayout lin_img_AddMusic_click = (LinearLayout) findViewById(R.id.lin_img_AddMusic_click);
        img_AddMusic = (ImageView) findViewById(R.id.img_AddMusic);
        txt_AddMusic = (TextView) findViewById(R.id.txt_AddMusic);
        LinearLayout lin_img_Framerecycle_click = (LinearLayout) findViewById(R.id.lin_img_Framerecycle_click);
        img_Framerecycle = (ImageView) findViewById(R.id.img_Framerecycle);
        txt_Framerecycle = (TextView) findViewById(R.id.txt_Framerecycle);
        effectLayout = (LinearLayout) findViewById(R.id.lin_effct_item);
        frameItemLayout = (LinearLayout) findViewById(R.id.lin_frame_item);
        lin_img_Effect_click = (LinearLayout) findViewById(R.id.lin_img_Effect_click);
        lin_img_Effect_click.setOnClickListener(this);
        LinearLayout lin_addText_clik = (LinearLayout) findViewById(R.id.lin_addText_clik);
        LinearLayout lin_addStickers_clik = (LinearLayout) findViewById(R.id.lin_addStickers_clik);
        img_AddText = (ImageView) findViewById(R.id.img_addText);
        img_AddStrickers = (ImageView) findViewById(R.id.imd_addStrickers);
        txt_AddText = (TextView) findViewById(R.id.txt_addText);
        txt_Strickers = (TextView) findViewById(R.id.txt_addStrickers);
        mIvFrame = findViewById(R.id.mIvFrame);
        effect_recycle = (RecyclerView) findViewById(R.id.recycle_Effect);
        recycle_Frame = (RecyclerView) findViewById(R.id.recycle_Frame);
        imgBack.setOnClickListener(this);
        crdExport.setOnClickListener(this);
        lin_img_AddMusic_click.setOnClickListener(this);
        lin_img_Framerecycle_click.setOnClickListener(this);
        lin_addText_clik.setOnClickListener(this);
        lin_addStickers_clik.setOnClickListener(this);
        playPauseIcon.setOnClickListener(this);
        relPlayPause.setOnClickListener(this);
        linearLayoutMore.setOnClickListener(this);
        // A tap shows an interstitial and then hands control to SingleEffectCallback with this
        // activity.
        linearLayoutMore.setOnClickListener(view -> {
            AppManage.getInstance(SingleActivity.this).show_INTERSTIAL(SingleActivity.this, new SingleEffectCallback(SingleActivity.this), AppManage.app_innerClickCntSwAd);
        });
        // new File throws a NullPointerException when the processedImagePath extra is absent, so
        // callers must always pass it.
        File imgFile = new File(getIntent().getStringExtra("processedImagePath"));
        Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), new BitmapFactory.Options());
        img_selected.setImageBitmap(bmp);
        // frameNames must be filled before setupThemeList, which passes the array to the adapter
        // and indexes it on taps.
        loadFrameNames();
        setupThemeList();
        effectLayout.setVisibility(View.VISIBLE);
        frameItemLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        llChangeMusic.setVisibility(View.GONE);
    }

    /**
     * Lists the assets under "frames" and prefixes each with "frames/" so AssetManager.open can
     * take it directly, e.g. "x.png" becomes "frames/x.png". On IOException the array keeps its
     * earlier value, null on the first call.
     */
    private void loadFrameNames() {
        try {
            frameNames = getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (frameNames != null) {
            ArrayList<String> updatedFrameNames = new ArrayList<>();
            for (String frameName : frameNames) {
                updatedFrameNames.add("frames/" + frameName);
            }
            frameNames = updatedFrameNames.toArray(new String[updatedFrameNames.size()]);
        }
    }

    /**
     * Extracts stiker.zip from assets into the sticker directory once; an existing stiker folder
     * counts as already done.
     */
    private void copyStickerAssets() {
        File file = new File(AppDirectories.getStickerDirectory(this) + "/stiker");
        if (!file.exists()) {
            try {
                InputStream inputStream = getAssets().open("stiker.zip");
                ZipUtils.extractZipStream(inputStream, AppDirectories.getStickerDirectory(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the category list with one unselected model per entry of the sticker directory.
     * File.listFiles gives no fixed order, and onCreate marks index 0 selected.
     */
    private void loadStickerCategories() {
        stickerModels.clear();
        File file = new File(AppDirectories.getStickerDirectory(this));
        for (File stickerDir : file.listFiles()) {
            stickerModels.add(new StickerCategoryModel(stickerDir.getAbsolutePath() + "/thumb.png", false));
        }
    }

    /**
     * Builds a JPEG path in a temp folder under magicDir, creating the folder if missing; the name
     * is the current time in milliseconds, so two calls in the same millisecond share a path.
     */
    private String createTempImagePath() {
        String filesDir = StorageHelper.magicDir + "/" + getResources().getString(R.string.temp_folder);
        File file = new File(filesDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Returns null when the asset cannot be opened; BitmapFactory.decodeStream also returns null
     * for data it cannot decode.
     */
    public static Bitmap loadAssetBitmap(Context context, String frameName) {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = context.getResources().getAssets().open(frameName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Scales the frame to 400 by 400, the same size the export uses, without keeping its aspect
     * ratio; a null bitmap is ignored.
     */
    private void setFrameBitmap(Bitmap bm) {
        if (bm != null) {
            mIvFrame.setImageBitmap(Bitmap.createScaledBitmap(bm, 400, 400, false));
        }
    }

    /**
     * Builds the horizontal frame list with one model per AppUtils.frameNames entry; a tap loads
     * frameNames at that position and shows it over the photo.
     */
    private void setupThemeList() {
        ArrayList<ThemeSelectModel> themeModels = new ArrayList<>();
        themeModels.clear();
        for (String name : AppUtils.frameNames) {
            themeModels.add(new ThemeSelectModel(name));
        }
        themeAdapter = new FrameThemeAdapter(frameNames, themeModels, this, position -> {
            try {
                Bitmap bitmap = loadAssetBitmap(this, frameNames[position]);
                themeAdapter.setSelectedIndex(position);
                // Position 0 clears the frame view; any other position shows that asset scaled to
                // 400 by 400.
                if (position == 0) {
                    setFramePreview(null);
                } else {
                    setFramePreview(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        recycle_Frame.setHasFixedSize(true);
        recycle_Frame.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recycle_Frame.setAdapter(themeAdapter);
        // Starts with the first entry marked, matching the empty frame view.
        themeAdapter.setSelectedIndex(0);
    }

    /**
     * Pauses only a player that is currently playing; calls on a released player throw
     * IllegalStateException, which is caught and printed.
     */
    final void pauseMusic() {
        try {
            if (mp != null && mp.isPlaying()) {
                mp.pause();
            }
        } catch (Exception audioE) {
            System.out.println("audioStream release exception: " + audioE.toString());
        }
    }

    /**
     * Sets up the horizontal category strip; the "more" button shows an interstitial and then runs
     * SingleStickerCallback with this activity.
     */
    private void initStickerCategories() {
        RelativeLayout stickerMore = (RelativeLayout) findViewById(R.id.stickerMore);
        categoryRecycler = (RecyclerView) findViewById(R.id.rvcat_strickers);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categoryAdapter = new StickerCategoryAdapter();
        categoryRecycler.setAdapter(categoryAdapter);
        stickerMore.setOnClickListener(view -> {
            AppManage.getInstance(SingleActivity.this).show_INTERSTIAL(SingleActivity.this, new SingleStickerCallback(SingleActivity.this), AppManage.app_innerClickCntSwAd);
        });
    }

    /**
     * Each visit to the sticker tab creates a new StickerAdapter, so the click listener has to be
     * attached again after every replacement.
     */
    private void setStickerClickListener() {
        stickerAdapter.setOnItemClickListener((view, stickerPath) -> addSticker(stickerPath));
    }

    /**
     * Starts the player only when it is not already playing, and hides the play icon only in that
     * case.
     */
    private void resumeMusic() {
        try {
            if (mp != null && !mp.isPlaying()) {
                mp.start();
                playPauseIcon.setVisibility(View.GONE);
            }
        } catch (Exception audioE) {
            System.out.println("audioStream release exception: " + audioE.toString());
        }
    }

    /**
     * Empties .temp_audio first, deleting any user-chosen Video_music.mp3, then writes the raw
     * track as temp.mp3. Up to 3,000,000 bytes are read in one call, and the bytes read are
     * written.
     */
    public void extractDefaultAudio() {
        byte[] buffer = new byte[3000000];
        File appDir = StorageHelper.magicDir;
        if (!appDir.exists())
            appDir.mkdir();

        // exportVideo and loadMusic read this same .temp_audio folder, so what is left here
        // decides which track they use.
        File audioDir = new File(appDir, ".temp_audio");
        if (!audioDir.exists())
            audioDir.mkdir();
        else {
            File[] files = audioDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }

        try {
            int length = getResources().openRawResource(R.raw._2).read(buffer);
            FileOutputStream outStream = new FileOutputStream(new File(audioDir, "temp.mp3"));
            outStream.write(buffer, 0, length);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the current photo area, then runs FFmpeg in the background to build the output
     * video while dialog_save shows progress; the result is routed on the main thread.
     */
    public void exportVideo() {
        dialog_save.show();
        // FFmpeg reads this pattern as a numbered image sequence, filling %d with the frame
        // numbers of the theme folder.
        final String framePattern = selected_path + File.separator + "d%d.png";
        File appDirectory = StorageHelper.magicDir;
        if (!appDirectory.exists())
            appDirectory.mkdir();

        File tempAudioDir = new File(appDirectory, ".temp_audio");
        if (!tempAudioDir.exists())
            tempAudioDir.mkdirs();

        File defaultAudioFile = new File(tempAudioDir, "temp.mp3");
        // The same folder as tempAudioDir, built a second way; this is the file written when the
        // user picks music.
        File selectedAudioFile = new File(new File(StorageHelper.magicDir, ".temp_audio"), "Video_" + "music" + ".mp3");
        // The name has second resolution, so two exports in the same second target one path and -y
        // overwrites the first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String filename = "Video_" + timeStamp + ".mp4";

        String outputPath = (new File(AppUtils.getSavedVideosFolder(this), filename)).getAbsolutePath();

        // A user-chosen track takes precedence over the bundled one.
        String audioPath = selectedAudioFile.exists() ? selectedAudioFile.getAbsolutePath() : defaultAudioFile.getAbsolutePath();
        // Must run on the main thread before the worker starts, since it hides views and draws
        // ll_bitmapSF into a bitmap.
        String baseFramePath = captureFramePath();
        // Overlays the animated theme frames on the captured photo and mixes in the looping audio track.
        String cmd = "-y -i " + baseFramePath +
                " -r 9 -loop 1 -i " + framePattern +
                " -filter_complex amovie=" + audioPath + ":loop=0,asetpts=N/SR/TB[a];[0]scale=400:400,setsar=1[0_scalled];[1]scale=400:400,setsar=1[1_scalled];[0_scalled][1_scalled]overlay=0:0" +
                " -strict experimental -map 0:v -map [a] -c:v copy -c:a aac -c:v libx264 -t 10 -pix_fmt yuv420p " + outputPath;
        // A maximum of 100 matches the percentage computed in the statistics callback.
        SeekBar seekbarProgress = (SeekBar) dialog_save.findViewById(R.id.seekbarProgress);
        seekbarProgress.setMax(100);
        // FFmpeg.execute blocks until encoding ends, so it runs on a new thread and every view
        // update goes back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing statistics first keeps times from an earlier run out of this run's
                // progress.
                Config.resetStatistics();
                Config.enableStatisticsCallback(new StatisticsCallback() {
                    @Override
                    public void apply(Statistics info) {
                        // The output is 10 seconds long, so elapsed milliseconds map to a percentage.
                        final int progress = (info.getTime() * 100) / 10000;
                        // E.g. getTime() of 4500 gives 450000 / 10000 = 45 percent; from 10100 ms
                        // on the value passes 100 and the update is dropped.
                        if (progress > 100) return;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SeekBar seekBar = (SeekBar) dialog_save.findViewById(R.id.seekbarProgress);
                                seekBar.setProgress(progress);
                                TextView txtvlu = (TextView) dialog_save.findViewById(R.id.txtvlu);
                                txtvlu.setText("In Progress Please Wait ..." + progress + " %");
                            }
                        });
                    }
                });
                // The return code decides the branch below; the command string is built once and
                // reused as is.
                int result = FFmpeg.execute(cmd);
                if (result == 0) {
                    // Only a zero return code leads on to the save screen and closes the earlier
                    // editing screens; any other closes the dialog and says so.
                    runOnUiThread(() -> {
                        // SingleSaveCallback receives the output path of the file just written.
                        AppManage.getInstance(SingleActivity.this).show_INTERSTIAL(SingleActivity.this, new SingleSaveCallback(SingleActivity.this, outputPath), AppManage.app_innerClickCntSwAd);
                        if (CropPhotoActivity.instance != null) {
                            CropPhotoActivity.instance.finish();
                        }
                        if (EditPhotosActivity.currentActivity != null) {
                            EditPhotosActivity.currentActivity.finish();
                        }
                        if (OptionsActivity.activeInstance != null) {
                            OptionsActivity.activeInstance.finish();
                        }
                        AppUtils.refreshGallery(SingleActivity.this);
                        dialog_save.dismiss();
                    });
                } else {
                    runOnUiThread(() -> {
                        dialog_save.dismiss();
                        Toast.makeText(SingleActivity.this, R.string.create_export_failed, Toast.LENGTH_SHORT).show();
                    });
                }
            }
        }).start();
    }

    /**
     * Refills stickerPaths from the named folder, skipping files whose absolute path contains
     * "thumb" so the category thumbnail is left out; a missing folder leaves the list empty.
     * Callers must notify the adapter afterwards.
     */
    public void selectStickerFolder(String value) {
        selectedStickerFolder = value;
        stickerPaths.clear();
        File stickerFolder = new File(AppDirectories.getStickerDirectory(SingleActivity.this) + "/" + selectedStickerFolder);
        if (stickerFolder.isDirectory()) {
            for (File stickerFile : stickerFolder.listFiles()) {
                if (!stickerFile.getAbsolutePath().contains("thumb")) {
                    stickerPaths.add(stickerFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Null clears the frame view; any other bitmap is shown at 400 by 400 through setFrameBitmap.
     */
    public void setFramePreview(Bitmap bm) {
        if (bm == null) {
            mIvFrame.setImageBitmap(null);
        } else {
            setFrameBitmap(bm);
        }
    }

    /**
     * Rebuilds the overlay animation for MyApplication.currentTitle and restarts music. Each
     * call makes a new dialog_save, and hide() rather than dismiss() keeps it so exportVideo can
     * show it again.
     */
    public void buildVideoPreview() {
        try {
            showSaveDialog();
            // Set before the work so the preview ends in the playing state, matching the hidden
            // play icon at the end.
            playing = true;
            pauseMusic();
            if (controller != null) {
                controller.pause();
            }
            // Resizes whatever frame is shown to 400 by 400 so it lines up with the export size.
            scaleImageToFit(mIvFrame);
            File magicVideoDir = new File(AppDirectories.getThemeZipDirectory(this));
            if (!magicVideoDir.exists()) {
                magicVideoDir.mkdirs();
            }
            // The theme directory must hold at least one folder, otherwise the animation is not
            // rebuilt and controller keeps its earlier value.
            if (magicVideoDir.exists() && magicVideoDir.listFiles().length > 0) {
                String selectedFolderName = MyApplication.currentTitle;
                selected_path = magicVideoDir.getAbsolutePath() + "/" + selectedFolderName;
                ArrayList<String> paths = new ArrayList<>();
                // Lists the folder named by MyApplication.currentTitle, so that title must match
                // an existing folder name.
                for (File file : new File(selected_path).listFiles()) {
                    if (!file.getAbsolutePath().contains("thumb")) {
                        paths.add(file.getAbsolutePath());
                    }
                }
                // Sorted ignoring case, though only the count of entries is used below.
                Collections.sort(paths, (o1, o2) -> o1.compareToIgnoreCase(o2));
                ArrayList<String> framePaths = new ArrayList<>();
                // Names are built from the count rather than taken from the list: with five
                // non-thumb files i runs from 1 to 4, giving d1.png to d4.png.
                for (int i = 1; i < paths.size(); i++) {
                    framePaths.add(selected_path + "/d" + i + ".png");
                }
                // Returns the Player used for play and pause everywhere else in this activity.
                controller = SlideshowHelper.with(SingleActivity.this).animate(ivOverlay, framePaths, 20);
            }
            dialog_save.hide();
            // A fresh player is created and started, so music restarts from its beginning on every
            // rebuild.
            loadMusic(SingleActivity.this);
            resumeMusic();
            if (controller != null) {
                controller.play();
            }
            playPauseIcon.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the view at its current measured size, then centre-crops it into a 400 by 400 bitmap.
     * The view must already be measured, since createBitmap throws on a zero width or height.
     */
    public Bitmap captureViewBitmap(View view) {
        // New layout params take effect at the next layout pass; the bitmap below still uses the
        // size measured before this call.
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        int targetSize = 400;
        float bmpW = bitmap.getWidth();
        float bmpH = bitmap.getHeight();
        // Uses the larger ratio so the image covers the square: 800 by 600 gives max(0.5, 0.667) =
        // 0.667, scaling to about 533 by 400 with left about -67, so the sides are cut off.
        float scale = Math.max((float) targetSize / bmpW, (float) targetSize / bmpH);
        float scaledW = bmpW * scale, scaledH = bmpH * scale;
        float left = (targetSize - scaledW) / 2, top = (targetSize - scaledH) / 2;
        RectF dst = new RectF(left, top, left + scaledW, top + scaledH);
        Bitmap croppedBitmap = Bitmap.createBitmap(targetSize, targetSize, bitmap.getConfig());
        Canvas canvas = new Canvas(croppedBitmap);
        canvas.drawBitmap(bitmap, null, dst, null);
        return croppedBitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a new temp path and returns that path even when
     * the file could not be opened.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        String imagePath = createTempImagePath();
        try {
            bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    new FileOutputStream(imagePath)
            );
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Stretches a BitmapDrawable to 400 by 400 without keeping its aspect ratio; an empty
     * ImageView is left alone.
     */
    public void scaleImageToFit(ImageView imageView) {
        if (imageView.getDrawable() == null)
            return;

        Bitmap croppedBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, 400, 400, false);
        imageView.setImageBitmap(croppedBitmap);
    }

    /**
     * Hides the sticker borders, play icon and animated overlay so only the photo, frame and
     * stickers are captured; FFmpeg adds the overlay from the frame images instead.
     */
    public String captureFramePath() {
        if (textSticker != null) {
            textSticker.hideBorder();
        }
        if (currentSticker != null) {
            currentSticker.hideBorder();
        }
        playPauseIcon.setVisibility(View.GONE);
        ivOverlay.setVisibility(View.GONE);
        Bitmap bitmap = captureViewBitmap(ll_bitmapSF);
        return saveBitmapToFile(bitmap);
    }

    /**
     * Builds a new non-cancellable progress dialog with a transparent background, full width and
     * wrap-content height, places a native ad in it and shows it. Exceptions are swallowed, so
     * dialog_save may remain as it was before.
     */
    public void showSaveDialog() {
        try {
            this.dialog_save = new Dialog(this);
            this.dialog_save.setContentView(R.layout.custom_dialog_save_video);
            this.dialog_save.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.dialog_save.setCancelable(false);
            this.dialog_save.setCanceledOnTouchOutside(false);
            this.dialog_save.getWindow().setLayout(-1, -2);
            AppManage.getInstance(SingleActivity.this).show_NATIVE((ViewGroup) dialog_save.findViewById(R.id.banner_container), (TextView) dialog_save.findViewById(R.id.txtNoSpace), AppManage.ADMOB_N1, AppManage.FACEBOOK_N1);
            this.dialog_save.show();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Releases the player it replaces, then picks Video_music.mp3 when it exists and the raw track
     * otherwise, looping either one. MediaPlayer.create returns null on failure, and the catch
     * then absorbs the NullPointerException from setLooping.
     */
    public void loadMusic(Activity activity) {
        File rDir = StorageHelper.magicDir;
        if (!rDir.exists()) {
            rDir.mkdir();
        }
        File dir = new File(rDir, ".temp_audio");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File audioFile = new File(dir, "Video_" + "music" + ".mp3");
        try {
            if (mp != null) {
                mp.release();
            }
            if (audioFile.exists()) {
                // Uri.parse of a plain file path has no scheme, and MediaPlayer.create treats it
                // as a path.
                mp = MediaPlayer.create(activity, Uri.parse(audioFile.getAbsolutePath()));
                mp.setLooping(true);
            } else {
                mp = MediaPlayer.create(activity, R.raw._2);
                mp.setLooping(true);
                mp.setOnPreparedListener((MediaPlayer player) -> {
                    txt_DurationOfSong.setText(AppUtils.formatDuration("" + player.getDuration()));
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the export, back, play/pause and tab buttons; each tab resets all panels and then
     * shows its own.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.crd_export:

                // Export first pauses the preview like the play/pause button, then runs
                // exportVideo after the interstitial.
                MyApplication.animateButtonPress(findViewById(R.id.crd_export));
                pauseMusic();
                if (controller != null) {
                    controller.pause();
                }
                playPauseIcon.setVisibility(View.VISIBLE);
                playing = false;
                AppManage.getInstance(SingleActivity.this).show_INTERSTIAL(SingleActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        exportVideo();
                    }
                }, AppManage.app_innerClickCntSwAd);

                break;
            case R.id.img_editor_Back:
                MyApplication.animateButtonPress(findViewById(R.id.img_editor_Back));
                onBackPressed();
                break;
            // Toggles between running and paused using the playing flag, moving the animation,
            // icon and music together.
            case R.id.img_PlayPause:
            case R.id.rel_PlayPause:
                if (playing) {
                    if (controller != null) {
                        controller.pause();
                    }
                    playPauseIcon.setVisibility(View.VISIBLE);
                    playing = false;
                    pauseMusic();
                } else {
                    if (controller != null) {
                        controller.play();
                    }
                    playPauseIcon.setVisibility(View.GONE);
                    resumeMusic();
                    playing = true;
                }
                break;
            case R.id.lin_addStickers_clik:
                MyApplication.animateButtonPress(findViewById(R.id.lin_addStickers_clik));
                resetTabs();
                img_AddStrickers.setColorFilter(getResources().getColor(R.color.white));
                txt_Strickers.setTextColor(getResources().getColor(R.color.white));
                stickerRecycler.setVisibility(View.VISIBLE);
                stickerLayout.setVisibility(View.VISIBLE);
                // A new adapter is built over the shared stickerPaths each time the tab opens.
                stickerAdapter = new StickerAdapter(stickerPaths);
                stickerRecycler.setAdapter(stickerAdapter);
                setStickerClickListener();
                break;
            case R.id.lin_addText_clik:
                MyApplication.animateButtonPress(findViewById(R.id.lin_addText_clik));
                resetTabs();
                Intent i = new Intent(SingleActivity.this, TextActivity.class);
                // TextActivity returns with request code 5555, and the text image is read from its
                // static screenshotBitmap.
                startActivityForResult(i, 5555);

                break;
            case R.id.lin_img_AddMusic_click:
                MyApplication.animateButtonPress(findViewById(R.id.lin_img_AddMusic_click));
                resetTabs();
                img_AddMusic.setColorFilter(getResources().getColor(R.color.white));
                txt_AddMusic.setTextColor(getResources().getColor(R.color.white));
                llChangeMusic.setVisibility(View.VISIBLE);

                break;
            case R.id.lin_img_Effect_click:
                MyApplication.animateButtonPress(findViewById(R.id.lin_img_Effect_click));
                resetTabs();
                img_effect.setColorFilter(getResources().getColor(R.color.white));
                txt_Effect.setTextColor(getResources().getColor(R.color.white));
                effectLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.lin_img_Framerecycle_click:
                MyApplication.animateButtonPress(findViewById(R.id.lin_img_Framerecycle_click));
                resetTabs();
                img_Framerecycle.setColorFilter(getResources().getColor(R.color.white));
                txt_Framerecycle.setTextColor(getResources().getColor(R.color.white));
                frameItemLayout.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Sets MyApplication.currentTitle before initViews and loadFrameList because buildVideoPreview
     * reads it; loadFrameList rebuilds the preview itself and onCreate then rebuilds it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);
        AppUtils.setupFullScreen(this);
        MyApplication.currentTitle = "theme1";
        inflater = LayoutInflater.from(this);
        initViews();
        loadFrameList();
        buildVideoPreview();
        // Sticker assets must be extracted before the categories are listed, and
        // stickerModels.get(0) throws when the sticker directory holds no folders.
        copyStickerAssets();
        loadStickerCategories();
        selectStickerFolder("stiker");
        stickerModels.get(0).setSelected(true);
        initStickerCategories();
        // File.delete removes a directory only when it is empty.
        File tempImgFolder = new File(StorageHelper.magicDir, ".tempimg");
        if (tempImgFolder.exists()){
            tempImgFolder.delete();
        }
    }

    /**
     * Request codes: 100 picks a theme folder, 101 returns from the audio picker, 444 picks a
     * sticker folder and 5555 returns a text sticker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {

            if (requestCode != 100) {
                if (requestCode != 101) {
                    if (requestCode != 444) {
                        if (requestCode == 5555) {
                            // Same steps as addSticker, except that the bitmap comes from
                            // TextActivity.screenshotBitmap and playback is not paused.
                            FrameLayout item = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, llContainer);
                            textSticker = (ClgSingleFingerView) item.getChildAt(item.getChildCount() - 1);
                            textSticker.setTag(new StickerTag(AppUtils.stickerItems.size(), ""));
                            AppUtils.stickerItems.add(new StickerItem(textSticker, AppUtils.stickerItems.size()));
                            AppUtils.selectedStickerIndex = AppUtils.stickerItems.size() - 1;
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), TextActivity.screenshotBitmap);
                            textSticker.setDrawable(drawable);
                            textSticker.initBounds();
                            for (int j = 0; j < AppUtils.stickerItems.size(); j++) {
                                AppUtils.stickerItems.get(j).view.hideBorder();
                            }
                        }
                    } else {
                        loadStickerCategories();
                        // The "result" string is a folder name matched by substring against each
                        // category's thumb path; every matching category is selected in turn and
                        // the preview resumes.
                        String isSelectFrame = intent.getStringExtra("result");
                        for (int i = 0; i < stickerModels.size(); i++) {
                            if (stickerModels.get(i).getPath().contains(isSelectFrame)) {
                                for (int l = 0; l < stickerModels.size(); l++) {
                                    stickerModels.get(l).setSelected(false);
                                }
                                stickerModels.get(i).setSelected(true);
                                selectStickerFolder(isSelectFrame);
                                if (controller != null) {
                                    controller.play();
                                }
                                playPauseIcon.setVisibility(View.GONE);
                                resumeMusic();
                                playing = true;
                                stickerAdapter.notifyDataSetChanged();
                                categoryAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // The flag is copied onto the application object before the new track is
                    // loaded and the preview resumes.
                    boolean isLoadingStart = intent.getBooleanExtra("result", false);
                    MyApplication.getInstance().isLoading = isLoadingStart;
                    loadMusic(SingleActivity.this);
                    if (controller != null) {
                        controller.play();
                    }
                    playPauseIcon.setVisibility(View.GONE);
                    resumeMusic();
                    playing = true;
                }
            } else {
                // Without a result extra the current theme is kept, but the list and preview are
                // still rebuilt.
                if (intent != null && intent.hasExtra("result")) {
                    String selectedFolderName = intent.getStringExtra("result");
                    File selectedFolder = new File(AppDirectories.getThemeZipDirectory(SingleActivity.this) + "/" + selectedFolderName);
                    selected_path = selectedFolder.getAbsolutePath();
                    // The folder name becomes the current title, which buildVideoPreview, called
                    // from loadFrameList, uses to pick frame images.
                    MyApplication.currentTitle = selectedFolder.getName();
                }
                loadFrameList();
            }
        }
    }

    /**
     * Fills the theme strip with the folders of the theme directory and rebuilds the preview; an
     * empty directory leaves both untouched.
     */
    public void loadFrameList() {
        File magicVideoDir = new File(AppDirectories.getThemeZipDirectory(this));
        if (!magicVideoDir.exists()) {
            magicVideoDir.mkdirs();
        }
        if (magicVideoDir.exists()) {
            File[] filesArray = magicVideoDir.listFiles();
            if (filesArray.length > 0) {
                for (File file : filesArray) {
                    frameAdapter = new FolderAdapter(filesArray, this);
                    effect_recycle.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
                    effect_recycle.setItemAnimator(new DefaultItemAnimator());
                    effect_recycle.setAdapter(frameAdapter);
                }
                buildVideoPreview();
                // Tapping a theme switches MyApplication.currentTitle and rebuilds the whole
                // preview.
                frameAdapter.setOnItemClickListener(position -> {
                    try {
                        MyApplication.currentTitle = filesArray[position].getName();
                        buildVideoPreview();
                        frameAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
        }
    }


    /**
     * Pauses a running preview, then asks for confirmation; Yes finishes the earlier editing
     * screens, goes back and clears temp images, while Cancel leaves the preview paused.
     */
    @Override
    public void onBackPressed() {
        if (mp != null && mp.isPlaying()) {
            mp.pause();
            if (controller != null) {
                controller.pause();
            }
            playPauseIcon.setVisibility(View.VISIBLE);
            playing = false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("If you leave this page your changes will be lost.\n\nAre you sure want to Exit ?");
        builder.setTitle("Confirmation");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", (DialogInterface.OnClickListener) (dialog, id) -> {
            if (EditPhotosActivity.currentActivity != null) {
                EditPhotosActivity.currentActivity.finish();
            }
            if (CropPhotoActivity.instance != null) {
                CropPhotoActivity.instance.finish();
            }
            SingleActivity.super.onBackPressed();
            StorageHelper.clearTempImages();
        });
        builder.setNegativeButton("Cancel", (DialogInterface.OnClickListener) (dialog, id) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog.getButton returns the buttons only after show(), so the colours are set
        // last.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    /**
     * Releases the shared player when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
        }
    }

    /**
     * Mirrors the pause button, but only when music is actually playing; otherwise the animation
     * state is left as is.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mp != null && mp.isPlaying()) {
            mp.pause();
            if (controller != null) {
                controller.pause();
            }
            playPauseIcon.setVisibility(View.VISIBLE);
            playing = false;
        }
    }

    /**
     * Refreshes the music title and delete-button alpha on return, for example after the audio
     * picker chose a track.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (txt_Title != null && MyApplication.getInstance().getMusicData() != null) {
            img_delete.setAlpha(1f);
            txt_Title.setText(MyApplication.getInstance().getMusicData().track_Title);
        } else {
            img_delete.setAlpha(0.3f);
        }
    }

    /**
     * Binds each category's thumbnail and shows the hover image for the selected one; a tap
     * selects only that category and refills the sticker grid from its folder.
     */
    private class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryViewHolder> {
        @Override
        public int getItemCount() {
            return stickerModels.size();
        }

        @Override
        public void onBindViewHolder(StickerCategoryViewHolder holder, int position) {
            // The thumbnail is decoded from disk again on every bind.
            Bitmap sticker = BitmapFactory.decodeFile(new File(stickerModels.get(position).getPath()).getAbsolutePath());
            holder.stickerImage.setImageBitmap(sticker);
            holder.hoverImage.setVisibility(stickerModels.get(position).isSelected() ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(view -> {
                String name = stickerModels.get(position).getPath();
                // Splitting a path ending in "/stiker/thumb.png" leaves "stiker" at index length -
                // 2.
                String[] data = name.split("/");
                // The folder name is the segment just before "thumb.png".
                String strPath = data[data.length - 2];
                for (int i = 0; i < stickerModels.size(); i++) {
                    stickerModels.get(i).setSelected(false);
                }
                stickerModels.get(position).setSelected(true);
                selectStickerFolder(strPath);
                notifyDataSetChanged();
                // Both lists are notified because the category selection and stickerPaths changed
                // together.
                stickerAdapter.notifyDataSetChanged();
            });
        }

        @Override
        public StickerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            LayoutInflater inflater = getLayoutInflater();
            return new StickerCategoryAdapter.StickerCategoryViewHolder(inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }

        /**
         * Holds the thumbnail view and the hover view that marks the selected category.
         */
        class StickerCategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView stickerImage, hoverImage;

            StickerCategoryViewHolder(View itemView) {
                super(itemView);
                stickerImage = itemView.findViewById(R.id.item_sticker_category);
                hoverImage = itemView.findViewById(R.id.imgHover);
            }
        }
    }
}
