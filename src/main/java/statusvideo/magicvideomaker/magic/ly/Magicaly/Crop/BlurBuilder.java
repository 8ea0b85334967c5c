/*
 * Makes a blurred, shrunken copy of a bitmap with RenderScript's intrinsic blur and shows it in an
 * ImageView. A caller chains create, setSource, setRadius and setAsync, then calls into. With
 * async off, into blurs on the calling thread. With async on, it hands the builder to a BlurTask
 * that blurs in the background and posts the result to the view. Fields are read only when blur
 * runs, so the setters must come before into.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BlurBuilder {
    /**
     * Applied to both sides before blurring: a 1000x800 source gives a 300x240 result.
     */
    private float scale = 0.3f;
    private float radius = 8f;
    private float maxRadius = 25f;
    private boolean async = false;
    private Context context;
    private Bitmap sourceBitmap;

    private BlurBuilder(Context context) {
        this.context = context;
    }

    public static BlurBuilder create(Context context) {
        return new BlurBuilder(context);
    }

    /**
     * Without a source it returns null, which the synchronous path passes to setImageBitmap and
     * BlurTask skips. The output is a copy of the scaled input, so the intrinsic writes into a
     * separate bitmap of the same size.
     */
    Bitmap blur() {
        if (sourceBitmap == null) {
            return sourceBitmap;
        }

        int width = Math.round(sourceBitmap.getWidth() * scale);
        int height = Math.round(sourceBitmap.getHeight() * scale);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        // A RenderScript context and its allocations are created on each call and destroyed before
        // returning, so nothing is kept between blurs.
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

    public BlurBuilder setRadius(float radius) {
        // Values at or above the cap of 25, and values of zero or below, both become 25: 10 stays
        // 10, while 30 and 0 both give 25. Without a call the radius stays 8.
        this.radius = radius >= maxRadius || radius <= 0 ? maxRadius : radius;
        return this;
    }

    public BlurBuilder setSource(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        return this;
    }

    public BlurBuilder setAsync(boolean async) {
        this.async = async;
        return this;
    }

    public void into(ImageView view) {
        if (this.async) {
            new BlurTask(this, view).execute();
        } else {
            // The blur blocks the caller for the whole pass; a NullPointerException is printed and
            // the view keeps its old image.
            try {
                view.setImageBitmap(blur());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private class BlurTask extends AsyncTask<Void, Void, Bitmap> {
        final BlurBuilder owner;
        /**
         * Held weakly so a pending blur does not keep the view alive; a collected view or a null
         * bitmap makes showResult do nothing.
         */
        private WeakReference<ImageView> viewRef;

        public BlurTask(BlurBuilder builder, ImageView view) {
            this.owner = builder;
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return blur(params);
        }

        protected Bitmap blur(Void... params) {
            return owner.blur();
        }

        protected void showResult(Bitmap bitmap) {
            ImageView imageView = viewRef.get();
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showResult(bitmap);
        }
    }
}
