/*
 * Edits one photo for a slideshow. It shows the bitmap held in MyApplication.sharedBitmap and lets
 * the user pick a filter from MyApplication.thumbnailItems. The user can also place image stickers
 * unpacked from a bundled zip and add text stickers made in TextActivity. Every sticker is
 * inflated into canvasContainer and tracked in the static AppUtils.stickerItems list. On Next, the
 * capture layout is drawn into a bitmap, center-cropped to the frame size and combined by
 * AppUtils.blendBitmaps with a freshly loaded, filtered copy of the source file. The result is
 * written as a PNG to a temp folder. After an interstitial callback, that file either replaces
 * entry selectedPos of MyApplication.tempPaths or is handed to SingleActivity.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.StickerAdapter;

import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ZipUtils;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.StickerCategoryModel;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.ThumbnailItem;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.cropModel;
import statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers.ClgSingleFingerView;
import statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers.StickerItem;
import statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers.StickerTag;

public class EditPhotosActivity extends AppCompatActivity {
    /**
     * Request code matched in onActivityResult; a RESULT_OK reply under it re-lists the sticker
     * categories and selects the one named by the "result" extra.
     */
    static final int STICKER_STORE_REQUEST_CODE = 444;
    /**
     * Category folder name last passed to loadStickers; being static, it outlives this activity
     * instance.
     */
    public static String selectedFolder = null;
    /**
     * Set first thing in onCreate; createBitmapFromView passes it to AppUtils.loadBitmap as the
     * context.
     */
    public static Activity currentActivity;
    public RecyclerView categoryRecycler;
    private LinearLayout stickerLayout;
    private LinearLayout filterListLayout;
    private FrameLayout canvasContainer;
    private RelativeLayout captureLayout;

    private ImageView previewImage;
    private StickerAdapter stickerAdapter;
    private RecyclerView stickerRecycler;
    /**
     * Absolute paths of the files in the selected category folder. StickerAdapter is built over
     * this same list, so loadStickers clears and refills it in place, and a notifyDataSetChanged
     * then shows the new category.
     */
    private ArrayList<String> stickerPaths;
    /**
     * One entry per item in the sticker root, each holding the path <item>/thumb.png and a
     * selected flag; the category list is bound straight to it.
     */
    private ArrayList<StickerCategoryModel> stickerCategories;
    private StickerCategoryAdapter stickerCategoryAdapter;
    private ImageView stickerIcon;
    private ImageView fontIcon;
    private ImageView addFilterButton;
    private TextView textLabel;
    private TextView filterLabel;
    private TextView stickerLabel;
    /**
     * Result of the last GPUImage filter tap, shown in the preview; it starts as the same object
     * as originalBitmap.
     */
    private Bitmap filteredBitmap;
    /**
     * Starts as MyApplication.sharedBitmap; a filterType 1 tap replaces it with a mutable decode
     * of imagePath. Both bitmaps only feed the preview, because the saved image is reloaded from
     * imagePath.
     */
    private Bitmap originalBitmap;
    /**
     * -1 until a filter tile is tapped, 0 after the none tile, otherwise the index into
     * MyApplication.thumbnailItems. Only -1 skips the filter step in createBitmapFromView.
     */
    private int selectedFilterIndex = -1;
    private ImageView nextButton;
    /**
     * From the "isFromSingle" extra; picks whether the saved file replaces a tempPaths entry or
     * opens SingleActivity.
     */
    private boolean fromSingle;
    /**
     * From the "selectedPos" extra, default 0; the index in MyApplication.tempPaths that the saved
     * file replaces.
     */
    private int selectedPos;
    private String imagePath;
    private ProgressBar progressBar;
    /**
     * Refreshed from the preview's measured size on every pre-draw pass, via the listener added in
     * initData.
     */
    private int previewHeight, previewWidth;
    private ArrayList<cropModel> cropModels = new ArrayList<>();

    /**
     * The lists are created once here and later only cleared and refilled, so adapters holding
     * these references keep seeing current data.
     */
    public EditPhotosActivity() {
        stickerCategories = new ArrayList<>();
        stickerPaths = new ArrayList<>();
    }

    /**
     * Adds one image sticker from a file path. Because a root is passed, inflate attaches the
     * layout to canvasContainer and returns the container itself, so the new view is its last
     * child. The sticker is registered with index equal to the list size before the add. With two
     * stickers present, the tag and StickerItem both get 2, and selectedStickerIndex becomes 2.
     */
    private void addStickerView(String path) {
        LayoutInflater inflater = LayoutInflater.from(EditPhotosActivity.this);
        Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
        FrameLayout stickerFrame = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, canvasContainer);
        ClgSingleFingerView stickerView = (ClgSingleFingerView) stickerFrame.getChildAt(stickerFrame.getChildCount() - 1);
        stickerView.setTag(new StickerTag(AppUtils.stickerItems.size(), ""));
        AppUtils.stickerItems.add(new StickerItem(stickerView, AppUtils.stickerItems.size()));
        AppUtils.selectedStickerIndex = AppUtils.stickerItems.size() - 1;
        stickerView.setDrawable(new BitmapDrawable(getResources(), stickerBitmap));
        stickerView.initBounds();
        // Every sticker's border is hidden, the new one's included; a touch shows it again.
        for (int i = 0; i < AppUtils.stickerItems.size(); i++) {
            AppUtils.stickerItems.get(i).view.hideBorder();
        }
    }

    /**
     * Greys all three tab icons and labels and hides both panels. Each tab click calls this first
     * and then whitens only its own tab, so at most one tab looks active at a time.
     */
    private void resetToolbarTint() {
        fontIcon.setColorFilter(getResources().getColor(R.color.disable_tint));
        stickerIcon.setColorFilter(getResources().getColor(R.color.disable_tint));
        addFilterButton.setColorFilter(getResources().getColor(R.color.disable_tint));
        filterLabel.setTextColor(getResources().getColor(R.color.disable_tint));
        textLabel.setTextColor(getResources().getColor(R.color.disable_tint));
        stickerLabel.setTextColor(getResources().getColor(R.color.disable_tint));
        stickerLayout.setVisibility(View.GONE);
        filterListLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any other work, so the static reference is set by the time Next can be
        // pressed.
        currentActivity = this;
        AppUtils.setupFullScreen(EditPhotosActivity.this);
        setContentView(R.layout.activity_edit_photo);
        // Loads a banner into banner_container, with txtNoSpace passed along for the ad manager's
        // use.
        AppManage.getInstance(EditPhotosActivity.this).show_BANNER((ViewGroup) findViewById(R.id.banner_container), (TextView) findViewById(R.id.txtNoSpace), AppManage.ADMOB_B1, AppManage.FACEBOOK_NB1);

        initData();
    }

    /**
     * Unpacks assets/stiker.zip into <sticker root>/stiker. The folder's existence is the only
     * check, so the unpack is skipped once it exists. An IOException is printed and startup goes
     * on, with whatever the sticker root then holds.
     */
    private void copyStickersFromAssets() {
        File stickerDir = new File(AppDirectories.getStickerDirectory(EditPhotosActivity.this) + "/stiker");
        if (!stickerDir.exists()) {
            try {
                InputStream inputStream = getAssets().open("stiker.zip");
                ZipUtils.extractZipStream(inputStream, AppDirectories.getStickerDirectory(EditPhotosActivity.this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the category list from every entry that listFiles returns for the sticker root,
     * each marked unselected. The order is whatever listFiles gives, and every earlier selection
     * is dropped.
     */
    private void loadStickerCategories() {
        stickerCategories.clear();
        File stickerDir = new File(AppDirectories.getStickerDirectory(EditPhotosActivity.this));
        for (File file : stickerDir.listFiles()) {
            stickerCategories.add(new StickerCategoryModel(file.getAbsolutePath() + "/thumb.png", false));
            String path = file.getAbsolutePath() + "/thumb.png";
        }
    }

    /**
     * Horizontal category strip. The "more" tile shows an interstitial and then runs
     * EditPhotosStickerCallback.
     */
    private void setupCategoryRecycler() {
        RelativeLayout moreStickerLayout = (RelativeLayout) findViewById(R.id.stickerMore);
        categoryRecycler = (RecyclerView) findViewById(R.id.rvcat_strickers);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(EditPhotosActivity.this, LinearLayoutManager.HORIZONTAL, false));
        stickerCategoryAdapter = new StickerCategoryAdapter();
        categoryRecycler.setAdapter(stickerCategoryAdapter);
        moreStickerLayout.setOnClickListener(v -> AppManage.getInstance(EditPhotosActivity.this).show_INTERSTIAL(EditPhotosActivity.this, new EditPhotosStickerCallback(EditPhotosActivity.this), AppManage.app_innerClickCntSwAd));
    }

    /**
     * Reads the intent extras, then prepares stickers before building views. The zip must be
     * unpacked before the root is listed, and the default "stiker" category is loaded before any
     * adapter exists.
     */
    private void initData() {
        selectedPos = getIntent().getIntExtra("selectedPos", 0);
        imagePath = getIntent().getStringExtra("imgpath");
        fromSingle = getIntent().getBooleanExtra("isFromSingle", false);
        copyStickersFromAssets();
        loadStickerCategories();
        loadStickers("stiker");
        // Needs at least one category, since get(0) throws on an empty list. Index 0 is simply the
        // first listFiles entry.
        stickerCategories.get(0).setSelected(true);
        setupCategoryRecycler();
        setupViews();
        // Runs before every draw; returning true lets the draw go ahead.
        previewImage.getViewTreeObserver().addOnPreDrawListener(() -> {
            previewHeight = previewImage.getMeasuredHeight();
            previewWidth = previewImage.getMeasuredWidth();
            return true;
        });
    }

    /**
     * Wires every control. The filter strip starts as the active tab, and the sticker grid uses
     * five columns.
     */
    private void setupViews() {
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> finish());
        RecyclerView filterRecycler = (RecyclerView) findViewById(R.id.rvFilter);
        canvasContainer = (FrameLayout) findViewById(R.id.llContainer);
        captureLayout = (RelativeLayout) findViewById(R.id.llrl);
        previewImage = (ImageView) findViewById(R.id.imgPreview);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);
        stickerRecycler = (RecyclerView) findViewById(R.id.rvselect_strickers);
        stickerRecycler.setLayoutManager(new GridLayoutManager(EditPhotosActivity.this, 5));
        cropModels.add(new cropModel(0,0,0));
        cropModels.add(new cropModel(0,0,0));
        cropModels.add(new cropModel(1,1,1));
        cropModels.add(new cropModel(2,9,16));
        cropModels.add(new cropModel(3,16,9));
        cropModels.add(new cropModel(4,4,3));
        cropModels.add(new cropModel(5,3,4));
        cropModels.add(new cropModel(6,3,2));
        cropModels.add(new cropModel(7,2,3));

        nextButton = (ImageView) findViewById(R.id.iv_next);
        // Hides Next and shows the spinner so the capture cannot be started twice; onResume
        // restores both.
        nextButton.setOnClickListener(v -> {
            nextButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            for (int i = 0; i < AppUtils.stickerItems.size(); i++) {
                AppUtils.stickerItems.get(i).view.hideBorder();
            }

            // The 50 ms delay lets the sticker views redraw without borders before captureLayout is
            // drawn into a bitmap.
            new Handler().postDelayed(() -> createBitmapFromView(captureLayout), 50);
        });
        LinearLayout filterTab = (LinearLayout) findViewById(R.id.ll_filter);
        LinearLayout fontTab = (LinearLayout) findViewById(R.id.llFontSticker);
        LinearLayout stickerTab = (LinearLayout) findViewById(R.id.llSticker);
        filterListLayout = (LinearLayout) findViewById(R.id.llFilterList);
        stickerLayout = (LinearLayout) findViewById(R.id.stickerLayout);
        fontIcon = (ImageView) findViewById(R.id.ivFont);
        stickerIcon = (ImageView) findViewById(R.id.ivSticker);
        addFilterButton = (ImageView) findViewById(R.id.ibAddFilter);
        filterLabel = (TextView) findViewById(R.id.txtFilter);
        textLabel = (TextView) findViewById(R.id.txtText);
        stickerLabel = (TextView) findViewById(R.id.txtSticker);

        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(EditPhotosActivity.this);
        filterLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        filterLayoutManager.scrollToPosition(0);

        // The preview starts from the bitmap handed over through MyApplication.sharedBitmap; no
        // decode happens here.
        originalBitmap = MyApplication.sharedBitmap;
        filteredBitmap = originalBitmap;
        previewImage.setImageBitmap(originalBitmap);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(EditPhotosActivity.this);
        horizontalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        horizontalLayoutManager.scrollToPosition(0);
        filterRecycler.setLayoutManager(horizontalLayoutManager);
        filterRecycler.setHasFixedSize(true);
        // The adapter is given MyApplication.thumbnailItems itself, so its position numbers are
        // the same indices that createBitmapFromView uses.
        RecyclerView.Adapter<RecyclerView.ViewHolder> thumbnailAdapter = new ThumbnailAdapter(MyApplication.thumbnailItems);
        filterRecycler.setAdapter(thumbnailAdapter);
        thumbnailAdapter.notifyDataSetChanged();

        // Default state: Filter tab highlighted and its list shown, everything else grey and
        // hidden.
        resetToolbarTint();
        addFilterButton.setColorFilter(getResources().getColor(R.color.white));
        filterLabel.setTextColor(getResources().getColor(R.color.white));
        filterListLayout.setVisibility(View.VISIBLE);

        // Opens TextActivity under request code 5555. On RESULT_OK, onActivityResult turns
        // TextActivity.screenshotBitmap into a new sticker.
        fontTab.setOnClickListener(v -> {
            resetToolbarTint();
            fontIcon.setColorFilter(getResources().getColor(R.color.white));
            textLabel.setTextColor(getResources().getColor(R.color.white));
            Intent textIntent = new Intent(EditPhotosActivity.this, TextActivity.class);
            startActivityForResult(textIntent, 5555);
        });

        filterTab.setOnClickListener(v -> {
            resetToolbarTint();
            addFilterButton.setColorFilter(getResources().getColor(R.color.white));
            filterLabel.setTextColor(getResources().getColor(R.color.white));
            filterListLayout.setVisibility(View.VISIBLE);
        });

        // Each tap builds a new StickerAdapter over the shared stickerPaths and re-attaches the
        // click handler. Until the first tap, stickerAdapter is null.
        stickerTab.setOnClickListener(v -> {
            resetToolbarTint();
            stickerIcon.setColorFilter(getResources().getColor(R.color.white));
            stickerLabel.setTextColor(getResources().getColor(R.color.white));
            stickerRecycler.setVisibility(View.VISIBLE);
            stickerLayout.setVisibility(View.VISIBLE);
            stickerAdapter = new StickerAdapter(stickerPaths);
            stickerRecycler.setAdapter(stickerAdapter);
            setupStickerClick();
        });
    }

    /**
     * Needs stickerAdapter already set; the clicked item is a file path that goes straight to
     * addStickerView.
     */
    private void setupStickerClick() {
        stickerAdapter.setOnItemClickListener((view, item) -> addStickerView(item));
    }

    /**
     * Lists <sticker root>/<category> into stickerPaths. A missing folder leaves the list empty.
     * The "thumb" test runs on the whole absolute path, so it drops thumb.png and any file whose
     * path contains that text anywhere.
     */
    public void loadStickers(String category) {
        selectedFolder = category;
        stickerPaths.clear();

        File dir = new File(AppDirectories.getStickerDirectory(EditPhotosActivity.this) + "/" + selectedFolder);

        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (!file.getAbsolutePath().contains("thumb")) {
                    stickerPaths.add(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Renders the view at its measured size. Bitmap.createBitmap throws if either size is 0, so
     * this must run after layout.
     */
    public void createBitmapFromView(View view) {
        Bitmap viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        // Draw the view to the viewBitmap
        Canvas canvas = new Canvas(viewBitmap);

        view.draw(canvas);
        // Width comes from frameHeight and height from frameWidth. The same pair, in the same
        // order, is passed to scaleBitmap and blendBitmaps below, so all three images share one
        // size.
        int targetWidth = MyApplication.frameHeight;
        int targetHeight = MyApplication.frameWidth;
        int sourceWidth = viewBitmap.getWidth();
        int sourceHeight = viewBitmap.getHeight();

        // Calculate scaling factor for a center crop.
        float scale = Math.max((float) targetWidth / sourceWidth, (float) targetHeight / sourceHeight);
        // Example: a 1080x1350 view and a 720x1280 target give scale = max(0.667, 0.948) = 0.948.
        // That makes a 1024x1280 image with dx = -152 and dy = 0, so 152 px are cut from each side
        // and the height fits exactly.
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float dx = (targetWidth - scaledWidth) / 2;
        float dy = (targetHeight - scaledHeight) / 2;

        // Create a new bitmap with the target dimensions
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, viewBitmap.getConfig());

        // Draw the cropped bitmap onto the target bitmap
        Canvas targetCanvas = new Canvas(targetBitmap);
        // A negative dx or dy places the rectangle past the bitmap edge, and the canvas clips the
        // overflow; that clipping is the crop.
        RectF targetRect = new RectF(dx, dy, dx + scaledWidth, dy + scaledHeight);
        // A null source rect draws the whole captured bitmap scaled into targetRect; a null paint
        // uses default drawing.
        targetCanvas.drawBitmap(viewBitmap, null, targetRect, null);
        // The source photo is reloaded from imagePath and scaled to the frame instead of reusing
        // the preview bitmap. The chosen filter is then run again on it, so the saved image
        // carries the same filter the preview showed.
        Bitmap sourceBitmap = AppUtils.scaleBitmap(AppUtils.loadBitmap(new File(imagePath).getAbsolutePath(), currentActivity), MyApplication.frameHeight, MyApplication.frameWidth);
        if (selectedFilterIndex != -1) {
            // filterType 1 items carry their own processFilter. Any other type is rendered by
            // GPUImage with the filter that MyApplication.applyFilter picks by name.
            if (MyApplication.thumbnailItems.get(selectedFilterIndex).filterType == 1) {
                sourceBitmap = MyApplication.thumbnailItems.get(selectedFilterIndex).filter.processFilter(sourceBitmap);
            } else {
                GPUImage filter = new GPUImage(EditPhotosActivity.this);
                filter.setImage(sourceBitmap);
                MyApplication.applyFilter(MyApplication.thumbnailItems.get(selectedFilterIndex).filtername, filter);
                sourceBitmap = filter.getBitmapWithFilterApplied();
            }
        }

        Bitmap finalImage = AppUtils.blendBitmaps(targetBitmap, sourceBitmap, MyApplication.frameHeight, MyApplication.frameWidth, 1, 0);
        // currentTimeMillis keeps each output name distinct in the ".crop" temp folder; the Uri is
        // only used to get the path back as a File.
        Uri croppedUri = Uri.fromFile(new File(StorageHelper.getTempDir(".crop"), "cropped_" + System.currentTimeMillis() + ".png"));
        File file = new File(croppedUri.getPath());
        FileOutputStream fos = null;
        // A failed write is printed and not rethrown, so the callback below still uses the path
        // whether or not the PNG was saved.
        try {
            fos = new FileOutputStream(file);
            finalImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // All navigation waits for the interstitial callback, so the screen stays open, with the
        // spinner, until the ad flow ends.
        AppManage.getInstance(EditPhotosActivity.this).show_INTERSTIAL(EditPhotosActivity.this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                // Remove followed by add at the same index swaps the entry in place, keeping the
                // list's size and order; selectedPos must be a valid index. Otherwise
                // SingleActivity gets the path under "processedImagePath".
                if(!fromSingle) {
                    MyApplication.tempPaths.remove(selectedPos);
                    MyApplication.tempPaths.add(selectedPos, file.getAbsolutePath());
                }else{
                    Intent intent = new Intent(EditPhotosActivity.this, SingleActivity.class);
                    intent.putExtra("processedImagePath", file.getAbsolutePath());
                    startActivity(intent);
                }
                finish();
            }
        }, AppManage.app_innerClickCntSwAd);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code leaves the screen unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == STICKER_STORE_REQUEST_CODE) {
                // Categories are re-listed because the result may name a newly added pack.
                // Matching is a substring test on each thumb path. Every match clears all flags
                // first, so when several paths match, the last one stays selected and its stickers
                // are loaded.
                loadStickerCategories();
                String resultPath = data.getStringExtra("result");
                for (int i = 0; i < stickerCategories.size(); i++) {
                    if (stickerCategories.get(i).getPath().contains(resultPath)) {
                        for (int j = 0; j < stickerCategories.size(); j++) {
                            stickerCategories.get(j).setSelected(false);
                        }
                        stickerCategories.get(i).setSelected(true);
                        loadStickers(resultPath);
                        stickerAdapter.notifyDataSetChanged();
                        stickerCategoryAdapter.notifyDataSetChanged();
                    }
                }

            }else if(requestCode == 5555){
                LayoutInflater inflater = LayoutInflater.from(EditPhotosActivity.this);
                // As in addStickerView, the inflate returns canvasContainer, so the text sticker
                // is its last child; its bitmap comes from the static TextActivity.screenshotBitmap
                // set by that screen.
                FrameLayout frameLayout =  (FrameLayout) inflater.inflate(R.layout.item_image_sticker,canvasContainer);
                final ClgSingleFingerView imageView = (ClgSingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
                imageView.setTag(new StickerTag(AppUtils.stickerItems.size(),""));
                AppUtils.stickerItems.add(new StickerItem(imageView, AppUtils.stickerItems.size()));
                AppUtils.selectedStickerIndex = AppUtils.stickerItems.size() - 1;
                imageView.setDrawable(new BitmapDrawable(getResources(), TextActivity.screenshotBitmap));
                imageView.initBounds();
                for (int i = 0; i < AppUtils.stickerItems.size(); i++) {
                    AppUtils.stickerItems.get(i).view.hideBorder();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // A first back press closes the sticker panel. resetToolbarTint also greys every tab and
        // hides the filter list, and only a later press leaves the screen.
        if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.setVisibility(View.GONE);
            resetToolbarTint();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Filter strip over MyApplication.thumbnailItems; position 0 is drawn as the "none" tile
     * instead of a thumbnail.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ThumbnailItem> thumbnails;

        ThumbnailAdapter(List<ThumbnailItem> thumbnails) {
            this.thumbnails = thumbnails;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new ThumbnailHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            // The GPUImage view is hidden on every bind. Position 0 shows only the none layout,
            // and the rest show their thumbnail.
            final ThumbnailItem tAdd = thumbnails.get(position);
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
            holder.gpuView.setVisibility(View.GONE);
            if (position == 0) {
                holder.noneLayout.setVisibility(View.VISIBLE);
                holder.thumbImage.setVisibility(View.GONE);
                holder.selectionIcon.setVisibility(View.GONE);
            } else {
                holder.noneLayout.setVisibility(View.GONE);
                holder.thumbImage.setVisibility(View.VISIBLE);
            }

            holder.thumbImage.setImageBitmap(tAdd.image);
            holder.thumbImage.setScaleType(ImageView.ScaleType.FIT_START);
            // The selection mark is reset on each bind because holders are reused. It shows for
            // the selected position, or for position 0 when nothing is chosen, but position 0 then
            // hides it again. With selectedFilterIndex 3, only row 3 is marked.
            holder.selectionIcon.setVisibility(View.INVISIBLE);

            if ((position == selectedFilterIndex) || (selectedFilterIndex == -1 && position == 0)) {
                holder.selectionIcon.setVisibility(View.VISIBLE);
            }
            if (position == 0) {
                holder.selectionIcon.setVisibility(View.GONE);
            }

            // Sets 0 rather than -1, so a later save still runs item 0's filter step. The preview
            // goes back to whatever originalBitmap now holds.
            holder.noneLayout.setOnClickListener(v -> {
                selectedFilterIndex = 0;
                previewImage.setImageBitmap(originalBitmap);
                notifyDataSetChanged();
            });

            // A tap on the already selected tile skips filtering but still rebinds. The position
            // is the value captured when this row was bound.
            holder.thumbImage.setOnClickListener(view -> {
                if (selectedFilterIndex != position) {
                    selectedFilterIndex = position;
                    if (tAdd.filterType == 1) {
                        // filterType 1 re-decodes imagePath as a mutable bitmap on every such tap,
                        // replacing originalBitmap, before running processFilter on it.
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inMutable = true;
                        originalBitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath(), opt);

                        previewImage.setImageBitmap(tAdd.filter.processFilter(originalBitmap));
                    } else {
                        // GPUImage filters start from originalBitmap, which is the shared bitmap
                        // or the last mutable decode, and keep their output in filteredBitmap.
                        GPUImage filter = new GPUImage(EditPhotosActivity.this);
                        filter.setImage(originalBitmap);
                        MyApplication.applyFilter(tAdd.filtername, filter);
                        filteredBitmap = filter.getBitmapWithFilterApplied();

                        previewImage.setImageBitmap(filteredBitmap);
                    }

                }
                // The full rebind moves the selection mark to the new tile.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {

            return thumbnails.size();
        }


        class ThumbnailHolder extends RecyclerView.ViewHolder {
            ImageView thumbImage;
            ImageView selectionIcon;
            private GPUImageView gpuView;
            private LinearLayout noneLayout;

            ThumbnailHolder(View view) {
                super(view);

                thumbImage = (ImageView) view.findViewById(R.id.imgThumb);
                selectionIcon = (ImageView) view.findViewById(R.id.imgSelection);
                // gpuView is looked up here but hidden in every bind.
                gpuView = (GPUImageView) view.findViewById(R.id.gpuimg);
                noneLayout = (LinearLayout) view.findViewById(R.id.llNone);
            }
        }
    }

    /**
     * Category strip bound straight to the outer stickerCategories list. Each bind decodes the
     * thumb.png file again on the calling thread.
     */
    private class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryHolder> {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull StickerCategoryHolder holder, int position) {

            Bitmap bitmap = BitmapFactory.decodeFile(new File(stickerCategories.get(position).getPath()).getAbsolutePath());
            holder.stickerThumb.setImageBitmap(bitmap);

            if (stickerCategories.get(position).isSelected()) {
                holder.hoverIcon.setVisibility(View.VISIBLE);
            } else {
                holder.hoverIcon.setVisibility(View.INVISIBLE);
            }
            holder.itemView.setOnClickListener(v -> {
                // The path ends in <category>/thumb.png, so the second-last segment is the
                // category folder at any depth of the sticker root.
                String[] finalPath = stickerCategories.get(position).getPath().split("/");
                // Clearing every flag before setting one keeps exactly one category highlighted.
                // Both adapters are then refreshed, which needs stickerAdapter already created by
                // the sticker tab.
                for (int i = 0; i < stickerCategories.size(); i++) {
                    stickerCategories.get(i).setSelected(false);
                }
                stickerCategories.get(position).setSelected(true);
                loadStickers(finalPath[finalPath.length - 2]);
                notifyDataSetChanged();
                stickerAdapter.notifyDataSetChanged();
            });
        }

        @NonNull
        @Override
        public StickerCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the activity's inflater; attachToRoot is false because RecyclerView adds the
            // row itself.
            LayoutInflater inflater = getLayoutInflater();
            return new StickerCategoryHolder(inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

        class StickerCategoryHolder extends RecyclerView.ViewHolder {
            ImageView stickerThumb;
            ImageView hoverIcon;

            StickerCategoryHolder(View view) {
                super(view);
                stickerThumb = (ImageView) view.findViewById(R.id.item_sticker_category);
                hoverIcon = (ImageView) view.findViewById(R.id.imgHover);
            }
        }
    }

    /**
     * Undoes the Next-click state, hidden button and shown spinner, each time the screen resumes,
     * guarded in case the views are not assigned yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(progressBar != null && nextButton != null) {
            progressBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }
}
