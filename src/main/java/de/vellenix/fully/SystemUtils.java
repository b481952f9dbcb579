package de.vellenix.fully;

import android.app.KeyguardManager;
import android.content.Context;

public class SystemUtils {

    /**
     * Whether the keyguard is showing, as the KeyguardManager reports it.
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }
}
