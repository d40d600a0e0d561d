/*
 * Static wind helpers: a Beaufort force table and its inverse, unit conversions from metres per
 * second, compass-point naming and UTC timestamp formatting. The plus and minus helpers probe
 * Beaufort in 0.1 steps to find how far a speed lies from the next force band.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Utils {

    /**
     * Adds 0.1 until the speed reaches the next force. For 1.05 m/s at force 1, the loop stops
     * near 0.6, because 1.65 is force 2. Force 12 has no higher band, so it returns 0 at once,
     * which also keeps the loop finite.
     */
    private static float getBeaufortPlus(float val) {
        float f = 0.0f;
        double beaufort_value = Beaufort(val);
        if (beaufort_value >= 12.0d) {
            return 0.0f;
        }
        while (Beaufort(f + val) - beaufort_value < 1.0d) {
            f += 0.1f;
        }
        return f;
    }

    /**
     * Mirror of getBeaufortPlus, stepping down. For 2.05 m/s at force 2, it stops near -0.5,
     * because 1.55 is force 1. Below force 1 it returns 0, since no lower band exists.
     */
    private static float getBeaufortMinus(float val) {
        float f = 0.0f;
        double beaufort_value = Beaufort(val);
        if (beaufort_value < 1.0d) {
            return 0.0f;
        }
        while (beaufort_value - Beaufort(f + val) < 1.0d) {
            f -= 0.1f;
        }
        return f;
    }

    private static double mach(double metersPerSecond) {
        return metersPerSecond * 0.0029d;
    }


    public static String getUTCFormatDate(long millis) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; with
        // the zone fixed to UTC, the Z suffix always prints +0000.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(millis);
    }

    /**
     * Thresholds are exclusive upper bounds, so 5.5 m/s is force 4, not 3. A NaN speed fails every
     * comparison and reaches the final 0.
     */
    private static double Beaufort(double metersPerSecond) {
        if (metersPerSecond < 0.3d) {
            return 0.0d;
        }
        if (metersPerSecond < 1.6d) {
            return 1.0d;
        }
        if (metersPerSecond < 3.5d) {
            return 2.0d;
        }
        if (metersPerSecond < 5.5d) {
            return 3.0d;
        }
        if (metersPerSecond < 8.0d) {
            return 4.0d;
        }
        if (metersPerSecond < 10.8d) {
            return 5.0d;
        }
        if (metersPerSecond < 13.9d) {
            return 6.0d;
        }
        if (metersPerSecond < 17.2d) {
            return 7.0d;
        }
        if (metersPerSecond < 20.8d) {
            return 8.0d;
        }
        if (metersPerSecond < 24.5d) {
            return 9.0d;
        }
        if (metersPerSecond < 28.5d) {
            return 10.0d;
        }
        if (metersPerSecond < 32.7d) {
            return 11.0d;
        }
        if (metersPerSecond >= 32.7d) {
            return 12.0d;
        }
        return 0.0d;
    }

    private static double KilometersPerHour(double metersPerSecond) {
        return 3.6d * metersPerSecond;
    }

    private static double Knots(double metersPerSecond) {
        return 1.9438d * metersPerSecond;
    }

    private static double MilesPerHour(double metersPerSecond) {
        return 2.2369362920544d * metersPerSecond;
    }

    /**
     * Each 22.5-degree sector is tested in order with inclusive bounds, so a shared edge goes to
     * the earlier check: 11.25 gives N and 33.75 gives NNE. Values below 0 or above 360 return
     * N/A.
     */
    public static String getDirectionString(Context context, double d) {
        if (d <= 360.0d && d >= 348.75d) {
            return "N";
        }
        if (d >= 0.0d && d <= 11.25d) {
            return "N";
        }
        if (d >= 11.25d && d <= 33.75d) {
            return "NNE";
        }
        if (d >= 33.75d && d <= 56.25d) {
            return "NE";
        }
        if (d >= 56.25d && d <= 78.75d) {
            return "ENE";
        }
        if (d >= 78.75d && d <= 101.25d) {
            return "E";
        }
        if (d >= 101.25d && d <= 123.75d) {
            return "ESE";
        }
        if (d >= 123.75d && d <= 146.25d) {
            return "SE";
        }
        if (d >= 146.25d && d <= 168.75d) {
            return "SSE";
        }
        if (d >= 168.75d && d <= 191.25d) {
            return "S";
        }
        if (d >= 191.25d && d <= 213.75d) {
            return "SSW";
        }
        if (d >= 213.75d && d <= 236.25d) {
            return "SW";
        }
        if (d >= 236.25d && d <= 258.75d) {
            return "WSW";
        }
        if (d >= 258.75d && d <= 281.25d) {
            return "W";
        }
        if (d >= 281.25d && d <= 303.75d) {
            return "WNW";
        }
        if (d >= 303.75d && d <= 326.25d) {
            return "NW";
        }
        return (d >= 326.25d && d <= 348.75d) ? "NNW" : "N/A";
    }

    /**
     * Truncates the force and returns a speed just under the next band's threshold, which is the
     * top of that band. For example, 3.7 becomes 3 and gives 5.499, which Beaufort maps back to 3.
     * Anything outside 0 to 11 gives 32.701, just above the force-12 threshold.
     */
    private static float ReverseBeaufort(double beaufort) {
        int i = (int) beaufort;
        if (i == 0) {
            return 0.29900002f;
        }
        if (i == 1) {
            return 1.599f;
        }
        if (i == 2) {
            return 3.499f;
        }
        if (i == 3) {
            return 5.499f;
        }
        if (i == 4) {
            return 7.999f;
        }
        if (i == 5) {
            return 10.799f;
        }
        if (i == 6) {
            return 13.898999f;
        }
        if (i == 7) {
            return 17.199001f;
        }
        if (i == 8) {
            return 20.799f;
        }
        if (i == 9) {
            return 24.499f;
        }
        if (i == 10) {
            return 28.499f;
        }
        return i == 11 ? 32.699f : 32.701f;
    }
}
