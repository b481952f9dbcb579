package de.vellenix.fully;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the kiosk's screen on while a user is there.
 */
public class ScreenManager {

    private final Activity activity;

    public ScreenManager(Activity activity) {
        this.activity = activity;
    }

    public void onUserPresent() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
