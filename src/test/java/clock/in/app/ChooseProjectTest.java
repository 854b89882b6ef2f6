/*
 * Drives ChooseProject against the service. open signs in through Clock In, fixes the clock-in
 * time and date, and waits for the project and task lists to load. The button then either records
 * the clock-in or shows a confirmation whose Ok starts SuperVisor. A recorded entry is checked by
 * a return to MainActivity and a matching line in the service's log. Tests use different dates,
 * since a second clock-in for one employee and date is refused and the service runs for all tests.
 */
package clock.in.app;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChooseProjectTest extends ServiceTest {

	// ChooseProject as Clock In opens it for this code, at this time and date, once this project's tasks are in
	static ChooseProject open(String code, String intime, String date, int project, String firstTask) throws Exception {
		// These extras replace the clock-in time and date that MainActivity took from the clock.
		Intent intent = signIn(code, R.id.clockIn).putExtra("intime", intime).putExtra("date", date);
		ChooseProject choose = Robolectric.buildActivity(ChooseProject.class, intent).setup().get();
		waitFor(() -> choose.projectSpinner.getCount() > project);
		choose.projectSpinner.setSelection(project);
		// Waiting on the first task, not the count, makes sure the list holds the chosen project's
		// tasks and not those of the project selected before.
		waitFor(() -> firstTask.equals(choose.proTaskSpinner.getItemAtPosition(0)));
		return choose;
	}

	// the SuperVisor intent that the dialog's Ok starts
	static Intent confirm(ChooseProject choose, String title) throws Exception {
		choose.findViewById(R.id.button1).performClick();
		dialog(title).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Intent intent = started(choose);
		assertEquals(SuperVisor.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void clockInOnTimeIsRecordedOnceADay() throws Exception {
		ChooseProject choose = open("1001", "08:50:00", "2026-03-02", 1, "Loading");
		assertEquals(1, choose.proTaskSpinner.getCount());
		choose.findViewById(R.id.button1).performClick();
		waitForToast("You Are Clocked In Succesfully");
		recorded(choose, "addEmpDetail.php?client_fk=1&emp_fk=7&supervisor=3&intime=08:50:00",
				"date=2026-03-02&lunch=30&longitude=-0.12&latitude=51.5&project_fk=2&task_fk=21 -> Login time");

		// Same employee and date again: the request still reaches the service, which refuses it.
		ChooseProject again = open("1001", "08:55:00", "2026-03-02", 0, "Painting");
		again.findViewById(R.id.button1).performClick();
		waitForToast("You have already enter login time for today");
		recorded(again, "intime=08:55:00", "-> You have already enter login time");
	}

	@Test
	public void clockInThatCannotBeStoredIsToldAsAFailure() throws Exception {
		ChooseProject choose = open("1001", "08:50:00", "2026-03-06", 0, "Painting");
		// Pointing the clock-in at a host that cannot be reached makes the store fail.
		choose.empLoginLink = "http://down.example/service/addEmpDetail.php";
		choose.findViewById(R.id.button1).performClick();
		waitForToast("Unable to store login time. Please try again.");
	}

	@Test
	public void withNoProjectTheButtonAsksForOne() throws Exception {
		// Client 5 brings a project list with nothing to pick, so the button only asks for a
		// project.
		Intent intent = signIn("1001", R.id.clockIn).putExtra("client_fk", "5");
		ChooseProject choose = Robolectric.buildActivity(ChooseProject.class, intent).setup().get();
		waitFor(() -> choose.projectSpinner.getAdapter() != null);
		choose.findViewById(R.id.button1).performClick();
		assertEquals("Please Select Project", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fifteenMinutesEarlyGoesToTheSupervisor() throws Exception {
		// 08:45:00 is fifteen minutes before the 09:00:00 start and needs confirmation, while
		// 08:50:00 in the first test is recorded directly.
		ChooseProject choose = open("1001", "08:45:00", "2026-03-03", 1, "Loading");
		Intent intent = confirm(choose, "Overtime Verification:");
		assertEquals("earlyLogin", intent.getStringExtra("reason"));
		assertEquals("08:45:00", intent.getStringExtra("intime"));
		assertEquals(2, intent.getIntExtra("project_fk", 0));
		assertEquals(21, intent.getIntExtra("task_fk", 0));
	}

	@Test
	public void lateClockInGoesToTheSupervisor() throws Exception {
		Intent intent = confirm(open("1001", "09:20:00", "2026-03-04", 0, "Painting"), "Late Confirmation:");
		assertEquals("lateLogin", intent.getStringExtra("reason"));
		assertEquals("7", intent.getStringExtra("emp_fk"));
		assertEquals(11, intent.getIntExtra("task_fk", 0));
	}

	@Test
	public void supervisorsEarlyClockInIsRecordedDirectly() throws Exception {
		// A clock-in an hour early under code 2001 is recorded without a confirmation.
		ChooseProject choose = open("2001", "08:00:00", "2026-03-05", 0, "Welding");
		choose.findViewById(R.id.button1).performClick();
		waitForToast("You Are Clocked In Succesfully");
		recorded(choose, "emp_fk=9&supervisor=4&intime=08:00:00", "project_fk=3&task_fk=31 -> Login time");
	}
}
