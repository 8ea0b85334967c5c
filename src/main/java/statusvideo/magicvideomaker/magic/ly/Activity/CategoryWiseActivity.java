/*
 * Shows one category's effects in a two-column staggered grid, loaded one page at a time from the
 * remote API in a chosen sort order. onCreate finds the views and calls setupList, which attaches
 * the adapter and asks fetchEffects for the first page. Swipe refresh, the sort popup and the
 * adapter's load-more callback all call fetchEffects again after setting page. The fields page,
 * totalPages, loading, loadingMore and effectsCall are shared between those entry points and the
 * request callbacks. Each reply is laid out with null entries as native ad slots before it is
 * handed to the adapter.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import adapter.CategoryAdapter;

import model.CategoryItem;

import common.AdManager;
import common.AppState;
import common.BaseActivity;
import common.OnLoadMoreListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Application;
import statusvideo.magicvideomaker.magic.ly.Custom.AdIds;
import statusvideo.magicvideomaker.magic.ly.Custom.GridSpacingDecoration;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Service.ApiClient;
import statusvideo.magicvideomaker.magic.ly.Service.ApiService;
import statusvideo.magicvideomaker.magic.ly.Service.EffectsResponse;

public class CategoryWiseActivity extends BaseActivity {

    RecyclerView recyclerView;
    /**
     * Entries of the latest reply only; each successful response replaces this list rather than
     * adding to it.
     */
    public List<CategoryItem> items = new ArrayList<>();
    /**
     * The same list object is cleared and refilled on each reply with the reply's items plus null
     * ad slots, then passed to the adapter.
     */
    public List<CategoryItem> gridItems = new ArrayList<>();
    /**
     * Page to request next, counting from 1; set back to 1 before any fresh load so that
     * fetchEffects takes the first-page path.
     */
    public int page = 1;
    /**
     * Page count from the last reply; it stays 0 until the first reply arrives, which keeps
     * load-more from firing.
     */
    public int totalPages = 0;
    /**
     * True from the start of a request until its reply or failure; while it is set, only a
     * first-page request may start.
     */
    boolean loading = false;
    /** The request in flight. Replies to an older one, which a first page replaces, are dropped. */
    Call<EffectsResponse> effectsCall;
    ImageView backButton;
    CategoryAdapter adapter;
    ImageView categoryImage;
    TextView categoryText;
    ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    ImageView navButton;
    /**
     * Holds the SortOrder number, not the enum, and is sent as the sort parameter; it starts as
     * HOT, so 2, until the popup changes it.
     */
    int sortOrder = SortOrder.HOT.getValue();
    /**
     * Marks the running request as a later page: it then uses the small progressBar instead of the
     * full-screen loading view, and a failure moves page back.
     */
    boolean loadingMore = false;

    LinearLayout progressContainer;
    RelativeLayout noInternetLayout;
    private ImageView loadingImage;
    /**
     * Read from the cat_id intent extra, 0 if absent; sent as the category parameter of every
     * request.
     */
    int categoryId;

    private AdManager configHelper;

    /**
     * Must run before setupList, because fetchEffects reads recyclerView, progressContainer and
     * noInternetLayout.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.rv_frame_list);
        progressContainer = findViewById(R.id.lv_progress_container);
        loadingImage = findViewById(R.id.loadingImg);
        noInternetLayout = findViewById(R.id.rv_no_internet);
        navButton = findViewById(R.id.iv_nav_button);
        backButton = findViewById(R.id.imgBack);
    }

    /**
     * Requests the current page with the given sort value, or shows the offline dialog when there
     * is no network. Callers set page, and for a later page loadingMore, before calling it; a
     * successful reply then replaces the grid's contents.
     */
    void fetchEffects(int sort) {
        Log.e("fetchEffectsList: ", "" + sort);

        if (AppState.isNetworkAvailable(CategoryWiseActivity.this)) {


            // Only one request runs at a time; a later page asked for while another is in flight
            // is dropped, not queued. A first page (start, refresh, new sort) replaces it, with the
            // full-screen loading view.
            if (!loading || page == 1) {
                // A first page always uses the full-screen loading view, even if a later-page
                // request was still running.
                if (page == 1) {
                    loadingMore = false;
                    progressBar.setVisibility(View.GONE);
                }

                if (loadingMore) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    showLoading();
                }

                loading = true;

                // The placement id is the first argument of every request, so it is read from
                // AdManager once into Application's static fields and reused after that.
                if (Application.adUnitId == null && Application.adPlacementId == null) {
                    configHelper = new AdManager(CategoryWiseActivity.this);
                    Application.adUnitId = configHelper.getAdUnitId();
                    Application.adPlacementId = configHelper.getAdPlacementId();
                }

                ApiService apiService = ApiClient.getClient().create(ApiService.class);
                // Sort and category are sent as strings; with HOT and category 3 on page 1, the
                // arguments are the placement id, "2", "3" and 1.
                effectsCall = apiService.getEffects(Application.adPlacementId, String.valueOf(sort), String.valueOf(categoryId), page);

                effectsCall.enqueue(new Callback<EffectsResponse>() {
                    @Override
                    public void onResponse(Call<EffectsResponse> call, Response<EffectsResponse> response) {
                        // The loading flags belong to the current request, so a stale reply must
                        // not reset them.
                        if (call != effectsCall) return;
                        try {
                            // The flags are cleared before success is checked, so an error status,
                            // or a reply that throws below, still ends the loading state.
                            if (loadingMore) {
                                progressBar.setVisibility(View.GONE);
                                loadingMore = false;
                            } else {
                                hideLoading();
                            }
                            loading = false;
                            if (response.isSuccessful()) {
                                items.clear();
                                gridItems.clear();

                                // A list hidden by an earlier offline attempt is shown again once
                                // a reply arrives.
                                if (recyclerView.getVisibility() == View.GONE) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noInternetLayout.setVisibility(View.GONE);
                                }
                                // A null body or data throws here, and the catch below only logs
                                // it; setItems is then not reached, so the adapter keeps what it
                                // had.
                                items = response.body().getData().getItems();
                                totalPages = response.body().getData().getTotalPages();
                                // a null entry marks a slot for a native ad
                                for (int i = 0; i < items.size(); i++) {
                                    // With more than five items, a slot goes before every fifth
                                    // index: 12 items give nulls before items 5 and 10, for 14
                                    // entries. With one to five items, a single slot goes after
                                    // the last one, so 3 items give 4 entries; an empty page adds
                                    // no slot.
                                    if (items.size() > 5) {
                                        if ((i != 0) && (i % 5 == 0)) {
                                            gridItems.add(null);
                                            gridItems.add(items.get(i));
                                        } else {
                                            gridItems.add(items.get(i));
                                        }
                                    } else {
                                        gridItems.add(items.get(i));
                                        if (i == (items.size() - 1)) {
                                            gridItems.add(null);
                                        }
                                    }
                                }
                                adapter.setItems(gridItems);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<EffectsResponse> call, Throwable throwable) {
                        if (call != effectsCall) return;
                        // Clears the loading views as a reply does. A failed later page is taken
                        // back, so it is the next one asked for.
                        if (loadingMore) {
                            progressBar.setVisibility(View.GONE);
                            loadingMore = false;
                            page--;
                        } else {
                            hideLoading();
                        }
                        loading = false;
                        Log.d("TAG", "ResponseData = " + throwable.toString());
                    }
                });
            }
        } else {
            // Offline: the grid is hidden behind the no-internet layout, and a dialog is shown
            // over it.
            recyclerView.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nointernet);
            // Not cancelable, so neither an outside touch nor back closes it on its own; the key
            // listener below handles back itself.
            dialog.setCancelable(false);

            LinearLayout dialog_ll = dialog.findViewById(R.id.dialog_ll);
            dialog_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries with the current sortOrder and page; if the network is still down,
                    // this branch shows a new dialog.
                    dialog.dismiss();
                    fetchEffects(sortOrder);
                }
            });
            dialog.show();
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes the dialog and then leaves the screen.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        onBackPressed();
                        return true; // pretend we've processed it
                    } else
                        return false; // pass on to be processed as normal
                }
            });
        }
    }

    /**
     * Full-screen loading hides the grid and shows the progress container; hideLoading reverses
     * both.
     */
    void showLoading() {
        recyclerView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        progressContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    void setupList() {
        // The native ads manager is shared through Application, so it is created and asked to load
        // five ads only when no screen has made it yet; its listener does nothing.
        if (Application.nativeAdsManager == null) {
            Log.e("addddddddddd", "nulllllllllllllllll");
            Application.nativeAdsManager = new NativeAdsManager(this, AdIds.nativeAdId, 5);
            Application.nativeAdsManager.loadAds();
            Application.nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {

                }

                @Override
                public void onAdError(AdError adError) {

                }
            });
        }
        // Two columns, scrolling vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new CategoryAdapter(this, Application.nativeAdsManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(Application.getAppContext(), 8));
        recyclerView.setAdapter(adapter);

        // With no item animator, replacing the items does not animate.
        recyclerView.setItemAnimator(null);
        // The first page is requested only after the adapter is attached, so the reply's setItems
        // reaches a live list.
        fetchEffects(sortOrder);
    }

    public enum SortOrder {
        /**
         * Each number is the value sent as the sort parameter; declaration order differs from
         * value order.
         */
        NEWEST(3), HOT(2), RANDOM(1), OLDEST(4);
        int value;

        SortOrder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_wise);

        // Looked up before setupList, because its first fetchEffects sets this view's visibility.
        progressBar = findViewById(R.id.categoryProgress);
        progressBar.setVisibility(View.GONE);

        categoryImage = findViewById(R.id.catImg);
        categoryText = findViewById(R.id.catTxt);


        // Ids 1 to 9 choose the header image and title; any other id, including the default 0,
        // leaves the header as the layout defines it.
        categoryId = getIntent().getIntExtra("cat_id", 0);

        if (categoryId == 1) {
            categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.cat_love));
            categoryText.setText("Love");
        } else if (categoryId == 2) {
            categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.cat_magic));
            categoryText.setText("Magical");
        } else if (categoryId == 3) {
            categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.cat_birthday));
            categoryText.setText("Birthday");
        } else if (categoryId == 4) {
            categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.cat_lyrical));
            categoryText.setText("Lyrical");
        } else if (categoryId == 5) {
            categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.cat_funny));
            categoryText.setText("Funny");
        } else if (categoryId == 6) {
            categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.cat_dialogue));
            categoryText.setText("Dialogue");
        } else if (categoryId == 7) {
            categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.cat_cool));
            categoryText.setText("Cool");
        } else if (categoryId == 8) {
            categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.cat_attitude));
            categoryText.setText("Attitude");
        } else if (categoryId == 9) {
            categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.cat_greeting));
            categoryText.setText("Greeting");
        }


        bindViews();
        Glide.with(CategoryWiseActivity.this).load(R.raw.loading).into(loadingImage);
        setupList();

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.notification_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over at page 1 with the current sort. The spinner is stopped at
                // once, since fetchEffects shows the full-screen loading view for a first page.
                page = 1;
                adapter.reset();
                fetchEffects(sortOrder);
                swipeRefresh.setRefreshing(false);
            }
        });

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContextThemeWrapper wrapper = new ContextThemeWrapper(CategoryWiseActivity.this, R.style.MyPopupStyle);
                final PopupMenu popupMenu = new PopupMenu(wrapper, v);
                // force the popup menu to show its icons
                try {
                    Field[] fields = popupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popupMenu);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // If the field or method is not found, the menu is still shown, only without
                    // forced icons.
                    e.printStackTrace();
                }

                // Items 0 to 3 are hot, new, random and old; the hover drawable marks the sort
                // currently in use.
                popupMenu.getMenuInflater().inflate(R.menu.pop_up, popupMenu.getMenu());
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
                    public boolean onMenuItemClick(MenuItem item) {
                        // Picking the sort already in use returns without a reload; a new sort
                        // updates the icons and breaks out to the reload after the switch.
                        switch (item.getItemId()) {

                            case R.id.pop_hot_menu:
                                if (sortOrder != SortOrder.HOT.getValue()) {
                                    sortOrder = SortOrder.HOT.getValue();
                                    popupMenu.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot_hover));
                                    popupMenu.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                    popupMenu.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                    popupMenu.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                                } else{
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
                                } else{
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
                                }else{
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
                                } else{
                                    return true;
                                }
                                break;
                            default:
                                return true;
                        }
                        // page goes back to 1 before fetchEffects, so the request takes the
                        // first-page path even while a later page is loading.
                        adapter.reset();
                        page = 1;
                        fetchEffects(sortOrder);
                        popupMenu.dismiss();
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int totalItemsCount) {
                // totalPages is 0 until the first response arrives, so load-more does nothing
                // before then and stops once page reaches totalPages. While a request is in
                // flight, page is left as it is.
                if (totalPages > page && !loading) {
                    // For example, with totalPages 3, pages 2 and 3 are fetched as the user
                    // scrolls, and then the check above stops further calls.
                    page++;
                    // Set before fetchEffects so that the request shows the small progress bar and
                    // can move page back if it fails.
                    loadingMore = true;
                    fetchEffects(sortOrder);
                }
            }
        });
    }
}
