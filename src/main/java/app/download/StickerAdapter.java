package app.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Grid of the sticker image files of one category. The list is held by reference, so the editors
 * refill it and notify. A tap hands the tapped view and file path to the click listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private final List<String> stickerPaths;
    private OnItemClickListener listener;

    public StickerAdapter(List<String> stickerPaths) {
        this.stickerPaths = stickerPaths;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        String path = stickerPaths.get(position);
        Glide.with(holder.itemView.getContext()).load(path).into(holder.stickerImage);
        holder.itemView.setOnClickListener(view -> listener.onItemClick(view, path));
    }

    @Override
    public int getItemCount() {
        return stickerPaths.size();
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;

        StickerViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.imgSticker);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String path);
    }
}
