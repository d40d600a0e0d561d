/*
 * Mutable bean for one anemometer reading that Gson maps to and from JSON under the names in the
 * SerializedName annotations. It holds rotation and wind speed values, wind direction in degrees
 * and as text against true and magnetic north, a timestamp and timezone string, a status code and
 * message, and the device's location and information. Each getter returns its field and each
 * setter replaces it, with no checks or conversion.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import com.google.gson.annotations.SerializedName;

public class AnemometerObservation {

    /**
     * Primitive doubles read 0.0 when never set or when absent from parsed JSON, so a real 0.0
     * cannot be told apart from a missing value.
     */
    @SerializedName("rpm")
    private double rpm;
    @SerializedName("windSpeed")
    private double windSpeed;
    /**
     * The 3s and Xs variants are separate stored values; nothing here derives them from rpm or
     * windSpeed.
     */
    @SerializedName("rpm3s")
    private double rpm3s;
    @SerializedName("rpmXs")
    private double rpmXs;
    @SerializedName("windSpeed3s")
    private double windSpeed3s;
    @SerializedName("windSpeedXs")
    private double windSpeedXs;
    /**
     * The degree and string forms are set independently, and nothing here keeps them in agreement.
     */
    @SerializedName("windDirectionDegreesTrue")
    private double windDirectionDegreesTrue;
    @SerializedName("windDirectionDegreesMagnetic")
    private double windDirectionDegreesMagnetic;
    @SerializedName("windDirectionStringTrue")
    private String windDirectionStringTrue;
    @SerializedName("windDirectionStringMagnetic")
    private String windDirectionStringMagnetic;
    /**
     * Kept as plain text, with no date format enforced here.
     */
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("timezone")
    private String timezone;
    /**
     * An Integer, unlike the double fields, so it stays null when no status was given; Gson leaves
     * null fields out of its output by default.
     */
    @SerializedName("statusCode")
    private Integer statusCode;
    @SerializedName("statusMessage")
    private String statusMessage;
    /**
     * Nested objects are written as JSON objects under these keys and stay null until set.
     */
    @SerializedName("deviceLocation")
    private DeviceLocation deviceLocation;
    @SerializedName("deviceInformation")
    private SensorDevice deviceInformation;

    public double getRpm() {
        return rpm;
    }

    public void setRpm(double rpm) {
        this.rpm = rpm;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public double getRpm3s() {
        return rpm3s;
    }

    public void setRpm3s(double rpm3s) {
        this.rpm3s = rpm3s;
    }

    public double getRpmXs() {
        return rpmXs;
    }

    public void setRpmXs(double rpmXs) {
        this.rpmXs = rpmXs;
    }

    public double getWindSpeed3s() {
        return windSpeed3s;
    }

    public void setWindSpeed3s(double windSpeed3s) {
        this.windSpeed3s = windSpeed3s;
    }

    public double getWindSpeedXs() {
        return windSpeedXs;
    }

    public void setWindSpeedXs(double windSpeedXs) {
        this.windSpeedXs = windSpeedXs;
    }

    public double getWindDirectionDegreesTrue() {
        return windDirectionDegreesTrue;
    }

    public void setWindDirectionDegreesTrue(double windDirectionDegreesTrue) {
        this.windDirectionDegreesTrue = windDirectionDegreesTrue;
    }

    public double getWindDirectionDegreesMagnetic() {
        return windDirectionDegreesMagnetic;
    }

    public void setWindDirectionDegreesMagnetic(double windDirectionDegreesMagnetic) {
        this.windDirectionDegreesMagnetic = windDirectionDegreesMagnetic;
    }

    public String getWindDirectionStringTrue() {
        return windDirectionStringTrue;
    }

    public void setWindDirectionStringTrue(String windDirectionStringTrue) {
        this.windDirectionStringTrue = windDirectionStringTrue;
    }

    public String getWindDirectionStringMagnetic() {
        return windDirectionStringMagnetic;
    }

    public void setWindDirectionStringMagnetic(String windDirectionStringMagnetic) {
        this.windDirectionStringMagnetic = windDirectionStringMagnetic;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public DeviceLocation getDeviceLocation() {
        return deviceLocation;
    }

    public void setDeviceLocation(DeviceLocation deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public SensorDevice getDeviceInformation() {
        return deviceInformation;
    }

    public void setDeviceInformation(SensorDevice deviceInformation) {
        this.deviceInformation = deviceInformation;
    }
}
