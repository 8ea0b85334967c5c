/*
 * Lists the creation folder newest first, adds ad slots to that list and shows it in a two-column
 * grid. Each tile is either a sized, colour-cycled thumbnail that opens SaveVideoActivity or a
 * native ad from the shared ads manager. loadFromGallery fills the activity's items list, and the
 * inner adapter reads that same list by position for its count, view types and binding, so the
 * list must be complete before the adapter is set. Ad tiles and file tiles share one holder class
 * whose fields are looked up in whichever layout was inflated, so the fields of the other layout
 * stay null.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import av.c_2;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;

import model.MediaItem;

import common.AppUtils;
import common.BaseActivity;
import common.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Application;
import statusvideo.magicvideomaker.magic.ly.R;

public class MyCreatedPhotos extends BaseActivity {
    GridLayoutManager gridLayoutManager = null;
    CreatedPhotosAdapter adapter;
    /**
     * Shared with the adapter. Each entry holds a bare file name or, where isAd is true, marks an
     * ad slot; loadFromGallery swaps in a new list before filling it.
     */
    ArrayList<MediaItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView noPhotosText;

    /**
     * Runs from onCreate. A folder that is missing, or that listFiles cannot read, gives null and
     * shows the empty text. A folder that exists but holds no files hides the text and sets no
     * adapter, so the grid stays blank.
     */
    private void loadFromGallery() {
        items = new ArrayList<>();
        File currentFile = new File(AppUtils.getCreationFolder(this));
        File[] files;
        if (currentFile.exists()) {
            files = currentFile.listFiles();
        } else {
            files = null;
        }
        if (files != null) {
            noPhotosText.setVisibility(View.GONE);
            if (files.length > 0) {
                // Sorts newest first: a file with lastModified 2000 comes before one with 1000,
                // and files with equal times keep the order listFiles gave, since Arrays.sort on
                // objects is stable.
                Arrays.sort(files, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                            return -1;
                        } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                // Placeholder at index 0 so every fourth slot gets an ad before it is removed
                items.add(new MediaItem(null, false, false));
                for (File aFile : files) {
                    String folderPath = aFile.getAbsolutePath();
                    // Keeps only the text after the last slash, so entries hold bare names and
                    // every later path is rebuilt from getCreationFolder.
                    String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
                    Log.e("loadFromGallery: ", folderName);
                    items.add(new MediaItem(folderName, false, false));
                }
                // An ad entry is put in at indices 4, 8, 12 and so on, before the file there, so
                // no file is lost. With five files the list is placeholder, f0, f1, f2, ad, f3,
                // f4; removing index 0 then leaves the ad slot at index 3.
                for (int i = 0; i < items.size(); i++) {
                    if (i % 4 == 0) {
                        if (i > 0) items.add(i, new MediaItem(null, false, false));
                        // This flags either the placeholder at 0 or the entry just inserted; the
                        // insert pushes the file that was at i to i+1, where the next pass marks
                        // it false.
                        items.get(i).setAd(true);
                    } else {
                        items.get(i).setAd(false);
                    }
                }
                // Drops the placeholder, so every entry moves down one index.
                items.remove(0);
                // Built only when the folder has at least one file; the adapter reads the items
                // field directly rather than a copy.
                adapter = new CreatedPhotosAdapter(this, Application.nativeAdsManager);
                recyclerView.setAdapter(adapter);
            }
        } else {
            noPhotosText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes with a fade in both directions; if finishing or the transition throws, the trace is
     * printed and the default back handling runs instead.
     */
    @Override
    public void onBackPressed() {
        try {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e)
        {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created_photos);

        recyclerView = findViewById(R.id.recyclerView);
        noPhotosText = findViewById(R.id.txtNoPhotos);
        // Lets the list skip re-measuring its own size when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Replaces the linear manager set a few lines above, so tiles are laid out two per row.
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Keeps up to 20 off-screen item views bound, so scrolling back to them does not call
        // onBindViewHolder again.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Must follow the lookups above, because it uses both recyclerView and noPhotosText.
        loadFromGallery();

    }

    /**
     * The view type comes from each entry's isAd flag, createPhotoViewHolder inflates the layout
     * for that type, and bindPhotoViewHolder fills the matching fields of the one holder class.
     */
    public class CreatedPhotosAdapter extends RecyclerView.Adapter {

        private Activity activity;

        private LayoutInflater inflater = null;
        /**
         * Shared from Application. Each ad tile asks it for the next ad at bind time, so a slot
         * can show a different ad each time it is rebound.
         */
        private NativeAdsManager adsManager;

        /**
         * Returned by getItemViewType and compared in createPhotoViewHolder and
         * bindPhotoViewHolder to choose the layout and the bind path.
         */
        private int VIEW_TYPE_AD = 0;
        private int VIEW_TYPE_VIDEO = 1;

        public CreatedPhotosAdapter(Activity activity, NativeAdsManager adsManager) {
            this.activity = activity;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.adsManager = adsManager;
        }

        /**
         * Chooses the tile's shape from the video width. Exactly 540 gives a tall tile at 16/9 of
         * width, and any other value gives a wide one at 9/16. With width 500, integer division
         * gives 888 or 281.
         */
        private int computeHeight(int widthOrientation, int width) {
            if (widthOrientation == 540) {
                return 16 * width / 9;
            } else {
                return 9 * width / 16;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position).isAd()) {
                return VIEW_TYPE_AD;
            }
            return VIEW_TYPE_VIDEO;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPhotoViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createPhotoViewHolder only ever returns
            // CreatedPhotoViewHolder.
            bindPhotoViewHolder((CreatedPhotoViewHolder) holder, position);
        }

        public void bindPhotoViewHolder(final CreatedPhotoViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
                final MediaItem item = items.get(position);
                Log.e("====================>: ", " " + item.getName());
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Half the screen width, less 16 dp converted through AppUtils.dpToPx, is the tile
                // width that computeHeight scales.
                int height = (displayMetrics.widthPixels / 2) - AppUtils.dpToPx(activity, 16.0F);

                ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
                try {
                    // If reading the video's width throws, the height falls back to 0 and the
                    // thumbnail collapses instead of the bind failing.
                    layoutParams.height = computeHeight(AppUtils.getVideoWidth(AppUtils.getCreationFolder(activity) + item.getName()), height);
                } catch (Exception e) {

                    layoutParams.height = 0;
                    e.printStackTrace();
                }

                holder.thumbnail.setLayoutParams(layoutParams);

                c_2.a(activity).a(AppUtils.getCreationFolder(activity) + "/" + item.getName()).a(holder.thumbnail);

                holder.themeName.setText(item.getName());

                {

                    // Cycles six card colours by adapter position, so positions 0 and 6 share the
                    // first colour. Ad slots count toward the position too.
                    if (position % 6 == 0) {

                        holder.cardView.setCardBackgroundColor(Color.parseColor("#fc47e9"));

                    } else if (position % 6 == 1) {

                        holder.cardView.setCardBackgroundColor(Color.parseColor("#47fce9"));

                    } else if (position % 6 == 2) {

                        holder.cardView.setCardBackgroundColor(Color.parseColor("#fcfa47"));

                    } else if (position % 6 == 3) {

                        holder.cardView.setCardBackgroundColor(Color.parseColor("#fc4747"));

                    } else if (position % 6 == 4) {

                        holder.cardView.setCardBackgroundColor(Color.parseColor("#47fc94"));

                    } else if (position % 6 == 5) {

                        holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));

                    }
                }

                // Both branches set the icon and the alpha, because holders are reused and would
                // otherwise keep the previous item's look.
                if (item.isSelected()) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.thumbnail.setAlpha(0.5f);
                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.thumbnail.setAlpha(1.0f);
                }
                // A new listener is set on each bind and captures this bind's item, so a recycled
                // holder opens its current file.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("******>>> ", " " + Constants.EXTRA_VIDEO_PATH);
                        statusvideo.magicvideomaker.magic.ly.Custom.AppState.clickCount++;
                        // Opens SaveVideoActivity with the creation flag set and the path built
                        // from the creation folder and the entry's name.
                        startActivity(new Intent(activity, SaveVideoActivity.class).putExtra("creation", true)
                                .putExtra(Constants.EXTRA_VIDEO_PATH, AppUtils.getCreationFolder(activity) + item.getName()));
                    }
                });
            } else {
                // nextNativeAd may give null when the manager has no ad ready; the ad view is then
                // hidden rather than left empty.
                NativeAd ad = adsManager.nextNativeAd();
                if (ad != null) {
                    holder.adsView.setVisibility(View.VISIBLE);

                    holder.adTitle.setText(ad.getAdvertiserName());
                    holder.adBody.setText(ad.getAdBodyText());
                    holder.adSocialContext.setText(ad.getAdSocialContext());
                    holder.adSponsoredLabel.setText("sponsored");
                    holder.adCallToAction.setText(ad.getAdCallToAction());

                    holder.adCallToAction.setVisibility(
                            ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    // The options view is inserted at index 0 of the container on every bind that
                    // has an ad.
                    AdOptionsView adOptionsView = new AdOptionsView(MyCreatedPhotos.this, ad, holder.nativeAdLayout);
                    holder.adChoicesContainer.addView(adOptionsView, 0);

                    // Create a list of clickable views
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(holder.adIconView);
                    clickableViews.add(holder.adMediaView);
                    clickableViews.add(holder.adCallToAction);

                    // Registers the ad layout so that only the icon, media and call-to-action
                    // views listed above respond to taps on the ad.
                    ad.registerViewForInteraction(
                            holder.nativeAdLayout,
                            holder.adMediaView,
                            holder.adIconView,
                            clickableViews);

                } else {
                    holder.adsView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an id follows the slot rather than the file in it.
            return position;
        }

        /**
         * The video type uses mycreation_video_list, and every other type uses the native ad
         * layout.
         */
        public CreatedPhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {

            if (viewType == VIEW_TYPE_VIDEO) {
                return new CreatedPhotoViewHolder(inflater.inflate(R.layout.mycreation_video_list, parent, false));
            } else {
                return new CreatedPhotoViewHolder(inflater.inflate(R.layout.native_ad_unit1, parent, false));
            }
        }

        /**
         * One holder serves both layouts. Views absent from the inflated layout leave their fields
         * null, so each bind branch touches only the fields of its own layout.
         */
        class CreatedPhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail, selectIcon;
            ProgressBar progressBar;
            CardView cardView;
            TextView themeName;

            MediaView adMediaView, adIconView;
            TextView adTitle;
            TextView adBody;
            TextView adSocialContext;
            TextView adSponsoredLabel;
            Button adCallToAction;
            LinearLayout adChoicesContainer;
            NativeAdLayout nativeAdLayout;
            LinearLayout adsView;

            CreatedPhotoViewHolder(View convertView) {
                super(convertView);
                thumbnail = convertView.findViewById(R.id.iv_theme_image);
                selectIcon = convertView.findViewById(R.id.iv_select);
                progressBar = convertView.findViewById(R.id.progressBar);
                cardView = convertView.findViewById(R.id.cv_adapter_cardView);
                themeName = convertView.findViewById(R.id.tv_theme_name);

                nativeAdLayout = convertView.findViewById(R.id.nativeAdLayout);
                adsView = convertView.findViewById(R.id.ads_view);
                adMediaView = convertView.findViewById(R.id.native_ad_media);
                adTitle = convertView.findViewById(R.id.native_ad_title);
                adBody = convertView.findViewById(R.id.native_ad_body);
                adSocialContext = convertView.findViewById(R.id.native_ad_social_context);
                adSponsoredLabel = convertView.findViewById(R.id.native_ad_sponsored_label);
                adCallToAction = convertView.findViewById(R.id.native_ad_call_to_action);
                adIconView = convertView.findViewById(R.id.native_ad_icon);
                adChoicesContainer = convertView.findViewById(R.id.ad_choices_container);

            }
        }
    }
}
