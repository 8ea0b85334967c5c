/*
 * Stand-in for the ad SDK's getDataListner (com.pesonal.adsdk): how ADSinit reports back.
 */
package com.pesonal.adsdk;

import org.json.JSONObject;

public interface getDataListner {
    void onsuccess();

    void onRedirect(String redirectUrl);

    void onUpdate(String date);

    void reloadActivity();

    void ongetExtradata(JSONObject jsonObject);
}
