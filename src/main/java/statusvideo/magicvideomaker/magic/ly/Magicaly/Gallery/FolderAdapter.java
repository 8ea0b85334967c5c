/*
 * Shows one grid cell per folder entry, loading the folder's cover from its path with Glide and
 * setting its name and count text. The list is kept by reference, so the caller can change its
 * contents and call a notify method to refresh. A tap on a cell hands that entry to the registered
 * FolderClickListener.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.BucketInfo;
import statusvideo.magicvideomaker.magic.ly.R;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as the caller's own list object, so changes the caller makes to it show after a
     * notify call.
     */
    private  List<BucketInfo> folders;
    private final Context context;
    private FolderClickListener clickListener;

    public FolderAdapter(Context context, List<BucketInfo> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setOnFolderClickListener(FolderClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder made for one position is only rebound to
        // that same position, and onCreateViewHolder runs once per distinct position shown.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        // Uses the application context, so the image load is tied to the app's lifetime rather
        // than to the activity's.
        com.bumptech.glide.Glide.with(context.getApplicationContext())
                .load(folders.get(position).getPath())
                .into(folderViewHolder.folderImage);

        folderViewHolder.folderName.setText(folders.get(position).getBucketName());
        folderViewHolder.folderCount.setText(folders.get(position).getCount());
        // Set a click listener for each folder item
        folderViewHolder.itemView.setOnClickListener(v -> {
            // setOnFolderClickListener must be called before any cell is tapped; the entry is read
            // from the list at tap time, using the position captured when the cell was bound.
            clickListener.onFolderClick(folders.get(position));
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adepter_folder12, parent, false);
        return new FolderViewHolder(view);
    }

    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView folderImage;
        TextView folderName;
        TextView folderCount;

        FolderViewHolder(View v) {
            super(v);
            folderName = v.findViewById(R.id.tv_foldername);
            folderCount = v.findViewById(R.id.tv_count);
            folderImage = v.findViewById(R.id.imageview);
        }
    }

    public interface FolderClickListener {
        void onFolderClick(BucketInfo folder);
    }
}
