/*
 * Shows a music picker: a three-page pager (online music, device songs, folder browser) above a
 * player bar that plays the chosen track. The pages report picks back through the listener
 * interfaces this activity implements, and onFileSelected hands the path to playTrack, which
 * drives the shared AdInterstitialManager player and binds it to the bar's controls. The previous
 * and next buttons walk MyApplication.musicTracks using the static currentIndex. The add button
 * sends the playing track to Crop_cutteraudio_activity with request code 4444; a true "result"
 * from it is passed on to this screen's caller and closes the screen, while back and close return
 * RESULT_OK with "result" false.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import media.AdInterstitialManager;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;

public class audio_activity_tab extends AppCompatActivity implements SelectAudioFragment.AudioFragmentFactory, OnlineMusicFragment.OnOnlineSelectListener, AudioFileSelectFragment.FileSelectListener, WaveformView.WaveformListener {

    private Context context;
    /**
     * Static so other classes can set the player bar title without a reference to this activity;
     * onCreate replaces it with the new view each time the screen is built.
     */
    public static TextView titleView;
    private AudioFileSelectFragment audioFileSelectFragment;
    private OnlineMusicFragment onlineMusicFragment;
    private SelectAudioFragment selectAudioFragment;
    private ImageView playButton;
    private ImageView pauseButton;
    private SeekBar seekBar;
    private TextView leftPointer;
    private TextView rightPointer;
    /**
     * Position in MyApplication.musicTracks used by the previous and next buttons; onCreate resets
     * it to -1 so a new screen starts with no list position.
     */
    public static int currentIndex = -1;
    private String prevPath;
    /**
     * Path of the track last handed to playTrack; the add button sends it to the trimmer.
     */
    private String currentPath;
    private String nextPath;
    // 0 plays the neighbouring track directly, 1 hands over to resetPlayer()
    private int playMode = 0;
    private ProgressBar progressBar;
    public LinearLayout bottomLayout;
    private ViewPager viewPager;

    private ImageView prevButton;
    private ImageView nextButton;
    WaveformView waveformView;


    /**
     * The waveform reports drag, redraw and scale events here because onCreate registers this
     * activity as its listener; none of these callbacks act on them.
     */
    @Override
    public void onStartDrag(float progress) {

    }

    @Override
    public void onEndDrag() {

    }

    @Override
    public void onDrag(float progress) {

    }

    @Override
    public void onRedraw() {

    }

    @Override
    public void onScale(float scale) {

    }


    /**
     * The list adapter is refreshed first so its rows redraw for the new selection. The title is
     * the text after the last slash: "/sdcard/Music/song.mp3" gives "song.mp3", and a path with no
     * slash gives lastIndexOf -1, so substring(0) keeps the whole string.
     */
    private void playTrack(String path) {
        if (SelectAudioFragment.currentAdapter != null) {
            SelectAudioFragment.currentAdapter.notifyDataSetChanged();
        }
        String title = path.substring(path.lastIndexOf("/") + 1);
        titleView.setText(title);
        currentPath = path;
        bottomLayout.setVisibility(View.VISIBLE);
        // Stopping runs in its own try so that a failure to stop the old track still lets the new
        // one load and play below.
        try {
            AdInterstitialManager.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The singleton player is loaded with the new Uri and its controls are rebound on
            // every call before play() starts it.
            AdInterstitialManager audioManager = AdInterstitialManager.getInstance();
            audioManager.load(this, Uri.parse(path));
            audioManager.setPlayButton(this.playButton);
            audioManager.setPauseButton(this.pauseButton);
            audioManager.setSeekBar(this.seekBar);
            audioManager.setLeftPointer(this.leftPointer);
            audioManager.setRightPointer(this.rightPointer);
            AdInterstitialManager.getInstance().play();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void resetPlayer() {

    }

    @Override
    public void onFileSelected(String path, int pos) {
        playTrack(path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply whose "result" extra is true closes this screen, for example from the
        // trimmer started with request 4444. A missing intent or a false flag leaves the picker
        // open.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("result", false)) {
                Intent intent = new Intent();
                intent.putExtra("result", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Page 2 is the folder browser, where back moves up one directory instead of leaving the
        // screen.
        if (this.viewPager.getCurrentItem() == 2) {
            if (this.audioFileSelectFragment != null) {
                this.audioFileSelectFragment.navigateUp();
            }
        } else {
            // The player is a singleton that outlives this activity, so it is paused and stopped
            // before the result is set and the screen closes.
            AdInterstitialManager.getInstance().pause();
            AdInterstitialManager.getInstance().stop();
            Intent intent = new Intent();
            intent.putExtra("result", false);
            // The caller gets an OK result with "result" set to false, not a cancel.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The saved pages are not restored: the pager's adapter builds all three, with this screen
        // as their listener, each time the screen is made, also after a rotation.
        super.onCreate(null);
        setContentView(R.layout.activity_audio);
        currentIndex = -1;
        this.context = this;

        waveformView = findViewById(R.id.waveform);
        waveformView.setListener(this);


        // The close icon returns the same OK result with "result" false as the back button, but it
        // does not stop the player itself; onDestroy does that when the activity is destroyed.
        findViewById(R.id.img_music_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("result", false);
                audio_activity_tab.this.setResult(RESULT_OK, intent);
                audio_activity_tab.this.finish();
            }
        });
        this.progressBar = findViewById(R.id.progress_bar1);
        this.seekBar = findViewById(R.id.seekbar_music);
        this.pauseButton = findViewById(R.id.iv_music_pause);
        this.playButton = findViewById(R.id.iv_play);
        TextView textView = findViewById(R.id.card_add_music);
        // Adds the track playing in the player bar: it goes through the trimmer like a device song.
        textView.setOnClickListener(view -> {
            AdInterstitialManager.getInstance().stop();
            Intent intent = new Intent(this, Crop_cutteraudio_activity.class);
            // "pos" carries the full path, not an index, and "name" carries only the file name
            // after the last slash.
            intent.putExtra("pos", currentPath);
            intent.putExtra("name", currentPath.substring(currentPath.lastIndexOf("/") + 1));
            startActivityForResult(intent, 4444);
        });
        this.viewPager = findViewById(R.id.viewPager);
        this.leftPointer = findViewById(R.id.left_pointer_music);
        this.rightPointer = findViewById(R.id.right_pointer_music);
        this.titleView = findViewById(R.id.txtName);
        this.bottomLayout = findViewById(R.id.botoomm);
        this.bottomLayout.setVisibility(View.GONE);
        this.nextButton = findViewById(R.id.iv_next);
        this.prevButton = findViewById(R.id.iv_prev);
        // Example with three tracks: from currentIndex 1, next reads get(2), moves the index to 2
        // and plays it. At index 2, which equals size - 1, there is no next track, so nothing
        // plays and the index stays put.
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (currentIndex == MyApplication.musicTracks.size() - 1) {
                    nextPath = "";
                } else {
                    nextPath = MyApplication.musicTracks.get(currentIndex + 1).path;
                }
                if (!nextPath.equalsIgnoreCase("")) {
                    currentIndex++;
                    if (playMode == 0) {
                        playTrack(nextPath);
                    } else if (playMode == 1) {
                        resetPlayer();
                    }
                }
            }
        });
        // Mirrors the next button: at index 0 there is no previous track, so nothing plays and the
        // index stays. From index 2, it reads get(1) and moves the index to 1.
        this.prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (currentIndex == 0) {
                    prevPath = "";
                } else {
                    prevPath = MyApplication.musicTracks.get(currentIndex - 1).path;
                }
                if (!prevPath.equalsIgnoreCase("")) {
                    currentIndex--;
                    if (playMode == 0) {
                        playTrack(prevPath);
                    } else if (playMode == 1) {
                        resetPlayer();
                    }
                }
            }
        });
        this.bottomLayout.setVisibility(View.GONE);
        final TextView tvOnPlay = findViewById(R.id.llOnline);
        final TextView tvFile = findViewById(R.id.llFileExp);
        final TextView tvFolder = findViewById(R.id.llFileFolder);
        final View onPlayView = findViewById(R.id.view1);
        final View fileView = findViewById(R.id.view2);
        final View folderView = findViewById(R.id.view3);
        fileView.setVisibility(View.INVISIBLE);
        // Each tab moves the pager with animation, and the page listener below then applies its
        // own colours and visibility for the new page.
        tvOnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                viewPager.setCurrentItem(0, true);
                tvOnPlay.setTextColor(getResources().getColor(R.color.white));
                tvFile.setTextColor(getResources().getColor(R.color.disable_tint));
                tvFolder.setTextColor(getResources().getColor(R.color.disable_tint));
                onPlayView.setVisibility(View.VISIBLE);
                fileView.setVisibility(View.GONE);
                folderView.setVisibility(View.GONE);
            }
        });
        tvFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                viewPager.setCurrentItem(1, true);
                tvFile.setTextColor(getResources().getColor(R.color.white));
                tvFolder.setTextColor(getResources().getColor(R.color.disable_tint));
                tvOnPlay.setTextColor(getResources().getColor(R.color.disable_tint));
                fileView.setVisibility(View.VISIBLE);
                onPlayView.setVisibility(View.GONE);
                folderView.setVisibility(View.GONE);
            }
        });
        tvFolder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                viewPager.setCurrentItem(2, true);
                tvFolder.setTextColor(getResources().getColor(R.color.white));
                tvFile.setTextColor(getResources().getColor(R.color.disable_tint));
                tvOnPlay.setTextColor(getResources().getColor(R.color.disable_tint));
                folderView.setVisibility(View.VISIBLE);
                fileView.setVisibility(View.GONE);
                onPlayView.setVisibility(View.GONE);
            }
        });
        this.viewPager.setCurrentItem(1);
        // Building the adapter also creates the three fragments and stores them in this activity's
        // fields; see AudioPagerAdapter.
        this.viewPager.setAdapter(new AudioPagerAdapter(getSupportFragmentManager(), 3));
        // Keeps the tab highlight and indicators in sync with the selected page
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 1 and 2 highlight their tab and make the other two indicators INVISIBLE,
                // where the tab clicks use GONE.
                if (position != 0) {
                    if (position != 1) {
                        tvFolder.setTextColor(getResources().getColor(R.color.white));
                        tvFile.setTextColor(getResources().getColor(R.color.disable_tint));
                        tvOnPlay.setTextColor(getResources().getColor(R.color.disable_tint));
                        folderView.setVisibility(View.VISIBLE);
                        fileView.setVisibility(View.INVISIBLE);
                        onPlayView.setVisibility(View.INVISIBLE);
                    } else {
                        tvFile.setTextColor(getResources().getColor(R.color.white));
                        tvFolder.setTextColor(getResources().getColor(R.color.disable_tint));
                        tvOnPlay.setTextColor(getResources().getColor(R.color.disable_tint));
                        fileView.setVisibility(View.VISIBLE);
                        onPlayView.setVisibility(View.INVISIBLE);
                        folderView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Page 0 (online music) also hides the player bar; a track playing in the
                    // shared player is not stopped by this.
                    viewPager.setCurrentItem(0, true);
                    bottomLayout.setVisibility(View.GONE);
                    tvOnPlay.setTextColor(getResources().getColor(R.color.white));
                    tvFile.setTextColor(getResources().getColor(R.color.disable_tint));
                    tvFolder.setTextColor(getResources().getColor(R.color.disable_tint));
                    onPlayView.setVisibility(View.VISIBLE);
                    fileView.setVisibility(View.INVISIBLE);
                    folderView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pause, then stop, so that playback from the shared player does not go on after the
        // screen is gone.
        AdInterstitialManager.getInstance().pause();
        AdInterstitialManager.getInstance().stop();
        super.onDestroy();
    }

    /**
     * All three fragments are built once, here, and stored on the activity, so getItem() always
     * returns the same instances. This is also what makes audioFileSelectFragment non-null for
     * onBackPressed().
     */
    public class AudioPagerAdapter extends FragmentPagerAdapter {
        /**
         * The number of pages reported to the pager; onCreate passes 3, matching positions 0 to 2
         * in getItem.
         */
        int pageCount;

        AudioPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            audio_activity_tab.this.selectAudioFragment = new SelectAudioFragment(audio_activity_tab.this);
            audio_activity_tab.this.audioFileSelectFragment = new AudioFileSelectFragment(audio_activity_tab.this);
            audio_activity_tab.this.onlineMusicFragment = new OnlineMusicFragment(audio_activity_tab.this);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return this.pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The loading bar is hidden whenever the pager asks for a page, so it goes away once
            // the first page is created.
            audio_activity_tab.this.progressBar.setVisibility(View.GONE);
            // Position 0 is the online page, 1 the device song list and 2 the folder browser. Any
            // other position returns null, but with a count of 3 the pager only asks for 0 to 2.
            if (position == 0) {
                return audio_activity_tab.this.onlineMusicFragment;
            }
            if (position == 1) {
                return audio_activity_tab.this.selectAudioFragment;
            }
            if (position != 2) {
                return null;
            }
            return audio_activity_tab.this.audioFileSelectFragment;
        }
    }
}
