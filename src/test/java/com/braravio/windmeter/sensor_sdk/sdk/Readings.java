package com.braravio.windmeter.sensor_sdk.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/** An app's listener: keeps each reading, and its status as it stood during the call. */
public class Readings extends LinkedBlockingQueue<AnemometerObservation> implements WFSensor.OnValueChangedListener {
    public final List<String> statuses = new CopyOnWriteArrayList<>();

    @Override
    public void onValueChanged(AnemometerObservation observation) {
        statuses.add(observation.getStatusCode() + " " + observation.getStatusMessage());
        add(observation);
    }

    @Override
    public void onError(String message) {
    }
}
