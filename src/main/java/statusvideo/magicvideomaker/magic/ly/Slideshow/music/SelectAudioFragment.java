/*
 * Lists the device's MP3 music files in a RecyclerView, with native-ad rows mixed in, and hands a
 * tapped track on after an interstitial ad. onCreateView starts a MediaStore cursor loader, and
 * onLoadFinished filters its rows and interleaves ad entries. It then publishes the list both to
 * MyApplication.musicTracks and to a new AudioAdapter held in the static currentAdapter. The
 * adapter reads each track's duration and size from the file when the row is bound, and highlights
 * the row matching audio_activity_tab.currentIndex.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pesonal.adsdk.AppManage;

import media.AdInterstitialManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;

@SuppressLint("ValidFragment")
public class SelectAudioFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private Activity activity;
    /**
     * Replaced with a new adapter on every completed load. Its list is the same object as
     * MyApplication.musicTracks.
     */
    public static AudioAdapter currentAdapter;
    private ArrayList<AudioItem> audioItems = new ArrayList<>();
    private RecyclerView recyclerView;

    @SuppressLint("ValidFragment")
    SelectAudioFragment(AudioFragmentFactory audioFragmentFactory) {
    }

    /**
     * Gives "00:00" for zero, negative or day-long and longer values. For example, 65000 ms gives
     * "01:05", and 3725000 ms is 3725 s, giving hours 1, minutes 2, seconds 5, so "1:02:05".
     */
    private static String formatDuration(int milliseconds) {
        if (milliseconds <= 0 || milliseconds >= 86400000) {
            return "00:00";
        }
        int totalSeconds = milliseconds / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        return (hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds) : formatter.format("%02d:%02d", minutes, seconds)).toString();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Starts from a fresh list on each load, so the list that MyApplication.musicTracks still
        // holds is a different object and is cleared below.
        this.audioItems = new ArrayList<>();
        try {
            // The do-while reads a row before checking for another, so a cursor with no rows fails
            // inside the inner try, and that exception is caught and printed.
            cursor.moveToFirst();
            do {
                try {
                    // Only paths ending in ".mp3" or ".MP3" are kept, so a mixed-case extension
                    // such as ".Mp3" is dropped.
                    if (cursor.getString(cursor.getColumnIndex("_data")).endsWith(".mp3") || cursor.getString(cursor.getColumnIndex("_data")).endsWith(".MP3")) {
                        // The duration column is passed in, but AudioItem does not keep it. The
                        // row reads the duration again from the file when bound.
                        AudioItem audioItem = new AudioItem(cursor.getString(cursor.getColumnIndex("_data")), cursor.getString(cursor.getColumnIndex("duration")), "audio");
                        // Drops any path containing "temp.mp3".
                        if (!audioItem.getPath().contains("temp.mp3")) {
                            this.audioItems.add(audioItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
            ArrayList<AudioItem> withAds = new ArrayList<>();
            // Entries after interleaving are the track count plus one ad after each interval - 1
            // tracks but the last. For example, with 12 tracks and an interval of 5 this is
            // 12 + 11 / 4 = 14, putting ads at positions 5 and 10.
            int size = this.audioItems.size() + (this.audioItems.size() - 1) / (MyApplication.defaultDuration - 1);
            // Interleave an ad entry at every MyApplication.defaultDuration-th position
            if (this.audioItems.size() > MyApplication.defaultDuration) {
                int i = 1;
                for (int i2 = 1; i2 <= size; i2++) {
                    if (i % MyApplication.defaultDuration == 0) {
                        // Ad entries have an empty path and the type "ad". getItemViewType maps
                        // them to view type 0.
                        withAds.add(new AudioItem("", "", "ad"));
                    } else {
                        // Takes tracks from the front of audioItems, so they keep their date_added
                        // order while the source list is used up.
                        withAds.add(audioItems.get(0));
                        audioItems.remove(0);
                    }
                    i++;
                }
            } else {
                // With MyApplication.defaultDuration tracks or fewer, the single ad row goes after
                // the last track.
                withAds.addAll(this.audioItems);
                withAds.add(new AudioItem("", "", "ad"));
            }
            // Refills the same list object rather than replacing it, so audioItems, the adapter
            // and musicTracks all share one list.
            audioItems.clear();
            audioItems.addAll(withAds);
            // Empties the previous list before repointing, which also empties it for any earlier
            // adapter built on it.
            MyApplication.musicTracks.clear();
            MyApplication.musicTracks = audioItems;
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            currentAdapter = new AudioAdapter(audioItems);
            recyclerView.setAdapter(currentAdapter);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Projection null returns all columns, and the selection keeps only rows flagged as music.
        // No sort direction is given, so rows come back by date_added ascending.
        return new CursorLoader(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_music != 0", null, "date_added");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_selectaudio, viewGroup, false);
        // activity and recyclerView are set before initLoader because onCreateLoader and
        // onLoadFinished use them.
        this.activity = getActivity();
        this.recyclerView = view.findViewById(R.id.gridview);
        // Results from loader id 15 arrive in onLoadFinished with this fragment as the callback.
        LoaderManager.getInstance(this).initLoader(15, null, this);
        return view;
    }

    public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {
        private ArrayList<AudioItem> audioItems;

        AudioAdapter(ArrayList<AudioItem> audioItems) {
            this.audioItems = audioItems;
        }

        @Override
        public void onBindViewHolder(AudioViewHolder audioViewHolder, int position) {
            if (getItemViewType(position) == 0) {
                // Ad rows are filled by the ad SDK, which uses the native ad layout's banner
                // container and no-space text.
                AppManage appManage = AppManage.getInstance(SelectAudioFragment.this.getActivity());
                appManage.show_NATIVE(audioViewHolder.bannerContainer, audioViewHolder.noSpaceText, AppManage.ADMOB_N1, AppManage.FACEBOOK_N1);
            } else {
                String durationText;
                // Track rows force the row, add label and hidden download icon into the same state
                // on each bind, because recycled holders may carry changed visibility.
                audioViewHolder.rowLayout.setVisibility(View.VISIBLE);
                File file = new File(audioItems.get(position).path);
                audioViewHolder.musicNameText.setText(file.getName());
                audioViewHolder.addText.setVisibility(View.VISIBLE);
                audioViewHolder.downloadIcon.setVisibility(View.GONE);
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(audioItems.get(position).path);
                    // The duration is in milliseconds. If the value is missing or unparseable, the
                    // catch leaves the duration text as it was.
                    durationText = SelectAudioFragment.formatDuration(Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("(");
                    stringBuilder.append(" ");
                    stringBuilder.append(durationText);
                    stringBuilder.append(" ");
                    stringBuilder.append(")");
                    audioViewHolder.durationText.setText(stringBuilder.toString());
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(AppUtils.getFileSizeInMb((int) file.length()));
                    stringBuilder2.append(" mb |");
                    stringBuilder2.append(" ");
                    stringBuilder2.append(durationText);
                    // This second setText replaces the bracketed "( mm:ss )" text set just above,
                    // so the file size and duration are what stay on screen.
                    audioViewHolder.durationText.setText(stringBuilder2.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int colorRes;
                // The row at audio_activity_tab.currentIndex is drawn in light pink and all
                // other rows in white.
                if (audio_activity_tab.currentIndex == position) {
                    colorRes = R.color.light_pink;
                } else {
                    colorRes = R.color.white;
                }
                // Colour is set on every bind so a recycled holder does not keep the highlight
                // from another position.
                audioViewHolder.musicNameText.setTextColor(getResources().getColor(colorRes));
                audioViewHolder.durationText.setTextColor(getResources().getColor(colorRes));
                // The listener uses the position captured at bind time to find the file.
                audioViewHolder.itemView.setOnClickListener(view -> {
                    File clickedFile = new File(audioItems.get(position).path);
                    AdInterstitialManager.getInstance().stop();
                    String absolutePath = clickedFile.getAbsolutePath();
                    // Takes the text after the last '/', which is the bare file name.
                    String fileName = absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
                    // AudioCropLauncher, built with the file and its name, is the callback passed
                    // to show_INTERSTIAL along with the inner click counter.
                    AppManage.getInstance(SelectAudioFragment.this.getActivity()).show_INTERSTIAL(SelectAudioFragment.this.getActivity(), new AudioCropLauncher(SelectAudioFragment.this, clickedFile, fileName), AppManage.app_innerClickCntSwAd);
                });
            }
        }

        @Override
        public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType != 0) {
                // Returns null for any type other than 0 or 1, but getItemViewType only ever
                // returns those two.
                return viewType != 1 ? null : new AudioViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_audio, viewGroup, false));
            } else {
                return new AudioViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.native_ad_list_layout, viewGroup, false));
            }
        }

        @Override
        public int getItemCount() {
            return audioItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The "ad" test ignores case, and every other type is drawn as a track row.
            return audioItems.get(position).getType().equalsIgnoreCase("ad") ? 0 : 1;
        }

        /**
         * Serves both layouts. Views missing from the inflated layout stay null, so ad holders
         * have no track views and track holders may have no ad container.
         */
        class AudioViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rowLayout;
            ImageView musicIcon;
            ImageView downloadIcon;
            TextView addText;
            RelativeLayout playPauseLayout;
            TextView musicNameText;
            TextView durationText;
            TextView noSpaceText;
            LinearLayout bannerContainer;

            AudioViewHolder(View view) {
                super(view);
                this.rowLayout = view.findViewById(R.id.relRow);
                this.musicIcon = view.findViewById(R.id.iv_music);
                this.downloadIcon = view.findViewById(R.id.imgDownload);
                this.addText = view.findViewById(R.id.txtAdd);
                this.playPauseLayout = view.findViewById(R.id.playpauese);
                this.musicNameText = view.findViewById(R.id.tv_musicname);
                this.durationText = view.findViewById(R.id.tv_musicduaration);
                this.noSpaceText = itemView.findViewById(R.id.txtNoSpace);
                this.bannerContainer = itemView.findViewById(R.id.banner_container);
            }
        }
    }

    public class AudioItem {
        String path;
        String type;

        /**
         * duration is accepted but not stored.
         */
        AudioItem(String path, String duration, String type) {
            this.path = path;
            this.type = type;
        }

        String getPath() {
            return this.path;
        }

        public String getType() {
            return this.type;
        }
    }

    public interface AudioFragmentFactory {
    }
}
