/*
 * Shows one category's videos in a two-column grid, fetched page by page from APICallClass in a
 * chosen sort order. onCreate reads the category from the intent and binds the views, and
 * setupRecycler makes the first loadVideos call. Swipe refresh, the sort popup and the adapter's
 * load-more listener then reset or advance the shared page and sortOrder fields and call
 * loadVideos again. The loading flag keeps at most one request in flight. A callback that finds
 * page or sortOrder changed since its request was sent drops its result and loads the current
 * state instead.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.video.adapter.CategoryWiseVideoAdapter;
import statusvideo.magicvideomaker.magic.ly.Common.Custom.SpaceItemDecoration;
import statusvideo.magicvideomaker.magic.ly.Common.Service.APICallClass;
import statusvideo.magicvideomaker.magic.ly.Common.Service.TrendingVideoListResponse;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.PositionListener;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;

public class CategoryWiseActivity extends BaseVideoActivity {

    /**
     * Raw videos of the most recent page received; the list is replaced by the response's list on
     * each successful load.
     */
    public List<TrendingVideoListResponse.Video> videos = new ArrayList<>();
    /**
     * The most recent page with null placeholders mixed in; it is rebuilt on each response and
     * handed to adapter.addVideos.
     */
    public List<TrendingVideoListResponse.Video> displayList = new ArrayList<>();
    /**
     * 1-based page number sent to the API. Refresh and a sort change reset it to 1, load-more
     * raises it before requesting, and a failed load-more lowers it again.
     */
    public int page = 1;
    /**
     * Count from the last response; load-more keeps requesting only while it is greater than page.
     */
    public int totalCount = 0;
    RecyclerView frameList;
    RelativeLayout noInternetLayout;
    ProgressBar categoryProgress;
    /**
     * True while a request is in flight; loadVideos does nothing while it is set.
     */
    boolean loading = false;
    /**
     * SortOrder value sent to the API as a string; it starts at HOT (2).
     */
    int sortOrder = SortOrder.HOT.getValue();
    int catId, catIcon;
    String catName;
    ImageView catImage, navButton, backButton;
    TextView catTitle;
    private SwipeRefreshLayout swipeRefresh;
    CategoryWiseVideoAdapter adapter;
    private ImageView loadingImage;
    LinearLayout progressContainer;
    /**
     * Set by load-more so loadVideos shows the small categoryProgress instead of replacing the
     * grid with the full progress view; each callback clears it.
     */
    boolean isLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_wise);

        categoryProgress = findViewById(R.id.categoryProgress);
        categoryProgress.setVisibility(View.GONE);

        catImage = findViewById(R.id.catImg);
        catTitle = findViewById(R.id.catTxt);
        catId = getIntent().getIntExtra("cat_id", 0);
        catIcon = getIntent().getIntExtra("cat_icon", 0);
        catName = getIntent().getStringExtra("cat_name");
        catTitle.setText(catName);
        catImage.setImageResource(catIcon);
        // bindViews must run before the Glide load into loadingImage and before setupRecycler,
        // which uses frameList and fires the first loadVideos that touches progressContainer and
        // noInternetLayout.
        bindViews();
        Glide.with(this).load(R.raw.loading).into(loadingImage);
        setupRecycler();
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.notification_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a request is still in flight, loadVideos returns at once; that request's
                // callback then sees the changed page or order and reloads.
                page = 1;
                adapter.clearVideos();
                loadVideos(sortOrder);
                // The swipe spinner is hidden at once; showProgress covers the wait instead.
                swipeRefresh.setRefreshing(false);
            }
        });
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ContextThemeWrapper wrapper = new ContextThemeWrapper(CategoryWiseActivity.this, R.style.MyPopupStyle);
                final PopupMenu popupMenu = new PopupMenu(wrapper, view);

                // Force the popup menu to show item icons
                try {
                    // Finds PopupMenu's private mPopup field and calls setForceShowIcon(true) on
                    // it by reflection; any failure is printed and the menu is still shown.
                    Field[] fields = popupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popupMenu);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.pop_up, popupMenu.getMenu());
                // Item positions 0 to 3 get the hot, new, random and old icons, and the hover
                // variant marks the current sortOrder.
                if (sortOrder == SortOrder.NEWEST.getValue()) {
                    popupMenu.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popupMenu.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new_hover));
                    popupMenu.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popupMenu.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                } else if (sortOrder == SortOrder.HOT.getValue()) {
                    popupMenu.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot_hover));
                    popupMenu.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popupMenu.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popupMenu.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                } else if (sortOrder == SortOrder.RANDOM.getValue()) {
                    popupMenu.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popupMenu.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popupMenu.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random_hover));
                    popupMenu.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                } else if (sortOrder == SortOrder.OLDEST.getValue()) {
                    popupMenu.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popupMenu.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popupMenu.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popupMenu.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old_hover));
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Picking the order already in use returns without reloading. A new order
                        // updates the icons, then breaks out to the shared clear, reset and reload
                        // below; unknown ids return without reloading.
                        switch (menuItem.getItemId()) {
                            case R.id.pop_hot_menu:
                                if (sortOrder != SortOrder.HOT.getValue()) {
                                    sortOrder = SortOrder.HOT.getValue();
                                    popupMenu.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot_hover));
                                    popupMenu.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                    popupMenu.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                    popupMenu.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                                } else {
                                    return true;
                                }
                                break;
                            case R.id.pop_new_menu:
                                if (sortOrder != SortOrder.NEWEST.getValue()) {
                                    sortOrder = SortOrder.NEWEST.getValue();
                                    popupMenu.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                    popupMenu.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new_hover));
                                    popupMenu.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                    popupMenu.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                                } else {
                                    return true;
                                }
                                break;
                            case R.id.pop_old_menu:
                                if (sortOrder != SortOrder.OLDEST.getValue()) {
                                    sortOrder = SortOrder.OLDEST.getValue();
                                    popupMenu.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                    popupMenu.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                    popupMenu.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                    popupMenu.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old_hover));
                                } else {
                                    return true;
                                }
                                break;
                            case R.id.pop_random_menu:
                                if (sortOrder != SortOrder.RANDOM.getValue()) {
                                    sortOrder = SortOrder.RANDOM.getValue();
                                    popupMenu.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                    popupMenu.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                    popupMenu.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random_hover));
                                    popupMenu.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                                } else {
                                    return true;
                                }
                                break;
                            default:
                                return true;
                        }
                        // The adapter is cleared and page reset to 1 so the new order starts from
                        // its first page.
                        adapter.clearVideos();
                        page = 1;
                        loadVideos(sortOrder);
                        popupMenu.dismiss();
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The position passed in is not used. The next page is requested only while totalCount >
        // page and no page is loading.
        adapter.setLoadMoreListener(new PositionListener() {
            @Override
            public void onPositionChanged(int position) {
                if (totalCount > page && !loading) {
                    // page is raised before the request so the callback can compare it with the
                    // page it asked for.
                    page++;
                    isLoadingMore = true;
                    loadVideos(sortOrder);
                }
            }
        });
    }

    private void bindViews() {
        frameList = findViewById(R.id.rv_frame_list);
        progressContainer = findViewById(R.id.lv_progress_container);
        loadingImage = findViewById(R.id.loadingImg);
        noInternetLayout = findViewById(R.id.rv_no_internet);
        navButton = findViewById(R.id.iv_nav_button);
        backButton = findViewById(R.id.imgBack);

    }

    /**
     * Needs bindViews and setupRecycler to have run. The parameter shadows the sortOrder field,
     * and callbacks compare the two. Offline, it shows the no-internet layout and a dialog. Online
     * with no request in flight, it shows an indicator, sets loading and requests the current
     * page.
     */
    void loadVideos(final int sortOrder) {
        if (AppUtils.isNetworkAvailable(this)) {
            if (!loading) {
                if (isLoadingMore) {
                    categoryProgress.setVisibility(View.VISIBLE);
                } else {
                    showProgress();
                }
                loading = true;
                // Snapshot used by both callbacks to detect a reset. For example, if page 3 is
                // requested and the user refreshes, page becomes 1, so 3 != 1 and the result is
                // dropped.
                final int requested = page;
                // The category ids, sort order and page are all sent as strings.
                APICallClass.getInstance().getVideoList(MyApplication.getInstance().selectedCategoryId, sortOrder + "", catId + "", page + "", "", new APICallClass.APIVideoListCallback() {
                    @Override
                    public void onFailure(String msg) {
                        // The in-flight flag, the indicator and, unless a reset came meanwhile, the
                        // page advance are undone, so a later call can request that page again.
                        // After a reset, the load it had dropped is sent now.
                        loading = false;
                        boolean reset = requested != page || sortOrder != CategoryWiseActivity.this.sortOrder;
                        if (isLoadingMore) {
                            categoryProgress.setVisibility(View.GONE);
                            isLoadingMore = false;
                            // A failed load-more of page 3 puts page back to 2, so the next scroll
                            // asks for page 3 again.
                            if (!reset) page--;
                        } else {
                            showList();
                        }
                        if (reset) {
                            loadVideos(CategoryWiseActivity.this.sortOrder);
                        }
                    }

                    @Override
                    public void onResponse(TrendingVideoListResponse response, String msg) {
                        try {

                            // The indicators are hidden before the reset check so that the reload
                            // can show its own.
                            if (isLoadingMore) {
                                categoryProgress.setVisibility(View.GONE);
                                isLoadingMore = false;
                            } else {
                                showList();
                            }
                            // loading is cleared before the reset check; otherwise the reloading
                            // call below would return without doing anything.
                            loading = false;
                            // A refresh or a new sort while this page loaded had its load
                            // dropped: this page is not shown and the current one is loaded.
                            if (requested != page || sortOrder != CategoryWiseActivity.this.sortOrder) {
                                loadVideos(CategoryWiseActivity.this.sortOrder);
                                return;
                            }
                            // For a null response the indicators are hidden but nothing is added,
                            // and totalCount keeps its old value.
                            if (response != null) {

                                videos.clear();
                                displayList.clear();

                                // A success after an offline attempt brings the grid back and
                                // hides the no-internet layout.
                                if (noInternetLayout.getVisibility() == View.VISIBLE) {
                                    frameList.setVisibility(View.VISIBLE);
                                    noInternetLayout.setVisibility(View.GONE);
                                }
                                videos = response.getVideos();
                                totalCount = response.getCount();

                                // null entries are placeholders inserted between the videos
                                for (int i = 0; i < videos.size(); i++) {
                                    // With more than 5 videos, a null goes before each index 4, 8
                                    // and so on: 9 videos give v0 to v3, null, v4 to v7, null, v8,
                                    // which is 11 entries. With 1 to 5 videos, one null follows
                                    // the last: 3 give v0, v1, v2, null. An empty page adds
                                    // nothing.
                                    if (videos.size() > 5) {
                                        if ((i != 0) && (i % 4) == 0) {
                                            displayList.add(null);
                                        }
                                        displayList.add(videos.get(i));
                                    } else {
                                        displayList.add(videos.get(i));
                                        if (i == videos.size() - 1)
                                            displayList.add(null);
                                    }
                                }
                                // Refresh and sort changes call clearVideos before loading, so the
                                // grid restarts from page 1.
                                adapter.addVideos(displayList);
                            }
                        } catch (Exception e) {
                            // Any exception here is printed and swallowed; loading and the
                            // indicators were already reset above.
                            e.printStackTrace();
                        }
                    }
                });
            }

        } else {
            // Offline: the grid is hidden behind the no-internet layout, and each call builds a
            // new dialog.
            frameList.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nointernet);
            // Touching outside does not close the dialog; only retry or the back key dismisses it.
            dialog.setCancelable(false);
            LinearLayout retryButton = dialog.findViewById(R.id.dialog_ll);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Retry reruns the whole check with the current field sortOrder, so it may
                    // open another dialog if the device is still offline.
                    loadVideos(CategoryWiseActivity.this.sortOrder);
                }
            });
            dialog.show();
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    // Back closes both the dialog and the activity; other keys are not consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Hides the full-screen progress container and shows the grid; showProgress below does the
     * reverse.
     */
    void showList() {
        progressContainer.setVisibility(View.GONE);
        frameList.setVisibility(View.VISIBLE);
    }


    void showProgress() {

        frameList.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    void setupRecycler() {
        // Two spans per row; view type 0 spans both columns and type 1 takes one.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        adapter = new CategoryWiseVideoAdapter(this);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {

                    case 0:
                        return 2;
                    case 1:
                        return 1;
                }
                return -1;
            }
        });
        frameList.addItemDecoration(new SpaceItemDecoration(MyApplication.getAppContext(), 8));
        frameList.setLayoutManager(layoutManager);
        frameList.setAdapter(adapter);
        // With no item animator, rows change without animation as pages are added or cleared.
        frameList.setItemAnimator(null);
        // The first load is made here, once the adapter and layout manager exist.
        loadVideos(sortOrder);
    }

    /**
     * API sort codes, sent through getValue as strings; HOT (2) is the default.
     */
    public enum SortOrder {
        NEWEST(3),
        HOT(2),
        RANDOM(1),
        OLDEST(4);
        int value;

        SortOrder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
