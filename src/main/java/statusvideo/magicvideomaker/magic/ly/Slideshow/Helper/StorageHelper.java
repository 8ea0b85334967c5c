/*
 * Holds the app's external-storage folder paths in static fields that are set once by the static
 * initializer, plus helpers that use them. deleteRecursive removes a file tree and counts the
 * bytes it removed. clearTempImages starts one DeleteFileThread per top-level entry of the temp
 * image folder, and each thread calls deleteRecursive, so bytesDeleted is updated from several
 * threads at once. getTempDir creates named subfolders under that same temp folder, and
 * isNetworkAvailable checks connectivity through ConnectivityManager.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class StorageHelper {
    public static File rootDir;
    public static File magicDir;
    public static File tempImageDir;
    public static long bytesDeleted;

    /**
     * Children are deleted depth-first before their folder, since File.delete fails on a non-empty
     * directory. Returns true for null and false for a missing file. Otherwise it returns only
     * whether this entry itself was deleted, so a child's failed delete is not reported.
     */
    public static boolean deleteRecursive(File file) {
        if (file == null)
            return true;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if ((children != null) && (children.length > 0))
                    for (File child : children) {
                        // bytesDeleted is static and keeps adding up across calls. Each child's
                        // length is added by its own call, before its delete.
                        deleteRecursive(child);
                    }
            }
            // For a directory this is the size of the directory entry, not of its contents, which
            // the child calls have already counted.
            bytesDeleted += file.length();
            return file.delete();
        }
        return false;
    }


    /**
     * Returns at once while deletion runs on background threads, so files may still exist
     * afterwards. listFiles gives null when the folder is missing, and then nothing is started.
     */
    public static void clearTempImages() {
        File[] tempFiles = tempImageDir.listFiles();
        if (tempFiles != null) {
            for (File tempFile : tempFiles) {
                (new DeleteFileThread(tempFile)).start();
            }
        }
    }

    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // This branch is entered only when there is no active network, or the active one is
        // neither connected nor connecting. Otherwise the method falls through to return true.
        if (((activeNetwork == null) || (!activeNetwork.isConnectedOrConnecting())) && ((activeNetwork == null) || (!activeNetwork.isConnected()) || (!connectivityManager.getActiveNetworkInfo().isAvailable()))) {
            if (activeNetwork != null && activeNetwork.isConnected()) {
                try {
                    URLConnection connection = new URL("http://www.google.com").openConnection();
                    ((HttpURLConnection) connection).setConnectTimeout(3000);
                    connection.connect();
                    int responseCode = ((HttpURLConnection) connection).getResponseCode();
                    return responseCode == 200;
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    return false;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return false;
                }
            }
            // Fallback: scans every network and returns true for the first WIFI or MOBILE one that
            // is both connected and available.
            if (connectivityManager != null) {
                NetworkInfo[] allNetworks = connectivityManager.getAllNetworkInfo();
                for (NetworkInfo networkInfo : allNetworks) {
                    System.out.println("get network type :::" + networkInfo.getTypeName());
                    if (((networkInfo.getTypeName().equalsIgnoreCase("WIFI")) || (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))) && (networkInfo.isConnected()) && (networkInfo.isAvailable())) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * mkdirs also creates tempImageDir and its parents if they are missing. The File is returned
     * whether or not creation succeeded, e.g. "a" gives <external>/Magically/.tempimg/a.
     */
    public static File getTempDir(String name) {
        File tempFile = new File(tempImageDir, name);
        if (!tempFile.exists())
            tempFile.mkdirs();
        return tempFile;
    }

    /**
     * Runs one deleteRecursive call on its own thread.
     */
    static class DeleteFileThread extends Thread {
        private final File file;

        DeleteFileThread(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            deleteRecursive(this.file);
        }
    }

    static {
        // Only paths are built here and no folders are created, which leaves tempImageDir at
        // <external storage>/Magically/.tempimg.
        rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        magicDir = new File(rootDir, "Magically");
        tempImageDir = new File(magicDir, ".tempimg");
        bytesDeleted = 0L;
    }
}
