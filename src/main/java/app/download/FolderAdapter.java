/*
 * Shows each theme folder as a RecyclerView cell. A bind decodes the folder's thumb.png into the
 * thumb image and shows the selected mark only when the folder name equals
 * MyApplication.currentTitle. Taps go to the PositionListener set by setOnItemClickListener. The
 * mark is read at bind time, so after currentTitle changes the caller must notify the adapter
 * before the mark moves.
 */
package app.download;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.PositionListener;

/**
 * Lists the theme folders by their thumb.png. The folder named MyApplication.currentTitle is
 * marked as the one in use.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private final File[] folders;
    private final Context context;
    /**
     * Not final and may stay null; until it is set, taps are ignored.
     */
    private PositionListener listener;

    public FolderAdapter(File[] folders, Context context) {
        this.folders = folders;
        this.context = context;
    }

    public void setOnItemClickListener(PositionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        // Decodes on the main thread on every bind; a folder without thumb.png yields a null
        // bitmap, which leaves the image empty.
        holder.thumbImage.setImageBitmap(BitmapFactory.decodeFile(new File(folders[position], "thumb.png").getAbsolutePath()));
        holder.selectedImage.setVisibility(folders[position].getName().equals(MyApplication.currentTitle)
                ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                // Reports the position captured when this holder was bound.
                listener.onPositionChanged(position);
            }
        });
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.custom_items_transition, parent, false));
    }

    @Override
    public int getItemCount() {
        return folders.length;
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        ImageView selectedImage;

        FolderViewHolder(View view) {
            super(view);
            thumbImage = view.findViewById(R.id.ivThumb);
            selectedImage = view.findViewById(R.id.selectedtheme_img);
        }
    }
}
