/*
 * Assembles one Gson-serializable wind summary from a recorded observation plus statistics the
 * caller computes. The constructor takes position and accuracy from the record's device location
 * and the wind direction from its observation, while the average, gust and lull speeds arrive as
 * arguments. The calibration version comes from the same prefs_SensorSDK preferences that WFConfig
 * fills after it downloads its configuration.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class SummaryData {

    @SuppressWarnings("unused")
    @SerializedName("calibrationVersion")
    private int calibrationVersion;
    @SuppressWarnings("unused")
    @SerializedName("elevation")
    private double elevation;
    @SuppressWarnings("unused")
    @SerializedName("horizontalAccuracy")
    private double horizAccuracy;
    @SuppressWarnings("unused")
    @SerializedName("verticalAccuracy")
    private double vertAccuracy;
    @SuppressWarnings("unused")
    @SerializedName("latitude")
    private double latitude;
    @SuppressWarnings("unused")
    @SerializedName("longitude")
    private double longitude;
    @SuppressWarnings("unused")
    @SerializedName("timestamp")
    private String timestamp;
    @SuppressWarnings("unused")
    @SerializedName("timezone")
    private String timezone;
    @SuppressWarnings("unused")
    @SerializedName("windAvg")
    private double windAvg;
    @SuppressWarnings("unused")
    @SerializedName("windDir")
    private double windDir;
    @SuppressWarnings("unused")
    @SerializedName("windGust")
    private double windGust;
    @SuppressWarnings("unused")
    @SerializedName("windLull")
    private double windLull;
    @SuppressWarnings("unused")
    @SerializedName("samplePeriod")
    private int samplePeriod;

    public SummaryData(final Context context, final RecordData item, final long timestamp, final String timezone,
                       final double avg, final double gust, final double lull) {
        // Reads 0 until WFConfig has stored a calibration, so summaries built before the first
        // successful config download report version 0.
        this.calibrationVersion = context.getSharedPreferences("prefs_SensorSDK", Context.MODE_PRIVATE).getInt(SensorConfigData.VERSION, 0);
        this.elevation = item.getObservation().getDeviceLocation().getAltitude();
        this.horizAccuracy = item.getObservation().getDeviceLocation().getHorizontalAccuracy();
        this.vertAccuracy = item.getObservation().getDeviceLocation().getVerticalAccuracy();
        this.latitude = item.getObservation().getDeviceLocation().getLatitude();
        this.longitude = item.getObservation().getDeviceLocation().getLongitude();
        // The epoch milliseconds become a UTC text timestamp via Utils.getUTCFormatDate, while the
        // separate timezone argument is kept as given.
        this.timestamp = Utils.getUTCFormatDate(timestamp);
        this.timezone = timezone;
        this.windAvg = avg;
        // Direction is taken from the record's true-north degrees rather than passed in like the
        // speeds.
        this.windDir = item.getObservation().getWindDirectionDegreesTrue();
        this.windGust = gust;
        this.windLull = lull;
    }

}
