/*
 * Declares the template server's calls for Retrofit: each method returns a Call that callers
 * enqueue or execute, and its parameters become the path segment or URL query under the shown
 * route. The theme, sticker and music lists are requested per package name and mapped by Gson into
 * their model classes.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Service;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.MusicModel;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.StickerModel;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.ThemeModel;

/**
 * The server's calls, relative to APIClient's base URL.
 */
public interface APIInterface {

    /**
     * Every parameter is a String; Retrofit leaves a null query value out of the URL.
     */
    @GET("api/videos")
    Call<TrendingVideoListResponse> getVideoList(@Query("cat_area_id") String catAreaId, @Query("sort") String sort, @Query("cat_id") String catId, @Query("page") String page, @Query("search") String search);

    /**
     * type is "video", "download" or "watch".
     */
    @GET("api/count/{type}")
    Call<ResponseBody> setCount(@Path("type") String type, @Query("id") String id);

    @GET("api/themes")
    Call<ThemeModel> getThemeData(@Query("package") String packageName);

    @GET("api/stickers")
    Call<StickerModel> getStickerData(@Query("package") String packageName);

    @GET("api/music")
    Call<MusicModel> getMusicData(@Query("package") String packageName);
}
