/*
 * Holds a JSON response made of a count and a list of Video records. Gson fills the private fields
 * by reflection using the @SerializedName keys, and the getters and setters only pass values
 * through.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Numeric fields are boxed Integer rather than int, so a key absent from the JSON stays null
 * instead of becoming 0, and callers must null-check before unboxing.
 */
public class TrendingVideoListResponse {

    @SerializedName("count")
    @Expose
    private Integer count;
    /**
     * Stays null, not an empty list, when the "videos" key is missing from the JSON or is null
     * there.
     */
    @SerializedName("videos")
    @Expose
    private List<Video> videos = null;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    /**
     * Being static and nested lets Gson create instances without an enclosing
     * TrendingVideoListResponse object.
     */
    public static class Video {

        @SerializedName("crop_height")
        @Expose
        private Integer cropHeight;
        @SerializedName("crop_width")
        @Expose
        private Integer cropWidth;
        @SerializedName("height")
        @Expose
        private Integer height;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * The Java names differ from the underscored JSON keys; for example, "new_assets" fills
         * newAssets. Renaming a Java field is harmless, but changing an annotation string breaks
         * the binding.
         */
        @SerializedName("new_assets")
        @Expose
        private String newAssets;
        @SerializedName("new_video")
        @Expose
        private String newVideo;
        /**
         * The key "newthumbnail" has no underscore, so the field keeps the same spelling.
         */
        @SerializedName("newthumbnail")
        @Expose
        private String newthumbnail;
        @SerializedName("no_of_image")
        @Expose
        private Integer noOfImage;

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("width")
        @Expose
        private Integer width;
        @SerializedName("duration")
        @Expose
        private Integer duration;
        /**
         * As with the other Integer fields, a non-integer JSON value such as 12.5 makes Gson throw
         * while parsing, and the whole response fails.
         */
        @SerializedName("assets_size")
        @Expose
        private Integer assetsSize;

        public Integer getAssetsSize() {
            return assetsSize;
        }

        public void setAssetsSize(Integer assetsSize) {
            this.assetsSize = assetsSize;
        }

        public Integer getCropHeight() {
            return cropHeight;
        }

        public void setCropHeight(Integer cropHeight) {
            this.cropHeight = cropHeight;
        }

        public Integer getCropWidth() {
            return cropWidth;
        }

        public void setCropWidth(Integer cropWidth) {
            this.cropWidth = cropWidth;
        }

        public Integer getHeight() {
            return height;
        }

        public void setHeight(Integer height) {
            this.height = height;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNewAssets() {
            return newAssets;
        }

        public void setNewAssets(String newAssets) {
            this.newAssets = newAssets;
        }

        public String getNewVideo() {
            return newVideo;
        }

        public void setNewVideo(String newVideo) {
            this.newVideo = newVideo;
        }

        public String getNewthumbnail() {
            return newthumbnail;
        }

        public void setNewthumbnail(String newthumbnail) {
            this.newthumbnail = newthumbnail;
        }

        public Integer getNoOfImage() {
            return noOfImage;
        }

        public void setNoOfImage(Integer noOfImage) {
            this.noOfImage = noOfImage;
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getWidth() {
            return width;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }

        public Integer getDuration() {
            return duration;
        }

        public void setDuration(Integer duration) {
            this.duration = duration;
        }
    }
}
