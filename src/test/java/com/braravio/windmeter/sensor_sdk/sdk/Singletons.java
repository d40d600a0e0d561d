package com.braravio.windmeter.sensor_sdk.sdk;

import android.app.Activity;

import java.lang.reflect.Field;

/** WFSensor and AnemometerInterface outlive a test in Robolectric's sandbox: stop and drop them. */
public final class Singletons {
    public static void reset(Activity activity) throws IllegalAccessException {
        WFSensor.getInstance(activity).stopListener();
        for (Class<?> type : new Class<?>[] {WFSensor.class, AnemometerInterface.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
