/*
 * Checks what MainActivity hands on. Clock In opens ChooseProject with the employee's fields,
 * today's date, the time and the location that ServiceTest.main sets. Clock Out opens SuperVisor
 * for a late clock-out. An unknown code gives a toast and starts nothing.
 */
package clock.in.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServiceTest {

	@Test
	public void clockInOpensChooseProjectForTheEmployee() throws Exception {
		Intent intent = signIn("1001", R.id.clockIn);
		assertEquals(ChooseProject.class.getName(), intent.getComponent().getClassName());
		assertEquals("7", intent.getStringExtra("emp_fk"));
		assertEquals("1", intent.getStringExtra("client_fk"));
		assertEquals("3", intent.getStringExtra("supervisor"));
		assertEquals("employee", intent.getStringExtra("role"));
		assertEquals(30, intent.getIntExtra("lunch", 0));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), intent.getStringExtra("date"));
		// The time comes from the clock, so only its HH:mm:ss shape is checked.
		assertTrue(intent.getStringExtra("intime").matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(51.5, intent.getDoubleExtra("latitude", 0), 0);
		// The longitude key is spelled as MainActivity writes it for clock-in; clock-out uses
		// "logtitude" below.
		assertEquals(-0.12, intent.getDoubleExtra("longtitude", 0), 0);

		ChooseProject choose = Robolectric.buildActivity(ChooseProject.class, intent).setup().get();
		assertEquals("Welcome Ann Lee", ((TextView) choose.findViewById(R.id.textView1)).getText().toString());
		// The project list loads asynchronously, so the test waits for both entries before reading
		// the first.
		waitFor(() -> choose.projectSpinner.getCount() == 2);
		assertEquals("Office Renovation", choose.projectSpinner.getItemAtPosition(0));
	}

	@Test
	public void unknownCodeShowsAToastAndOpensNothing() throws Exception {
		MainActivity main = main("9999");
		main.findViewById(R.id.clockIn).performClick();
		waitForToast("Invalid Employee Code");
		// onPostExecute returns after the toast and before startActivity, so no intent is queued.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void clockOutOpensSuperVisorForALateClockOut() throws Exception {
		Intent intent = signIn("1001", R.id.clockOut);
		assertEquals(SuperVisor.class.getName(), intent.getComponent().getClassName());
		assertEquals("lateLogout", intent.getStringExtra("reason"));
		assertEquals("7", intent.getStringExtra("emp_fk"));
		assertTrue(intent.getStringExtra("outtime").matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(51.5, intent.getDoubleExtra("latitude", 0), 0);
		assertEquals(-0.12, intent.getDoubleExtra("logtitude", 0), 0);
	}
}
