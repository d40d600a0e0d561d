package com.braravio.windmeter.sensor_sdk.entities;

import android.os.Bundle;

/**
 * The representation of wind data with information about the location
 * it has been measured at.
 */
public class ItemRecord {
    /**
     * These key strings are the Bundle format for fillBundle and fromBundle and must stay exactly
     * as written. Changing any value makes older bundles lose that field on read.
     */
    private static final String SPEED_KEY = "speed_key";
    private static final String DIRECTION_KEY = "direction_key";
    private static final String LULL_KEY = "lull_key";
    private static final String GUST_KEY = "gust_key";
    private static final String TIME_KEY = "time_key";
    private static final String LATITUDE_KEY = "latitude_key";
    private static final String LONGTITUDE_KEY = "longtitude_key";
    private static final String COMMENT_KEY = "comment_key";
    private static final String TIME_ZONE_KEY = "time_zone_key";
    private static final String APPLICATION_IDENTIFIER_KEY = "app_identidier";
    private static final String UNIQUE_IDENTIFIER_KEY = "unique_identidier";
    private static final String MOBILE_OBS_ID_KEY = "mobile_obs_id";
    private static final String IS_PUBLIC_KEY = "is_public_key";
    private static final String LINK_KEY = "link_key";
    private static final String REPORT_ID_KEY = "report_id_key";
    private static final String NARRATIVE_KEY = "narrative_key";

    /**
     * No constructor sets these three fields, so they stay null, 0 and null until their setters or
     * fromBundle run.
     */
    private String link;
    private int report_id;
    private String narrative;

    /**
     * This class is the representation of wind data, accompanied with the information
     * such as:
     * <ul>
     * <li>speed</li>
     * <li>direction</li>
     * <li>lull</li>
     * <li>gust</li>
     * <li>time and location in time stamp</li>
     * <li>comment (optional)</li>
     * <li>timezone information (optional)</li>
     * <li>application identifier (optional)</li>
     * </ul>
     *
     */
    public ItemRecord() {
    }

    /**
     * Special constructor for create an instance of {@link ItemRecord} from luge amount of data.
     * @param speed float value of the speed
     * @param direction float value of the direction
     * @param lull float value of the lull
     * @param gust float value of the gust
     * @param time long value of the time in time stamp
     * @param latitude float value of the latitude
     * @param longtitude float value of the longtitude
     */
    public ItemRecord(float speed, float direction, float lull, float gust, long time, float latitude, float longtitude) {
        // Only the numeric fields are set here. comment and mobileObsId keep their ""
        // initializers, isPublic stays true, and the other strings stay null.
        this.speed = speed;
        this.direction = direction;
        this.lull = lull;
        this.gust = gust;
        this.time = time;
        this.latitude = latitude;
        this.longtitude = longtitude;
    }

    //values
    private float speed;
    private float direction;
    private float lull;
    private float gust;
    private long time;
    private float latitude;
    private float longtitude;
    /**
     * These initializers hold only for new objects. fromBundle replaces comment and mobileObsId
     * with null when their keys are absent.
     */
    private String comment = "";
    private String timeZone;
    private String applicationIdentifier;
    private String uniqueIdentifier;
    private String mobileObsId = "";
    /**
     * New records default to public, and fromBundle uses the same true default when the key is
     * missing.
     */
    private boolean isPublic = true;

    //getters and setters
    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(float longtitude) {
        this.longtitude = longtitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public float getLull() {
        return lull;
    }

    public void setLull(float lull) {
        this.lull = lull;
    }

    public float getGust() {
        return gust;
    }

    public void setGust(float gust) {
        this.gust = gust;
    }

    /**
     * Method used for setting the user comment to the wind data
     * @param comment The comment to be set
     */
    public void setComment(final String comment) {
        this.comment = comment;
    }

    /**
     * Getter for obtaining the comment to the windmeter data
     * @return The comment to the windmeter data
     */
    public String getComment() {
        return comment;
    }

    /**
     * Getter for obtaining the time zone information
     * @return The time zone information
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Setter for setting the time zone information to this {@link ItemRecord}
     * @param timeZone The time zone information to set
     */
    public void setTimeZone(final String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Getter for obtaining the application identifier
     * @return The application identifier
     */
    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    /**
     * Setter for setting the application identifier
     * @param applicationIdentifier The application identifier to set
     */
    public void setApplicationIdentifier(final String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    /**
     * Getter for obtaining the unique identifier of the object
     * @return The unique identifier of the object
     */
    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    /**
     * Setter for setting the unique identifier of the object
     * @param uniqueIdentifier The unique identifier to set
     */
    public void setUniqueIdentifier(final String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    /**
     * Getter for obtaining the mobile observation identifier
     * @return The mobile observation identifier
     */
    public String getMobileObsId() {
        return mobileObsId;
    }

    /**
     * Setter for setting the mobile observation id
     * @param mobileObsId The mobile observation id
     */
    public void setMobileObsId(String mobileObsId) {
        this.mobileObsId = mobileObsId;
    }

    /**
     * Getter for obtaining the flag that tells if the data should be public
     * @return The flag if the data should be public
     */
    public boolean isPublic() {
        return isPublic;
    }

    /**
     * Setter for setting the flag if the data should be public
     * @param aPublic The flag to set (true for is public, false otherwise)
     */
    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    /**
     * Setter for setting the link to the data
     * @param link The link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Getter for obtaining the link to the data.
     * @return The link to the data
     */
    public String getLink() {
        return link;
    }

    /**
     * Setter for setting the report identifier
     * @param report_id The report identifier
     */
    public void setReport_id(int report_id) {
        this.report_id = report_id;
    }

    /**
     * Getter for obtaining the report identifier
     * @return The report identifier
     */
    public int getReport_id() {
        return report_id;
    }

    /**
     * Getter for obtaining the narrative
     * @return The obtained narrative
     */
    public String getNarrative() { return narrative; }

    /**
     * Setter for setting the narrative
     * @param narrative The narrative to set
     */
    public void setNarrative(final String narrative) {
        this.narrative = narrative;
    }

    /**
     * Method used to save crutial information in this object to {@link Bundle}
     * @param result {@link Bundle} to save data to.
     */
    public void fillBundle(Bundle result){
        // Every field is written, null strings included, so a following fromBundle on the same
        // Bundle restores all values exactly.
        result.putFloat(SPEED_KEY, this.speed);
        result.putFloat(DIRECTION_KEY, this.direction);
        result.putFloat(LULL_KEY, this.lull);
        result.putFloat(GUST_KEY, this.gust);
        result.putLong(TIME_KEY, this.time);
        result.putFloat(LATITUDE_KEY, this.latitude);
        result.putFloat(LONGTITUDE_KEY, this.longtitude);
        result.putString(COMMENT_KEY, this.comment);
        result.putString(TIME_ZONE_KEY, this.timeZone);
        result.putString(APPLICATION_IDENTIFIER_KEY, this.applicationIdentifier);
        result.putString(UNIQUE_IDENTIFIER_KEY, this.uniqueIdentifier);
        result.putString(MOBILE_OBS_ID_KEY, this.mobileObsId);
        result.putBoolean(IS_PUBLIC_KEY, this.isPublic);
        result.putString(LINK_KEY, this.link);
        result.putString(NARRATIVE_KEY, this.narrative);
        result.putInt(REPORT_ID_KEY, this.report_id);
    }

    /**
     * Method for filling the crutial information to this object from parameter {@link Bundle}
     * @param in The {@link Bundle} to get data from
     */
    public void fromBundle(Bundle in){
        // A Bundle missing these keys yields 0 for each number. For example, an empty Bundle gives
        // speed 0, time 0 and position 0,0.
        this.speed = in.getFloat(SPEED_KEY, 0);
        this.direction = in.getFloat(DIRECTION_KEY, 0);
        this.lull = in.getFloat(LULL_KEY, 0);
        this.gust = in.getFloat(GUST_KEY, 0);
        this.time = in.getLong(TIME_KEY, 0);
        this.latitude = in.getFloat(LATITUDE_KEY, 0);
        this.longtitude = in.getFloat(LONGTITUDE_KEY, 0);
        // A missing string key yields null, so comment can end up null here even though new
        // records start with "".
        this.comment = in.getString(COMMENT_KEY);
        this.timeZone = in.getString(TIME_ZONE_KEY);
        this.applicationIdentifier = in.getString(APPLICATION_IDENTIFIER_KEY);
        this.uniqueIdentifier = in.getString(UNIQUE_IDENTIFIER_KEY);
        this.mobileObsId = in.getString(MOBILE_OBS_ID_KEY);
        this.isPublic = in.getBoolean(IS_PUBLIC_KEY, true);
        this.link = in.getString(LINK_KEY);
        this.narrative = in.getString(NARRATIVE_KEY);
        // Bundle.getInt without a default returns 0 when the key is missing, matching the field's
        // own default.
        this.report_id = in.getInt(REPORT_ID_KEY);
    }
}
