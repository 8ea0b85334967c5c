/*
 * Reads the external MediaStore files table to list media folders and the files in each. Every
 * query shares one projection, the external files URI and a selection limited to rows whose media
 * type is image; per-folder queries add a bucket id match. getBucketFolders walks all matching
 * rows newest first, keeps the first non-GIF row of each folder as its cover, and asks
 * countVideosInBucket for a count, so it runs one extra query per folder. Each query runs through
 * CursorLoader.loadInBackground, which blocks the calling thread until the cursor is returned.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MediaStoreUtils {
    /**
     * Returns the folder's non-GIF files newest first, each marked unselected; an id with no
     * matching rows gives an empty list.
     */
    public static List<VideoItem> getVideosInBucket(Context context, String bucket_id) {
        List<VideoItem> mediaFiles = new ArrayList<>();
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " " + "DESC";

        CursorLoader cursorLoader = new CursorLoader(
            context,
            getMediaUri(),
            getProjection(),
            getSelection() + " AND " +
                MediaStore.Files.FileColumns.BUCKET_ID + " like?",
            new String[]{bucket_id},
            sortOrder
        );
        Cursor cur = cursorLoader.loadInBackground();
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                // The test is a case-sensitive substring check on the whole path, so a path with
                // ".gif" anywhere, such as in a folder name, is skipped too.
                if (!cur.getString(cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)).contains(".gif")) {
                    VideoItem media = new VideoItem();
                    media.setSelected(false);
                    media.setPath(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                    media.setDateAdded(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
                    mediaFiles.add(media);
                }
            }
        }
        // Closes the cursor whenever one was returned, including an empty one.
        if (cur != null) {
            cur.close();
        }
        return mediaFiles;
    }

    public static List<BucketInfo> getBucketFolders(Context context) {
        List<BucketInfo> bucketFolders = new ArrayList<>();
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " " + "DESC";
        // Holds the ids already emitted; lookups are linear, so each row costs time in proportion
        // to the folders found so far.
        List<String> seenBucketIds = new ArrayList<>();

        CursorLoader cursorLoader = new CursorLoader(
            context,
            getMediaUri(),
            getProjection(),
            getSelection(), null,
            sortOrder
        );

        try {
            Cursor cur = cursorLoader.loadInBackground();
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String bucketName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                    // BUCKET_DISPLAY_NAME can be null for a row; requireNonNull throws if the path
                    // has no parent, and the catch below then ends the scan, returning the folders
                    // gathered so far.
                    if (bucketName == null) {
                        // Fall back to the name of the file's parent folder
                        bucketName = Objects.requireNonNull(new File(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))).getParentFile()).getName();
                    }
                    String bucketId = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_ID));
                    // Because rows arrive newest first, the first non-GIF row of a folder supplies
                    // its cover path and date, and a folder whose rows all have GIF paths never
                    // appears.
                    if (!seenBucketIds.contains(bucketId) &&
                        !cur.getString(cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)).contains(".gif")) {
                        BucketInfo bucketFolder = new BucketInfo();
                        bucketFolder.setBucketId(bucketId);
                        bucketFolder.setPath(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                        bucketFolder.setBucketName(bucketName);
                        bucketFolder.setDateAdded(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
                        // The count comes from a separate query that also counts GIF paths, so it
                        // can exceed the size of the list getVideosInBucket returns for the same
                        // folder.
                        bucketFolder.setCount(String.valueOf(countVideosInBucket(context, bucketId)));
                        bucketFolders.add(bucketFolder);
                        seenBucketIds.add(bucketId);
                    }
                }
            }
            if (cur != null) {
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorts by DATE_ADDED as text, descending and ignoring case, not as numbers: "999"
        // compares above "1000" because '9' is greater than '1'. A null date becomes the text
        // "null".
        Collections.sort(bucketFolders, (first, second) -> String.valueOf(second.getDateAdded()).compareToIgnoreCase(String.valueOf(first.getDateAdded())));
        return bucketFolders;
    }

    /**
     * Counts matching rows by stepping through the cursor; no sort order is passed because only
     * the total matters. Returns 0 when no cursor or an empty one comes back.
     */
    public static int countVideosInBucket(Context context, String bucketId) {
        CursorLoader cursorLoader = new CursorLoader(
            context,
            getMediaUri(),
            getProjection(),
            getSelection() + " AND " +
                MediaStore.Files.FileColumns.BUCKET_ID + " like?",
            new String[]{bucketId}, null
        );
        Cursor cur = cursorLoader.loadInBackground();

        int count = 0;
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                count++;
            }
        }
        if (cur != null) {
            cur.close();
        }
        return count;
    }

    private static String[] getProjection() {
        String[] projection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_ID
        };
        return projection;
    }

    private static Uri getMediaUri() {
        // Uses the "external" volume name for every query here.
        return MediaStore.Files.getContentUri("external");
    }

    private static String getSelection() {
        // Compares the media type column to the image constant, so only rows MediaStore marks as
        // images match in every query in this class.
        return MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    }
}
