/*
 * Lets the user browse device storage for audio, starting at /storage/emulated/0/, listing
 * subfolders and .mp3/.wav files, and hands a tapped file to FileSelectListener. loadDirectory is
 * the one refresh path: it refills fileItems from listAudioFiles, sorts them, rebuilds the
 * breadcrumb trail from the path and installs fresh adapters. Folder taps, breadcrumb taps and
 * navigateUp all set currentPath and call it, and the two inner adapters read and write the
 * fragment's currentPath, fileItems and breadcrumbs directly. Separately, MediaStore loaders fill
 * the static buckets list, which holds music files grouped by parent folder, and musicList;
 * onCreateView starts only loader 2.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.music;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.Bucket;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.FileItem;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.MusicData;

@SuppressLint("ValidFragment")
public class AudioFileSelectFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static, so it is shared by every instance; each time loader 2 finishes it is replaced with a
     * new list rather than appended to.
     */
    public static ArrayList<Bucket> buckets = new ArrayList<>();
    /**
     * Scratch flag for the bucket search in onLoadFinished; it only has meaning within the
     * handling of one cursor row.
     */
    private boolean bucketFound;
    private ArrayList<MusicData> musicList;
    private Context context;
    private ArrayList<FileItem> fileItems;
    private RecyclerView fileRecycler;
    private RecyclerView breadcrumbRecycler;
    private TextView emptyText;
    /**
     * Folder currently shown. Paths taken from breadcrumbs can carry doubled slashes, such as
     * //storage/emulated/0//Music, and navigateUp accepts that form too.
     */
    private String currentPath;
    private ArrayList<BreadcrumbItem> breadcrumbs;
    private FileSelectListener listener;

    /**
     * Takes the listener through a non-default constructor, so the lint check for fragment
     * constructors is suppressed. The listener is called on file taps without a null check, so it
     * must be non-null.
     */
    @SuppressLint("ValidFragment")
    public AudioFileSelectFragment(FileSelectListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Builds one of three MediaStore queries by id. Id 1 reads id, artist, title, path, display
     * name and duration of every external audio row. Id 2 reads only path and date added for rows
     * flagged as music. Any other id queries the general files table for paths containing the
     * folderpath argument.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

        if (loaderId == 1) {
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION};
            Uri songs = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            return new CursorLoader(context, songs, projection, null, null, null);
        } else if (loaderId == 2) {
            String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED};
            String selectionBuckets = "is_music"
                    + " != 0";
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            return new CursorLoader(context, uri, projection, selectionBuckets, null, null);
        } else {
            // The folderpath value is wrapped in % on both sides, so the LIKE matches it anywhere
            // in a path: Music matches both /storage/emulated/0/Music/a.mp3 and
            // /x/MyMusicBackup/b.wav. args must be non-null on this branch.
            String[] selectionBucketArgs = new String[] {
                    "%" + args.getString("folderpath") + "%"
            };
            return new CursorLoader(
                    context,
                    MediaStore.Files.getContentUri("external"),
                    null,
                    MediaStore.Files.FileColumns.DATA +
                            " like ? ",
                    selectionBucketArgs,
                    null);
        }

    }

    /**
     * Dispatches on loader id. Ids 1 and 3 build musicList from each row's path, duration and
     * display name, and id 2 rebuilds the folder buckets.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        int id = cursorLoader.getId();

        if (id == 1) {
            // With an empty cursor, id 1 leaves the previous musicList untouched, whereas id 3
            // always starts a new list.
            if (cursor.getCount() > 0) {
                musicList = new ArrayList<>();
                int audioIndex = 0;
                if (cursor != null) {
                    try {
                        audioIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        cursor.moveToFirst();
                        do {
                            try {
                                String mediaPath = cursor.getString(audioIndex);
                                String duration = "";
                                String displayName = "";
                                try {
                                    duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                                    displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MusicData data = new MusicData();
                                // If DURATION is absent or its lookup threw, duration is null or
                                // empty and parseLong throws, so the surrounding catch drops this
                                // row instead of storing a track without a length.
                                data.setTrack_duration(Long.parseLong(duration));
                                data.setTrack_data(mediaPath);
                                data.setTrack_displayName(displayName);
                                musicList.add(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else if (id == 2) {
            // group the audio files by their parent folder
            bucketFound = false;
            // Starts from an empty list so that counts are not added on top of an earlier scan.
            buckets = new ArrayList<>();

            try {
                cursor.moveToFirst();
                int position = 0;
                do {
                    try {
                        File f = (new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)))).getParentFile();

                        // Linear search for a bucket with the same parent folder path. On a match
                        // the loop breaks with bucketFound true and position set; otherwise the
                        // last iteration leaves bucketFound false.
                        for (int i = 0; i < buckets.size(); i++) {

                            if (buckets.get(i).path.equals(f.getAbsolutePath())) {
                                bucketFound = true;
                                position = i;
                                break;
                            }

                            bucketFound = false;
                        }

                        // Example: /a/x.mp3, /a/y.mp3 and /b/z.mp3 give two buckets, /a with size
                        // 2 and /b with size 1. The first file seen in a folder is the one stored
                        // in its bucket.
                        if (bucketFound) {
                            buckets.get(position).size = buckets.get(position).size + 1;
                        } else {
                            // Arguments are the folder path, the folder name, the path of this
                            // first file, a starting count of 1, false, and the folder's
                            // last-modified time in milliseconds as text.
                            Bucket bucket = new Bucket(
                                    f.getAbsolutePath(),
                                    f.getName(),
                                    (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))),
                                    1,
                                    false,
                                    String.valueOf(f.lastModified()));
                            buckets.add(bucket);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The recycler may not exist yet, or may have no adapter, when the load finishes;
            // hence the checks.
            if (fileRecycler != null && fileRecycler.getAdapter() != null) {
                fileRecycler.getAdapter().notifyDataSetChanged();
            }

        } else if (id == 3) {
            int audioIndex = 0;
            musicList = new ArrayList<>();
            if (cursor.getCount() > 0) {
                if (cursor != null) {
                    try {
                        audioIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        cursor.moveToFirst();
                        do {
                            try {
                                String mediaPath = cursor.getString(audioIndex);
                                String duration = "";
                                String displayName = "";
                                try {
                                    duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                                    displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MusicData data = new MusicData();
                                data.setTrack_duration(Long.parseLong(duration));
                                data.setTrack_data(mediaPath);
                                data.setTrack_displayName(displayName);
                                musicList.add(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * Fields are set before loadDirectory because it uses context, both recyclers, emptyText and
     * both lists. The listing of the fixed start folder runs synchronously here, while loader 2
     * scans in the background.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fileselectaudio, container, false);


        context = getActivity();
        fileItems = new ArrayList<>();
        breadcrumbs = new ArrayList<>();
        fileRecycler = rootView.findViewById(R.id.mlist);
        breadcrumbRecycler = rootView.findViewById(R.id.ll_listview_top);

        emptyText = rootView.findViewById(R.id.tv_no_data);
        emptyText.setVisibility(View.GONE);
        currentPath = "/storage/emulated/0/";
        loadDirectory(currentPath);

        int musicfile = 2;
        // Uses the activity's loader manager with id 2, so only the bucket scan is started from
        // this fragment.
        getActivity().getSupportLoaderManager().initLoader(musicfile, null, this);

        return rootView;
    }

    /**
     * Turns a File into a FileItem, or returns null for a regular file that is not .mp3 or .wav.
     * Directories are always kept, whatever they contain.
     */
    private FileItem buildFileItem(File file) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        String name = file.getName();
        String pathFile = file.getPath();
        String date = simpleDateFormat.format(file.lastModified());
        Date dateFile = null;
        try {
            // The date is formatted to day precision and then parsed back, so dateFile is midnight
            // of the modification day. If parsing fails, dateFile stays null.
            dateFile = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        boolean typeFile = file.isFile();
        boolean typeDir = file.isDirectory();
        boolean hidden = file.isHidden();
        boolean selected = false;
        long size = 0;


        // A directory's size is the sum of its direct child files only, not its subfolders. If
        // listFiles returns null, the loop throws and size stays 0.
        try {
            if (file.isDirectory()) {
                for (File f : file.listFiles())
                    if (f.isFile())
                        size += f.length();
            } else if (file.isFile()) {
                size += file.length();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (typeFile) {

            String extension;
            // The extension is taken from the last dot in the whole path and compared
            // case-sensitively, so song.MP3 is rejected. With no dot, substring(-1) throws and the
            // full path is used instead, which never matches.
            try {
                extension = pathFile.substring(pathFile.lastIndexOf("."));
            } catch (Exception e) {
                extension = pathFile;
            }

            if (isSupportedAudio(extension)) {
                return new FileItem(name, pathFile, date, typeFile, typeDir, selected, size, dateFile, hidden);

            } else {
                return null;
            }
        } else {
            return new FileItem(name, pathFile, date, typeFile, typeDir, selected, size, dateFile, hidden);
        }
    }

    private boolean isSupportedAudio(String extension) {
        switch (extension) {
            case ".mp3":
            case ".wav":
                return true;
            default:
                return false;
        }
    }

    /**
     * FileListAdapter holds this same fileItems list, which is cleared and refilled in place here.
     * Any exception after the list is filled is swallowed, so a failure partway through can leave
     * the old breadcrumbs or adapters on screen.
     */
    private void loadDirectory(String path) {

        fileItems.clear();
        fileItems.addAll(listAudioFiles(path));
        Collections.sort(fileItems, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem first, FileItem second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });

        try {
            if (fileItems.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            fileRecycler.setLayoutManager(new LinearLayoutManager(context));
            fileRecycler.setAdapter(new FileListAdapter(context, fileItems));

            File reference = new File(path);
            // Trace for /storage/emulated/0/Music: rootedPath is root/Music and the segments are
            // root and Music. For the start folder, getAbsolutePath drops the trailing slash, so
            // rootedPath is exactly root and one crumb holds /storage/emulated/0.
            String rootedPath = reference.getAbsolutePath().replace("/storage/emulated/0", "root");
            String[] segments = rootedPath.split("/");

            breadcrumbs.clear();

            // build one breadcrumb per path segment below the storage root
            if (rootedPath.equalsIgnoreCase("root")) {
                breadcrumbs.add(new BreadcrumbItem("root", reference.getAbsolutePath()));
            } else {
                String check = "";
                for (int i = 0; i < segments.length; i++) {
                    String segment = segments[i];
                    if (!segment.equalsIgnoreCase("")) {
                        // check grows as /root, then /root/Music, giving crumbs (root,
                        // //storage/emulated/0/) and (Music, //storage/emulated/0//Music). Since
                        // check begins with a slash, the first segment gets a crumb as well.
                        check += "/" + segment;

                        if (!check.equalsIgnoreCase("root")) {
                            breadcrumbs.add(new BreadcrumbItem(segments[i], check.replace("root", "/storage/emulated/0/")));
                        }
                    }
                }
            }
            breadcrumbRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            breadcrumbRecycler.setAdapter(new BreadcrumbAdapter(context, breadcrumbs));

        } catch (Exception ignore) {
        }
    }

    /**
     * Moves to the folder above currentPath by cutting at its last slash, or finishes the host
     * activity when already at the storage root. Example: /storage/emulated/0/ first becomes
     * /storage/emulated/0, and the next call finishes. A path with no slash makes substring(0, -1)
     * throw, which also finishes.
     */
    public void navigateUp() {
        if (currentPath != null) {
            int last = currentPath.lastIndexOf("/");
            try {

                String parentPath = currentPath.substring(0, last);
                if (currentPath.equalsIgnoreCase("/storage/emulated/0") || currentPath.equalsIgnoreCase("//storage/emulated/0")) {
                    if (getActivity() != null) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", false);
                        // The result code is RESULT_OK on every exit; only the result extra
                        // carries false.
                        getActivity().setResult(RESULT_OK, returnIntent);
                        getActivity().finish();
                    }
                } else {
                    fileItems.clear();
                    loadDirectory(parentPath);
                    currentPath = parentPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", false);
                    getActivity().setResult(RESULT_OK, returnIntent);
                    getActivity().finish();
                }
            }
        } else {
            if (getActivity() != null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", false);
                getActivity().setResult(RESULT_OK, returnIntent);
                getActivity().finish();
            }
        }
    }

    /**
     * Returns the audio item for a single file path, or the non-hidden directories and .mp3/.wav
     * files directly inside a folder, calling buildFileItem twice per kept entry. If a folder
     * cannot be listed, listFiles returns null, the loop throws, and an empty list comes back.
     */
    public ArrayList<FileItem> listAudioFiles(String directoryName) {
        ArrayList<FileItem> audioList = new ArrayList<>();
        try {
            File directory = new File(directoryName);
            if (directory.isFile()) {
                if (buildFileItem(directory) != null)
                    audioList.add(buildFileItem(directory));
            } else {
                File[] fList = directory.listFiles();
                for (int i = 0; i < fList.length; i++) {
                    if (!fList[i].isHidden() && buildFileItem(fList[i]) != null)
                        audioList.add(buildFileItem(fList[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return audioList;
    }

    /**
     * Receives the tapped file's path and its index in the sorted list.
     */
    public interface FileSelectListener {
        void onFileSelected(String filePath, int position);
    }

    /**
     * Shows one row per FileItem. Its list is the fragment's fileItems, so the clear and refill in
     * loadDirectory change it in place.
     */
    public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

        private ArrayList<FileItem> fileItems;

        public FileListAdapter(Context context, ArrayList<FileItem> fileItems) {
            this.fileItems = fileItems;
        }

        @Override
        public void onBindViewHolder(FileListAdapter.FileViewHolder h, final int pos) {
            final FileItem obj = fileItems.get(pos);

            h.nameView.setText(obj.getName());

            // A folder tap makes that folder the current path and reloads, which rebuilds the
            // breadcrumbs from the path. A file tap only notifies the listener and leaves the
            // listing as it is.
            h.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (obj.isDirectory()) {

                        BreadcrumbItem created = new BreadcrumbItem(obj.getName(), obj.getPathFile());

                        breadcrumbs.add(created);

                        currentPath = obj.getPathFile();
                        loadDirectory(currentPath);
                    } else if (obj.isFile()) {
                        listener.onFileSelected(obj.getPathFile(), pos);
                    }
                }
            });
        }

        @Override
        public FileListAdapter.FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dir_listview_content, parent, false);
            return new FileViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return fileItems.size();
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            ImageView iconView;
            RelativeLayout container;

            public FileViewHolder(View v) {
                super(v);

                nameView = v.findViewById(R.id.txt_name_folderr);
                iconView = v.findViewById(R.id.img_folderr);
                container = v.findViewById(R.id.rl_main_folder);
            }
        }
    }

    /**
     * Horizontal trail of path segments; tapping a crumb jumps straight to the path stored with
     * it.
     */
    public class BreadcrumbAdapter extends RecyclerView.Adapter<BreadcrumbAdapter.BreadcrumbViewHolder> {

        private ArrayList<BreadcrumbItem> crumbs;

        public BreadcrumbAdapter(Context context, ArrayList<BreadcrumbItem> crumbs) {
            this.crumbs = crumbs;
        }

        @Override
        public void onBindViewHolder(BreadcrumbAdapter.BreadcrumbViewHolder h, final int pos) {
            h.label.setText(crumbs.get(pos).getName());

            h.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored path may contain doubled slashes; loadDirectory resolves it
                    // through File, and the trail is rebuilt from it.
                    currentPath = crumbs.get(pos).getPath();
                    loadDirectory(currentPath);
                }
            });
        }

        @Override
        public BreadcrumbAdapter.BreadcrumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_adapter, parent, false);
            return new BreadcrumbViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return crumbs.size();
        }

        public class BreadcrumbViewHolder extends RecyclerView.ViewHolder {

            TextView label;

            public BreadcrumbViewHolder(View v) {
                super(v);

                label = v.findViewById(R.id.tv_top);
            }
        }
    }
}
