/*
 * Takes the user through cropping each chosen photo to the selected video's crop size, one image
 * per pass. loadNextImage picks the path for imageIndex and starts LoadBitmapTask, which decodes,
 * shrinks and rotates it; the result becomes sourceBitmap and builds the crop screen. Done either
 * crops in the crop view or captures the blurred full-image layout, then scales and saves it and
 * passes the path to finishWithPath. finishWithPath stores it in VideoCreatingActivity.imagePaths,
 * then loads the next image or finishes. imageIndex, filePath, cropTarget and sourceBitmap are
 * shared by these steps and replaced on each pass.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Crop;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.Common.Service.TrendingVideoListResponse;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.BaseVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.VideoCreatingActivity;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Walks the user through selectedVideo.getNoOfImage() images taken from MyApplication.selectedImagePaths,
 * one at a time. In edit mode it instead replaces the single entry of
 * VideoCreatingActivity.imagePaths at selectedIndex.
 */
public class CropActivity extends BaseVideoActivity {
    private AppCompatTextView fullButton;

    private AppCompatTextView cropButton;

    private ImageView backButton;

    private CropImageView cropView;

    private ImageView doneButton;

    private CropTarget cropTarget;

    /**
     * Decoded, shrunk and rotated image for the current slot; the crop view, the preview and both
     * blur calls read it.
     */
    private Bitmap sourceBitmap;

    private Bitmap scaledBitmap;

    private ProgressBar progressBar;

    private String currentPath;

    /**
     * Starts as currentPath and may be replaced by AppUtils.resolveImagePath in LoadBitmapTask;
     * the crop call builds its file URI from it.
     */
    private String filePath;

    /**
     * True while the crop view is shown; Done reads it to choose between cropping and capturing
     * the full layout.
     */
    private boolean cropMode = true;

    private ImageView previewView;

    private ImageView backgroundView;

    private FrameLayout blurLayout;

    private LinearLayout fullLayout;

    private SeekBar blurSeekBar;

    private ImageView loadingView;

    /**
     * Slot being filled: counts up from 0 in a fresh run, fixed at
     * VideoCreatingActivity.selectedIndex when editing.
     */
    private int imageIndex = 0;
    /**
     * Its crop width and height set the blur layout ratio, the crop view ratio and the saved size.
     */
    private TrendingVideoListResponse.Video video;
    private boolean fromEdit;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A null path ends in finish() without storing anything; paths already saved for earlier
        // slots stay in imagePaths.
        onCropped(null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        AppManage.getInstance(this).show_BANNER(findViewById(R.id.banner_container), findViewById(R.id.txtNoSpace), AppManage.ADMOB_B1, AppManage.FACEBOOK_B1);

        cropButton = findViewById(R.id.btnCrop);
        loadingView = findViewById(R.id.loadingImg);
        Glide.with(this).load(R.raw.loading).into(loadingView);
        fromEdit = getIntent().getBooleanExtra("isFromEdit", false);

        // A fresh run starts an empty list that finishWithPath appends to; edit mode keeps the
        // list and overwrites only one slot.
        if (!fromEdit) {
            imageIndex = 0;
            VideoCreatingActivity.imagePaths = new ArrayList<>();
        } else {
            imageIndex = VideoCreatingActivity.selectedIndex;
        }

        fullButton = findViewById(R.id.btnFull);
        backButton = findViewById(R.id.imgBack);
        cropView = findViewById(R.id.imgCropView);
        doneButton = findViewById(R.id.imgDone);
        progressBar = findViewById(R.id.progress_crop);
        previewView = findViewById(R.id.imgView);
        backgroundView = findViewById(R.id.imgViewBg);
        blurLayout = findViewById(R.id.layoutBlur);
        fullLayout = findViewById(R.id.layoutFull);
        blurSeekBar = findViewById(R.id.mSeekBarBlur);

        video = selectedVideo;
        loadNextImage();
    }

    private void setupCropLayout() {
        loadingView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) blurLayout.getLayoutParams();

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        // Fits the target ratio along the screen's shorter side. Portrait 1080x2340 with a
        // 720x1280 target gives 1080x1920. Landscape 2340x1080 gives 1080*720/1280 = 607 by 1080,
        // since integer division drops the fraction.
        if (screenWidth < screenHeight) {
            params.width = screenWidth;
            params.height = screenWidth * cropTarget.getHeight() / cropTarget.getWidth();
        } else {
            params.width = screenHeight * cropTarget.getWidth() / cropTarget.getHeight();
            params.height = screenHeight;
        }
        blurLayout.setLayoutParams(params);

        // This method runs after every image load, so these listeners are replaced on each pass.
        cropButton.setOnClickListener(new CropClickListener());
        fullButton.setOnClickListener(new FullClickListener());
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the next image loads, the previous pass's listener is still attached; the
                // visible loading indicator blocks it.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Done stays hidden until the save finishes or fails, so a second tap cannot start
                // another save.
                progressBar.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
                // One-element array so the anonymous callback can store into a local.
                Bitmap[] bitmaps = new Bitmap[1];
                if (cropMode) {
                    cropView.crop(Uri.fromFile(new File(filePath))).execute(new CropCallback() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            bitmaps[0] = bitmap;
                            // Whatever size the crop returns, the saved file is scaled with
                            // filtering to exactly the video's crop width by height.
                            scaledBitmap = Bitmap.createScaledBitmap(bitmaps[0], video.getCropWidth(), video.getCropHeight(), true);
                            onCropped(CropUtils.saveCropped(cropTarget.getFileName(), scaledBitmap), false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed crop saves nothing and brings Done back so the user can
                            // retry.
                            progressBar.setVisibility(View.GONE);
                            doneButton.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // Full mode captures the blur layout as drawn, which setupCropLayout sized to
                    // the target ratio.
                    bitmaps[0] = CropUtils.captureLayout(blurLayout);
                    scaledBitmap = Bitmap.createScaledBitmap(bitmaps[0], video.getCropWidth(), video.getCropHeight(), true);
                    onCropped(CropUtils.saveCropped(cropTarget.getFileName(), scaledBitmap), false);
                }
            }
        });
        backButton.setOnClickListener(new BackClickListener());

        // setMin exists only from API 26; on older devices the bar can reach 0, which
        // onStopTrackingTouch raises to 1. The maximum of 25 matches BlurBuilder's cap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            blurSeekBar.setMin(1);
        }
        blurSeekBar.setMax(25);
        blurSeekBar.setProgress(10);
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekListener());
    }

    class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Blurs once when the drag ends, not on each progress change, each time starting a new
            // asynchronous pass from sourceBitmap.
            int progress = seekBar.getProgress();
            if (progress == 0) {
                progress = 1;
            }
            BlurBuilder builder = BlurBuilder.create(getApplicationContext());
            builder.setSource(sourceBitmap);
            builder.setRadius(progress);
            builder.setAsync(true);
            builder.into(backgroundView);
        }
    }

    /**
     * A null path only finishes. Otherwise the file goes to AppUtils.scanMediaFile and its path is
     * stored. Edit mode overwrites slot imageIndex and returns RESULT_OK inside the interstitial
     * callback. A fresh run appends and advances: with getNoOfImage() of 3, the third save makes
     * imageIndex 3 and opens VideoCreatingActivity, while earlier saves load the next image.
     */
    private void finishWithPath(final String croppedPath) {
        if (croppedPath == null) {
            finish();
        } else {
            Uri uri = Uri.parse(croppedPath);
            if (uri != null) {
                final String path = uri.getPath();
                AppUtils.scanMediaFile(this, new File(path));

                if (fromEdit) {
                    VideoCreatingActivity.imagePaths.set(imageIndex, path);
                    AppManage.getInstance(this).show_INTERSTIAL(this, new AppManage.MyCallback() {
                        @Override
                        public void callbackCall() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, AppManage.app_innerClickCntSwAd);
                } else {
                    VideoCreatingActivity.imagePaths.add(path);
                    imageIndex++;
                    if (imageIndex == selectedVideo.getNoOfImage()) {
                        AppManage.getInstance(this).show_INTERSTIAL(this, new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {
                                Intent play = new Intent(CropActivity.this, VideoCreatingActivity.class);
                                startActivity(play);
                                finish();
                            }
                        }, AppManage.app_innerClickCntSwAd);
                    } else {
                        loadNextImage();
                    }
                }


            } else {
                imageIndex = 0;
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            CropActivity.this.onBackPressed();
        }
    }

    /**
     * Only croppedPath decides the outcome: null leaves without saving, and a path is stored
     * before the flow moves on.
     */
    private void onCropped(String croppedPath, boolean cancelled) {
        finishWithPath(croppedPath);
    }

    class FullClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            cropMode = false;
            switchMode(cropMode);
        }
    }

    class CropClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            cropMode = true;
            switchMode(cropMode);
        }
    }

    /**
     * Resets both tab backgrounds, then highlights the chosen one. Full mode shows sourceBitmap
     * unblurred in the preview over a copy blurred at radius 5 in the background; the blurred copy
     * appears later because it runs in a BlurTask.
     */
    private void switchMode(boolean crop) {
        fullButton.setBackgroundResource(R.drawable.category_bg);
        cropButton.setBackgroundResource(R.drawable.category_bg);
        if (crop) {
            cropButton.setBackgroundResource(R.drawable.category_bg_full);
            cropView.setVisibility(View.VISIBLE);
            fullLayout.setVisibility(View.GONE);
            showCropView();
            return;
        }
        fullButton.setBackgroundResource(R.drawable.category_bg_full);
        cropView.setVisibility(View.GONE);
        fullLayout.setVisibility(View.VISIBLE);

        BlurBuilder builder = BlurBuilder.create(getApplicationContext());
        builder.setSource(sourceBitmap);
        builder.setRadius(5);
        builder.setAsync(true);
        builder.into(backgroundView);

        previewView.setImageBitmap(sourceBitmap);
    }

    private void showCropView() {
        cropView.setImageBitmap(sourceBitmap);
        cropView.setVisibility(View.VISIBLE);
        updateAspectRatio(video.getCropWidth(), video.getCropHeight());
    }

    /**
     * Euclid's algorithm: gcd(720, 1280) steps through (1280, 720), (720, 560), (560, 160), (160,
     * 80), (80, 0) and returns 80. gcd(0, 0) is 0, and updateAspectRatio then divides by zero.
     */
    int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    /**
     * Reduces the size and passes it long side first; applyAspectRatio restores width-then-height
     * order, so 720x1280 ends as setCustomRatio(9, 16).
     */
    void updateAspectRatio(int width, int height) {
        int gcd = gcd(width, height);
        if (width > height) {
            applyAspectRatio(width / gcd, height / gcd);
        } else {
            applyAspectRatio(height / gcd, width / gcd);
        }
    }

    void applyAspectRatio(int longSide, int shortSide) {
        // Orientation is taken from the video's crop size, not from the arguments, so the ratio
        // given to the crop view is always width by height.
        if (video.getCropWidth() > video.getCropHeight()) {
            cropView.setCustomRatio(longSide, shortSide);
        } else {
            cropView.setCustomRatio(shortSide, longSide);
        }
    }

    /**
     * The output file is named image<index>.png, so each slot writes its own file. A replacement
     * from the editor adds the time to the name, since after a reorder image<index>.png may be
     * another slot's photo. CropTarget takes height before width.
     */
    private void loadNextImage() {
        loadingView.setVisibility(View.VISIBLE);
        currentPath = MyApplication.selectedImagePaths.get(imageIndex);
        cropTarget = new CropTarget(video.getCropHeight(), "image" + imageIndex + (fromEdit ? "_" + System.currentTimeMillis() : "") + ".png", video.getCropWidth());
        filePath = currentPath;
        // Both mode views stay hidden until LoadBitmapTask delivers a bitmap and switchMode shows
        // one.
        fullLayout.setVisibility(View.GONE);
        cropView.setVisibility(View.GONE);
        new LoadBitmapTask().execute(filePath);
    }

    class LoadBitmapTask extends AsyncTask<String, Bitmap, Bitmap> {
        @Override
        public void onPreExecute() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap doInBackground(String... params) {
            // Any failure, an unreadable file included, leaves through the catch and returns null,
            // which onPostExecute turns into a message and an exit.
            Bitmap bitmap = null;
            Bitmap rotated = null;
            try {
                Uri uri = Uri.fromFile(new File(params[0]));
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                // Scale down the Bitmap if it's too large
                int maxDimension = 1280;
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                // Caps the larger side at 1280 and keeps the ratio: 4000x3000 gives a scale of
                // 3.125 and becomes 1280x960, while 1000x800 gives 0.78 and is kept as is.
                float scale = Math.max(width / maxDimension, height / maxDimension);
                if (scale > 1) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width / scale), (int) (height / scale), false);
                }

                // Handle orientation
                InputStream input = getContentResolver().openInputStream(uri);
                ExifInterface exif = new ExifInterface(input);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                rotated = AppUtils.rotateBitmap(bitmap, orientation);

                // If rotateBitmap hands back the same object, that object is the result and is not
                // recycled.
                if (rotated != bitmap) {
                    bitmap.recycle();  // Recycle the original Bitmap if it's not needed anymore
                }
                // Runs on the background thread and changes filePath, which the Done handler later
                // uses for the crop URI.
                filePath = AppUtils.resolveImagePath(filePath, CropActivity.this);
                return rotated;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // An image that cannot be read is left as on back, with a message.
            if (bitmap == null) {
                Toast.makeText(CropActivity.this, "Image can't be loaded", Toast.LENGTH_SHORT).show();
                onCropped(null, true);
                return;
            }
            // Set before switchMode and setupCropLayout, which both read it.
            sourceBitmap = bitmap;

            // Update UI on the main thread
            runOnUiThread(() -> {
                switchMode(true);
                setupCropLayout();
            });
        }
    }
}
