/*
 * Home screen that wires four tiles to actions, checks a server for app and update info, and
 * decides where the back key leads. onCreate asks for storage permissions, starts analytics and
 * messaging, fires the asynchronous checkForUpdate, loads the banner, then attaches the click
 * handlers. A successful update response fills the static apps list and sets
 * AppState.moreAppsLoaded, and onBackPressed reads that flag to route to MoreAppActivity.
 * Otherwise back shows the rate dialog while the "Rate_As" flag holds, and then falls back to a
 * two-press exit. The rate and update dialogs save the user's choices in SharedPreferences.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

import analytics.Analytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import model.AppItem;

import common.AdManager;
import common.AppState;
import common.BaseActivity;

import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.Application;
import statusvideo.magicvideomaker.magic.ly.Custom.AdIds;
import statusvideo.magicvideomaker.magic.ly.Custom.Globals;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Service.ApiClient;
import statusvideo.magicvideomaker.magic.ly.Service.ApiService;
import statusvideo.magicvideomaker.magic.ly.Service.UpdateInfo;

public class MainActivity extends BaseActivity {

    /**
     * One interpolator shared by every animationPopUp call; being static, all views reuse the same
     * instance.
     */
    public static Interpolator overshootInterpolator = new OvershootInterpolator();
    /**
     * Replaced by checkForUpdate only when the response carries a non-null app list, and read by
     * MoreAppActivity to build its list; it starts empty.
     */
    public static ArrayList<AppItem> apps = new ArrayList<>();
    /**
     * Static, so one ad object outlives individual MainActivity instances; it stays null until the
     * first tap on the start or my-creation tile creates it with the application context.
     */
    public static InterstitialAd interstitialAd;
    LinearLayout startLayout;
    LinearLayout myCreationLayout;
    LinearLayout shareLayout;
    LinearLayout rateLayout;
    LinearLayout adLayout;
    private AdView adView;
    private AdManager adManager;

    /**
     * Reads "checkRateas" from the "Rate_As" preferences with a default of true, so the rate
     * dialog appears on back until the rate button stores false.
     */
    public static Boolean isRateDialogEnabled(Activity activity) {
        SharedPreferences sharedPrefs = activity.getSharedPreferences("Rate_As", MODE_PRIVATE);
        return sharedPrefs.getBoolean("checkRateas", true);
    }

    /**
     * Uses apply(), which writes to disk in the background, but the new value is visible to
     * isRateDialogEnabled at once.
     */
    public static void setRateDialogEnabled(Activity activity, Boolean value) {
        SharedPreferences sharedPrefs = activity.getSharedPreferences("Rate_As", MODE_PRIVATE);
        sharedPrefs.edit().putBoolean("checkRateas", value).apply();
    }

    public static void animationPopUp(View view) {
        if (view == null) {
            return;
        }
        // Shrinks the view to 90% and animates it back to 100% over 40 ms; the overshoot
        // interpolator briefly pushes it past full size before it settles.
        view.setScaleY(.90f);
        view.setScaleX(.90f);
        view.animate().scaleY(1f).scaleX(1f).setDuration(40).setInterpolator(overshootInterpolator).start();
    }

    private void checkForUpdate() {
        // Ad IDs are fetched only when both are still null; if just one is set, neither is
        // refreshed.
        if (Application.adUnitId == null && Application.adPlacementId == null) {
            adManager = new AdManager(this);
            Application.adUnitId = adManager.getAdUnitId();
            Application.adPlacementId = adManager.getAdPlacementId();
        }
        // The request runs asynchronously and its callbacks arrive later, after onCreate has
        // already set up the views.
        Call call = ApiClient.getClient().create(ApiService.class).getUpdateInfo();
        call.enqueue(new Callback<UpdateInfo>() {
            @Override
            public void onResponse(Call<UpdateInfo> call, Response<UpdateInfo> response) {
                if (response.isSuccessful()) {
                    // A null app list ends handling here, so in that case update info is ignored
                    // entirely; otherwise the flag is set before apps is replaced.
                    if (response.body().getApps() != null) {
                        AppState.moreAppsLoaded = true;
                        apps = (ArrayList<AppItem>) response.body().getApps();
                    } else return;
                    String url = response.body().getUpdate().getUrl();
                    // Without a server URL, the update actions point to this app's own store page.
                    if (url == null) {
                        url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    }
                    // 1: notification screen, 2: update screen, otherwise optional update dialog
                    if (response.body().getUpdate().getType() == 1) {
                        startActivity(new Intent(MainActivity.this, NotificationActivity.class).putExtra("description", response.body().getUpdate().getDescription()).putExtra("url", url));
                        finish();
                    } else if (response.body().getUpdate().getType() == 2) {
                        // Type 2 redirects only when the server versionCode exceeds 12; otherwise
                        // nothing is shown and this screen stays.
                        if (12 < response.body().getUpdate().getVersionCode()) {
                            startActivity(new Intent(MainActivity.this, UpdateActivity.class).putExtra("description", response.body().getUpdate().getDescription()).putExtra("url", url));
                            finish();
                        }
                    } else {
                        // Any other type gives an optional dialog, again only when the server
                        // versionCode exceeds 12.
                        if (12 < response.body().getUpdate().getVersionCode()) {
                            boolean show;
                            SharedPreferences sharedPreferences = getSharedPreferences("update_dialog", MODE_PRIVATE);
                            show = sharedPreferences.getBoolean("show", true);
                            final Dialog alert;
                            // A stored version that differs from the server's, including the
                            // default 0 on first run, shows the dialog whatever "show" says.
                            // Example: "don't show" pressed at version 15 stores 15/false; the
                            // server now sends 16, 16 ≠ 15, so the dialog appears again.
                            if (sharedPreferences.getInt("version", 0) != response.body().getUpdate().getVersionCode()) {
                                alert = new Dialog(MainActivity.this);
                                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alert.setContentView(R.layout.dialog_update);

                                TextView des = alert.findViewById(R.id.txtDescriptoin);
                                des.setText(response.body().getUpdate().getDescription());

                                alert.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });
                                // Copied into a final local because the anonymous listener cannot
                                // capture url, which is reassigned above.
                                final String finalUrl = url;
                                alert.findViewById(R.id.txtUpdate).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(finalUrl)));
                                        alert.dismiss();
                                    }
                                });
                                // Stores show=false together with the current version, so
                                // suppression lasts only until the server sends a different
                                // versionCode.
                                alert.findViewById(R.id.txtDontShow).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                        SharedPreferences.Editor editor = getSharedPreferences("update_dialog", MODE_PRIVATE).edit();
                                        editor.putBoolean("show", false);
                                        editor.putInt("version", response.body().getUpdate().versionCode);
                                        editor.apply();
                                    }
                                });
                                alert.show();

                            } else {
                                // Same version as the stored one: the saved "show" flag decides,
                                // and false ends handling without a dialog.
                                if (!show) return;
                                else {
                                    alert = new Dialog(MainActivity.this);
                                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    alert.setContentView(R.layout.dialog_update);

                                    TextView des = alert.findViewById(R.id.txtDescriptoin);
                                    des.setText(response.body().getUpdate().getDescription());

                                    alert.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();
                                        }
                                    });
                                    final String finalUrl1 = url;
                                    alert.findViewById(R.id.txtUpdate).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(finalUrl1)));
                                            alert.dismiss();
                                        }
                                    });
                                    // Same effect as the first branch's button: it stores false
                                    // and this version, so this branch stays silent until the
                                    // version changes.
                                    alert.findViewById(R.id.txtDontShow).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();
                                            SharedPreferences.Editor editor = getSharedPreferences("update_dialog", MODE_PRIVATE).edit();
                                            editor.putBoolean("show", false);
                                            editor.putInt("version", response.body().getUpdate().versionCode);
                                            editor.apply();
                                        }
                                    });
                                    alert.show();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateInfo> call, Throwable t) {
            }
        });
    }

    @SuppressLint("Range")
    private void requestStoragePermissions() {
        // The request is made only when both permissions are missing. If either
        // one is granted, nothing is asked.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // Both permissions are requested together under request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * The rate button opens the store page and clears the rate flag, so later back presses no
     * longer show this dialog. The later button dismisses it and finishes the activity without
     * clearing the flag, so it appears again next time.
     */
    private void showRateDialog() {
        final Dialog alert = new Dialog(this);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(R.layout.dialog_main_rate);
        alert.findViewById(R.id.bt_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                MainActivity.setRateDialogEnabled(MainActivity.this, false);
                alert.dismiss();
            }
        });
        alert.findViewById(R.id.bt_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                finish();
            }
        });

        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Order matters: once apps are loaded, back always leads to MoreAppActivity and finishes
        // this one, so the rate dialog and double-press exit are reached only when loading failed
        // or returned no list.
        if (AppState.moreAppsLoaded) {
            startActivity(new Intent(MainActivity.this, MoreAppActivity.class));
            finish();
        } else if (isRateDialogEnabled(MainActivity.this)) {
            showRateDialog();
        } else if (this.exitPressed) {
            super.onBackPressed();
        } else {
            // The first press arms exitPressed and the handler clears it after 2000 ms; a second
            // press inside that window exits via super.onBackPressed.
            this.exitPressed = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPressed = false;
                }
            }, 2000);
        }
    }

    /**
     * Read and set by onBackPressed and reset by its delayed runnable; every new instance starts
     * false.
     */
    boolean exitPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The permission prompt and update check start before the views are bound; the update
        // callbacks can open dialogs or other screens whenever the response arrives.
        requestStoragePermissions();
        Analytics.init(this);
        FirebaseMessaging.getInstance().a("MusicallyNews");

        checkForUpdate();

        this.adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
        this.startLayout = findViewById(R.id.start);
        this.myCreationLayout = findViewById(R.id.mycreation);
        this.shareLayout = findViewById(R.id.share);
        this.rateLayout = findViewById(R.id.rate);
        this.adLayout = findViewById(R.id.ad);

        // Resets the shared selection index to 0 each time this screen is created.
        Globals.selectedIndex = 0;

        this.startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationPopUp(startLayout);
                // The stored ad is used only if it exists and its a() returns true; navigation
                // then waits for the listener's c() callback instead of happening at once.
                if (interstitialAd != null && interstitialAd.a()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void a() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void e() {
                        }

                        @Override
                        public void d() {
                        }

                        // Reloads the ad for the next tap and then opens CategoryActivity; this is
                        // the only navigation path on this branch.
                        @Override
                        public void c() {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            startActivity(new Intent(MainActivity.this, CategoryActivity.class));
                        }

                        @Override
                        public void b() {
                        }

                        // A failed load only requests another ad and does not navigate.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    });
                    interstitialAd.b();
                } else {
                    // When there is no usable ad, a new one replaces the field and starts loading,
                    // and CategoryActivity opens at once without waiting for it.
                    interstitialAd = new InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(AdIds.interstitialAdUnitId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    startActivity(new Intent(MainActivity.this, CategoryActivity.class));
                }
            }
        });

        this.myCreationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationPopUp(myCreationLayout);

                // Follows the start tile's pattern, with MyCreatedPhotos as the target; both tiles
                // share the one static ad object.
                if (interstitialAd != null && interstitialAd.a()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void a() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void c() {
                            // Reloads the ad for the next tap before opening MyCreatedPhotos, the
                            // only navigation on this branch.
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            Intent intent = new Intent(MainActivity.this, MyCreatedPhotos.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }

                        @Override
                        public void b() {
                        }

                        @Override
                        public void d() {
                        }

                        @Override
                        public void e() {
                        }
                    });
                    interstitialAd.b();
                } else {
                    // Same fallback as the start tile: a new ad starts loading and MyCreatedPhotos
                    // opens immediately.
                    interstitialAd = new InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(AdIds.interstitialAdUnitId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    startActivity(new Intent(MainActivity.this, MyCreatedPhotos.class));
                }

            }

        });

        this.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a plain-text share of the store link for this package and lets the user
                // pick the target app from a chooser.
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" +
                        "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n");
                startActivity(Intent.createChooser(sendIntent, "choose one"));
            }
        });
        this.rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        // Opens the store page of a fixed package, not this app's.
        this.adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp")));
            }
        });
    }


}
