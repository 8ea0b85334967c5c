package statusvideo.magicvideomaker.magic.ly.Common.Custom;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves room below the last row, so the end of a list can scroll clear of what lies under it.
 */
public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int bottomSpace;

    public BottomSpaceDecoration(Context context) {
        bottomSpace = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = bottomSpace;
        }
    }
}
