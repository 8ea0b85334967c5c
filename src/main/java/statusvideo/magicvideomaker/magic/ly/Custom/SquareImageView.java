/*
 * An image view that measures as usual and then trims its result to a square, so it never exceeds
 * either side it was measured at.
 */
package statusvideo.magicvideomaker.magic.ly.Custom;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first, because getMeasuredWidth and getMeasuredHeight below only hold values
        // after it; for example, 300 by 200 ends as 200 by 200.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Square on the smaller of the two measured sides
        if (width > height)
            setMeasuredDimension(height, height);
        else
            setMeasuredDimension(width, width);
    }

}
