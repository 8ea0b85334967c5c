/*
 * A card view that measures normally and then reports its measured height as both width and
 * height, giving a square driven by height.
 */
package statusvideo.magicvideomaker.magic.ly.Custom;

import android.content.Context;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;

public class SqureCardView extends CardView {

    public SqureCardView(Context context) {
        super(context);
    }

    public SqureCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SqureCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // The measured width is discarded, so a card measured 400 wide by 250 tall reports 250 by
        // 250.
        setMeasuredDimension(height,height);
    }

}
