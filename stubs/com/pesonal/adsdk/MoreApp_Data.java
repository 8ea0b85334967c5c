/*
 * Stand-in for the ad SDK's MoreApp_Data (com.pesonal.adsdk): one entry of the more-apps list.
 */
package com.pesonal.adsdk;

public class MoreApp_Data {
    private final String app_name;
    private final String app_packageName;
    private final String app_logo;

    public MoreApp_Data(String app_name, String app_packageName, String app_logo) {
        this.app_name = app_name;
        this.app_packageName = app_packageName;
        this.app_logo = app_logo;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_packageName() {
        return app_packageName;
    }

    public String getApp_logo() {
        return app_logo;
    }
}
