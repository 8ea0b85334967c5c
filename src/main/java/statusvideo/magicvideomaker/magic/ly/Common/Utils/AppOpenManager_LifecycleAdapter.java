package statusvideo.magicvideomaker.magic.ly.Common.Utils;

import androidx.lifecycle.j_2;
import androidx.lifecycle.o_2;

/**
 * Forwards lifecycle events to AppOpenManager. Only ON_START calls through, to onStart.
 */
public class AppOpenManager_LifecycleAdapter implements androidx.lifecycle.e_2 {

    final AppOpenManager appOpenManager;

    AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
        this.appOpenManager = receiver;
    }

    @Override
    public void a(j_2 owner,
            androidx.lifecycle.f_2.b_2 event,
            boolean onAny,
            o_2 logger) {
        boolean hasLogger = logger != null;
        // Calls flagged onAny are ignored.
        if (onAny) {
            return;
        }
        if (event == androidx.lifecycle.f_2.b_2.ON_START) {
            // When a logger is given, onStart runs only if logger.a("onStart", 1) returns true.
            if (!hasLogger || logger.a("onStart", 1)) {
                appOpenManager.onStart();
            }
        }
    }
}
