/*
 * Gathers what the screen tests share: one start of the service per JVM, and waits that poll a
 * condition while letting Robolectric's main looper run posted work. It also holds shortcuts that
 * build MainActivity with a fixed location and code and return the intent it starts. The service's
 * effects are read back from its log.
 */
package clock.in.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's screens against the stand-in service of stubs/, started once
 * for all tests with its output in target/service.log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {
	/**
	 * The path is relative to the working directory; redirectOutput truncates the file on each
	 * start, so it holds only this run's lines.
	 */
	static final File LOG = new File("target/service.log");

	@BeforeClass
	public static void startService() throws Exception {
		// @BeforeClass runs for every test class, so this JVM-wide property keeps later classes
		// from starting a second service.
		if (System.getProperty("service.started") == null) {
			System.setProperty("service.started", "true");
			// Launches the service's single source file with this JVM's own java binary and merges
			// its error output into the log.
			Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/WorkTimeService.java").redirectErrorStream(true).redirectOutput(LOG).start();
			Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
		}
		// Every class waits for the "listening" line, so no test runs before the service has
		// started.
		served("listening");
	}

	// the service's output line that holds all the parts
	static String served(String... parts) throws Exception {
		// Rereads the whole log every 100 ms for up to 20 s and returns the first line holding
		// every part, in any order. Because old lines match too, the parts must be ones that no
		// earlier request printed, such as a unique time or date.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			for (String line : Files.readAllLines(LOG.toPath()))
				if (Arrays.stream(parts).allMatch(line::contains))
					return line;
			assertTrue("served " + Arrays.toString(parts), System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	/**
	 * The 20 ms sleep lets background threads progress; idling the main looper then runs what they
	 * posted, such as onPostExecute. The wait fails after 20 s.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static Intent started(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// A one-slot array holds the result because the lambda cannot assign a local; each started
		// intent is handed out once.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static AlertDialog dialog(String title) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// the service's line for an entry, once the activity has gone back to MainActivity
	static String recorded(Activity activity, String... parts) throws Exception {
		assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
		return served(parts);
	}

	// MainActivity on a device at 51.5, -0.12, with this employee code typed in
	static MainActivity main(String code) {
		Application app = RuntimeEnvironment.getApplication();
		// With the permission granted, onCreate asks for nothing and onPostExecute reads the fix
		// set below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(51.5);
		location.setLongitude(-0.12);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.employeeCode)).setText(code);
		return main;
	}

	// the intent that MainActivity starts for this employee code and button
	static Intent signIn(String code, int button) throws InterruptedException {
		MainActivity main = main(code);
		main.findViewById(button).performClick();
		return started(main);
	}
}
