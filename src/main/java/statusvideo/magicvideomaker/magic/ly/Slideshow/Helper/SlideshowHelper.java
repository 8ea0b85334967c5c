package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Plays a theme's overlay images (d1.png, d2.png, ...) on an ImageView as a looping frame
 * animation on the main thread.
 */
public class SlideshowHelper {
    private final Handler handler;

    private SlideshowHelper(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static SlideshowHelper with(Context context) {
        return new SlideshowHelper(context);
    }

    /**
     * Starts showing paths in turn at framesPerSecond, from the first again after the last.
     */
    public Player animate(ImageView view, ArrayList<String> paths, int framesPerSecond) {
        Player player = new Player(handler, view, paths, 1000 / Math.max(1, framesPerSecond));
        player.play();
        return player;
    }

    public static class Player implements Runnable {
        private final Handler handler;
        private final ImageView view;
        private final ArrayList<String> paths;
        private final long delay;
        private int index;

        Player(Handler handler, ImageView view, ArrayList<String> paths, long delay) {
            this.handler = handler;
            this.view = view;
            this.paths = paths;
            this.delay = delay;
        }

        /**
         * Goes on from the image shown last.
         */
        public void play() {
            handler.removeCallbacks(this);
            handler.post(this);
        }

        public void pause() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (paths.isEmpty()) {
                return;
            }
            view.setImageBitmap(BitmapFactory.decodeFile(paths.get(index)));
            index = (index + 1) % paths.size();
            handler.postDelayed(this, delay);
        }
    }
}
