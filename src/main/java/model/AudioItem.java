/*
 * Holds one song as an immutable record whose fields cross a Parcel in a fixed order.
 * writeToParcel writes name, path, duration, thumbnail and album, and CREATOR reads them back in
 * that order through the constructor.
 */
package model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song on the device: display name, file path, length in milliseconds, album art and album.
 * Parcelable, so the chosen song can travel back to the creating screen in an Intent.
 */
public class AudioItem implements Parcelable {
    private final String name;
    private final String path;
    private final int duration;
    private final Uri thumbnail;
    private final String album;

    public AudioItem(String name, String path, int duration, Uri thumbnail, String album) {
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.thumbnail = thumbnail;
        this.album = album;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public Uri getThumbnail() {
        return thumbnail;
    }

    public String getAlbum() {
        return album;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in createFromParcel; a new field has to be added at the
        // same place in both.
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeParcelable(thumbnail, flags);
        dest.writeString(album);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order. The
            // thumbnail is read with Uri's class loader.
            return new AudioItem(in.readString(), in.readString(), in.readInt(), in.readParcelable(Uri.class.getClassLoader()), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            // Used by Parcel when unpacking arrays of this type.
            return new AudioItem[size];
        }
    };
}
