/*
 * Gives static access to the stored login and to fields for requests. The phone and password come
 * from the USER_STORAGE preferences, the IP from the Wi-Fi connection, and the date is today's in
 * dd.MM.yyyy. The getters use the application context saved by the last constructor call, so one
 * instance must exist before any getter runs.
 */
package ua.belnovik.androidapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ua.belnovik.androidapp.Constants;

/**
 * The saved user's data for requests; the static getters read the context of the last instance.
 */
public class DataUtils {

    private static Context context;

    public DataUtils(Context context) {
        // Storing the application context, not an activity, means this static field keeps no
        // screen alive.
        DataUtils.context = context.getApplicationContext();
    }

    private static SharedPreferences getPrefs() {
        return context.getSharedPreferences(Constants.USER_STORAGE, Context.MODE_PRIVATE);
    }

    public static String getPhone() {
        // Gives an empty string, not null, when nothing is saved.
        return getPrefs().getString(Constants.USER_STORAGE_PHONE, "");
    }

    public static String getPassword() {
        return getPrefs().getString(Constants.USER_STORAGE_PASSWORD, "");
    }

    public static String getIP() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // formatIpAddress turns the int from WifiInfo into dotted form.
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    public static String getCurrentDate() {
        // For example, the fifth of March 2020 gives 05.03.2020, in the device's default time
        // zone.
        return new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime());
    }
}
