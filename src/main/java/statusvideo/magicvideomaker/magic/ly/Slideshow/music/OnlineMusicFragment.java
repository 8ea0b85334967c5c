/*
 * Shows the server's track list and turns a tap into a local file path. onCreateView inflates the
 * list, attaches an adapter backed by the tracks field, and sends a Retrofit request keyed by the
 * app's package name. The response appends to that field and refreshes the adapter. A tap calls
 * selectTrack, which reuses a file already on disk or downloads one on a plain background thread.
 * Either way the path reaches the listener given to the constructor, and always on the main
 * thread.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import statusvideo.magicvideomaker.magic.ly.Common.Service.APIClient;
import statusvideo.magicvideomaker.magic.ly.Common.Service.APIInterface;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.MusicModel;

/**
 * The online tab of the music screen: lists the server's tracks; a tap downloads the track into
 * the online music folder (once) and hands it to the listener, which plays it in the player bar.
 */
public class OnlineMusicFragment extends Fragment {
    private final OnOnlineSelectListener listener;
    /**
     * The adapter reads this list and the Retrofit callback fills it. Retrofit delivers enqueue
     * callbacks on the Android main thread, so both run on the same thread.
     */
    private final List<MusicModel.Datum> tracks = new ArrayList<>();
    private TextView emptyText;
    private RecyclerView recyclerView;

    public OnlineMusicFragment(OnOnlineSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_music, container, false);
        emptyText = view.findViewById(R.id.tv_no_data);
        recyclerView = view.findViewById(R.id.gridview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TrackAdapter());
        APIClient.getSlideshowClient().create(APIInterface.class).getMusicData(requireContext().getPackageName())
                .enqueue(new Callback<MusicModel>() {
                    @Override
                    public void onResponse(Call<MusicModel> call, Response<MusicModel> response) {
                        // An error response has a null body. Such a response, or one with null
                        // data, leaves the list untouched, and the empty text then shows because
                        // no tracks are present.
                        if (response.body() != null && response.body().getData() != null) {
                            tracks.addAll(response.body().getData());
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                        emptyText.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<MusicModel> call, Throwable t) {
                        // A network or parse failure only reveals the empty text; the list keeps
                        // whatever it held.
                        emptyText.setVisibility(View.VISIBLE);
                    }
                });
        return view;
    }

    /** Where a server track is kept once downloaded. */
    private File trackFile(MusicModel.Datum track) {
        // The file name comes from the track's name plus ".mp3", inside the online music folder.
        // The same track therefore always maps to the same file, which both the tap and the
        // download icon test for.
        return new File(AppDirectories.getOnlineMusicDirectory(requireContext()), track.getName() + ".mp3");
    }

    private void selectTrack(MusicModel.Datum track, int position) {
        File file = trackFile(track);
        // A file that is already complete is handed over at once, without starting a thread.
        if (file.exists()) {
            listener.onFileSelected(file.getAbsolutePath(), position);
            return;
        }
        new Thread(() -> {
            // The download writes to a ".part" file and renames it only after the copy ends.
            // exists() on the final name therefore never sees a half-written track.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = new URL(track.getAssets()).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read reports the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // On any error the partial file is removed and the method returns. The listener is
                // not called and no message is shown.
                e.printStackTrace();
                part.delete();
                return;
            }
            part.renameTo(file);
            // The fragment may have left its activity while the download ran. In that case the
            // file stays on disk but no callback is made.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> listener.onFileSelected(file.getAbsolutePath(), position));
            }
        }).start();
    }

    public interface OnOnlineSelectListener {
        void onFileSelected(String path, int position);
    }

    private class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {
        @NonNull
        @Override
        public TrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {
            MusicModel.Datum track = tracks.get(position);
            holder.nameText.setText(track.getTitle());
            holder.durationText.setText(track.getDuration());
            // The download icon reflects whether the file existed when the row was bound.
            holder.downloadIcon.setVisibility(trackFile(track).exists() ? View.GONE : View.VISIBLE);
            // The position is read when the click happens, so it reflects the row's current place
            // in the adapter rather than its place at bind time.
            holder.itemView.setOnClickListener(view -> selectTrack(track, holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }

        class TrackViewHolder extends RecyclerView.ViewHolder {
            final TextView nameText;
            final TextView durationText;
            final ImageView downloadIcon;

            TrackViewHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.tv_musicname);
                durationText = view.findViewById(R.id.tv_musicduaration);
                downloadIcon = view.findViewById(R.id.imgDownload);
            }
        }
    }
}
