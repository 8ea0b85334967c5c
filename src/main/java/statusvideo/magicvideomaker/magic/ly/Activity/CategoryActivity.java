/*
 * Shows a two-column grid of effects fetched page by page from a remote API, with nine category
 * tiles that open a per-category screen and a popup menu that changes the sort order. onCreate
 * binds the views, starts a 15-second ad timer and an interstitial load, and builds the grid,
 * which issues the first fetch. It then wires the refresh, search, sort, tile and load-more
 * listeners. loadEffects and its callers share page, totalPages, isLoading, isLoadingMore and
 * effectsCall, and every first-page caller sets page to 1 before calling it. Replies from
 * superseded calls are dropped, and fetched items are interleaved with null ad slots before they
 * go to the adapter.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

import com.bumptech.glide.Glide;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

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

public class CategoryActivity extends BaseActivity {

    /**
     * Category tiles; onCreate gives each a fixed id from 1 (love) to 9 (greeting), which
     * openCategoryWise passes on as "cat_id".
     */
    LinearLayout categoryLoveLayout, categoryMagicLayout, categoryBirthdayLayout,
            categoryLyricalLayout, categoryFunnyLayout, categoryDialogueLayout,
            categoryCoolLayout, categoryAttitudeLayout, categoryGreetingLayout;

    RecyclerView recyclerView;
    /**
     * Full-screen loading area, holding loadingImage, shown by showProgress for first pages;
     * progressBar is the smaller indicator used while a later page loads.
     */
    LinearLayout progressContainer;
    ProgressBar progressBar;
    private ImageView loadingImage;

    /**
     * Shown in place of the grid when loadEffects finds no network; a later successful reply hides
     * it again, but only if the grid was GONE.
     */
    RelativeLayout noInternetLayout;
    ImageView navButton;

    RelativeLayout searchLayout;
    /**
     * 1-based page sent to the API. The load-more listener increments it before a later-page
     * request and onFailure takes it back; refresh and sort changes reset it to 1.
     */
    public int page = 1;
    /**
     * Total page count from the last successful reply; it stays 0 until then, so the load-more
     * listener asks for nothing before the first page arrives.
     */
    public int totalPages = 0;
    /**
     * Set when a request starts and cleared in both onResponse and onFailure. While true,
     * loadEffects asks for no later page; a first page replaces the request in flight.
     */
    boolean isLoading = false;
    /** The request in flight. Replies to an older one are dropped. */
    Call<EffectsResponse> effectsCall;

    /**
     * Holds a SortOrder value, not the enum, and is sent to the API as a string; it starts as
     * NEWEST, value 3.
     */
    int sortType = SortOrder.NEWEST.getValue();
    /**
     * Created only when both Application ad ids are still null, so in practice at most once per
     * process.
     */
    AdManager adManager;
    /**
     * Created with the activity, so it posts adTimerTask back to the thread that built the
     * activity.
     */
    Handler handler = new Handler();

    /**
     * True only while a later page is loading. It picks the small progressBar over the full-screen
     * view, and any page-1 request resets it.
     */
    boolean isLoadingMore = false;
    /**
     * Set by adTimerTask 15 s after scheduleAdTimer; openCategoryWise clears it after a tap, and
     * onAdFailedToLoad clears it as well.
     */
    private boolean adTimerExpired = false;
    Runnable adTimerTask = new Runnable() {
        @Override
        public void run() {
            adTimerExpired = true;
        }
    };

    /**
     * Replaced with a new instance by every loadInterstitialAd call, so each scheduleAdTimer
     * starts a fresh ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created in setupRecyclerView, which onCreate runs before it registers the load-more listener
     * on it.
     */
    CategoryAdapter adapter;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Remembered so the interstitial listener's c() can open the tapped category after the ad.
     */
    private int selectedCategoryId = 0;

    /**
     * Static, so they are shared across instances of this activity. items holds the last reply's
     * raw list and itemsWithAds the same list with null ad slots. Each successful reply replaces
     * both with new lists rather than appending.
     */
    public static List<CategoryItem> items = new ArrayList<>();
    public static List<CategoryItem> itemsWithAds = new ArrayList<>();

    /**
     * Maps each sort choice to the integer the API receives; the popup compares sortType against
     * these values to pick icons.
     */
    public enum SortOrder {
        NEWEST(3), HOT(2), RANDOM(1), OLDEST(4);

        int value;

        SortOrder(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Example: tapping the Magic tile (id 2) after the 15 s timer has fired. If interstitialAd
     * exists and a() is true, b() is called and nothing is started here; the listener's c() later
     * opens id 2 from selectedCategoryId. Otherwise, or before the timer fires,
     * CategoryWiseActivity starts at once.
     */
    private void openCategoryWise(int categoryId) {
        // Stored before branching because the ad path opens the category later, from the listener
        // rather than from here.
        selectedCategoryId = categoryId;
        if (adTimerExpired) {
            if (interstitialAd != null && interstitialAd.a()) {
                interstitialAd.b();
            } else {
                Intent intent = new Intent(CategoryActivity.this, CategoryWiseActivity.class);
                intent.putExtra("cat_id", categoryId);
                startActivity(intent);
            }
            // Cleared on both ad-path branches. Only scheduleAdTimer sets up a new timer, and it
            // runs from onCreate and the ad listener.
            adTimerExpired = false;
        } else {
            Intent intent = new Intent(CategoryActivity.this, CategoryWiseActivity.class);
            intent.putExtra("cat_id", categoryId);
            startActivity(intent);
        }
    }

    /**
     * Binds the fields used by every later step, so it must run before the listeners and
     * setupRecyclerView; swipeRefresh and searchLayout are bound later in onCreate.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.rv_frame_list);
        progressContainer = findViewById(R.id.lv_progress_container);
        loadingImage = findViewById(R.id.loadingImg);
        noInternetLayout = findViewById(R.id.rv_no_internet);
        navButton = findViewById(R.id.iv_nav_button);

        categoryLoveLayout = findViewById(R.id.cat_love_ll);
        categoryMagicLayout = findViewById(R.id.cat_magic_ll);
        categoryBirthdayLayout = findViewById(R.id.cat_birthday_ll);
        categoryLyricalLayout = findViewById(R.id.cat_lyrical_ll);
        categoryFunnyLayout = findViewById(R.id.cat_funny_ll);
        categoryDialogueLayout = findViewById(R.id.cat_dialogue_ll);
        categoryCoolLayout = findViewById(R.id.cat_cool_ll);
        categoryAttitudeLayout = findViewById(R.id.cat_attitude_ll);
        categoryGreetingLayout = findViewById(R.id.cat_greeting_ll);

        progressBar = findViewById(R.id.categoryProgress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // Page 1 makes the first loadEffects take the full-screen progress path.
        page = 1;
        initViews();

        //ScheduleAdTimer

        scheduleAdTimer();

        // The small bar stays hidden until a later page starts loading.
        progressBar.setVisibility(View.GONE);

        Glide.with(this).load(R.raw.loading).into(loadingImage);

        // Creates the adapter and issues the first fetch. It has to come before
        // adapter.setOnLoadMoreListener below, or adapter would still be null there.
        setupRecyclerView();
        requestStoragePermission();

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.notification_color);
        // On a pull the grid is emptied and page 1 fetched with the current sort. The spinner is
        // switched off at once because loadEffects shows its own full-screen progress.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void a() {
                adapter.clear();
                page = 1;
                loadEffects(sortType);
                swipeRefresh.setRefreshing(false);
            }
        });

        searchLayout = findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoryActivity.this, SearchActivity.class));
            }
        });

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //Creating the instance of PopupMenu
                ContextThemeWrapper wrapper = new ContextThemeWrapper(CategoryActivity.this, R.style.MyPopupStyle);
                // Themed with MyPopupStyle through the wrapper, and anchored to the tapped nav
                // button.
                final PopupMenu popup = new PopupMenu(wrapper, v);

                // Force the popup to show menu icons
                try {
                    // Reflection finds PopupMenu's "mPopup" field and calls setForceShowIcon(true)
                    // on it. Any exception, such as a missing field or method, is printed, and the
                    // popup still shows, just without the forced icons.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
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

                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.pop_up, popup.getMenu());

                // On opening, the hover drawable marks the active sort order and the other items
                // get their plain icons; no branch matches if sortType held some other value.
                if (sortType == SortOrder.NEWEST.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new_hover));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                } else if (sortType == SortOrder.HOT.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot_hover));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                } else if (sortType == SortOrder.RANDOM.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random_hover));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                } else if (sortType == SortOrder.OLDEST.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old_hover));
                }

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    // Picking the order already active does nothing. Any other choice stores the
                    // new value, re-icons the items, clears the grid, resets to page 1, reloads
                    // and dismisses. Every path returns true, marking the click as handled.
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.pop_hot_menu:
                                if (sortType == SortOrder.HOT.getValue()) {

                                } else {
                                    sortType = SortOrder.HOT.getValue();

                                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot_hover));
                                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));

                                    adapter.clear();
                                    page = 1;
                                    loadEffects(sortType);
                                    popup.dismiss();
                                }
                                return true;

                            case R.id.pop_new_menu:
                                if (sortType == SortOrder.NEWEST.getValue()) {

                                } else {
                                    sortType = SortOrder.NEWEST.getValue();

                                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new_hover));
                                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));

                                    adapter.clear();
                                    page = 1;
                                    loadEffects(sortType);
                                    popup.dismiss();
                                }
                                return true;

                            case R.id.pop_old_menu:
                                if (sortType == SortOrder.OLDEST.getValue()) {

                                } else {
                                    sortType = SortOrder.OLDEST.getValue();

                                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old_hover));

                                    adapter.clear();
                                    page = 1;
                                    loadEffects(sortType);
                                    popup.dismiss();
                                }
                                return true;

                            case R.id.pop_random_menu:
                                if (sortType == SortOrder.RANDOM.getValue()) {

                                } else {
                                    sortType = SortOrder.RANDOM.getValue();

                                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random_hover));
                                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));

                                    adapter.clear();
                                    page = 1;
                                    loadEffects(sortType);
                                    popup.dismiss();
                                }
                                return true;
                        }
                        return true;
                    }
                });

                popup.show();//showing popup menu
            }

        });

        // Each tile passes its fixed id through openCategoryWise, so the same timer and
        // interstitial rules apply to all nine.
        categoryLoveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryWise(1);
            }
        });

        categoryMagicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryWise(2);
            }
        });


        categoryBirthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryWise(3);
            }
        });

        categoryLyricalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryWise(4);
            }
        });


        categoryFunnyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryWise(5);
            }
        });


        categoryDialogueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryWise(6);
            }
        });


        categoryCoolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryWise(7);
            }
        });


        categoryAttitudeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryWise(8);
            }
        });


        categoryGreetingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryWise(9);
            }
        });

        // Fetches the next page only while pages remain and no request is in flight, e.g. page 2
        // of totalPages 3 loads page 3. page is incremented before the request. isLoadingMore
        // switches loadEffects to the small bottom progress bar instead of the full-screen one.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int totalItemsCount) {
                if (totalPages > page && !isLoading) {
                    page = page + 1;
                    isLoadingMore = true;
                    loadEffects(sortType);
                }
            }
        });

    }

    /**
     * Requests both read and write storage with request code 1, but only when neither one is
     * already granted. Nothing in this class reads the result.
     */
    @SuppressLint("Range")
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Back starts MainActivity and then finishes this activity together with the others in its
     * task affinity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CategoryActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        finishAffinity();
    }

    /**
     * Runs when no request is in flight, or for any page-1 request, which replaces effectsCall.
     * Example: pulling to refresh while page 3 loads sets page to 1 and passes the guard; the new
     * call replaces effectsCall, and the page-3 reply returns early at the identity check.
     */
    void loadEffects(final int sortType) {

        // Logs the sort value and the current placement id.
        Log.e("fetchEffectsList: ", sortType + "=====" + Application.adPlacementId);

        // Offline, no request is made; the grid is hidden and a non-cancelable retry dialog is
        // shown instead.
        if (AppState.isNetworkAvailable(this)) {
            if (!isLoading || page == 1) {
                // A first page (start, refresh, new sort) uses the full-screen progress.
                if (page == 1) {
                    // Resetting here lets a first page started during a load-more take the
                    // full-screen path, and keeps the dropped later reply from hiding the small
                    // bar.
                    isLoadingMore = false;
                    progressBar.setVisibility(View.GONE);
                }
                if (isLoadingMore) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    showProgress();
                }
                // Set before enqueueing so load-more taps during the request are ignored by the
                // guard above and by the listener's check.
                isLoading = true;

                // Fills the shared ad ids only when both are null; the placement id is then sent
                // as the first API argument.
                if (Application.adUnitId == null && Application.adPlacementId == null) {
                    adManager = new AdManager(CategoryActivity.this);
                    Application.adUnitId = adManager.getAdUnitId();
                    Application.adPlacementId = adManager.getAdPlacementId();
                }

                // Arguments: placement id, sort value as a string, the fixed "0", and page.
                effectsCall = ApiClient.getClient().create(ApiService.class).getEffects(
                        Application.adPlacementId,
                        String.valueOf(sortType),
                        "0",
                        page);
                effectsCall.enqueue(new Callback<EffectsResponse>() {

                    @Override
                    public void onResponse(Call<EffectsResponse> call, Response<EffectsResponse> response) {
                        // Compares identity with the latest call. Without it, a stale reply could
                        // overwrite the grid and clear isLoading while the newer request is still
                        // running.
                        if (call != effectsCall) return;
                        try {
                            if (isLoadingMore) {
                                progressBar.setVisibility(View.GONE);
                                isLoadingMore = false;
                            } else {
                                hideProgress();
                            }
                            // Cleared before the success check, so a non-2xx reply also frees
                            // loading; such a reply leaves the adapter untouched.
                            isLoading = false;
                            if (response.isSuccessful()) {
                                items = new ArrayList<>();
                                itemsWithAds = new ArrayList<>();
                                // Undoes the offline state only when the grid was hidden, e.g.
                                // after a retry from the no-internet dialog.
                                if (recyclerView.getVisibility() == View.GONE){
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noInternetLayout.setVisibility(View.GONE);
                                }
                                // A null body or data throws inside the try; the catch below logs
                                // it after the progress views have already been cleared.
                                items = response.body().getData().getItems();
                                totalPages = response.body().getData().getTotalPages();
                                // A null entry marks an ad slot: every 5 items, or once at the end of a short list
                                for (int i = 0; i < items.size(); i++) {
                                    // Examples: 12 items get nulls before indices 5 and 10, giving
                                    // 14 entries; 5 items take the short branch and end with one
                                    // trailing null, giving 6. An empty list skips the loop and
                                    // leaves itemsWithAds empty.
                                    if (items.size() > 5) {
                                        if (i != 0 && i % 5 == 0) {
                                            itemsWithAds.add(null);
                                        }
                                        itemsWithAds.add(items.get(i));
                                    } else {
                                        itemsWithAds.add(items.get(i));
                                        if (i == items.size() - 1) {
                                            itemsWithAds.add(null);
                                        }
                                    }
                                }

                                // Hands over only this reply's list; whether earlier pages are
                                // kept depends on CategoryAdapter.setItems.
                                adapter.setItems(itemsWithAds);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("onResponse: ", "spider" + e.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(Call<EffectsResponse> call, Throwable t) {
                        if (call != effectsCall) return;
                        // Clears the progress views as a reply does. A failed later page is taken
                        // back, so it is the next one asked for.
                        if (isLoadingMore) {
                            progressBar.setVisibility(View.GONE);
                            isLoadingMore = false;
                            page--;
                        } else {
                            hideProgress();
                        }
                        isLoading = false;
                        Log.d("TAG", "ResponseData = " + t.toString());
                    }
                });


            }
        } else {
            // The grid is hidden behind noInternetLayout until a later successful reply restores
            // it.
            recyclerView.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            final Dialog dialog = new Dialog(CategoryActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nointernet);
            dialog.setCancelable(false);
            LinearLayout dialog_ll = dialog.findViewById(R.id.dialog_ll);
            // Tapping the dialog retries with the activity's sortType field, which holds the same
            // order the failed call was given.
            dialog_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    loadEffects(CategoryActivity.this.sortType);
                }
            });
            dialog.show();
            // Back in the dialog closes it and runs onBackPressed, which leaves for MainActivity;
            // other keys pass through.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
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
     * Used only for first pages; it hides the grid while the full-screen loader is visible.
     */
    void showProgress() {
        recyclerView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of showProgress, called from the reply and failure callbacks when no later page
     * was loading.
     */
    void hideProgress() {
        progressContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the shared native-ads manager on first use, requesting 5 ads with empty callbacks,
     * and keeps it in Application for reuse. It then sets a vertical two-column staggered grid, an
     * adapter holding that manager, spacing of 8, and no item animator, before issuing the first
     * fetch.
     */
    void setupRecyclerView() {

        // Native ad Manager work
        if (Application.nativeAdsManager == null) {
            Log.e("addddddddddd", "nulllllllllllllllll");
            Application.nativeAdsManager = new NativeAdsManager(this, AdIds.facebookNativeId, 5);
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


        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new CategoryAdapter(this, Application.nativeAdsManager);
        recyclerView.a(new GridSpacingDecoration(Application.getAppContext(), 8));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        // The first page is requested here, so this must run after the views are bound and page is
        // set.
        loadEffects(sortType);
    }


    /**
     * Posts adTimerTask 15 000 ms ahead and starts loading a new interstitial. Earlier posts are
     * not removed, so each call adds one more pending task.
     */
    public void scheduleAdTimer() {
        handler.postDelayed(adTimerTask, (1000 * 15));
        loadInterstitialAd();
    }

    /**
     * Creates a new interstitial, sets its unit id and listener, then starts loading it;
     * onAdFailedToLoad and c() come back through scheduleAdTimer.
     */
    public void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        interstitialAd.setAdUnitId(AdIds.admobInterstitialId);

        // Interstitial Listeners
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void a() {
                Log.e("onAdLoaded: ", "Admopb ad ;load");
            }

            // A failed load clears the flag and calls scheduleAdTimer, which posts a new 15 s
            // timer and tries a fresh ad. This repeats for each failure.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adTimerExpired = false;
                scheduleAdTimer();
            }

            @Override
            public void b() {
            }

            // Restarts the 15 s timer, loads the next interstitial, then opens the category
            // recorded by openCategoryWise.
            @Override
            public void c() {
                adTimerExpired = false;
                scheduleAdTimer();
                Intent intent = new Intent(CategoryActivity.this, CategoryWiseActivity.class);
                intent.putExtra("cat_id", selectedCategoryId);
                startActivity(intent);
            }

            @Override
            public void d() {
            }

            @Override
            public void e() {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().a();
        interstitialAd.loadAd(adRequest);
    }
}
