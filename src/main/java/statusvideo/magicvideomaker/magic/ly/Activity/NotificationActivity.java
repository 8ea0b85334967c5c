/*
 * Shows the "description" extra from the starting intent, and when the button is pressed opens the
 * "url" extra with a view intent.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import statusvideo.magicvideomaker.magic.ly.R;

public class NotificationActivity extends AppCompatActivity {

    TextView descriptionText;
    Button downloadButton;
    private String description;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Both extras are read once, when the activity is created; a missing extra gives null.
        description = getIntent().getStringExtra("description");
        url = getIntent().getStringExtra("url");

        descriptionText = findViewById(R.id.txtDescriptoin);
        descriptionText.setText(description);

        downloadButton = findViewById(R.id.btnDownload);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW passes the parsed URI to any installed app that can open it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
