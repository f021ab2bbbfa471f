/*
 * Reads device facts once in the constructor into final public fields, while the static helpers
 * work from any Context without an instance. The device id comes from getDeviceId, which prefers
 * the system's Android id and otherwise falls back to a random id generated once and stored in
 * private SharedPreferences.
 */
package us.brinonex.elsa.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Facts about the device the app runs on: its id, maker, model and screen size in pixels.
 */
public class DeviceConfig {
    /**
     * Preference file and key holding the generated fallback id; renaming either makes existing
     * installs generate a new id.
     */
    private static final String INSTALL_ID_PREFS = "device.config";
    private static final String INSTALL_ID_KEY = "install.id";

    public final String deviceId;
    public final String brand;
    public final String model;
    public final int screenWidth;
    public final int screenHeight;

    public DeviceConfig(Context context) {
        // Screen size is the display's pixel size at construction time; the final fields are not
        // updated afterwards, for example on rotation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.deviceId = getDeviceId(context);
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Video planets play inline video, which needs API 21's media codecs.
     */
    public boolean isVideoPlanetSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The Android id of this device and user. A system without one gets an id made once for this
     * install and kept in the app's storage, so the id stays the same across starts.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(INSTALL_ID_PREFS, Context.MODE_PRIVATE);
        String installId = prefs.getString(INSTALL_ID_KEY, null);
        if (installId == null) {
            // A random UUID with its hyphens removed, giving 32 hex characters.
            installId = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk asynchronously, but the value is already in the in-memory
            // preferences, so a later call in the same process reads it back.
            prefs.edit().putString(INSTALL_ID_KEY, installId).apply();
        }
        return installId;
    }

    /**
     * The id a guest account is registered under.
     */
    public static String getDeviceIdForReg(Context context) {
        return getDeviceId(context);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, and the method then reports a
        // height of 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
