package de.vellenix.fully;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * Counts down from the user's last sign of presence; when it runs out, the screen may sleep again.
 */
public class IdleTimer {

    static final long TIMEOUT_MS = 5 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable onIdle;

    public IdleTimer(Activity activity) {
        onIdle = () -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Drops a pending countdown and starts a new one.
     */
    public void reset() {
        handler.removeCallbacks(onIdle);
        handler.postDelayed(onIdle, TIMEOUT_MS);
    }
}
