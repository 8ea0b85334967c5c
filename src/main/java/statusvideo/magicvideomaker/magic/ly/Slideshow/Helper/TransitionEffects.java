package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the camera transitions (effects 0 to 18 of MultiplePhotosActivity) between two frames of
 * the canvas size. The state is static, so only one render may use it at a time. A step runs from
 * 0, which shows the first bitmap, to maxProgress, which shows the second.
 */
public class TransitionEffects {
    /**
     * Number of parts the frame is cut into.
     */
    public static int depth = 8;
    /**
     * 0 cuts the frame into horizontal bands that turn about the x axis; any other value cuts it
     * into vertical strips that turn about the y axis.
     */
    public static int direction = 1;
    public static Camera camera = new Camera();
    public static Matrix matrix = new Matrix();
    /**
     * Frames per transition; its last frame is drawn at step maxProgress.
     */
    public static float frameCount = 20.0F;
    public static int maxProgress = 19;
    private static int step;
    private static int shiftStep;
    private static int turnStep;
    private static Bitmap partsFrom;
    private static Bitmap partsTo;
    private static Bitmap turnFrom;
    private static Bitmap turnTo;
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Forgets the bitmaps and steps of the previous transition.
     */
    public static void reset() {
        step = 0;
        shiftStep = 0;
        turnStep = 0;
        partsFrom = null;
        partsTo = null;
        turnFrom = null;
        turnTo = null;
    }

    /**
     * Bitmaps for drawParts and drawShift.
     */
    public static void setParts(Bitmap from, Bitmap to) {
        partsFrom = from;
        partsTo = to;
    }

    /**
     * Bitmaps for drawTurn.
     */
    public static void setTurnBitmaps(Bitmap from, Bitmap to) {
        turnFrom = from;
        turnTo = to;
    }

    public static void setStep(int value) {
        step = value;
    }

    public static void setShiftStep(int value) {
        shiftStep = value;
    }

    public static void setTurnStep(int value) {
        turnStep = value;
    }

    /**
     * Every part turns at once. With cube, the part is a cube: from leaves over its far edge while
     * to comes in over its near edge. Without, the part flips over like a card, showing from for
     * the first half of the turn and to for the second.
     */
    public static void drawTransition(Bitmap from, Bitmap to, Canvas canvas, boolean cube) {
        float t = fraction(step);
        int parts = Math.max(1, depth);
        for (int i = 0; i < parts; i++) {
            Rect part = part(canvas, i, parts);
            if (cube) {
                float size = direction == 0 ? part.height() : part.width();
                if (direction == 0) {
                    drawPart(canvas, from, part, 90.0F * t, part.exactCenterX(), part.bottom, 0.0F, -t * size, 0.0F);
                    drawPart(canvas, to, part, -90.0F * (1.0F - t), part.exactCenterX(), part.top, 0.0F,
                            (1.0F - t) * size, 0.0F);
                } else {
                    drawPart(canvas, from, part, 90.0F * t, part.right, part.exactCenterY(), -t * size, 0.0F, 0.0F);
                    drawPart(canvas, to, part, -90.0F * (1.0F - t), part.left, part.exactCenterY(),
                            (1.0F - t) * size, 0.0F, 0.0F);
                }
            } else {
                drawFlip(canvas, from, to, part, t);
            }
        }
    }

    /**
     * The parts of setParts flip over one after another.
     */
    public static void drawParts(Canvas canvas) {
        float t = fraction(step);
        int parts = Math.max(1, depth);
        for (int i = 0; i < parts; i++) {
            drawFlip(canvas, partsFrom, partsTo, part(canvas, i, parts), stagger(t, i, parts));
        }
    }

    /**
     * One after another, each part of the first bitmap slides out along its length and sinks back
     * while the same part of the second slides in from the other end; neighbours move opposite
     * ways.
     */
    public static void drawShift(Canvas canvas) {
        float t = fraction(shiftStep);
        int parts = Math.max(1, depth);
        for (int i = 0; i < parts; i++) {
            Rect part = part(canvas, i, parts);
            float local = stagger(t, i, parts);
            float length = (i % 2 == 0 ? 1.0F : -1.0F) * (direction == 0 ? part.width() : part.height());
            float out = -local * length;
            float in = (1.0F - local) * length;
            drawPart(canvas, partsFrom, part, 0.0F, part.exactCenterX(), part.exactCenterY(),
                    direction == 0 ? out : 0.0F, direction == 0 ? 0.0F : out, local * Math.abs(length));
            drawPart(canvas, partsTo, part, 0.0F, part.exactCenterX(), part.exactCenterY(),
                    direction == 0 ? in : 0.0F, direction == 0 ? 0.0F : in, 0.0F);
        }
    }

    /**
     * The first bitmap swings open like a door on its left edge (top edge for direction 0) and
     * fades, uncovering the second, which grows from 80% to full size.
     */
    public static void drawTurn(Canvas canvas) {
        float t = fraction(turnStep);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float scale = 0.8F + 0.2F * t;
        Matrix grow = new Matrix();
        grow.postScale(scale, scale, width / 2.0F, height / 2.0F);
        canvas.drawBitmap(turnTo, grow, paint);
        if (t < 1.0F) {
            paint.setAlpha((int) (255 * (1.0F - t)));
            drawPart(canvas, turnFrom, new Rect(0, 0, width, height), -90.0F * t,
                    direction == 0 ? width / 2.0F : 0.0F, direction == 0 ? 0.0F : height / 2.0F, 0.0F, 0.0F, 0.0F);
            paint.setAlpha(255);
        }
    }

    private static void drawFlip(Canvas canvas, Bitmap from, Bitmap to, Rect part, float t) {
        float degrees = 180.0F * t;
        if (degrees < 90.0F) {
            drawPart(canvas, from, part, degrees, part.exactCenterX(), part.exactCenterY(), 0.0F, 0.0F, 0.0F);
        } else {
            drawPart(canvas, to, part, degrees - 180.0F, part.exactCenterX(), part.exactCenterY(), 0.0F, 0.0F, 0.0F);
        }
    }

    /**
     * Draws one part of bitmap, clipped to its place, turned by degrees about the pivot with the
     * camera, moved back by z and shifted by dx, dy.
     */
    private static void drawPart(Canvas canvas, Bitmap bitmap, Rect part, float degrees, float pivotX, float pivotY,
                                 float dx, float dy, float z) {
        matrix.reset();
        camera.save();
        camera.translate(0.0F, 0.0F, z);
        if (direction == 0) {
            camera.rotateX(degrees);
        } else {
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX + dx, pivotY + dy);
        canvas.save();
        canvas.clipRect(part);
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, part, part, paint);
        canvas.restore();
    }

    private static Rect part(Canvas canvas, int index, int parts) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        if (direction == 0) {
            return new Rect(0, height * index / parts, width, height * (index + 1) / parts);
        }
        return new Rect(width * index / parts, 0, width * (index + 1) / parts, height);
    }

    /**
     * Part index starts after a delay of up to half the transition and then takes the other half.
     */
    private static float stagger(float t, int index, int parts) {
        if (parts == 1) {
            return t;
        }
        float delay = 0.5F * index / (parts - 1);
        return Math.max(0.0F, Math.min(1.0F, (t - delay) / 0.5F));
    }

    private static float fraction(int value) {
        if (maxProgress <= 0) {
            return 1.0F;
        }
        return Math.max(0.0F, Math.min(1.0F, value / (float) maxProgress));
    }
}
