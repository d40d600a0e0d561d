/*
 * Builds the upload payload from the given audio string, the device information, one
 * AnemometerHolder per RecordData in list order, and a SummaryData made from the first record
 * together with the duration, average, maximum and minimum.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DataEntity {

    @SerializedName("base64EncodeAudio")
    private String base64Audio;
    @SerializedName("summary")
    private SummaryData summaryData;
    @SerializedName("deviceInformation")
    private SensorDevice deviceInfo;
    @SerializedName("observations")
    private List<AnemometerHolder> anemometerHolders;

    public DataEntity(Context context, String audioData, SensorDevice sensorDevice, ArrayList<RecordData> recordData
            , long duration, double avg, double max, double min) {
        this.base64Audio = audioData;
        this.deviceInfo = sensorDevice;

        anemometerHolders = new ArrayList<>();

        // Read once, so every holder and the summary carry the same timezone ID.
        String timezone = TimeZone.getDefault().getID();

        for (RecordData current : recordData) {
            anemometerHolders.add(new AnemometerHolder(new AnemometerData(current, timezone),
                    current.getObservation().getDeviceLocation(), Utils.getUTCFormatDate(current.getTimestamp()), timezone));
        }

        // Runs after the loop and needs at least one record; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        this.summaryData = new SummaryData(context, recordData.get(0), duration, timezone, avg, max, min);

    }

    public String getBase64Audio() {
        return base64Audio;
    }

    public SensorDevice getDeviceInfo() {
        return deviceInfo;
    }

    public List<AnemometerHolder> getAnemometerHolders() {
        return anemometerHolders;
    }

    public SummaryData getSummaryData() {
        return summaryData;
    }

    /**
     * The only setter, so only the audio string can be replaced after construction.
     */
    public void setBase64Audio(String base64Audio) {
        this.base64Audio = base64Audio;
    }
}
