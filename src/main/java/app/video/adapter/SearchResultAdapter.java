/*
 * Binds a list of search hits where each element is either a template or null. getItemViewType
 * maps null to type 0 and anything else to type 1. onCreateViewHolder inflates the video row for
 * type 1 and the native ad layout otherwise, and onBindViewHolder fills only the fields that
 * layout uses. setVideos swaps the list without notifying, so callers follow it with refresh to
 * redraw.
 */
package app.video.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AppManage;

import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Service.TrendingVideoListResponse;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.BaseVideoActivity;
import statusvideo.magicvideomaker.magic.ly.R;

/**
 * List of the templates that match a search. Null entries are native ad slots, as in
 * TrendingVideoAdapter; a tap on a template opens its preview.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchViewHolder> {

    /**
     * Must be a BaseVideoActivity, because a thumbnail tap casts it to one.
     */
    private Activity activity;
    private List<TrendingVideoListResponse.Video> videos;

    public SearchResultAdapter(Activity activity, List<TrendingVideoListResponse.Video> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    /**
     * Only replaces the reference; the RecyclerView is not told until refresh is called.
     */
    public void setVideos(List<TrendingVideoListResponse.Video> videos) {
        this.videos = videos;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a real template, as assigned by getItemViewType.
        if (viewType == 1) {
            return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_video_list, parent, false));
        }
        return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        TrendingVideoListResponse.Video video = videos.get(position);
        // Null entries were given type 0 and the ad layout. They are passed to AppManage's native
        // ad call with that layout's container and text view instead of being bound as templates.
        if (video != null) {
            Glide.with(activity).load(video.getNewthumbnail()).into(holder.thumbnailImage);
            holder.nameText.setText(video.getName());
            // Opens the preview of this template with an empty second argument.
            holder.thumbnailImage.setOnClickListener(v -> ((BaseVideoActivity) activity).openVideoPlayer(video, ""));
        } else {
            AppManage.getInstance(activity).show_NATIVE(holder.bannerContainer, holder.noSpaceText, AppManage.ADMOB_N1, AppManage.FACEBOOK_N1);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return videos.get(position) == null ? 0 : 1;
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailImage;
        TextView nameText;
        TextView noSpaceText;
        LinearLayout bannerContainer;

        /**
         * findViewById returns null for an id missing from the inflated layout. This holder serves
         * both layouts, so each bind uses only the fields of its own type.
         */
        SearchViewHolder(View v) {
            super(v);
            thumbnailImage = (ImageView) v.findViewById(R.id.iv_theme_image);
            nameText = (TextView) v.findViewById(R.id.tv_theme_name);
            noSpaceText = (TextView) v.findViewById(R.id.txtNoSpace);
            bannerContainer = (LinearLayout) v.findViewById(R.id.banner_container);
        }
    }
}
