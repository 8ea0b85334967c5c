/*
 * Lets the user pick exactly one image from the device's external MediaStore images and returns
 * its file path to the calling activity. A CursorLoader delivers the image rows to loadPhotos,
 * which groups them by parent directory into the folders list shown in the GridView. Tapping a
 * folder swaps the same GridView to an image grid for that folder, and onBackPressed tells the two
 * modes apart by which adapter is installed. Selection state lives in two places that are kept in
 * step: the selected flag on each PhotoItem, and the selectedPhotos list that feeds the horizontal
 * strip. The done button returns the first selected path.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import model.PhotoFolder;
import model.PhotoItem;
import model.SelectedPhoto;
import base.BaseActivity;
import statusvideo.magicvideomaker.magic.ly.Custom.SpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.R;

public class PhotoChooseActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {
    FolderListAdapter folderAdapter;
    GridView gridView;
    ImageGridAdapter imageAdapter;
    /**
     * Folders in first-seen order; index positions here are what ImageGridAdapter and
     * SelectedPhoto entries refer to, so they only stay meaningful until the next rebuild in
     * loadPhotos.
     */
    ArrayList<PhotoFolder> folders = new ArrayList<>();
    RecyclerView recyclerView;
    SelectedPhotoAdapter selectedAdapter;
    /**
     * Holds at most one entry, because the grid click handler refuses a second selection; each
     * entry stores folder index, photo index and path.
     */
    ArrayList<SelectedPhoto> selectedPhotos = new ArrayList<>();
    TextView titleText;
    ProgressBar loadingProgress;
    ProgressBar photoChooseProgress;
    ImageView backButton, doneButton;
    /**
     * Result of the folder search in loadPhotos, kept as a field so the search loop can set it and
     * the code after the loop can read it.
     */
    Boolean found = false;
    /**
     * Placeholder spacing; onCreate overwrites both values from dimension resources before any
     * grid is shown.
     */
    int horizontalSpacing = 10;
    int verticalSpacing = 5;
    private AdView adView;

    /**
     * Rebuilds the folder list from a cursor of MediaStore image rows, then installs the folder
     * adapter and reveals the grid. Each new cursor delivered by the loader runs this again from
     * scratch.
     */
    public void loadPhotos(Loader<Cursor> loader, Cursor cursor) {
        this.folders = new ArrayList<>();
        // The rebuilt folders hold no selection, so the strip's entries and indexes go too.
        this.selectedPhotos.clear();
        this.selectedAdapter.notifyDataSetChanged();
        // The _data column holds the image's file path, which is used both as the photo's path and
        // to find its directory.
        int dataIndex = cursor.getColumnIndexOrThrow("_data");
        cursor.getColumnIndexOrThrow("bucket_display_name");
        int folderIndex = 0;
        this.found = false;
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataIndex);

            // The folder key is the parent directory, so two images in the same directory share
            // one PhotoFolder whatever their bucket name.
            File file = new File(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
            File folder = file.getParentFile();
            int j = 0;
            // Look for an already collected folder with the same path
            while (true) {
                // Linear search by absolute path. On a match, folderIndex keeps the folder's index for
                // the append below.
                if (j < this.folders.size()) {
                    if (this.folders.get(j).getPath().equals(folder.getAbsolutePath())) {
                        folderIndex = j;
                        this.found = true;
                        break;
                    } else {
                        this.found = false;
                    }
                    j++;

                } else {
                    break;
                }
            }
            // The folder's list is copied, extended and set back, so the image keeps cursor order
            // within its folder. Example with rows /sdcard/DCIM/a.jpg, /sdcard/Pictures/b.jpg,
            // /sdcard/DCIM/c.jpg: folders[0] is DCIM with a and c, and folders[1] is Pictures with
            // b.
            if (this.found) {
                ArrayList<PhotoItem> tmp = new ArrayList<>();
                tmp.addAll(this.folders.get(folderIndex).getPhotos());
                tmp.add(new PhotoItem(path, false));
                this.folders.get(folderIndex).setPhotos(tmp);
            } else {
                ArrayList<PhotoItem> tmp = new ArrayList<>();
                tmp.add(new PhotoItem(path, false));
                PhotoFolder photoFolder = new PhotoFolder();
                photoFolder.setPath(folder.getAbsolutePath());
                photoFolder.setPhotos(tmp);
                this.folders.add(photoFolder);
            }
        }
        // A fresh adapter is built for each load, so the reference that onBackPressed compares
        // against always matches what was last installed.
        this.folderAdapter = new FolderListAdapter();
        this.gridView.setHorizontalSpacing(this.horizontalSpacing);
        this.gridView.setVerticalSpacing(verticalSpacing);
        this.titleText.setText("Gallery");
        this.gridView.setAdapter(this.folderAdapter);

        // Hides the loading spinner and shows the grid 50 ms later, on the main thread's looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PhotoChooseActivity.this.loadingProgress.setVisibility(View.GONE);
                PhotoChooseActivity.this.gridView.setVisibility(View.VISIBLE);
            }
        }, 50);

    }

    /**
     * In folder mode this closes the activity. In image mode it restores the folder adapter, the
     * gallery title and the spacing, and the activity stays open.
     */
    public void onBackPressed() {
        if (this.folderAdapter == this.gridView.getAdapter()) {
            super.onBackPressed();
            return;
        }
        this.titleText.setText("Gallery");
        this.gridView.setHorizontalSpacing(this.horizontalSpacing);
        this.gridView.setVerticalSpacing(this.verticalSpacing);
        this.gridView.setAdapter(this.folderAdapter);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photochoose);
        this.gridView = findViewById(R.id.gridview);
        this.recyclerView = findViewById(R.id.recyclerView);

        this.adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);

        // getDimension returns pixels as a float, and the cast drops the fraction.
        this.horizontalSpacing = (int) getResources().getDimension(R.dimen.horizontalSpacing);
        this.verticalSpacing = (int) getResources().getDimension(R.dimen.verticalSpacing);
        this.loadingProgress = findViewById(R.id.pr_loading);
        this.gridView.setHorizontalSpacing(this.horizontalSpacing);
        this.gridView.setVerticalSpacing(this.verticalSpacing);
        this.titleText = findViewById(R.id.tv_title);
        this.doneButton = findViewById(R.id.iv_done);
        this.backButton = findViewById(R.id.iv_back);
        // Starts loader 0 with this activity as callbacks. The query comes from onCreateLoader and
        // the result arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(10));
        this.selectedAdapter = new SelectedPhotoAdapter();
        this.recyclerView.setAdapter(this.selectedAdapter);
        this.photoChooseProgress = findViewById(R.id.progress_photochoose);
        this.titleText.setText("Gallery");
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhotoChooseActivity.this.onBackPressed();
            }
        });
        // With a selection, the button is hidden and a spinner shown before the result is set and
        // the activity finishes. With none, only a toast is shown.
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PhotoChooseActivity.this.selectedPhotos.size() >= 1) {
                    PhotoChooseActivity.this.doneButton.setVisibility(View.GONE);
                    PhotoChooseActivity.this.photoChooseProgress.setVisibility(View.VISIBLE);
                    File imageFile = new File(PhotoChooseActivity.this.selectedPhotos.get(0).getPath());

                    Intent resultIntent = new Intent();
                    // Callers read the chosen file path from the imgUrl extra of a RESULT_OK
                    // intent.
                    resultIntent.putExtra("imgUrl", PhotoChooseActivity.this.selectedPhotos.get(0).getPath());
                    PhotoChooseActivity.this.setResult(RESULT_OK, resultIntent);
                    PhotoChooseActivity.this.finish();
                } else {
                    Toast.makeText(PhotoChooseActivity.this.getApplicationContext(), "Please select image", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Queries every column of external images with no filter, sorted by date_added. Folder order
     * and each folder's first photo therefore follow that sort.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added");
    }

    /**
     * The raw LoaderCallbacks interface passes an Object, so the data is cast to the Cursor that
     * onCreateLoader's CursorLoader produces.
     */
    public void onLoadFinished(Loader loader, Object data) {
        loadPhotos(loader, (Cursor) data);
    }

    public void onLoaderReset(Loader loader) {
    }

    /**
     * Folder-mode adapter. Rows are addressed only by position into folders, which is why getItem
     * and getItemId return fixed values.
     */
    class FolderListAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(PhotoChooseActivity.this.getApplicationContext());
        SparseBooleanArray checked = new SparseBooleanArray();

        FolderListAdapter() {
        }

        public int getCount() {
            return PhotoChooseActivity.this.folders.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through the holder stored in the view tag, then fills in thumbnail,
         * directory name and photo count.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            FolderItemHolder folderItemHolder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.adepter_folder, parent, false);

                folderItemHolder = new FolderItemHolder();

                folderItemHolder.image = convertView.findViewById(R.id.imageview);
                folderItemHolder.name = convertView.findViewById(R.id.tv_foldername);
                folderItemHolder.count = convertView.findViewById(R.id.tv_count);
                convertView.setTag(folderItemHolder);
            } else {
                folderItemHolder = (FolderItemHolder) convertView.getTag();
            }
            // Every folder is created with one photo, so get(0) exists. It is the first row of
            // that folder in cursor order.
            Glide.with(PhotoChooseActivity.this.getApplicationContext()).load(((PhotoItem) PhotoChooseActivity.this.folders.get(position).getPhotos().get(0)).getPath()).into(folderItemHolder.image);
            File file = new File(PhotoChooseActivity.this.folders.get(position).getPath());
            folderItemHolder.name.setText(file.getName());
            folderItemHolder.count.setText("" + PhotoChooseActivity.this.folders.get(position).getPhotos().size());
            final File finalFile = file;
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clicking a folder builds an image adapter bound to this position and swaps
                    // it into the same GridView. That switches the screen to image mode and
                    // retitles it with the directory name.
                    PhotoChooseActivity.this.imageAdapter = new ImageGridAdapter(position);
                    PhotoChooseActivity.this.gridView.setHorizontalSpacing(PhotoChooseActivity.this.horizontalSpacing);
                    PhotoChooseActivity.this.gridView.setVerticalSpacing(PhotoChooseActivity.this.horizontalSpacing);
                    PhotoChooseActivity.this.titleText.setText(finalFile.getName());
                    PhotoChooseActivity.this.gridView.setAdapter(PhotoChooseActivity.this.imageAdapter);
                }
            });
            return convertView;
        }

        class FolderItemHolder {
            TextView count;
            ImageView image;
            TextView name;

            FolderItemHolder() {
            }
        }
    }

    /**
     * Image-mode adapter for one folder, addressed by its index in folders. If folders is rebuilt,
     * the index refers to whatever folder now sits at that position.
     */
    class ImageGridAdapter extends BaseAdapter {
        int folderIndex;
        private LayoutInflater inflater;

        ImageGridAdapter(int folderIndex) {
            this.folderIndex = folderIndex;
            this.inflater = LayoutInflater.from(PhotoChooseActivity.this);
        }

        int getFolderIndex() {
            return this.folderIndex;
        }

        public int getCount() {
            return PhotoChooseActivity.this.folders.get(this.folderIndex).getPhotos().size();
        }

        public Object getItem(int position) {
            return PhotoChooseActivity.this.folders.get(this.folderIndex).getPhotos().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The check icon is driven by the PhotoItem's selected flag. Because of this, rows
         * recycled during scrolling show the right state.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.adepter_image, parent, false);

                holder = new GridItemHolder();
                holder.image = convertView.findViewById(R.id.imageview);
                holder.selectIcon = convertView.findViewById(R.id.iv_select);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            final GridItemHolder sameHolder = holder;
            Glide.with(PhotoChooseActivity.this).load(((PhotoItem) PhotoChooseActivity.this.folders.get(this.folderIndex).getPhotos().get(position)).getPath()).into(holder.image);
            if (((PhotoItem) PhotoChooseActivity.this.folders.get(this.folderIndex).getPhotos().get(position)).isSelected()) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind, so position and sameHolder always belong to
            // the row as currently bound.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Three cases. Tapping the selected photo deselects it. Tapping another photo
                    // while one is selected only shows a toast. Tapping with nothing selected
                    // selects it. Every case except the toast then refreshes the strip.
                    if (((PhotoItem) PhotoChooseActivity.this.folders.get(ImageGridAdapter.this.folderIndex).getPhotos().get(position)).isSelected()) {
                        ((PhotoItem) PhotoChooseActivity.this.folders.get(ImageGridAdapter.this.folderIndex).getPhotos().get(position)).setSelected(false);

                        // Since at most one photo can be selected, clearing the list removes
                        // exactly the entry for this photo.
                        PhotoChooseActivity.this.selectedPhotos.clear();
                        sameHolder.selectIcon.setVisibility(View.GONE);
                    } else if (PhotoChooseActivity.this.selectedPhotos.size() >= 1) {
                        // Only a single image may be selected
                        Toast.makeText(PhotoChooseActivity.this.getApplicationContext(), "You can't select more than one image.", Toast.LENGTH_SHORT).show();

                        return;
                    } else {
                        ((PhotoItem) PhotoChooseActivity.this.folders.get(ImageGridAdapter.this.folderIndex).getPhotos().get(position)).setSelected(true);

                        // Stores folder and photo indexes so the strip can later find and clear
                        // this PhotoItem's flag.
                        PhotoChooseActivity.this.selectedPhotos.add(new SelectedPhoto(ImageGridAdapter.this.folderIndex, position, ((PhotoItem) PhotoChooseActivity.this.folders.get(ImageGridAdapter.this.folderIndex).getPhotos().get(position)).getPath()));

                        sameHolder.selectIcon.setVisibility(View.VISIBLE);
                    }
                    PhotoChooseActivity.this.selectedAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class GridItemHolder {
            ImageView image;
            ImageView selectIcon;

            GridItemHolder() {
            }
        }
    }

    /**
     * Horizontal strip showing selectedPhotos. Tapping a thumbnail deselects that photo.
     */
    public class SelectedPhotoAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder is the only source of holders for this
            // adapter.
            bindHolder((SelectedPhotoHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return PhotoChooseActivity.this.selectedPhotos.size();
        }

        /**
         * The click listener captures the bind-time position. The notifyDataSetChanged after each
         * removal rebinds every item, so captured positions are renewed.
         */
        public void bindHolder(SelectedPhotoHolder holder, final int position) {
            Glide.with(PhotoChooseActivity.this.getApplicationContext()).load(PhotoChooseActivity.this.selectedPhotos.get(position).getPath()).into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((PhotoItem) PhotoChooseActivity.this.folders.get(PhotoChooseActivity.this.selectedPhotos.get(position).getFolderPosition()).getPhotos().get(PhotoChooseActivity.this.selectedPhotos.get(position).getPhotoPosition())).setSelected(false);
                    // The image grid is refreshed only when it shows the folder the photo came
                    // from. Other folders pick up the cleared flag when their adapter is next
                    // built.
                    if (PhotoChooseActivity.this.imageAdapter.getFolderIndex() == PhotoChooseActivity.this.selectedPhotos.get(position).getFolderPosition()) {
                        PhotoChooseActivity.this.imageAdapter.notifyDataSetChanged();
                    }
                    PhotoChooseActivity.this.selectedPhotos.remove(position);
                    SelectedPhotoAdapter.this.notifyDataSetChanged();
                }
            });
        }

        public SelectedPhotoHolder createItemHolder(ViewGroup parent, int viewType) {
            // Each strip item is inflated from the single-image layout, and its holder keeps only
            // the ImageView.
            return new SelectedPhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_image_recycle, parent, false));
        }

        class SelectedPhotoHolder extends RecyclerView.ViewHolder {
            ImageView image;

            SelectedPhotoHolder(View convertView) {
                super(convertView);
                this.image = convertView.findViewById(R.id.imageview);
            }
        }
    }
}
