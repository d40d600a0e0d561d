/*
 * Tests WFConfig.getAnoConfig against a local HTTP server that serves JSON files from a temporary
 * folder. The fetch URL is passed through the windmeter.config.url system property. AsyncTask work
 * runs on the calling thread, so each fetch has already written prefs_SensorSDK when the
 * assertions run. The tests cover a full config and a file with only a text section. They also
 * cover three failures: a missing file, a body that is not JSON, and a stopped server.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import configserver.ConfigServer;

/** The remote config fetch, against the config server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WFConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences("prefs_SensorSDK", Context.MODE_PRIVATE);
    private HttpServer server;
    private Path folder;

    @Before
    public void startServer() throws Exception {
        // A fresh folder for each test, so files one test writes do not reach the next.
        folder = Files.createTempDirectory("config");
        Files.copy(Path.of("stubs/anemometer_config.json"), folder.resolve("anemometer_config.json"));
        // Port 0 lets the system pick a free port, and fetch reads the actual port from the
        // server's address.
        server = ConfigServer.start(0, folder);
        // Running tasks inline makes getAnoConfig return only after it has stored its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // System properties are shared across the JVM, so this one is cleared to keep it out of
        // later tests.
        System.clearProperty("windmeter.config.url");
        server.stop(0);
    }

    private void fetch(String file) {
        System.setProperty("windmeter.config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file);
        WFConfig.getAnoConfig(context);
    }

    private void storeOldConfig() {
        // Puts old values in the calibration, support and text sections, so a test can tell which
        // sections a fetch replaced.
        preferences.edit().putInt("version", 1).putInt("type", 1).putFloat("a", 0.5f).putFloat("d", 30f)
                .putString("support", "old support").putString("notConnectedLine1", "old line").commit();
    }

    @Test
    public void fetchStoresUrlsCalibrationAndText() {
        fetch("anemometer_config.json");
        // URLs are stored exactly as the served file gives them, with port 8089 even though the
        // server listens elsewhere.
        assertEquals("http://127.0.0.1:8089/get-wind-meter", preferences.getString("getWindMeter", null));
        assertEquals("http://127.0.0.1:8089/premium-partners", preferences.getString("premiumPartners", null));
        assertEquals(3, preferences.getInt("version", 0));
        assertEquals(2, preferences.getInt("type", 0));
        assertEquals(2e-7f, preferences.getFloat("a", 0), 0);
        assertEquals(0.0011f, preferences.getFloat("b", 0), 0);
        assertEquals(0.75f, preferences.getFloat("c", 0), 0);
        assertEquals(40f, preferences.getFloat("d", 0), 0);
        assertEquals("and turn the volume up", preferences.getString("notConnectedLine3", null));
    }

    @Test
    public void aMissingSectionKeepsWhatWasStored() throws Exception {
        storeOldConfig();
        Files.writeString(folder.resolve("text_only.json"), "{\"text\": {\"notConnectedLine1\": \"new line\"}}");
        fetch("text_only.json");
        // version, a and support keep their old values because the file has no sections for them.
        // The one text key it does contain replaces the old line.
        assertEquals(1, preferences.getInt("version", 0));
        assertEquals(0.5f, preferences.getFloat("a", 0), 0);
        assertEquals("old support", preferences.getString("support", null));
        assertEquals("new line", preferences.getString("notConnectedLine1", null));
    }

    @Test
    public void aFailedFetchChangesNothing() throws Exception {
        storeOldConfig();
        // A sorted copy of all preferences, compared by content after each failed fetch.
        Map<String, ?> before = new TreeMap<>(preferences.getAll());
        fetch("missing.json");
        assertEquals(before, new TreeMap<>(preferences.getAll()));

        // A reply that is not JSON must also leave storage untouched.
        Files.writeString(folder.resolve("error_page.json"), "<html>Internal Server Error</html>");
        fetch("error_page.json");
        assertEquals(before, new TreeMap<>(preferences.getAll()));

        // With the server stopped, the connection itself fails.
        server.stop(0);
        fetch("anemometer_config.json");
        assertEquals(before, new TreeMap<>(preferences.getAll()));
    }
}
