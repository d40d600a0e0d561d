/*
 * Checks that HeadsetState and ItemRecord survive fillBundle into an Android Bundle and fromBundle
 * back. It also checks that reading an empty Bundle resets every field to its default. Each test
 * fills an object, reads it into a fresh one, then reuses that same object with an empty Bundle.
 * The second check therefore proves that fromBundle overwrites fields rather than merging into
 * them.
 */
package com.braravio.windmeter.sensor_sdk.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HeadsetState and ItemRecord through a Bundle and back. */
@RunWith(RobolectricTestRunner.class)
public class BundleTest {

    @Test
    public void headsetStateRoundTripAndDefaults() {
        HeadsetState state = new HeadsetState();
        state.setPluggedIn(true);
        state.setHasMic(true);
        state.setName("wind meter");
        Bundle bundle = new Bundle();
        state.fillBundle(bundle);

        HeadsetState back = new HeadsetState();
        back.fromBundle(bundle);
        assertTrue(back.isPluggedIn());
        assertTrue(back.hasMic());
        assertEquals("wind meter", back.getName());

        // The back object now holds true, true and a name, so getting false, false and null shows
        // that missing keys reset fields instead of leaving them unchanged.
        back.fromBundle(new Bundle());
        assertFalse(back.isPluggedIn());
        assertFalse(back.hasMic());
        assertNull(back.getName());
    }

    @Test
    public void itemRecordRoundTripAndDefaults() {
        // Arguments in the order that describe prints them: speed, direction, lull, gust, time in
        // epoch milliseconds, latitude, longitude.
        ItemRecord record = new ItemRecord(4.5f, 270f, 2f, 7.5f, 1797541200000L, 52.37f, 4.89f);
        record.setComment("gusty");
        record.setTimeZone("Europe/Amsterdam");
        record.setApplicationIdentifier("app");
        record.setUniqueIdentifier("device");
        record.setMobileObsId("obs");
        // The empty-Bundle check shows true is the default for this flag, so only false proves the
        // flag is actually carried through the Bundle.
        record.setPublic(false);
        record.setLink("link");
        record.setReport_id(42);
        record.setNarrative("narrative");
        Bundle bundle = new Bundle();
        record.fillBundle(bundle);

        ItemRecord back = new ItemRecord();
        back.fromBundle(bundle);
        assertEquals("4.5 270.0 2.0 7.5 1797541200000 52.37 4.89 gusty Europe/Amsterdam app device obs false link 42 narrative",
                describe(back));

        back.fromBundle(new Bundle());
        // With an empty Bundle, isPublic comes back true while every other field becomes 0 or
        // null.
        assertEquals("0.0 0.0 0.0 0.0 0 0.0 0.0 null null null null null true null 0 null", describe(back));
    }

    /**
     * Joins all sixteen getters with spaces so one string comparison checks every field. Floats
     * print in Java's shortest form, so 270f appears as 270.0.
     */
    private static String describe(ItemRecord r) {
        return r.getSpeed() + " " + r.getDirection() + " " + r.getLull() + " " + r.getGust() + " " + r.getTime() + " "
                + r.getLatitude() + " " + r.getLongtitude() + " " + r.getComment() + " " + r.getTimeZone() + " "
                + r.getApplicationIdentifier() + " " + r.getUniqueIdentifier() + " " + r.getMobileObsId() + " "
                + r.isPublic() + " " + r.getLink() + " " + r.getReport_id() + " " + r.getNarrative();
    }
}
