/*
 * Captures a one-time snapshot of the device and host app into fields that Gson writes under their
 * @SerializedName keys. A caller creates the object, calls fillInfo with a Context, and then reads
 * the getters or serializes it; until fillInfo runs, every field holds its Java default. fillInfo
 * takes values from Build, the resource configuration, the sticky battery broadcast and the
 * PackageManager through the private static helpers below. The battery helper returns status and
 * charge together in one BatteryState.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Device and application info, serialized with Gson
 */
public class SensorDevice {

    @SuppressWarnings("unused")
    @SerializedName("applicationIdentifier")
    private String  applicationIdentifier;
    @SuppressWarnings("unused")
    @SerializedName("uniqueIdentifier")
    private String  uniqueIdentifier;
    /**
     * Holds the PackageInfo versionCode but is written to JSON under the key applicationId, not
     * applicationBuild.
     */
    @SuppressWarnings("unused")
    @SerializedName("applicationId")
    private int     applicationBuild;
    @SuppressWarnings("unused")
    @SerializedName("applicationName")
    private String  applicationName;
    @SuppressWarnings("unused")
    @SerializedName("applicationVersion")
    private String  applicationVersion;
    /**
     * Charge as a fraction from 0 to 1 rather than a percentage, or -1 when no battery broadcast
     * is available.
     */
    @SuppressWarnings("unused")
    @SerializedName("batteryLevel")
    private double  batteryLevel;
    @SuppressWarnings("unused")
    @SerializedName("batteryState")
    private String  batteryState;
    @SuppressWarnings("unused")
    @SerializedName("model")
    private String  model;
    @SuppressWarnings("unused")
    @SerializedName("modelHardware")
    private String  modelHardware;
    @SuppressWarnings("unused")
    @SerializedName("orientation")
    private String  orientation;
    @SuppressWarnings("unused")
    @SerializedName("osVersion")
    private String  osVersion;
    @SuppressWarnings("unused")
    @SerializedName("sensorLibraryVersion")
    private String  sensorLibraryVersion;

    public void fillInfo(final Context context) {
        model = Build.MODEL;
        uniqueIdentifier = getUniqueIdentifier(context);
        orientation = getOrientation(context);
        BatteryState b = getBatteryState(context);
        batteryState = b.status;
        batteryLevel = b.percents;
        modelHardware = Build.HARDWARE;
        osVersion = SensorDevice.getAndroidVersion();
        // Appends a fixed suffix to the package name, so com.example.app becomes
        // com.example.app.android.
        applicationIdentifier = context.getPackageName() + ".android";
        applicationName = "SensorSDK";
        PackageInfo pInfo;
        try {
            // If the package lookup fails, the error is only printed, and applicationVersion and
            // applicationBuild keep their earlier values: null and 0 on a first call.
            pInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
            applicationVersion = pInfo.versionName;
            applicationBuild = pInfo.versionCode ;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        sensorLibraryVersion = "1.0";
    }

    /**
     * Static helper used by fillInfo; the public no-argument getOrientation only returns the value
     * stored from it. Any configuration value other than landscape or portrait, such as undefined,
     * yields Unknown.
     */
    private static String getOrientation(Context context) {

        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return "Landscape";
            case Configuration.ORIENTATION_PORTRAIT:
                return "Portrait";
            default:
                return "Unknown";
        }
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }
    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }
    public String getApplicationName() {
        return applicationName;
    }
    public String getApplicationVersion() {
        return applicationVersion;
    }
    public double getBatteryLevel() {
        return batteryLevel;
    }
    public String getBatteryState() {
        return batteryState;
    }
    public String getModel() {
        return model;
    }
    public String getModelHardware() {
        return modelHardware;
    }
    public String getOrientation() {
        return orientation;
    }
    public String getOsVersion() {
        return osVersion;
    }
    public String getSensorLibraryVersion() {
        return sensorLibraryVersion;
    }
    public int getApplicationBuild() {
        return applicationBuild;
    }

    private static String getAndroidVersion() {
        // Produces a label plus the API level, for example SDK_INT: 28, not the release name.
        return "SDK_INT: " + Build.VERSION.SDK_INT;
    }

    private static String getUniqueIdentifier(final Context context) {
        // A serial that is empty or equals the platform's unknown placeholder counts as unusable.
        String serial = Build.SERIAL;
        if (!TextUtils.isEmpty(serial) && !TextUtils.equals("unknown", serial))
            return serial;
        // No usable serial: fall back to the Wi-Fi MAC address
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = manager.getConnectionInfo();
        return wInfo.getMacAddress();
    }

    /**
     * Pairs a status label with the charge fraction so getBatteryState can return both in one
     * value; fillInfo copies them into batteryState and batteryLevel.
     */
    static class BatteryState {
        public String status;
        public float percents;

        private BatteryState(String state, float p) {
            status = state;
            percents = p;
        }
    }

    private static BatteryState getBatteryState(final Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and only
        // returns the last sticky battery intent, or null if there is none.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        if (batteryStatus == null)
            return new BatteryState("Unknown", -1);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The float cast avoids integer division: level 45 on scale 100 gives 0.45, where int
        // division would give 0.
        float batteryPct = level / (float)scale;

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean isFull = status == BatteryManager.BATTERY_STATUS_FULL;

        // Charging is tested before full, and every other status, including discharging and not
        // charging, falls through to the unplugged label.
        if(isCharging)
            return new BatteryState("Plugged", batteryPct);
        if(isFull)
            return new BatteryState("FULL", batteryPct);
        return new BatteryState("Unlugged", batteryPct);
    }
}
