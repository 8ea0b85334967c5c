/*
 * Filters the videos held in CategoryActivity.trendingVideos by name and shows them in a vertical
 * list. onCreate builds displayList with null placeholders and gives it to SearchResultAdapter,
 * then watches the search box. Each text change runs filterVideos, which matches names by
 * case-insensitive substring and either swaps the adapter's list or shows the no-data label. The
 * clear button runs clearSearch, which empties the box, restores displayList and hides the
 * keyboard.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.video.adapter.SearchResultAdapter;
import statusvideo.magicvideomaker.magic.ly.Common.Service.TrendingVideoListResponse;
import statusvideo.magicvideomaker.magic.ly.R;

public class SearchActivity extends BaseVideoActivity {

    EditText searchInput;
    RecyclerView resultList;
    ImageView clearButton, backButton;
    TextView noDataLabel;
    List<TrendingVideoListResponse.Video> allVideos;
    List<TrendingVideoListResponse.Video> displayList = new ArrayList<>();
    SearchResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The static list must be filled before this activity opens; it is read here by reference.
        allVideos = CategoryActivity.trendingVideos;
        for (int i = 0; i < allVideos.size(); i++) {
            // A null goes before index 0, 10, 20 and so on: 25 videos give null, v0 to v9, null,
            // v10 to v19, null, v20 to v24, which is 28 entries.
            if(i%10==0){
                displayList.add(null);
            }
            displayList.add(allVideos.get(i));
        }
        clearButton = findViewById(R.id.iv_cancel_search);
        noDataLabel = findViewById(R.id.layoutNoData);
        resultList = findViewById(R.id.rv_search_templates);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        resultList.setLayoutManager(llm);
        searchInput = findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Every change, including one down to an empty box, runs filterVideos; an empty
                // query matches every name because contains("") is true, so all videos are listed
                // without nulls.
                if(text!=null){
                    filterVideos(String.valueOf(text));
                }else {
                    clearSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        adapter = new SearchResultAdapter(this, displayList);
        resultList.setAdapter(adapter);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch();
            }
        });
    }

    private void clearSearch() {
        // Clearing the text fires the watcher, which runs filterVideos("") and shows the button, so
        // it is hidden afterwards. The next lines then restore displayList with its nulls.
        searchInput.getText().clear();
        clearButton.setVisibility(View.GONE);
        adapter.setVideos(displayList);
        adapter.refresh();
        // A throwaway View stands in when nothing has focus, so getWindowToken is never called on
        // null.
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null)
            v = new View(this);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Shows the clear button on every call. The result list is new each time and holds no null
     * placeholders.
     */
    private void filterVideos(String text) {
        clearButton.setVisibility(View.VISIBLE);
        ArrayList<TrendingVideoListResponse.Video> searchResult = new ArrayList<>();
        String query = text.toLowerCase();
        for (TrendingVideoListResponse.Video video : allVideos) {
            if (video.getName().toLowerCase().contains(query)) {
                searchResult.add(video);
            }
        }
        // With no matches, only the visibility changes; the adapter keeps its previous list until
        // the next match.
        if (searchResult.size() > 0) {
            if (resultList.getVisibility() == View.GONE) {
                noDataLabel.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
            }
            adapter.setVideos(searchResult);
            adapter.refresh();
        } else {
            noDataLabel.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        }
    }
}
