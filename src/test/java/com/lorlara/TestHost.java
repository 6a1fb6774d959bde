/*
 * Shared test helpers. The web host starts once per JVM and is reused. await drives Robolectric's
 * main looper, so that work other threads post back can run. resetSingletons belongs in @After, so
 * the next test's application starts with new Glide and broadcast manager instances.
 */
package com.lorlara;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import webhost.WebHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test plumbing: the stand-in web host as the JVM's http proxy, and waiting for answers that other
 * threads post to the main looper.
 */
public final class TestHost {
    private static WebHost webHost;

    /** Starts the stand-in web host once and points the JVM's http proxy at it. */
    public static WebHost webHost() throws IOException {
        if (webHost == null) webHost = WebHost.start();
        // Set again on every call, because a test may point the proxy elsewhere, as MainTest does
        // with its own proxy port.
        webHost.useAsProxy();
        return webHost;
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything queued on the main looper before checking, since background results
            // show up only once their posts run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // Gives other threads time between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Glide and LocalBroadcastManager are process-wide singletons: each test's application needs
     * its own, or an earlier test's receivers and notifier still hear this test's broadcasts.
     */
    public static void resetSingletons() throws Exception {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        // The method is static and private, so it is reached by reflection and invoked with a null
        // target.
        tearDown.invoke(null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // With the static field null, the next getInstance builds a new manager.
        broadcasts.set(null, null);
    }
}
