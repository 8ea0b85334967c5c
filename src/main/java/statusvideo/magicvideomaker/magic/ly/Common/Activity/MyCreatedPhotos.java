/*
 * Lists the videos saved in the app's output folder as a two-column grid, newest first, with
 * native ad rows mixed in. loadVideos reads the folder, builds galleryItems, and installs a fresh
 * GalleryAdapter and grid layout. The inner adapter reads that same outer list on every call, so
 * the list and the adapter must always be replaced together. Tapping a video opens
 * SaveVideoActivity with its full path. The delete icon asks for confirmation and then either
 * removes the file directly or hands a media-store delete request to the system, whose result
 * comes back through onActivityResult and triggers a reload.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import statusvideo.magicvideomaker.magic.ly.Common.Model.ModelGallery;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.BaseVideoActivity;
import statusvideo.magicvideomaker.magic.ly.R;

public class MyCreatedPhotos extends BaseVideoActivity {


    /**
     * Set only by loadVideos when the folder has files, so it stays null while the folder is empty
     * or missing.
     */
    GalleryAdapter adapter;
    /**
     * Grid used before any video is loaded; loadVideos installs its own local grid with a span
     * lookup instead of reusing this one.
     */
    GridLayoutManager layoutManager = null;
    private RecyclerView recyclerView;
    private RelativeLayout noPhotosView;
    /**
     * Rows the adapter shows: one entry per saved video file name plus ad placeholders whose file
     * name is null. The adapter indexes it by adapter position, so each ad row shifts the position
     * of every later video.
     */
    ArrayList<ModelGallery> galleryItems = new ArrayList<>();

    /**
     * Rebuilds the whole grid from disk. It runs at start, after a direct delete and after an
     * approved system delete, and each time it replaces galleryItems, the adapter and the layout
     * manager rather than patching them.
     */
    private void loadVideos() {

        galleryItems = new ArrayList<>();
        File file = new File(AppUtils.getSavedVideosFolder(MyCreatedPhotos.this));
        File[] allVideoList = null;

        // A missing folder leaves allVideoList null, which the check below treats the same as an
        // empty folder by showing the empty-state view.
        if (file.exists()) {

            allVideoList = file.listFiles();

        }

        if (allVideoList != null && allVideoList.length > 0) {

            noPhotosView.setVisibility(View.GONE);
            // Sorts by modification time in descending order, so the most recently written video
            // comes first; files with equal times keep their listing order because the object sort
            // is stable.
            Arrays.sort(allVideoList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {

                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }
            });

            ArrayList<ModelGallery> thisModels = new ArrayList<>();
            for (File videoFile :
                    allVideoList) {

                String path = videoFile.getAbsolutePath();
                // Only the name after the last slash is kept; the full path is rebuilt later by
                // appending this name to the saved-videos folder string.
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                ModelGallery model = new ModelGallery(fileName, false, false);
                thisModels.add(model);
            }

            galleryItems = new ArrayList<>();

            // Long lists get an ad slot after every fourth video, short lists a single one at the end
            for (int i = 0; i < thisModels.size(); i++) {
                // With 9 videos the rows become v0–v3, ad, v4–v7, ad, v8 (11 rows), because an ad
                // goes before every index that is a nonzero multiple of 4. With 5 or fewer, e.g. 3
                // videos, the rows are v0, v1, v2, ad.
                if (thisModels.size() > 5) {
                    if (i != 0 && i % 4 == 0) {
                        galleryItems.add(new ModelGallery(null, false, true));
                    }

                    galleryItems.add(thisModels.get(i));
                } else {
                    galleryItems.add(thisModels.get(i));
                    if (i == thisModels.size() - 1) {
                        galleryItems.add(new ModelGallery(null, false, true));
                    }
                }
            }

            adapter = new MyCreatedPhotos.GalleryAdapter(MyCreatedPhotos.this);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

            // Ad rows (type 0) take both columns and stretch full width, while video rows (type 1)
            // take one, giving two videos per line between ads. The lookup asks the adapter
            // created just above, so that adapter must exist before layout runs.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            return 2; //number of columns of the grid
                        case 1:
                            return 1;
                        default:
                            return -1;
                    }
                }
            });


            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        } else {
            noPhotosView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the media-store row whose stored file path equals videoPath and returns its content
     * URI, which is the collection URI with the row id appended. It returns null when the cursor
     * is null or no row matches, e.g. for a file the media scanner has not indexed, and the cursor
     * is closed on both branches.
     */
    public static Uri getVideoUriForPath(String videoPath, Context context) {
        int videoId = -1;

        Uri videoUri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{videoPath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            videoId = cursor.getInt(columnIndex);
            cursor.close();
            videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + videoId);
        } else if (cursor != null) {
            cursor.close();
        }
        return videoUri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1020 is the request code sent with the system delete request, and RESULT_OK means the
        // user approved it, so the file is gone and the grid is rebuilt from disk. A cancel leaves
        // everything as it was.
        if (requestCode == 1020 && resultCode == RESULT_OK) {

            loadVideos();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with a fade instead of the default transition; if that throws, the default back
        // handling runs instead.
        try {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created_photos);
        findViewById(R.id.imgBack).setOnClickListener(view -> {
            finish();

        });
        // These views must be looked up before loadVideos, which toggles noPhotosView and sets the
        // adapter on recyclerView.
        recyclerView = findViewById(R.id.recyclerView);
        noPhotosView = findViewById(R.id.txtNoPhotos);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps up to 20 off-screen rows bound, so scrolling back does not rebind thumbnails and
        // ads.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        loadVideos();
    }

    /**
     * Inner, non-static adapter. It reads the outer galleryItems field on every call instead of
     * holding its own copy, so a list replaced by loadVideos is seen at once.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<MyCreatedPhotos.GalleryAdapter.GalleryViewHolder> {

        private LayoutInflater inflater = null;
        private Activity activity;

        public GalleryAdapter(Activity context) {
            activity = context;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public void onBindViewHolder(GalleryViewHolder holder, int position) {
            // Type 0 rows only fill an ad into their container; type 1 rows load the thumbnail and
            // wire the open and delete actions.
            switch (getItemViewType(position)) {
                case 0:
                    AppManage.getInstance(activity).show_NATIVE(holder.bannerContainer, holder.noSpaceText, AppManage.ADMOB_N1, AppManage.FACEBOOK_N1);


                    break;
                case 1:
                    // model is captured by the click listeners below, so each listener acts on the
                    // file bound here. A reused holder gets new listeners on its next bind.
                    ModelGallery model = galleryItems.get(position);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // Glide loads a frame of the video from the path built as the folder string
                    // plus the file name, the same path used below for opening and deleting.
                    com.bumptech.glide.Glide.with(activity).load(AppUtils.getSavedVideosFolder(activity) + model.getFilePath()).into(holder.thumbnail);
                    holder.titleText.setText(model.getFilePath());
                    // Cycles six card colors by adapter position, ad rows included; e.g. with an
                    // ad at position 4, the video at position 5 gets the sixth color.
                    int colorIndex = position % 6;
                    if (colorIndex == 0)
                        holder.cardView.setCardBackgroundColor(Color.parseColor("#fc47e9"));
                    else if (colorIndex == 1)
                        holder.cardView.setCardBackgroundColor(Color.parseColor("#47fce9"));
                    else if (colorIndex == 2)
                        holder.cardView.setCardBackgroundColor(Color.parseColor("#fcfa47"));
                    else if (colorIndex == 3)
                        holder.cardView.setCardBackgroundColor(Color.parseColor("#fc4747"));
                    else if (colorIndex == 4)
                        holder.cardView.setCardBackgroundColor(Color.parseColor("#47fc94"));
                    else if (colorIndex == 5)
                        holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));


                    // Selected rows are dimmed to half opacity with the tick icon shown. Otherwise
                    // both are reset, which matters because holders are reused across rows.
                    if (model.isSelected()) {
                        holder.selectIcon.setVisibility(android.view.View.VISIBLE);
                        holder.thumbnail.setAlpha(0.5f);
                    } else {
                        holder.selectIcon.setVisibility(android.view.View.GONE);
                        holder.thumbnail.setAlpha(1f);
                    }

                    holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            // The creation flag and the full file path are passed as extras to
                            // SaveVideoActivity.
                            startActivity(new Intent(activity, SaveVideoActivity.class)
                                    .putExtra("creation", true)
                                    .putExtra(AppConstants.savedFilePathKey,
                                            AppUtils.getSavedVideosFolder(activity) + model.getFilePath())
                            );
                        }
                    });


                    holder.deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyCreatedPhotos.this);
                            alertDialog.setMessage("Your video will be deleted permanently.\n\nAre you sure want to Delete ?");
                            alertDialog.setTitle("Confirmation");
                            // The dialog is not cancelable, so the user must pick Yes or Cancel.
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("Yes", (dialog, id) -> {


                                // The file is checked for existence first; if it is already gone,
                                // nothing happens and no message is shown.
                                File deletefile = new File(AppUtils.getSavedVideosFolder(activity) + model.getFilePath());
                                try {
                                    if (deletefile.exists()) {

                                        ArrayList<Uri> arrayCollection = new ArrayList<>();
                                        // One URI is collected. It is null when the media store
                                        // has no row for this path, which routes to the direct
                                        // delete below.
                                        arrayCollection.add(getVideoUriForPath(deletefile.getAbsolutePath(), MyCreatedPhotos.this));

                                        // From Android 11 a file that the media store lists is
                                        // not deleted here. MediaStore.createDeleteRequest asks
                                        // the user to confirm in a system dialog, and the outcome
                                        // arrives in onActivityResult under request code 1020.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && arrayCollection.get(0) != null) {
                                            PendingIntent intent = MediaStore.createDeleteRequest(getContentResolver(), arrayCollection);
                                            startIntentSenderForResult(intent.getIntentSender(), 1020, null, 0, 0, 0, null);
                                        } else {

                                            // Below Android 11, or when the media store does not list it, the file is removed directly. The
                                            // media scanner is then run on the old path so the
                                            // system media index drops it.
                                            if (deletefile.delete()) {

                                                MediaScannerConnection.scanFile(MyCreatedPhotos.this, new String[]{deletefile.toString()}, new String[]{deletefile.getName()}, null);
                                                // The entry is removed at this row's position, and
                                                // then loadVideos rebuilds the list from disk,
                                                // recomputing the ad slots and installing a new
                                                // adapter.
                                                galleryItems.remove(position);

                                                loadVideos();
                                                notifyItemRemoved(position);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception from the lookup, the delete request or the
                                    // file removal ends here with a short toast.
                                    Toast.makeText(activity, "Video can't be deleted", Toast.LENGTH_SHORT).show();
                                }


                            });
                            alertDialog.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
                            AlertDialog dialog = alertDialog.create();
                            dialog.show();
                            // Button colors are set after show(), once the dialog's buttons exist.
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);

                        }
                    });


                    break;
            }

        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than 1 gets the ad layout, matching getItemViewType's 0 for ads.
            switch (viewType) {
                case 1:
                    return new GalleryViewHolder(inflater.inflate(R.layout.mycreation_video_list, parent, false));
                default:
                    return new GalleryViewHolder(inflater.inflate(R.layout.native_ad_list_layout, parent, false));
            }
        }

        @Override
        public int getItemCount() {
            return galleryItems.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids change whenever rows are inserted or
            // removed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Ad placeholders report type 0 and videos type 1; the span lookup and
            // onCreateViewHolder depend on these exact values.
            if (galleryItems.get(position).isAd()) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * One holder serves both layouts. Fields whose id is absent from the inflated layout come
         * back null from findViewById, so ad holders use only bannerContainer and noSpaceText, and
         * video holders use only the rest.
         */
        class GalleryViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail, selectIcon,
                    deleteButton;
            ProgressBar progressBar;

            CardView cardView;
            TextView titleText;

            TextView noSpaceText;
            LinearLayout bannerContainer;

            GalleryViewHolder(android.view.View itemView) {
                super(itemView);

                thumbnail = itemView.findViewById(R.id.iv_theme_image);
                selectIcon = itemView.findViewById(R.id.iv_select);

                deleteButton = itemView.findViewById(R.id.imgDelete);

                progressBar = itemView.findViewById(R.id.progressBar);
                cardView = itemView.findViewById(R.id.cv_adapter_cardView);
                titleText = itemView.findViewById(R.id.tv_theme_name);
                noSpaceText = itemView.findViewById(R.id.txtNoSpace);
                bannerContainer = itemView.findViewById(R.id.banner_container);


            }
        }
    }
}
