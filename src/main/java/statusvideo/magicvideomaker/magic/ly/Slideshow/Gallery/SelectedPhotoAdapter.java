/*
 * Shows the current picks as a strip of thumbnails and reports taps on them as removals. The
 * activity builds it over MyApplication.mediaList, changes that list directly, and then calls
 * notifyDataSetChanged. This adapter neither adds nor removes items itself.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.VideoItem;
import statusvideo.magicvideomaker.magic.ly.R;

public class SelectedPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<VideoItem> photos;
    private SelectedClickListener listener;

    public SelectedPhotoAdapter(Context context, List<VideoItem> photos) {
        this.context = context;
        this.photos = photos;
    }

    public void setOnSelectedClickListener(SelectedClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public long getItemId(int position) {
        // Returning the position as both id and view type makes RecyclerView treat every slot in
        // the strip as distinct.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SelectedViewHolder holder = (SelectedViewHolder) viewHolder;
        // Loads the image straight from the item's path with no thumbnail request, unlike the
        // grid, and ties the load to the application context.
        com.bumptech.glide.Glide.with(context.getApplicationContext())
                .load(photos.get(position).getPath())
                .into(holder.thumbnail);
        // A tap anywhere on the row reports removal with the bound position. The activity uses
        // that position as an index into mediaList.
        holder.itemView.setOnClickListener(v -> listener.onSelectedRemoved(photos.get(position), position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SelectedViewHolder(LayoutInflater.from(context).inflate(R.layout.adepter_image_recycle1, viewGroup, false));
    }

    private static class SelectedViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView thumbnail;
        /**
         * cancelButton is looked up but gets no listener of its own; the tap on the whole row
         * handles removal.
         */
        AppCompatImageView cancelButton;

        SelectedViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.imageview);
            this.cancelButton = itemView.findViewById(R.id.imgCancel);
        }
    }

    public interface SelectedClickListener {
        void onSelectedRemoved(VideoItem item, int position);
    }
}
