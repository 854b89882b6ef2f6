/*
 * Drives SuperVisor's keypad, where a code is entered to settle an early, late or overtime entry.
 * open signs in with code 1001 through Clock Out and then replaces the reason, time, date, project
 * and task. enter types a code and presses iventer, and answer clicks the Yes or No of a titled
 * dialog. Outcomes are read from toasts, dialogs and the service's log. Each test uses its own
 * dates because a clock-in is kept once per employee and date.
 */
package clock.in.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SuperVisorTest extends ServiceTest {

	// SuperVisor as the app opens it for Ann: for this reason, at this time, on this date
	static SuperVisor open(String reason, String time, String date) throws Exception {
		// For any reason but lateLogout the time goes under intime; the clock-out reason and
		// outtime that MainActivity put are replaced.
		Intent intent = signIn("1001", R.id.clockOut).putExtra("reason", reason)
				.putExtra(reason.equals("lateLogout") ? "outtime" : "intime", time).putExtra("date", date).putExtra("project_fk", 1).putExtra("task_fk", 11);
		return Robolectric.buildActivity(SuperVisor.class, intent).setup().get();
	}

	static void touch(View key, int action) {
		// The keys react to touch events, so a press is an ACTION_DOWN followed by an ACTION_UP at
		// 0,0.
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	static void press(View key) {
		touch(key, MotionEvent.ACTION_DOWN);
		touch(key, MotionEvent.ACTION_UP);
	}

	static String shown(SuperVisor visor) {
		return visor.ed.getTransformationMethod().getTransformation(visor.ed.getText(), visor.ed).toString();
	}

	static void enter(SuperVisor visor, String code) {
		visor.ed.setText(code);
		press(visor.iventer);
	}

	static void answer(String title, String button) throws Exception {
		AlertDialog dialog = dialog(title);
		// Only the positive and negative buttons are tried; when no label matches, nothing is
		// clicked.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
			if (dialog.getButton(which).getText().toString().equals(button))
				dialog.getButton(which).performClick();
	}

	@Test
	public void keypadTakesFourDigitsAndShowsOnlyTheOneHeld() throws Exception {
		SuperVisor visor = open("lateLogout", "17:30:00", "2026-04-01");
		touch(visor.iv7, MotionEvent.ACTION_DOWN);
		assertTrue(visor.iv7.isSelected());
		touch(visor.iv7, MotionEvent.ACTION_UP);
		assertFalse(visor.iv7.isSelected());
		// While a key is held the field shows its last digit; on release the password mask hides
		// every digit.
		touch(visor.iv8, MotionEvent.ACTION_DOWN);
		assertEquals("\u20228", shown(visor));
		touch(visor.iv8, MotionEvent.ACTION_UP);
		assertTrue(visor.ed.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals("\u2022\u2022", shown(visor));
		press(visor.iv9);
		press(visor.iv4);
		assertEquals("7894", visor.ed.getText().toString());

		// A fifth digit is refused with a toast and leaves the text as it was.
		press(visor.iv0);
		waitForToast("Four Characters Only");
		assertEquals("7894", visor.ed.getText().toString());
		press(visor.ivdel);
		assertEquals("789", visor.ed.getText().toString());
		press(visor.iventer);
		waitForToast("Four Characters Required");
		press(visor.ivclear);
		assertEquals("", visor.ed.getText().toString());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		SuperVisor visor = open("lateLogin", "09:20:00", "2026-04-02");
		enter(visor, "1111");
		assertEquals("Invalid Login Code!", shadowOf(dialog("Login Error:")).getMessage().toString());
		served("superVisorChk.php?emp_fk=7&supervisor=1111 -> No");
	}

	@Test
	public void earlyClockInIsRoundedUpWhenAuthorizedElseStartsWithTheShift() throws Exception {
		// 08:31:20 approved with Yes is stored as 08:45:00, the next quarter hour; with No it
		// becomes 09:00:00, the shift start.
		SuperVisor yes = open("earlyLogin", "08:31:20", "2026-04-03");
		enter(yes, "4321");
		answer("Overtime Verification:", "Yes");
		waitForToast("You Are Clocked In Succesfully");
		recorded(yes, "addEmpDetail.php?client_fk=1&emp_fk=7&supervisor=3&intime=08:45:00",
				"date=2026-04-03", "project_fk=1&task_fk=11 -> Login time");

		SuperVisor no = open("earlyLogin", "08:31:20", "2026-04-04");
		enter(no, "4321");
		answer("Overtime Verification:", "No");
		recorded(no, "intime=09:00:00", "date=2026-04-04");
	}

	@Test
	public void lateClockInIsRoundedUp() throws Exception {
		// A late clock-in needs no dialog: 09:47:10 is stored as 10:00:00.
		SuperVisor visor = open("lateLogin", "09:47:10", "2026-04-05");
		enter(visor, "4321");
		recorded(visor, "intime=10:00:00", "date=2026-04-05", "-> Login time");

		enter(open("lateLogin", "09:50:00", "2026-04-05"), "4321");
		waitForToast("You have already enter login time for today");
	}

	@Test
	public void entriesThatCannotBeStoredAreToldAsFailures() throws Exception {
		SuperVisor in = open("lateLogin", "09:20:00", "2026-04-09");
		in.empLoginLink = "http://down.example/service/addEmpDetail.php";
		enter(in, "4321");
		waitForToast("Unable to store login time. Please try again.");

		SuperVisor out = open("lateLogout", "18:20:40", "2026-04-09");
		out.empLogoutLink = "http://down.example/service/logoutTime.php";
		enter(out, "4321");
		answer("Overtime Verification:", "Yes");
		waitForToast("Unable to store logout time. Please try again.");
	}

	@Test
	public void oneTimeCodeClocksOutAtOnce() throws Exception {
		// The one-time code stores 17:52:30 as 17:45:00, the quarter hour below, with no Yes or No
		// question, so the latest dialog is still the progress dialog. Code 5555 is used only
		// once, because the service drops a one-time code after use.
		SuperVisor visor = open("lateLogout", "17:52:30", "2026-04-06");
		enter(visor, "5555");
		waitForToast("You Are Clocked Out Succesfully");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		recorded(visor, "logoutTime.php?client_fk=1&emp_fk=7&supervisor=3", "outtime=17:45:00&date=2026-04-06",
				"type=otp -> Logout time");
	}

	@Test
	public void supervisorsCodeClocksOutRoundedDownOrAtTheShiftEnd() throws Exception {
		// With the supervisor's code, 18:20:40 becomes 18:15:00 on Yes and the 17:00:00 shift end
		// on No.
		SuperVisor yes = open("lateLogout", "18:20:40", "2026-04-07");
		enter(yes, "4321");
		answer("Overtime Verification:", "Yes");
		recorded(yes, "outtime=18:15:00&date=2026-04-07", "type=supervisor");

		SuperVisor no = open("lateLogout", "18:20:40", "2026-04-08");
		enter(no, "4321");
		answer("Overtime Verification:", "No");
		recorded(no, "outtime=17:00:00&date=2026-04-08", "type=supervisor");
	}
}
