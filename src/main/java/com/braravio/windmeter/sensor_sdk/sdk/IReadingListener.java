package com.braravio.windmeter.sensor_sdk.sdk;

/**
 * Opens and closes the debug capture of the raw microphone samples.
 */
public interface IReadingListener {
    void startReading();

    void stopReading();
}
