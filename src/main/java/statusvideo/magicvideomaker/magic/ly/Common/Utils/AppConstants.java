/*
 * Holds shared string values used across the app: a store page link, a key string for a saved file
 * path, and a share message.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Utils;

public class AppConstants {
    public static String appStoreUrl = "https://play" +
        ".google.com/store/apps/details?id=statusvideo.magicvideomaker" +
        ".magic.ly";
    public static String savedFilePathKey = "saved_file_path";
    public static String shareMessage = "Download Magic Video Maker for create awesome videos";
}
