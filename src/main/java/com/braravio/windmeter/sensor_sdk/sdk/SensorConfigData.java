/*
 * Holds SDK configuration: sample rate constants, string keys whose values match the field names
 * of the nested Urls, Calibration and Text classes, and instances of those classes reached through
 * getters. This class and its nested classes expose only getters, and nothing here assigns their
 * instance fields, so those fields keep Java defaults (0 or null) until something outside fills
 * them. DEFAULT_SAMPLE_RATE also sizes the analysis window and minimum buffer in
 * AnemometerInterface.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

/**
 * This model contains all configuration data that is required by SDK
 */
public class SensorConfigData {

    //Some config values
    public static final int DEFAULT_SAMPLE_RATE = 44100; //44.100kHz
    /**
     * One second of samples at the default rate, which is 44100.
     */
    public static final int MAX_FRAMES = DEFAULT_SAMPLE_RATE; //One Second Sample...

    //URL STRING TO CATCH
    public static String GET_WIND_METER = "getWindMeter";
    /**
     * These keys equal the Urls field names; for example, SUPPORT is "support", matching the
     * support field read by getSupport.
     */
    public static String SUPPORT = "support";
    public static String BECOME_RETAILER = "becomeRetailer";
    public static String DEVELOPER_INQUIRY = "developerInquiry";
    public static String PREMIUM_PARTNERS = "premiumPartners";


    //Calibration values include values as a, b, c, d, TYPE and VERSION
    public static String A = "a";
    /**
     * Each key equals a Calibration field name; the keys are not final, so any code can reassign
     * them.
     */
    public static String B = "b";
    public static String C = "c";
    public static String D = "d";
    public static String TYPE = "type";
    public static String VERSION = "version";


    /**
     * Keys matching the Text fields notConnectedLine1 to notConnectedLine3.
     */
    public static String NOT_CONNECTED_STRING_1 = "notConnectedLine1";
    public static String NOT_CONNECTED_STRING_2 = "notConnectedLine2";
    public static String NOT_CONNECTED_STRING_3 = "notConnectedLine3";



    private Urls urls;
    private Calibration calibration;
    private Text text;

    /**
     * Log reads this on every call; it starts false and is not final.
     */
    public static boolean DEBUG;

    /**
     * type and version are ints, and a to d are doubles; every field reads 0 until populated.
     */
    public static class Calibration {
        private int type;
        private double a;
        private double b;
        private double c;
        private double d;
        private int version;

        public int getVersion() {
            return version;
        }

        public int getType() {
            return type;
        }

        public double getA() {
            return a;
        }

        public double getB() {
            return b;
        }

        public double getC() {
            return c;
        }

        public double getD() {
            return d;
        }
    }

    public static class Urls {
        private String getWindMeter;
        private String support;
        private String becomeRetailer;
        private String developerInquiry;
        private String premiumPartners;

        public String getGetWindMeter() {
            return getWindMeter;
        }

        public String getPremiumPartners() {
            return premiumPartners;
        }

        public String getDeveloperInquiry() {
            return developerInquiry;
        }

        public String getBecomeRetailer() {
            return becomeRetailer;
        }

        public String getSupport() {
            return support;
        }
    }

    public static class Text {
        private String notConnectedLine1;
        private String notConnectedLine2;
        private String notConnectedLine3;

        public String getNotConnectedLine1() {
            return notConnectedLine1;
        }

        public String getNotConnectedLine2() {
            return notConnectedLine2;
        }

        public String getNotConnectedLine3() {
            return notConnectedLine3;
        }
    }

    public Urls getUrls() {
        return urls;
    }

    public Calibration getCalibration() {
        return calibration;
    }

    public Text getText() {
        return text;
    }
}
