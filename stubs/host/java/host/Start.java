// The start, not part of the app: Robolectric stands in for the Android device. It creates
// RadioApplication and launches SplashActivity as Android would, with the stand-in web host from
// stubs/webhost, follows the splash into MainActivity and prints what the main screen shows.
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import com.lorlara.app.MainActivity;
import com.lorlara.app.SplashActivity;
import com.prostreaming.hungjuryent.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import webhost.WebHost;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		WebHost host = WebHost.start();
		host.useAsProxy();
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Intent next = null;
			// Android runs the main looper by itself; here it is advanced 50 ms at a time, which
			// gives the splash about ten seconds, real and simulated, to start its next screen.
			for (int i = 0; i < 200 && next == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				next = shadowOf(splash).getNextStartedActivity();
			}
			if (next == null) throw new IllegalStateException("The splash opened no main screen");

			AppCompatActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Main screen: " + main.getSupportActionBar().getTitle());
			Menu menu = ((android.support.design.widget.NavigationView) main.findViewById(R.id.main_navigation)).getMenu();
			for (int i = 0; i < menu.size(); i++) System.out.println("  drawer: " + menu.getItem(i).getTitle());
			RecyclerView list = main.findViewById(R.id.station_chooser_recycler_view);
			for (int i = 0; list != null && i < list.getChildCount(); i++) {
				TextView name = list.getChildAt(i).findViewById(R.id.list_row_text_view);
				System.out.println("  station: " + name.getText());
			}
		} finally {
			host.stop();
		}
	}
}
