package com.sybevan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.braravio.windmeter.sensor_sdk.sdk.WFSensor;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The host's part, played under Robolectric with the real cordova-android classes: an Activity,
 * Cordova's CordovaInterfaceImpl and PluginManager, and a CordovaWebViewImpl that prints each
 * PluginResult where Cordova's JavaScript bridge would take it. Robolectric's shadows play the
 * phone and the wind meter. run() is the start (see README); the tests drive the plugin through
 * the same host.
 */
@RunWith(RobolectricTestRunner.class)
public class WindMeterHost {
    public static final String SERVICE = "WindMeterSDKPlugin";
    static final String TONE = "m16k60s.wav";
    static final int SAMPLE_RATE = 44100;

    /** A result sent back to the JavaScript callback callbackId. */
    public record Sent(String callbackId, PluginResult result) {
    }

    /**
     * A CordovaWebViewImpl whose one change: it prints each result sent back to JavaScript (and
     * keeps it for the tests).
     */
    public static class PrintingWebView extends CordovaWebViewImpl {
        public final BlockingQueue<Sent> sent = new LinkedBlockingQueue<>();

        PrintingWebView() {
            super(null);
        }

        @Override
        public void sendPluginResult(PluginResult result, String callbackId) {
            System.out.println("to JavaScript " + callbackId + ": " + result.getMessage()
                    + (result.getKeepCallback() ? " (callback kept)" : ""));
            sent.add(new Sent(callbackId, result));
        }
    }

    public Activity activity;
    public CordovaInterfaceImpl cordova;
    public PrintingWebView webView;
    public PluginManager pluginManager;
    public Sensor accelerometer;
    public Sensor magnetometer;

    /** The phone as the plugin finds it: the tone's media info, the orientation sensors, the mic. */
    public void setUpPhone(double meterFrequency) throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataSource.setFileDescriptorTransform((fd, offset) -> TONE + "@" + offset);
        try (AssetFileDescriptor tone = activity.getAssets().openFd(TONE)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TONE + "@" + tone.getStartOffset()),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        playMeter(meterFrequency);
    }

    /**
     * The microphone hears the meter's cups at frequency plus the 16 kHz tone, at ten times real
     * time so that a test need not wait a second for each reading.
     */
    public static void playMeter(double frequency) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = meterSample(frequency, sample++);
                }
                try {
                    Thread.sleep(size * 100L / SAMPLE_RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Sample n of what the microphone hears: the cups at frequency and the tone, alike loud. */
    public static short meterSample(double frequency, long n) {
        double t = (double) n / SAMPLE_RATE;
        return (short) (10000 * Math.sin(2 * Math.PI * frequency * t) + 10000 * Math.sin(2 * Math.PI * 16000 * t));
    }

    /** Cordova's PluginManager creates the plugin from plugin.xml's feature and initializes it. */
    public void startPlugin() {
        cordova = new CordovaInterfaceImpl(activity);
        webView = new PrintingWebView();
        pluginManager = new PluginManager(webView, cordova,
                List.of(new PluginEntry(SERVICE, WindMeterSDKPlugin.class.getName(), true)));
        pluginManager.init();
    }

    /** What cordova.exec(success, error, SERVICE, action, []) hands the PluginManager. */
    public void exec(String action, String callbackId) {
        pluginManager.exec(SERVICE, action, callbackId, "[]");
    }

    public void grantPermissions() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The broadcast Android sends when a headset is plugged in (1) or out (0). */
    public void plugHeadset(int state, int microphone) {
        activity.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG")
                .putExtra("state", state).putExtra("microphone", microphone).putExtra("name", "wind meter"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix, and the phone held upright facing magnetic east. */
    public void moveTo(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(12);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.81f, 0}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {-20, -40, 0}).build());
    }

    /** The next result sent to JavaScript, running the main looper while it waits; null on time-out. */
    public Sent nextResult(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        Sent result = null;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            result = webView.sent.poll(20, TimeUnit.MILLISECONDS);
        }
        return result;
    }

    /** Waits up to timeoutMillis for the config fetch to store a calibration. */
    public SharedPreferences storedConfig(long timeoutMillis) throws InterruptedException {
        SharedPreferences preferences = activity.getSharedPreferences("prefs_SensorSDK", Context.MODE_PRIVATE);
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!preferences.contains("version") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return preferences;
    }

    /** The start: -Dfrequency=HZ (100 if not given) is what the meter's cups give the microphone. */
    @Test
    public void run() throws Exception {
        double frequency = Double.parseDouble(System.getProperty("frequency", "100"));
        setUpPhone(frequency);
        grantPermissions();
        startPlugin();
        SharedPreferences config = storedConfig(10000);
        System.out.println("stored calibration: version " + config.getInt("version", 0)
                + ", type " + config.getInt("type", 0) + ", a " + config.getFloat("a", 0)
                + ", b " + config.getFloat("b", 0) + ", c " + config.getFloat("c", 0)
                + ", d " + config.getFloat("d", 0));
        exec("startListening", "WindMeterSDKPlugin1");
        plugHeadset(1, 1);
        moveTo(52.37, 4.89);
        for (int i = 0; i < 5; i++) {
            nextResult(10000);
        }
        exec("stopListening", "WindMeterSDKPlugin2");
        nextResult(1000);
        WFSensor.getInstance(activity).stopListener();
    }
}
