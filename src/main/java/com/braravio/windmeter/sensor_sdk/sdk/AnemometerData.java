/*
 * Copies the wind values of one RecordData's observation into Gson-annotated fields, so that
 * serializing the object yields rpm, speeds, rolling averages and both directions, plus a timezone
 * the caller supplies. The constructor reads each value once. The record's timestamp is not
 * copied.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * The "anemometer" entry of one uploaded observation: the record's wind values under the same
 * keys as AnemometerObservation, and the timezone.
 */
public class AnemometerData {
    /**
     * Each key repeats its field's name, so the serialized keys stay fixed if a field is renamed.
     */
    @SerializedName("rpm")
    private double rpm;
    @SerializedName("windSpeed")
    private double windSpeed;
    @SerializedName("rpm3s")
    private double rpm3s;
    @SerializedName("rpmXs")
    private double rpmXs;
    @SerializedName("windSpeed3s")
    private double windSpeed3s;
    @SerializedName("windSpeedXs")
    private double windSpeedXs;
    @SerializedName("windDirectionDegreesTrue")
    private double windDirectionDegreesTrue;
    @SerializedName("windDirectionDegreesMagnetic")
    private double windDirectionDegreesMagnetic;
    @SerializedName("windDirectionStringTrue")
    private String windDirectionStringTrue;
    @SerializedName("windDirectionStringMagnetic")
    private String windDirectionStringMagnetic;
    @SerializedName("timezone")
    private String timezone;

    /**
     * The record must hold a non-null observation, because the first line dereferences it. The
     * timezone comes from the argument, not from the observation, so it can differ from any
     * timezone the observation carries.
     */
    public AnemometerData(RecordData record, String timezone) {
        AnemometerObservation observation = record.getObservation();
        this.rpm = observation.getRpm();
        this.windSpeed = observation.getWindSpeed();
        this.rpm3s = observation.getRpm3s();
        this.rpmXs = observation.getRpmXs();
        this.windSpeed3s = observation.getWindSpeed3s();
        this.windSpeedXs = observation.getWindSpeedXs();
        this.windDirectionDegreesTrue = observation.getWindDirectionDegreesTrue();
        this.windDirectionDegreesMagnetic = observation.getWindDirectionDegreesMagnetic();
        this.windDirectionStringTrue = observation.getWindDirectionStringTrue();
        this.windDirectionStringMagnetic = observation.getWindDirectionStringMagnetic();
        this.timezone = timezone;
    }
}
