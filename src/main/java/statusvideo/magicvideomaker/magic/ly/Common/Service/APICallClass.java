package statusvideo.magicvideomaker.magic.ly.Common.Service;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The template server's list and count calls, through APIClient. Callbacks arrive on the main
 * thread.
 */
public class APICallClass {
    private static APICallClass instance;

    public interface APIVideoListCallback {
        void onFailure(String message);

        void onResponse(TrendingVideoListResponse response, String message);
    }

    public static synchronized APICallClass getInstance() {
        if (instance == null) {
            instance = new APICallClass();
        }
        return instance;
    }

    private APIInterface service() {
        return APIClient.getSlideshowClient().create(APIInterface.class);
    }

    /**
     * One page of templates of category catId ("0" for all), in the order of sort (1 random, 2 hot,
     * 3 newest, 4 oldest). The response's count is the number of pages.
     */
    public void getVideoList(String catAreaId, String sort, String catId, String page, String search, final APIVideoListCallback callback) {
        service().getVideoList(catAreaId, sort, catId, page, search).enqueue(new Callback<TrendingVideoListResponse>() {
            @Override
            public void onResponse(Call<TrendingVideoListResponse> call, Response<TrendingVideoListResponse> response) {
                if (response.isSuccessful()) {
                    callback.onResponse(response.body(), response.message());
                } else {
                    callback.onFailure(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<TrendingVideoListResponse> call, Throwable t) {
                callback.onFailure(String.valueOf(t.getMessage()));
            }
        });
    }

    /** Counts a use of the template (create or share). */
    public void setVideoCount(String id) {
        count("video", id);
    }

    public void setVideoDownloadCount(String id) {
        count("download", id);
    }

    public void setVideoWatchCount(String id) {
        count("watch", id);
    }

    private void count(String type, String id) {
        service().setCount(type, id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
