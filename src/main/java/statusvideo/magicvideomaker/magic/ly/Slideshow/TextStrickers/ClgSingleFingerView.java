package statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker that fills its container and draws one drawable, placed by a centre, a scale and a
 * rotation. One finger on the sticker moves it; one finger on the corner handle rotates and
 * scales it around its centre. A touch elsewhere falls through to the views beneath, so stickers
 * stacked in one container each get their own touches. Touching a sticker shows its border and
 * handle and hides those of the other stickers in the same container.
 */
public class ClgSingleFingerView extends View {
    private Drawable drawable;
    private float centerX, centerY, scale = 1f, rotation;
    private boolean borderVisible = true;
    /**
     * Set when initBounds runs before the first layout; onSizeChanged then places the sticker.
     */
    private boolean boundsPending;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    /**
     * 0 no gesture, 1 moving, 2 rotating and scaling by the handle.
     */
    private int mode;
    private float lastX, lastY, startDistance, startAngle, startScale, startRotation;

    public ClgSingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 14 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.parseColor("#FF4081"));
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        invalidate();
    }

    /**
     * Centres the sticker, unrotated, with its longer side at half the container's shorter side.
     */
    public void initBounds() {
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            boundsPending = true;
            return;
        }
        boundsPending = false;
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        rotation = 0;
        scale = Math.min(getWidth(), getHeight()) / 2f
                / Math.max(1, Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        invalidate();
    }

    /**
     * Hides the border and handle, as before a capture; a touch on the sticker shows them again.
     */
    public void hideBorder() {
        borderVisible = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (boundsPending) {
            initBounds();
        }
    }

    private Matrix stickerMatrix() {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-drawable.getIntrinsicWidth() / 2f, -drawable.getIntrinsicHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    /**
     * The four corners on screen: top-left, top-right, bottom-right (the handle), bottom-left.
     */
    private float[] corners() {
        float w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        stickerMatrix().mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        canvas.concat(stickerMatrix());
        drawable.draw(canvas);
        canvas.restore();
        if (borderVisible) {
            float[] p = corners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], borderPaint);
            }
            canvas.drawCircle(p[4], p[5], handleRadius, handlePaint);
        }
    }

    private boolean isOnSticker(float x, float y) {
        Matrix inverse = new Matrix();
        stickerMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0
                && point[0] <= drawable.getIntrinsicWidth() && point[1] <= drawable.getIntrinsicHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawable == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                if (borderVisible && Math.hypot(x - p[4], y - p[5]) <= handleRadius * 1.5f) {
                    mode = 2;
                } else if (isOnSticker(x, y)) {
                    mode = 1;
                } else {
                    return false;
                }
                if (getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) getParent();
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if (parent.getChildAt(i) instanceof ClgSingleFingerView) {
                            ((ClgSingleFingerView) parent.getChildAt(i)).hideBorder();
                        }
                    }
                }
                borderVisible = true;
                startDistance = Math.max(1f, (float) Math.hypot(x - centerX, y - centerY));
                startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                startScale = scale;
                startRotation = rotation;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == 2) {
                    scale = startScale * Math.max(1f, (float) Math.hypot(x - centerX, y - centerY)) / startDistance;
                    rotation = startRotation + (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - startAngle;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = 0;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
