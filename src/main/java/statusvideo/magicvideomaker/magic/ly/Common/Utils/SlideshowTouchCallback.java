package statusvideo.magicvideomaker.magic.ly.Common.Utils;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ItemTouchListener;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.TouchViewHolder;

/**
 * Forwards drag moves and finishes to the ItemTouchListener. Swipe flags are 0 in k.
 */
public class SlideshowTouchCallback extends androidx.recyclerview.widget.f_2.f_3 {

    private final ItemTouchListener adapter;

    public SlideshowTouchCallback(ItemTouchListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean r() {
        return true;
    }

    @Override
    public boolean q() {
        return true;
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.d0_2 viewHolder) {
        // Drag left and right
        int dragFlags = 12;
        return androidx.recyclerview.widget.f_2.f_3.t(dragFlags, 0); // Swipe is disabled
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.d0_2 source, RecyclerView.d0_2 target) {
        // Items move only between holders with equal n() values.
        if (source.n() != target.n()){
            return false;
        }
        adapter.onItemMove(source.l(), target.l());
        return true;
    }

    @Override
    public void B(RecyclerView.d0_2 viewHolder, int direction) {
        // Swipe action, if needed
        adapter.onItemDismiss(viewHolder.l());
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.d0_2 viewHolder) {
        super.c(recyclerView, viewHolder);
        // Restores the alpha that u may have lowered during a swipe.
        viewHolder.b.setAlpha(1.0f);
        adapter.onItemMoveFinished();
        if (viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder)viewHolder).onItemClear();
        }
    }

    @Override
    public void A(RecyclerView.d0_2 viewHolder, int actionState) {
        // 0 is the idle state
        if (actionState != 0 && viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder)viewHolder).onItemSelected();
        }
        // The holder's onItemSelected runs before the superclass handles the state change.
        super.A(viewHolder, actionState);
    }

    @Override
    public void u(Canvas c, RecyclerView recyclerView, RecyclerView.d0_2 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 1 is the swipe state
        if (actionState == 1) {
            // Adjust alpha based on swipe
            float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.b.getWidth();
            viewHolder.b.setAlpha(alpha);
            viewHolder.b.setTranslationX(dX);
        } else {
            super.u(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
