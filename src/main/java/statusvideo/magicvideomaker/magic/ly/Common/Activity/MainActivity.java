/*
 * Home screen activity that starts the app's main flows. On creation it may show an update dialog,
 * then either asks for storage permission or creates the app folder. It also subscribes to a
 * messaging topic, builds thumbnails on a background thread, picks a random promo banner and wires
 * the menu tiles. Most navigation goes through AppManage.show_INTERSTIAL, whose callback starts
 * the next activity once the ad step completes. The gift button fills the static moreApps list
 * that MoreAppActivity reads, and back press opens an exit dialog whose Exit action closes the
 * activity through showExitAd.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pesonal.adsdk.AppManage;
import com.pesonal.adsdk.MoreApp_Data;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.BaseActivity;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.CategoryActivity;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;

public class MainActivity extends BaseActivity {
    LinearLayout startLayout;
    LinearLayout myCreationLayout;
    LinearLayout shareLayout;
    LinearLayout rateLayout;
    LinearLayout adLayout;
    /**
     * Shared by static reference with MoreAppActivity, which adapts this list directly; each
     * gift-button tap replaces it with the current AppManage data before MoreAppActivity is
     * started.
     */
    public static ArrayList<MoreApp_Data> moreApps = new ArrayList<>();

    /**
     * banners, icons, storeUrls, appTitles and appDescriptions are parallel arrays read with one
     * shared index in onBackPressed, so they must keep the same order and a length of six to match
     * the nextInt(6) used there.
     */
    Integer[] banners = {R.drawable.ic_invitation_banner, R.drawable.ic_love_bnaner,R.drawable.ic_baby_baner, R.drawable.ic_birthday_video_banner,R.drawable.ic_text_on_photo_banner, R.drawable.ic_social_media_banner};
    Integer[] icons = {R.drawable.ic_invitation_icon, R.drawable.ic_love_icon,R.drawable.ic_baby_icon, R.drawable.ic_birthday_video_icon,R.drawable.ic_text_on_phot_logo, R.drawable.ic_social_media_icon};

    String[] storeUrls = new String[]{"https://play.google.com/store/apps/details?id=com.invitationcardmaker.greetingcard.birthdayinvitation"
            , "https://play.google.com/store/apps/details?id=com.loveeffectvideomakerwithmusic.loveanimation.videomaker"
            , "https://play.google.com/store/apps/details?id=com.babyphotoeditor.photo.frame.babypicseditor"
            , "https://play.google.com/store/apps/details?id=animation.effect.birthdayvideomaker.moviemaker"
            , "https://play.google.com/store/apps/details?id=com.textart.textonphoto.quotecreator.photo.editor"
            , "https://play.google.com/store/apps/details?id=com.socialmediapostmaker.postermaker.story.editor"};

    String[] appTitles = {"Invitation Card Maker", "Love Photo Effect Video maker" , "Baby Photo Editor", "Birthday Video Maker","Text On Photo", "Social Media Poster Maker"};
    String[] appDescriptions = {"Free online invitation card template !" , "Free animation effect photo video maker" , "Baby milestone/Collage/Frame/Story photo editor", "Capture your special birthday moments with Birthday video maker app", "Create a beautiful photo with adding text on photo", "Creative Post Maker For Social Media Marketing."};
    @SuppressLint("Range")

    private void checkStoragePermission() {
        // The request runs only when neither permission is granted; otherwise the app folder is
        // created.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the only code onRequestPermissionsResult handles; the app folder
            // is created there once the first permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        } else {
            AppUtils.createAppFolder(this);
        }

    }

    private void showExitAd() {
        // The leaving dialog and the delayed finish run only inside the interstitial callback, so
        // the activity closes only after AppManage reports that the ad step is done.
        AppManage.getInstance(this).show_INTERSTIAL(this, new AppManage.MyCallback() {
            public void callbackCall() {

                final Dialog dialog = new Dialog(MainActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_leaving);

                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.show();
                // The 2000 ms delay keeps the full-screen leaving layout visible for two seconds
                // before the dialog is dismissed and the activity finishes.
                new Handler().postDelayed(() -> {
                dialog.dismiss();
                    finish();
                }, 2000);

            }
        }, AppManage.app_mainClickCntSwAd);

    }

    public static Boolean getShouldShowRate(Activity activity) {
        // Defaults to true when the key has never been written, so the rate button stays visible
        // until the user taps it once.
        return activity.getSharedPreferences("Rate_As", Context.MODE_PRIVATE).getBoolean("checkRateas", true);
    }

    public static void setShouldShowRate(Activity activity, Boolean shouldShow) {
        // apply() writes asynchronously; the in-memory preference value changes at once, so the
        // next getShouldShowRate call already sees it.
        activity.getSharedPreferences("Rate_As", Context.MODE_PRIVATE).edit().putBoolean("checkRateas", shouldShow).apply();
    }

    private void setupAdBanner() {
        adLayout = findViewById(R.id.ad);
        ImageView adIcon = findViewById(R.id.imgAdIcon);
        TextView adTitle = findViewById(R.id.txtAdTitle);
        TextView adSubTitle = findViewById(R.id.txtAdSubTitle);

        Random rn = new Random();
        int range = 2;
        // nextInt(2) returns 0 or 1: 1 selects the photo editor promo and 0 selects the video
        // promo, each about half the time.
        int randomNum =  rn.nextInt(range);

        // url is assigned exactly once on each branch, which keeps it effectively final for use in
        // the click listener.
        String url;
        if (randomNum == 1){
            adIcon.setImageResource(R.drawable.ad_ic_photo_editor);
            adTitle.setText("Photo Editor Pro");
            adSubTitle.setText("Collage Maker & Photo Grid");
             url = "https://play.google.com/store/apps/details?id=com.photoeditor.collagemaker.background.editor";
        }else{
            adIcon.setImageResource(R.drawable.ad_ic_pip_video);
            adTitle.setText("PIP Video Maker");
            adSubTitle.setText("Photo Video Maker with Music");
             url = "https://play.google.com/store/apps/details?id=com.pipvideomaker.picinpic.photoslideshow.photovideomaker";

        }
        adLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyApplication.animateButtonPress(v);
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
        });

    }

    /**
     * Reached only from onCreate when the update flag is on and checkUpdate reports a newer
     * version; the button opens this app's own store page built from getPackageName().
     */
    private void showUpdateDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullWidth_Dialog);
        // The window feature has to be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.dialog_update);
        ImageView dialog_img = dialog.findViewById(R.id.img);

        dialog.findViewById(R.id.img1).setVisibility(View.GONE);

        TextView dialog_txt = dialog.findViewById(R.id.txtMsg);

        dialog_txt.setText("Update our new app now and enjoy");

        dialog_img.setImageDrawable(getResources().getDrawable(R.drawable.update_img));

        final TextView btnRate = dialog.findViewById(R.id.txtUpdate);
        btnRate.setText("Upddate Now");

        btnRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MyApplication.animateButtonPress(btnRate);
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));

            }
        });
        dialog.show();
    }

    /**
     * super is not called, so back never closes the activity directly; the activity is left only
     * through the dialog's Exit action, which goes through showExitAd.
     */
    public void onBackPressed() {
        View inflate = getLayoutInflater().inflate(R.layout.dialog_back, null);
        final Dialog dialog = new Dialog(this, R.style.FullWidth_Dialog);
        dialog.setContentView(inflate);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView nativeTag = dialog.findViewById(R.id.txtNoSpace);
        final LinearLayout bannerContainer = dialog.findViewById(R.id.lnr_ads);


        Random rand = new Random();

        // nextInt(6) yields 0 to 5, and one value drives all five arrays. For example, 3 shows the
        // fourth banner, icon, title and description, and opens the fourth store URL.
        int promoIndex = rand.nextInt(6);

        // Poll until the native ad tag is hidden, then hide the promo layout
        final Handler handler = new Handler();
        // Rechecks every 50 ms and stops rescheduling once the native ad tag is GONE, at which
        // point the cross-promo container is hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( nativeTag.getVisibility() == View.GONE){
                    bannerContainer.setVisibility(View.GONE);
                }else{
                    handler.postDelayed(this,50);
                }
            }
        }, 50);

        // nativeTag is the same view the polling runnable above watches, so the promo's visibility
        // follows whatever show_NATIVE does with that tag.
        AppManage.getInstance(this).show_NATIVE(dialog.findViewById(R.id.banner_container), nativeTag, AppManage.ADMOB_N1, AppManage.FACEBOOK_N1);

        ImageView img_banner = dialog.findViewById(R.id.img_banner);
        ImageView img_icon = dialog.findViewById(R.id.img_icon);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = dialog.findViewById(R.id.txt_subtitle);

        img_banner.setImageResource(banners[promoIndex]);
        img_icon.setImageResource(icons[promoIndex]);
        txt_title.setText(appTitles[promoIndex]);
        txt_subtitle.setText(appDescriptions[promoIndex]);

        Button btnInstall = dialog.findViewById(R.id.install);

        // The promo container and the Install button both open storeUrls[promoIndex], so a tap
        // anywhere on the promo behaves the same.
        bannerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = storeUrls[promoIndex];
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });


        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = storeUrls[promoIndex];
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        TextView txtExit = dialog.findViewById(R.id.txtExit);
        TextView btnRate = dialog.findViewById(R.id.txtRateUs);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);

        // The rate button is shown only while the stored flag is still true.
        btnRate.setVisibility(getShouldShowRate(this) ? View.VISIBLE : View.GONE);
        btnRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is cleared before the store opens, so later exit dialogs hide the rate
                // button.
                setShouldShowRate(MainActivity.this, false);
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back dialog is dismissed before showExitAd so that the interstitial and the
                // leaving screen are not layered over it.
                dialog.dismiss();
                showExitAd();
            }
        });

        dialog.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The update dialog needs both the remote status value 1 and a positive checkUpdate result
        // for the current version code.
        if (AppManage.app_updateAppDialogStatus == 1) {


            if (AppManage.checkUpdate(getCurrentVersionCode())) {
                showUpdateDialog();
            }

        }
        checkStoragePermission();

        FirebaseMessaging.getInstance().subscribeToTopic("MusicallyNews");


        // Thumbnail building runs on a separate thread so it does not block onCreate on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getInstance().buildThumbnails();
            }
        }).start();

        setupAdBanner();

        findViewById(R.id.imgGift).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The cast assumes get_MoreAppData returns an ArrayList; the static field is
                // replaced before MoreAppActivity can read it.
                moreApps = (ArrayList<MoreApp_Data>) AppManage.getInstance(MainActivity.this).get_MoreAppData();

                // A non-empty list leads through an interstitial to MoreAppActivity; an empty list
                // opens the developer page in the store instead.
                if(moreApps.size() > 0){
                    AppManage.getInstance(MainActivity.this).show_INTERSTIAL(MainActivity.this, new AppManage.MyCallback() {
                        public void callbackCall() {

                            MainActivity.this.startActivity(new Intent(MainActivity.this, MoreAppActivity.class));
                        }
                    }, AppManage.app_mainClickCntSwAd);
                }else{
                    try {
                        MainActivity.this.startActivity
                                (new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                    } catch (ActivityNotFoundException e) {
                        MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                    }

                }

            }

        });

        LinearLayout slideshow = findViewById(R.id.Slideshow);

        slideshow.setOnClickListener(v -> {
            MyApplication.animateButtonPress(slideshow);
            // Uses the same permission gate as the Start tile; OptionsLauncherCallback receives
            // this activity and runs after the interstitial step.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                checkStoragePermission();
            } else {
                AppManage.getInstance(MainActivity.this).show_INTERSTIAL(MainActivity.this, new OptionsLauncherCallback(MainActivity.this), AppManage.app_mainClickCntSwAd);

            }
        });


        this.startLayout = findViewById(R.id.start);
        this.myCreationLayout = findViewById(R.id.mycreation);
        this.shareLayout = findViewById(R.id.share);
        this.rateLayout = findViewById(R.id.rate);


        this.startLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MyApplication.animateButtonPress(startLayout);

                if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();
                } else {


                    AppManage.getInstance(MainActivity.this).show_INTERSTIAL(MainActivity.this, () -> startActivity(new Intent(MainActivity.this, CategoryActivity.class)), AppManage.app_mainClickCntSwAd);


                }
            }
        });


        this.myCreationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MyApplication.animateButtonPress(myCreationLayout);

                if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();
                    // Returning here keeps the folder creation and navigation below from running
                    // while permission is still being requested.
                    return;
                }
                AppUtils.createAppFolder(MainActivity.this);
                File savedVideosFolder = new File(AppUtils.getSavedVideosFolder(MainActivity.this));


                // A missing folder opens MyCreatedPhotos immediately with no interstitial.
                if (!savedVideosFolder.exists()) {
                    Intent intent = new Intent(MainActivity.this, MyCreatedPhotos.class);
                    startActivity(intent);
                    return;
                }
                // listFiles() returns null for a non-directory or an I/O error, which also skips
                // the ad. An existing but empty folder returns an empty array, so it still goes
                // through the interstitial.
                if (savedVideosFolder.listFiles() == null) {

                    Intent intent = new Intent(MainActivity.this, MyCreatedPhotos.class);
                    startActivity(intent);
                } else {
                    AppManage.getInstance(MainActivity.this).show_INTERSTIAL(MainActivity.this, () -> {
                        Intent myCreatedActivity = new Intent(MainActivity.this, MyCreatedPhotos.class);
                        startActivity(myCreatedActivity);
                    }, AppManage.app_mainClickCntSwAd);
                }

            }
        });
        this.shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent share = new Intent("android.intent.action.SEND");
                share.setType("text/plain");
                share.putExtra("android.intent.extra.SUBJECT", "My application name");
                // The shared text embeds this app's store link built from getPackageName().
                share.putExtra("android.intent.extra.TEXT", "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n");
                startActivity(Intent.createChooser(share, "choose one"));
            }
        });

        this.rateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // The banner is requested again on every resume, including the return from any activity
        // launched from this screen.
        AppManage.getInstance(this).show_BANNER(findViewById(R.id.banner_container), findViewById(R.id.txtNoSpace), AppManage.ADMOB_B1, AppManage.FACEBOOK_NB1);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 1) {
            // Only the first result, READ_EXTERNAL_STORAGE, decides whether the folder is created;
            // the WRITE result is not inspected.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted
                AppUtils.createAppFolder(this);
            } else {
                Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                // Permission denied
            }
        }
    }
}
