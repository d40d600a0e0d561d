package com.braravio.windmeter.sensor_sdk.sdk;

import com.braravio.windmeter.sensor_sdk.entities.HeadsetState;
import com.sybevan.WindMeterHost;

import org.junit.After;
import org.junit.Before;

/** An app holding WFSensor with a Readings listener, on the phone that WindMeterHost plays. */
public abstract class SensorFixture {
    protected final WindMeterHost host = new WindMeterHost();
    protected final Readings readings = new Readings();
    protected WFSensor sensor;

    @Before
    public void setUpSensor() throws Exception {
        host.setUpPhone(100);
        sensor = WFSensor.getInstance(host.activity);
        sensor.setOnValueChangedListener(readings);
    }

    @After
    public void stopSensor() throws Exception {
        Singletons.reset(host.activity);
    }

    /** The meter plugged in (a headset with a microphone), or unplugged. */
    protected void plugMeter(boolean in) {
        HeadsetState meter = new HeadsetState();
        meter.setPluggedIn(in);
        meter.setHasMic(in);
        sensor.onHeadphonesStateChanged(meter);
    }
}
