/*
 * Applies an app's lockdown settings to a Samsung Knox device through Knox policy objects, and
 * lifts them again when the Knox feature is switched off. applyKnoxSettings is the entry point. It
 * first checks that Knox is present through getKnoxApiLevel. It then confirms the Knox license
 * with activateKnoxLicense, which sets the shared static licensed flag, or hands off to a
 * LicenseActivationTask and stops. After that it runs the restriction, roaming, multi-user,
 * battery whitelist, auto-start, APN and kiosk-mode sections, each in its own try blocks so that a
 * failure in one section does not stop the later ones. A stored "knoxSettingsApplied" flag makes a
 * later run with Knox disabled still reach those sections, so it can undo them.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.net.apn.ApnSettings;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import de.vellenix.fully.FullyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static members and is declared abstract, so the license state lives in the static
 * fields rather than in instances.
 */
public abstract class KnoxHelper {
    /**
     * Set to true only by activateKnoxLicense once a Knox policy call succeeds; nothing in this
     * class sets it back to false. applyKnoxSettings and isCustomSystemEnabled both use it as the
     * gate for Knox policy work.
     */
    public static boolean licensed;
    public static String licenseKey;

    public static String knoxVersion;
    /**
     * Maps each Knox API level from 6 through 39 to its version name, for getKnoxVersionName;
     * levels outside that range are handled there, not here.
     */
    public static final HashMap<Integer, String> apiLevelVersions = new HashMap<>();
    static {
        apiLevelVersions.put(6, "1.0");
        apiLevelVersions.put(7, "1.0.1");
        apiLevelVersions.put(8, "1.0.2");
        apiLevelVersions.put(9, "1.1");
        apiLevelVersions.put(10, "1.2");
        apiLevelVersions.put(11, "2.0");
        apiLevelVersions.put(12, "2.1");
        apiLevelVersions.put(13, "2.2");
        apiLevelVersions.put(14, "2.3");
        apiLevelVersions.put(15, "2.4");
        apiLevelVersions.put(16, "2.4.1");
        apiLevelVersions.put(17, "2.5");
        apiLevelVersions.put(18, "2.5.1");
        apiLevelVersions.put(19, "2.6");
        apiLevelVersions.put(20, "2.7");
        apiLevelVersions.put(21, "2.7.1");
        apiLevelVersions.put(22, "2.8");
        apiLevelVersions.put(23, "2.9");
        apiLevelVersions.put(24, "3.0");
        apiLevelVersions.put(25, "3.1");
        apiLevelVersions.put(26, "3.2");
        apiLevelVersions.put(27, "3.2.1");
        apiLevelVersions.put(28, "3.3");
        apiLevelVersions.put(29, "3.4");
        apiLevelVersions.put(30, "3.4.1");
        apiLevelVersions.put(31, "3.5");
        apiLevelVersions.put(32, "3.6");
        apiLevelVersions.put(33, "3.7");
        apiLevelVersions.put(34, "3.7.1");
        apiLevelVersions.put(35, "3.8");
        apiLevelVersions.put(36, "3.9");
        apiLevelVersions.put(37, "3.10");
        apiLevelVersions.put(38, "3.11");
        apiLevelVersions.put(39, "3.12");
    }

    /**
     * Reads the settings, decides whether restrictions should be in force (knoxToEnable) and
     * whether anything must be touched at all (knoxToChange), then pushes every policy. Each
     * policy value is derived so that a false knoxToEnable always yields the permissive value,
     * which is how disabling Knox reverts the device.
     */
    public static void applyKnoxSettings(FullyActivity activity) {
        // pe gives access to raw preference keys such as knoxDisableStatusBar and
        // knoxSettingsApplied that have no getter on the settings object.
        FullySettings settings = new FullySettings(activity, (byte) 24);
        PreferenceStore pe = (PreferenceStore) settings.preferences;

        // Returns early when no Knox API level can be read, or when the device is neither Samsung,
        // Knox-capable nor an enterprise device; nothing is applied or reverted in that case.
        if (! isKnoxAvailable() || (! DeviceModeChecker.isSamsungDevice(activity) && ! DeviceModeChecker.isKnoxCapableDevice(activity) && ! DeviceModeChecker.isEnterpriseDevice(activity))) {
            Log.d("v62", "Knox Settings not applied as Knox not available or no device admin permission granted");
            return;
        }
        // Restrictions are wanted only when the Knox option is on and the app license is either
        // not required or present.
        boolean knoxToEnable = settings.isKnoxEnabled() && (! settings.isLicenseRequired() || activity.licenseManager.isLicensed());
        // Also true when restrictions were applied on an earlier run, so turning Knox off still
        // enters the policy block below and lifts them.
        boolean knoxToChange = (knoxToEnable || pe.getBoolean("knoxSettingsApplied", false));
        Log.d("v62", "applyKnoxSettings: isLicensed=" + licensed + " knoxToEnable=" + knoxToEnable + " knoxToChange=" + knoxToChange);

        // Because of short-circuiting, the license probe runs only while licensed is still false.
        // If the probe fails, the activation task is started and this call applies nothing, so the
        // policies are left as they were until a later call.
        if (settings.isKnoxEnabled() && !licensed && ! activateKnoxLicense(activity)) {
            Log.d("v62", "activateSklLicense");
            FullySettings freshSettings = new FullySettings(activity, (byte) 24);
            new LicenseActivationTask(freshSettings, activity).execute(null);
            return;
        }
        // Both conditions are needed: without licensed the Knox calls would fail, and without
        // knoxToChange a device that never had restrictions would be rewritten for no reason.
        if (licensed && knoxToChange) {
            Log.d("v62", "Changing Knox settings...");
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(activity.getApplicationContext());
                try {
                    // All of these calls share one try, so an exception from one of them skips the
                    // rest of this group but not the roaming and later sections.
                    RestrictionPolicy restrictionPolicy = edm.getRestrictionPolicy();
                    // Each flag follows the pattern allowed = not blocked or not enabling. For
                    // example, a blocked camera with knoxToEnable true gives false (camera off);
                    // the same setting with knoxToEnable false gives true, restoring the camera.
                    restrictionPolicy.setCameraState(! settings.isCameraBlocked() || ! knoxToEnable);
                    restrictionPolicy.setScreenCapture(!settings.isScreenCaptureBlocked() || !knoxToEnable);
                    restrictionPolicy.allowStatusBarExpansion(!pe.getBoolean("knoxDisableStatusBar", false) || !knoxToEnable);
                    restrictionPolicy.allowSafeMode(! settings.isSafeModeBlocked() || ! knoxToEnable);
                    restrictionPolicy.allowUsbHostStorage(!settings.isUsbHostStorageBlocked() || !knoxToEnable);
                    restrictionPolicy.setUsbMediaPlayerAvailability(!settings.isUsbMediaBlocked() || !knoxToEnable);
                    restrictionPolicy.allowOTAUpgrade(!settings.isOtaUpgradeBlocked() || !knoxToEnable);
                    restrictionPolicy.allowAirplaneMode(!settings.isAirplaneModeBlocked() || !knoxToEnable);
                    restrictionPolicy.allowAndroidBeam(!settings.isAndroidBeamBlocked() || !knoxToEnable);
                    restrictionPolicy.allowAudioRecord(!settings.isAudioRecordBlocked() || !knoxToEnable);
                    restrictionPolicy.allowBluetooth(!settings.isBluetoothBlocked() || !knoxToEnable);
                    restrictionPolicy.allowClipboardShare(!settings.isClipboardShareBlocked() || !knoxToEnable);
                    restrictionPolicy.allowDeveloperMode(!settings.isDeveloperModeBlocked() || !knoxToEnable);
                    restrictionPolicy.allowFactoryReset(!settings.isFactoryResetBlocked() || !knoxToEnable);
                    restrictionPolicy.allowFirmwareRecovery(!settings.isFirmwareRecoveryBlocked() || !knoxToEnable);
                    restrictionPolicy.allowGoogleAccountsAutoSync(!settings.isGoogleAccountsSyncBlocked() || !knoxToEnable);
                    restrictionPolicy.allowGoogleCrashReport(!settings.isGoogleCrashReportBlocked() || !knoxToEnable);
                    restrictionPolicy.allowPowerOff(!settings.isPowerOffBlocked() || !knoxToEnable);
                    restrictionPolicy.allowPowerSavingMode(!settings.isPowerSavingBlocked() || !knoxToEnable);
                    restrictionPolicy.allowSDCardWrite(!settings.isSdCardWriteBlocked() || !knoxToEnable);
                    restrictionPolicy.allowSettingsChanges(!settings.isSettingsChangesBlocked() || !knoxToEnable);
                    restrictionPolicy.allowVideoRecord(!settings.isVideoRecordBlocked() || !knoxToEnable);
                    restrictionPolicy.allowVpn(!settings.isVpnBlocked() || !knoxToEnable);
                    restrictionPolicy.allowWiFi(!settings.isWifiBlocked() || !knoxToEnable);
                    restrictionPolicy.allowWifiDirect(!settings.isWifiDirectBlocked() || !knoxToEnable);
                    restrictionPolicy.setAllowNonMarketApps(!settings.isNonMarketAppsBlocked() || !knoxToEnable);
                    restrictionPolicy.setBackup(!settings.isBackupBlocked() || !knoxToEnable);
                    restrictionPolicy.setCellularData(!settings.isCellularDataBlocked() || !knoxToEnable);
                    restrictionPolicy.setClipboardEnabled(!settings.isClipboardBlocked() || !knoxToEnable);
                    restrictionPolicy.setHeadphoneState(!settings.isHeadphoneBlocked() || !knoxToEnable);
                    restrictionPolicy.setMicrophoneState(!settings.isMicrophoneBlocked() || !knoxToEnable);
                    restrictionPolicy.setUsbDebuggingEnabled(!settings.isUsbDebuggingBlocked() || !knoxToEnable);
                    restrictionPolicy.setBluetoothTethering(!settings.isBluetoothTetheringBlocked() || !knoxToEnable);
                    restrictionPolicy.setUsbTethering(!settings.isUsbTetheringBlocked() || !knoxToEnable);
                    restrictionPolicy.setWifiTethering(!settings.isWifiTetheringBlocked() || !knoxToEnable);
                } catch (SecurityException | UnsupportedOperationException | NoSuchMethodError e) {
                }
                try {
                    // Roaming and multi-user have their own try blocks, so a device lacking one of
                    // these managers still gets the other.
                    edm.getRoamingPolicy().setRoamingData(! settings.isRoamingDataBlocked() || ! knoxToEnable);
                } catch (SecurityException | UnsupportedOperationException | NoSuchMethodError e) {
                }
                try {
                    edm.getMultiUserManager().allowMultipleUsers(! settings.isMultipleUsersBlocked() || ! knoxToEnable);
                } catch (SecurityException | UnsupportedOperationException | NoSuchMethodError e) {
                }
                // Target whitelist from settings; entries are removed from this list as they are
                // found already whitelisted, leaving only those still to add.
                ArrayList<String> extBatteryWhitelist = new ArrayList<>(Arrays.asList(StringUtils.split(settings.getWhitelistPackages())));
                // Unlike the blocks above, the whitelist sync runs whatever knoxToEnable is; it is
                // gated only by the app management permission.
                if (hasKnoxPermission("com.samsung.android.knox.permission.KNOX_APP_MGMT")) {
                    try {
                        ApplicationPolicy applicationPolicy = edm.getApplicationPolicy();
                        List<String> packages = applicationPolicy.getPackagesFromBatteryOptimizationWhiteList();
                        // Syncs the device whitelist to the target list. Example: device has A,
                        // this app and C, while settings list A and B. A is kept and dropped from
                        // the to-add list, this app is never removed, C is removed, and B is added
                        // in the loop below.
                        for (String packageName : packages) {
                            if (extBatteryWhitelist.contains(packageName)) {
                                extBatteryWhitelist.remove(packageName);
                            } else if (!packageName.equals(activity.getPackageName())) {
                                Log.i("v62", "KNOX Battery remove from whitelist: " + packageName);
                                applicationPolicy.removePackageFromBatteryOptimizationWhiteList(new AppIdentity(packageName, null));
                            }
                        }
                        for (String packageName : extBatteryWhitelist) {
                            Log.i("v62", "KNOX Battery add to whitelist: " + packageName);
                            applicationPolicy.addPackageToBatteryOptimizationWhiteList(new AppIdentity(packageName, null));
                        }
                    } catch (SecurityException | UnsupportedOperationException | NoSuchMethodError e) {
                    }
                }
                if (hasKnoxPermission("com.samsung.android.knox.permission.KNOX_CUSTOM_SYSTEM")) {
                    try {
                        // Passes 1 only when the auto-start option and knoxToEnable are both true,
                        // else 0, so disabling Knox turns force auto-start off.
                        int result = CustomDeviceManager.getInstance().getSystemManager().setForceAutoStartUpState(settings.isForceAutoStartEnabled() && knoxToEnable ? 1 : 0);
                        // A non-zero result is reported to the user; -6 gets its own "not
                        // supported" message, and any other code is shown as it is.
                        if (result != 0) {
                            if (result == -6)
                                StringUtils.showToast(activity, "KNOX Force auto-start feature not supported");
                            else
                                StringUtils.showToast(activity, "KNOX Force Auto-start feature failed " + result);
                        }
                    } catch (SecurityException e) {
                        Log.w("v62", "SecurityException:" + e);
                    } catch (UnsupportedOperationException | NoSuchMethodError e) {
                        Log.w("v62", "setForceAutoStartUpState: " + e.getMessage());
                    }
                }
                if (hasKnoxPermission("com.samsung.android.knox.permission.KNOX_APN")) {
                    try {
                        // Each configured entry becomes one APN; a line such as
                        // name=Work;apn=internet;preferred=true is parsed below with ";" between
                        // pairs and "=" between key and value.
                        ArrayList<String> apnConfigs = new ArrayList<>(Arrays.asList(StringUtils.split(settings.getApnConfig().trim())));
                        ApnSettingsPolicy policy = edm.getApnSettingsPolicy();
                        List<ApnSettings> apnSettingsList = policy.getApnList();
                        // Holds the id of the last APN marked preferred that was updated or
                        // created successfully; with several preferred lines the last successful
                        // one wins.
                        Long preferredApnId = null;
                        // Set only when at least one APN was updated or created, and used below to
                        // decide whether unmatched APNs are deleted and the preferred APN is set.
                        boolean apnSettingsChanged = false;
                        for (String apnConfigString : apnConfigs) {
                            Log.i("v62", "apnConfigString: " + apnConfigString);
                            HashMap<String, String> map = StringUtils.parseKeyValues(apnConfigString, ";", "=");
                            // A name is required because existing APNs are matched by name; lines
                            // without one are skipped with a toast and change nothing.
                            if (! map.containsKey("name") || map.get("name").isEmpty()) {
                                String message = "Ignore APN config line without name " + apnConfigString;
                                Log.w("v62", message);
                                StringUtils.showToast(activity, message);
                                continue;
                            }
                            ApnSettings apnSettings = new ApnSettings();
                            apnSettings.name = map.get("name");
                            if (map.containsKey("type")) {
                                apnSettings.type = map.get("type");
                            } else {
                                // When no type is given the APN is created or updated with type
                                // "default"; the other fields stay unset unless their key is
                                // present.
                                apnSettings.type = "default";
                            }
                            if (map.containsKey("protocol")) {
                                apnSettings.protocol = map.get("protocol");
                            }
                            if (map.containsKey("roamingProtocol")) {
                                apnSettings.roamingProtocol = map.get("roamingProtocol");
                            }
                            if (map.containsKey("apn")) {
                                apnSettings.apn = map.get("apn");
                            }
                            if (map.containsKey("mcc")) {
                                apnSettings.mcc = map.get("mcc");
                            }
                            if (map.containsKey("mnc")) {
                                apnSettings.mnc = map.get("mnc");
                            }
                            // Only the exact value "true" marks the APN as preferred.
                            boolean isPrefered = map.containsKey("preferred") && map.get("preferred").equals("true");
                            boolean apnUpdated = false;
                            if (apnSettingsList != null) {
                                // Looks for an existing APN with the same name and, on a match,
                                // reuses its id so the update targets that entry instead of
                                // creating a duplicate.
                                for (ApnSettings existingApnSettings : apnSettingsList) {
                                    if (existingApnSettings.name.equals(apnSettings.name)) {
                                        Log.d("v62", "Updating existing APN " + apnSettings.name);
                                        apnSettings.id = existingApnSettings.id;
                                        policy.updateApnSettings(apnSettings);
                                        // On failure the APN is still treated as matched: it is
                                        // removed from the list and counted as a change, but it
                                        // cannot become the preferred APN.
                                        if (!policy.updateApnSettings(apnSettings)) {
                                            String message = "Failed to update existing APN " + apnSettings.name;
                                            StringUtils.showToast(activity, message);
                                            Log.w("v62", message);
                                        } else {
                                            Log.d("v62", "Successfully updated APN " + existingApnSettings.name);
                                            if (isPrefered) {
                                                preferredApnId = existingApnSettings.id;
                                            }
                                        }
                                        // Matched APNs are dropped so that only unmatched ones get removed below
                                        apnSettingsList.remove(existingApnSettings);
                                        apnUpdated = true;
                                        apnSettingsChanged = true;
                                        // Leaves the loop at once after the list was modified, so
                                        // iteration never continues over the changed list.
                                        break;
                                    }
                                }
                            }
                            // No existing APN had this name, or no APN list was returned, so a new
                            // entry is created; an id of -1 means creation failed.
                            if (!apnUpdated) {
                                Log.d("v62", "Adding new APN " + apnSettings.name);
                                long id = policy.createApnSettings(apnSettings);
                                if (id == -1) {
                                    String message = "Failed to add new APN " + apnSettings.name;
                                    StringUtils.showToast(activity, message);
                                    Log.w("v62", message);
                                } else {
                                    if (isPrefered) {
                                        preferredApnId = id;
                                    }
                                    Log.i("v62", "Successfully created APN for " + apnSettings.name + " ID: " + id);
                                    apnSettingsChanged = true;
                                }
                            }
                        }
                        // Whatever is left in apnSettingsList was not named in the config, and is
                        // deleted only if this run changed something. If no line produced a
                        // change, for example when every line lacked a name or every create
                        // failed, the existing APNs are kept.
                        if (apnSettingsChanged && apnSettingsList != null) {
                            for (ApnSettings existingApnSettings : apnSettingsList) {
                                Log.d("v62", "Remove APN " + existingApnSettings.name);
                                if (!policy.deleteApn(existingApnSettings.id)) {
                                    String message = "Failed to remove existing APN " + existingApnSettings.name;
                                    StringUtils.showToast(activity, message);
                                    Log.w("v62", message);
                                } else {
                                    Log.d("v62", "Successfully removed APN " + existingApnSettings.name);
                                }
                            }
                        }
                        // The current preferred APN is only read for the log; the configured one
                        // is set regardless of what is there now.
                        if (apnSettingsChanged && preferredApnId != null) {
                            ApnSettings currentPreferredApn = policy.getPreferredApnSettings();
                            if (currentPreferredApn != null) {
                                Log.w("v62", "Currently preferred APN: " + currentPreferredApn.name + " ID: " + currentPreferredApn.id);
                            } else {
                                Log.w("v62", "No preferred APN currently set");
                            }
                            if (!policy.setPreferredApn(preferredApnId)) {
                                String message = "Failed to set preferred APN " + preferredApnId;
                                StringUtils.showToast(activity, message);
                                Log.w("v62", message);
                            } else {
                                Log.d("v62", "Successfully set preferred APN " + preferredApnId);
                            }
                        }
                    } catch (SecurityException e) {
                        Log.w("v62", "SecurityException:" + e);
                    } catch (UnsupportedOperationException | NoSuchMethodError e) {
                        Log.w("v62", "Knox APN operation failed: " + e.getMessage());
                    } catch (Exception e) {
                        String message = "Failed to parse APN config due to " + e.getMessage();
                        StringUtils.showToast(activity, message);
                        Log.e("v62", message);
                    }
                }
                try {
                    // Each kiosk feature gets its own inner try, so an unsupported call on one
                    // device skips only that feature; the outer handlers catch a SecurityException
                    // or other failure from getKioskMode or from any of these calls.
                    KioskMode kioskMode = edm.getKioskMode();
                    try {
                        // Hide flags use "and" rather than the allow pattern: the bars are hidden
                        // only while knoxToEnable is true, and shown again otherwise.
                        kioskMode.hideStatusBar(settings.isStatusBarHidden() && knoxToEnable);
                        kioskMode.hideNavigationBar(pe.getBoolean("knoxHideNavigationBar", false) && knoxToEnable);
                    } catch (UnsupportedOperationException | NoSuchMethodError ignored) {
                    }
                    try {
                        // Each key is allowed or blocked on its own call, so the home, app switch,
                        // back and power keys follow separate settings; volume up and down are
                        // switched together.
                        kioskMode.allowHardwareKeys(Collections.singletonList(KeyEvent.KEYCODE_HOME), !settings.isHomeKeyBlocked() || !knoxToEnable);
                        kioskMode.allowHardwareKeys(Collections.singletonList(KeyEvent.KEYCODE_APP_SWITCH), !settings.isAppSwitchBlocked() || !knoxToEnable);
                        kioskMode.allowHardwareKeys(Collections.singletonList(KeyEvent.KEYCODE_BACK), !settings.isBackKeyBlocked() || !knoxToEnable);
                        kioskMode.allowHardwareKeys(Collections.singletonList(KeyEvent.KEYCODE_POWER), !settings.isPowerKeyBlocked() || !knoxToEnable);
                        kioskMode.allowHardwareKeys(Arrays.asList(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN), !settings.isVolumeKeysBlocked() || !knoxToEnable);
                    } catch (UnsupportedOperationException | NoSuchMethodError ignored) {
                    }
                    try {
                        kioskMode.allowAirCommandMode(!settings.isAirCommandBlocked() || !knoxToEnable);
                    } catch (UnsupportedOperationException | NoSuchMethodError ignored) {
                    }
                    try {
                        kioskMode.allowAirViewMode(!settings.isAirViewBlocked() || !knoxToEnable);
                    } catch (UnsupportedOperationException | NoSuchMethodError ignored) {
                    }
                    try {
                        kioskMode.allowEdgeScreen(31, !settings.isEdgeScreenBlocked() || !knoxToEnable);
                    } catch (UnsupportedOperationException | NoSuchMethodError ignored) {
                    }
                    try {
                        kioskMode.allowTaskManager(!settings.isTaskManagerBlocked() || !knoxToEnable);
                    } catch (UnsupportedOperationException | NoSuchMethodError ignored) {
                    }
                    try {
                        kioskMode.allowMultiWindowMode(!settings.isMultiWindowBlocked() || !knoxToEnable);
                    } catch (UnsupportedOperationException | NoSuchMethodError ignored) {
                    }
                } catch (SecurityException e) {
                    Log.e("v62", "SecurityException: " + e.getMessage());
                } catch (Exception e) {
                    Log.e("v62", "Exception: " + e.getMessage());
                } catch (Error e) {
                    Log.e("v62", "Error: " + e.getMessage());
                }
                // The stored flag and the toast change only on a transition: on the first run that
                // applies restrictions, and on the first run after they are lifted. Repeat runs in
                // the same state stay silent.
                if (knoxToEnable && ! pe.getBoolean("knoxSettingsApplied", false)) {
                    StringUtils.showToast(activity, "Knox settings applied");
                    settings.putBoolean("knoxSettingsApplied", true);
                } else if (!knoxToEnable && pe.getBoolean("knoxSettingsApplied", false)) {
                    StringUtils.showToast(activity, "Knox settings un-applied");
                    settings.putBoolean("knoxSettingsApplied", false);
                }
            } catch (Exception e) {
                StringUtils.showToast(activity, "Failed to change Knox settings");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for any exception or error, including a missing Knox SDK at runtime, so
     * callers can skip permission-gated sections without their own handling.
     */
    public static boolean hasKnoxPermission(String permission) {
        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            return customDeviceManager.checkEnterprisePermission(permission);
        } catch (Exception | Error e) {
            return false;
        }
    }

    /**
     * Returns -1 when the level cannot be read; isKnoxAvailable and getKnoxVersionName treat -1 as
     * "no Knox".
     */
    public static int getKnoxApiLevel() {
        try {
            // We use the Knox API-level to check if Knox is actually available
            int knoxApiLevel = EnterpriseDeviceManager.getAPILevel();
            Log.i("v62", "Knox API level: " + knoxApiLevel);
            return knoxApiLevel;
        } catch (Exception | NoClassDefFoundError | NoSuchMethodError e) {
            Log.i("v62", "Failed to get Knox API level due to " + e.getClass().getSimpleName() + " " + e.getMessage());
            return -1;
        }
    }

    /**
     * Posts the app's package name and fixed identifiers as a form, then returns the field named
     * by variable from the JSON reply. A null response, a missing field or a parse failure all
     * give null.
     */
    public static String fetchLicenseKey(Context context, String variable) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("type", "release");
        postData.put("appid", "YOUR_APP_ID");
        postData.put("pkg", context.getPackageName());
        postData.put("versionCode", String.valueOf(101510));
        String response = HttpClient.postForm("https://api.vendor.example/api/get_knox_license_key.php", postData, 8000, 8000, 3);
        if (response == null) return null;
        try {
            JSONObject jsoLicense = new JSONObject(response);
            // The null default means a reply without the requested field returns null rather than
            // an empty string.
            return StringUtils.optString(jsoLicense, variable, null);
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("Failed to parse license key JSON due to "), "v62");
        }
        return null;
    }

    /**
     * Turns the API level into a display string. For example, level 25 gives "3.1", -1 gives "Not
     * supported", 40 or more gives "3.13+", and any other unlisted level such as 5 gives
     * "unknown".
     */
    public static String getKnoxVersionName() {
        int knoxApiLevel = getKnoxApiLevel();
        if (knoxApiLevel == -1) {
            return "Not supported";
        } else if (apiLevelVersions.containsKey(knoxApiLevel)) {
            return apiLevelVersions.get(knoxApiLevel);
        } else if (knoxApiLevel > 39) {
            return "3.13+";
        } else {
            return "unknown";
        }
    }

    /**
     * Knox counts as available whenever an API level can be read, whatever its value.
     */
    public static boolean isKnoxAvailable() {
        return (getKnoxApiLevel() != -1);
    }

    /**
     * Requires both the license probe to have succeeded in this process and the custom system
     * permission to be granted.
     */
    public static boolean isCustomSystemEnabled() {
        return licensed && hasKnoxPermission("com.samsung.android.knox.permission.KNOX_CUSTOM_SYSTEM");
    }

    /**
     * Probes the Knox license with a harmless policy round trip: it reads the camera state and
     * writes the same value back, so the device setting does not change. If the calls go through
     * without throwing, the license is taken as active and licensed is set.
     */
    public static boolean activateKnoxLicense(Context context) {
        try {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context.getApplicationContext());
            RestrictionPolicy restrictionPolicy = edm.getRestrictionPolicy();
            boolean cameraEnabled = restrictionPolicy.isCameraEnabled(false);
            restrictionPolicy.setCameraState(cameraEnabled);
            Log.d("v62", "KNOX License seems to be active");
            licensed = true;
            return true;
        } catch (Exception | Error e) {
            Log.d("v62", "KNOX License seems to be not active");
            Log.w("v62", e.getClass() + ": " + e.getMessage());
        }
        return false;
    }
}
