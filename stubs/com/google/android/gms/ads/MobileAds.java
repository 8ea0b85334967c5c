/*
 * Stand-in for Google Mobile Ads' MobileAds: no ad service is started; initialize reports that it
 * is complete at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

import adsinit.InitCompleteListener;
import adsinit.InitStatus;

public class MobileAds {
    public static void initialize(Context context, InitCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitStatus() {
            });
        }
    }
}
