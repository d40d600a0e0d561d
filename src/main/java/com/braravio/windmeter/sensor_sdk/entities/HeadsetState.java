package com.braravio.windmeter.sensor_sdk.entities;

import android.os.Bundle;

/**
 * Object wrapper for specific the information of plugged device.
 */
public class HeadsetState {
    /**
     * These keys form the Bundle format shared by fillBundle and fromBundle. Renaming one makes
     * previously written bundles read back as defaults.
     */
    private static final String PLUGGED_IN_KEY = "headset_state_plugged_in";
    private static final String HAS_MIC_KEY = "headset_state_has_mic";
    private static final String NAME_KEY = "headset_state_name";

    /**
     * A new instance starts not plugged in, with no mic and a null name. Callers that build one
     * without setters get exactly these values.
     */
    private boolean pluggedIn;
    private boolean hasMic;
    private String name;

    /**
     * Getter for checking if the headset is plugged in
     * @return true if the headset is plugged in, false otherwise
     */
    public boolean isPluggedIn() {
        return pluggedIn;
    }

    /**
     * Setter to set the plugged in flag of the headset
     * @param pluggedIn Plugged in flag to be set
     */
    public void setPluggedIn(final boolean pluggedIn) {
        this.pluggedIn = pluggedIn;
    }

    /**
     * Getter for checking if the headset has a microphone implemented
     * @return true if the headset has an inplemented microphone, false otherwise
     */
    public boolean hasMic() {
        return hasMic;
    }

    /**
     * Setter to set the has mic flag of the headset
     * @param hasMic
     */
    public void setHasMic(final boolean hasMic) {
        this.hasMic = hasMic;
    }

    /**
     * Getter for obtaining the name of the headset after it is plugged in
     * @return The name of the headset
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for saving the name of the headset after it is plugged in
     * @param name The name to be set
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Method used for create an object {@link Bundle} from this object crutial information
     * (such information are declared as constants in this {@link HeadsetState})
     * @param result {@link Bundle} to save information of this object to.
     */
    public void fillBundle(Bundle result){
        result.putBoolean(PLUGGED_IN_KEY, this.pluggedIn);
        result.putBoolean(HAS_MIC_KEY, this.hasMic);
        result.putString(NAME_KEY, this.name);
    }

    /**
     * Method used for fill the object of {@link HeadsetState} with
     * crutial information obtained from {@link Bundle}.
     * @param in {@link Bundle} to get information from.
     */
    public void fromBundle(Bundle in){
        // Missing flags read back as false, and a missing name reads back as null.
        this.pluggedIn = in.getBoolean(PLUGGED_IN_KEY, false);
        this.hasMic = in.getBoolean(HAS_MIC_KEY, false);
        this.name = in.getString(NAME_KEY);
    }
}
