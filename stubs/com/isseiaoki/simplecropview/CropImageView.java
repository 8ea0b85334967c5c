/*
 * Stand-in for simplecropview's CropImageView: shows the image with a crop frame that a drag moves,
 * and crops the frame's area out of the image. The frame is the whole image (FIT_IMAGE, FREE) or
 * the largest centred area of a custom ratio.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;

import java.io.InputStream;

public class CropImageView extends ImageView {
    public enum CropMode {FIT_IMAGE, FREE, CUSTOM}

    private final Paint framePaint = new Paint();
    private CropMode cropMode = CropMode.FIT_IMAGE;
    private int ratioX = 1;
    private int ratioY = 1;
    private Bitmap image;
    /** The crop frame, in the shown image's pixels. */
    private RectF frame;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
        framePaint.setColor(Color.WHITE);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        image = bitmap;
        resetFrame();
    }

    private void resetFrame() {
        if (image == null) {
            frame = null;
        } else {
            float width = image.getWidth();
            float height = image.getHeight();
            if (cropMode == CropMode.CUSTOM && ratioX > 0 && ratioY > 0) {
                float scale = Math.min(width / ratioX, height / ratioY);
                width = ratioX * scale;
                height = ratioY * scale;
            }
            float left = (image.getWidth() - width) / 2f;
            float top = (image.getHeight() - height) / 2f;
            frame = new RectF(left, top, left + width, top + height);
        }
        invalidate();
    }

    /** Crops the image at sourceUri (the shown image when it is null or unreadable). */
    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    public class CropRequest {
        private final Uri sourceUri;

        CropRequest(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        /** Crops at once and reports to the callback. */
        public void execute(CropCallback callback) {
            if (frame == null) {
                callback.onError(new IllegalStateException("No image to crop"));
                return;
            }
            Bitmap source = null;
            if (sourceUri != null) {
                try (InputStream in = getContext().getContentResolver().openInputStream(sourceUri)) {
                    source = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    source = null;
                }
            }
            if (source == null) {
                source = image;
            }
            // The frame is in the shown image's pixels; the source may be larger.
            float scaleX = source.getWidth() / (float) image.getWidth();
            float scaleY = source.getHeight() / (float) image.getHeight();
            int left = Math.max(0, Math.round(frame.left * scaleX));
            int top = Math.max(0, Math.round(frame.top * scaleY));
            int width = Math.min(source.getWidth() - left, Math.round(frame.width() * scaleX));
            int height = Math.min(source.getHeight() - top, Math.round(frame.height() * scaleY));
            if (width <= 0 || height <= 0) {
                callback.onError(new IllegalStateException("Empty crop frame"));
                return;
            }
            callback.onSuccess(Bitmap.createBitmap(source, left, top, width, height));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null) {
            RectF shown = new RectF();
            getImageMatrix().mapRect(shown, frame);
            shown.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(shown, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame == null) {
            return false;
        }
        float[] scale = new float[9];
        getImageMatrix().getValues(scale);
        if (event.getAction() == MotionEvent.ACTION_MOVE && scale[0] > 0 && scale[4] > 0) {
            // Turns the finger's move on screen into image pixels and keeps the frame on the image.
            float dx = (event.getX() - lastX) / scale[0];
            float dy = (event.getY() - lastY) / scale[4];
            dx = Math.max(-frame.left, Math.min(image.getWidth() - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(image.getHeight() - frame.bottom, dy));
            frame.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
