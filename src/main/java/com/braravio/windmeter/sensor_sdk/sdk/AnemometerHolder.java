/*
 * Wraps one reading for JSON output through Gson, pairing the anemometer data with a device
 * location, a timestamp string and a timezone ID; DataEntity builds one of these for each recorded
 * sample.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import com.google.gson.annotations.SerializedName;

public class AnemometerHolder {
    @SerializedName("anemometer")
    private AnemometerData anemometerData;
    @SerializedName("deviceLocation")
    private DeviceLocation locationData;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("timezone")
    private String timezone;


    public AnemometerHolder(AnemometerData anemometerData, DeviceLocation locationData, String timestamp, String timezone) {
        this.anemometerData = anemometerData;
        this.locationData = locationData;
        this.timestamp = timestamp;
        this.timezone = timezone;
    }
}
