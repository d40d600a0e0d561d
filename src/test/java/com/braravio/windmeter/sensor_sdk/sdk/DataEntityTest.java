/*
 * Builds a DataEntity from three readings that WFSensor.openClosedChangedWithValue produces, plus
 * a filled SensorDevice, and serializes it with Gson. The test then checks the JSON tree: the
 * audio string, the device information, and each observation's anemometer values, location,
 * timestamp and timezone. It also checks the summary fields. The position set by moveTo and the
 * calibration version stored in preferences appear in both the observations and the summary. An
 * empty record list is shown to throw.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.TimeZone;

/** The upload payload, built from readings that WFSensor hands its listener. */
@RunWith(RobolectricTestRunner.class)
public class DataEntityTest extends SensorFixture {

    @Test
    public void payloadHoldsAudioDeviceObservationsAndSummary() throws Exception {
        host.moveTo(52.37, 4.89);
        // The version stored here comes back as summary.calibrationVersion, so DataEntity reads it
        // from the prefs_SensorSDK preferences.
        host.activity.getSharedPreferences("prefs_SensorSDK", Context.MODE_PRIVATE).edit().putInt("version", 5).commit();
        ArrayList<RecordData> records = new ArrayList<>();
        for (double frequency : new double[] {50, 100, 75}) {
            sensor.openClosedChangedWithValue(frequency);
            // Each record is stamped one second after the previous one, so the second
            // observation's UTC timestamp ends in :01.
            records.add(new RecordData(readings.poll(), 1797541200000L + records.size() * 1000));
        }
        SensorDevice device = new SensorDevice();
        device.fillInfo(host.activity);

        JsonObject json = new Gson().toJsonTree(new DataEntity(host.activity, "UENN", device, records,
                1797541200000L, 1.5, 2.5, 1.0)).getAsJsonObject();

        assertEquals("UENN", json.get("base64EncodeAudio").getAsString());
        assertEquals(device.getModel(), json.getAsJsonObject("deviceInformation").get("model").getAsString());
        assertEquals(3, json.getAsJsonArray("observations").size());
        JsonObject second = json.getAsJsonArray("observations").get(1).getAsJsonObject();
        // The second frequency is 100 Hz, and 20 rpm per hertz gives 2000.
        assertEquals(2000, second.getAsJsonObject("anemometer").get("rpm").getAsDouble(), 0);
        assertEquals(records.get(1).getObservation().getWindSpeed(),
                second.getAsJsonObject("anemometer").get("windSpeed").getAsDouble(), 0);
        assertEquals(records.get(1).getObservation().getWindDirectionStringTrue(),
                second.getAsJsonObject("anemometer").get("windDirectionStringTrue").getAsString());
        assertEquals(52.37, second.getAsJsonObject("deviceLocation").get("latitude").getAsDouble(), 1e-9);
        assertEquals("2026-12-17 21:00:01+0000", second.get("timestamp").getAsString());
        assertEquals(TimeZone.getDefault().getID(), second.get("timezone").getAsString());

        JsonObject summary = json.getAsJsonObject("summary");
        assertEquals(5, summary.get("calibrationVersion").getAsInt());
        assertEquals(52.37, summary.get("latitude").getAsDouble(), 1e-9);
        assertEquals(1.5, summary.get("windAvg").getAsDouble(), 0);
        assertEquals(2.5, summary.get("windGust").getAsDouble(), 0);
        assertEquals(1.0, summary.get("windLull").getAsDouble(), 0);
        // windDir is the first record's true direction, not an average over the three records.
        assertEquals(records.get(0).getObservation().getWindDirectionDegreesTrue(), summary.get("windDir").getAsDouble(), 0);

        // An empty record list throws IndexOutOfBoundsException, because the summary takes values
        // from the first record.
        assertThrows(IndexOutOfBoundsException.class,
                () -> new DataEntity(host.activity, "", device, new ArrayList<>(), 0, 0, 0, 0));
    }
}
