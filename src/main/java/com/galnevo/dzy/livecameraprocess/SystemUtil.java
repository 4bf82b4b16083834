/*
 * Each getter asks the package manager, telephony, Wi-Fi, settings, locale or display metrics for
 * one value. Most string getters go through safe, so a thrown exception or a null becomes an empty
 * string, and VersionCode falls back to 0. PackgeName, Country, Language, Height and Width call
 * the platform directly without that guard.
 */
package com.galnevo.dzy.livecameraprocess;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The app's and the phone's details. A value that Android refuses to the app (phone state from
 * SDK 29 on) is an empty string.
 */
public class SystemUtil {
    private Context context;

    public SystemUtil(Context context) {
        this.context = context;
    }

    /**
     * Lets a lambda that throws checked exceptions be passed to safe.
     */
    private interface Reader {
        String read() throws Exception;
    }

    /**
     * Exception also covers SecurityException from a missing permission and NullPointerException
     * from an absent service or field.
     */
    private static String safe(Reader reader) {
        try {
            String s = reader.read();
            return s == null ? "" : s;
        } catch (Exception e) {
            return "";
        }
    }

    private PackageInfo packageInfo(int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String AppSignature() {
        // GET_SIGNATURES fills signatures; the first entry is returned as hex characters.
        return safe(() -> packageInfo(PackageManager.GET_SIGNATURES).signatures[0].toCharsString());
    }

    public String AppName() {
        return safe(() -> context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
    }

    public int VersionCode() {
        try {
            return packageInfo(0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Only fails if the app's own package can't be found.
            return 0;
        }
    }

    public String VersionName() {
        return safe(() -> packageInfo(0).versionName);
    }

    public String PackgeName() {
        return context.getPackageName();
    }

    public String IMEI() {
        return safe(() -> telephony().getDeviceId());
    }

    public String IMSI() {
        return safe(() -> telephony().getSubscriberId());
    }

    public String Num() {
        return safe(() -> telephony().getLine1Number());
    }

    public String SN() {
        return safe(() -> Build.getSerial());
    }

    public String SIM() {
        return safe(() -> telephony().getSimSerialNumber());
    }

    public String ID() {
        // Read from the secure settings table, with no permission needed.
        return safe(() -> Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public String MAC() {
        return safe(() -> ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getMacAddress());
    }

    public String Country() {
        // Two-letter region code of the default locale, or empty when it has none.
        return Locale.getDefault().getCountry();
    }

    public String Language() {
        return Locale.getDefault().getLanguage();
    }

    public int Height() {
        // Pixel sizes from the current display metrics.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int Width() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
