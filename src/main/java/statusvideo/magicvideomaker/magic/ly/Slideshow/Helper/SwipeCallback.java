package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * In a grid, items drag in four directions and cannot be swiped. In other layouts, items drag
 * vertically and swipe horizontally.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {
    private static final float ALPHA_FULL = 1.0f;
    private final ItemTouchListener listener;
    public SwipeCallback(ItemTouchListener listener) {
        this.listener = listener;
    }
    /**
     * Any action state other than idle marks a TouchViewHolder as selected, and then the
     * superclass runs.
     */
    @Override
    public void A(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof TouchViewHolder) {
                TouchViewHolder itemViewHolder = (TouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.A(viewHolder, actionState);
    }
    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int direction) {
        int secondsInfo = viewHolder.l();
        listener.onItemSwiped(secondsInfo);
    }
    /**
     * Restores the full opacity that the swipe fade lowered, then notifies the listener and the
     * holder.
     */
    @Override
    public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.c(recyclerView, viewHolder);
        viewHolder.b.setAlpha(ALPHA_FULL);
        listener.onClearView();
        if (viewHolder instanceof TouchViewHolder) {
            TouchViewHolder itemViewHolder = (TouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
    @Override
    public boolean q() {
        return true;
    }
    @Override
    public boolean r() {
        return true;
    }
    @Override
    public void u(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                  int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.b.getWidth();
            viewHolder.b.setAlpha(alpha);
            viewHolder.b.setTranslationX(dX);
        } else {
            super.u(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
    /**
     * Holders whose n() values differ refuse the move, and the listener is not called.
     */
    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                     RecyclerView.ViewHolder target) {
        if (source.n()  != target.n()) {
            return false;
        }
       // The listener's result is ignored, so an allowed move always reports true.
       listener.onItemMoved(source.l(), target.l());
        return true;
    }
    @Override
    public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return t(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return t(dragFlags, swipeFlags);
        }
    }
}
