/*
 * Splash screen that initialises Firebase, shows a version label and runs ADSinit with a result
 * listener. The success, update and reload results all lead to loadInterstitialThenMain, which
 * starts an interstitial load and opens MainActivity after a delay. A redirect result instead
 * shows a dialog that cannot be cancelled, whose button opens the redirect address and closes the
 * splash.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pesonal.adsdk.ADS_SplashActivity;
import com.pesonal.adsdk.AppManage;
import com.pesonal.adsdk.getDataListner;

import org.json.JSONObject;

import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;

public class SplashActivity extends ADS_SplashActivity {

    TextView versionView;

    /**
     * Back presses and outside taps cannot dismiss this dialog, so its button is the only control
     * that closes it. The button opens redirectUrl in whatever app handles ACTION_VIEW and
     * finishes the splash without going to MainActivity.
     */
    private void showUpdateDialog(String redirectUrl) {
        final Dialog dialog = new Dialog(SplashActivity.this, R.style.FullWidth_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_update);
        ImageView img = dialog.findViewById(R.id.img);
        ImageView img1 = dialog.findViewById(R.id.img1);
        // The layout's second image slot shows the install artwork while the first one is hidden.
        img.setVisibility(View.GONE);
        img1.setVisibility(View.VISIBLE);
        img1.setImageResource(R.drawable.ic_new_app_install);

        TextView btn_Update = dialog.findViewById(R.id.txtUpdate);
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTextColor(Color.parseColor("#6856F7"));
        txtTitle.setText("Install our new app now and enjoy");
        txtMsg.setText("We have transferred our server, so install our new app by clicking the button below to enjoy the new features of app.");
        btn_Update.setText("Install Now");
        btn_Update.getBackground().setTint(Color.parseColor("#00771D"));

        btn_Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApplication.animateButtonPress(btn_Update);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        com.google.firebase.FirebaseApp.initializeApp(this);
        versionView=findViewById(R.id.txtVersion);
        // The label is a fixed string, separate from the getCurrentVersionCode value passed to
        // ADSinit below.
        versionView.setText("Version 2.8");

        // ADSinit reports its outcome through this listener. Three of the results proceed to
        // MainActivity, and a redirect stops at the install dialog.
        ADSinit(this, getCurrentVersionCode(),new getDataListner() {
            @Override
            public void onsuccess() {
                loadInterstitialThenMain();
            }

            @Override
            public void onRedirect(String redirectUrl) {
                showUpdateDialog(redirectUrl);
            }

            @Override
            public void onUpdate(String date) {
                loadInterstitialThenMain();
            }

            @Override
            public void reloadActivity() {
                loadInterstitialThenMain();
            }
            // Any extra JSON data delivered by ADSinit is ignored.
            @Override
            public void ongetExtradata(JSONObject jsonObject) {

            }
        });

    }

    /**
     * Starts loading the interstitial, then opens MainActivity after a fixed 3000 ms without
     * waiting for the load, unless the splash was closed meanwhile.
     */
    public void loadInterstitialThenMain() {
        AppManage.getInstance(this).loadintertialads(this, AppManage.ADMOB_I1, AppManage.FACEBOOK_I1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing the splash means back from MainActivity does not return to it.
                finish();
            }
        }, 3000);
    }
}
