/*
 * Provides a media store for tests as a ContentProvider that install registers under
 * MediaStore.AUTHORITY, so the app's content resolver queries reach it. All rows live in one
 * in-memory SQLite files table. mediaType reads the collection from the URI path, insert stamps
 * that type on each row, and where() joins the caller's selection with that type and any trailing
 * numeric id. As a result, query, update and delete through an images, audio or video URI only see
 * rows of that kind, or the one row named. addImage and addSong fill the shared columns and insert
 * through the resolver, which routes back into insert.
 */
package statusvideo.magicvideomaker.magic.ly;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's media store for tests: Robolectric has none. One SQLite table of files, as the
 * platform keeps it; the images, audio and video URIs see the rows of their media type.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Created in onCreate; each install starts from an empty database.
     */
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        // Creating the provider with the MediaStore authority is what routes MediaStore URIs here;
        // the instance is returned so tests can call addImage and addSong.
        return Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        // A null path makes SQLite open an in-memory database.
        db = SQLiteDatabase.create(null);
        // Columns carry MediaStore column names; is_music defaults to 0, so image rows are never
        // counted as music.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, _display_name TEXT, duration INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, is_music INTEGER DEFAULT 0, bucket_id TEXT, bucket_display_name TEXT,"
                + " mime_type TEXT, media_type INTEGER, _size INTEGER, width INTEGER, height INTEGER, orientation INTEGER)");
        return true;
    }

    /** Adds a photo file as the camera would, returns its content URI. */
    public Uri addImage(File file, long dateAdded) {
        ContentValues values = common(file, dateAdded);
        // Chosen by extension and case sensitive: "a.png" gives image/png, while "a.PNG" or
        // "a.jpg" give image/jpeg.
        values.put("mime_type", "image/" + (file.getName().endsWith(".png") ? "png" : "jpeg"));
        // Going through the resolver rather than the database lets insert() set media_type and
        // return a URI that ends in the new row id.
        return getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Adds a song file, returns its content URI. */
    public Uri addSong(File file, long durationMs, long dateAdded) {
        ContentValues values = common(file, dateAdded);
        values.put("duration", durationMs);
        values.put("is_music", 1);
        values.put("mime_type", "audio/mpeg");
        return getContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * file must have a parent directory, since the bucket columns read it.
     */
    private static ContentValues common(File file, long dateAdded) {
        ContentValues values = new ContentValues();
        String name = file.getName();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        // Only the last extension is removed: "long.mp3" becomes "long", "a.b.mp3" becomes "a.b",
        // and a name with no dot is kept whole.
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("date_added", dateAdded);
        values.put("date_modified", dateAdded);
        // File.length() is 0 for a file that does not exist, so songs may be added without
        // creating the files.
        values.put("_size", file.length());
        // Every file in one folder gets the same bucket, the hash of its lowercased parent path as
        // text.
        values.put("bucket_id", String.valueOf(file.getParentFile().getAbsolutePath().toLowerCase().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        return values;
    }

    /**
     * Plain substring checks on the path; a URI naming no collection gives MEDIA_TYPE_NONE, which
     * where() treats as no type filter.
     */
    private static int mediaType(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (path.contains("/audio/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        } else if (path.contains("/video/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /**
     * For an images URI ending in "/5" with selection "title = ?", this gives "(title = ?) AND
     * media_type = <image type> AND _id = 5"; with no selection and a bare files URI it gives
     * null, meaning all rows.
     */
    private static String where(Uri uri, String selection) {
        int type = mediaType(uri);
        String byType = type == MediaStore.Files.FileColumns.MEDIA_TYPE_NONE ? null : "media_type = " + type;
        // Requiring digits keeps a collection URI's last word from being read as an id.
        String byId = uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")
                ? "_id = " + uri.getLastPathSegment() : null;
        // The parentheses stop an OR in the caller's selection from binding looser than the added
        // ANDs.
        String result = selection == null || selection.isEmpty() ? null : "(" + selection + ")";
        for (String part : new String[]{byType, byId}) {
            if (part != null) {
                result = result == null ? part : result + " AND " + part;
            }
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on the queried URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Overrides any media_type the caller passed, so a row is always visible from the
        // collection it was inserted into.
        values.put("media_type", mediaType(uri));
        // db.insert returns -1 on failure, which yields a URI ending in "/-1".
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Filtered through where(), so a delete through the audio URI cannot remove image rows.
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }
}
