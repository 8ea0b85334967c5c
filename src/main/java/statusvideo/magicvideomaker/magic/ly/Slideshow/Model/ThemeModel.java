/*
 * Gson model for a JSON response made of code, flag, message and a data list of Datum entries.
 * Each Datum holds an asset reference and its size, ids, a name, a status, a thumbnail reference
 * and a title. Every field binds to its JSON key via @SerializedName, and @Expose has effect only
 * if Gson is configured to require it. Keys missing from the response leave the matching fields
 * null.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeModel
{
    @SerializedName("code")
    @Expose
    private Integer code;
    /**
     * Left null when the response lacks "data", so callers must test getData for null first.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data;
    /**
     * Boxed Boolean, so a missing "flag" is null and an unchecked unboxing throws
     * NullPointerException.
     */
    @SerializedName("flag")
    @Expose
    private Boolean flag;
    @SerializedName("message")
    @Expose
    private String message;
    
    public ThemeModel() {
        this.data = null;
    }
    
    public Integer getCode() {
        return this.code;
    }
    
    public List<Datum> getData() {
        return this.data;
    }
    
    public Boolean getFlag() {
        return this.flag;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    public void setCode(final Integer code) {
        this.code = code;
    }
    
    public void setData(final List<Datum> data) {
        this.data = data;
    }
    
    public void setFlag(final Boolean flag) {
        this.flag = flag;
    }
    
    public void setMessage(final String message) {
        this.message = message;
    }
    
    /**
     * Non-static inner class, so each Datum instance references an enclosing ThemeModel.
     */
    public class Datum
    {
        @SerializedName("assets")
        @Expose
        private String assets;
        @SerializedName("assets_size")
        @Expose
        private Integer assetsSize;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("masterapp_id")
        @Expose
        private Integer masterappId;
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * Boxed Integer, so a missing "status" is null; comparing it with == against an int
         * unboxes it and throws.
         */
        @SerializedName("status")
        @Expose
        private Integer status;
        @SerializedName("thumbnail")
        @Expose
        private String thumbnail;
        @SerializedName("title")
        @Expose
        private String title;

        public String getAssets() {
            return this.assets;
        }

        public Integer getAssetsSize() {
            return this.assetsSize;
        }

        public Integer getId() {
            return this.id;
        }

        public Integer getMasterappId() {
            return this.masterappId;
        }

        public String getName() {
            return this.name;
        }

        public Integer getStatus() {
            return this.status;
        }

        public String getThumbnail() {
            return this.thumbnail;
        }

        public String getTitle() {
            return this.title;
        }

        public void setAssets(final String assets) {
            this.assets = assets;
        }

        public void setAssetsSize(final Integer assetsSize) {
            this.assetsSize = assetsSize;
        }

        public void setId(final Integer id) {
            this.id = id;
        }

        public void setMasterappId(final Integer masterappId) {
            this.masterappId = masterappId;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setStatus(final Integer status) {
            this.status = status;
        }

        public void setThumbnail(final String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setTitle(final String title) {
            this.title = title;
        }
    }
}
