/*
 * Creates the screen, unlock and idle helpers, then registers a UserPresentReceiver for
 * ACTION_USER_PRESENT and hands it this activity. The receiver is unregistered in onDestroy.
 * isActive is true only between onResume and onPause, so other code can tell whether the kiosk is
 * in front.
 */
package de.vellenix.fully;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import de.vellenix.fully.receiver.UserPresentReceiver;

/**
 * The kiosk's launcher activity; it holds the parts that react when the user unlocks the device.
 */
public class FullyActivity extends Activity {

    public boolean isActive;
    public ScreenManager screenManager;
    public LockHandler lockHandler;
    public IdleTimer idleTimer;

    private UserPresentReceiver userPresentReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager = new ScreenManager(this);
        lockHandler = new LockHandler(this);
        idleTimer = new IdleTimer(this);
        userPresentReceiver = new UserPresentReceiver(this);
        // Registering here and unregistering in onDestroy keeps the receiver for the activity's
        // whole life, not only while it is resumed.
        registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so the flag already reads false while the pause runs.
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(userPresentReceiver);
        super.onDestroy();
    }
}
