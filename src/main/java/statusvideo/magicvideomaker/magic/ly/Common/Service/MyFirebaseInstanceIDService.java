/*
 * Turns Firebase Cloud Messaging data messages into custom-layout system notifications, with the
 * layout picked by the message's "type" value. For the three image types, the "icon" URL is
 * downloaded once up front and, when storage write permission is held, written to notification.png
 * in the app folder. The isGranted field carries that outcome to the layout method, which then
 * either reads the image back from that file or downloads it again. Each layout method builds
 * RemoteViews, a tap PendingIntent and a NotificationCompat notification, vibrates, and posts
 * under a random ID, creating the channel first on Android O and later. The save step must run
 * before the layout method, because isGranted is set only by saveImageToExternal.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.SplashActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Extends FirebaseMessagingService so that Firebase hands each incoming message to
 * onMessageReceived.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Result of the most recent permission check in saveImageToExternal. It starts false and lives
     * as long as this service instance, so a Text message leaves the previous message's value in
     * place. The image layout methods read it to choose between the saved file and a fresh
     * download.
     */
    private boolean isGranted = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only messages that carry a data payload are handled, and every value the layout methods
        // need is read from that map. A message with an empty data map posts nothing from here.
        if (remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage);
        }
    }

    @SuppressLint("MissingPermission")
    private void sendNotification(RemoteMessage remoteMessage) {

        // The "type" key selects the layout and is compared ignoring case. A value matching none
        // of the four types, or no "type" key, posts nothing.
        String type = remoteMessage.getData().get("type");
        // Both banner types and the app promotion type first fetch the icon and try to save it, so
        // that isGranted is up to date before the layout method reads it.
        if ("Banner App Promotion".equalsIgnoreCase(type)) {

            try {
                // decodeStream returns null when the bytes are not an image. saveImageToExternal
                // then fails inside compress, and that failure surfaces here as an IOException.
                Bitmap icon = BitmapFactory.decodeStream(new URL(remoteMessage.getData().get("icon")).openConnection().getInputStream());
                saveImageToExternal(icon);
            } catch (IOException e) {
                // The error is only printed and the notification is still built, so a failed
                // download or save does not stop the post.
                System.out.println(e);
            }

            // Runs whatever happened above. If the image could not be obtained, the bitmap it
            // loads is null and the image view receives null.
            bannerappPramotionnotification(remoteMessage);
        } else if ("Banner Notification".equalsIgnoreCase(type)) {

            // Same download-and-save step as above, followed by the banner layout whose tap opens
            // SplashActivity rather than the message URL.
            try {
                Bitmap icon = BitmapFactory.decodeStream(new URL(remoteMessage.getData().get("icon")).openConnection().getInputStream());
                saveImageToExternal(icon);
            } catch (IOException e) {
                System.out.println(e);
            }

            bannernotification(remoteMessage);
        } else if ("App Promotion".equalsIgnoreCase(type)) {

            // Same download-and-save step, followed by the small-icon layout whose tap opens the
            // message URL.
            try {
                Bitmap icon = BitmapFactory.decodeStream(new URL(remoteMessage.getData().get("icon")).openConnection().getInputStream());
                saveImageToExternal(icon);
            } catch (IOException e) {
                System.out.println(e);
            }


            appnotification(remoteMessage);
        } else if ("Text".equalsIgnoreCase(type)) {
            // Text notifications carry no image, so no download happens and isGranted is neither
            // set nor read.
            textnotification(remoteMessage);
        }

    }

    /**
     * Posts the app promotion layout, with the "title", "text" and icon bitmap in
     * notification_small. Tapping it opens the message's "url" with ACTION_VIEW.
     */
    private void appnotification(RemoteMessage remoteMessage) {


        Notification notification = null;
        Bitmap bitmap = null;
        // Android O and later need a channel and also get a black accent color. The older branch
        // uses notification_logo for the expanded view and sets no color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // True means saveImageToExternal has just written this message's icon to
            // notification.png, so it is read back from disk instead of being fetched over the
            // network.
            if (isGranted) {

                String bitmapFilePth = null;
                File filesDir = new File(AppUtils.getAppFolderPath(getApplicationContext()));
                bitmapFilePth = new File(filesDir, "notification.png").getAbsolutePath();
                bitmap = getBitmap(bitmapFilePth);
            } else {
                // With no permission the bitmap decoded earlier was not kept, so the icon is
                // downloaded a second time. A failed download yields null.
                bitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            }

            // The channel ID is the app name string, the same one passed to the builder below. The
            // two must match so the notification goes into the channel created before notify.
            String channelId = getString(R.string.app_name);

            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            collapsedView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            collapsedView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            collapsedView.setImageViewBitmap(R.id.imageView2, bitmap);
            // On O and later the expanded view reuses notification_small, so expanding shows the
            // same content.
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            expandedView.setImageViewBitmap(R.id.imageView2, bitmap);
            expandedView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            expandedView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            // The "url" value is parsed into the intent data. Which app handles it is decided only
            // when the user taps.
            clickIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
            // A random request code gives each notification its own PendingIntent even when two
            // messages share a URL. FLAG_IMMUTABLE supplies the explicit mutability flag that
            // Android 12 and later require.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            // DecoratedCustomViewStyle draws the system header, with small icon and app name,
            // around the custom views.
            NotificationCompat.Builder mBuilder = builder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(collapsedView)
                    .setCustomBigContentView(expandedView)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

            notification = mBuilder.build();

            try {
                // Vibrates for 700 ms. The try block means a missing vibrator service or a refused
                // call only prints a stack trace and does not stop the notification from posting.
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose ID already exists does not change its importance. Whichever
            // method creates it first, this one with DEFAULT or textnotification with LOW, fixes
            // the importance for the app.
            final NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
            // A random notification ID makes each message a separate entry rather than replacing
            // the previous one.
            manager.notify(new Random().nextInt(), notification);

        } else {

            // Below O there are no channels; the builder's channel ID is ignored there and the
            // notification is posted directly.
            if (isGranted) {

                String bitmapFilePth = null;
                File filesDir = new File(AppUtils.getAppFolderPath(getApplicationContext()));
                bitmapFilePth = new File(filesDir, "notification.png").getAbsolutePath();
                bitmap = getBitmap(bitmapFilePth);
            } else {
                bitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            }
            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            collapsedView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            collapsedView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            collapsedView.setImageViewBitmap(R.id.imageView2, bitmap);
            // Only this pre-O branch uses notification_logo for the expanded view, even though it
            // fills the same view IDs as notification_small.
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_logo);
            expandedView.setImageViewBitmap(R.id.imageView2, bitmap);
            expandedView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            expandedView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            clickIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            NotificationCompat.Builder mBuilder = builder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(collapsedView)
                    .setCustomBigContentView(expandedView)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);

            notification = mBuilder.build();

            try {
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(new Random().nextInt(), notification);
        }
    }

    /**
     * Posts a text-only notification with "title" and "text", no expanded view and no image. The
     * tap opens SplashActivity, and the message's "url" is not used.
     */
    private void textnotification(RemoteMessage remoteMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // Request code 0 with only FLAG_IMMUTABLE means every text notification's PendingIntent matches
            // the same one for SplashActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, intent, PendingIntent.FLAG_IMMUTABLE);

            String channelId = getString(R.string.app_name);
            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            collapsedView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            collapsedView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            // GONE removes the image view from the layout, so the text takes the space instead of
            // leaving an empty slot.
            collapsedView.setViewVisibility(R.id.imageView2, View.GONE);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            NotificationCompat.Builder mBuilder = builder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(collapsedView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.black));


            Notification noti = mBuilder.build();

            try {
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // LOW importance takes effect only if this call is the first to create the shared
            // channel ID.
            final NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(new Random().nextInt(), noti);
        } else {
            // The pre-O path builds the same collapsed view but needs no channel and sets no
            // color.
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, intent, PendingIntent.FLAG_IMMUTABLE);

            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            collapsedView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            collapsedView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            collapsedView.setViewVisibility(R.id.imageView2, View.GONE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            NotificationCompat.Builder mBuilder = builder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(collapsedView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            Notification noti = mBuilder.build();

            try {
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(new Random().nextInt(), noti);
        }

    }

    /**
     * Posts the banner promotion layout from notification_large. The collapsed view shows only the
     * image, the expanded view adds the title, and a tap opens "url". The message's "text" value
     * is not shown.
     */
    private void bannerappPramotionnotification(RemoteMessage remoteMessage) {
        Notification notification = null;
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (isGranted) {

                String bitmapFilePth = null;
                File filesDir = new File(AppUtils.getAppFolderPath(getApplicationContext()));
                bitmapFilePth = new File(filesDir, "notification.png").getAbsolutePath();
                bitmap = getBitmap(bitmapFilePth);
            } else {
                bitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            }
            String channelId = getString(R.string.app_name);


            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            // The title is hidden in the collapsed state, so the banner image fills it. The
            // expanded view keeps the title visible and sets its text.
            collapsedView.setViewVisibility(R.id.tv_title, View.GONE);
            collapsedView.setImageViewBitmap(R.id.iv_image, bitmap);
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);

            expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
            expandedView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));


            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            clickIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            // The builder setters are independent, so the order in which the big and normal custom
            // views are set has no effect.
            NotificationCompat.Builder mBuilder = builder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(expandedView)
                    .setCustomContentView(collapsedView)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

            notification = mBuilder.build();

            try {
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
            manager.notify(new Random().nextInt(), notification);

        } else {

            // Same views and URL tap intent as above, without a channel or color, for devices
            // below O.
            if (isGranted) {

                String bitmapFilePth = null;
                File filesDir = new File(AppUtils.getAppFolderPath(getApplicationContext()));
                bitmapFilePth = new File(filesDir, "notification.png").getAbsolutePath();
                bitmap = getBitmap(bitmapFilePth);
            } else {
                bitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            }
            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            collapsedView.setViewVisibility(R.id.tv_title, View.GONE);
            collapsedView.setImageViewBitmap(R.id.iv_image, bitmap);
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
            expandedView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            clickIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            NotificationCompat.Builder mBuilder = builder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(expandedView)
                    .setCustomContentView(collapsedView)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);

            notification = mBuilder.build();

            try {
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(new Random().nextInt(), notification);
        }


    }

    /**
     * Posts a banner with the same notification_large views as the banner promotion. Here a tap
     * launches SplashActivity and the message's "url" is ignored.
     */
    private void bannernotification(RemoteMessage remoteMessage) {
        Notification notification = null;

        Bitmap bitmap = null;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (isGranted) {

                String bitmapFilePth = null;
                File filesDir = new File(AppUtils.getAppFolderPath(getApplicationContext()));
                bitmapFilePth = new File(filesDir, "notification.png").getAbsolutePath();
                bitmap = getBitmap(bitmapFilePth);
            } else {
                bitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            }
            String channelId = getString(R.string.app_name);

            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            collapsedView.setViewVisibility(R.id.tv_title, View.GONE);
            collapsedView.setImageViewBitmap(R.id.iv_image, bitmap);
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
            expandedView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

            // Same intent, request code 0 and flags as in textnotification, so banner and text
            // notifications resolve to one shared PendingIntent.
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, intent, PendingIntent.FLAG_IMMUTABLE);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            NotificationCompat.Builder mBuilder = builder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(expandedView)
                    .setCustomContentView(collapsedView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.black));


            notification = mBuilder.build();

            try {
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
            manager.notify(new Random().nextInt(), notification);

        } else {
            // Pre-O path with the same bitmap choice and views, posted without a channel.
            if (isGranted) {

                String bitmapFilePth = null;
                File filesDir = new File(AppUtils.getAppFolderPath(getApplicationContext()));
                bitmapFilePth = new File(filesDir, "notification.png").getAbsolutePath();
                bitmap = getBitmap(bitmapFilePth);
            } else {
                bitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            }
            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            collapsedView.setViewVisibility(R.id.tv_title, View.GONE);
            collapsedView.setImageViewBitmap(R.id.iv_image, bitmap);
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
            expandedView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, intent, PendingIntent.FLAG_IMMUTABLE);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            NotificationCompat.Builder mBuilder = builder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(expandedView)
                    .setCustomContentView(collapsedView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            notification = mBuilder.build();
            try {
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(new Random().nextInt(), notification);
        }
    }


    /**
     * Fetches and decodes an image over HTTP. It returns null if opening or reading throws an
     * IOException, and decodeStream also returns null when the body is not a decodable image.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Enables reading the response body; connect then sends the request before
            // getInputStream is called.
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            // The stream and connection are released after the whole body has been decoded into
            // the bitmap.
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the bitmap as notification.png when write permission is held, and records the check
     * result in isGranted for the layout method that runs next. Every image message writes to the
     * same file name, so the file holds only the latest icon.
     */
    public void saveImageToExternal(Bitmap bitmap) throws IOException {

        if (checkWriteExternalPermission()) {
            // Set before any writing, so a true value reflects the permission check, not a
            // successful write.
            isGranted = true;
            File filesDir = new File(AppUtils.getAppFolderPath(getApplicationContext()));
            // Creates any missing folders on the path; the result is ignored, since it is false
            // when the folder already exists.
            filesDir.mkdirs();
            File bitmapFile = new File(filesDir, "notification.png");
            // Opening the stream truncates any earlier notification.png, so the new icon replaces
            // the old one.
            FileOutputStream outputStream = new FileOutputStream(bitmapFile);
            try {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

                // Asks the media scanner to index the new file. The completion callback does
                // nothing, so the method does not wait for the scan.
                MediaScannerConnection.scanFile(
                        this.getApplicationContext(),
                        new String[]{bitmapFile.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e) {
                // Any failure during writing or scanning, including compress on a null bitmap,
                // becomes a message-less IOException, which sendNotification catches and prints.
                throw new IOException();
            }

        } else {
            // Without permission nothing is written, and the layout method will download the icon
            // again.
            isGranted = false;
        }

    }


    /**
     * The string is the WRITE_EXTERNAL_STORAGE permission name. Outside an incoming IPC call,
     * checkCallingOrSelfPermission checks this app's own grant.
     */
    private boolean checkWriteExternalPermission() {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        int res = getApplicationContext().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Reads the saved notification.png back as an ARGB_8888 bitmap, which takes 4 bytes per pixel,
     * so a 512 by 512 icon uses 1 MiB.
     */
    public Bitmap getBitmap(String path) {
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Returns null when the file is missing (FileNotFoundException caught below) or when
            // decodeStream cannot decode its contents.
            return BitmapFactory.decodeStream(new FileInputStream(f), null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
