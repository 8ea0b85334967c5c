/*
 * Sets up process-wide state when the app starts: it stores the application context and itself as
 * static singletons, starts the ads SDK and an app-open manager, and points StorageHelper at
 * folders under the cache directory. Screens then share work through public static lists and
 * defaults (image paths, media, music tracks, thumbnails, frame size), and through per-instance
 * selection and music state reached via getInstance(). buildThumbnails fills thumbnailItems with
 * previews of a bundled test image: one unfiltered, ten GPU filters picked by name through
 * applyFilter, and sixteen preset filters. applyFilter is static, so the same name-to-filter
 * mapping can be applied to any GPUImage.
 */
package statusvideo.magicvideomaker.magic.ly;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;

import com.google.android.gms.ads.MobileAds;

import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.initialization.InitializationStatus;

import category.CategoryItem;
import presets.PresetFilters;
import thumbs.ThumbnailCache;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppOpenManager;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.VideoItem;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.MusicData;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.ThumbnailItem;
import statusvideo.magicvideomaker.magic.ly.Slideshow.music.SelectAudioFragment;

public class MyApplication extends Application {

    /**
     * Default output frame width in pixels, paired with frameHeight for a 480x480 square; both are
     * public and mutable, so a change made anywhere applies to the whole process.
     */
    public static int frameWidth = 480;

    public static int frameHeight = 480;
    /**
     * Stays null until onCreate runs, so static code that reads it before then gets null.
     */
    private static Context appContext;
    private static MyApplication instance;
    public static ArrayList<String> imagePaths = new ArrayList<>();

    public static ArrayList<VideoItem> mediaList= new ArrayList<>();
    public static ArrayList<SelectAudioFragment.AudioItem> musicTracks=new ArrayList<>();

    public static Bitmap sharedBitmap;
    public static ArrayList<String> tempPaths=new ArrayList<>();
    public static int defaultDuration=7;
    public static int defaultSpeed=4;
    public static ArrayList<ThumbnailItem> thumbnailItems=new ArrayList<>();

    public static String lastPath;
    public static String currentTitle="";
    /**
     * Private list; setSelectedMedia swaps the reference, so a list obtained earlier from
     * getSelectedMedia no longer reflects later adds or removes.
     */
    private ArrayList<VideoItem> selectedMedia = new ArrayList<>();
    public ArrayList<VideoItem> secondaryMediaList = new ArrayList<>();
    public String selectedCategoryId = "1";
    public boolean isInitialized = false;
    public boolean isEditing;

    static {
        System.loadLibrary("NativeImageProcessor");
    }

    public static ArrayList<String> selectedImagePaths = new ArrayList<>();

    private MusicData musicData;

    public boolean isLoading;


    /**
     * Gives tap feedback and blocks repeat taps: the view is disabled and shrunk to 90%, springs
     * back to full size over 40 ms with an overshoot, and is re-enabled only after 1500 ms. A null
     * view is ignored.
     */
    public static void animateButtonPress(final View view) {
        if (view == null) return;

        view.setEnabled(false);
        view.setScaleY(0.9f);
        view.setScaleX(0.9f);

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the UI thread.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);

            }
        }, 1500 );

        view.animate()
                .scaleY(1)
                .scaleX(1)
                .setDuration(40)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }

    /**
     * Returns the object stored in onCreate; before that it is null.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context outlives any activity, so holding it statically does not pin a
        // screen in memory.
        appContext = getApplicationContext();
        instance = this;
        initAds();

        // Builds the storage tree: the cache dir as root, a "Magically" folder inside it, and a
        // hidden ".tempimg" folder inside that; mkdirs creates both missing levels in one call,
        // and its result is not checked.
        StorageHelper.rootDir=getCacheDir();
        StorageHelper.magicDir=new File(getCacheDir(),"Magically");
        StorageHelper.tempImageDir=new File(StorageHelper.magicDir,".tempimg");
        if(!StorageHelper.tempImageDir.exists())
        {
            StorageHelper.tempImageDir.mkdirs();
        }
    }

    // initializes the ads SDK and the app open ads

    private void initAds() {
        // The completion listener is empty, so nothing waits for initialization; the call returns
        // at once and the SDK finishes in the background.
        MobileAds.initialize(    this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The manager is built with this Application and the reference is not stored here.
        new AppOpenManager(this);

    }

    public ArrayList<VideoItem> getSelectedMedia() {
        return selectedMedia;
    }

    public void setSelectedMedia(ArrayList<VideoItem> selectedMedia) {
        this.selectedMedia = selectedMedia;
    }

    public void addSelectedMedia(VideoItem item) {
        selectedMedia.add(item);
    }

    /**
     * Indexes at or past the end are ignored, but a negative pos still reaches ArrayList.remove
     * and throws IndexOutOfBoundsException.
     */
    public void removeSelectedMedia(int pos) {
        if(pos<selectedMedia.size()){
            selectedMedia.remove(pos);
        }
    }

    public ArrayList<VideoItem> getSecondaryMediaList() {
        return secondaryMediaList;
    }

    /**
     * Builds a new list of nine categories on every call; the ids are the strings "1" through "9",
     * and the default selectedCategoryId "1" maps to the first entry. The same drawable is passed
     * in both image slots.
     */
    public ArrayList<CategoryItem> getCategories() {

        ArrayList<CategoryItem> categories = new ArrayList<>();

        categories.add( new CategoryItem( "1", "Love", R.drawable.cat_love, Color.parseColor( "#B253D4" ), R.drawable.cat_love ) );
        categories.add( new CategoryItem( "2", "Magical", R.drawable.cat_magic, Color.parseColor( "#AE4639" ), R.drawable.cat_magic ) );
        categories.add( new CategoryItem( "3", "Birthday", R.drawable.cat_birthday, Color.parseColor( "#268CE8" ), R.drawable.cat_birthday ) );
        categories.add( new CategoryItem( "4", "Lyrical", R.drawable.cat_lyrical, Color.parseColor( "#6F815A" ), R.drawable.cat_lyrical ) );
        categories.add( new CategoryItem( "5", "Funny", R.drawable.cat_funny, Color.parseColor( "#28D7E9" ), R.drawable.cat_funny ) );
        categories.add( new CategoryItem( "6", "Dialogue", R.drawable.cat_dialogue, Color.parseColor( "#E73479" ), R.drawable.cat_dialogue ) );

        categories.add( new CategoryItem( "7", "Cool", R.drawable.cat_cool, Color.parseColor( "#46BE7C" ), R.drawable.cat_cool ) );
        categories.add( new CategoryItem( "8", "Attitude", R.drawable.cat_attitude, Color.parseColor( "#623ABA" ), R.drawable.cat_attitude ) );
        categories.add( new CategoryItem( "9", "Greeting", R.drawable.cat_greeting, Color.parseColor( "#C714E1" ), R.drawable.cat_greeting ) );

        return categories;
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    /**
     * Rebuilds all thumbnails in place; the clears come first so that repeated calls do not append
     * duplicates. List order is display order: index 0 is unfiltered, 1–10 are GPU filters, 11–26
     * are presets. All 27 renders run on the calling thread, and each one decodes and scales the
     * test image again.
     */
    public void buildThumbnails(){
        thumbnailItems.clear();
        ThumbnailCache.clear();
        //no-filter thumb
        Bitmap testImage= Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.test),640, 640, false);
        ThumbnailItem thumbnailItem = new ThumbnailItem();
        // Type 2 with an empty name is the unfiltered entry: passing "" to applyFilter matches no
        // branch, so no filter is set.
        thumbnailItem.filterType = 2;
        thumbnailItem.image = testImage;
        thumbnailItem.filtername="";
        thumbnailItems.add(thumbnailItem);

        //gpufilters thumb
        thumbnailItems.add( createGpuThumbnail("grayscale"));
        thumbnailItems.add( createGpuThumbnail("hue"));
        thumbnailItems.add( createGpuThumbnail("gamma"));
        thumbnailItems.add( createGpuThumbnail("sepia"));
        thumbnailItems.add( createGpuThumbnail("posterize"));
        thumbnailItems.add( createGpuThumbnail("rgb"));
        thumbnailItems.add( createGpuThumbnail("lookup"));
        thumbnailItems.add( createGpuThumbnail("haze"));
        thumbnailItems.add( createGpuThumbnail("colorbalance"));
        thumbnailItems.add( createGpuThumbnail("vibrance"));

        //preset photo filters thumb
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getFifthPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getSeventhPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getFourteenthPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getEleventhPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getFifteenthPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getThirdPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getSecondPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getSixteenthPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getThirteenthPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getTenthPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getNinthPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getSixthPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getFirstPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getEighthPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getTwelfthPreset(getApplicationContext())));
        thumbnailItems.add(createFilterThumbnail( PresetFilters.getFourthPreset(getApplicationContext())));

    }

    /**
     * Wraps a preset Filter: the test image is scaled to 640x640 and passed through processFilter.
     * filterType 1 marks preset entries, and filtername is left unset for them.
     */
    private ThumbnailItem createFilterThumbnail(Filter filter) {
        ThumbnailItem thumbnailItem = new ThumbnailItem();
        thumbnailItem.filter= filter;
        Bitmap testImage= Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.test),640, 640, false);
        testImage=filter.processFilter(testImage);
        thumbnailItem.image=testImage;
        thumbnailItem.filterType=1;
        return thumbnailItem;
    }

    /**
     * filterType 2 marks name-based GPU entries; the stored name lets callers reapply the same
     * effect later through applyFilter. getBitmapWithFilterApplied renders off screen and returns
     * a new bitmap.
     */
    private ThumbnailItem createGpuThumbnail(String filtername){
        ThumbnailItem thumbnailItem= new ThumbnailItem();
        thumbnailItem.filterType=2;
        thumbnailItem.filtername=filtername;
        GPUImage gpuImage=new GPUImage(getApplicationContext());
        gpuImage.setImage(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.test),640,640,false));
        applyFilter(filtername,gpuImage);
        thumbnailItem.image=gpuImage.getBitmapWithFilterApplied();
        return thumbnailItem;
    }

    /**
     * Matches the name case-insensitively, so "Sepia" and "sepia" give the same filter; a null
     * name throws NullPointerException at the first equalsIgnoreCase.
     */
    public static void applyFilter( String filtername, GPUImage gpuImage){
        GPUImageFilter filter=null;
        if(filtername.equalsIgnoreCase("hue")){
            // GPUImageHueFilter takes a hue rotation in degrees, so this shifts hues by 50°.
            filter = new GPUImageHueFilter(50.0f);
        }
        else if(filtername.equalsIgnoreCase("gamma")){
            filter = new GPUImageGammaFilter(2.0f);

        }
        else if(filtername.equalsIgnoreCase("sepia")){
            filter = new GPUImageSepiaToneFilter();

        }
        else if(filtername.equalsIgnoreCase("grayscale")){
            filter = new GPUImageGrayscaleFilter();

        }
        else if(filtername.equalsIgnoreCase("posterize")){
            filter = new GPUImagePosterizeFilter();

        }
        else if(filtername.equalsIgnoreCase("rgb")){
             // Multipliers of 1.0 on red, green and blue leave each channel at its input level.
             filter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);

        }
        else if(filtername.equalsIgnoreCase("lookup")){
            filter = new GPUImageLookupFilter(-0.5f);

        }
        else if(filtername.equalsIgnoreCase("haze")){
            filter = new GPUImageHazeFilter(-0.3f,-0.3f);

        }
        else if(filtername.equalsIgnoreCase("colorbalance")){
            // The local variable keeps the concrete type so the library's setters can be called
            // after the object is assigned to filter.
            GPUImageColorBalanceFilter colorbalance=new GPUImageColorBalanceFilter();
            filter=colorbalance;
            // Each array is an RGB shift {0, 0.5, 0.5}: red is untouched while green and blue are
            // raised in shadows, midtones and highlights alike.
            colorbalance.setShowdows(new float[]{0,0.5f, 0.5f});
            colorbalance.setMidtones(new float[]{0,0.5f, 0.5f});
            colorbalance.setHighlights(new float[]{0,0.5f, 0.5f});

        }
        else if(filtername.equalsIgnoreCase("vibrance")){
            filter = new GPUImageVibranceFilter(-0.6f);

        }
        // unknown filter names leave the image unchanged
        if (filter!=null) {
            gpuImage.setFilter(filter);
        }

    }
}
