/*
 * Plays a looping preview of the selected trending video and offers two actions. One downloads the
 * video's asset zip to start creating; the other downloads the rendered video to share it.
 * onCreate takes the video from BaseVideoActivity.selectedVideo, and loadVideoData reports a watch
 * and starts ResolveVideoTask, which prefers a local output.mp4 before initPlayer builds the
 * ExoPlayer. Both buttons set shareMode and go through onDownloadClick to loadVideo. loadVideo
 * either reuses a file already on disk or starts DownloadVideoTask behind a progress dialog. Its
 * onPostExecute unzips the assets and opens the create flow, or shares the video, or deletes a
 * partial file and resets downloadActive.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.pesonal.adsdk.AppManage;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import statusvideo.magicvideomaker.magic.ly.Common.Service.APICallClass;
import statusvideo.magicvideomaker.magic.ly.Common.Service.TrendingVideoListResponse;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ZipUtils;

public class VideoPlayActivity extends BaseVideoActivity {
    /**
     * Cleared in onDestroy together with delayHandler.
     */
    Handler handler2 = new Handler();
    DefaultHttpDataSource.Factory dataSourceFactory;
    MediaSource mediaSource;
    TrackSelector trackSelector;
    ExtractorsFactory extractorsFactory;
    ExoPlayer player;
    ProgressBar loader;
    Dialog downloadDialog;
    Button fullPlayerButton;
    ImageView pauseButton;
    ImageView playButton;
    PlayerView playerView;
    RelativeLayout createButton;
    ImageView backIcon;
    RoundedHorizontalProgressBar progressBar;
    TextView progressText;
    /**
     * Window index and position passed to seekTo; playback returns to position 0 of this window
     * when it ends.
     */
    int windowIndex = 0;
    Handler delayHandler = new Handler();
    ImageView downloadImage;
    String videoName = "";
    /**
     * Toggle state for togglePlayPause; starts true because initPlayer sets play-when-ready.
     */
    boolean playing = true;
    /**
     * Set on the first STATE_READY, so the create and back buttons are revealed once.
     */
    boolean started = false;
    long positionMs = 0;
    /**
     * Starts as the intent extra. loadVideoData replaces it with the remote URL, and
     * ResolveVideoTask may replace it again with a local output.mp4 path.
     */
    String videoPath = "";
    TrendingVideoListResponse.Video video;
    LinearLayout bannerContainer;
    TextView noSpaceText;

    /**
     * Written on the main thread by the dialog's cancel button and read by the download loop on
     * the task's worker thread on each pass. onPostExecute sets it back to true after a stopped or
     * failed download.
     */
    private boolean downloadActive = true; //This is used to cancel the video download

    /**
     * Static target of the share download: the download directory plus videoName plus ".mp4", set
     * on each loadVideo call and read by the share callbacks.
     */
    private static String pendingSharePath;

    @SuppressLint("Range")
    private boolean hasStoragePermission() {
        // Both read and write grants must be present; either one missing makes onDownloadClick
        // show a toast.
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return read == PackageManager.PERMISSION_GRANTED &&
                write == PackageManager.PERMISSION_GRANTED;
    }

       /**
        * Selects the branch in loadVideo and DownloadVideoTask.onPostExecute: false means create
        * (asset zip), true means share (rendered mp4). The button handlers set it just before
        * onDownloadClick, and onPostExecute resets it to false after a share download.
        */
       private boolean shareMode = false;
           public void loadVideo(){
               // Reports this video id through APICallClass on every request, before any file
               // check.
               APICallClass.getInstance().setVideoCount(String.valueOf(video.getId()));
                   // Stops playback so the preview does not keep running under the dialog or the
                   // next screen.
                   if (player != null){
                       player.setPlayWhenReady(false);
                   }
                   String savePath = AppUtils.getAppFolderPath(this);
                   String videoFilePath = videoName;

                   // Computed in both modes, so pendingSharePath always belongs to the current
                   // video.
                   pendingSharePath = AppDirectories.getDownloadDirectory(this)+videoName+".mp4";
                   // Three cases. In create mode, an existing unzipped folder skips the download.
                   // In share mode, an existing mp4 in the download directory is shared after an
                   // interstitial. Otherwise the progress dialog opens and a download starts.
                   if (new File(savePath+videoFilePath).exists() && !shareMode){
                       openCreateVideo(video);
                   }else if (new File(pendingSharePath).exists() && shareMode){
                       AppManage.getInstance(this).show_INTERSTIAL(this, new AppManage.MyCallback() {
                           @Override
                           public void callbackCall() {

                               try {
                                       shareVideo(pendingSharePath);

                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       },AppManage.app_innerClickCntSwAd);

                   } else {
                       downloadDialog.show();
                       String videoDirectory = AppDirectories.getDownloadDirectory(this);
                       // Download directory plus the bare folder name, with no extension; used
                       // only for the asset zip in create mode.
                       String videoSaveAddress = videoDirectory+videoFilePath;
                       if (shareMode){
                           APICallClass.getInstance().setVideoDownloadCount(String.valueOf(video.getId()));
                           // The share download writes straight to pendingSharePath; the
                           // percentage is computed against getAssetsSize().
                           DownloadVideoTask downloadVideoTask = new DownloadVideoTask(video.getNewVideo(), pendingSharePath,progressText, video.getAssetsSize(), progressBar,downloadDialog);
                           downloadVideoTask.execute();
                       }else {
                           // Create mode downloads the assets to the download directory;
                           // onPostExecute then passes that file to ZipUtils.unzipFile and deletes it.
                           DownloadVideoTask downloadVideoTask = new DownloadVideoTask(video.getNewAssets(), videoSaveAddress ,progressText, video.getAssetsSize(), progressBar,downloadDialog);
                           downloadVideoTask.execute();
                       }
               }
           }
    void exitPlayer(){
        // pausePlayer runs first and posts a delayed icon hide; then the player is stopped and
        // released before the activity finishes.
        pausePlayer();
        if (player!=null){
            player.setPlayWhenReady(false);
            if (player !=null){
                player.stop();
                player.release();
            }
        }
        finish();
    }

    void togglePlayPause(){
        // Flips the flag first, then calls the matching method, so the flag and the player state
        // stay in step.
        if(playing){
            playing = false;
            pausePlayer();
        }else{
            playing = true;
            resumePlayer();
        }
    }

    /**
     * Storage permission is not requested here; without both grants only a toast appears. When
     * AppUtils.isNetworkAvailable returns false, tapping the dialog dismisses it and retries this
     * method, so the dialog returns until the check passes.
     */
    void onDownloadClick(){
        if (hasStoragePermission()) {
            // A valid network is required before loadVideo, since both branches may download.
            if (AppUtils.isNetworkAvailable(this)) {
                loadVideo();
            } else {
                final Dialog dialog = new Dialog(VideoPlayActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_nointernet);
                dialog.findViewById(R.id.dialog_ll).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        onDownloadClick();
                    }
                });

                dialog.show();
            }
        }else {
            Toast.makeText(this, getString(R.string.no_permission_text), Toast.LENGTH_SHORT).show();
        }
    }

    void pausePlayer(){

        if (player != null){

            // Shows the play icon as a short cue; the runnable posted below hides it after 1000
            // ms.
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
            // Posted on a new Handler, not handler2 or delayHandler, so it is independent of the
            // handlers cleared in onDestroy.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(View.GONE);
                }
            },1000);
        }
    }


    /**
     * Mirror of pausePlayer: the pause icon flashes for one second. Does nothing when player is
     * null.
     */
    void resumePlayer(){
        if (player == null) return;
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        player.setPlayWhenReady(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseButton.setVisibility(View.GONE);
            }
        },1000);
    }

    void showPlayIcon(){
        // Unlike pausePlayer, nothing is posted, so the play icon stays visible after playback
        // ends.
        if (player != null) {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Does nothing when video is null, leaving downloadDialog null.
     */
    public void initDownloadDialog() {
        if (this.video != null) {
            // Built once from onCreate. progressBar and progressText are bound to views inside
            // this dialog, and DownloadVideoTask later updates those same views.
            Dialog dialog = new Dialog(this);
            this.downloadDialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.downloadDialog.setContentView(R.layout.download_dialog);
            this.downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.downloadDialog.setCanceledOnTouchOutside(false);
            this.downloadDialog.setCancelable(false);
            ((TextView) this.downloadDialog.findViewById(R.id.tv_effect_name)).setText(this.video.getTitle());
            this.progressBar = this.downloadDialog.findViewById(R.id.rh_progress_bar);
            this.progressText = this.downloadDialog.findViewById(R.id.download_progress);
            downloadImage = this.downloadDialog.findViewById(R.id.downloadImg);
            bannerContainer = downloadDialog.findViewById(R.id.banner_container);
            noSpaceText = this.downloadDialog.findViewById(R.id.txtNoSpace);
            // Fills the dialog's banner container with a native ad through AppManage.
            AppManage.getInstance(this).show_NATIVE(bannerContainer,noSpaceText,AppManage.ADMOB_N1,AppManage.FACEBOOK_N1);
            Glide.with(this).load(R.raw.download).into(downloadImage);
            // downloadActive is cleared before cancel(), so the loop sees it on its next read.
            this.downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    VideoPlayActivity.this.downloadActive = false;
                    VideoPlayActivity.this.downloadDialog.cancel();
                }
            });
        }
    }

    void initPlayer(){
        try {
            // Meter that ignores listeners, has no transfer listener and always estimates a
            // bitrate of 0.
            BandwidthMeter bandwidthMeter = new BandwidthMeter() {
                @Override
                public void addEventListener(Handler handler, BandwidthMeter.EventListener eventListener) {
                }

                @Override
                public void removeEventListener(BandwidthMeter.EventListener eventListener) {
                }

                @Override
                public TransferListener getTransferListener() {
                    return null;
                }

                @Override
                public long getBitrateEstimate() {
                    return 0;
                }
            };
            // Any exception while building the selector or player is caught and ignored.
            trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());
            player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        }catch (Exception e){
        }
        dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent("exoplayer_video");
        extractorsFactory  = new DefaultExtractorsFactory();
        // videoPath is either a local file path from ResolveVideoTask or the intent, or the remote
        // URL.
        Uri uri = Uri.parse(videoPath);

        // A path that exists as a file is read through DefaultDataSource. Anything else, such as
        // an http URL, goes through the HTTP factory with the user agent "exoplayer_video".
        if(new File(uri.toString()).exists()){
            mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(this), new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
        }else {
            mediaSource = new ProgressiveMediaSource.Factory(
                    dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        playerView.setPlayer(player);
        // true resets the playback position to the start of the new source.
        player.setMediaSource(mediaSource, true);
        player.prepare();
        // Loops the single item endlessly.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);
        // setPlayerListener also repeats the seek, source and prepare steps once the listener is
        // attached.
        setPlayerListener();
    }

    public void setPlayerListener() {
        player.addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlayerError(PlaybackException error) {


            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {

            }

           

            // The loader is shown only while buffering. INVISIBLE keeps its layout space, so the views
            // around it do not shift.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_BUFFERING) {
                            // Show the loader while buffering

                    loader.setVisibility(View.VISIBLE);

                } else {
                    // Hide the loader
                    loader.setVisibility(View.INVISIBLE);
                }

                try {

                        if (player != null) {
                            switch (playbackState) {
                                // Buffering needs no work here; the loader was already handled
                                // above.
                                case Player.STATE_BUFFERING:

                                    break;
                                case Player.STATE_READY:
                                    // The first READY with a known video reveals the create and
                                    // back buttons; started stops this from repeating.
                                    if (!started && video != null) {
                                        started = true;
                                        createButton.setVisibility(View.VISIBLE);
                                        backIcon.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case Player.STATE_ENDED:
                                    // On end, rewinds to position 0 of windowIndex, stops, and
                                    // leaves the play icon showing.
                                    if (player == null) {
                                        return;
                                    } else {
                                        positionMs = 0;
                                        player.seekTo(windowIndex, positionMs);
                                        player.setPlayWhenReady(false);
                                        showPlayIcon();
                                    }
                                    break;

                            }
                        }
                } catch (Error e) {

                    String error = "" + e.getMessage();

                }

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onTracksChanged(Tracks tracks) {


            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }
        });
        // Repeats the seek, setMediaSource and prepare from initPlayer, now with the listener
        // attached.
        player.seekTo(windowIndex, positionMs);
        player.setMediaSource(mediaSource, true);
        player.prepare();
    }

    void loadVideoData(final TrendingVideoListResponse.Video videoToPlay){
        // Without a network, a non-cancelable dialog appears; tapping it dismisses the dialog and
        // retries with the same video, so the screen waits until the check passes.
        if (AppUtils.isNetworkAvailable(this)) {
            // Reports a watch, then sets the remote URL as the default source before the local
            // lookup.
            APICallClass.getInstance().setVideoWatchCount(String.valueOf(videoToPlay.getId()));
            videoPath = videoToPlay.getNewVideo();
            // The task's onPostExecute calls initPlayer, so the player is built only after the
            // folder lookup finishes on a worker thread.
            new ResolveVideoTask().execute();
        } else {
            final Dialog dialog = new Dialog(VideoPlayActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nointernet);
            dialog.setCancelable(false);
            dialog.findViewById(R.id.dialog_ll).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    loadVideoData(videoToPlay);
                }
            });

            dialog.show();
        }
    }
    @SuppressLint("StaticFieldLeak")
    class DownloadVideoTask extends AsyncTask<String, String, String> {
        String outputPath;
        String url;
        TextView progressText;
        /**
         * Expected byte count, used as the base for the percentage.
         */
        int totalSize;
        /**
         * Holds the last read() result. -1 means the stream ended, which every success branch
         * requires; a stopped loop leaves a positive count here.
         */
        int bytesRead;
        RoundedHorizontalProgressBar progressBar;
        Dialog dialog;

        DownloadVideoTask(String videoUrl, String filePath, TextView progressText, int totalSize, RoundedHorizontalProgressBar progressBar, Dialog dialog) {
            this.outputPath = filePath;
            this.url = videoUrl;
            this.progressText = progressText;
            this.totalSize = totalSize;
            this.progressBar = progressBar;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The returned length is discarded; progress uses totalSize instead.
                connection.getContentLength();
                // Reads through url.openStream(), which opens its own connection, buffered in 8192
                // bytes and copied in 1024-byte chunks.
                InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                OutputStream fileOutputStream = new FileOutputStream(this.outputPath);
                byte[] buffer = new byte[1024];
                long total = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    this.bytesRead = read;
                    // The loop ends at end of stream or when downloadActive turns false. Either
                    // way the streams are flushed and closed, and any partial file stays on disk
                    // for onPostExecute.
                    if (read != -1 && VideoPlayActivity.this.downloadActive) {
                        total += this.bytesRead;
                        // total is a long, so 100 * total does not overflow int. Example: 512000
                        // bytes read of a totalSize of 1024000 gives 100 * 512000 / 1024000 = 50.
                        publishProgress("" + ((int) ((100 * total) / totalSize)));
                        fileOutputStream.write(buffer, 0, this.bytesRead);
                    }else {
                        break;
                    }
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                return null;
            } catch (Exception e) {
                String error = "" + e.getMessage();

                // On any exception the task returns null; a file already created stays for
                // onPostExecute to inspect.
                return null;
            }
        }

        @Override // android.os.AsyncTask
        protected void onProgressUpdate(String... values) {
            try {
                // Values above 100, such as when more bytes arrive than totalSize, are clamped to
                // 100.
                if (Integer.parseInt(values[0]) <= 100) {
                    this.progressBar.setProgress(Integer.parseInt(values[0]));
                    this.progressText.setText(Integer.parseInt(values[0]) + "%");
                } else {
                    this.progressBar.setProgress(100);
                    this.progressText.setText("100%");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar and text belong to the reused dialog, so a second download starts again from
            // 0%.
            this.progressBar.setProgress(0);
            this.progressText.setText("0%");
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(String str) {
            File file = new File(this.outputPath);
            if (shareMode) {
                // Reset first, so the next button press decides the mode afresh.
                shareMode = false;
                // Share succeeds only when the file exists, the user did not cancel, and the last
                // read reached -1.
                if (file.exists() && VideoPlayActivity.this.downloadActive && this.bytesRead == -1) {
                    dialog.dismiss();
                    // In share mode outputPath already equals pendingSharePath; it is reassigned
                    // before the callback reads it.
                    pendingSharePath = this.outputPath;

                    AppManage.getInstance(VideoPlayActivity.this).show_INTERSTIAL(VideoPlayActivity.this, new AppManage.MyCallback() {
                        @Override
                        public void callbackCall() {

                            try {
                                shareVideo(pendingSharePath);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },AppManage.app_innerClickCntSwAd);

                } else if (!new File(this.outputPath).exists()) {
                    // No file was made: the flag is reset for the next download and the dialog
                    // closes.
                    VideoPlayActivity.this.downloadActive = true;
                    dialog.dismiss();
                } else {
                    // The file exists but is incomplete or was cancelled: it is deleted, and the
                    // bar is reset for the next try.
                    VideoPlayActivity.this.downloadActive = true;
                    this.progressBar.setProgress(0);
                    this.progressText.setText("0 %");
                    new File(this.outputPath).delete();
                    dialog.dismiss();
                }
            } else if (file.exists() && VideoPlayActivity.this.downloadActive && file.length() == VideoPlayActivity.this.video.getAssetsSize().intValue() && this.bytesRead == -1) {
                try {

                            // Unzips into the app folder under videoName plus a separator, the
                            // same folder loadVideo checks before downloading again; the zip is
                            // then deleted.
                            ZipUtils.unzipFile(this.outputPath, AppUtils.getAppFolderPath(VideoPlayActivity.this) + VideoPlayActivity.this.videoName + File.separator);
                            new File(this.outputPath).delete();

                            AppManage.getInstance(VideoPlayActivity.this).show_INTERSTIAL(VideoPlayActivity.this, new AppManage.MyCallback() {
                                @Override
                                public void callbackCall() {
                                  // openCreateVideo stores the video as selectedVideo and opens
                                  // the photo chooser.
                                  openCreateVideo(video);
                                }
                            },AppManage.app_innerClickCntSwAd);

                            this.dialog.dismiss();
                } catch (Error e) {
                    String error = "" + e.toString();

                }

            } else if (!new File(this.outputPath).exists()) {
                // No file was made: the flag is reset and the dialog closes.
                VideoPlayActivity.this.downloadActive = true;
                dialog.dismiss();
            } else {
                // The size did not match, the download was cancelled or the read was incomplete:
                // the zip is deleted, the bar reset and the dialog closed.
                VideoPlayActivity.this.downloadActive = true;
                this.progressBar.setProgress(0);
                this.progressText.setText("0 %");
                new File(this.outputPath).delete();
                dialog.dismiss();
            }
        }
    }
    public void shareVideo(String path) {

        // The authority is the package name plus ".Provider". The file must lie inside a path that
        // provider exposes, or getUriForFile throws IllegalArgumentException, which the calling
        // callbacks catch.
        Uri videoUri = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".Provider", new File(path));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        shareIntent.setType("video/*");
        String videoSubject="share an Video";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, videoSubject);
        // The extra text is AppConstants.shareMessage, a space, then appStoreUrl.
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.shareMessage + " " + AppConstants.appStoreUrl);
        startActivity(Intent.createChooser(shareIntent, "Share File Using!"));

    }


    //Looks for an already created output.mp4 of the selected video, then starts the player
     private class ResolveVideoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (video != null){
                // videoName is assigned here from the asset URL through AppUtils.getFolderName,
                // and loadVideo depends on it for every file path.
                videoName = AppUtils.getFolderName(video.getNewAssets());
                String savePath = AppUtils.getAppFolderPath(VideoPlayActivity.this);
                String videoPath = savePath+videoName;
                File videoFile = new File(videoPath);
                // If the video's folder exists, the first file named output.mp4 replaces
                // videoPath, so a previously made video plays from disk.
                if (videoFile.exists()){
                    File[] files = videoFile.listFiles();
                    for (File file : files) {
                        if (file.getName().equals("output.mp4")) {
                            VideoPlayActivity.this.videoPath = file.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the lookup, where creating the player and touching
            // views is allowed.
            initPlayer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        AppManage.getInstance(VideoPlayActivity.this).show_BANNER(findViewById(R.id.banner_container),findViewById(R.id.txtNoSpace),AppManage.ADMOB_B1,AppManage.FACEBOOK_NB1);
        loader =  findViewById(R.id.pb_loader);
        pauseButton =  findViewById(R.id.iv_pause);
        playButton =  findViewById(R.id.iv_play);
        playerView =  findViewById(R.id.pv_video_player);
        createButton =  findViewById(R.id.create_button);
        backIcon =  findViewById(R.id.ib_icon_back);
        fullPlayerButton =  findViewById(R.id.bt_full_player);

        // Keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Relies on the opening screen having set the static selection before starting this
        // activity.
        this.video = BaseVideoActivity.selectedVideo;
        videoPath = getIntent().getStringExtra(AppConstants.savedFilePathKey);
        loadVideoData(video);
        // Must come after video is assigned, because the dialog is skipped when video is null;
        // loadVideo later shows it.
        initDownloadDialog();

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create button takes the asset-zip path.
                shareMode = false;
                 onDownloadClick();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The back icon takes the share path, downloading the rendered mp4.
                 shareMode = true;
                onDownloadClick();
            }
        });

        fullPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The full-screen button toggles between play and pause.
                 togglePlayPause();
            }
        });
    }

    @Override
    protected void onDestroy() {
         super.onDestroy();
        // Clears pending work on both handlers; the one-second icon hides use their own handlers.
        handler2.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
         // Replaces the default back action: the player is stopped and released, then the activity
         // finishes.
         exitPlayer();
    }

    @Override
    protected void onPause() {
         super.onPause();
        // Pauses whenever the activity leaves the foreground; the playing flag is left unchanged.
        pausePlayer();
    }

    @Override
    protected void onStop() {
         super.onStop();
    }

}
