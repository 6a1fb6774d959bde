/*
 * Robolectric tests of SplashActivity startup, first against the served radio configuration and
 * then against a proxy that only fails. The success test waits for the radio to load in the
 * background, reads it back from PrefStorage under "radio_configuration", and then advances the
 * main looper by one second to see MainActivity started and the splash finishing. The failure test
 * sends plain HTTP through a MockWebServer that answers 500 twice, presses retry on the error
 * dialog, and then cancels the second dialog. tearDown runs after every test so that no server or
 * singleton state carries into the next one.
 */
package com.lorlara.app;

import android.app.AlertDialog;
import android.os.Looper;

import com.lorlara.TestHost;
import com.lorlara.domain.Radio;
import com.lorlara.prefs.PrefStorage;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final MockWebServer failingHost = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Shut down even in the success test, which never enqueues on this server.
        failingHost.shutdown();
        TestHost.resetSingletons();
    }

    @Test
    public void splashLoadsAndStoresTheRadioThenOpensMainAfterOneSecond() throws Exception {
        TestHost.webHost();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The radio loads asynchronously, so assertions right after setup() would race;
        // TestHost.await polls until the controller holds it.
        TestHost.await(() -> splash.radioManager.getRadio() != null);
        assertEquals(2, splash.radioManager.getRadio().stations.size());
        Radio stored = new PrefStorage(RuntimeEnvironment.getApplication(), new Gson())
                .get("radio_configuration", Radio.class, null);
        assertEquals(splash.radioManager.getRadio().contactEmail, stored.contactEmail);

        // Nothing is started before the looper advances, which proves the hand-off to MainActivity
        // is delayed and not immediate.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Running the looper for one second fires the delayed launch, after which the splash must
        // also be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anErrorOffersRetryAndCancel() throws Exception {
        // One 500 for the first load and one for the retry; DISCONNECT_AT_END closes the
        // connection after each response.
        failingHost.enqueue(new MockResponse().setResponseCode(500).setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
        failingHost.enqueue(new MockResponse().setResponseCode(500).setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
        // With these JVM proxy properties, plain http requests go to the mock server in absolute
        // form, which is why the recorded request line carries the full configuration URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(failingHost.getPort()));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both conditions are needed: the second request proves the retry went out, and a
        // different dialog proves its failure was reported again.
        TestHost.await(() -> failingHost.getRequestCount() == 2 && ShadowAlertDialog.getLatestAlertDialog() != dialog);
        // takeRequest returns the oldest recorded request, so this checks the first load.
        assertEquals("GET http://www.radiohost.example/radio.json HTTP/1.1", failingHost.takeRequest().getRequestLine());

        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the negative click before checking that the activity finishes
        // with no radio loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(splash.radioManager.getRadio());
    }
}
