/*
 * Holds a phone's position and orientation for one reading as doubles that Gson writes under keys
 * equal to the field names. Callers fill it through the setters. Speed, headingAccuracy and course
 * have setters but no getters here, so they leave this class only through serialization.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Where the phone was and which way it pointed for a reading, serialized with Gson. Headings are
 * in degrees; -1.0 marks an unknown heading accuracy or course.
 */
public class DeviceLocation {

    /**
     * Renaming a key here changes the serialized JSON, not just the Java field.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("speed")
    private double speed;
    @SerializedName("altitude")
    private double altitude;
    @SerializedName("horizontalAccuracy")
    private double horizontalAccuracy;
    @SerializedName("verticalAccuracy")
    private double verticalAccuracy;
    /**
     * The magnetic and true headings are stored separately and neither is derived from the other
     * here, so a caller must set each one.
     */
    @SerializedName("magneticHeading")
    private double magneticHeading;
    @SerializedName("trueHeading")
    private double trueHeading;
    /**
     * A field that is never set stays at the double default 0.0, which is also a valid heading or
     * course. An unknown value is only distinguishable if the caller sets it to -1.0 explicitly.
     */
    @SerializedName("headingAccuracy")
    private double headingAccuracy;
    @SerializedName("course")
    private double course;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(double horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public double getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public void setVerticalAccuracy(double verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }

    public double getMagneticHeading() {
        return magneticHeading;
    }

    public void setMagneticHeading(double magneticHeading) {
        this.magneticHeading = magneticHeading;
    }

    public double getTrueHeading() {
        return trueHeading;
    }

    public void setTrueHeading(double trueHeading) {
        this.trueHeading = trueHeading;
    }

    public void setHeadingAccuracy(double headingAccuracy) {
        this.headingAccuracy = headingAccuracy;
    }

    public void setCourse(double course) {
        this.course = course;
    }
}
