/*
 * Shows frame thumbnails in a RecyclerView. frameAssetNames[i] is the asset decoded for cell i,
 * and frames.get(i) holds whether that cell shows the selected mark, so the array must be at least
 * as long as frames, whose size is the item count. setSelectedIndex rewrites every flag and
 * redraws all cells. A tap only reports its position to the listener, so selecting it is left to
 * the caller.
 */
package app.download;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.PositionListener;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.ThemeSelectModel;

/**
 * Lists the frames, one per entry of frames, each shown by the asset of the same index. A tap
 * hands its position to the listener.
 */
public class FrameThemeAdapter extends RecyclerView.Adapter<FrameThemeAdapter.FrameViewHolder> {
    private final String[] frameAssetNames;
    private final ArrayList<ThemeSelectModel> frames;
    private final Context context;
    private final PositionListener listener;

    public FrameThemeAdapter(String[] frameAssetNames, ArrayList<ThemeSelectModel> frames, Context context,
                             PositionListener listener) {
        this.frameAssetNames = frameAssetNames;
        this.frames = frames;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Marks index as the only selected frame.
     */
    public void setSelectedIndex(int index) {
        // Every flag is rewritten, so an index outside 0..size-1, e.g. -1, clears them all and
        // leaves no frame marked.
        for (int i = 0; i < frames.size(); i++) {
            frames.get(i).setSelected(i == index);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        // try-with-resources closes the asset stream even if decoding fails. A missing asset is
        // only logged, and the cell keeps whatever bitmap its recycled view last held.
        try (InputStream stream = context.getAssets().open(frameAssetNames[position])) {
            holder.thumbImage.setImageBitmap(BitmapFactory.decodeStream(stream));
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.selectedImage.setVisibility(frames.get(position).isSelected() ? View.VISIBLE : View.INVISIBLE);
        // The listener is final and given in the constructor; it is called without a null check.
        holder.itemView.setOnClickListener(view -> listener.onPositionChanged(position));
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(context).inflate(R.layout.custom_items_transition, parent, false));
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    static class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        ImageView selectedImage;

        FrameViewHolder(View view) {
            super(view);
            thumbImage = view.findViewById(R.id.ivThumb);
            selectedImage = view.findViewById(R.id.selectedtheme_img);
        }
    }
}
