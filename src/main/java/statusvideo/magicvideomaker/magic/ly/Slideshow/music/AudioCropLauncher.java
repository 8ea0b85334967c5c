/*
 * Callback that, once invoked, opens Crop_cutteraudio_activity for a chosen audio file, passing
 * its absolute path under the pos extra and the given name under name; the result comes back to
 * the owning fragment with request code 4444.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.music;

import android.content.Intent;

import com.pesonal.adsdk.AppManage;

import java.io.File;

class AudioCropLauncher implements AppManage.MyCallback {
    final SelectAudioFragment owner;
    final File file;
    final String name;

    AudioCropLauncher(SelectAudioFragment owner, File file, String name) {
        this.owner = owner;
        this.file = file;
        this.name = name;
    }

    @Override
    public void callbackCall() {
        Intent intent = new Intent(this.owner.getActivity(), Crop_cutteraudio_activity.class);
        intent.putExtra("pos", this.file.getAbsolutePath());
        intent.putExtra("name", this.name);
        this.owner.startActivityForResult(intent, 4444);
    }
}
