/*
 * Logs the unlock source, then starts FullyActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, which
 * moves a running instance to the front of its task rather than making a new one.
 */
package de.vellenix.fully;

import android.app.Activity;
import android.content.Intent;

import com.fullykiosk.util.Logger;

/**
 * Brings the kiosk back to the front once the keyguard is gone.
 */
public class LockHandler {

    private static final String logTag = "LockHandler";

    private final Activity activity;

    public LockHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleUnlock(int source) {
        Logger.log(logTag, "Unlocked source:" + source + ", bringing the kiosk to front");
        activity.startActivity(new Intent(activity, FullyActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
}
