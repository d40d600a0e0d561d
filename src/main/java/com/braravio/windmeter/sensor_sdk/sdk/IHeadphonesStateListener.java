package com.braravio.windmeter.sensor_sdk.sdk;

import com.braravio.windmeter.sensor_sdk.entities.HeadsetState;

/**
 * Told by HeadphonesReceiver of every headset plug change.
 */
public interface IHeadphonesStateListener {
    void onHeadphonesStateChanged(HeadsetState state);
}
