/*
 * Drives the SDK's microphone path through SensorFixture. WindMeterHost.playMeter or a custom
 * ShadowAudioRecord source supplies the samples, plugMeter starts or stops recording, and readings
 * collects the observations that WFSensor produces. The tests check frequency counting beside the
 * 16 kHz tone and at its limits. They check that stopping waits for a read in progress before the
 * recorder is released. They check that a recorder which fails to initialize is dropped so a later
 * plug retries. They check that the debug capture writes the raw samples as little-endian 16-bit
 * PCM.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.os.Environment;
import android.os.Parcel;

import com.sybevan.WindMeterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The microphone path: frequency estimates per second of audio, and the debug PCM capture. */
@RunWith(RobolectricTestRunner.class)
public class AnemometerInterfaceTest extends SensorFixture {

    /** The frequency of the second full second heard at the microphone. */
    private double heardFrequency(double meterFrequency) throws InterruptedException {
        WindMeterHost.playMeter(meterFrequency);
        readings.clear();
        plugMeter(true);
        // The first reading is discarded. poll returns null on time-out, so a missing second
        // reading fails below with a NullPointerException on getRpm.
        readings.poll(10, TimeUnit.SECONDS);
        double rpm = readings.poll(10, TimeUnit.SECONDS).getRpm();
        plugMeter(false);
        // rpm is 20 times the counted frequency: 100 Hz yields 2000 rpm, and dividing by 20 gives
        // hertz again.
        return rpm / 20;
    }

    @Test
    public void theMeterFrequencyIsCountedPastThe16kHzTone() throws Exception {
        assertEquals(100, heardFrequency(100), 5);
        // Both limit cases must give exactly 0, hence a delta of 0 rather than a tolerance.
        assertEquals("fewer than three transitions", 0, heardFrequency(1), 0);
        assertEquals("over 4000 Hz", 0, heardFrequency(5000), 0);

        // Halving the rate makes the SDK treat each sample as twice as long, so a 200 Hz tone
        // played at 44100 counts as 100 Hz. The setting stays on the singleton until
        // Singletons.reset drops it after the test.
        AnemometerInterface.getInstance().setSampleRate(22050);
        assertEquals("the same samples at half the rate", 100, heardFrequency(200), 5);
    }

    @Test
    public void stopReleasesTheRecorderOnlyOnceTheReaderHasLeftIt() throws Exception {
        // reading opens as soon as a read has begun. read opens when the first read ends, after
        // the recorder's state at that moment is recorded.
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch read = new CountDownLatch(1);
        int[] stateAfterRead = new int[1];
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                reading.countDown();
                try {
                    // The 200 ms pause keeps the reader inside read while the test unplugs, so the
                    // stop happens during an active read.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (read.getCount() > 0) {
                    stateAfterRead[0] = record.getState();
                    read.countDown();
                }
                return size;
            }
        });
        plugMeter(true);
        assertTrue(reading.await(10, TimeUnit.SECONDS));
        plugMeter(false);
        assertTrue(read.await(10, TimeUnit.SECONDS));
        // The recorder is still initialized when the read returns, which shows that release waited
        // for the reader to leave read.
        assertEquals(AudioRecord.STATE_INITIALIZED, stateAfterRead[0]);
    }

    /** In place of ShadowAudioRecord: a microphone that another app holds, so no recorder initializes. */
    @Implements(AudioRecord.class)
    public static class ShadowBusyMicrophone {
        /**
         * Counts native_setup calls. The field is static and outlives a test, so the test that
         * uses it zeroes it first.
         */
        static int setups;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // A fixed positive buffer size lets the buffer-size query succeed, so recorder
            // construction reaches native_setup.
            return 4096;
        }

        @Implementation
        protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask,
                int channelIndexMask, int audioFormat, int bufferSize, int[] session, Parcel attribution,
                long nativeRecorder, int maxSharedAudioHistory, int halInputFlags) {
            setups++;
            return AudioRecord.ERROR;
        }
    }

    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void aRecorderThatFailsToStartIsDroppedSoTheNextPlugTriesAgain() {
        ShadowBusyMicrophone.setups = 0;
        plugMeter(true);
        plugMeter(false);
        plugMeter(true);
        // One setup per plug-in means the failed recorder was not kept. Had it been reused, the
        // second plug would build no new recorder and the count would stay at 1.
        assertEquals(2, ShadowBusyMicrophone.setups);
    }

    @Test
    public void debugCaptureWritesTheRawSamples() throws Exception {
        // The capture goes to external storage, so the test marks that storage mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AnemometerInterface.getInstance().startReading();
        heardFrequency(100);
        AnemometerInterface.getInstance().stopReading();

        File capture = new File(Environment.getExternalStorageDirectory(), "SensorSDK/debug.pcm");
        ByteBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(capture.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // At least one second of audio: two bytes for each of 44100 samples.
        assertTrue(pcm.remaining() >= 2 * 44100);
        for (int n = 0; n < 44100; n++) {
            // The first 44100 captured samples must equal the host's samples in order from sample
            // 0. This shows the capture stores exactly what was read, from the first read on.
            assertEquals(WindMeterHost.meterSample(100, n), pcm.getShort());
        }
    }
}
