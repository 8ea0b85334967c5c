/*
 * Stand-in for mobile-ffmpeg's Config: keeps the statistics callback and the last statistics, which
 * FFmpeg feeds from the progress lines ffmpeg writes to stderr ("... time=00:00:04.10 ..."). Like
 * the library, it passes ffmpeg's output on to the log (tag "mobile-ffmpeg").
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    private static final Pattern TIME = Pattern.compile("time=(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static StatisticsCallback statisticsCallback;
    private static Statistics lastReceivedStatistics = new Statistics(0);

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void resetStatistics() {
        lastReceivedStatistics = new Statistics(0);
    }

    /** Reads one line of ffmpeg's output; a progress line becomes the last statistics. */
    static void parseOutputLine(String line) {
        if (!line.isEmpty()) {
            Log.d("mobile-ffmpeg", line);
        }
        Matcher m = TIME.matcher(line);
        if (!m.find()) {
            return;
        }
        double seconds = Integer.parseInt(m.group(2)) * 3600 + Integer.parseInt(m.group(3)) * 60
                + Double.parseDouble(m.group(4));
        lastReceivedStatistics = new Statistics((int) Math.round((m.group(1).isEmpty() ? 1 : -1) * seconds * 1000));
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(lastReceivedStatistics);
        }
    }
}
