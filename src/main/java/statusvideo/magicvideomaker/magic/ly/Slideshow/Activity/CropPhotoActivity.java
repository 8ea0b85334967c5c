/*
 * Lets the user crop one photo. It reads the path, position and single-photo flag from the intent,
 * decodes the file into a CropImageView, and lists crop-ratio choices in a horizontal strip that
 * changes the crop mode. Saving runs CropClickListener. Its CropResultCallback then uses the
 * package-visible progressBar, nextButton and cropView, and opens EditPhotosActivity.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.isseiaoki.simplecropview.CropImageView;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.cropModel;

public class CropPhotoActivity extends AppCompatActivity {
    /**
     * Set in onCreate to the most recently created crop screen.
     */
    public static Activity instance;
    ProgressBar progressBar;
    CropImageView cropView;
    protected ImageView nextButton;
    private ArrayList<cropModel> ratios = new ArrayList<>();
    /**
     * Decoded with default options, so at full resolution. It is loaded into the view again
     * whenever a fixed ratio is picked.
     */
    private Bitmap originalBitmap;
    /**
     * The index of the highlighted ratio. It starts at 0, "Fit Image", which matches the FIT_IMAGE
     * mode set in setupViews.
     */
    private int selectedRatio = 0;
    private void setupViews() {
        cropView =  findViewById(R.id.previewImageView1Crop);
        cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);

        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);

        RecyclerView rv_ratio = findViewById(R.id.rvCropRatio);
        // The "path" extra must be present; new File(null) throws a NullPointerException.
        String path = getIntent().getStringExtra("path");
        int pos = getIntent().getIntExtra("selectedPos", 0);
        boolean isFromSingle = getIntent().getBooleanExtra("isFromSingle", false);
        ImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(v -> finish());
        nextButton = findViewById(R.id.iv_next);

        RelativeLayout save = findViewById(R.id.relRight);
        // The listener takes the values read here, so the crop result gets the same position and
        // flag.
        save.setOnClickListener(new CropClickListener(this, path, pos, isFromSingle));

        BitmapFactory.Options options = new BitmapFactory.Options();
        File imgFile = new File(path);
        originalBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

        cropView.setImageBitmap(originalBitmap);
        LinearLayoutManager mHorizontalCropLayoutManager = new LinearLayoutManager(this);
        mHorizontalCropLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mHorizontalCropLayoutManager.scrollToPosition(0);
        rv_ratio.setLayoutManager(mHorizontalCropLayoutManager);
        rv_ratio.setHasFixedSize(true);

        // Positions 0 and 1 are handled by index as Fit Image and Free, so their values are not
        // used. From position 2 on, the labels and custom ratios come from getX and getY.
        ratios.add(new cropModel(0, 0, 0));
        ratios.add(new cropModel(0, 0, 0));
        ratios.add(new cropModel(1, 1, 1));
        ratios.add(new cropModel(2, 9, 16));
        ratios.add(new cropModel(3, 16, 9));
        ratios.add(new cropModel(4, 4, 3));
        ratios.add(new cropModel(5, 3, 4));
        ratios.add(new cropModel(6, 3, 2));
        ratios.add(new cropModel(7, 2, 3));
        CropRatioAdapter cropRatioAdapter = new CropRatioAdapter();
        rv_ratio.setAdapter(cropRatioAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupFullScreen(this);
        setContentView(R.layout.activity_crop_photo);
        instance = this;
        AppManage.getInstance(this).show_BANNER((ViewGroup) findViewById(R.id.banner_container), (TextView) findViewById(R.id.txtNoSpace),AppManage.ADMOB_B1, AppManage.FACEBOOK_NB1);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CropResultCallback hides Next and shows progress before it opens the editor, so this
        // puts them back when the user returns.
        if (progressBar != null && nextButton != null) {
            progressBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    public class CropRatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crop, parent, false);
            return new CropRatioHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final cropModel ratio = ratios.get(position);

            // Only the chip at selectedRatio gets the gradient background. Every other chip is
            // reset, because holders are reused.
            if (position == selectedRatio) {
                ((CropRatioHolder) holder).ratioText.setBackground(getResources().getDrawable(R.drawable.bg_gradient_square));
            } else {
                ((CropRatioHolder) holder).ratioText.setBackground(getResources().getDrawable(R.drawable.bg_pink_filled));
            }

            if (position == 0) {
                ((CropRatioHolder) holder).ratioText.setText("Fit Image");
            } else if (position == 1) {
                ((CropRatioHolder) holder).ratioText.setText("Free");
            } else if (position == 2) {
                ((CropRatioHolder) holder).ratioText.setText("Square");
            } else {
                ((CropRatioHolder) holder).ratioText.setText(ratio.getX() + ":" + ratio.getY());
            }

            holder.itemView.setOnClickListener(v -> {
                // Position 0 sets FIT_IMAGE and position 1 sets FREE. Any later position sets a
                // custom ratio and reloads the original bitmap. notifyDataSetChanged then moves
                // the highlight.
                selectedRatio = position;
                if (position == 0) {
                    cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                } else if (position == 1) {
                    cropView.setCropMode(CropImageView.CropMode.FREE);
                } else {
                    cropView.setCustomRatio(ratio.getX(), ratio.getY());
                    cropView.setImageBitmap(originalBitmap);
                }
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return ratios.size();
        }

        class CropRatioHolder extends RecyclerView.ViewHolder {
            private TextView ratioText;

            CropRatioHolder(View itemView) {
                super(itemView);
                ratioText = itemView.findViewById(R.id.txtRatio);
            }
        }
    }
}
