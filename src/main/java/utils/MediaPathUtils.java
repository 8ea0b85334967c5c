package utils;

import android.os.Parcelable;

import model.AudioItem;

/**
 * Carries the chosen song in the "audio_path" extra: the music list puts it with getAudioPath and
 * the creating screen reads it back with unwrap.
 */
public class MediaPathUtils {

    public static Parcelable getAudioPath(AudioItem audioItem) {
        return audioItem;
    }

    public static Object unwrap(Parcelable parcelable) {
        return parcelable;
    }
}
