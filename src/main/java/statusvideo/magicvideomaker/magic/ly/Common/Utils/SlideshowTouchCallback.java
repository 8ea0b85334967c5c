/*
 * Lets a RecyclerView reorder items by long-press dragging left or right. ItemTouchHelper calls
 * onSelectedChanged when a drag starts, onMove for each step over another holder, and clearView
 * when the item is dropped. clearView notifies both the listener and, if it is a TouchViewHolder,
 * the holder itself.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Utils;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ItemTouchListener;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.TouchViewHolder;

/**
 * Forwards drag moves and finishes to the ItemTouchListener. Swipe flags are 0 in getMovementFlags.
 */
public class SlideshowTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every move, swipe and clear event from this callback.
     */
    private final ItemTouchListener adapter;

    public SlideshowTouchCallback(ItemTouchListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Starts a drag on a long press anywhere on the item.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Has no effect while getMovementFlags grants no swipe directions, so onSwiped is not
        // reached.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag left and right
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0); // Swipe is disabled
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items move only between holders with equal view types.
        if (source.getItemViewType() != target.getItemViewType()){
            return false;
        }
        // Positions are read before the move; returning true tells ItemTouchHelper the move was
        // applied, so it keeps tracking from the target position.
        adapter.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swipe action, if needed
        adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the alpha that onChildDraw may have lowered during a swipe.
        viewHolder.itemView.setAlpha(1.0f);
        adapter.onClearView();
        if (viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder)viewHolder).onItemClear();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is notified only when a drag or swipe starts; on return to idle the view
        // holder passed in is null, and clearView handles the end instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder)viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Adjust alpha based on swipe
            float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            // Translation is set here in place of the default drawing, which this branch skips.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drags use the default drawing, which translates the item by dX and dY.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
