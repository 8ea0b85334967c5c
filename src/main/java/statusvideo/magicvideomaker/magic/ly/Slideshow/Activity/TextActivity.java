/*
 * Text editor screen where the user types a caption and styles it; the styled text area is then
 * rendered to a bitmap. onCreate binds the views, loads color palettes from resources and font
 * paths from assets, and fills three grids whose item clicks restyle the EditText directly.
 * onClick sends each tab's label and its container to the same case: resetTabColors dims every
 * tab, the chosen tab is tinted white, and showPanel leaves only its panel visible. The OK path
 * captures the screenshot layout into the static screenshotBitmap, then shows an interstitial
 * whose callback returns RESULT_OK and finishes.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pesonal.adsdk.AppManage;

import adapter.BgColorAdapter;
import adapter.FontAdapter;
import adapter.TextColorAdapter;

import java.io.IOException;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.R;

public class TextActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Background palette read from R.array.textcolorbgarray by loadColorArrays. It is static, so
     * it outlives each instance, and loadBgColors builds the grid only when it is non-null.
     */
    public static int[] bgColors;
    private GridView bgGrid;
    private LinearLayout bgLayout;
    private TextView bgLabel;
    private TextView colorLabel;
    private GridView colorGrid;
    private LinearLayout colorLayout;
    /**
     * Text palette from R.array.textcolorarray. A grid tap sets both the text color and the hint
     * color from the same index, so the grid order must match this array.
     */
    public static int[] textColors;
    private EditText editText;
    private GridView fontGrid;
    private TextView fontLabel;
    private LinearLayout fontLayout;
    /**
     * Asset-relative font paths such as fonts/a.ttf, once loadFonts has prefixed them. Grid
     * positions index straight into this array.
     */
    private String[] fontNames;
    private LinearLayout opacityLayout;
    private TextView opacityLabel;
    private Button yesShadowButton;
    private Button noShadowButton;

    private LinearLayout screenshotLayout;
    private LinearLayout shadowLayout;
    private TextView shadowLabel;
    /**
     * Bitmap from the last OK tap. It is written before setResult(RESULT_OK), so it is already set
     * when the caller receives the result.
     */
    public static Bitmap screenshotBitmap;
    private ImageView bgIcon;
    private ImageView opacityIcon;
    private ImageView colorIcon;
    private ImageView fontIcon;
    private ImageView shadowIcon;
    private ImageView okButton;

    private ProgressBar saveProgress;
    /**
     * Binds the background grid to bgColors; a tap paints the EditText background with the color
     * at the tapped position. Does nothing if loadColorArrays has not filled the array.
     */
    private void loadBgColors() {
        if (bgColors != null) {
            BgColorAdapter bgColorAdapter = new BgColorAdapter(bgColors, this);
            bgGrid.setAdapter(bgColorAdapter);
            bgGrid.setOnItemClickListener((parent, view, position, id) -> editText.setBackgroundColor(bgColors[position]));
        }
    }

    private void loadTextColors() {
        if (textColors != null) {
            TextColorAdapter textColorAdapter = new TextColorAdapter(textColors, this);
            colorGrid.setAdapter(textColorAdapter);
            colorGrid.setOnItemClickListener((parent, view, position, id) -> {
                editText.setTextColor(textColors[position]);
                editText.setHintTextColor(textColors[position]);
            });
        }
    }

    /**
     * Fills both static palettes. It must run before loadTextColors and loadBgColors, which skip
     * their work when their array is null. getColor(i, 0) yields 0, fully transparent, for an
     * undefined entry.
     */
    private void loadColorArrays() {
        TypedArray textColArray = getApplication().getResources().obtainTypedArray(R.array.textcolorarray);
        textColors = new int[textColArray.length()];
        for (int i = 0; i < textColArray.length(); i++) {
            textColors[i] = textColArray.getColor(i, 0);
        }
        // Recycled only after the loop, because a recycled TypedArray must not be read again.
        textColArray.recycle();
        TypedArray bgArray = getApplication().getResources().obtainTypedArray(R.array.textcolorbgarray);
        bgColors = new int[bgArray.length()];
        for (int i = 0; i < bgArray.length(); i++) {
            bgColors[i] = bgArray.getColor(i, 0);
        }
        bgArray.recycle();
    }

    /**
     * Lists the fonts asset folder and prefixes each name in place with fonts/ so it becomes a
     * full asset path; for example, a.ttf becomes fonts/a.ttf. It then binds the font grid, and a
     * tap loads that file with Typeface.createFromAsset. A null listing leaves the grid without an
     * adapter, and an IOException is only printed.
     */
    private void loadFonts() {
        try {
            String[] list = getAssets().list("fonts");
            fontNames = list;
            if (list != null) {
                int i = 0;
                while (true) {
                    if (i >= fontNames.length) {
                        break;
                    }
                    fontNames[i] = "fonts/" + fontNames[i];
                    i++;
                }
                FontAdapter fontAdapter = new FontAdapter(fontNames, this);
                fontGrid.setAdapter(fontAdapter);
                fontGrid.setOnItemClickListener((parent, view, position, id) -> editText.setTypeface(Typeface.createFromAsset(getAssets(), fontNames[position])));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dims all five tab icons and labels. Callers then tint the chosen tab white, so exactly one
     * tab stands out.
     */
    private void resetTabColors() {
        opacityIcon.setColorFilter(getResources().getColor(R.color.disable_tint));
        shadowIcon.setColorFilter(getResources().getColor(R.color.disable_tint));
        bgIcon.setColorFilter(getResources().getColor(R.color.disable_tint));
        colorIcon.setColorFilter(getResources().getColor(R.color.disable_tint));
        fontIcon.setColorFilter(getResources().getColor(R.color.disable_tint));
        fontLabel.setTextColor(getResources().getColor(R.color.disable_tint));
        colorLabel.setTextColor(getResources().getColor(R.color.disable_tint));
        shadowLabel.setTextColor(getResources().getColor(R.color.disable_tint));
        bgLabel.setTextColor(getResources().getColor(R.color.disable_tint));
        opacityLabel.setTextColor(getResources().getColor(R.color.disable_tint));
    }

    /**
     * Hides the soft keyboard only when some view holds focus, because the window token is taken
     * from that view.
     */
    private void hideKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Hides all five panels and then shows the given one, so exactly one panel is visible whatever
     * was open before.
     */
    private void showPanel(LinearLayout viewLayout) {
        colorLayout.setVisibility(View.GONE);
        fontLayout.setVisibility(View.GONE);
        bgLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        viewLayout.setVisibility(View.VISIBLE);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every click first drops the keyboard so the panels beneath it can be seen. Each tab can be
     * reached through its label id and its container id, which share one case.
     */
    public void onClick(View view) {
        hideKeyboard();
        switch (view.getId()) {
            case R.id.bgTxt:
            case R.id.txtBg:
                resetTabColors();
                bgIcon.setColorFilter(getResources().getColor(R.color.white));
                bgLabel.setTextColor(getResources().getColor(R.color.white));
                showPanel(bgLayout);
                return;
            case R.id.colorTxt:
            case R.id.txtColor:
                resetTabColors();
                colorIcon.setColorFilter(getResources().getColor(R.color.white));
                colorLabel.setTextColor(getResources().getColor(R.color.white));
                showPanel(colorLayout);
                return;
            case R.id.fontTxt:
            case R.id.txtFont:
                resetTabColors();
                fontIcon.setColorFilter(getResources().getColor(R.color.white));
                fontLabel.setTextColor(getResources().getColor(R.color.white));
                showPanel(fontLayout);
                return;
            case R.id.imgTextOk:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusView = getCurrentFocus();
                // With nothing focused, an unattached View is used, so the call below has a
                // receiver instead of a null reference.
                if (focusView == null) {
                    focusView = new View(this);
                }
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                // Empty text stops here: the OK button stays visible and no capture is taken.
                if (editText.length() == 0) {
                    Toast.makeText(this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hiding the OK button and showing the progress bar stops a second tap from
                // starting another capture. onResume puts both back.
                okButton.setVisibility(View.GONE);
                saveProgress.setVisibility(View.VISIBLE);
                // Hiding the cursor and clearing focus keep the caret and the focus highlight out
                // of the captured bitmap.
                editText.setCursorVisible(false);
                editText.clearFocus();
                // The capture is taken before the interstitial call, so the bitmap shows the text
                // area as it looks at the moment of the tap.
                screenshotBitmap = captureView(screenshotLayout);
                // setResult and finish run only when the ad library invokes this callback, not
                // straight after the capture.
                AppManage.getInstance(this).show_INTERSTIAL(this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, AppManage.app_innerClickCntSwAd);
                return;
            case R.id.opacityTxt:
            case R.id.txtOpacity:
                resetTabColors();
                opacityIcon.setColorFilter(getResources().getColor(R.color.white));
                opacityLabel.setTextColor(getResources().getColor(R.color.white));
                showPanel(opacityLayout);
                return;
            case R.id.shadowTxt:
            case R.id.txtShadow:
                resetTabColors();
                shadowIcon.setColorFilter(getResources().getColor(R.color.white));
                shadowLabel.setTextColor(getResources().getColor(R.color.white));
                showPanel(shadowLayout);
                // The yes and no listeners are set each time this tab opens, replacing the earlier
                // ones. Until the tab is first opened, the buttons have no listener.
                yesShadowButton.setOnClickListener(v -> {
                    // A radius of 3 with offset (-1, 1) draws a black shadow down and to the left
                    // of the glyphs.
                    editText.setShadowLayer(3.0f, -1.0f, 1.0f, getResources().getColor(R.color.colorBlack));
                });

                noShadowButton.setOnClickListener(v -> {
                    // A zero radius removes the shadow layer, so the white color has no visible
                    // effect.
                    editText.setShadowLayer(0, 0, 0, Color.WHITE);
                });
                return;
            default:
                return;
        }
    }

    /**
     * Order matters here. loadColorArrays runs before the grids are filled, and the grids and the
     * EditText are bound before loadFonts, loadTextColors and loadBgColors use them. The shadow
     * buttons are looked up last, but still before any tab click can reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_edit);

        AppUtils.setupFullScreen(TextActivity.this);
        findViewById(R.id.ivBack).setOnClickListener(view -> finish());
        // Two banner slots are filled with the same ad unit pair, each with its own no-space view.
        AppManage.getInstance(this).show_BANNER((ViewGroup) findViewById(R.id.banner_container), findViewById(R.id.txtNoSpace), AppManage.ADMOB_B1, AppManage.FACEBOOK_NB1);
        AppManage.getInstance(this).show_BANNER((ViewGroup) findViewById(R.id.banner_container1), findViewById(R.id.txtNoSpace1), AppManage.ADMOB_B1, AppManage.FACEBOOK_NB1);

        saveProgress = ((ProgressBar) findViewById(R.id.ProgressBarsaveData));
        saveProgress.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.txtFont)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.txtColor)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.txtShadow)).setOnClickListener(this);
        (findViewById(R.id.txtBg)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.txtOpacity)).setOnClickListener(this);
        okButton = (ImageView) findViewById(R.id.imgTextOk);
        okButton.setOnClickListener(this);
        new ProgressDialog(this).setMessage("Please wait...");
        loadColorArrays();
        screenshotLayout = (LinearLayout) findViewById(R.id.ll_screenshort);
        shadowIcon = (ImageView) findViewById(R.id.icShadow);
        bgIcon = (ImageView) findViewById(R.id.iv_bg);
        opacityIcon = (ImageView) findViewById(R.id.iv_opacity);
        colorIcon = (ImageView) findViewById(R.id.iv_color);
        fontIcon = (ImageView) findViewById(R.id.iv_font);
        fontLabel = (TextView) findViewById(R.id.fontTxt);
        colorLabel = (TextView) findViewById(R.id.colorTxt);
        shadowLabel = (TextView) findViewById(R.id.shadowTxt);
        bgLabel = (TextView) findViewById(R.id.bgTxt);
        opacityLabel = (TextView) findViewById(R.id.opacityTxt);
        fontLabel.setOnClickListener(this);
        colorLabel.setOnClickListener(this);
        shadowLabel.setOnClickListener(this);
        bgLabel.setOnClickListener(this);
        opacityLabel.setOnClickListener(this);
        fontLayout = (LinearLayout) findViewById(R.id.llFonts);
        colorLayout = (LinearLayout) findViewById(R.id.llTextColor);
        opacityLayout = (LinearLayout) findViewById(R.id.llTextOpacity);
        shadowLayout = (LinearLayout) findViewById(R.id.llShadow);
        bgLayout = (LinearLayout) findViewById(R.id.llTextBg);
        fontGrid = (GridView) findViewById(R.id.gridFont);
        colorGrid = (GridView) findViewById(R.id.gridTextColor);
        bgGrid = (GridView) findViewById(R.id.gridTextBg);
        editText = (EditText) findViewById(R.id.edText);
        // Requesting focus and then calling showSoftInput with flag 1 (SHOW_IMPLICIT) opens the
        // keyboard on the text field at start.
        editText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 1);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBarOpacity);
        // The listener maps progress p to alpha p/255, so 255 gives 1.0 and 128 gives about 0.5.
        // This is set before the listener is attached, so no callback fires and the EditText keeps
        // its default alpha of 1.
        seekBar.setProgress(255);
        loadFonts();
        loadTextColors();
        loadBgColors();
        // The font panel is shown first. resetTabColors is not called here, so the tab tints keep
        // their layout values until the first tab click.
        showPanel(fontLayout);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                editText.setAlpha(((float) progress) / 255.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        yesShadowButton = (Button) findViewById(R.id.yesShadowBtn);
        noShadowButton = (Button) findViewById(R.id.noShadowBtn);
    }

    /**
     * Restores the OK button and hides the progress bar, so if the screen returns to the front
     * after the OK flow started, OK can be tapped again. The null check guards against views that
     * are not yet bound.
     */
    protected void onResume() {
        super.onResume();
        if (saveProgress != null && okButton != null) {
            saveProgress.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
    }

    // Hides the keyboard, then draws the given view into a new bitmap.
    public Bitmap captureView(View root) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView == null) {
            focusView = new View(this);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        // The view must already be laid out, because createBitmap throws on a zero width or
        // height. ARGB_8888 takes 4 bytes per pixel, so a 1080 by 300 area needs 1,296,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the layout and its children onto the bitmap's canvas, including the
        // EditText's current background, alpha and shadow.
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
