package com.braravio.windmeter.sensor_sdk.sdk;

/**
 * One kept reading: the observation handed to onValueChanged and its time in epoch milliseconds.
 */
public class RecordData {
    private AnemometerObservation observation;
    private long timestamp;

    public RecordData(AnemometerObservation observation, long timestamp) {
        this.observation = observation;
        this.timestamp = timestamp;
    }

    public AnemometerObservation getObservation() {
        return observation;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
