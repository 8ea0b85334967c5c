/*
 * Shows a horizontal row of categories above a two-column grid of videos. The videos load page by
 * page from APICallClass.getVideoList, using the category id held by MyApplication and a sort
 * order picked from a popup menu. Every fetch goes through loadVideos: the first load from
 * setupRecycler, a swipe refresh, a sort change and the adapter's load-more callback each set
 * pageNumber and isAppending and then call it. isLoading, together with the page and sort captured
 * for each request, keeps one request in flight and resends the load when a reset happened
 * meanwhile. Category taps and the search box pass through AppManage.show_INTERSTIAL before
 * starting the next activity.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AppManage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.video.adapter.TrendingVideoAdapter;
import category.CategoryItem;
import statusvideo.magicvideomaker.magic.ly.Common.Custom.SpaceItemDecoration;
import statusvideo.magicvideomaker.magic.ly.Common.Service.APICallClass;
import statusvideo.magicvideomaker.magic.ly.Common.Service.TrendingVideoListResponse;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.PositionListener;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;

public class CategoryActivity extends BaseVideoActivity {
    /**
     * Page number sent to the API, starting at 1. Refresh and sort changes reset it to 1, the
     * load-more listener advances it, and a failed appended page steps it back.
     */
    public int pageNumber = 1;
    TrendingVideoAdapter videoAdapter;
    /**
     * Taken from the last response's getCount. The load-more listener compares it with pageNumber
     * to decide whether another page exists.
     */
    public int totalCount = 0;
    /**
     * True while a request is in flight. loadVideos drops any call made while it is set.
     */
    boolean isLoading = false;
    RecyclerView frameList;
    /**
     * Numeric value of a SortOrder, sent to the API as a string. It starts at NEWEST, whose value
     * is 3, so the first request sends "3".
     */
    int sortOrder = SortOrder.NEWEST.getValue();
    private ImageView navButton;
    RelativeLayout noInternetLayout;
    ProgressBar categoryProgress;
    private LinearLayout progressContainer;
    /**
     * Static, so every instance of the activity shares these lists. Each successful response
     * replaces both: one holds the raw page, the other the same page with null entries inserted
     * for the adapter.
     */
    public static List<TrendingVideoListResponse.Video> trendingVideos = new ArrayList();
    public static List<TrendingVideoListResponse.Video> displayVideos = new ArrayList();
    /**
     * Set by the load-more listener so that the next response or failure uses the small
     * categoryProgress instead of swapping the whole grid for progressContainer. Both callbacks
     * clear it again.
     */
    boolean isAppending = false;
    private ImageView loadingImage;
    private RecyclerView categoryRecycler;

    @SuppressLint("Range")
    private void requestStoragePermissions() {
        // Both storage permissions are requested together, with request code 1, only when neither
        // of them is granted yet.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                    },
                    1
            );
        }
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Maps each menu choice to the number the API takes as its sort parameter. Only getValue is
     * used, so the order of the constants does not matter.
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

    /**
     * Must run before setupRecycler and the listeners in onCreate, because they use frameList,
     * navButton and categoryProgress found here. The category row scrolls horizontally and is
     * filled from MyApplication's category list.
     */
    private void bindViews() {
        categoryRecycler = findViewById(R.id.recyclerCategory);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setAdapter(new CategoryAdapter(MyApplication.getInstance().getCategories()));
        frameList = findViewById(R.id.rv_frame_list);
        progressContainer = findViewById(R.id.lv_progress_container);
        loadingImage = findViewById(R.id.loadingImg);
        noInternetLayout = findViewById(R.id.rv_no_internet);
        navButton = findViewById(R.id.iv_nav_button);
        categoryProgress = findViewById(R.id.categoryProgress);
    }

    /**
     * Binds each CategoryItem to a name and an icon. A tap hands the item's id, icon resource and
     * name to openCategoryWise.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        ArrayList<CategoryItem> items = new ArrayList<>();

        public CategoryAdapter(ArrayList<CategoryItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            CategoryItem item = items.get(position);
            holder.name.setText(item.name);
            holder.icon.setImageResource(item.iconResId);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // item.id is parsed as an integer here, so a non-numeric id throws
                    // NumberFormatException inside the click handler.
                    openCategoryWise(Integer.parseInt(item.id), item.iconResId, item.name);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;

            public CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.catIcon);
                name = itemView.findViewById(R.id.txtCategoryName);
            }
        }
    }

    /**
     * The category activity is started only inside the callback given to AppManage, so nothing
     * opens unless AppManage calls callbackCall. The id, icon resource and name travel as the
     * extras cat_id, cat_icon and cat_name.
     */
    private void openCategoryWise(int catId, int iconResId, String name) {
        AppManage.getInstance(CategoryActivity.this).show_INTERSTIAL(this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                Intent intent = new Intent(CategoryActivity.this, CategoryWiseActivity.class);
                intent.putExtra("cat_id", catId);
                intent.putExtra("cat_icon", iconResId);
                intent.putExtra("cat_name", name);
                startActivity(intent);

            }
        }, AppManage.app_innerClickCntSwAd);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The parameter sortOrder shadows the field. Inside the callbacks, the bare name is the sort
     * this request was sent with, while CategoryActivity.this.sortOrder is the user's current
     * choice.
     */
    void loadVideos(int sortOrder) {
        if (AppUtils.isNetworkAvailable(this)) {
            if (!isLoading) {
                // An appended page keeps the grid visible and shows the small spinner. A first
                // page, or a page after a reset, hides the grid behind progressContainer.
                if (isAppending) {
                    categoryProgress.setVisibility(View.VISIBLE);
                } else {
                    showProgress();
                }
                isLoading = true;
                // Captured so the callbacks can tell whether a refresh or sort change moved
                // pageNumber while this request was out. Example: page 2 is loading when the user
                // refreshes, so pageNumber becomes 1 and that load is dropped. The response then
                // sees 2 != 1 and loads page 1.
                final int page = pageNumber;
                // Only one request runs at a time: isLoading is set before the call and cleared in
                // both callbacks, so calls made while a page is loading are dropped. A failure
                // undoes the progress view and, unless a reset came meanwhile, the page advance,
                // so a later call can retry; after a reset it sends the dropped load.
                APICallClass.getInstance().getVideoList(MyApplication.getInstance().selectedCategoryId, String.valueOf(sortOrder), "0", String.valueOf(pageNumber), "", new APICallClass.APIVideoListCallback() {
                    @Override
                    public void onFailure(String errorMessage) {
                        isLoading = false;
                        boolean reset = page != pageNumber || sortOrder != CategoryActivity.this.sortOrder;
                        if (isAppending) {
                            categoryProgress.setVisibility(View.GONE);
                            isAppending = false;
                            // Example: appended page 3 fails while nothing else changed.
                            // pageNumber drops back to 2, so the next load-more call asks for page
                            // 3 again.
                            if (!reset) pageNumber--;
                        } else {
                            showList();
                        }
                        // A refresh or a new sort while this page loaded had its load dropped: it
                        // is sent now.
                        if (reset) {
                            loadVideos(CategoryActivity.this.sortOrder);
                        }
                    }

                    @Override
                    public void onResponse(TrendingVideoListResponse trendingVideoListResponse, String string) {
                        try {
                            if (isAppending) {
                                categoryProgress.setVisibility(View.GONE);
                                isAppending = false;
                            } else {
                                showList();
                            }

                            isLoading = false;
                            // A refresh or a new sort while this page loaded had its load
                            // dropped: this page is not shown and the current one is loaded.
                            if (page != pageNumber || sortOrder != CategoryActivity.this.sortOrder) {
                                // Comparing the field with the sort this request used catches a
                                // sort change even when pageNumber happens to be 1 both times.
                                loadVideos(CategoryActivity.this.sortOrder);
                                return;
                            }
                            // A null response only clears the loading state; the lists and the
                            // adapter keep what they had.
                            if (trendingVideoListResponse != null) {
                                // Fresh lists each time, so the static fields hold only the latest
                                // page.
                                trendingVideos = new ArrayList<>();
                                displayVideos = new ArrayList<>();
                                // An earlier offline pass hid the grid and showed
                                // noInternetLayout. A successful response reverses that.
                                if (noInternetLayout.getVisibility() == View.VISIBLE) {
                                    frameList.setVisibility(View.VISIBLE);
                                    noInternetLayout.setVisibility(View.GONE);
                                }
                                trendingVideos = trendingVideoListResponse.getVideos();
                                totalCount = trendingVideoListResponse.getCount();
                                // A null entry goes before every fourth video, or after the last one for short lists
                                for (int i = 0; i < trendingVideos.size(); i++) {

                                    // Example with 9 videos: indices 0 to 3 are added, then a null
                                    // goes before index 4 and another before index 8, giving 11
                                    // entries. With 3 videos the result is the 3 videos followed
                                    // by one null. Exactly 5 videos also takes the short-list
                                    // path, and an empty list adds nothing.
                                    if (trendingVideos.size() > 5) {
                                        if (i != 0) {
                                            if (i % 4 == 0) {
                                                displayVideos.add(null);
                                                displayVideos.add(trendingVideos.get(i));
                                            } else {
                                                displayVideos.add(trendingVideos.get(i));
                                            }
                                        } else {
                                            displayVideos.add(trendingVideos.get(i));
                                        }
                                    } else {
                                        displayVideos.add(trendingVideos.get(i));
                                        if (i == trendingVideos.size() - 1) {
                                            displayVideos.add(null);
                                        }
                                    }
                                }
                                // Only the newly built page is passed in. Refresh and sort changes
                                // call clearVideos before resetting the page to 1.
                                videoAdapter.addVideos(displayVideos);

                            }
                        } catch (Exception e) {
                            // An exception thrown after isLoading is cleared is printed and
                            // swallowed, so later loads still run.
                            e.printStackTrace();
                        }

                    }
                });
            }
        } else {
            // Offline: the grid is hidden and a new non-cancelable dialog is built on every call.
            // isLoading is left untouched and no request is sent.
            frameList.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);

            final Dialog dialog = new Dialog(CategoryActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nointernet);
            dialog.setCancelable(false);

            LinearLayout retryButton = dialog.findViewById(R.id.dialog_ll);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry runs the whole network check again, so a device that is still offline
                    // gets a fresh dialog.
                    dialog.dismiss();
                    loadVideos(CategoryActivity.this.sortOrder);
                }
            });

            dialog.show();

            // Because the dialog is not cancelable, this listener is what lets the back key leave
            // it: it dismisses the dialog and finishes the activity through onBackPressed.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Hides the full-screen progress and shows the grid. It is used only for first pages and
     * resets, never for appended pages.
     */
    void showList() {
        progressContainer.setVisibility(View.GONE);
        frameList.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the grid behind the full-screen progress container while a first page or a reset
     * loads.
     */
    void showProgress() {

        frameList.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

    }

    void setupRecycler() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Grid of two columns. The lookup makes rows of view type 0 span both columns and rows of
        // type 1 take one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = videoAdapter.getItemViewType(position);
                switch (viewType) {
                    case 0:
                        return 2;
                    case 1:
                        return 1;
                    case 2:
                        return -1;
                    default:
                        return -1;
                }
            }
        });
        // Created after the lookup that calls it is defined but before the grid is attached, so
        // videoAdapter is set by the time getSpanSize runs.
        videoAdapter = new TrendingVideoAdapter(CategoryActivity.this);
        frameList.setLayoutManager(layoutManager);
        frameList.addItemDecoration(new SpaceItemDecoration(MyApplication.getAppContext(), 8));
        frameList.setAdapter(videoAdapter);
        frameList.setItemAnimator(null);
        // Sends the first page request as soon as the grid is ready.
        loadVideos(sortOrder);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // Starts from page 1 before setupRecycler sends the first load.
        pageNumber = 1;

        bindViews();
        // Kept hidden until an appended page is loading.
        categoryProgress.setVisibility(View.GONE);
        Glide.with(this).load(R.raw.loading).into(loadingImage);

        // Runs the first loadVideos, so bindViews must have found every view it touches.
        setupRecycler();

        requestStoragePermissions();
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setColorSchemeResources(R.color.notification_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the shown items and restarts from page 1. If a page is still loading,
                // this call is dropped and the pending callback reloads page 1 when it sees that
                // pageNumber changed.
                videoAdapter.clearVideos();
                pageNumber = 1;
                loadVideos(sortOrder);
                // The swipe spinner stops right away; the reload shows its progress through
                // loadVideos' own views.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        RelativeLayout searchLayout = findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The search screen opens only from AppManage's callback, the same as category
                // taps.
                AppManage.getInstance(CategoryActivity.this).show_INTERSTIAL(CategoryActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        Intent intent = new Intent(CategoryActivity.this, SearchActivity.class);
                        startActivity(intent);

                    }
                }, AppManage.app_innerClickCntSwAd);


            }
        });

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(CategoryActivity.this, R.style.MyPopupStyle);
                PopupMenu popup = new PopupMenu(wrapper, v);

                // Force the popup to show its menu icons
                try {
                    // Reflection finds the PopupMenu's private mPopup field and calls
                    // setForceShowIcon(true) on the helper object it holds. If the field or the
                    // method is missing, the exception is printed and the menu still opens, just
                    // without forced icons.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.pop_up, popup.getMenu());

                // Each branch gives one of the four items its hover drawable, chosen by the
                // current sortOrder, so the menu marks the active order.
                if (sortOrder == SortOrder.NEWEST.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new_hover));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));

                } else if (sortOrder == SortOrder.HOT.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot_hover));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));

                } else if (sortOrder == SortOrder.RANDOM.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random_hover));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));


                } else if (sortOrder == SortOrder.OLDEST.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old_hover));

                }


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Picking the order already in use just returns true. A different order
                        // updates sortOrder and the icons, clears the grid, goes back to page 1
                        // and reloads. If a page is still loading, that reload is dropped and the
                        // pending callback resends it because it sees the changed sort.
                        switch (item.getItemId()) {
                            case R.id.pop_new_menu: {
                                if (sortOrder != SortOrder.NEWEST.getValue()) {
                                    sortOrder = SortOrder.NEWEST.getValue();
                                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new_hover));
                                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));

                                    videoAdapter.clearVideos();
                                    pageNumber = 1;
                                    loadVideos(sortOrder);
                                    popup.dismiss();
                                    return true;
                                } else {
                                    return true;
                                }
                            }
                            case R.id.pop_hot_menu: {
                                if (sortOrder != SortOrder.HOT.getValue()) {
                                    sortOrder = SortOrder.HOT.getValue();
                                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot_hover));
                                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));

                                    videoAdapter.clearVideos();
                                    pageNumber = 1;
                                    loadVideos(sortOrder);
                                    popup.dismiss();
                                    return true;
                                } else {
                                    return true;
                                }
                            }
                            case R.id.pop_random_menu: {
                                if (sortOrder != SortOrder.RANDOM.getValue()) {
                                    sortOrder = SortOrder.RANDOM.getValue();
                                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random_hover));
                                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));

                                    videoAdapter.clearVideos();
                                    pageNumber = 1;
                                    loadVideos(sortOrder);
                                    popup.dismiss();
                                    return true;
                                } else {
                                    return true;
                                }
                            }
                            case R.id.pop_old_menu: {
                                if (sortOrder != SortOrder.OLDEST.getValue()) {
                                    sortOrder = SortOrder.OLDEST.getValue();
                                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old_hover));

                                    videoAdapter.clearVideos();
                                    pageNumber = 1;
                                    loadVideos(sortOrder);
                                    popup.dismiss();
                                    return true;
                                } else {
                                    return true;
                                }
                            }

                            default:
                                return true;

                        }
                    }
                });
                popup.show();
            }
        });

        // Registered after setupRecycler, so videoAdapter already exists. The adapter calls this
        // with a position, and the position itself is not used.
        videoAdapter.setLoadMoreListener(new PositionListener() {
            @Override
            public void onPositionChanged(int position) {
                // The next page is requested only while totalCount exceeds pageNumber and no page
                // is loading. With a count of 3, the listener fetches pages 2 and 3 and then stops.
                if (totalCount > pageNumber && !isLoading) {
                    // pageNumber advances before the request. loadVideos captures this value, and
                    // if this appended page fails, the failure callback steps it back.
                    pageNumber++;
                    isAppending = true;
                    loadVideos(sortOrder);
                }
            }
        });
    }
}
