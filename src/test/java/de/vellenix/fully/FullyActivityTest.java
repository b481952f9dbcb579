/*
 * Robolectric tests for the kiosk activity. A real user-present broadcast must keep the screen on
 * and reorder the activity to the front. Null, action-less or other intents must change nothing.
 * The idle countdown must clear keep-screen-on only after a full timeout since the last reset.
 */
package de.vellenix.fully;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import de.vellenix.fully.receiver.UserPresentReceiver;

@RunWith(RobolectricTestRunner.class)
public class FullyActivityTest {

    /**
     * Reads the keep-screen-on bit that ScreenManager sets and IdleTimer clears.
     */
    private static boolean keepsScreenOn(FullyActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void userPresentBroadcastReachesTheParts() {
        FullyActivity activity = Robolectric.setupActivity(FullyActivity.class);

        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // sendBroadcast only queues delivery, so idling the main looper makes onReceive run before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("UserPresentReceiver").stream()
                .anyMatch(log -> log.msg.equals("Received User Present Intent screenLocked:false active:true")));
        assertTrue(keepsScreenOn(activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullyActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void nullIntentAndOtherActionsChangeNothing() {
        FullyActivity activity = Robolectric.setupActivity(FullyActivity.class);
        // This receiver is never registered; calling onReceive directly bypasses the activity's
        // registered one.
        UserPresentReceiver receiver = new UserPresentReceiver(activity);

        receiver.onReceive(activity, null);
        receiver.onReceive(activity, new Intent());
        receiver.onReceive(activity, new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("UserPresentReceiver").isEmpty());
        assertFalse(keepsScreenOn(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void idleCountdownClearsKeepOnAndResetPostponesIt() {
        FullyActivity activity = Robolectric.setupActivity(FullyActivity.class);
        activity.screenManager.onUserPresent();
        Duration almost = Duration.ofMillis(IdleTimer.TIMEOUT_MS - 1);

        activity.idleTimer.reset();
        shadowOf(Looper.getMainLooper()).idleFor(almost);
        // This reset at 299999 ms drops the pending clear and reposts it, so it falls due at
        // 599999 ms instead of 300000.
        activity.idleTimer.reset();
        shadowOf(Looper.getMainLooper()).idleFor(almost);
        assertTrue(keepsScreenOn(activity));

        // This millisecond reaches 599999 ms, a full TIMEOUT_MS after the second reset, so the
        // posted runnable clears the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(keepsScreenOn(activity));
    }
}
