/*
 * Shows a grid of media items from a list kept by reference, loading each from its path with Glide
 * and showing a tick view when the item's selected flag is set. The adapter only reads the flag;
 * the caller sets it and then calls a notify method. A tap passes the item and its position to the
 * registered ImageClickListener, and the caller decides what the tap does.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.VideoItem;
import statusvideo.magicvideomaker.magic.ly.R;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private  List<VideoItem> images;
    private final Context context;
    private ImageClickListener clickListener;

    public ImageAdapter(Context context, List<VideoItem> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are never shared between positions and a holder
        // is only rebound to the position it was made for.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        // Loads with the application context, so the request follows the app's lifetime rather
        // than the activity's.
        com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(context.getApplicationContext())
                .load(images.get(position).getPath());
        request.thumbnail(AppUtils.thumbnailRequest(context));
        request
                .into(imageViewHolder.imageView);

        // Both branches set visibility so a rebound holder never keeps the mark from an earlier
        // bind; GONE also frees the mark's space in the cell.
        if(images.get(position).getSelected()){
            imageViewHolder.selectedMark.setVisibility(View.VISIBLE);
        }else{
            imageViewHolder.selectedMark.setVisibility(View.GONE);
        }

        imageViewHolder.itemView.setOnClickListener(v -> {
            // The listener must be set before any tap; the item is read at tap time with the
            // position captured when the cell was bound.
            clickListener.onImageClick(images.get(position),position);


        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adepter_image12, parent, false);
        return new ImageViewHolder(view);
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selectedMark;

        ImageViewHolder(View v) {
            super(v);
            imageView =  v.findViewById(R.id.imageview);
            selectedMark = v.findViewById(R.id.lv_selected);
        }
    }

    public interface ImageClickListener {
        void onImageClick(VideoItem item,int index);
    }
}
