/*
 * Shows MediaStore buckets as a row of name labels and highlights one of them. The adapter reads
 * the caller's list in place, so the activity fills that list before calling notifyDataSetChanged.
 * A row tap stores the new highlight index and passes that bucket to the registered listener. The
 * activity's listener reloads the grid and refreshes this adapter, which redraws the highlight.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Gallery;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.BucketInfo;
import statusvideo.magicvideomaker.magic.ly.R;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<BucketInfo> albums;
    private AlbumClickListener listener;
    /**
     * Index of the highlighted row. It starts at 0, so the first bucket is marked, and that is
     * also the bucket the activity loads first.
     */
    private int selectedIndex = 0;

    public AlbumAdapter(Context context, List<BucketInfo> albums) {
        this.context = context;
        this.albums = albums;
    }

    public void setOnAlbumClickListener(AlbumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView only reuses a
        // view for that same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
        holder.titleText.setText(albums.get(position).getBucketName());
        if (position == selectedIndex) {
            holder.dividerView.setVisibility(View.VISIBLE);
            // The highlighted row shows its divider and white text. Every other row keeps the
            // divider's space but hides it, and uses grey text.
            holder.titleText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.dividerView.setVisibility(View.INVISIBLE);
            holder.titleText.setTextColor(Color.parseColor("#515358"));
        }
        holder.itemView.setOnClickListener(v -> {
            // Only the stored index changes here; the highlight moves when the listener's code
            // calls notifyDataSetChanged. A listener must be set before any row can be tapped.
            selectedIndex = position;
            listener.onAlbumSelected(albums.get(position));
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_album_list, viewGroup, false));
    }

    private static class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        View dividerView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.txtAlbumName);
            this.dividerView = itemView.findViewById(R.id.viewDivider);
        }
    }

    public interface AlbumClickListener {
        void onAlbumSelected(BucketInfo bucket);
    }
}
