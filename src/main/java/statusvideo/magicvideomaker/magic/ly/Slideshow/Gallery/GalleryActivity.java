/*
 * Runs a picker screen with three lists: a horizontal row of buckets, a three-column grid of the
 * chosen bucket's items, and a horizontal strip of what is picked so far. All three are backed by
 * static lists on MyApplication. onCreate reads the onActivity extra, and init binds the views and
 * posts loadGallery 250 ms later. Grid taps append to the shared lists and strip taps remove from
 * them. isSelected keeps the grid marks in step by matching paths. Next checks the count. It then
 * either opens the arranger behind an interstitial or copies the picks into a folder in the
 * background and returns RESULT_OK.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Gallery;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.BucketInfo;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.MediaStoreUtils;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.VideoItem;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Activity.ArrangePhotosActivity;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;

/**
 * Lets the user pick images from MediaStore buckets into the shared selection in MyApplication.
 * imagePaths, tempPaths and mediaList get each pick at the same index; the arranger then reorders
 * tempPaths alone.
 */
public class GalleryActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity currentActivity = null;

    /**
     * saveProgressBar and saveProgress are both bound to the same view in init, so hiding either
     * one hides that single spinner.
     */
    private ProgressBar progressBar, saveProgressBar;
    private LinearLayout noDataLayout;
    private RecyclerView galleryList;
    private RecyclerView subGridView;
    private RecyclerView selectedRecycler;
    private List<BucketInfo> albumList;
    private List<VideoItem> photoList;
    private AlbumAdapter albumAdapter;
    private PhotoGridAdapter photoAdapter;
    private SelectedPhotoAdapter selectedAdapter;
    private TextView countText, nextView, nextButton;
    private DecimalFormat countFormat;
    private ProgressBar saveProgress;
    /**
     * Holds the onActivity intent extra, which defaults to false. It decides whether onCreate
     * replaces the shared lists, what Next does after validation, and whether Back clears the
     * selection.
     */
    private boolean fromActivity;

        private void showBanner() {
            AppManage.getInstance(this).show_BANNER(findViewById(R.id.banner_container), findViewById(R.id.txtNoSpace), AppManage.ADMOB_B1, AppManage.FACEBOOK_B1);
        }


        private void openArrangePhotos() {
            // The arranger is started inside the callback handed to show_INTERSTIAL rather than
            // directly, with isFromEditor set to false.
            AppManage.getInstance(GalleryActivity.this).show_INTERSTIAL(this, new AppManage.MyCallback() {
                public void callbackCall() {
                    startActivity(new Intent(GalleryActivity.this, ArrangePhotosActivity.class).putExtra("isFromEditor", false));
                }
            }, AppManage.app_innerClickCntSwAd);
        }


        /**
         * Shows the spinner and hides Next first, and each rejecting branch restores both before
         * returning. For example, 1 pick gives the at-least-2 toast, 51 picks give the Max 50
         * toast, and 2 through 50 picks proceed.
         */
        private void validateAndProceed() {
            saveProgress.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            if (MyApplication.imagePaths.size() < 2) {
                showToast("Please Add atleast 2 Images");
                saveProgress.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                return;
            } else if (MyApplication.imagePaths.size() > 50) {
                showToast("Max 50 Images");
                saveProgress.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                return;
            } else if (fromActivity) {
                new Handler().postDelayed(() -> {
                    // The selected-media list is emptied from its last index down, so every index
                    // is still valid when it is removed, before the copy task rebuilds the list
                    // from imagePaths.
                    for (int j = MyApplication.getInstance().getSelectedMedia().size() - 1; j >= 0; j--) {
                        MyApplication.getInstance().removeSelectedMedia(j);
                    }
                    File imgDir = new File(StorageHelper.magicDir, ".SelectedImage");
                    if (!imgDir.exists()) {
                        imgDir.mkdirs();
                    }
                    // Copies go to the .SelectedImage folder under StorageHelper.magicDir, which
                    // is created first if it is absent, because the task lists and fills it.
                    new CopyImagesTask(imgDir).execute();
                }, 50);
            } else {
                // Both branches that proceed post their work 50 ms later on the Handler of the
                // current thread, so the click handler returns with the spinner already shown.
                new Handler().postDelayed(() -> openArrangePhotos(), 50);
            }
        }

        private void showToast(String msg) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }



        /**
         * Removes the path from imagePaths and tempPaths; the caller has already removed it from
         * mediaList. Both are taken by path, since the arranger reorders tempPaths and deletes from
         * both, so they need not stay aligned with mediaList. Any exception is printed and
         * swallowed.
         */
        private void removeSelectedPath(String path, int position) {
            try {
                MyApplication.imagePaths.remove(path);
                MyApplication.tempPaths.remove(path);
                countText.setText(countFormat.format(MyApplication.imagePaths.size()));
                // Only the grid is refreshed here; the strip is refreshed by the caller after this
                // returns.
                photoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        private void init() {
            nextButton = findViewById(R.id.iv_next);
            saveProgress = findViewById(R.id.ProgressBarsaveData);
            saveProgress.setVisibility(View.GONE);
            saveProgressBar = findViewById(R.id.ProgressBarsaveData);
            galleryList = findViewById(R.id.rcGalleryList);
            subGridView = findViewById(R.id.gridview_sub);
            selectedRecycler = findViewById(R.id.recyclerView);

            LinearLayoutManager galleryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            galleryList.setLayoutManager(galleryLayoutManager);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            subGridView.setLayoutManager(gridLayoutManager);
            LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            selectedRecycler.setLayoutManager(selectedLayoutManager);

            progressBar = findViewById(R.id.progressBar);
            noDataLayout = findViewById(R.id.tv_no_data);
            nextView = findViewById(R.id.iv_next);
            progressBar.setVisibility(View.VISIBLE);

            countText = findViewById(R.id.tv_count);
            // The counter is padded to two digits, so 3 picks show as 03 and 12 picks show as 12.
            countFormat = new DecimalFormat("00");
            countText.setText(countFormat.format(MyApplication.imagePaths.size()));

            findViewById(R.id.iv_next).setOnClickListener(this);
            findViewById(R.id.iv_back).setOnClickListener(this);

            // Delaying loadGallery by 250 ms on the main looper lets the layout and the visible
            // progressBar draw before MediaStore is queried on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                loadGallery();
            }, 250);
        }

        private void loadGallery() {
            // addAll appends. albumList holds only this load's buckets because onCreate creates it
            // new just before init.
            albumList.addAll(MediaStoreUtils.getBucketFolders(this));
            albumAdapter = new AlbumAdapter(this, albumList);
            galleryList.setAdapter(albumAdapter);

            photoList.clear();
            if (!albumList.isEmpty()) {
                // Bucket 0 is loaded first, matching AlbumAdapter's starting highlight index. With
                // no buckets the grid stays empty and the no-data layout is shown at the end.
                photoList.addAll(MediaStoreUtils.getVideosInBucket(this, albumList.get(0).getBucketId()));
            }

            // Switching bucket refills the same photoList object the grid adapter holds. Any item
            // whose path matches an entry in mediaList, ignoring case, is marked.
            albumAdapter.setOnAlbumClickListener(bucket -> {
                photoList.clear();
                photoList.addAll(MediaStoreUtils.getVideosInBucket(this, bucket.getBucketId()));
                for (VideoItem item : photoList) {
                    if (isSelected(item)) item.setSelected(true);
                }
                albumAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            });

            photoAdapter = new PhotoGridAdapter(this, photoList);
            subGridView.setAdapter(photoAdapter);
            photoAdapter.setOnPhotoClickListener((item, position) -> {
                // A pick is refused only when exactly 15 paths are already selected. The same
                // photo can be added more than once, because only the count is checked.
                if (MyApplication.imagePaths.size() == 15) {
                    Toast.makeText(this, "Max 15 Photos can be Selected.", Toast.LENGTH_SHORT).show();
                    return;
                }
                MyApplication.imagePaths.add(item.getPath());
                MyApplication.tempPaths.add(item.getPath());
                // All three shared lists get the pick appended. After each add, imagePaths.size()
                // equals the number of thumbnails in the strip.
                MyApplication.mediaList.add(item);

                selectedAdapter.notifyDataSetChanged();
                // Scrolls toward the end of the strip, where the new thumbnail was appended.
                selectedRecycler.smoothScrollToPosition(MyApplication.imagePaths.size());
                countText.setText(countFormat.format(MyApplication.imagePaths.size()));
                item.setSelected(true);
                photoAdapter.notifyDataSetChanged();
            });

            selectedAdapter = new SelectedPhotoAdapter(this, MyApplication.mediaList);
            selectedRecycler.setAdapter(selectedAdapter);
            selectedAdapter.setOnSelectedClickListener((item, position) -> {
                // position indexes mediaList; imagePaths and tempPaths lose the photo by its path.
                MyApplication.mediaList.remove(position);
                removeSelectedPath(item.getPath(), position);
                selectedAdapter.notifyDataSetChanged();
                // Unmark the photo in the grid once no other selected copy remains
                if (!isSelected(item)) {
                    item.setSelected(false);
                    // The strip's item replaces the grid entry with the same path, so the grid
                    // draws the cleared flag. idx is -1 when that photo is not in the bucket now
                    // shown.
                    int idx = indexOfPhoto(item);
                    if (idx != -1) {
                        photoList.set(idx, item);
                        photoAdapter.notifyItemChanged(idx);
                    }
                }
            });

            progressBar.setVisibility(View.GONE);
            // An empty bucket list shows the no-data layout instead of the album row contents.
            if (albumList.isEmpty()) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                albumAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Linear scan comparing paths without regard to case. It returns the first match, or -1 if
         * none matches.
         */
        private int indexOfPhoto(VideoItem item) {
            for (int i = 0; i < photoList.size(); i++) {
                if (item.getPath().equalsIgnoreCase(photoList.get(i).getPath())) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Case-insensitive path match against every entry of mediaList. It runs once per grid item
         * on each bucket switch and each resume, so its cost grows with both lists.
         */
        private boolean isSelected(VideoItem item) {
            for (int i = 0; i < MyApplication.mediaList.size(); i++) {
                if (item.getPath().equalsIgnoreCase(MyApplication.mediaList.get(i).getPath())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Asks the media scanner to index the copied files; the completion callback does nothing.
         */
        void scanMediaFiles(String[] paths) {
            MediaScannerConnection.scanFile(this, paths, null, (path, uri) -> {
            });
        }

        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            // A result of RESULT_OK for request code 111 closes this screen and passes RESULT_OK
            // on to this screen's own caller.
            if (resultCode == Activity.RESULT_OK && requestCode == 111) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        public void onBackPressed() {
            // When opened with onActivity, Back keeps the selection. Otherwise every shared list,
            // including the app's selected and secondary media lists, is emptied before finishing.
            if (this.fromActivity) {
                finish();
                return;
            }
            MyApplication.imagePaths.clear();
            MyApplication.tempPaths.clear();
            MyApplication.mediaList.clear();
            MyApplication.getInstance().getSelectedMedia().clear();
            MyApplication.getInstance().getSecondaryMediaList().clear();
            finish();
        }


        public void onClick(View view) {
            int id = view.getId();
            // Only iv_back and iv_next are routed here, and both animate the press before acting.
            if (id != R.id.iv_back) {
                if (id == R.id.iv_next) {
                    MyApplication.animateButtonPress(view);
                    validateAndProceed();
                }
            } else {
                MyApplication.animateButtonPress(view);
                onBackPressed();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_photo_choose2);
            showBanner();
            currentActivity = this;
            fromActivity = getIntent().getBooleanExtra("onActivity", false);

            albumList = new ArrayList<BucketInfo>();
            photoList = new ArrayList<VideoItem>();
            // A fresh start gives the three shared lists new empty instances. With onActivity the
            // earlier selection is kept and shown again in the strip.
            if (!fromActivity) {
                MyApplication.mediaList = new ArrayList<>();
                MyApplication.imagePaths = new ArrayList<String>();
                MyApplication.tempPaths = new ArrayList<String>();
                MyApplication.imagePaths.clear();
                MyApplication.tempPaths.clear();
            }

            init();
        }

        @Override
        protected void onResume() {
            super.onResume();
            // Coming back to this screen shows Next again and hides the spinner that
            // validateAndProceed showed.
            nextView.setVisibility(View.VISIBLE);
            saveProgressBar.setVisibility(View.GONE);
            // Resync selection marks with the shared selection list
            for (VideoItem item : photoList) {
                item.setSelected(isSelected(item));
            }
            // The adapters are null until loadGallery runs 250 ms after init, so the onResume that
            // follows onCreate skips them.
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
            if (selectedAdapter != null) {
                selectedAdapter.notifyDataSetChanged();
            }
            if (countText != null) {
                countText.setText(countFormat.format(MyApplication.imagePaths.size()));
            }
        }

        // Copies the chosen images into the output folder as img00.jpg, img01.jpg, ...
        private class CopyImagesTask extends AsyncTask<Void, Void, Void> {

        ArrayList<String> paths = new ArrayList<String>();
        File outputDir;

        public CopyImagesTask(File outputDir) {
            this.outputDir = outputDir;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The output folder is emptied first, so files from an earlier run are not left beside
            // this run's files. Pick i becomes img%02d.jpg in imagePaths order, so index 0 is
            // img00.jpg and index 12 is img12.jpg.
            clearDirectory(outputDir);
            for (int i = 0; i < MyApplication.imagePaths.size(); i++) {
                File src = new File(MyApplication.imagePaths.get(i));
                File dst = new File(outputDir, String.format("img%02d.jpg", i));
                paths.add(dst.getAbsolutePath());
                VideoItem mediaItem = new VideoItem();
                mediaItem.setPath(dst.getAbsolutePath());
                // The selected-media list gets one entry for each destination path, even when that
                // copy then fails. A failure is only printed.
                MyApplication.getInstance().addSelectedMedia(mediaItem);

                try {
                    copyFile(src, dst);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String[] pathArray = new String[paths.size()];
            pathArray = paths.toArray(pathArray);
            scanMediaFiles(pathArray);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Finishes with RESULT_OK and returns the intent that started this screen as the
            // result data.
            Intent result = getIntent();
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1. The nested finally blocks close the
     * output and then the input, even if a read or write throws.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        InputStream in = new FileInputStream(sourceFile);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    if (len > 0) {
                        out.write(buf, 0, len);
                    } else {
                        return;
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes only the direct children of dir. A subfolder that still holds files stays, since
     * File.delete fails on a non-empty directory.
     */
    void clearDirectory(File dir) {
        for (File file : dir.listFiles()) {
            file.delete();
        }
    }
}
