/*
 * Shows MainActivity.moreApps in a one-column RecyclerView through MoreAppAdapter, so the list
 * must already be filled by MainActivity's gift button. Exit simply finishes this screen, while
 * Cancel starts a new MainActivity and then finishes this one.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.moreapps.MoreAppAdapter;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.BaseActivity;
import statusvideo.magicvideomaker.magic.ly.R;

public class MoreAppActivity extends BaseActivity {

    Button cancelButton;
    Button exitButton;
    RecyclerView appList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        appList = findViewById(R.id.recyclerViewMoreApp);
        cancelButton = findViewById(R.id.bt_cancel);
        exitButton = findViewById(R.id.bt_exit);
        RelativeLayout exitBar = findViewById(R.id.relExit);
        // The exit bar is hidden as soon as the layout loads.
        exitBar.setVisibility(View.GONE);
        // A span count of 1 makes the grid behave as a plain vertical list.
        this.appList.setLayoutManager(new GridLayoutManager(this, 1));
        this.appList.setAdapter(new MoreAppAdapter(this, MainActivity.moreApps));
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MoreAppActivity.this.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike Exit, Cancel starts a new MainActivity before finishing, so a fresh home
                // screen is created rather than only returning to the previous one.
                MoreAppActivity.this.startActivity(new Intent(MoreAppActivity.this, MainActivity.class));
                MoreAppActivity.this.finish();
            }
        });
    }
}
