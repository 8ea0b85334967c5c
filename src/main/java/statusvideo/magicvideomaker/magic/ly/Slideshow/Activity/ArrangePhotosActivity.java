/*
 * Shows the photos in MyApplication.tempPaths as a two-column grid. The user can long-press a
 * photo to drag it to a new place, delete it after a confirmation dialog, or open it in
 * CropPhotoActivity. The adapter reads and changes that shared static list directly, so every
 * reorder or deletion is what the rest of the app sees. Next needs at least two photos. It then
 * empties the app's selected media and the .SelectedImage folder under StorageHelper.magicDir,
 * copies each photo there as img00.jpg, img01.jpg and so on, records each copy as a VideoItem,
 * asks the media scanner to index the copies, and shows an interstitial that continues through
 * ArrangePhotosCallback.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.VideoItem;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.DragStartListener;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ItemTouchListener;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.SwipeCallback;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.TouchViewHolder;

public class ArrangePhotosActivity extends AppCompatActivity implements DragStartListener {
    /**
     * Set in onCreate, so it refers to the most recently created instance of this screen.
     */
    public static Activity instance;
    private MyApplication app;

    private ProgressBar progressBar;
    private ImageView nextButton;
    private RecyclerView recyclerView;
    /**
     * Read from the "isFromEditor" extra. It hides the add button and makes finishEditing return
     * RESULT_OK instead of opening the photo picker.
     */
    private boolean fromEditor;
    /**
     * Stays -1 until an edit icon is tapped, then holds the adapter position passed to
     * CropPhotoActivity.
     */
    private int selectedPos = -1;


    private SelectedPhotosAdapter adapter;
    private ItemTouchHelper touchHelper;

    /**
     * Finishes this screen after starting the picker, so this screen does not stay on the back
     * stack.
     */
    private void openMultiplePhotos() {
        Intent intent = new Intent(ArrangePhotosActivity.this, MultiplePhotosActivity.class);
        startActivity(intent);
        finish();
    }

    private void init() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new SelectedPhotosAdapter(this, this);
        // Stable ids are off, so items are identified only by adapter position; the list holds
        // plain path strings.
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // SwipeCallback sends drag and swipe gestures to the adapter's onItemMoved and
        // onItemSwiped. touchHelper is kept in a field because onStartDrag needs it.
        SwipeCallback callback = new SwipeCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Copies in 1024-byte chunks until read returns no more bytes, and overwrites any existing
     * target. The nested finally blocks close the output before the input, and the input is still
     * closed if the output cannot be opened.
     */
    public static void copyFile(File fromFile, File toFile) throws IOException {
        InputStream fromStream = new FileInputStream(fromFile);
        try {
            OutputStream toStream = new FileOutputStream(toFile);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int bytesRead = fromStream.read(buffer);
                    if (bytesRead <= 0) {
                        break;
                    }
                    toStream.write(buffer, 0, bytesRead);
                }
            } finally {
                toStream.close();
            }
        } finally {
            fromStream.close();
        }
    }

    final void finishEditing() {
        // Clearing this flag is one of the two conditions that let the renumbering branch in
        // onResume run.
        app.isInitialized = false;
        if (fromEditor) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            openMultiplePhotos();
        }
    }

    void scanFiles(String[] files) {
        // The completion callback is empty, so the scan runs without anything waiting for it.
        MediaScannerConnection.scanFile(ArrangePhotosActivity.this, files, null,
                (path, uri) -> {
                });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        try {
            // If the drag cannot start, the exception is logged and the grid is left as it was.
            touchHelper.startDrag(viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_arrange);
        fromEditor = getIntent().getBooleanExtra("isFromEditor", false);
        AppUtils.setupFullScreen(this);
        AppManage.getInstance(ArrangePhotosActivity.this).show_BANNER((ViewGroup) findViewById(R.id.banner_container),
                (TextView) findViewById(R.id.txtNoSpace),AppManage.ADMOB_B1, AppManage.FACEBOOK_NB1);
        // The memory cache is cleared on the main thread. Glide requires the disk cache to be
        // cleared on a background thread, hence the separate thread.
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(ArrangePhotosActivity.this).clearDiskCache();
            }
        }).start();

        ImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(v -> finish());
        nextButton = findViewById(R.id.iv_next);
        nextButton.setVisibility(View.VISIBLE);

        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);

        ImageView imgAdd = findViewById(R.id.imgAdd);
        imgAdd.setOnClickListener(v -> finish());
        if (fromEditor) {
            imgAdd.setVisibility(View.GONE);
        } else {
            imgAdd.setVisibility(View.VISIBLE);
        }

        nextButton.setOnClickListener(v1 -> {
            // Counts the live shared list, so deletions made in this grid are taken into account.
            if (MyApplication.tempPaths.size() < 2) {
                Toast.makeText(getApplicationContext(), "Please select at least 2 images..", Toast.LENGTH_LONG).show();
            } else {
                MyApplication.animateButtonPress(nextButton);
                // Hiding Next stops repeat taps while the copy is pending. onResume shows it
                // again.
                nextButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The copy runs 50 ms later, still on the main thread, after the button and
                // progress changes have been posted.
                new Handler().postDelayed(() -> {
                    // Removes from the end so the indexes of the remaining entries stay valid
                    // while removing.
                    for (int i = app.getSelectedMedia().size() - 1; i >= 0; --i) {
                        app.removeSelectedMedia(i);
                    }
                    File selectDir = new File(StorageHelper.magicDir, ".SelectedImage");
                    if (!selectDir.exists()) {
                        selectDir.mkdirs();
                    }
                    // Emptying the folder stops files from an earlier, longer selection from
                    // staying behind. For example, after five photos and now three, img03.jpg and
                    // img04.jpg would otherwise remain.
                    clearDirectory(selectDir);
                    //---------copy selected Images to .SelectedImage ---------------
                    ArrayList<String> mediaPaths = new ArrayList<>();
                    int i = 0;
                    for (int index = 0; index < MyApplication.tempPaths.size(); ++index) {

                        // i always equals index, so source and target come from the same position
                        // in tempPaths.
                        File fromFile = new File(MyApplication.tempPaths.get(i));
                        // Position 3 becomes img03.jpg, so the file names follow the grid order.
                        File toFile = new File(selectDir, String.format("img%02d.jpg", index));
                        mediaPaths.add(toFile.getAbsolutePath());
                        VideoItem item = new VideoItem();
                        item.setPath(toFile.getAbsolutePath());
                        // The item is added before the copy. If the copy throws, the error is only
                        // logged and the item keeps its path.
                        app.addSelectedMedia(item);
                        try {
                            copyFile(fromFile, toFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ++i;
                    }
                    scanFiles(mediaPaths.toArray(new String[mediaPaths.size()]));
                    // The next step continues in ArrangePhotosCallback, which is given this
                    // activity.
                    AppManage.getInstance(ArrangePhotosActivity.this).show_INTERSTIAL(ArrangePhotosActivity.this ,new ArrangePhotosCallback(this), AppManage.app_innerClickCntSwAd);
                }, 50);

            }

        });
        // Assigned after the click listeners are set up but before onCreate returns, so it is set
        // before any click can run.
        app = MyApplication.getInstance();
        app.isInitialized = true;
        recyclerView = findViewById(R.id.rvVideoAlbum);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Renumbers the saved copies when the app reports an edit in progress and isInitialized
        // has been cleared. Each file after the first in sorted order is renamed one number lower,
        // for example img02.jpg to img01.jpg. Then the highest-numbered file left is deleted.
        if (!app.isInitialized && app.isEditing) {
            File selectDir = new File(StorageHelper.magicDir, ".SelectedImage");
            File[] allFiles = selectDir.listFiles();
            // The file system lists in no set order, so the names are sorted: img00.jpg first.
            Arrays.sort(allFiles);
            for (int j = 1; j < allFiles.length; j++) {
                // Every file in the folder must be named imgNN.jpg or imgNN.png, or parseInt
                // throws.
                int m = Integer.parseInt(allFiles[j].getName().replace("img", "").replace(".jpg", "").replace(".png", ""));
                File renameFile = new File(selectDir, String.format("img%02d.jpg", m - 1));
                allFiles[j].renameTo(renameFile);
            }
            File[] remainingFiles = selectDir.listFiles();
            Arrays.sort(remainingFiles);
            File lastFile = remainingFiles[remainingFiles.length - 1];
            if (lastFile.exists()) {
                lastFile.delete();
            }
            /*------- rename files to new positions ----*/
            ArrayList<VideoItem> allPaths = new ArrayList<>();
            // Drops the first and last media entries and lowers the number in each remaining path
            // by one. For example, img00 to img03 leave img01 and img02, which become img00 and
            // img01.
            app.getSelectedMedia().remove(app.getSelectedMedia().size() - 1);
            app.getSelectedMedia().remove(0);
            for (int i = 0; i < app.getSelectedMedia().size(); i++) {
                int n = Integer.parseInt(new File(app.getSelectedMedia().get(i).getPath()).getName().replace("img", "").replace(".jpg", "").replace(".png", ""));
                String path = app.getSelectedMedia().get(i).getPath();
                String img = String.format("img%02d.jpg", n);
                // Only the file-name part is replaced, so …/img02.jpg becomes …/img01.jpg.
                path = path.replace(img, String.format("img%02d.jpg", n - 1));
                VideoItem item = new VideoItem();
                item.setPath(path);
                allPaths.add(item);
            }
            app.getSelectedMedia().clear();
            app.getSecondaryMediaList().clear();
            app.setSelectedMedia(allPaths);
            app.isEditing = false;
            // The adapter and touch helper are rebuilt in the same way as in init.
            adapter = new SelectedPhotosAdapter(this, this);
            adapter.setHasStableIds(false);
            recyclerView.setAdapter(adapter);
            SwipeCallback callback = new SwipeCallback(adapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
        // Runs on every resume, so Next is usable again after coming back from the interstitial or
        // another screen.
        nextButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    void clearDirectory(final File dir) {
        // Deletes only the direct entries. File.delete does not remove a subdirectory that still
        // has files in it.
        final File[] files = dir.listFiles();
        for (final File file : files) {
            file.delete(); // delete all files
        }
    }




    /**
     * Has no list of its own: the count, binding, moves and deletions all act on the static
     * MyApplication.tempPaths.
     */
    public class SelectedPhotosAdapter
            extends RecyclerView.Adapter<SelectedPhotosAdapter.SelectedPhotoHolder>
            implements ItemTouchListener {

        private final DragStartListener dragListener;
        private Activity activity;
        /**
         * Set by onItemMoved and read by onClearView when a drag ends.
         */
        Boolean moved = false;

        SelectedPhotosAdapter(Activity activity, DragStartListener dragListener) {
            this.dragListener = dragListener;
            this.activity = activity;
        }

        ArrayList<String> getPhotos() {
            // Returns the shared list itself, so changes made through it affect every user of
            // tempPaths.
            return MyApplication.tempPaths;
        }

        @Override
        public void onClearView() {
            // After a real move, everything is rebound so the positions captured by each item's
            // click listeners match the new order.
            if (moved) {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onItemSwiped(int position) {
            // Only notifies the grid; tempPaths is not changed here.
            notifyItemRemoved(position);
        }

        @Override
        public SelectedPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_selected_item, parent, false);
            return new SelectedPhotoHolder(view);
        }

        @Override
        public void onBindViewHolder(final SelectedPhotoHolder holder, @SuppressLint("RecyclerView") final int position) {
            Glide.with(activity)
                    .load(MyApplication.tempPaths.get(position))
                    .into(holder.thumbView);
            // Opens the crop screen with the tapped position and a path resolved by
            // AppUtils.resolveImagePath. CropPhotoActivity reads these as the "selectedPos" and
            // "path" extras.
            holder.editView.setOnClickListener(v -> {
                selectedPos = position;
                Intent intent = new Intent(ArrangePhotosActivity.this, CropPhotoActivity.class);
                intent.putExtra("selectedPos", selectedPos);
                String path = AppUtils.resolveImagePath(MyApplication.tempPaths.get(position), ArrangePhotosActivity.this);
                intent.putExtra("path", path);
                startActivity(intent);
            });
            holder.deleteView.setOnClickListener(v -> showDeleteDialog(position));
            // A long press starts the drag through this activity's onStartDrag. Returning true
            // uses up the event.
            holder.thumbView.setOnLongClickListener(view -> {
                dragListener.onStartDrag(holder);
                return true;
            });

        }

        /**
         * Asks for confirmation before removing the image at the given position.
         *
         * @param position
         */
        private void showDeleteDialog(final int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ArrangePhotosActivity.this);
            builder.setTitle("Alert!");
            builder.setMessage("Are you sure want to delete this image?");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The position was captured when the item was bound, so it is checked against
                    // the current size before use.
                    if (position < MyApplication.tempPaths.size()) {
                        try {
                            // The path is removed from imagePaths by value before it is removed
                            // from tempPaths by index, because the value has to be read first.
                            MyApplication.imagePaths.remove(MyApplication.tempPaths.get(position));
                            MyApplication.tempPaths.remove(position);
                            // Rebinds the whole grid so every captured position moves past the
                            // removed item.
                            SelectedPhotosAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        }

        @Override
        public boolean onItemMoved(int fromPos, int toPos) {
            // Moves one element. From 4 to 1: a copy is inserted at 1, the original shifts to 5
            // and is removed. From 1 to 3: a copy is inserted at 4 and the original at 1 is
            // removed, which leaves it at 3. Every move is accepted.
            if (fromPos == toPos) {
                moved = false;
            } else {
                if (fromPos > toPos) {
                    MyApplication.tempPaths.add(toPos, MyApplication.tempPaths.get(fromPos));
                    MyApplication.tempPaths.remove(fromPos + 1);
                } else {
                    MyApplication.tempPaths.add(toPos + 1, MyApplication.tempPaths.get(fromPos));
                    MyApplication.tempPaths.remove(fromPos);
                }
                notifyItemMoved(fromPos, toPos);
                moved = true;
            }
            return true;
        }

        @Override
        public int getItemCount() {
            return MyApplication.tempPaths.size();
        }

        public class SelectedPhotoHolder extends RecyclerView.ViewHolder implements TouchViewHolder {
            private ImageView thumbView;
            private ImageView editView;
            private ImageView deleteView;

            SelectedPhotoHolder(View itemView) {
                super(itemView);

                thumbView = itemView.findViewById(R.id.ivThumb);
                editView = itemView.findViewById(R.id.imgEdit);
                deleteView = itemView.findViewById(R.id.imgDelete);

            }

            @Override
            public void onItemSelected() {
            }

            @Override
            public void onItemClear() {
            }
        }
    }

}
