/*
 * Turns incoming push messages into notifications: the "type" value read through a() picks one of
 * four display styles, and each style builds custom RemoteViews from keys such as "title", "text",
 * "icon" and "url". For the three image styles, the icon is first downloaded and, with write
 * permission, saved as notification.png under AppState's storage path. saveImage records the
 * result in savedImageExists, which the display methods read to choose between decoding that file
 * and downloading again, so the save has to come before the display call. On Oreo and later, each
 * style registers a channel named by the app name string before posting.
 */
package statusvideo.magicvideomaker.magic.ly.Service;

import android.Manifest;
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
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import common.AppState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import statusvideo.magicvideomaker.magic.ly.Activity.SplashActivity;
import statusvideo.magicvideomaker.magic.ly.R;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    /**
     * Only saveImage assigns this: true once write permission is granted, false when it is not.
     * The three image display methods read it to decide between decoding notification.png and
     * fetching the "icon" URL again.
     */
    private boolean savedImageExists = false;
    /**
     * Opens a connection to url and decodes the response body with BitmapFactory. An IOException,
     * including one from a null or malformed url or a failed connect, is printed and gives null,
     * as does a body that BitmapFactory cannot decode. Because it is static, it uses no service
     * state.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares "type" against four values, ignoring case. A type that matches none posts nothing
     * and only reaches the logging below. For the three image styles, the "icon" URL is downloaded
     * here and handed to saveImage so the display method can reuse the file. A failed download or
     * save is printed, and the notification is still shown; the display method then decides where
     * its bitmap comes from.
     */
    @SuppressLint("MissingPermission")
    private void showNotificationByType(final RemoteMessage remoteMessage) {
        String type = remoteMessage.a().get("type");
        // The same icon-save step comes before each of the three image styles, and only the
        // display call differs: the banner opens the url, the splash style opens SplashActivity,
        // and app promotion shows title and text with the icon.
        if (type.equalsIgnoreCase("Banner App Promotion")) {

            try {
                URL bitmapURL = new URL(remoteMessage.a().get("icon"));
                // The icon is fetched inline here, not through downloadBitmap, so an IOException
                // goes to the catch below, skips saveImage and leaves savedImageExists unchanged.
                final Bitmap bitmap = BitmapFactory.decodeStream(bitmapURL.openConnection().getInputStream());
                saveImage(bitmap);
            } catch (IOException e) {
                System.out.println(e);
            }
            // Runs whether or not the save worked; when savedImageExists is false, the display
            // method downloads the icon itself.
            showBannerNotification(remoteMessage);
        } else if (type.equalsIgnoreCase("Banner Notification")) {

            try {
                URL bitmapURL = new URL(remoteMessage.a().get("icon"));
                final Bitmap bitmap = BitmapFactory.decodeStream(bitmapURL.openConnection().getInputStream());
                saveImage(bitmap);
            } catch (IOException e) {
                System.out.println(e);
            }
            showSplashNotification(remoteMessage);
        } else if (type.equalsIgnoreCase("App Promotion")) {

            try {
                URL bitmapURL = new URL(remoteMessage.a().get("icon"));
                final Bitmap bitmap = BitmapFactory.decodeStream(bitmapURL.openConnection().getInputStream());
                saveImage(bitmap);
            } catch (IOException e) {
                System.out.println(e);
            }
            showSmallNotification(remoteMessage);
        } else if (type.equalsIgnoreCase("Text")) {
            // Text messages skip the icon step entirely, so savedImageExists is neither read nor
            // changed for them.
            showTextNotification(remoteMessage);
        }

        // Logged after dispatch for every message that reaches this method, including types that
        // matched no branch.
        try {
            Log.d("NotificationType", "  " + remoteMessage.a().get("type"));
            Log.d("NotificationType", "  " + remoteMessage.a().get("icon"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without the grant, saveImage writes nothing and the icon is downloaded again at display
     * time.
     */
    private boolean hasStoragePermission() {
        return getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows an image-only banner, and a tap opens the message's "url" with ACTION_VIEW. Both views
     * inflate notification_large: the collapsed one hides tv_title, and the expanded one fills it
     * with "title". The Oreo branch returns after posting, so the code after it is the pre-Oreo
     * path. That path differs only in having no channel and no final builder call with
     * R.color.black.
     */
    private void showBannerNotification(final RemoteMessage remoteMessage) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "";


            // Builds the same directory and file name that saveImage writes to, so this decodes
            // the file that call produced.
            if (savedImageExists) {
                File storage = new File(AppState.getStoragePath(getApplicationContext()));
                String imagePath = new File(storage, "notification" + ".png").getAbsolutePath();
                bitmap = decodeFile(imagePath);
            } else {
                bitmap = downloadBitmap(remoteMessage.a().get("icon"));

            }


            CHANNEL_ID = getString(R.string.app_name); // The app name doubles as the channel id.

            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            collapsedView.setViewVisibility(R.id.tv_title, View.GONE);
            // The bitmap is null if both the decode and the download failed, and in that case the
            // image view gets no bitmap.
            collapsedView.setImageViewBitmap(R.id.iv_image, bitmap);

            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
            expandedView.setTextViewText(R.id.tv_title, remoteMessage.a().get("title"));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.a().get("url")));
            // The request code comes from a fresh Random, so two banners with the same url still
            // get separate PendingIntents, unless the random ints happen to match.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .a(R.drawable.ic_notification)
                    .a(new NotificationCompat.d_2())
                    .b(expandedView)
                    .a(collapsedView)
                    .a(pendingIntent)
                    .a(true)
                    .b(android.support.v4.content.ContextCompat.c(getApplicationContext(), R.color.black));

            try {
                // Any failure getting or using the vibrator is printed and does not stop the
                // notification from being posted.
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Start vibration for 700 milli seconds
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Notification notification = mBuilder.b();
            // Every display style uses the same channel id, so they share one channel; calling
            // createNotificationChannel again with that id does not create a second one.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            // Set the Notification Channel for the Notification Manager.
            notificationManager.createNotificationChannel(mChannel);


            // Issue the notification on Oreo
            notificationManager.notify(new Random().nextInt(),
                    notification);
            // Ends the Oreo path so the pre-Oreo code below does not post a second notification.
            return;
        }


        // Pre-Oreo path: the bitmap source follows the same savedImageExists rule as above.
        if (savedImageExists) {
            File storage = new File(AppState.getStoragePath(getApplicationContext()));
            String imagePath = new File(storage, "notification" + ".png").getAbsolutePath();
            bitmap = decodeFile(imagePath);
        } else {
            bitmap = downloadBitmap(remoteMessage.a().get("icon"));

        }

        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_large);
        collapsedView.setViewVisibility(R.id.tv_title, View.GONE);
        collapsedView.setImageViewBitmap(R.id.iv_image, bitmap);

        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
        expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
        expandedView.setTextViewText(R.id.tv_title, remoteMessage.a().get("title"));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(remoteMessage.a().get("url")));
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                .a(R.drawable.ic_notification)
                .a(new NotificationCompat.d_2())
                .b(expandedView)
                .a(collapsedView)
                .a(pendingIntent)
                .a(true);

        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Start vibration for 700 milli seconds
            v.vibrate(700);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Notification notification = mBuilder.b();


        // Issue the notification on pre Oreo
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A random id makes each message add a new notification instead of replacing the last one;
        // no id is kept, so this code never updates or cancels it.
        notificationManager.notify(new Random().nextInt(), notification);
    }

    /**
     * Same layouts, bitmap source and vibration as the banner style, but a tap opens
     * SplashActivity instead of the message url. Like the banner, it returns early on Oreo, and
     * the pre-Oreo path omits the channel and the R.color.black builder call.
     */
    private void showSplashNotification(final RemoteMessage remoteMessage) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "";

            if (savedImageExists) {
                File storage = new File(AppState.getStoragePath(getApplicationContext()));
                String imagePath = new File(storage, "notification" + ".png").getAbsolutePath();
                bitmap = decodeFile(imagePath);
            } else {
                bitmap = downloadBitmap(remoteMessage.a().get("icon"));

            }


            CHANNEL_ID = getString(R.string.app_name); // The app name doubles as the channel id.

            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            collapsedView.setViewVisibility(R.id.tv_title, View.GONE);
            collapsedView.setImageViewBitmap(R.id.iv_image, bitmap);

            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
            expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
            expandedView.setTextViewText(R.id.tv_title, remoteMessage.a().get("title"));

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // With request code 0 and flags 0, later splash notifications get back the existing
            // PendingIntent for this same SplashActivity intent rather than a new one; the intent
            // carries nothing from the message.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .a(R.drawable.ic_notification)
                    .a(new NotificationCompat.d_2())
                    .b(expandedView)
                    .a(collapsedView)
                    .a(pendingIntent)
                    .a(true)
                    .b(android.support.v4.content.ContextCompat.c(getApplicationContext(), R.color.black));

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Start vibration for 700 milli seconds
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Notification notification = mBuilder.b();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            // Set the Notification Channel for the Notification Manager.
            notificationManager.createNotificationChannel(mChannel);


            // Issue the notification on Oreo
            notificationManager.notify(new Random().nextInt(),
                    notification);
            return;
        }


        // Pre-Oreo path: the bitmap again comes from the saved file or a fresh download, depending
        // on savedImageExists.
        if (savedImageExists) {
            File storage = new File(AppState.getStoragePath(getApplicationContext()));
            String imagePath = new File(storage, "notification" + ".png").getAbsolutePath();
            bitmap = decodeFile(imagePath);
        } else {
            bitmap = downloadBitmap(remoteMessage.a().get("icon"));

        }

        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_large);
        collapsedView.setViewVisibility(R.id.tv_title, View.GONE);
        collapsedView.setImageViewBitmap(R.id.iv_image, bitmap);

        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
        expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
        expandedView.setTextViewText(R.id.tv_title, remoteMessage.a().get("title"));

        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                .a(R.drawable.ic_notification)
                .a(new NotificationCompat.d_2())
                .b(expandedView)
                .a(collapsedView)
                .a(pendingIntent)
                .a(true);

        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Start vibration for 700 milli seconds
            v.vibrate(700);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Notification notification = mBuilder.b();


        // Issue the notification on pre Oreo
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(new Random().nextInt(), notification);
    }

    /**
     * App promotion style: title, text and icon, and a tap opens the "url". It uses if/else
     * instead of an early return. On Oreo, notification_small serves both views. On older
     * versions, the expanded view inflates notification_logo instead, and both layouts are filled
     * through the same ids: tv_title2, tv_sub2 and imageView2.
     */
    private void showSmallNotification(final RemoteMessage remoteMessage) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "";

            if (savedImageExists) {
                File storage = new File(AppState.getStoragePath(getApplicationContext()));
                String imagePath = new File(storage, "notification" + ".png").getAbsolutePath();
                bitmap = decodeFile(imagePath);
            } else {
                bitmap = downloadBitmap(remoteMessage.a().get("icon"));

            }


            CHANNEL_ID = getString(R.string.app_name); // The app name doubles as the channel id.

            // Unlike the banner, both views here carry the title and the "text" value next to the
            // icon.
            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            collapsedView.setTextViewText(R.id.tv_title2, remoteMessage.a().get("title"));
            collapsedView.setTextViewText(R.id.tv_sub2, remoteMessage.a().get("text"));
            collapsedView.setImageViewBitmap(R.id.imageView2, bitmap);

            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            expandedView.setImageViewBitmap(R.id.imageView2, bitmap);
            expandedView.setTextViewText(R.id.tv_title2, remoteMessage.a().get("title"));
            expandedView.setTextViewText(R.id.tv_sub2, remoteMessage.a().get("text"));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.a().get("url")));
            // A random request code, as in the banner, keeps notifications with equal urls on
            // separate PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .a(R.drawable.ic_notification)
                    .a(new NotificationCompat.d_2())
                    .a(collapsedView)
                    .b(expandedView)
                    .a(pendingIntent)
                    .a(true)
                    .b(android.support.v4.content.ContextCompat.c(getApplicationContext(), R.color.black));

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Start vibration for 700 milli seconds
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Notification notification = mBuilder.b();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            // Set the Notification Channel for the Notification Manager.
            notificationManager.createNotificationChannel(mChannel);


            // Issue the notification on Oreo
            notificationManager.notify(new Random().nextInt(),
                    notification);
        } else {

            if (savedImageExists) {
                File storage = new File(AppState.getStoragePath(getApplicationContext()));
                String imagePath = new File(storage, "notification" + ".png").getAbsolutePath();
                bitmap = decodeFile(imagePath);
            } else {
                bitmap = downloadBitmap(remoteMessage.a().get("icon"));

            }

            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            collapsedView.setTextViewText(R.id.tv_title2, remoteMessage.a().get("title"));
            collapsedView.setTextViewText(R.id.tv_sub2, remoteMessage.a().get("text"));
            collapsedView.setImageViewBitmap(R.id.imageView2, bitmap);

            // Pre-Oreo only: the expanded view uses notification_logo, filled through the same
            // three ids as notification_small.
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_logo);
            expandedView.setImageViewBitmap(R.id.imageView2, bitmap);
            expandedView.setTextViewText(R.id.tv_title2, remoteMessage.a().get("title"));
            expandedView.setTextViewText(R.id.tv_sub2, remoteMessage.a().get("text"));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.a().get("url")));
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .a(R.drawable.ic_notification)
                    .a(new NotificationCompat.d_2())
                    .a(collapsedView)
                    .b(expandedView)
                    .a(pendingIntent)
                    .a(true);

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Start vibration for 700 milli seconds
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Notification notification = mBuilder.b();


            // Issue the notification on pre Oreo
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Random id, as in the other styles, so each promotion stays a separate notification.
            notificationManager.notify(new Random().nextInt(), notification);
        }
    }

    /**
     * Text-only style: no icon is loaded and savedImageExists is not consulted. One
     * notification_small view hides imageView2 and shows title and text, and a tap opens
     * SplashActivity through the shared request-code-0 PendingIntent. Only this one RemoteViews is
     * built and passed to the builder.
     */
    private void showTextNotification(final RemoteMessage remoteMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "";

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);


            CHANNEL_ID = getString(R.string.app_name); // The app name doubles as the channel id.

            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            collapsedView.setTextViewText(R.id.tv_title2, remoteMessage.a().get("title"));
            collapsedView.setTextViewText(R.id.tv_sub2, remoteMessage.a().get("text"));
            // Hiding imageView2 lets the icon layout be reused with no image.
            collapsedView.setViewVisibility(R.id.imageView2, View.GONE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .a(R.drawable.ic_notification)
                    .a(new NotificationCompat.d_2())
                    .a(collapsedView)
                    .a(pendingIntent)
                    .a(true)
                    .b(android.support.v4.content.ContextCompat.c(getApplicationContext(), R.color.black));

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Start vibration for 700 milli seconds
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Notification notification = mBuilder.b();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_LOW);
            // Set the Notification Channel for the Notification Manager.
            notificationManager.createNotificationChannel(mChannel);


            // Issue the notification on Oreo
            notificationManager.notify(new Random().nextInt(),
                    notification);
        } else {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            collapsedView.setTextViewText(R.id.tv_title2, remoteMessage.a().get("title"));
            collapsedView.setTextViewText(R.id.tv_sub2, remoteMessage.a().get("text"));
            collapsedView.setViewVisibility(R.id.imageView2, View.GONE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .a(R.drawable.ic_notification)
                    .a(new NotificationCompat.d_2())
                    .a(collapsedView)
                    .a(pendingIntent)
                    .a(true);

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Start vibration for 700 milli seconds
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Notification notification = mBuilder.b();


            // Issue the notification on pre Oreo
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(new Random().nextInt(), notification);
        }
    }

    /**
     * Writes bitmap as PNG to notification.png under AppState's storage path, replacing any
     * earlier file of that name, then asks the media scanner to index it; the listener only logs
     * the result. PNG is lossless, so the quality argument of 100 has no effect. Without write
     * permission, nothing is written and savedImageExists becomes false. A failure while
     * compressing, flushing or closing is rethrown as a new IOException for the caller to handle.
     */
    public void saveImage(Bitmap bitmap) throws IOException {


        if (hasStoragePermission()) {
            savedImageExists = true;

            File storage = new File(AppState.getStoragePath(getApplicationContext()));
            // have the object build the directory structure, if needed.
            storage.mkdirs();

            // create a File object for the output file
            File outputFile = new File(storage, "notification" + ".png");
            // Opened outside the try, so a failure to create the file propagates as its own
            // FileNotFoundException rather than going through the catch below.
            FileOutputStream fOut = new FileOutputStream(outputFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                // The scan runs asynchronously after the stream is closed, and the display step
                // that follows does not wait for it.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{
                                outputFile.getAbsolutePath()
                        },
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

            } catch (Exception e) {
                throw new IOException();
            }
        } else {
            savedImageExists = false;
        }


    }

    /**
     * Entry point for each incoming message. When the a() result has size 0, nothing is
     * downloaded, saved or shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.a().size() > 0) {
            showNotificationByType(remoteMessage);
        }
    }


    /**
     * Decodes the image at imagePath at full size into ARGB_8888. A missing or unreadable file is
     * printed and gives null, as does content that BitmapFactory cannot decode. The display
     * methods pass that result straight to setImageViewBitmap.
     */
    public Bitmap decodeFile(String imagePath) {
        try {
            File file = new File(imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            return BitmapFactory.decodeStream(new FileInputStream(file), null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
