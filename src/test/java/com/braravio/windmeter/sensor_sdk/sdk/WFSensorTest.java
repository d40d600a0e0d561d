/*
 * Exercises WFSensor through SensorFixture in two ways. openClosedChangedWithValue feeds a
 * frequency straight into the reading pipeline, while plugMeter with the host's audio runs the
 * full microphone path. The tests check one complete reading: rpm, calibrated speed, UTC
 * timestamp, location, magnetic and true direction, and device information. They also check the
 * speed formula for each calibration type, the 3-reading and 15-reading rolling averages, and the
 * bounds of the direction names. Finally, they check that pause and resume remove and restore the
 * location and sensor listeners, and that resume shows a GPS-settings dialog on the latest
 * Activity.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The reading pipeline of WFSensor, the calibration and averages it rests on, and its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class WFSensorTest extends SensorFixture {

    /**
     * Stores a calibration in prefs_SensorSDK. The reads that follow use it, as the changing
     * results below show.
     */
    private SharedPreferences calibration(int type, float a, float b, float c, float d) {
        SharedPreferences preferences = host.activity.getSharedPreferences("prefs_SensorSDK", Context.MODE_PRIVATE);
        preferences.edit().putInt("type", type).putFloat("a", a).putFloat("b", b).putFloat("c", c).putFloat("d", d).commit();
        return preferences;
    }

    private AnemometerObservation read(double frequency) {
        // The pipeline runs synchronously here, so the reading is already queued and poll needs no
        // wait.
        sensor.openClosedChangedWithValue(frequency);
        return readings.poll();
    }

    @Test
    public void eachSecondOfAudioGivesAFullReading() throws Exception {
        long before = System.currentTimeMillis();
        plugMeter(true);
        host.moveTo(52.37, 4.89);
        // The first reading is dropped. The second one follows the location fix and orientation
        // sent by moveTo.
        readings.poll(10, TimeUnit.SECONDS);
        AnemometerObservation reading = readings.poll(10, TimeUnit.SECONDS);
        assertNotNull(reading);

        assertEquals(2000, reading.getRpm(), 100);
        // With no stored calibration, speed is linear in rpm with these coefficients: 2000 rpm
        // gives about 2.86.
        assertEquals(0.0010260951f * reading.getRpm() + 0.8057632f, reading.getWindSpeed(), 1e-9);
        // Index 1 is the second reading, whose code and message are StatusCodes.OK's ordinal 0 and
        // name.
        assertEquals("0 OK", readings.statuses.get(1));

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(reading.getTimestamp().endsWith("+0000"));
        long time = utc.parse(reading.getTimestamp()).getTime();
        // The timestamp keeps whole seconds only, so the lower bound truncates the start time to a
        // second.
        assertTrue(time >= before / 1000 * 1000 && time <= System.currentTimeMillis());
        assertEquals(TimeZone.getDefault().getDisplayName(), reading.getTimezone());

        assertEquals(52.37, reading.getDeviceLocation().getLatitude(), 1e-9);
        assertEquals(4.89, reading.getDeviceLocation().getLongitude(), 1e-9);
        // The host's sensor values hold the phone facing magnetic east, so the magnetic direction
        // is 90 degrees, named E.
        assertEquals(90, reading.getWindDirectionDegreesMagnetic(), 0.5);
        assertEquals("E", reading.getWindDirectionStringMagnetic());
        float declination = new GeomagneticField(52.37f, 4.89f, 12f, System.currentTimeMillis()).getDeclination();
        // True direction is the magnetic direction plus the declination at the fix's latitude,
        // longitude and 12 m altitude, at the current time.
        assertEquals(reading.getWindDirectionDegreesMagnetic() + declination, reading.getWindDirectionDegreesTrue(), 0.01);
        assertEquals(Utils.getDirectionString(host.activity, reading.getWindDirectionDegreesTrue()),
                reading.getWindDirectionStringTrue());

        assertEquals(Build.MODEL, reading.getDeviceInformation().getModel());
        // The application identifier is the package name with .android appended.
        assertEquals(host.activity.getPackageName() + ".android", reading.getDeviceInformation().getApplicationIdentifier());
    }

    @Test
    public void windSpeedFollowsTheStoredCalibration() {
        // 2.95 Hz is 59 rpm, just under the calm limit, so speed is 0.
        assertEquals("below the default calm limit of 60 rpm", 0, read(2.95).getWindSpeed(), 0);

        calibration(2, 1e-6f, 0.002f, 0.5f, 10f);
        // Type 2 is a quadratic in rpm. 50 Hz is 1000 rpm, so a*1e6 + b*1000 + c = 1 + 2 + 0.5 =
        // 3.5.
        assertEquals(1e-6f * 1e6 + 0.002f * 1000.0 + 0.5f, read(50).getWindSpeed(), 1e-9);

        calibration(1, 0.01f, 1.1f, 0f, 10f);
        // Type 1 is a power law a*rpm^b: 0.01 * 1000^1.1 is about 19.95.
        assertEquals(0.01f * Math.pow(1000, 1.1f), read(50).getWindSpeed(), 1e-9);
        // 0.45 Hz is 9 rpm, below both the default limit of 60 and the stored d of 10, so speed is
        // 0.
        assertEquals(0, read(0.45).getWindSpeed(), 0);
    }

    @Test
    public void rollingAveragesStartAfter3And15ReadingsAndFollowTheLatest() {
        AnemometerObservation reading = null;
        // Reading i is i Hz, so 20i rpm. The 3-reading average is the mean of 20(i-2), 20(i-1) and
        // 20i, which is 20(i-1). The 15-reading average over i-14 to i is 20(i-7). Until enough
        // readings exist, each average is 0.
        for (int i = 1; i <= 16; i++) {
            reading = read(i);
            assertEquals(i < 3 ? 0 : 20.0 * (i - 1), reading.getRpm3s(), 1e-9);
            assertEquals(i < 15 ? 0 : 20.0 * (i - 7), reading.getRpmXs(), 1e-9);
        }
        // After 16 readings, the 3-reading average is 300 rpm (mean of 280, 300 and 320) and the
        // 15-reading average is 180 rpm. Both speeds use the default linear calibration.
        assertEquals(0.0010260951f * 300.0 + 0.8057632f, reading.getWindSpeed3s(), 1e-9);
        assertEquals(0.0010260951f * 180.0 + 0.8057632f, reading.getWindSpeedXs(), 1e-9);
    }

    @Test
    public void directionStringsCoverEverySectorBound() {
        // Each bound is checked on both sides: 11.25 is still N and 326.25 still NW, while 348.75
        // already gives N. Values outside 0 to 360 give N/A.
        String[] expected = {"N", "N", "NNE", "E", "SSW", "NW", "NNW", "NNW", "N", "N", "N/A", "N/A"};
        double[] degrees = {0, 11.25, 11.26, 90, 200, 326.25, 326.26, 348.5, 348.75, 360, -0.1, 360.1};
        for (int i = 0; i < degrees.length; i++) {
            assertEquals(degrees[i] + " degrees", expected[i], Utils.getDirectionString(host.activity, degrees[i]));
        }
    }

    @Test
    public void pauseUnregistersAndResumeReRegistersGpsOfferingTheSettings() {
        LocationManager location = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
        SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // GPS is off, but the sensor is not listening yet, so onResume does nothing and shows no
        // dialog.
        sensor.onResume();
        assertNull("not listening: nothing to resume", ShadowAlertDialog.getLatestAlertDialog());

        plugMeter(true);
        // Plugging the meter in starts listening. onPause then removes every location update
        // listener and the sensor listener.
        sensor.onPause();
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
        assertFalse(shadowOf(sensors).hasListener(sensor));

        sensor.onResume();
        // Resume registers both the GPS and network providers and both orientation sensors.
        // Because GPS is disabled, it also shows the settings dialog.
        assertFalse(shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(shadowOf(location).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertTrue(shadowOf(sensors).hasListener(sensor, host.accelerometer));
        assertTrue(shadowOf(sensors).hasListener(sensor, host.magnetometer));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button starts the location-source settings screen from the host Activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog must be built on the Activity passed to the latest getInstance, not on the
        // first one.
        WFSensor.getInstance(next).onResume();
        assertSame("a later Activity's dialog", next,
                ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
    }
}
