package com.braravio.windmeter.sensor_sdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sybevan.WindMeterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The microphone path: frequency estimates per second of audio, and the debug PCM capture. */
@RunWith(RobolectricTestRunner.class)
public class AnemometerInterfaceTest extends SensorFixture {

    /** The frequency of the second full second heard at the microphone. */
    private double heardFrequency(double meterFrequency) throws InterruptedException {
        WindMeterHost.playMeter(meterFrequency);
        readings.clear();
        plugMeter(true);
        readings.poll(10, TimeUnit.SECONDS);
        double rpm = readings.poll(10, TimeUnit.SECONDS).getRpm();
        plugMeter(false);
        return rpm / 20;
    }

    @Test
    public void theMeterFrequencyIsCountedPastThe16kHzTone() throws Exception {
        assertEquals(100, heardFrequency(100), 5);
        assertEquals("fewer than three transitions", 0, heardFrequency(1), 0);
        assertEquals("over 4000 Hz", 0, heardFrequency(5000), 0);
    }

    @Test
    public void debugCaptureWritesTheRawSamples() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AnemometerInterface.getInstance().startReading();
        heardFrequency(100);
        AnemometerInterface.getInstance().stopReading();

        File capture = new File(Environment.getExternalStorageDirectory(), "SensorSDK/debug.pcm");
        ByteBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(capture.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertTrue(pcm.remaining() >= 2 * 44100);
        for (int n = 0; n < 44100; n++) {
            assertEquals(WindMeterHost.meterSample(100, n), pcm.getShort());
        }
    }
}
