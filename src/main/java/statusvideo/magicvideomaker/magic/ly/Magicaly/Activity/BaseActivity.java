package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

import com.pesonal.adsdk.ADS_SplashActivity;

/**
 * Base of the home and more-apps screens: an ad SDK activity, which gives getCurrentVersionCode
 * for the update check.
 */
public class BaseActivity extends ADS_SplashActivity {
}
