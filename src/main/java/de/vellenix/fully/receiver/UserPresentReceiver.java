/*
 * Handles the system's user-present broadcast by logging the lock state, then telling the owning
 * activity's screen manager, lock handler and idle timer, in that order, that the device was
 * unlocked.
 */
package de.vellenix.fully.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fullykiosk.util.Logger;

import de.vellenix.fully.FullyActivity;
import de.vellenix.fully.SystemUtils;

public class UserPresentReceiver extends BroadcastReceiver {

    private static final String logTag = "UserPresentReceiver";

    /**
     * The activity is set at construction and its components are reached on each matching
     * broadcast.
     */
    private final FullyActivity activity;

    public UserPresentReceiver(FullyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents, null actions and any other action are ignored.
        if (intent != null && intent.getAction() != null && Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            Logger.log(logTag, "Received User Present Intent screenLocked:" + SystemUtils.isScreenLocked(activity) + " active:" + activity.isActive);

            // Let the activity's components react to the device being unlocked
            activity.screenManager.onUserPresent();
            activity.lockHandler.handleUnlock(1);
            // Resetting last makes the idle period count from this unlock.
            activity.idleTimer.reset();

        }
    }
}
