/*
 * Holds one media folder for a folder listing: its id and name, the path and added date of a file
 * inside it, and the file count, all kept as strings.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Utils;

public class BucketInfo {
    String path;
    String bucketName;
    String bucketId;
    /**
     * As filled by MediaStoreUtils, this is the date of the newest non-GIF file in the folder, and
     * count holds the decimal text of countVideosInBucket.
     */
    String dateAdded;
    String count;

    public String getCount() {
        return count;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getPath() {
        return path;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
