/*
 * Wraps android.util.Log so that each call writes only while the static SensorConfigData.DEBUG
 * flag is true; the flag starts false, so nothing is logged until it is set.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

public class Log {

    public static void d(String tag, String message) {
        if (SensorConfigData.DEBUG) android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (SensorConfigData.DEBUG) android.util.Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        if (SensorConfigData.DEBUG) android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        if (SensorConfigData.DEBUG) android.util.Log.e(tag, message);
    }

}
