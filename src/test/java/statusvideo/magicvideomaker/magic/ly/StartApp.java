/*
 * Walks the app's screens in a Robolectric run, one activity at a time, starting from the launcher
 * activity. start builds each activity from the current intent and hands it to show. It then
 * advances the main looper until that activity starts another, and the started intent becomes the
 * next screen. show gathers visible texts through collectTexts and renders the decor view to a
 * file. The walk stops after ten screens, when nothing is started, or when the started intent
 * names no component.
 */
package statusvideo.magicvideomaker.magic.ly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import statusvideo.magicvideomaker.magic.ly.Common.Service.StubServerRule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a user would, on demand (its name is outside the test run's pattern):
 * mvn -o test -Dtest=StartApp
 * It starts the stand-in server (StubServerRule), launches the manifest's LAUNCHER activity under Robolectric and
 * follows the activities it starts; for each screen it prints the class and the visible texts, and
 * writes a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * As a class rule, the server is set up once around the whole class, not around each test.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) throws if the manifest has no LAUNCHER activity; with several, the first one
        // resolved is used.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            // setup() takes the activity through create, start and resume and makes it visible, so
            // its views are laid out before show reads them.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Runs work already posted to the main looper, such as tasks queued during onCreate,
            // before the screen is captured.
            ShadowLooper.idleMainLooper();
            show(screen, activity);
            Intent next = null;
            // Polls in steps of one simulated second, up to ten; a splash that starts the next
            // activity after 3 s is caught on the third pass.
            for (int second = 0; second < 10 && next == null; second++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // An implicit intent, such as one for a browser, has no component and no activity
            // class to build, so it is printed and ends the walk.
            if (next != null && next.getComponent() == null) {
                System.out.println("opens " + next);
                next = null;
            }
            intent = next;
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("Screen " + screen + ": " + activity.getClass().getName());
        for (String text : texts) System.out.println("    " + text);
        File file = new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        // The decor view must already be measured; a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    -> " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown also checks every ancestor, so each hidden subtree is skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
