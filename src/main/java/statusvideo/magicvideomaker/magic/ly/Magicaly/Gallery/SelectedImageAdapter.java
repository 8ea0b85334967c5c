/*
 * Shows a horizontal strip of thumbnails for the list it is given, loading each path with Glide.
 * The list is held by reference, so the caller adds or removes entries and then notifies. A tap on
 * a thumbnail passes the item and its index to the registered SelectedClickListener, which in this
 * gallery removes that entry.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.VideoItem;
import statusvideo.magicvideomaker.magic.ly.R;

public class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private  List<VideoItem> selectedImages;
    private final Context context;
    private SelectedClickListener clickListener;

    public SelectedImageAdapter(Context context, List<VideoItem> images) {
        this.context = context;
        // Keeps the caller's list object, so entries the caller adds or removes show after a
        // notify call.
        this.selectedImages = images;
    }

    public void setOnSelectedClickListener(SelectedClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return selectedImages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are only rebound to the position they were
        // created for.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SelectedViewHolder selectedViewHolder = (SelectedViewHolder) holder;
        // Loads with the application context, so the load follows the app's lifetime rather than
        // the activity's.
        com.bumptech.glide.Glide.with(context.getApplicationContext())
                .load(selectedImages.get(position).getPath())
                .into(selectedViewHolder.imageView);

        // The activity removes this index from both selectedImages and selectedImagePaths. The strip's
        // order must therefore match selectedImagePaths order, and the index must be current, so notify
        // after every change.
        selectedViewHolder.itemView.setOnClickListener(v -> {
            // The listener must be registered before any tap; the item is read at tap time with
            // the bound index.
            clickListener.onSelectedClick(selectedImages.get(position),position);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adepter_image_recycle3, parent, false);
        return new SelectedViewHolder(view);
    }

    private static class SelectedViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;

        SelectedViewHolder(View v) {
            super(v);
            imageView =  v.findViewById(R.id.imageview);
        }
    }

    public interface SelectedClickListener {
        void onSelectedClick(VideoItem item,int index);
    }
}
