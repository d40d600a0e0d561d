/*
 * Runs the plugin under Robolectric through WindMeterHost, the way Cordova's PluginManager would.
 * One ConfigServer, started before any test on a free loopback port, serves the stubs folder, and
 * its URL reaches the plugin through the windmeter.config.url system property. Before each test
 * the host sets up a phone, and after each test Singletons is reset for that activity. A test
 * usually calls startPlugin, then exec("startListening", "listener"), then plugHeadset. It then
 * reads results queued by the host with nextResult, which gives null when nothing arrives within
 * its limit.
 */
package com.sybevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.braravio.windmeter.sensor_sdk.sdk.Singletons;
import com.braravio.windmeter.sensor_sdk.sdk.WFSensor;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import configserver.ConfigServer;

/** The plugin as a Cordova app runs it: through Cordova's PluginManager in WindMeterHost. */
@RunWith(RobolectricTestRunner.class)
public class WindMeterSDKPluginTest {
    /**
     * Static so one server serves every test in the class and is stopped once at the end.
     */
    private static HttpServer configServer;
    private final WindMeterHost host = new WindMeterHost();

    @BeforeClass
    public static void startConfigServer() throws Exception {
        // Port 0 lets the OS pick a free port, so parallel runs or a busy 8089 do not collide.
        configServer = ConfigServer.start(0, Path.of("stubs").toAbsolutePath());
        // Built from the port actually bound and set before any test starts the plugin, so the
        // config fetch goes to this server.
        System.setProperty("windmeter.config.url",
                "http://127.0.0.1:" + configServer.getAddress().getPort() + "/anemometer_config.json");
    }

    @AfterClass
    public static void stopConfigServer() {
        // Cleared before stopping so later test classes in the same JVM do not fetch from a closed
        // port.
        System.clearProperty("windmeter.config.url");
        configServer.stop(0);
    }

    @Before
    public void setUpPhone() throws Exception {
        host.setUpPhone(100);
    }

    @After
    public void stopSensor() throws Exception {
        // Runs after every test, pass or fail, so state that Singletons keeps for this activity
        // does not leak into the next test's host.
        Singletons.reset(host.activity);
    }

    /**
     * Waits up to 10000 for a result and checks it went to the "listener" callback with
     * keepCallback set, since readings stream to one callback. It then parses the message as a
     * JSON reading.
     */
    private JSONObject nextReading() throws Exception {
        WindMeterHost.Sent sent = host.nextResult(10000);
        assertEquals("listener", sent.callbackId());
        assertTrue(sent.result().getKeepCallback());
        return new JSONObject(sent.result().getMessage());
    }

    /**
     * With no permissions granted, plugging a meter with a microphone must request exactly
     * RECORD_AUDIO and ACCESS_FINE_LOCATION. The request is returned so the test can answer it
     * through onRequestPermissionResult.
     */
    private ShadowActivity.PermissionsRequest plugWithoutPermissions() {
        host.startPlugin();
        host.exec("startListening", "listener");
        host.plugHeadset(1, 1);
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(Set.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION),
                Set.of(request.requestedPermissions));
        return request;
    }

    /**
     * The sensor counts as started once anything is registered as a listener with the shadow
     * SensorManager.
     */
    private boolean sensorStarted() {
        return !shadowOf((SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty();
    }

    @Test
    public void initializeRegistersTheReceiverRoutesVolumeKeysAndFetchesTheConfig() throws Exception {
        host.startPlugin();
        assertTrue(shadowOf(host.activity.getApplication())
                .hasReceiverForIntent(new Intent("android.intent.action.HEADSET_PLUG")));
        assertEquals(AudioManager.STREAM_MUSIC, host.activity.getVolumeControlStream());
        // Waits for the fetched config to be stored; the expected version 3 ties this test to the
        // file served from stubs.
        assertEquals(3, host.storedConfig(10000).getInt("version", 0));
    }

    @Test
    public void readingsReachTheSameCallbackUntilStopListening() throws Exception {
        host.grantPermissions();
        host.startPlugin();
        SharedPreferences config = host.storedConfig(10000);
        host.exec("startListening", "listener");
        // Listening alone sends nothing: no reading may arrive within 300 before a meter is
        // plugged.
        assertNull(host.nextResult(300));

        host.plugHeadset(1, 1);
        for (int i = 0; i < 2; i++) {
            JSONObject reading = nextReading();
            assertEquals(0, reading.getInt("statusCode"));
            double rpm = reading.getDouble("rpm");
            // rpm must lie between 1900 and 2100.
            assertEquals(2000, rpm, 100);
            // windSpeed must equal a·rpm² + b·rpm + c with the stored coefficients, where a
            // missing key counts as 0. For example, a=0.000001, b=0.002, c=0.5 and rpm=2000 give 4
            // + 4 + 0.5 = 8.5.
            assertEquals(config.getFloat("a", 0) * rpm * rpm + config.getFloat("b", 0) * rpm + config.getFloat("c", 0),
                    reading.getDouble("windSpeed"), 1e-9);
        }

        // Drops queued readings so the poll below sees the stopListening answer rather than an
        // earlier reading.
        host.webView.sent.clear();
        host.exec("stopListening", "stop");
        // poll does not wait, so the answer must already be queued when exec returns.
        WindMeterHost.Sent answer = host.webView.sent.poll();
        assertEquals("stop", answer.callbackId());
        // The message is JSON, so the string OK arrives with its quotes.
        assertEquals("\"OK\"", answer.result().getMessage());
        assertNull(host.nextResult(500));
    }

    @Test
    public void aPluggedMeterStartsToneMicrophoneLocationAndSensors() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so the test can count how many tone
        // players start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host.grantPermissions();
        host.startPlugin();
        host.exec("startListening", "listener");

        host.plugHeadset(1, 0);
        // The second argument of plugHeadset is the microphone flag; without it, no player and no
        // sensor may start.
        assertTrue("a headset without a microphone starts nothing", players.isEmpty());
        assertFalse(sensorStarted());

        host.plugHeadset(1, 1);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isLooping());
        assertTrue(players.get(0).isPlaying());
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        // Plugging a meter must raise the music stream to its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        LocationManager location = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(shadowOf(location).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(WFSensor.getInstance(host.activity), host.accelerometer));
        assertTrue(shadowOf(sensors).hasListener(WFSensor.getInstance(host.activity), host.magnetometer));
        assertNotNull("the microphone is read", nextReading());
    }

    @Test
    public void grantingBothPermissionsStartsTheSensorForThePluggedMeter() throws Exception {
        ShadowActivity.PermissionsRequest request = plugWithoutPermissions();
        assertFalse(sensorStarted());
        host.grantPermissions();
        // Both permissions granted in the answer start the sensor for the meter that was already
        // plugged, with no second plug.
        host.cordova.onRequestPermissionResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(sensorStarted());
        assertEquals(0, nextReading().getInt("statusCode"));
    }

    @Test
    public void anyDeniedPermissionStartsNothing() throws Exception {
        ShadowActivity.PermissionsRequest request = plugWithoutPermissions();
        // The second result is denied, so the sensor must not start and no reading may follow.
        host.cordova.onRequestPermissionResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(sensorStarted());
        assertNull(host.nextResult(500));
    }

    @Test
    public void readingsAfterAnUnplugCarryStatusCode1() throws Exception {
        host.grantPermissions();
        host.startPlugin();
        host.exec("startListening", "listener");
        host.plugHeadset(1, 1);
        assertEquals(0, nextReading().getInt("statusCode"));

        // Unplugging is sent as state 0 with no microphone. Readings queued before it are cleared
        // so the next one reflects the unplugged state.
        host.plugHeadset(0, 0);
        host.webView.sent.clear();
        assertEquals(1, nextReading().getInt("statusCode"));
    }
}
