/*
 * Shows a dialog whose seek bar range is derived from the arguments and whose label follows the
 * thumb. Releasing the thumb asks the host to seek, and Done dismisses before passing the chosen
 * second on. The host must be an AudioListActivity and arguments must be set, or the cast or
 * getArguments use fails.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.AudioListActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Picks where the song starts. Arguments: "duration", the song's length in milliseconds, and
 * "fixGap", the seconds the song must still run after the start. The player seeks as the start
 * moves, and Done hands the start, in seconds, to AudioListActivity.selectAudio.
 */
public class AudioTrimDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_audio_trim, container, false);
        final AudioListActivity activity = (AudioListActivity) requireActivity();
        final TextView startText = view.findViewById(R.id.tv_trim_start);
        final SeekBar startBar = view.findViewById(R.id.sb_trim_start);
        // Gives the last allowed start in seconds: the length in whole seconds minus fixGap. E.g.
        // duration 95400 and fixGap 30 gives 95 - 30 = 65, so starts 0..65 are offered.
        int lastStart = getArguments().getInt("duration") / 1000 - getArguments().getInt("fixGap");
        // A song shorter than fixGap gives a negative value. Clamping to 0 leaves 0 as the only
        // start.
        startBar.setMax(Math.max(lastStart, 0));
        startText.setText(AppUtils.formatTime(0));
        startBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startText.setText(AppUtils.formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the thumb is released, not on each progress step; the value
                // passed is in seconds, as the bar is.
                activity.seekPlayer(seekBar.getProgress());
            }
        });
        view.findViewById(R.id.bt_trim_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.bt_trim_done).setOnClickListener(v -> {
            dismiss();
            activity.selectAudio(startBar.getProgress());
        });
        return view;
    }
}
