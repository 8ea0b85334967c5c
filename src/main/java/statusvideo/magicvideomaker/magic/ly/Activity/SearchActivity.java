/*
 * Lists every template from CategoryActivity.items and narrows the list as the user types. The
 * full list carries a null spacer ahead of each block of ten, while filtered results carry none.
 * clearSearch puts the spaced list back, empties the field and hides the keyboard.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import adapter.TemplateAdapter;
import common.BaseActivity;
import model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

import statusvideo.magicvideomaker.magic.ly.R;

public class SearchActivity extends BaseActivity {

    RecyclerView recyclerView;
    TemplateAdapter adapter;

    List<CategoryItem> templates;
    List<CategoryItem> templatesWithSpacers = new ArrayList<>();

    EditText searchField;

    ImageView backButton;
    ImageView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The same list object CategoryActivity holds, read once here.
        templates = CategoryActivity.items;

        // a null entry before every ten templates marks a spacer row
        for (int i = 0; i < templates.size(); i++) {
            // Example: with 23 templates, nulls go before indices 0, 10 and 20, giving 26 entries.
            if ((i % 10) == 0) {
                templatesWithSpacers.add(null);
            }
            templatesWithSpacers.add(templates.get(i));
        }

        cancelButton = findViewById(R.id.iv_cancel_search);

        recyclerView = findViewById(R.id.rv_search_templates);

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(llm);

        searchField = findViewById(R.id.et_search);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Deleting the text by hand calls this with an empty string, which every name
                // contains. An empty query therefore shows all templates without spacers and with
                // the cancel button visible.
                if (charSequence != null) {
                    filterTemplates(String.valueOf(charSequence));
                } else {
                    clearSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        adapter = new TemplateAdapter(this, templatesWithSpacers);

        recyclerView.setAdapter(adapter);

        backButton = findViewById(R.id.iv_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch();
            }
        });
    }

    private void filterTemplates(String text) {
        cancelButton.setVisibility(View.VISIBLE);

        ArrayList<CategoryItem> filteredItems = new ArrayList<>();

        for (CategoryItem item : templates) {
            // Case-insensitive substring match on the name; results keep the original order.
            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredItems.add(item);
            }
        }

        adapter.setItems(filteredItems);
        adapter.c();
    }

    private void clearSearch() {
        searchField.getText().clear();

        // Hidden after the clear, since the watcher the clear fires shows the button.
        cancelButton.setVisibility(View.GONE);

        adapter.setItems(templatesWithSpacers);
        adapter.c();

        // When nothing has focus, a new unattached View stands in, so the call still has a view to
        // take a token from.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
