/*
 * Drives MainActivity from outside the UI engine. Each JSON call becomes a ChannelCall, the
 * activity handles it as it would a real one, and a ChannelResult that records one line collects
 * the reply. Calls run one after another, and each gets up to ten seconds to answer before the
 * next one starts.
 */
package com.selmerio.devoo_pos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelCall;
import unnamed.ChannelResult;

/**
 * The app's start (see README): launches MainActivity under Robolectric, the Android host, and
 * plays the UI engine's part. Each call in the system property "calls", a JSON array of
 * [method, {arguments}], goes through the channel that MainActivity registered, and each reply is
 * printed. A string under "bytes" is sent as its UTF-8 bytes, as the engine sends a byte array.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // setup runs create, start and resume, so the channel handler exists before the first
        // call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the property the list is empty and nothing runs.
        JSONArray calls = new JSONArray(System.getProperty("calls", "[]"));
        for (int i = 0; i < calls.length(); i++) {
            JSONArray call = calls.getJSONArray(i);
            Map<String, Object> arguments = null;
            // An entry holding only the method name sends null arguments, not an empty map.
            if (call.length() > 1) {
                arguments = new HashMap<>();
                JSONObject json = call.getJSONObject(1);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = json.get(key);
                    // JSON null becomes Java null, so the handler sees no value for that key.
                    if (value == JSONObject.NULL) {
                        value = null;
                    } else if (key.equals("bytes") && value instanceof String) {
                        // For example, "AB" arrives as a 2-byte array.
                        value = ((String) value).getBytes(StandardCharsets.UTF_8);
                    }
                    arguments.put(key, value);
                }
            }
            // The anonymous result writes into this one-slot array because captured locals must be
            // effectively final.
            String[] reply = new String[1];
            activity.sendChannelCall(new ChannelCall(call.getString(0), arguments), new ChannelResult() {
                @Override
                public void success(Object result) {
                    // Byte arrays print as their length, for example "success 3 bytes".
                    reply[0] = "success " + (result instanceof byte[] ? ((byte[]) result).length + " bytes" : result);
                }

                @Override
                public void error(String code, String message, Object details) {
                    reply[0] = "error " + code + ": " + message;
                }

                @Override
                public void notImplemented() {
                    reply[0] = "notImplemented";
                }
            });
            // Work on other threads answers on the main looper.
            for (long end = System.currentTimeMillis() + 10000; reply[0] == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println(call.getString(0) + " -> " + (reply[0] != null ? reply[0] : "no reply (waits for a screen or an answer)"));
        }
    }
}
