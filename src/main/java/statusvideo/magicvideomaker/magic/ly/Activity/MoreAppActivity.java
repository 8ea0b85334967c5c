/*
 * Lists the apps that MainActivity stored in its static apps list, in a one-column grid, and gives
 * two ways out. Back is swallowed, so the user must pick a button: exit just finishes this screen,
 * while cancel starts a new MainActivity and then finishes.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import adapter.MoreAppAdapter;
import common.BaseActivity;

import statusvideo.magicvideomaker.magic.ly.R;

public class MoreAppActivity extends BaseActivity {
    RecyclerView moreAppList;
    Button cancelButton;
    Button exitButton;

    /**
     * Left empty on purpose so back does nothing; navigation only happens through the two buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_more_app);
        this.moreAppList = findViewById(R.id.recyclerViewMoreApp);
        this.cancelButton = findViewById(R.id.bt_cancel);
        this.exitButton = findViewById(R.id.bt_exit);
        GridLayoutManager lLayout = new GridLayoutManager(this, 1);
        this.moreAppList.setLayoutManager(lLayout);
        // The adapter receives the static list itself as filled by MainActivity's update check.
        this.moreAppList.setAdapter(new MoreAppAdapter(this, MainActivity.apps));
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreAppActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
