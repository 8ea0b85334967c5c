/*
 * A bar view that draws the kept part of a track. setRange stores start and end as fractions of
 * the width, requests a redraw and tells the listener through onRedraw. onDraw paints a grey bar,
 * then the pink span over it. Touch events go to the optional listener as x positions.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The track bar of the music screens: the whole track in grey with the part that is kept
 * (start to end, as fractions of the track) in pink. Touches are reported to the listener.
 */
public class WaveformView extends View {
    private final Paint trackPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private WaveformListener listener;
    /**
     * The defaults 0 and 1 highlight the whole track until setRange is called.
     */
    private float start = 0f;
    private float end = 1f;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.DKGRAY);
        rangePaint.setColor(Color.rgb(255, 105, 180));
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setRange(float start, float end) {
        this.start = start;
        this.end = end;
        invalidate();
        if (listener != null) {
            listener.onRedraw();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The grey bar fills the middle third of the height; for a height of 90 it spans y 30 to
        // 60.
        canvas.drawRect(0, h / 3f, w, 2 * h / 3f, trackPaint);
        // The span is drawn after the bar, so it covers it. With width 400, start 0.25 and end
        // 0.75, pink fills x 100 to 300 at full height.
        canvas.drawRect(start * w, 0, end * w, h, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            // Returning false leaves touches to other views when nobody is listening.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The value passed is the touch's x in view pixels, not a fraction of the track.
                listener.onStartDrag(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onDrag(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onEndDrag();
                break;
        }
        return true;
    }

    public interface WaveformListener {
        void onStartDrag(float progress);

        void onEndDrag();

        void onDrag(float progress);

        void onRedraw();

        void onScale(float scale);
    }
}
