/*
 * Turns incoming Firebase data messages into custom-layout system notifications. onMessageReceived
 * passes any message with a non-empty data map to sendNotification, which picks one of four
 * builders by the case-insensitive "type" value; an unmatched type posts nothing. Each builder
 * reads "title", "text", "icon" and "url" from the data map as it needs them and downloads the
 * icon through getBitmapFromURL where one is shown. It then fills RemoteViews, plays the default
 * notification sound, vibrates and posts under a random id. On Android 8.0 and later every builder
 * first creates a channel whose id is the app_name string, the same id passed to
 * NotificationCompat.Builder, so the two must stay in step.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.MainActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Activity.SplashActivity;
import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Holds no fields, so each message is handled on its own with all state in locals of the builder
 * that handles it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Posts an app-promotion notification in which both the collapsed and expanded views show the
     * downloaded icon, title and text. Tapping it fires ACTION_VIEW on the "url" value, so the
     * system chooses which app opens the link.
     */
    private void appnotification(RemoteMessage remoteMessage) {

        Notification notification;
        NotificationManager notificationManager;
        // Notification channels exist only from Android 8.0 (API 26), so only this branch creates
        // one; it is also the only branch that sets the accent colour.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The download runs synchronously before anything is built, so a slow server delays
            // the whole notification.
            Bitmap remoteBitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            String channelName = getString(R.string.app_name);

            // The collapsed view needs notification_small to contain views with ids tv_title2,
            // tv_sub2 and imageView2, or applying the RemoteViews fails.
            RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_small);
            view.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));

            view.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));


            view.setImageViewBitmap(R.id.imageView2, remoteBitmap);


            // On this branch the expanded view uses the same layout and content as the collapsed
            // one, so expanding shows the same thing at a larger size.
            RemoteViews subview = new RemoteViews(getPackageName(), R.layout.notification_small);
            subview.setImageViewBitmap(R.id.imageView2, remoteBitmap);
            subview.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));

            subview.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));


            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.getData().get("url")));

            // The request code is 0 and the flag is FLAG_UPDATE_CURRENT, so intents that match by
            // action, data and component share one PendingIntent. Two promotions with different
            // "url" values therefore stay separate, while identical ones reuse and update the same
            // entry.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id here is the app_name string and must equal the id of the
            // NotificationChannel created below, or Android 8.0+ will not show the notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.ic_notification);
            // DecoratedCustomViewStyle wraps the custom views in the standard system header (small
            // icon, app name, time) instead of letting them fill the whole notification.
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(view);
            builder.setCustomBigContentView(subview);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setColor(ContextCompat.getColor(getApplicationContext(),R.color.notification_color));
            notification = builder.build();
            // The sound and vibration sit in their own catch-all block, so a null Ringtone or a
            // SecurityException from the vibrator is only logged. The notification is still posted
            // below.
            try {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                ringtone.play();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 700 milliseconds.
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not change its importance. Because
            // all builders share this id, whichever one first creates the channel fixes its
            // importance: DEFAULT here, LOW in textnotification.
            NotificationChannel notificationChannel = new NotificationChannel(channelName, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            // A random int id gives each message its own notification instead of replacing the
            // previous one. The id is not stored, so it cannot later be used to update or cancel
            // that notification.
            notificationManager.notify(new Random().nextInt(), notification);
        } else {

            // Before Android 8.0 no channel is needed, and this branch uses logo_128 as the small
            // icon and sets no colour.
            Bitmap remoteBitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            String channelName = getString(R.string.app_name);

            RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_small);
            view.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));

            view.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));


            view.setImageViewBitmap(R.id.imageView2, remoteBitmap);


            // The expanded view here is notification_logo, which must also contain imageView2,
            // tv_title2 and tv_sub2 for these calls to apply.
            RemoteViews subview = new RemoteViews(getPackageName(), R.layout.notification_logo);
            subview.setImageViewBitmap(R.id.imageView2, remoteBitmap);
            subview.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));

            subview.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));


            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.getData().get("url")));

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.logo_128);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(view);
            builder.setCustomBigContentView(subview);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            notification = builder.build();
            try {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                ringtone.play();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(new Random().nextInt(), notification);
        }

    }


    /**
     * Posts an image-banner promotion in which the collapsed view shows only the downloaded image
     * and the expanded view adds the title. Tapping it fires ACTION_VIEW on the "url" value;
     * unlike appnotification, the "text" key is never read.
     */
    private void bannerappnotification(RemoteMessage remoteMessage) {

        Notification notification;
        NotificationManager notificationManager;
        String channelName;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bitmap remoteBitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            channelName = getString(R.string.app_name);

            RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_large);
            // Hiding the title TextView keeps the collapsed banner image-only, while the expanded
            // subview leaves it visible and fills it.
            view.setViewVisibility(R.id.tv_title, View.GONE);
            view.setImageViewBitmap(R.id.iv_image, remoteBitmap);

            RemoteViews subview = new RemoteViews(getPackageName(), R.layout.notification_large);
            subview.setImageViewBitmap(R.id.iv_image, remoteBitmap);
            subview.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.getData().get("url")));

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomBigContentView(subview);
            builder.setCustomContentView(view);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setColor(ContextCompat.getColor(getApplicationContext(),R.color.notification_color));
            notification = builder.build();
            try {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                ringtone.play();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Shares the app_name channel id with every other builder, so the importance given
            // here matters only if this call creates the channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelName, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(new Random().nextInt(), notification);
        } else {
            Bitmap remoteBitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            channelName = getString(R.string.app_name);

            // Pre-O notifications carry their sound on the notification itself because there is no
            // channel to define it, so the sound is set on the builder further down.
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_large);
            view.setViewVisibility(R.id.tv_title, View.GONE);
            view.setImageViewBitmap(R.id.iv_image, remoteBitmap);


            RemoteViews subview = new RemoteViews(getPackageName(), R.layout.notification_large);
            subview.setImageViewBitmap(R.id.iv_image, remoteBitmap);
            subview.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));


            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.getData().get("url")));

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.logo_128);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomBigContentView(subview);
            builder.setCustomContentView(view);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setSound(sound);
            notification = builder.build();
            try {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                ringtone.play();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(new Random().nextInt(), notification);
        }
    }

    /**
     * Uses the same banner layout as bannerappnotification, but tapping opens SplashActivity
     * inside the app rather than an outside link, so the "url" key is ignored.
     */
    private void bannernotification(RemoteMessage remoteMessage) {
        Notification notification;
        NotificationManager notificationManager;
        String channelName;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bitmap remoteBitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            channelName = getString(R.string.app_name);

            RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_large);
            view.setViewVisibility(R.id.tv_title, View.GONE);
            view.setImageViewBitmap(R.id.iv_image, remoteBitmap);

            RemoteViews subview = new RemoteViews(getPackageName(), R.layout.notification_large);
            subview.setImageViewBitmap(R.id.iv_image, remoteBitmap);
            subview.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

            // Every banner notification builds an equal explicit intent, so with request code 0
            // and FLAG_UPDATE_CURRENT they all share one PendingIntent.
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomBigContentView(subview);
            builder.setCustomContentView(view);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setColor(ContextCompat.getColor(getApplicationContext(),R.color.notification_color));
            notification = builder.build();
            try {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                ringtone.play();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelName, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(new Random().nextInt(), notification);
        } else {

            Bitmap remoteBitmap = getBitmapFromURL(remoteMessage.getData().get("icon"));
            channelName = getString(R.string.app_name);

            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_large);
            view.setViewVisibility(R.id.tv_title, View.GONE);
            view.setImageViewBitmap(R.id.iv_image, remoteBitmap);


            RemoteViews subview = new RemoteViews(getPackageName(), R.layout.notification_large);
            subview.setImageViewBitmap(R.id.iv_image, remoteBitmap);
            subview.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));


            // The pre-O branch opens SplashActivity too, matching the branch above.
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.logo_128);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomBigContentView(subview);
            builder.setCustomContentView(view);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setSound(sound);
            notification = builder.build();
            try {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                ringtone.play();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(new Random().nextInt(), notification);
        }
    }


    /**
     * Fetches and decodes an image on the calling thread. It returns null on any IOException,
     * including a malformed URL, and also when BitmapFactory cannot decode the bytes. Example: a
     * URL that answers 404 makes getInputStream throw FileNotFoundException, which is an
     * IOException, so the result is null.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Sends the message to a builder by its "type" value, ignoring case. An unrecognized or
     * missing type posts nothing.
     */
    @SuppressLint("MissingPermission")
    private void sendNotification(RemoteMessage remoteMessage) {
        // The literal is always the receiver of equalsIgnoreCase, so a null type is simply a
        // non-match and never throws.
        String type = remoteMessage.getData().get("type");

        // The match is on the exact words including spaces, so "banner app promotion" matches but
        // "BannerAppPromotion" does not.
        if ("Banner App Promotion".equalsIgnoreCase(type)) {
            bannerappnotification(remoteMessage);
        } else {
            if ("App Promotion".equalsIgnoreCase(type)) {
                appnotification(remoteMessage);
            } else {
                if ("Text".equalsIgnoreCase(type)) {
                    textnotification(remoteMessage);
                } else {
                    if ("Banner Notification".equalsIgnoreCase(type)) {
                        bannernotification(remoteMessage);
                    }
                }
            }
        }

    }

    /**
     * Posts a text-only notification showing the title and text with the bundled logo_128 image,
     * so nothing is downloaded and there is no expanded view. Tapping opens SplashActivity on
     * Android 8.0+ and MainActivity below it.
     */
    private void textnotification(RemoteMessage remoteMessage) {
        Notification notification;
        NotificationManager notificationManager;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);

            // With flags 0 instead of FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
            // reused as it is.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, intent, 0);
            String channelName = getString(R.string.app_name);
            RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_small);
            view.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            view.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

            view.setImageViewResource(R.id.imageView2, R.drawable.logo_128);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(view);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setColor(ContextCompat.getColor(getApplicationContext(),R.color.notification_color));
            notification = builder.build();
            try {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                ringtone.play();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Uses IMPORTANCE_LOW, unlike the other builders, but because the channel id is shared
            // this takes effect only if this call is the first to create the channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelName, "Channel human readable title", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(new Random().nextInt(), notification);
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            String channelName = getString(R.string.app_name);
            RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_small);
            view.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            view.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

            view.setImageViewResource(R.id.imageView2, R.drawable.logo_128);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.logo_128);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(view);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            notification = builder.build();
            try {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                ringtone.play();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(new Random().nextInt(), notification);
        }
    }

    /**
     * Firebase calls this on a background thread, which is what lets the builders download icons
     * synchronously. Messages with an empty data map, such as notification-only payloads, are
     * ignored here.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage);
        }

    }
}
