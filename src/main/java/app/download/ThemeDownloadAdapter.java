/*
 * Lists downloadable themes in a RecyclerView and, after a rewarded video, downloads the chosen
 * theme's zip and unpacks it. Rows come straight from the caller's list, and rows whose type is
 * "ad" show a native ad instead of a theme. A tap opens a premium dialog; the rewarded-video
 * callback stores the tapped theme and position, builds the download dialog and starts
 * ThemeDownloadTask. The task streams the zip with progress. On success it extracts the zip with
 * ZipUtils.unzipFileStripped into a folder named after the theme, returns that name to the
 * activity and finishes it. downloadActive, position, selectedTheme and the dialog views are
 * adapter fields shared by the click path, the cancel button and the task.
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

import statusvideo.magicvideomaker.magic.ly.Common.Custom.LoadingDialog;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ZipUtils;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.DownlaodTheme;

public class ThemeDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Used as given with no ad rows added, so any ad rows must already be in the list.
     */
    private ArrayList<DownlaodTheme> themes;

    private Dialog downloadDialog;
    /**
     * Set false by the cancel button. The download loop checks it on each chunk, and onPostExecute
     * sets it true again after a failed or cancelled run.
     */
    private boolean downloadActive = true;
    /**
     * Tapped index, read by showDownloadDialog for the dialog's name label.
     */
    private int position;
    /**
     * Theme being downloaded, set in the rewarded-video callback and read in onPostExecute for the
     * folder and result name.
     */
    private DownlaodTheme selectedTheme;
    private SeekBar progressBar;
    private TextView progressText;
    private TextView progressEndText;
    private LoadingDialog loadingDialog;

    public ThemeDownloadAdapter(Activity activity, ArrayList<DownlaodTheme> list) {
        this.activity = activity;
        this.themes = list;
        this.loadingDialog = new LoadingDialog();
        this.loadingDialog.setCancelable(false);

    }

    /**
     * Background download of one zip into destPath. bytesRead ends at -1 only on end of stream;
     * after a cancel it keeps the last chunk size, which onPostExecute uses to tell the two apart.
     */
    @SuppressLint("StaticFieldLeak")
    class ThemeDownloadTask extends AsyncTask<String, String, String> {

        Dialog dialog;
        int bytesRead;
        String destPath;
        /**
         * Bytes expected, used only for the percentage. Zero would make the division throw and end
         * the download through the catch.
         */
        int fileSize;
        TextView statusText;
        String url;

        ThemeDownloadTask(String url, String destPath, TextView statusText, int fileSize, Dialog dialog) {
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
                // A bad URL or unreachable host fails here, before the output file is created.
                url.openConnection().connect();
                // Both streams close when the block ends, also when a read or write throws.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(this.destPath)) {
                    byte[] data = new byte[1024];
                    long total = 0;
                    // read runs before the flag check, so a cancel costs one extra chunk that is
                    // read but not written.
                    while ((this.bytesRead = input.read(data)) != -1 && downloadActive) {
                        total += this.bytesRead;
                        // Example: fileSize 400,000 and total 100,000 give 100 * 100000 / 400000 =
                        // 25. More bytes than fileSize give values above 100.
                        publishProgress("" + ((int) ((100 * total) / this.fileSize)));
                        output.write(data, 0, this.bytesRead);
                    }
                    output.flush();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute is already on the main thread, so the Runnable runs at once.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    String unzipDir;
                    // Success requires the zip to exist, no cancel, and a loop that ended at end
                    // of stream.
                    if (new File(destPath).exists() && downloadActive && bytesRead == -1) {
                        try {
                            String themeDir = AppDirectories.getThemeZipDirectory(activity);
                            // Uses the adapter's selectedTheme field, so a later tap's callback
                            // that replaces it before this runs changes the folder and the result
                            // name.
                            unzipDir = themeDir + selectedTheme.getName() + File.separator;
                            // If the theme name resolves outside the theme directory, the zip is
                            // deleted and the dialog closes with no result.
                            if (!isWithinDirectory(themeDir, unzipDir)) {
                                new File(destPath).delete();
                                dialog.dismiss();
                                return;
                            }
                            // The zip is deleted only after extraction has read it.
                            ZipUtils.unzipFileStripped(destPath, unzipDir);
                            new File(destPath).delete();
                            dialog.dismiss();
                            Intent intent = new Intent();
                            // The caller receives the theme name under the key result.
                            intent.putExtra("result", selectedTheme.getName());
                            // The activity finishes straight away, with no interstitial.
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }catch (Error e){
                            e.toString();
                        }
                        return;
                    }
                    // Cancelled, failed or incomplete, also when no file was made: the flag is
                    // reset so the next download is not stopped at once, and the dialog closes.
                    downloadActive = true;
                    statusText.setText("Downloading Theme...(0%)");
                    statusText.setText("0 %");
                    new File(destPath).delete();
                    dialog.dismiss();
                }
            });
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            try{
                // The string comes from publishProgress; values over 100 are capped so the text
                // and bar stop at full.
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
            // Dismisses the loading dialog when it reports being added, then shows the download
            // dialog before doInBackground begins.
            if(loadingDialog != null && loadingDialog.isAdded()){
                loadingDialog.dismiss();
            }
            dialog.show();
        }
    }

    /**
     * Canonical paths resolve .. parts and symbolic links, and the target must start with the base
     * plus a separator. So /t/themes2 does not pass for base /t/themes, while /t/themes/x/ becomes
     * /t/themes/x and passes. A canonicalization failure returns false.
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
     * Creates a new dialog for each download and repoints the three progress fields at it. It must
     * run before the task is built, since the task takes progressText and downloadDialog.
     */
    private void showDownloadDialog() {
        this.downloadDialog = new Dialog(this.activity);
        // Requested before setContentView, since window features must be.
        this.downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.downloadDialog.setContentView(R.layout.dialog_download);
        this.downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.downloadDialog.setCanceledOnTouchOutside(false);
        // The back key and outside touches do not close it; the cancel button or the end of the
        // task does.
        this.downloadDialog.setCancelable(false);
        ((TextView) this.downloadDialog.findViewById(R.id.tv_effect_name)).setText(this.themes.get(this.position).getName());

        progressText = this.downloadDialog.findViewById(R.id.download_progress);
        progressEndText = this.downloadDialog.findViewById(R.id.download_progressEnd);
        progressBar = this.downloadDialog.findViewById(R.id.seekbar_Play);


        ((TextView) this.downloadDialog.findViewById(R.id.tv_dialog_title)).setText("Downloading Theme...");
        this.downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The loop stops at its next chunk; onPostExecute then removes the partial file
                // and resets the flag.
                downloadActive = false;
                downloadDialog.cancel();
            }
        });
    }

    /**
     * Type 0 is an ad row and 1 a theme; every row needs a non-null type.
     */
    @Override
    public int getItemViewType(int position) {


        if (themes.get(position).getType().equalsIgnoreCase("ad")) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Ad rows get a native ad in the holder's container. Theme rows show an icon and name. The
     * click listeners capture the local selectedTheme and position, so a tap acts on the row as it
     * was bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
        if (getItemViewType(position) == 0) {
            AppManage.getInstance(activity).show_NATIVE(viewHolder.bannerContainer,viewHolder.noSpaceText,AppManage.ADMOB_N1,AppManage.FACEBOOK_N1);

        } else {
            final DownlaodTheme selectedTheme = themes.get(position);

            com.bumptech.glide.Glide.with(this.activity).load(selectedTheme.getIcon()).into(viewHolder.icon);
            viewHolder.nameText.setText(selectedTheme.getName());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    final Dialog premiumDialog = new Dialog(activity);
                    premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    premiumDialog.setContentView(R.layout.dialog_export);
                    TextView txtTitle = premiumDialog.findViewById(com.pesonal.adsdk.R.id.txtTitle);
                    TextView txtMsg = premiumDialog.findViewById(com.pesonal.adsdk.R.id.txtMsg);
                    txtTitle.setText("Premium Particles");
                    txtMsg.setText("Please watch full video ad to use this particle");

                    // bt_export serves as the Cancel button and only closes this dialog.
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
                            // A download starts only when the callback reports the ad loaded or
                            // shown.
                            AppManage.getInstance(activity).load_REWARDED_VIDEO(activity, new AppManage.MyCallbackVideo() {
                                        @Override

                                        public void callbackCall(boolean adloaded, boolean show) {
                                            if(adloaded || show){
                                                if (AppUtils.isNetworkAvailable( activity)) {
                                                    // Both fields are set before showDownloadDialog and
                                                    // the task, which read them.
                                                    ThemeDownloadAdapter.this.position = position;
                                                    ThemeDownloadAdapter.this.selectedTheme = selectedTheme;
                                                    String baseDir = AppDirectories.getDownloadDirectory(activity);
                                                    String path = baseDir + selectedTheme.getName();
                                                    // A name that escapes the download directory starts
                                                    // no download and shows nothing.
                                                    if (!isWithinDirectory(baseDir, path)) {
                                                        return;
                                                    }
                                                    showDownloadDialog();
                                                    // Passes the dialog and progress view that
                                                    // showDownloadDialog just created.
                                                    new ThemeDownloadTask(selectedTheme.getZip(), path, progressText, selectedTheme.getZipSize(), downloadDialog).execute();
                                                    return;
                                                }
                                                // Shown only when there is no network after the ad.
                                                Toast.makeText(activity, "Please make sure you have active internet connection", Toast.LENGTH_SHORT).show();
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
     * Both view types share ThemeViewHolder, and ids missing from a layout leave null fields. Ad
     * rows read only bannerContainer and noSpaceText. Other types return null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_list_layout, parent, false));
            case 1:
                return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.download_theme, parent, false));
            default:
                return null;
        }
    }

    /**
     * Finds all four views for either layout; the icon id comes from the ad SDK's resources.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        LinearLayout bannerContainer;
        ImageView icon;
        TextView nameText;
        TextView noSpaceText;

        ThemeViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(com.pesonal.adsdk.R.id.img);


            this.nameText = itemView.findViewById(R.id.name);

            this.noSpaceText = this.itemView.findViewById(R.id.txtNoSpace);
            this.bannerContainer = this.itemView.findViewById(R.id.banner_container);
        }
    }
}
