/*
 * Captures 16-bit mono microphone audio and turns each full window of DEFAULT_SAMPLE_RATE samples
 * into a frequency estimate for the WFSensor given to startListening. setup must run first to
 * allocate that window, and setSampleRate must set a nonzero rate, since both the AudioRecord and
 * the frequency formula use it. startRecording launches a reader thread that passes each chunk to
 * renderGoertzelCallback and then to writeToFile; stopRecording clears the flag, joins the thread
 * and releases the recorder. startReading and stopReading open and close a debug PCM file, and
 * writeToFile fills it only while it is open.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ShortBuffer;

public class AnemometerInterface implements IReadingListener {

    private static final boolean isDebugMode = false;

    //A store location when we can write the pcm file
    private static String APP_NAME = "SensorSDK";

    private static AnemometerInterface mInstance;

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    /**
     * Minimum recorder buffer in bytes, computed at the default rate whatever mSampleRate is; the
     * recorder gets twenty times this, and each read fills half this many shorts, which is this
     * many bytes.
     */
    private int mBufferElements2Rec = AudioRecord.getMinBufferSize(SensorConfigData.DEFAULT_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    /**
     * Window length in samples, set by setup: one second at 44100 Hz.
     */
    private int mBufferCapacity;

    /**
     * This stays 0 until setSampleRate is called. The AudioRecord is built with this value, and the
     * frequency math below uses it too.
     */
    private int mSampleRate;

    /**
     * Processing data since this buffer is created...
     */
    private ShortBuffer mDataBuffer;
    private AudioRecord mAudioRecorder;

    /**
     * Volatile because other threads clear it while the reader thread polls it; the loop ends once
     * the read in progress returns.
     */
    private volatile boolean mIsRecording;

    /**
     * stopListening nulls this only after stopRecording has joined the reader thread, so no
     * callback is still running when it goes away.
     */
    private WFSensor mSensor;

    //Processing parameters...
    private double gMax = 0.0;
    private double gMin = 100000.0;
    private int sampleCount;

    private Thread mRecordingThread = null;

    //Filter parameters...

    private static double omega = 2.2796137168905526;
    /**
     * Gives a constant input unit gain: a constant c yields c(2 - 2cos w) before scaling, and this
     * factor cancels that.
     */
    private static double gain = 1.0 / (2.0 - 2.0 * Math.cos(omega)); // a=1/(2-2*cos(w))
    private static double twoCosOmega = 2.0 * Math.cos(omega);  // b=2*cos(w)

    private void initialize() {
        Log.d("values", "w=" + omega + " a=" + gain + " b=" + twoCosOmega);
    }

    /**
     * Must run before recording, because renderGoertzelCallback uses mDataBuffer; calling it again
     * drops a partly filled window.
     */
    public void setup() {
        // Recording...
        sampleCount = SensorConfigData.DEFAULT_SAMPLE_RATE;

        mBufferCapacity = SensorConfigData.DEFAULT_SAMPLE_RATE;
        mDataBuffer = ShortBuffer.allocate(mBufferCapacity);

    }

    public void startListening(WFSensor sensor) {
        mSensor = sensor;
        startRecording();
    }

    public void stopListening() {
        stopRecording();
        mSensor = null;
    }

    //--------------------Realtime recording thread ----------------
    private void startRealtimeListener() {
        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferElements2Rec * 20);

        try {
            mAudioRecorder.startRecording();

            mRecordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int bufferLength = mBufferElements2Rec / 2;
                    short[] audioData = new short[bufferLength];

                    while (mIsRecording) {
                        // gets the voice output from microphone to byte format
                        mAudioRecorder.read(audioData, 0, audioData.length);

                        // Analysis comes first because shortToByte zeroes the array while
                        // converting it.
                        renderGoertzelCallback(audioData);
                        writeToFile(audioData);
                    }
                }
            }, "AudioRecorder Thread");
            mRecordingThread.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // The recorder that failed to start is released, so a later start makes a new one.
            mAudioRecorder.release();
            mAudioRecorder = null;
            mIsRecording = false;
            mSensor.onError("Can't initialize AudioRecorder. Please try again");
        }
    }

    //--------------------------------------------------------------------

    public void writeToFile(short[] audioData) {
        try {
            byte bData[] = shortToByte(audioData);
            // bData holds twice the chunk length, which equals mBufferElements2Rec when that is
            // even; nothing is written unless startReading opened the stream.
            if (audioFileStream != null) audioFileStream.write(bData, 0, mBufferElements2Rec);


        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // Converts to little-endian bytes and clears the input samples
    private byte[] shortToByte(short[] input) {
        int index;
        int iterations = input.length;

        byte[] bytes = new byte[input.length * 2];

        for (index = 0; index != iterations; ++index) {
            // Little-endian order: -2 (0xFFFE) becomes 0xFE, then 0xFF.
            bytes[index * 2] = (byte) (input[index] & 0xff);
            bytes[index * 2 + 1] = (byte) (input[index] >> 8);
            input[index] = 0;
        }

        return bytes;
    }

    /* Checks if external storage is available to at least read */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        }
        return false;
    }

    /**
     * Returns the SensorSDK folder on external storage, creating it when absent; returns null if
     * storage is unavailable or the folder cannot be made.
     */
    private File getAppExternalDir() {
        if (!isExternalStorageAvailable()) return null;

        File folder = new File(Environment.getExternalStorageDirectory(), APP_NAME);
        if (!folder.exists()) {
            if (!isExternalStorageWritable() || !folder.mkdir()) folder = null;
        }
        return folder;
    }

    //----------------- Debug Stuff -----------------------------------------------------------------------

    private File audioFile;
    private FileOutputStream audioFileStream;

    private File debugFile0;
    private File debugFile1;

    @Override
    public void startReading() {
        // With a null parent, File treats the name alone as a relative path.
        audioFile = new File(getAppExternalDir(), "debug.pcm");
        if (audioFile.exists()) audioFile.delete();

        try {
            audioFileStream = new FileOutputStream(audioFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void stopReading() {

        if (audioFileStream == null) return;

        try {
            audioFileStream.flush();
            audioFileStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioFileStream = null;
        audioFile = null;
    }

    //---------------------------------------------------------------------------------------------

    public void startRecording() {
        if (mIsRecording) {
            Log.w("WFSensor", "already started recording");
            return;
        }

        // Set before the thread starts, whose loop runs only while this is true.
        mIsRecording = true;

        startRealtimeListener();

    }

    public void stopRecording() {
        if (!mIsRecording) return;
        mIsRecording = false;

        // The recorder is released here, once the reader thread (unless this runs on it) has left
        // its loop, and a new one is created on every start.
        if (mAudioRecorder != null) {
            try {
                // Joining from the reader thread itself would wait forever, so the join is skipped
                // there; otherwise stop and release wait until the loop has exited.
                if (mRecordingThread != Thread.currentThread()) mRecordingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mAudioRecorder.stop();
            mAudioRecorder.release();
            mAudioRecorder = null;
            mRecordingThread = null;
        }
    }

    //--------------realtime Signal Processing-------------

    private static double[] convertShortToDouble(short[] audioData) {
        double[] data = new double[audioData.length];
        for (int i = 0; i < audioData.length; i++) {
            // Each value becomes Short.MAX_VALUE divided by the sample, so 16384 gives about 2.0
            // and 0 gives Infinity.
            data[i] = 1.0 / audioData[i] * Short.MAX_VALUE;
        }
        return data;

    }

    /**
     * fy must be at least as long as x; it is filled and returned, and the first two outputs copy
     * the input because the formula needs two earlier samples.
     */
    protected double[] lowPass(double[] x, double[] fy) {
        // y has to be the same lenth than x and the values are initialized before
        for (int n = 0; n < x.length; n++) {
            if (n < 2)
                fy[n] = x[n];
            else {
                //  y(n) = (a) * ( x(n) - b*x(n-1) + x(n-2) )
                fy[n] = gain * (x[n] - twoCosOmega * x[n - 1] + x[n - 2]);

            }
        }
        return fy;
    }

    public void renderGoertzelCallback(short[] audioData) {

        // A window completes once this chunk fills the remaining space: with 43900 of 44100 filled
        // and a 1024-sample chunk, 200 samples finish the window and 824 start the next.
        if (mDataBuffer.remaining() <= audioData.length) {
            //Process the Rest of the Buffer...
            int remaining = mDataBuffer.remaining();
            mDataBuffer.put(audioData, 0, remaining);

            double frequency = 0.0;
            double highestAmp = 0;
            double[] buffer = new double[mDataBuffer.array().length];

            int count = 0;
            for (int k = 0; k < buffer.length; k++) {
                buffer[k] = mDataBuffer.array()[k];
            }
            double[] ynFiltered = new double[mDataBuffer.array().length];
            ynFiltered = lowPass(buffer, ynFiltered);

            int low = 0;
            int high = 0;
            boolean lastSample = false;

            // Counts transitions in the filtered window: rising above 80% of the running peak, or
            // falling below zero after being above it. low and high hold the first and last
            // transition indices, and the last sample is not examined.
            for (int k = 0; k < buffer.length - 1; k++) {
                if (ynFiltered[k] > highestAmp) {
                    highestAmp = ynFiltered[k];
                }

                if (ynFiltered[k] > highestAmp * 0.8) {
                    if (!lastSample) {
                        if (low == 0) {
                            low = k;
                        }
                        high = k;
                        count++;
                    }
                    lastSample = true;
                } else if (ynFiltered[k] < 0) {
                    if (lastSample) {
                        if (low == 0) {
                            low = k;
                        }
                        high = k;
                        count++;
                    }
                    lastSample = false;
                }
            }

            double divisor = high - low;

            // Two transitions make one cycle, so an odd count drops by one: 7 becomes 6, or 3
            // cycles, and with high - low = 300 samples at 44100 Hz the result is 3 * 147 = 441.
            if (count >= 3) {
                if (count % 2 != 0) count--;
                frequency = (count / 2) * (mSampleRate / divisor);
            } else {
                frequency = 0;
            }

            //Let's see if outliers can be smoothed out
            if (frequency > 4 * 1000.0) frequency = 0;

            Log.d("zeros", count + "|" + frequency);

            ((Buffer) mDataBuffer).clear();
            // After clear, writing resumes at index 0 with the chunk's leftover samples.
            mDataBuffer.put(audioData, remaining, audioData.length - remaining); //Add discarded samples

            if (mSensor != null) mSensor.openClosedChangedWithValue(frequency);

        } else {
            //Simply add data to buffer for now...
            mDataBuffer.put(audioData);
        }

    }

    /**
     * Counts sign changes between neighbouring values, with zero counted as non-negative, so {1,
     * -1, 0} gives 2. The result is not divided by any duration.
     */
    private double zeroCrossingsPerSecond(double[] data) {
        int crs = 0;

        int n = data.length;
        for (int i = 0; i < n - 1; i++) {
            double a = data[i];
            double b = data[i + 1];
            if ((a >= 0 && b < 0) || (a < 0 && b >= 0)) {
                crs++;
            }
        }
        return crs;
    }

    /**
     * Returns the magnitude at the bin nearest TARGET_FREQUENCY over the last numSamples values,
     * ending at mSample[SAMPLE_SIZE - 1].
     */
    static double goertzel(int numSamples, int TARGET_FREQUENCY, int SAMPLING_RATE, double[] mSample, int SAMPLE_SIZE) {
        int k, i;
        double floatnumSamples;
        double omega, sine, cosine, coeff, q0, q1, q2, magnitude, real, imag;

        floatnumSamples = numSamples / 2.0f;

        // Picks the nearest bin: 1000 samples, a target of 440 and a rate of 44100 give 9.98, plus
        // 0.5, truncated to 10.
        k = (int) (0.5 + ((TARGET_FREQUENCY * (double) numSamples) / SAMPLING_RATE));
        omega = (2.0 * Math.PI * k) / numSamples;
        sine = Math.sin(omega);
        cosine = Math.cos(omega);
        coeff = 2.0 * cosine;
        q0 = 0;
        q1 = 0;
        q2 = 0;
        for (i = SAMPLE_SIZE - numSamples; i < SAMPLE_SIZE; i++) {
            q0 = coeff * q1 - q2 + mSample[i];
            q2 = q1;
            q1 = q0;
        }


        // Dividing by N/2 turns the bin magnitude into sinusoid amplitude, so a unit-amplitude
        // sine at the bin returns about 1.
        real = (q1 - q2 * cosine) / floatnumSamples;
        imag = (q2 * sine) / floatnumSamples;

        magnitude = Math.sqrt(real * real + imag * imag);
        return magnitude;

    }

    public static AnemometerInterface getInstance() {
        if (mInstance == null) {
            mInstance = new AnemometerInterface();
            mInstance.initialize();
        }
        return mInstance;
    }

}
