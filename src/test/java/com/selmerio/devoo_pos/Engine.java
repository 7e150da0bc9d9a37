/*
 * Test double for the engine's side of the method channel. launch builds a fully set-up
 * MainActivity with Robolectric. call packs its arguments into a map, sends them, and returns a
 * fresh Engine that receives the reply. await then pumps the main looper until a reply arrives.
 * Each callback goes through answer, so a second reply to the same call fails the test.
 */
package com.selmerio.devoo_pos;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

import unnamed.ChannelCall;
import unnamed.ChannelResult;

/** Plays the UI engine in the tests: sends calls through the channel that MainActivity registered. */
final class Engine implements ChannelResult {
    /**
     * Set by the first callback; value stays null after error or notImplemented, so those fields
     * tell a failure apart from a null success.
     */
    boolean answered;
    Object value;
    String error;
    boolean notImplemented;

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Engine call(MainActivity activity, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments alternate key then value, e.g. ("name", "menu.json", "bytes", b) gives
        // {name=menu.json, bytes=b}; an odd count overruns the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Engine reply = new Engine();
        activity.sendChannelCall(new ChannelCall(method, arguments), reply);
        return reply;
    }

    /** Runs the main looper until work on another thread has answered. */
    Object await() throws InterruptedException {
        // Gives up after 20 seconds and returns whatever value holds; the short sleep lets work on
        // another thread move on between idles.
        for (long end = System.currentTimeMillis() + 20000; !answered && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return value;
    }

    private void answer() {
        assertFalse("answered twice", answered);
        answered = true;
    }

    @Override
    public void success(Object result) {
        answer();
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        answer();
        error = code + ": " + message;
    }

    @Override
    public void notImplemented() {
        answer();
        notImplemented = true;
    }
}
