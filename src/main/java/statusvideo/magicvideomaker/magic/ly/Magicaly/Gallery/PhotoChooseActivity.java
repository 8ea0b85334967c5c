/*
 * Runs the gallery pick flow: onCreate clears the shared selection lists unless in edit mode, init
 * wires the views, and setupGallery, posted to run 250 ms later, loads the folders and builds the
 * three adapters. Tapping a folder refills the image list in place and switches to the image grid.
 * Tapping an image appends it to, or in edit mode replaces a slot in, the static selectedImages
 * and MyApplication.selectedImagePaths; tapping a strip thumbnail removes that index from both. An
 * edit-mode tap or the next button opens CropActivity once the interstitial call runs its
 * callback, and in edit mode an OK result from it closes this screen with OK too. The image limit
 * comes from BaseVideoActivity.selectedVideo, which must be set before this screen starts.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pesonal.adsdk.AppManage;

import java.util.ArrayList;
import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.BucketInfo;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.MediaStoreUtils;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.VideoItem;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.BaseVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.VideoCreatingActivity;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Crop.CropActivity;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Image picker with a folder grid (gridView) and an image grid for one folder (subGridView). In
 * normal mode it collects up to getNoOfImage() images. In edit mode, set by the "isFromEdit"
 * extra, a tap replaces one existing slot. selectedImages and MyApplication.selectedImagePaths are kept
 * in step, with the same order and index for each image.
 */
public class PhotoChooseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static Activity instance;
    ImageView  nextButton;
    TextView  titleText;
    private RecyclerView gridView;
    private RecyclerView subGridView;
    private ProgressBar progressBar;
    private List<BucketInfo> folders;
    private List<VideoItem> images;
    private FolderAdapter folderAdapter;
    private ImageAdapter imageAdapter;
    private SelectedImageAdapter selectedAdapter;
    /**
     * Static, so it outlives this activity; onCreate replaces it in normal mode but keeps it in
     * edit mode, where taps overwrite entries picked earlier.
     */
    static ArrayList<VideoItem>selectedImages = new ArrayList<>();
    private TextView countText;
    private LinearLayout noDataLayout;
    private boolean fromEdit;
    private RecyclerView selectedRecycler;

    /**
     * Removes by index from both lists, so the index must be the same in each. Any exception, such
     * as an index out of range, is printed and otherwise ignored. The count text uses 1 as the
     * limit in edit mode.
     */
    private void removeSelectedImage(String path, int position) {
        try {
            selectedImages.remove(position);
            MyApplication.selectedImagePaths.remove(position);
            if (fromEdit)
                countText.setText("Selected Images(" + selectedImages.size() + "/1)");
            else
                countText.setText("Selected Images(" + selectedImages.size() + "/" + BaseVideoActivity.selectedVideo.getNoOfImage() + ")");

            // Only redraws the grid; clearing the item's selected flag is done afterwards by the
            // strip listener.
            imageAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Must run after fromEdit is set in onCreate, since it decides what to show from it.
     */
    private void init() {
        countText = findViewById(R.id.tv_count);
        titleText = findViewById(R.id.tv_title);
        nextButton = findViewById(R.id.ivnext);
        gridView = findViewById(R.id.gridview);
        subGridView = findViewById(R.id.gridview_sub);
        selectedRecycler = findViewById(R.id.recyclerView);

        // The folder grid and the image grid each use three columns; the selected strip scrolls
        // sideways.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        gridView.setLayoutManager(manager);

        GridLayoutManager manager2 = new GridLayoutManager(this, 3);
        subGridView.setLayoutManager(manager2);
        LinearLayoutManager manager3 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        selectedRecycler.setLayoutManager(manager3);

        progressBar = findViewById(R.id.progressBar);
        noDataLayout = findViewById(R.id.tv_no_data);
        LinearLayout lvRecycleView = findViewById(R.id.lv_recycleview);
        // Edit mode hides the selected strip container, since a tap there replaces a slot instead
        // of adding one.
        if (fromEdit) {
            lvRecycleView.setVisibility(View.GONE);
        } else {
            lvRecycleView.setVisibility(View.VISIBLE);
            countText.setText("Selected Images(" + selectedImages.size() + "/" + BaseVideoActivity.selectedVideo.getNoOfImage() + ")");

        }
        progressBar.setVisibility(View.VISIBLE);
        // This is the last write of the count in both modes, taken from selectedImagePaths. With 2
        // paths and getNoOfImage() of 5 it reads "Selected Images(2/5)".
        countText.setText("Selected Images(" + MyApplication.selectedImagePaths.size() + "/" + BaseVideoActivity.selectedVideo.getNoOfImage() + ")");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ivnext).setOnClickListener(this);

        // The adapters are built only when this post runs, so imageAdapter and selectedAdapter are
        // null until then. The progress bar shown above stays until setupGallery hides it.
        new Handler(Looper.getMainLooper()).postDelayed(this::setupGallery, 250);
        if (fromEdit) {
            nextButton.setVisibility(View.GONE);
        }
        else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs once from the post in init; its MediaStore queries run on the main thread.
     */
    private void setupGallery() {
        titleText.setText("Gallery");
        subGridView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        folders.addAll(MediaStoreUtils.getBucketFolders(this));

        folderAdapter = new FolderAdapter(this, folders);
        gridView.setAdapter(folderAdapter);
        // The image list is filled from the first folder up front, though the image grid stays
        // hidden until a folder is tapped.
        images.clear();
        if (!folders.isEmpty()) {
            images.addAll(MediaStoreUtils.getVideosInBucket(this, folders.get(0).getBucketId()));
        }
        // Refills the same list object the image adapter holds, so notifying is enough to show the
        // new folder.
        folderAdapter.setOnFolderClickListener(folder -> {
            images.clear();
            images.addAll(MediaStoreUtils.getVideosInBucket(this, folder.getBucketId()));
            titleText.setText(folder.getBucketName());

            // Marks images whose path is already in selectedImagePaths so the grid shows the tick. Flags
            // are only set to true here, never cleared.
            for(VideoItem item : images){
                if(isSelected(item)){
                    item.setSelected(true);
                }
            }
            subGridView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            folderAdapter.notifyDataSetChanged();
            imageAdapter.notifyDataSetChanged();
        });

        imageAdapter = new ImageAdapter(this, images);
        subGridView.setAdapter(imageAdapter);
        // No limit applies in edit mode, because a tap replaces a slot rather than adding one.
        imageAdapter.setOnImageClickListener((item, position) -> {
            if (fromEdit) {
            } else {
                // The limit is checked against selectedImagePaths. For example, with getNoOfImage() of 5
                // and five paths stored, the sixth tap only shows the toast. There is no duplicate
                // check, so tapping a marked image adds its path again and counts toward the
                // limit.
                if (MyApplication.selectedImagePaths.size() >= BaseVideoActivity.selectedVideo.getNoOfImage()) {
                    Toast.makeText(getApplicationContext(), "You can't select more than " + BaseVideoActivity.selectedVideo.getNoOfImage() + " image.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            try {
                if (fromEdit) {
                    // Editing replaces the image at the chosen slot
                    MyApplication.selectedImagePaths.set(VideoCreatingActivity.selectedIndex, item.getPath());
                    selectedImages.set(VideoCreatingActivity.selectedIndex, item);
                    countText.setText("Selected Images(" + MyApplication.selectedImagePaths.size() + "/" + 1 + ")");
                    openCropScreen();
                } else {
                    // Path and item are appended together so the same index refers to the same
                    // image in both lists, which removeSelectedImage relies on.
                    MyApplication.selectedImagePaths.add(item.getPath());
                    selectedImages.add(item);
                    item.setSelected(true);
                    countText.setText("Selected Images(" + MyApplication.selectedImagePaths.size() + "/" + BaseVideoActivity.selectedVideo.getNoOfImage() + ")");
                    selectedAdapter.notifyDataSetChanged();
                    // Scrolls the strip to the item just added; the size is at least 1 here.
                    selectedRecycler.smoothScrollToPosition(selectedImages.size() - 1);
                    imageAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Created after the image listener above, which reads selectedAdapter only when a tap
        // happens, by which time it is assigned.
        selectedAdapter = new SelectedImageAdapter(this, selectedImages);
        selectedRecycler.setAdapter(selectedAdapter);
        selectedAdapter.setOnSelectedClickListener((item, position) -> {
            removeSelectedImage(item.getPath(),position);
            selectedAdapter.notifyDataSetChanged();

            // The flag is cleared only if no other stored path still matches. With a path added
            // twice, removing one copy keeps the mark.
            if (!isSelected(item)){
                item.setSelected(false);
                // The item may come from a folder other than the one shown; then the index is -1
                // and the grid is left alone.
                int index = findImageIndex(item);
                if(index != -1) {
                    images.set(index,item);
                    imageAdapter.notifyItemChanged(index);
                }
            }


        });
        progressBar.setVisibility(View.GONE);
        // With no folders found, the no-data view replaces the empty grid.
        if (folders.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear, case-insensitive search by path in the current folder's list; returns the first
     * match or -1.
     */
    private int findImageIndex(VideoItem item) {

        for(int i = 0;i<images.size();i++){

            if(item.getPath().equalsIgnoreCase(images.get(i).getPath())){
                return i;
            }

        }

        return -1;
    }

    /**
     * Case-insensitive path match against selectedImagePaths, so paths differing only in case count as
     * the same image.
     */
    private boolean isSelected(VideoItem item) {

        for(int i =0;i<MyApplication.selectedImagePaths.size();i++){

            if(item.getPath().equalsIgnoreCase(MyApplication.selectedImagePaths.get(i))){
                return true;
            }

        }
        return false;
    }

    private void showBanner() {
        AppManage.getInstance(this).show_BANNER(findViewById(R.id.banner_container), findViewById(R.id.txtNoSpace), AppManage.ADMOB_B1, AppManage.FACEBOOK_B1);
    }



    /**
     * Proceeds only when the count equals getNoOfImage() exactly: with a limit of 5, three picks
     * show the toast. VideoCreatingActivity.imagePaths is reset to an empty list before the crop
     * screen opens.
     */
    private void onNextRequested() {
        if (selectedImages.size() == BaseVideoActivity.selectedVideo.getNoOfImage()) {
            VideoCreatingActivity.imagePaths = new ArrayList<>();
            openCropScreen();
        } else {
            Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The crop screen opens from the callback given to the interstitial call, not directly. The
     * extra is always added, and in edit mode the result comes back through request code 100.
     */
    void openCropScreen() {
        AppManage.getInstance(this).show_INTERSTIAL(this, () -> {
            Intent intent = new Intent(PhotoChooseActivity.this, CropActivity.class);
            intent.putExtra("isFromEdit", fromEdit);
            if (fromEdit) {
                startActivityForResult(intent, 100);
            } else {
                startActivity(intent);
            }

        }, AppManage.app_innerClickCntSwAd);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the edit request closes this screen and passes OK on; any other
        // result leaves the picker open.
        if (resultCode == RESULT_OK && requestCode == 100) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from the folder grid; from an image grid it returns to the
        // folder grid.
        if (gridView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            finish();
        } else {
            try {
                titleText.setText("Gallery");
                subGridView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            MyApplication.animateButtonPress(view);
            // Same two-level behaviour as the system back key.
            if (gridView.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                titleText.setText("Gallery");
                subGridView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.ivnext) {
            MyApplication.animateButtonPress(view);
            onNextRequested();
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photo_choose);
        showBanner();
        instance = this;
        // Only the presence of the extra counts, so an intent with isFromEdit set to false still
        // opens in edit mode.
        fromEdit = getIntent().hasExtra("isFromEdit");
        folders = new ArrayList<>();
        images = new ArrayList<>();
        // Edit mode keeps the lists from the earlier pick so that a slot can be replaced in place.
        if(!fromEdit){
            selectedImages = new ArrayList<>();
            MyApplication.selectedImagePaths = new ArrayList<>();
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Selection flags are recomputed from selectedImagePaths on every resume, so marks and count
        // match whatever the list holds now.
        for(VideoItem item  : images){
            item.setSelected(isSelected(item));
        }
        // The null checks are needed because onResume can run before the posted setupGallery has
        // built the adapters.
        if (folderAdapter!=null) folderAdapter.notifyDataSetChanged();
        if (imageAdapter!=null) imageAdapter.notifyDataSetChanged();
        if (selectedAdapter!=null) selectedAdapter.notifyDataSetChanged();
        if (countText!=null) countText.setText("Selected Images(" + MyApplication.selectedImagePaths.size() + "/" + BaseVideoActivity.selectedVideo.getNoOfImage() + ")");
    }
}
