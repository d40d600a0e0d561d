/*
 * Builds wind observations from the open/close values handed to this singleton and tracks the
 * phone's location and compass heading while doing so. Headset events drive the cycle: a
 * plugged-in headset with a mic starts a looping tone at full media volume, location updates,
 * accelerometer and magnetometer listening, and the AnemometerInterface; anything else stops them
 * all. Sensor and location callbacks only store the latest orientation and fix in fields. Each
 * openClosedChangedWithValue call turns a value into RPM and speeds, adds time, location, heading
 * and device info, and hands the result to the registered listener. Callers should fetch the
 * instance through getInstance with the current Activity and forward onResume and onPause to it.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;

import com.braravio.windmeter.sensor_sdk.entities.HeadsetState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WFSensor implements
        IHeadphonesStateListener,
        LocationListener,
        SensorEventListener {

    /**
     * Static, so the one instance outlives the Activity that first created it.
     */
    private static WFSensor wfSensor;
    private AnemometerObservation mAnemometerObservation;
    /**
     * Last state passed to onHeadphonesStateChanged; null until the first call.
     */
    public HeadsetState headsetState;
    private Context mContext;
    private LocationManager mLocationManager;
    /**
     * Newest fix; mPreviosLocation holds the one before, and onLocationChanged shifts them.
     */
    private Location mLastLocation;
    private Location mPreviosLocation;
    private SensorManager mSensorManager;
    private AnemometerInterface mAnemometerInterface;
    private Sensor mAccelerometer;
    private Sensor mMagnetic;
    private OnValueChangedListener mListener;
    private AudioManager mAudioManager;
    private MediaPlayer mPlayer;
    /**
     * Media volume saved by playTone so that stopTone can put it back.
     */
    private int mDefaultVolume;
    private DeviceLocation mDeviceLocation;
    private SensorDevice mSensorDevice;
    /**
     * Newest-first windows of RPM readings: the 3s list holds at most 3 entries, the Xs list at
     * most mSamplePeriod.
     */
    private List<Double> mObsArray3s;
    private List<Double> mObsArrayXs;
    private int mSamplePeriod;
    /**
     * Guards startListener and stopListener so each acts once per transition; onResume
     * re-registers only while this is true.
     */
    private boolean mIsListening;

    /**
     * Latest raw readings, copied in onSensorChanged; mLastOrientation[0] is the azimuth in
     * radians that fillLocationData turns into a heading.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetic = new float[3];
    private float[] mR = new float[16];
    private float[] mI = new float[16];
    private float[] mLastOrientation = new float[3];
    private float[] mMatrixA = new float[16];
    private float[] mMatrixB = new float[16];

    private int mProgressCounter;

    public interface OnValueChangedListener {
        void onValueChanged(AnemometerObservation anemometerObservation);

        void onError(String errormsg);

    }

    private WFSensor(Context activity) {
        this.mContext = activity;

        // A new object always has 0 here, so the Xs window length becomes 15.
        if (mSamplePeriod == 0) {
            mSamplePeriod = 15;
        }

        mObsArray3s = new ArrayList<>();
        mObsArrayXs = new ArrayList<>();
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        mLocationManager = (LocationManager)
                activity.getSystemService(Context.LOCATION_SERVICE);

        mSensorManager = (SensorManager)
                activity.getSystemService(Context.SENSOR_SERVICE);

        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // The interface is configured and set up once, at construction, not on each start.
        mAnemometerInterface = AnemometerInterface.getInstance();
        mAnemometerInterface.setSampleRate(SensorConfigData.DEFAULT_SAMPLE_RATE);
        mAnemometerInterface.setup();
    }

    public void startListener() {

        // Order: tone, location, both orientation sensors, then the anemometer; the flag is set
        // last.
        if (!mIsListening) {
            Log.d("startListener", "true");
            playTone();
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, this);
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, this);

            // Both sensors are needed, since the rotation matrix in onSensorChanged uses gravity
            // and the magnetic field together.
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, mMagnetic, SensorManager.SENSOR_DELAY_NORMAL);

            mAnemometerInterface.startListening(this);
            mIsListening = true;
        }
    }

    public void stopListener() {

        // Mirrors startListener; stopTone also restores the saved volume.
        if (mIsListening) {
            stopTone();
            mAnemometerInterface.stopListening();
            mLocationManager.removeUpdates(this);
            mSensorManager.unregisterListener(this);
            mIsListening = false;
        }
    }

    private void playTone() {

        // The volume is saved before it is raised to the maximum; the mIsListening guard keeps a
        // second call from overwriting the saved value.
        mDefaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        AssetFileDescriptor afd = null;
        try {
            // On IOException the trace is printed and listening goes on without the tone.
            afd = mContext.getAssets().openFd("m16k60s.wav");
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(
                    afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setLooping(true);
            mPlayer.setVolume(1.0f, 1.0f);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopTone() {
        // The null check covers a tone that never started; the volume is restored either way.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mDefaultVolume, 0);
    }

    @Override
    public void onHeadphonesStateChanged(HeadsetState state) {
        headsetState = state;
        // Both a plugged-in headset and a mic are required; repeated events do nothing extra
        // because of the mIsListening guard.
        if (state.isPluggedIn() && state.hasMic()) {
            startListener();
        } else {
            stopListener();
        }
    }

    /**
     * Order matters: calculateSpeed needs the new observation, and the OK status is set only for
     * the callback, then cleared on that same object after the listener returns.
     */
    public void openClosedChangedWithValue(double openCloseValue) {
        double rpms = rpmsFromOpenClose(openCloseValue);

        if (mAnemometerObservation != null) {
            mAnemometerObservation = null;
        }
        // A new object per reading, so an observation already given to the listener is not
        // overwritten by the next reading, apart from the status reset below.
        mAnemometerObservation = new AnemometerObservation();
        calculateSpeed(rpms);

        mAnemometerObservation.setTimestamp(getUTCFormateDate(System.currentTimeMillis()));
        mAnemometerObservation.setTimezone(TimeZone.getDefault().getDisplayName());

        fillLocationData();
        fillDeviceInformationData();

        mAnemometerObservation.setStatusCode(StatusCodes.OK.ordinal());
        mAnemometerObservation.setStatusMessage(StatusCodes.OK.toString());

        if (mListener != null) {
            mListener.onValueChanged(mAnemometerObservation);
        }

        mAnemometerObservation.setStatusMessage(null);
        mAnemometerObservation.setStatusCode(null);
    }

    /**
     * A new SensorDevice is filled from the current context on every reading.
     */
    private void fillDeviceInformationData() {
        if (mSensorDevice != null) {
            mSensorDevice = null;
        }
        mSensorDevice = new SensorDevice();
        mSensorDevice.fillInfo(mContext);
        mAnemometerObservation.setDeviceInformation(mSensorDevice);
    }

    private void fillLocationData() {
        if (mDeviceLocation != null) {
            mDeviceLocation = null;
        }
        mDeviceLocation = new DeviceLocation();

        // Falls back to cached GPS, then network fixes, only while no update has arrived yet.
        if (mLastLocation == null)
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (mLastLocation == null)
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // -1 marks an unknown direction; the magnetic value is always replaced below, the true
        // value only when a fix exists.
        mAnemometerObservation.setWindDirectionDegreesTrue(-1.0);
        mAnemometerObservation.setWindDirectionDegreesMagnetic(-1.0);

        if (mLastLocation != null) {
            mDeviceLocation.setLatitude(mLastLocation.getLatitude());
            mDeviceLocation.setLongitude(mLastLocation.getLongitude());
            mDeviceLocation.setSpeed(mLastLocation.getSpeed());
            mDeviceLocation.setAltitude(mLastLocation.getAltitude());
            mDeviceLocation.setHorizontalAccuracy(mLastLocation.getAccuracy());
            // Vertical accuracy reuses the horizontal accuracy value.
            mDeviceLocation.setVerticalAccuracy(mLastLocation.getAccuracy());
        }

        double trueHeading = 0;

        // getOrientation gives the azimuth in -180..180 degrees; negatives are wrapped, so -90
        // becomes 270.
        double magHeading = Math.toDegrees(mLastOrientation[0]);

        mDeviceLocation.setMagneticHeading(magHeading < 0 ? magHeading + 360 : magHeading);
        mAnemometerObservation.setWindDirectionDegreesMagnetic(mDeviceLocation.getMagneticHeading());

        if (mLastLocation != null) {

            // true heading uses the unwrapped magnetic heading plus the local declination
            GeomagneticField field =
                    new GeomagneticField((float) mLastLocation.getLatitude(),
                            (float) mLastLocation.getLongitude(),
                            (float) mLastLocation.getAltitude(),
                            System.currentTimeMillis());
            // Declination is added to the unwrapped value, so one +360 correction is enough: -90
            // with a declination of 5 gives -85, then 275.
            trueHeading = magHeading + field.getDeclination();

            if (trueHeading < 0) {
                trueHeading += 360;
            }
            mDeviceLocation.setTrueHeading(trueHeading);
            mAnemometerObservation.setWindDirectionDegreesTrue(mDeviceLocation.getTrueHeading());
        }

        // Heading accuracy and course are always reported as -1.
        mDeviceLocation.setHeadingAccuracy(-1.0);
        mDeviceLocation.setCourse(-1.0);

        mAnemometerObservation.setDeviceLocation(mDeviceLocation);

        // With no fix the true direction is still -1 when it is turned into a string.
        mAnemometerObservation.setWindDirectionStringTrue(Utils.getDirectionString(mContext,
                mAnemometerObservation.getWindDirectionDegreesTrue()));

        mAnemometerObservation.setWindDirectionStringMagnetic(Utils.getDirectionString(mContext,
                mAnemometerObservation.getWindDirectionDegreesMagnetic()));
    }

    /**
     * Returns the fix before the newest one; getCurrentLocation returns the newest.
     */
    public Location getLastLocation() {
        return mPreviosLocation;
    }

    public Location getCurrentLocation() {
        return mLastLocation;
    }

    /**
     * Each window adds the newest RPM at index 0, averages once full, then drops the oldest, so it
     * refills on the next reading. With readings 60, 90 and 120 the third call sets rpm3s to 90,
     * and the first two leave it unset. The Xs average works the same way over mSamplePeriod
     * readings.
     */
    private void calculateSpeed(double rpms) {

        mAnemometerObservation.setRpm(rpms);
        mAnemometerObservation.setWindSpeed(rpms2Mps(rpms));

        if (this.mObsArray3s.size() < 3) {
            this.mObsArray3s.add(0, mAnemometerObservation.getRpm());
        }

        if (this.mObsArray3s.size() == 3) {
            double sum = 0d;

            for (Double rpm3 : mObsArray3s) {
                sum += rpm3;
            }

            sum /= 3.0;
            mAnemometerObservation.setRpm3s(sum);
            mAnemometerObservation.setWindSpeed3s(rpms2Mps(
                    mAnemometerObservation.getRpm3s()));

            mObsArray3s.remove(mObsArray3s.size() - 1);
        }


        if (mObsArrayXs.size() < mSamplePeriod) {
            mObsArrayXs.add(0, mAnemometerObservation.getRpm());
        }

        if (mObsArrayXs.size() == mSamplePeriod) {
            double sum = 0d;

            for (Double rpm : mObsArrayXs) {
                sum += rpm;
            }
            sum /= mObsArrayXs.size();
            mAnemometerObservation.setRpmXs(sum);
            mAnemometerObservation.setWindSpeedXs(rpms2Mps(mAnemometerObservation.getRpmXs()));

            mObsArrayXs.remove(mObsArrayXs.size() - 1);

            return;
        }

    }

    private String getUTCFormateDate(long milliseconds) {
        return Utils.getUTCFormatDate(milliseconds);
    }

    /**
     * Calibration is read from preferences on every call, with defaults type 2, a 0 and limit 60.
     * With the defaults, 100 RPM gives 0 + 0.0010260951 * 100 + 0.8057632, about 0.908.
     */
    private double rpms2Mps(double rpms) {
        SharedPreferences sharedPreferences = this.mContext.getSharedPreferences("prefs_SensorSDK", Context.MODE_PRIVATE);
        int type = sharedPreferences.getInt(SensorConfigData.TYPE, 2);
        float a = sharedPreferences.getFloat(SensorConfigData.A, 0.0f);
        float b = sharedPreferences.getFloat(SensorConfigData.B, 0.0010260951f);
        float c = sharedPreferences.getFloat(SensorConfigData.C, 0.8057632f);

        // The cut-off is stored under key D; any RPM below it counts as calm and gives 0.
        float limit = sharedPreferences.getFloat(SensorConfigData.D, 60f);

        if (rpms < limit) {
            return 0;
        }

        // type 2 is a quadratic calibration curve, anything else a power law
        if (type == 2) {
            return a * Math.pow(rpms, 2.0) + b * rpms + c;
        } else {
            // Power law a * rpms^b; with the default a of 0 this always gives 0.
            return a * Math.pow(rpms, b);
        }
    }

    /**
     * A null listener is allowed; observations are then built but not delivered.
     */
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * Does nothing unless listening; when GPS is off it shows the dialog but still requests
     * updates from both providers.
     */
    public void onResume() {
        if (mIsListening) {

            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDialog();
            }
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, mMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Only location and sensor callbacks stop; the tone, the anemometer and mIsListening stay as
     * they are, so onResume can resume them.
     */
    public void onPause() {
        mLocationManager.removeUpdates(this);
        mSensorManager.unregisterListener(this);
    }

    /**
     * Built on mContext, which getInstance points at the current Activity; Yes opens location
     * settings and No only dismisses the dialog.
     */
    private void showGpsDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS status")
                .setMessage("GPS It seems that GPS doesn't enabled yet. Do you want to enable it now?")
                .setPositiveButton("Yees", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .create()
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // On the first fix both fields hold the same location.
        mPreviosLocation = mLastLocation;
        mLastLocation = location;
        if (mPreviosLocation == null) {
            mPreviosLocation = mLastLocation;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // Events are routed by sensor identity and the values cloned, because the framework may
        // reuse the event array.
        if (sensorEvent.sensor == mAccelerometer) {

            mLastAccelerometer = sensorEvent.values.clone();
        }

        if (sensorEvent.sensor == mMagnetic) {
            mLastMagnetic = sensorEvent.values.clone();
        }

        // The stored arrays start as zeros; getRotationMatrix returns false in that case, and the
        // last orientation is kept.
        if (mLastMagnetic != null && mAccelerometer != null) {

            if (SensorManager.getRotationMatrix(mMatrixA, null, mLastAccelerometer, mLastMagnetic)) {
                // Remapping X to X and Y to Z measures the azimuth with the device held upright,
                // screen vertical.
                SensorManager.remapCoordinateSystem(mMatrixA,
                        SensorManager.AXIS_X, SensorManager.AXIS_Z, mMatrixB);
                SensorManager.getOrientation(mMatrixB, mLastOrientation);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Only the first call creates the instance. Every call makes its Activity the context, so
     * dialogs open on the current Activity rather than a destroyed one.
     */
    public static WFSensor getInstance(Activity activity) {
        if (wfSensor == null) {
            wfSensor = new WFSensor(activity);
        }
        wfSensor.mContext = activity;

        return wfSensor;
    }

    /**
     * Forwards the error message to the listener, if one is set.
     */
    public void onError(String msg) {
        if (mListener != null) mListener.onError(msg);
    }

    /**
     * Fixed scale of 20: a value of 3.5 gives 70 RPM, just above the default limit of 60.
     */
    private double rpmsFromOpenClose(double openCloseValue) {
        double totisteps = 20;
        return openCloseValue * totisteps;
    }
}
