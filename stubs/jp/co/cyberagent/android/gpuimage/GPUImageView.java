/*
 * Stand-in for GPUImage's GPUImageView: the app only holds it in its filter tiles, so it is a plain
 * container.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GPUImageView extends FrameLayout {
    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
