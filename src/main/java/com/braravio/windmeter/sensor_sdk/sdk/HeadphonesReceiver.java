/*
 * Forwards headset plug broadcasts to a listener, copying the state, microphone and name extras
 * into one HeadsetState.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braravio.windmeter.sensor_sdk.entities.HeadsetState;

public class HeadphonesReceiver extends BroadcastReceiver {
    private IHeadphonesStateListener mListener;
    /**
     * The same object is updated and passed on each broadcast, so a listener that keeps it sees
     * later changes.
     */
    private HeadsetState mLastState = new HeadsetState();

    public HeadphonesReceiver(IHeadphonesStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts without extras are ignored; a missing integer extra reads as 0, which gives
        // false.
        if (extras != null) {
            mLastState.setPluggedIn(extras.getInt("state") == 1);
            mLastState.setHasMic(extras.getInt("microphone") == 1);
            mLastState.setName(extras.getString("name"));
            mListener.onHeadphonesStateChanged(mLastState);
        }
    }
}
