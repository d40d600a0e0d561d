/*
 * Downloads the remote anemometer configuration once per call and caches it in the prefs_SensorSDK
 * shared preferences that SummaryData later reads. getAnoConfig returns at once, and an AsyncTask
 * fetches the JSON over HTTP on a background thread. The task parses the JSON with Gson into
 * SensorConfigData and writes its urls, calibration and text groups as separate preference
 * entries. Callers see the new values only after the task finishes, and nothing signals
 * completion.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WFConfig {
    private static final String CONFIG_URL = "https://config.example/anemometer_config.json";

    public static void getAnoConfig(final Context context) {
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {

                // The client is created for each fetch and shut down in the finally block, so no
                // connection is reused between calls.
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response;
                try {
                    // strings[0] is the URL passed to execute below: CONFIG_URL unless the
                    // windmeter.config.url system property names another.
                    response = httpClient.execute(new HttpGet(strings[0]));
                    if (response != null) {
                        StringBuilder builder = new StringBuilder();
                        InputStream content = response.getEntity().getContent();
                        // InputStreamReader uses the platform default charset here, which is UTF-8
                        // on Android. Lines are joined without separators, which is harmless for
                        // JSON because line breaks there are only whitespace.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                        String json = builder.toString();
                        Gson gson = new Gson();
                        // fromJson returns null for empty input, and the check below turns that
                        // into a silent no-op.
                        SensorConfigData config = gson.fromJson(json, SensorConfigData.class);
                        if (config != null) {
                            SharedPreferences preferences = context.getSharedPreferences("prefs_SensorSDK", Context.MODE_PRIVATE);
                            if (config.getUrls() != null) {
                                // Each group is written in its own commit only when it is present
                                // in the JSON, so a response that lacks a group leaves that
                                // group's earlier stored values untouched.
                                preferences.edit()
                                        .putString(SensorConfigData.GET_WIND_METER, config.getUrls().getGetWindMeter())
                                        .putString(SensorConfigData.PREMIUM_PARTNERS, config.getUrls().getPremiumPartners())
                                        .putString(SensorConfigData.DEVELOPER_INQUIRY, config.getUrls().getDeveloperInquiry())
                                        .putString(SensorConfigData.BECOME_RETAILER, config.getUrls().getBecomeRetailer())
                                        .putString(SensorConfigData.SUPPORT, config.getUrls().getSupport())
                                        .commit();
                            }
                            if(config.getCalibration() != null) {
                                // The calibration coefficients are narrowed from double to float
                                // because SharedPreferences has no double setter.
                                preferences.edit()
                                        .putInt(SensorConfigData.VERSION, config.getCalibration().getVersion())
                                        .putInt(SensorConfigData.TYPE, config.getCalibration().getType())
                                        .putFloat(SensorConfigData.A, (float)config.getCalibration().getA())
                                        .putFloat(SensorConfigData.B, (float)config.getCalibration().getB())
                                        .putFloat(SensorConfigData.C, (float)config.getCalibration().getC())
                                        .putFloat(SensorConfigData.D, (float)config.getCalibration().getD())
                                        .commit();
                            }

                            // A line missing from the text group arrives as null, and putString
                            // with null removes that key, as SharedPreferences defines.
                            if(config.getText() != null) {
                                preferences.edit()
                                        .putString(SensorConfigData.NOT_CONNECTED_STRING_1, config.getText().getNotConnectedLine1())
                                        .putString(SensorConfigData.NOT_CONNECTED_STRING_2, config.getText().getNotConnectedLine2())
                                        .putString(SensorConfigData.NOT_CONNECTED_STRING_3, config.getText().getNotConnectedLine3())
                                        .commit();
                            }

                        }
                    }
                } catch (IOException | JsonParseException e) {
                    // Network, read and parse errors (such as an error page) are only printed, and
                    // no retry is attempted.
                    e.printStackTrace();
                } finally {
                    // Shutting down the connection manager releases its connections even when the
                    // request or the parsing threw.
                    httpClient.getConnectionManager().shutdown();
                }
                return null;
            }
        }.execute(System.getProperty("windmeter.config.url", CONFIG_URL));
    }
}
