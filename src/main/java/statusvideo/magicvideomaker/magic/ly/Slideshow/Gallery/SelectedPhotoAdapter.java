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

/**
 * Strip of picked items, backed directly by the list passed in (MyApplication.mediaList from
 * GalleryActivity), so its order matches imagePaths.
 */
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Position as view type keeps a distinct holder type per row.
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SelectedViewHolder holder = (SelectedViewHolder) viewHolder;
        com.bumptech.glide.Glide.with(context.getApplicationContext())
                .load(photos.get(i).getPath())
                .into(holder.thumbnail);
        // A tap anywhere on the row reports removal with the bound position. The activity uses
        // that position as an index into all three shared lists.
        holder.itemView.setOnClickListener(v -> listener.onSelectedRemoved(photos.get(i), i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SelectedViewHolder(LayoutInflater.from(context).inflate(R.layout.adepter_image_recycle1, viewGroup, false));
    }

    private static class SelectedViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView thumbnail;
        AppCompatImageView cancelButton;

        SelectedViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (AppCompatImageView) itemView.findViewById(R.id.imageview);
            this.cancelButton = (AppCompatImageView) itemView.findViewById(R.id.imgCancel);
        }
    }

    public interface SelectedClickListener {
        void onSelectedRemoved(VideoItem item, int position);
    }
}
