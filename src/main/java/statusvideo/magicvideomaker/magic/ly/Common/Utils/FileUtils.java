package statusvideo.magicvideomaker.magic.ly.Common.Utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Lines are joined without separators, so "a\nb" becomes "ab". Any failure is logged and
     * returns "", the same as an empty file.
     */
    public static String readFileToString(String filePath) {
        try {
            InputStream is = new FileInputStream(new File(filePath));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            return sb.toString();

        } catch (Throwable e) {
            Log.e("FileUtils", Log.getStackTraceString(e));
        }
        return "";
    }
}
