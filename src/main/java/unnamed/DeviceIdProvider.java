/*
 * Reports a device id built from build constants, the device's maker and model, and screen size
 * classes from the current configuration, and checks whether location can be used. The id
 * overloads and getAndroidId all return the same hardware-derived string. Several of the size
 * methods are aliases of one another.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.UUID;

/**
 * The device's id, type and screen class, and its location settings.
 */
public class DeviceIdProvider {

    /**
     * Built from the hardware and build fields, so it stays the same across installs and needs no
     * permission or context.
     */
    public static String getDeviceId() {
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // The two 32-bit hash codes are widened into the UUID's two 64-bit halves, so every device
        // with identical build fields gets the same string.
        return new UUID(hardware.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static String getDeviceId(Context context) {
        return getDeviceId();
    }

    /**
     * With no context to read Settings.Secure from, the hardware-derived id stands for it.
     */
    public static String getAndroidId() {
        return getDeviceId();
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int getScreenWidth(Context context) {
        // Pixels in the current orientation, so width and height swap when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // Example: a smallest width of 600 dp counts as a tablet, and 720 dp or more also counts
        // as a large tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    public static boolean isLargeScreen(Context context) {
        // Uses the same 720 dp threshold as isLargeTablet.
        return isLargeTablet(context);
    }

    public static boolean hasLocationPermission(Context context) {
        // Either the fine or the coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either the GPS or the network provider is on; permission is checked separately
        // by hasLocationPermission.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
