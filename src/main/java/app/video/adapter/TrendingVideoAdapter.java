package app.video.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AppManage;

import java.util.ArrayList;
import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Service.TrendingVideoListResponse;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.PositionListener;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.CategoryActivity;
import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Lists videos as coloured cards in pages, where a null list entry becomes a native ad row instead
 * of a video card. addVideos appends a page and clearVideos empties the list, and both rebind
 * every row. getItemViewType gives 0 for null entries and 1 for videos, and that type chooses the
 * inflated layout and the binding path. When the last position is bound, the load-more listener is
 * told so the caller can fetch more. A thumbnail tap passes the video to the hosting
 * CategoryActivity.
 */
public class TrendingVideoAdapter extends RecyclerView.Adapter<TrendingVideoAdapter.VideoViewHolder> {

    /**
     * Must be a CategoryActivity, because thumbnail clicks cast it to that type. It also provides
     * the display metrics and the AppManage instance.
     */
    private Activity activity;
    /**
     * Optional: with no listener set, the NullPointerException raised at the last item is caught
     * and printed.
     */
    private PositionListener loadMoreListener;
    private List<TrendingVideoListResponse.Video> videos = new ArrayList<>();

    public TrendingVideoAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Height for a box of width imageWidth. When videoWidth is exactly 540 the box is tall, 16/9
     * of the width; for any other value it is wide, 9/16 of the width. Integer division rounds
     * down, so with imageWidth 360 the results are 16*360/9 = 640 and 9*360/16 = 202.
     */
    private int computeHeight(int videoWidth, int imageWidth) {
        return videoWidth == 540 ? (16 * imageWidth) / 9 : (9 * imageWidth) / 16;
    }

    /**
     * Whatever is passed is appended in order, and null entries become ad rows at those positions.
     */
    public void addVideos(List<TrendingVideoListResponse.Video> newVideos) {
        videos.addAll(newVideos);
        notifyDataSetChanged();
    }

    public void clearVideos() {
        this.videos.clear();
        notifyDataSetChanged();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_video_list, parent, false));
        }
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        if (getItemViewType(position) == 1) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The box width is half the display width in pixels minus AppUtils.dpToPx(activity,
            // 16), measured again on each bind.
            int height = computeHeight(videos.get(position).getWidth(), (dm.widthPixels / 2) - AppUtils.dpToPx(activity, 16.0f));
            ViewGroup.LayoutParams layoutParams = holder.thumbnailImage.getLayoutParams();
            TrendingVideoListResponse.Video video = videos.get(position);
            layoutParams.height = height;

            Glide.with(activity).load(video.getNewthumbnail()).into(holder.thumbnailImage);
            holder.nameText.setText(video.getName());

            // The lambda looks up videos.get(position) at tap time, using the position captured
            // when the row was bound.
            holder.thumbnailImage.setOnClickListener(v -> ((CategoryActivity) activity).openVideoPlayer(videos.get(position), ""));
            // Card colours repeat every six rows. Position 13 gives 13 % 6 = 1 and gets the second
            // colour, as positions 1 and 7 do.
            int i = position % 6;
            if (i == 0) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#fc47e9"));
            } else if (i == 1) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#47fce9"));
            } else if (i == 2) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#fcfa47"));
            } else if (i == 3) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#fc4747"));
            } else if (i == 4) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#47fc94"));
            } else if (i == 5) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            }
        } else {
            // AppManage fills the banner container for ad rows and is given the no-space text view
            // as well.
            AppManage.getInstance(activity).show_NATIVE(holder.bannerContainer, holder.noSpaceText, AppManage.ADMOB_N1, AppManage.FACEBOOK_N1);
        }
        // Ask for the next page once the last item is bound
        try {
            // Empty and single-item lists never request more. With twenty items only position 19
            // does, and it does so again whenever that row is rebound.
            if (videos.size() > 1) {
                try {
                    if (position == videos.size() - 1) {
                        try {
                            loadMoreListener.onPositionChanged(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoadMoreListener(PositionListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return videos.get(position) == null ? 0 : 1;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView noSpaceText;
        ImageView thumbnailImage;
        TextView nameText;
        LinearLayout bannerContainer;

        /**
         * All five ids are looked up for every holder. Ids missing from the inflated layout leave
         * their field null, which is fine as long as each view type uses only its own views.
         */
        VideoViewHolder(View v) {
            super(v);
            thumbnailImage = (ImageView) v.findViewById(R.id.iv_theme_image);
            nameText = (TextView) v.findViewById(R.id.tv_theme_name);
            cardView = (CardView) v.findViewById(R.id.cv_adapter_cardView);
            noSpaceText = (TextView) itemView.findViewById(R.id.txtNoSpace);
            bannerContainer = (LinearLayout) itemView.findViewById(R.id.banner_container);
        }
    }
}
