/*
 * Checks under Robolectric that RadioController stores the chosen radio and station in the
 * settings a PlaybackService receives, so that a new controller built on them restores both. The
 * splash fills one controller from the web host. Equal, reordered and shrunken radios and a
 * hand-written index follow, and each is read back through a fresh controller.
 */
package com.lorlara.radio;

import android.app.Application;

import com.lorlara.TestHost;
import com.lorlara.app.RadioApplication;
import com.lorlara.app.SplashActivity;
import com.lorlara.di.component.ActivityInjector;
import com.lorlara.domain.Radio;
import com.lorlara.domain.Station;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadioControllerTest {
    @After
    public void tearDown() throws Exception {
        TestHost.resetSingletons();
    }

    @Test
    public void aNewControllerRestoresTheRadioAndStationAReloadedRadioKeepsMovesOrDropsItAndNoIndexPastTheList() throws Exception {
        TestHost.webHost();
        Application app = RuntimeEnvironment.getApplication();
        ActivityInjector graph = ((RadioApplication) app).getActivityInjector();
        MediaIntentReceiver receiver = new MediaIntentReceiver();
        graph.inject(receiver);
        // Injected only to reach the graph's RadioController, which the splash below fills.
        RadioController controller = receiver.controller;
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestHost.await(() -> controller.getRadio() != null);
        controller.setStation(controller.getRadio().stations.get(1));

        PlaybackService service = new PlaybackService();
        graph.inject(service);
        // Given only the application and the settings, it must restore the two stations and South
        // by itself.
        RadioController restored = new RadioController(app, service.settings);
        assertEquals(2, restored.getRadio().stations.size());
        assertEquals("Radio South", restored.getStation().name);

        // The radio the splash parsed from the web host: equal stations, other objects.
        Station south = restored.getStation();
        // Setting an equal radio and station again keeps the Station object already held and
        // starts no service.
        restored.setRadio(controller.getRadio());
        restored.setStation(restored.getRadio().stations.get(1));
        assertSame(south, restored.getStation());
        assertNull(shadowOf(app).getNextStartedService());

        // A reloaded radio that lists South first, then one without South.
        Radio reloaded = new Radio();
        reloaded.stations = Arrays.asList(controller.getRadio().stations.get(1), controller.getRadio().stations.get(0));
        restored.setRadio(reloaded);
        // South moved to index 0, yet a fresh controller still restores it.
        assertEquals("Radio South", new RadioController(app, service.settings).getStation().name);
        reloaded.stations = Arrays.asList(controller.getRadio().stations.get(0), controller.getRadio().stations.get(0));
        restored.setRadio(reloaded);
        // With South gone, the selection drops, an ACTION_STOP service start is sent, and a new
        // controller restores no station.
        assertNull(restored.getStation());
        assertEquals("ACTION_STOP", shadowOf(app).getNextStartedService().getAction());
        assertNull(new RadioController(app, service.settings).getStation());

        // Index 2 is past both stations: the radio is still restored, but the station comes back
        // null.
        service.settings.put("selected_station_index", 2);
        restored = new RadioController(app, service.settings);
        assertEquals("Radio North", restored.getRadio().stations.get(0).name);
        assertNull(restored.getStation());
    }
}
