/*
 * Checks each kind of data message the app's messaging service turns into a notification. receive
 * finds that service through the package manager and builds it with Robolectric. It then passes in
 * a message with title, text and url, plus the type and icon when they are given, and returns the
 * last notification posted, or null when none was. The shown, text and image helpers inflate the
 * notification's RemoteViews into real views, and tap reads the Intent inside its content
 * PendingIntent without sending it. Icons point at a thumbnail on the server the class rule runs.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.SplashActivity;
import statusvideo.magicvideomaker.magic.ly.R;

/** Issue 13: each data message type handed to the app's registered messaging service posts its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Serves the thumbnail that icon() points at.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    private static Notification receive(String type, String icon) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Restricting the intent to the app's own package leaves only services declared in its
        // manifest.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // Exactly one match, so the class name taken below is unambiguous.
        assertEquals(1, services.size());
        // asSubclass throws if the declared class is not a FirebaseMessagingService; create() runs
        // its onCreate before the message is delivered.
        FirebaseMessagingService service = Robolectric.buildService(
                Class.forName(services.get(0).serviceInfo.name).asSubclass(FirebaseMessagingService.class)).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", type + " title").addData("text", type + " text")
                .addData("url", "https://example.com/app");
        // A null type leaves the key out entirely, which is the missing-type case.
        if (type != null) message.addData("type", type);
        if (icon != null) message.addData("icon", icon);
        // Called directly, as the messaging library would on receipt, with no real delivery
        // involved.
        service.onMessageReceived(message.build());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Taking the last entry ignores anything posted earlier in the same test; an empty list
        // gives null, which the unknown-type test expects.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    private static String icon() {
        // Built from the app's server_url resource, so the icon is fetched from whatever server
        // that setting names.
        return RuntimeEnvironment.getApplication().getString(R.string.server_url) + "files/templates/birthday_wish/thumb.png";
    }

    private static View shown(RemoteViews views) {
        // The throwaway FrameLayout is only the parent for inflation, so findViewById works on the
        // result.
        return views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Bitmap image(View view, int id) {
        Drawable drawable = ((ImageView) view.findViewById(id)).getDrawable();
        // Null when the ImageView has no drawable or a non-bitmap one; the unreachable-icon test
        // depends on that.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static Intent tap(Notification notification) {
        // The Intent the PendingIntent wraps, read without firing it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void appPromotionShowsTitleTextAndIconAndOpensTheUrl() throws Exception {
        Notification notification = receive("App Promotion", icon());
        View view = shown(notification.contentView);
        assertEquals("App Promotion title", text(view, R.id.tv_title2));
        assertEquals("App Promotion text", text(view, R.id.tv_sub2));
        assertNotNull(image(view, R.id.imageView2));
        assertEquals(Intent.ACTION_VIEW, tap(notification).getAction());
        assertEquals("https://example.com/app", tap(notification).getDataString());
    }

    @Test
    public void bannerAppPromotionShowsTheBannerAndOpensTheUrl() throws Exception {
        Notification notification = receive("Banner App Promotion", icon());
        // The banner types put title and image in the expanded view; the collapsed view hides its
        // title.
        View expanded = shown(notification.bigContentView);
        assertEquals("Banner App Promotion title", text(expanded, R.id.tv_title));
        assertNotNull(image(expanded, R.id.iv_image));
        assertEquals(View.GONE, shown(notification.contentView).findViewById(R.id.tv_title).getVisibility());
        assertEquals("https://example.com/app", tap(notification).getDataString());
    }

    @Test
    public void bannerNotificationOpensTheSplashScreen() throws Exception {
        Notification notification = receive("Banner Notification", icon());
        assertEquals("Banner Notification title", text(shown(notification.bigContentView), R.id.tv_title));
        // Unlike the promotion types, this tap opens SplashActivity by component rather than a
        // URL.
        assertEquals(SplashActivity.class.getName(), tap(notification).getComponent().getClassName());
    }

    @Test
    public void textNotificationShowsTitleAndTextAndOpensTheSplashScreen() throws Exception {
        // No icon, so the message carries only title, text, url and type.
        Notification notification = receive("text", null);
        View view = shown(notification.contentView);
        assertEquals("text title", text(view, R.id.tv_title2));
        assertEquals("text text", text(view, R.id.tv_sub2));
        assertEquals(SplashActivity.class.getName(), tap(notification).getComponent().getClassName());
        // The channel is looked up by the app_name string, so posting must have created a channel
        // under that id.
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(RuntimeEnvironment.getApplication().getString(R.string.app_name)));
    }

    @Test
    public void anUnreachableIconStillPostsTheNotificationWithoutAnImage() throws Exception {
        // A closed local port refuses the connection, so the image load fails while the
        // notification is still posted.
        Notification notification = receive("App Promotion", "http://127.0.0.1:1/none.png");
        assertEquals("App Promotion title", text(shown(notification.contentView), R.id.tv_title2));
        assertNull(image(shown(notification.contentView), R.id.imageView2));
    }

    @Test
    public void anUnknownOrMissingTypePostsNothing() throws Exception {
        // Both calls share one notification manager, so the second null holds only because the
        // first posted nothing.
        assertNull(receive("Survey", icon()));
        assertNull(receive(null, icon()));
    }
}
