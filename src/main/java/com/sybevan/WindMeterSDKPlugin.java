/*
 * Connects a Cordova web page to the wind meter sensor SDK. At initialization it registers a
 * headset-plug receiver; when a plugged-in state arrives, that state goes to the shared WFSensor
 * once record-audio and fine-location permissions are held, and otherwise those permissions are
 * requested first. Sensor readings come back through onValueChanged, which, only while listening,
 * sends each one as JSON on the callback saved by "startListening". The headsetState field carries
 * the plug state across the permission request, and "stopListening" stops the sending.
 */
package com.sybevan;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import com.braravio.windmeter.sensor_sdk.entities.HeadsetState;
import com.braravio.windmeter.sensor_sdk.sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.sdk.HeadphonesReceiver;
import com.braravio.windmeter.sensor_sdk.sdk.IHeadphonesStateListener;
import com.braravio.windmeter.sensor_sdk.sdk.WFConfig;
import com.braravio.windmeter.sensor_sdk.sdk.WFSensor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindMeterSDKPlugin extends CordovaPlugin implements IHeadphonesStateListener, WFSensor.OnValueChangedListener {
    private static final String TAG = "WindMeterSDKPlugin";
    private static final String HEADSET_ACTION = "android.intent.action.HEADSET_PLUG";
    private static final int AUDIO_REQ_CODE = 0;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    // Variables
    private Context context;
    private Activity activity;
    private BroadcastReceiver mHeadphonesReceiver;
    private PluginResult result;
    /**
     * Gates every send to listenerCallback; it is true only between "startListening" and
     * "stopListening".
     */
    private Boolean isListening = false;
    /**
     * Holds the plug flag from the latest headset event and becomes each reading's statusCode.
     */
    private Boolean isSensorConnected = false;
    /**
     * Null until the first "startListening", which is why both send paths check isListening before
     * using it.
     */
    private CallbackContext listenerCallback;
    private HeadsetState headsetState;

    @Override
    public void onHeadphonesStateChanged(HeadsetState state) {
        // Unplug events still update both fields but are not forwarded to the sensor.
        isSensorConnected = state.isPluggedIn();
        headsetState = state;
        if (isSensorConnected) {
            if (cordova.hasPermission(AUDIO) && cordova.hasPermission(FINE_LOCATION)) {
                WFSensor.getInstance(activity).onHeadphonesStateChanged(state);
                WFSensor.getInstance(activity).setOnValueChangedListener(this);
            } else {
                // Request code 0 is the case matched in onRequestPermissionResult.
                getReadPermission(AUDIO_REQ_CODE);
            }
        }
    }


    // Requests the audio and fine location permissions
    protected void getReadPermission(int requestCode)
    {
        String[] permissions = {AUDIO, FINE_LOCATION};
        cordova.requestPermissions(this, requestCode, permissions);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException
    {
        // A single denied entry ends the method, so both permissions must be granted; an empty
        // result array skips the loop and reaches the switch.
        for(int r:grantResults)
        {
            if(r == PackageManager.PERMISSION_DENIED)
            {
                Log.d(TAG, "AUDIO permission denied :( ");
                // if user denies audio we stop here
                return;
            }
        }

        switch(requestCode)
        {
            case AUDIO_REQ_CODE:
                Log.d(TAG, "AUDIO permission granted :) ");
                // The state from the broadcast that triggered the request.
                WFSensor.getInstance(activity).onHeadphonesStateChanged(headsetState);
                WFSensor.getInstance(activity).setOnValueChangedListener(this);
                break;
        }

    }


    @Override
    public void onValueChanged(AnemometerObservation anemometerObservation) {
        // The JSON work and the callback send run on the UI thread, not on the thread that
        // reported the value.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isListening) {
                    JSONObject jsonResult = new JSONObject();
                    try {
                        // A reading taken after an unplug event reports statusCode 1; while
                        // plugged in it reports 0.
                        if (isSensorConnected) {
                            jsonResult.put("statusCode", 0);
                        } else {
                            jsonResult.put("statusCode", 1);
                        }
                        jsonResult.put("rpm", anemometerObservation.getRpm());
                        jsonResult.put("windSpeed", anemometerObservation.getWindSpeed());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result = new PluginResult(PluginResult.Status.OK, jsonResult);
                    // Keeping the callback lets the same JavaScript callback receive every later
                    // reading.
                    result.setKeepCallback(true);
                    listenerCallback.sendPluginResult(result);
                }
            }
        });
    }

    @Override
    public void onError(String message) {
        // Unlike onValueChanged, this sends on the calling thread.
        Log.d("ERROR: ", message);
        // The listening callback hears of the failure too, and is kept for later readings.
        if (isListening) {
            result = new PluginResult(PluginResult.Status.ERROR, message);
            result.setKeepCallback(true);
            listenerCallback.sendPluginResult(result);
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.activity = cordova.getActivity();
        this.context = cordova.getActivity().getApplicationContext();
        this.mHeadphonesReceiver = new HeadphonesReceiver(this);
        // The hardware volume keys then adjust the music stream while this activity is shown.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        activity.registerReceiver(mHeadphonesReceiver, new IntentFilter(HEADSET_ACTION));

        // The returned config is not kept here.
        WFConfig.getAnoConfig(context);
        WFSensor.getInstance(activity).onResume();
    }

    @Override
    public void onDestroy() {
        // Cordova destroys the plugin on every page load and makes a new one, whose initialize
        // registers its own receiver and resumes the sensor.
        activity.unregisterReceiver(mHeadphonesReceiver);
        WFSensor.getInstance(activity).onPause();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException{
        if (action.equals("startListening")) {
            listenerCallback = callbackContext;
            // The listener is also set here, so readings are delivered even before any headset
            // event arrives.
            isListening = true;
            WFSensor.getInstance(activity).setOnValueChangedListener(this);
        } else if (action.equals("stopListening")) {
            isListening = false;
            WFSensor.getInstance(activity).setOnValueChangedListener(null);
            // Only the "stopListening" callback gets this reply; the listening callback receives
            // no final result.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));
        }
        // Every action, including unknown ones, is reported as handled, and unknown ones get no
        // result.
        return true;
    }
}
