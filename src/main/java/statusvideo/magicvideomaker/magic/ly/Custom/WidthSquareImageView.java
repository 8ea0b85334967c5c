/*
 * An image view that measures normally and then reports its measured width as its height too, so
 * its square follows the width it is given.
 */
package statusvideo.magicvideomaker.magic.ly.Custom;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class WidthSquareImageView extends AppCompatImageView {

    public WidthSquareImageView(Context context) {
        super(context);
    }

    public WidthSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidthSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height is dropped, so for example 320 by 180 becomes 320 by 320.
        int width = getMeasuredWidth();
        setMeasuredDimension(width,width);
    }
}
