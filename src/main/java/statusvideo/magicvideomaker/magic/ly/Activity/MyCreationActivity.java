/*
 * Shows every file in the creation folder newest first in a two-column staggered grid, with a null
 * ad slot before every fourth video. A tap opens a video, and a long press starts a multi-select
 * whose action mode deletes the chosen files. The touch listener, toggleSelection and the action
 * mode callback share the path lists, the selection and isMultiSelect, and updateViews hands them
 * to MyCreationAdapter after each change. Any exit from the action mode clears the selection and
 * ends multi-select.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import adapter.MyCreationAdapter;
import common.AppUtils;
import common.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import statusvideo.magicvideomaker.magic.ly.Custom.GridSpacingDecoration;
import statusvideo.magicvideomaker.magic.ly.Custom.RecyclerItemClickListener;
import statusvideo.magicvideomaker.magic.ly.R;

public class MyCreationActivity extends BaseActivity {

    /**
     * onActivityResult reloads the list only when a result comes back with this request code and
     * RESULT_OK.
     */
    public static int REQUEST_CODE = 12;
    MyCreationAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout noVideoView;
    ActionMode actionMode;
    Menu menu;
    LinearLayout topLayout, createLayout;
    Handler handler = new Handler();
    /**
     * videoPaths holds the sorted paths; adapterItems is the same sequence with nulls for ad
     * slots, and adapter positions index into adapterItems.
     */
    ArrayList<String> videoPaths = new ArrayList<>();
    ArrayList<String> adapterItems = new ArrayList<>();
    /**
     * Swapped for a new list when a selection starts or ends, so updateViews must run to hand the
     * new list to the adapter.
     */
    ArrayList<String> selectedVideos = new ArrayList<>();

    boolean isMultiSelect = false;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            MyCreationActivity.this.menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu built in onCreateActionMode is never updated
            // afterward.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // With nothing selected, the delete item opens no dialog but still reports the
                    // click as handled.
                    if (selectedVideos.size() > 0) {
                        final Dialog dialog = new Dialog(MyCreationActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_delete);
                        dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // For each selected path, the path is removed from the adapter's
                                // list and the file is deleted; a path whose file is already gone
                                // is only removed from the list.
                                for (int i = 0; i < selectedVideos.size(); i++) {
                                    adapter.videoList.remove(selectedVideos.get(i));
                                    File file = new File(selectedVideos.get(i));
                                    if (file.exists()) {
                                        file.delete();

                                        adapter.videoList.remove(selectedVideos.get(i));

                                    }
                                }
                                dialog.dismiss();
                                // The count is the size of the selection, read before finishing
                                // the action mode resets it.
                                Toast.makeText(getApplicationContext(), selectedVideos.size() + " Video Deleted Successfully", Toast.LENGTH_SHORT).show();
                                if (actionMode != null) {
                                    // finish triggers onDestroyActionMode, which empties the
                                    // selection and redraws through updateViews.
                                    actionMode.finish();

                                    topLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        dialog.show();
                    }

                    return true;
                default:
                    return false;

            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every exit from the action mode, so the next long press starts with an empty
            // selection.
            actionMode = null;
            isMultiSelect = false;
            selectedVideos = new ArrayList<>();
            updateViews();
            topLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Acts only while the action mode is open and on a video, not an ad slot. The adapter position
     * is used as an index into adapterItems, and that path is added to or removed from the
     * selection.
     */
    public void toggleSelection(int position) {
        if (actionMode != null && adapterItems.get(position) != null) {
            topLayout.setVisibility(View.GONE);
            if (selectedVideos.contains(adapterItems.get(position))) {
                selectedVideos.remove(adapterItems.get(position));
            } else {
                selectedVideos.add(adapterItems.get(position));
            }

            if (selectedVideos.size() > 0) {
                // For example, two selected paths give the title "2 Videos".
                actionMode.setTitle("" + selectedVideos.size() + " Videos");
            } else {
                actionMode.setTitle("0 Videos");
            }

            updateViews();
        }

    }

    /**
     * Called from onCreate and again after a matching activity result. Both lists are cleared
     * first, so a reload does not add the same paths twice.
     */
    void loadVideos() {
        recyclerView = findViewById(R.id.rv_video_list);

        videoPaths.clear();
        adapterItems.clear();



        File rootFolder = new File(AppUtils.getCreationFolder(this));
        File[] files = rootFolder.listFiles();

        // Newest first: Long.compare on the second file's time against the first's places a file
        // modified at 200 ahead of one modified at 100.
        Arrays.sort(files, new Comparator() {
            public int compareByDate(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByDate((File) o1, (File) o2);
            }
        });

        for (int i = 0; i < files.length; i++)
        {
            videoPaths.add(files[i].getAbsolutePath());
        }

        // An empty folder shows the empty view, hides the grid and creates no adapter.
        if (videoPaths.size() == 0) {
            noVideoView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {

            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

            // A null entry before every fourth video marks an ad slot
            for (int i = 0; i < videoPaths.size(); i++) {
                // With five videos the list becomes null, v0, v1, v2, v3, null, v4, so positions 0
                // and 5 are ad slots.
                if (i % 4 == 0) {
                    adapterItems.add(null);
                }
                adapterItems.add(videoPaths.get(i));
            }

            Log.e("fetchDownloadedVideo", "" + videoPaths.size());
            Log.e("fetchDownloadedVideoAD", "" + adapterItems.size());
            Log.e("fetchDownloadedVideoMUl", "" + selectedVideos.size());

            // The decoration and the touch listener are added on the first load only. A reload
            // keeps them; the listener reads adapterItems, which is refilled in place.
            boolean firstLoad = adapter == null;
            adapter = new MyCreationAdapter(MyCreationActivity.this, adapterItems, selectedVideos);

            if (firstLoad) recyclerView.addItemDecoration(new GridSpacingDecoration(MyCreationActivity.this, 8));

            recyclerView.setAdapter(adapter);

            if (firstLoad) recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView,
                    new RecyclerItemClickListener.ItemClickListener() {

                        @Override
                        public void onItemClick(View childView, int position) {

                            // Taps on ad slots, which are the null entries, are ignored.
                            if (adapterItems.get(position) != null) {


                                // In multi-select a tap toggles the item; otherwise the path goes
                                // to openVideo.
                                if (isMultiSelect)
                                    toggleSelection(position);
                                else
                                    openVideo(null, adapterItems.get(position));

                            }
                        }

                        @Override
                        public void onLongItemClick(View childView, int position) {

                            // Only the first long press sets up a new selection and starts the
                            // action mode; later long presses just toggle.
                            if (!isMultiSelect) {
                                topLayout.setVisibility(View.VISIBLE);
                                selectedVideos = new ArrayList<>();

                                isMultiSelect = true;

                                if (actionMode == null) {
                                    actionMode = startActionMode(actionModeCallback);
                                }
                            }
                            // The long-pressed video becomes the first one selected, and
                            // toggleSelection then hides the top bar again.
                            toggleSelection(position);
                        }
                    }));

        }
    }

    /**
     * Pushes the current selection and the list with ad slots, the one the taps index, into the
     * adapter and redraws every item.
     */
    public void updateViews() {
        // The top bar is hidden while the action mode is open.
        topLayout.setVisibility(actionMode == null ? View.VISIBLE : View.GONE);
        adapter.selectedList = selectedVideos;
        adapter.videoList = adapterItems;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            loadVideos();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreation);

        noVideoView = findViewById(R.id.rv_no_video_view);
        topLayout = findViewById(R.id.top_ll);
        createLayout = findViewById(R.id.createll);

        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After CategoryActivity starts, finishAffinity also closes the activities below
                // this one in the task that share its affinity.
                startActivity(new Intent(MyCreationActivity.this, CategoryActivity.class));
                finish();
                finishAffinity();
            }
        });

        // Must follow the lookups above, because loadVideos shows or hides noVideoView.
        loadVideos();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears anything still queued on the handler so that nothing runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

    }
}
