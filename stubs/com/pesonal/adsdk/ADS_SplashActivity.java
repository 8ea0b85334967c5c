/*
 * Stand-in for the ad SDK's ADS_SplashActivity (com.pesonal.adsdk). There is no ad config server:
 * ADSinit reports success at once, so the app goes on as after a normal start.
 */
package com.pesonal.adsdk;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

public class ADS_SplashActivity extends AppCompatActivity {

    public void ADSinit(Activity activity, int currentVersionCode, getDataListner listener) {
        listener.onsuccess();
    }

    public int getCurrentVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
