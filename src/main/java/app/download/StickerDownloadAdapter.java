/*
 * Lists downloadable stickers in a RecyclerView with native ad rows mixed in, and downloads the
 * chosen sticker as a zip. A tap opens a premium dialog. When the rewarded-video callback reports
 * the ad loaded or shown and the network is up, the adapter stores the row position, builds the
 * download dialog and starts StickerDownloadTask. The task streams the zip into the download
 * directory and publishes percentages to the dialog's views. On success it unzips into a
 * per-sticker folder under the sticker directory, shows an interstitial and returns the sticker
 * name to the activity. The adapter fields position, downloadActive and the dialog views hold one
 * download's state, and the click path, the cancel button and the task all share them.
 */
package app.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pesonal.adsdk.AppManage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Custom.LoadingDialog;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ZipUtils;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.DownlaodTheme;

public class StickerDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows as shown: the caller's items with ad placeholder items mixed in, built once in the
     * constructor.
     */
    private List<DownlaodTheme> stickers = new ArrayList<>();
    private Activity activity;
    /**
     * Cleared by the dialog's cancel button and checked by the download loop on each chunk;
     * onPostExecute sets it back to true after a failed or cancelled run.
     */
    private boolean downloadActive = true;
    private Dialog downloadDialog;
    /**
     * Index into stickers of the row being downloaded. It is set in the rewarded-video callback
     * and read by showDownloadDialog and onPostExecute for the sticker name.
     */
    private int position;
    /**
     * Overwritten on every bind of a sticker row, then set again to the tapped row just before a
     * download starts.
     */
    private DownlaodTheme selectedSticker;
    /**
     * Progress views that showDownloadDialog finds in the dialog; onProgressUpdate writes to them,
     * so they point at the latest dialog.
     */
    private SeekBar progressBar;
    private TextView progressEndText;
    private TextView progressText;
    private LoadingDialog loadingDialog;

    public StickerDownloadAdapter(Activity activity, List<DownlaodTheme> list) {
        // Insert an ad placeholder item every MyApplication.defaultSpeed stickers, or one at the end for short lists
        List<DownlaodTheme> stickerNew = new ArrayList<>();
        // Example with defaultSpeed 3 and seven items s0..s6: i=0 adds s0 with no ad because the
        // new list is empty. i=3 and i=6 meet i % 3 == 0 and add an ad before their item, giving
        // s0 s1 s2 ad s3 s4 s5 ad s6. No ad follows the last item.
        if(list.size()> MyApplication.defaultSpeed){
            for (int i = 0; i < list.size(); i++) {
                if (!(stickerNew.size() == 0 || i % MyApplication.defaultSpeed != 0)) {
                    DownlaodTheme adRow = new DownlaodTheme();
                    adRow.setType("ad");
                    stickerNew.add(adRow);
                }
                stickerNew.add(list.get(i));
            }
        }else{
            // With at most defaultSpeed items, including none, a single ad row goes at the end, so
            // an empty list shows just the ad.
            stickerNew.addAll(list);
            DownlaodTheme adRow = new DownlaodTheme();
            adRow.setType("ad");
            stickerNew.add(adRow);
        }
        stickers.clear();
        stickers.addAll(stickerNew);

        this.activity = activity;
        // Kept non-cancelable; onPreExecute closes it when a download begins.
        this.loadingDialog = new LoadingDialog();
        this.loadingDialog.setCancelable( false);

    }

    /**
     * Downloads one zip from url to destPath on a background thread. bytesRead is shared between
     * the background loop and onPostExecute. It ends as -1 only when the stream reached its end,
     * which is how a full download is told apart from a cancelled one.
     */
    @SuppressLint("StaticFieldLeak")
    class StickerDownloadTask extends AsyncTask<String, String, String> {

        Dialog dialog;
        int bytesRead;
        String destPath;
        /**
         * Expected size in bytes, used only to turn bytes read into a percentage. It must be
         * non-zero, since the division in the loop would throw and the catch would end the
         * download.
         */
        int fileSize;
        TextView statusText;
        String url;

        StickerDownloadTask(String url, String destPath, TextView statusText, int fileSize, Dialog dialog) {
            this.destPath = destPath;
            this.url = url;
            this.statusText = statusText;
            this.fileSize = fileSize;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(this.url);
                // Connecting first makes a bad URL or unreachable host fail here, before the
                // destination file is created, so onPostExecute finds no file.
                url.openConnection().connect();
                // Both streams close when the block ends, also when a read or write throws.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(this.destPath)) {
                    byte[] data = new byte[1024];
                    long total = 0;
                    // The read happens before downloadActive is checked, so after a cancel one
                    // more chunk is read but not written. In that case bytesRead keeps that
                    // chunk's size rather than -1. The loop ends either at end of stream or on
                    // cancel.
                    while ((this.bytesRead = input.read(data)) != -1 && downloadActive) {
                        total += this.bytesRead;
                        // Percent so far, computed in long before the int cast. With fileSize
                        // 2,000,000 and total 500,000 this is 100 * 500000 / 2000000 = 25. It goes
                        // above 100 when more bytes arrive than fileSize states; onProgressUpdate
                        // caps the display at 100.
                        publishProgress("" + ((int) ((100 * total) / this.fileSize)));
                        output.write(data, 0, this.bytesRead);
                    }
                    output.flush();
                }
            } catch (Exception e) {
                // Failures to connect, read or write end here and leave the outcome to
                // onPostExecute, which checks the file, the flag and bytesRead.
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs this Runnable
            // at once.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Success needs all three: the zip exists, no cancel was pressed, and the loop
                    // ended at end of stream.
                    if (new File(destPath).exists() && downloadActive && bytesRead == -1) {
                        try {
                            String stickerDir = AppDirectories.getStickerDirectory(activity);
                            // The folder name comes from the row stored in position, not from
                            // selectedSticker, which later binds may have changed.
                            String unzipDir = stickerDir + stickers.get(position).getName() + File.separator;
                            // If the name resolves outside the sticker directory, for example
                            // through ../ parts, the zip is deleted and the dialog closes with no
                            // result.
                            if (!isWithinDirectory(stickerDir, unzipDir)) {
                                new File(destPath).delete();
                                dialog.dismiss();
                                return;
                            }
                            // Extraction reads the zip, so the delete must come after it.
                            ZipUtils.unzipFile(destPath, unzipDir);
                            new File(destPath).delete();
                            dialog.dismiss();



                            // The result is set only in the interstitial callback, so the activity
                            // finishes once the ad flow ends.
                            AppManage.getInstance(activity).show_INTERSTIAL(activity, new AppManage.MyCallback() {
                                @Override
                                public void callbackCall() {
                                    Intent intent = new Intent();
                                    // Reads stickers.get(position) only when the ad flow ends, so
                                    // position must still refer to this download at that point.
                                    intent.putExtra("result", stickers.get(position).getName());
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    activity.finish();
                                }
                            }, AppManage.app_innerClickCntSwAd);

                        }catch (Error e){
                            e.toString();
                        }

                        return;
                    }
                    // Cancelled, failed or incomplete download, also when no file was made. The
                    // flag is reset so the next download is not stopped at once, any partial file
                    // is removed and the dialog closes.
                    downloadActive = true;
                    statusText.setText("Downloading Sticker...(0%)");
                    statusText.setText("0 %");
                    new File(destPath).delete();
                    dialog.dismiss();
                }
            });
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try{
                // Each value is parsed from the string given to publishProgress. Values over 100
                // show as 100, so the text and bar stop at full.
                if (Integer.parseInt(progress[0]) > 100) {
                    statusText.setText("100%");
                    progressEndText.setText("100/100");
                    progressBar.setProgress(100);
                } else {
                    statusText.setText(Integer.parseInt(progress[0])+"%");
                    progressEndText.setText(Integer.parseInt(progress[0])+"/100");
                    progressBar.setProgress(Integer.parseInt(progress[0]));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is dismissed only when it reports being added.
            if(loadingDialog != null && loadingDialog.isAdded()){
                loadingDialog.dismiss();
            }
            // Runs on the main thread before doInBackground, so the dialog is visible before any
            // progress arrives.
            dialog.show();
        }
    }

    /**
     * Canonicalizes both paths, which resolves . and .. parts and symbolic links, then checks that
     * the target starts with the base plus a separator. The separator stops a sibling such as
     * /data/stickers2 from passing for base /data/stickers. A target of /data/stickers/a/
     * canonicalizes to /data/stickers/a and passes. Returns false if canonicalization fails.
     */
    private static boolean isWithinDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a fresh dialog for each download and repoints progressText, progressEndText and
     * progressBar at its views. It must run before the task is created, because the task takes
     * progressText and downloadDialog as arguments.
     */
    private void showDownloadDialog() {
        this.downloadDialog = new Dialog(this.activity);
        // The no-title feature must be requested before setContentView.
        this.downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.downloadDialog.setContentView(R.layout.dialog_download);
        this.downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither an outside touch nor the back key closes it; only the cancel button or the end
        // of the task does.
        this.downloadDialog.setCanceledOnTouchOutside(false);
        this.downloadDialog.setCancelable(false);
        ((TextView) this.downloadDialog.findViewById(R.id.tv_effect_name)).setText(stickers.get(position).getName());

        progressText = downloadDialog.findViewById(R.id.download_progress);
        progressEndText = downloadDialog.findViewById(R.id.download_progressEnd);
        progressBar = downloadDialog.findViewById(R.id.seekbar_Play);

        ((TextView) this.downloadDialog.findViewById(R.id.tv_dialog_title)).setText("Downloading Sticker...");
        this.downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only sets the flag. The background loop sees it at its next chunk, and
                // onPostExecute then deletes the partial file.
                downloadActive = false;
                downloadDialog.cancel();
            }
        });
    }

    /**
     * Type 0 is an ad row and 1 is a sticker; each row needs a non-null type or equalsIgnoreCase
     * throws.
     */
    @Override
    public int getItemViewType(int position) {
        if (stickers.get(position).getType().equalsIgnoreCase("ad")) {

            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }


    /**
     * Ad rows get a native ad placed into the holder's container. Sticker rows load the icon with
     * Glide, show the name and open the premium dialog on tap. The click listeners capture the
     * position parameter, so a tap uses the index the row had when it was bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StickerViewHolder viewHolder = (StickerViewHolder) holder;
        if (getItemViewType(position) == 0) {
            AppManage.getInstance(activity).show_NATIVE(viewHolder.bannerContainer,viewHolder.noSpaceText,AppManage.ADMOB_N1,AppManage.FACEBOOK_N1);

        } else {
            selectedSticker = stickers.get(position);

            com.bumptech.glide.Glide.with(StickerDownloadAdapter.this.activity)
                    .load(selectedSticker.getIcon())
                    .into(viewHolder.icon);
            viewHolder.nameText.setText(selectedSticker.getName());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {


                    final Dialog premiumDialog = new Dialog(activity);
                    premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    premiumDialog.setContentView(R.layout.dialog_export);
                    // The title and message views use ids from the ad SDK's resources, while the
                    // buttons use the app's ids.
                    TextView txtTitle = premiumDialog.findViewById(com.pesonal.adsdk.R.id.txtTitle);
                    TextView txtMsg = premiumDialog.findViewById(com.pesonal.adsdk.R.id.txtMsg);
                    txtTitle.setText("Premium Stickers");
                    txtMsg.setText("Please watch full video ad to use this sticker");

                    // bt_export is relabelled as the Cancel button, which only closes the dialog.
                    Button cancelButton = premiumDialog.findViewById(R.id.bt_export);
                    Button watchButton = premiumDialog.findViewById(R.id.bt_watch);
                    cancelButton.setText("Cancel");
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            premiumDialog.dismiss();
                        }
                    });
                    watchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            premiumDialog.dismiss();
                            // The download starts from this callback, and only when it reports the
                            // ad loaded or shown; with both false nothing happens and no message
                            // appears.
                            AppManage.getInstance(activity).load_REWARDED_VIDEO(activity, new AppManage.MyCallbackVideo() {
                                        @Override

                                        public void callbackCall(boolean adloaded, boolean show) {
                                            if(adloaded || show){
                                                if (AppUtils.isNetworkAvailable(activity)) {
                                                    // Stores the tapped index and sticker before
                                                    // showDownloadDialog, which reads position.
                                                    StickerDownloadAdapter.this.position = position;
                                                    selectedSticker = stickers.get(position);
                                                    String baseDir = AppDirectories.getDownloadDirectory(activity);
                                                    String zipPath = baseDir + selectedSticker.getName();
                                                    // The zip path gets the same containment check as
                                                    // the unzip folder; a name that escapes the download
                                                    // directory starts no download.
                                                    if (!isWithinDirectory(baseDir, zipPath)) {
                                                        return;
                                                    }
                                                    showDownloadDialog();
                                                    // The dialog and progress view passed here are the
                                                    // ones showDownloadDialog just created.
                                                    new StickerDownloadTask(selectedSticker.getZip(), zipPath, progressText, selectedSticker.getZipSize(), downloadDialog).execute();
                                                    return;
                                                }
                                                // Reached only when there is no network after the
                                                // ad; no download dialog is opened.
                                                Toast.makeText(StickerDownloadAdapter.this.activity, "Please make sure you have active internet connection", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                            );
                        }
                    });
                    premiumDialog.show();
                }
            });
        }
    }

    /**
     * Both view types use StickerViewHolder, and views a layout lacks leave their fields null. Ad
     * rows read only bannerContainer and noSpaceText, and sticker rows read only icon and
     * nameText. Any other type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_list_layout, parent, false));
            case 1:
                return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.download_sticker, parent, false));
            default:
                return null;
        }
    }

    /**
     * Serves both row layouts and looks up all four views each time.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder {

        LinearLayout bannerContainer;
        ImageView icon;
        TextView nameText;
        TextView noSpaceText;

        StickerViewHolder(View itemView) {
            super(itemView);
            // The icon id comes from the ad SDK's resources.
            this.icon = itemView.findViewById(com.pesonal.adsdk.R.id.img);


            this.nameText = itemView.findViewById(R.id.name);

            this.noSpaceText = this.itemView.findViewById(R.id.txtNoSpace);
            this.bannerContainer = this.itemView.findViewById(R.id.banner_container);
        }
    }
}
