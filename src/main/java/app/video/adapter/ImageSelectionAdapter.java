/*
 * Shows a numbered grid of image slots for the caller's list of file paths, where an empty string
 * marks an unfilled slot. Tapping a slot asks the hosting VideoCreatingActivity to choose a photo
 * for that position, and a long press starts a drag through the given DragStartListener. The
 * ItemTouchListener callbacks reorder the shared path list during a drag and record in changed
 * whether the latest move shifted anything. When the drag ends, onClearView rebinds all rows so
 * the position-based numbers match the new order.
 */
package app.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.VideoCreatingActivity;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ItemTouchListener;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.TouchViewHolder;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.DragStartListener;

public class ImageSelectionAdapter extends RecyclerView.Adapter<ImageSelectionAdapter.ImageViewHolder> implements ItemTouchListener {

    private final DragStartListener dragListener;
    private Context context;
    /**
     * Holds the caller's list itself, not a copy, so reorders made here change the caller's list
     * too. Changes the caller makes show on the next bind.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Written by onItemMoved and read by onClearView. Only the latest move decides its value.
     */
    Boolean changed=false;
    public ImageSelectionAdapter(Context context, ArrayList<String> imagePaths, DragStartListener dragListener) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.dragListener = dragListener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_selection_adapter_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        // Numbers are one-based adapter positions and are not stored with the path, which is why a
        // finished drag has to rebind every row.
        String number = String.valueOf(position + 1);
        holder.numberText.setText(number);

        // A non-empty path is decoded at full size, synchronously during binding, into
        // selectedIcon. An empty path hides that view and shows the placeholder drawable instead.
        if (!imagePaths.get(position).equals("")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap b = BitmapFactory.decodeFile(imagePaths.get(position), options);
            holder.selectedIcon.setImageBitmap(b);
            holder.selectedIcon.setVisibility(View.VISIBLE);

        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.thumbnailImage.setImageDrawable(context.getResources().getDrawable(R.drawable.selectimage_bg));
        }

        // Both listeners are set again on every bind. The click passes the position captured at
        // bind time, and the context must be a VideoCreatingActivity for the cast to succeed.
        holder.itemView.setOnLongClickListener(view -> {
            dragListener.onStartDrag(holder);
            return true;
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((VideoCreatingActivity) context).openPhotoChooser(position);
            }
        });

    }


    public void setImagePaths(ArrayList<String> imagePath) {
        imagePaths= imagePath;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imagePaths != null ? imagePaths.size() : 0;
    }

    @Override
    public void onClearView() {
        if (changed) notifyDataSetChanged();
    }

    @Override
    public void onItemSwiped(int position) {
        notifyItemRemoved(position);
    }

    /**
     * Inserts a copy of the moved path at its target, then removes the old slot, whose index
     * depends on the direction of the move. Moving 3 to 1 in [A,B,C,D] gives [A,D,B,C,D], and
     * removing index 4 leaves [A,D,B,C]. Moving 1 to 3 adds at index 4 for [A,B,C,D,B], and
     * removing index 1 leaves [A,C,D,B].
     */
    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            changed=false;
        } else {
            if (fromPosition > toPosition) {
                imagePaths.add(toPosition,imagePaths.get(fromPosition));
                imagePaths.remove(fromPosition+1);
            }
            else {
                imagePaths.add(toPosition + 1,imagePaths.get(fromPosition));
                imagePaths.remove(fromPosition);
            }
            notifyItemMoved(fromPosition, toPosition);
            changed=true;
        }

        // Returns true for every call, including a move onto the same position.
        return true;
    }


    class ImageViewHolder extends RecyclerView.ViewHolder implements TouchViewHolder {
        ImageView selectedIcon;
        ImageView thumbnailImage;
        TextView numberText;
        FrameLayout selectFrame;

        ImageViewHolder(View view) {
            super(view);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            selectFrame = (FrameLayout) view.findViewById(R.id.fl_image_select);
            numberText = (TextView) view.findViewById(R.id.txtNumber);
            thumbnailImage = (ImageView) view.findViewById(R.id.thmub);
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

}
