package com.braravio.windmeter.sensor_sdk.sdk;

/**
 * Status of a reading: its ordinal is the status code and its name the status message.
 */
public enum StatusCodes {
    OK
}
