/*
 * Shows the items of one bucket as grid thumbnails, each with a mark that is visible while the
 * item's selected flag is set. The adapter reads the caller's list in place and never changes
 * flags itself. A tap hands the item and its bound position to the listener. The listener updates
 * the flag and calls notifyDataSetChanged or notifyItemChanged, which redraws the mark.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.VideoItem;
import statusvideo.magicvideomaker.magic.ly.R;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<VideoItem> photos;
    private PhotoClickListener listener;

    public PhotoGridAdapter(Context context, List<VideoItem> photos) {
        this.context = context;
        this.photos = photos;
    }

    public void setOnPhotoClickListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids and view types both equal the position, so RecyclerView treats every grid cell
        // as its own kind of view.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        // The load is tied to the application context, not the activity's lifecycle. The request
        // from AppUtils.thumbnailRequest is set as its thumbnail, which Glide shows until the main
        // image from the item's path is ready.
        com.bumptech.glide.RequestBuilder<Drawable> request =
                com.bumptech.glide.Glide.with(context.getApplicationContext()).load(photos.get(position).getPath());
        request.thumbnail(AppUtils.thumbnailRequest(context));
        request.into(holder.thumbnail);

        // The mark is set both ways on every bind, so a refresh after a flag change can either
        // show it or hide it.
        if (photos.get(position).getSelected()) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        // The position is captured when the row is bound, so it matches the list only until the
        // list changes and the rows are bound again. The listener must be set before any cell is
        // tapped.
        holder.itemView.setOnClickListener(v -> listener.onPhotoSelected(photos.get(position), position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.adepter_image1, viewGroup, false));
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView selectedMark;

        PhotoViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.imageview);
            this.selectedMark = itemView.findViewById(R.id.lv_selected);
        }
    }

    public interface PhotoClickListener {
        void onPhotoSelected(VideoItem item, int position);
    }
}
