/*
 * Looks up the typed employee code with the web service and opens the next screen with that
 * employee's fields, the current date and time and the last GPS fix. Both buttons start a
 * GetEmployee task with a reason and the code. The task shows pDialog, fetches one line off the
 * main thread, then parses it on the main thread. An answer that does not parse ends in a toast;
 * otherwise the reason picks SuperVisor or ChooseProject.
 */
package clock.in.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers the SimpleDateFormat objects below, which are built without a Locale.
 */
@SuppressLint("SimpleDateFormat")
public class MainActivity extends Activity {
	// the shift's start and end
	public static String defIntime = "09:00:00";
	public static String defOutTime = "17:00:00";

	Context mContext;
	EditText codeText;
	ProgressDialog pDialog;

	String employeeLink = "http://admin.worktime.example/service/employeeJson.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		// The request is not awaited; onPostExecute checks the permission again, so a refusal only
		// means that no coordinates are sent.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
		}

		codeText = (EditText) findViewById(R.id.employeeCode);

		// Clock In opens ChooseProject, Clock Out a late clock-out in SuperVisor
		View.OnClickListener clock = new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				new GetEmployee().execute(
						button.getId() == R.id.clockOut ? "lateLogout" : "clockIn",
						codeText.getText().toString());
			}
		};
		findViewById(R.id.clockIn).setOnClickListener(clock);
		findViewById(R.id.clockOut).setOnClickListener(clock);
	}

	private class GetEmployee extends AsyncTask<String, String, String> {
		String reason;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(mContext);
			pDialog.setTitle("Please wait");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Kept in a field because onPostExecute gets only the result string and needs the
			// reason to pick the screen.
			reason = params[0];
			try {
				URL url = new URL(employeeLink + "?code=" + params[1]);
				URLConnection conn = url.openConnection();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				// Only the first line is read; an empty answer becomes "", which fails to parse
				// and is shown as an invalid code.
				String line = reader.readLine();
				return line == null ? "" : line;
			} catch (Exception e) {
				// Any failure, such as no network or an HTTP error status, becomes this marker,
				// which onPostExecute tells apart from a bad code.
				return "exception";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();

			JSONObject employee;
			try {
				employee = new JSONObject(result);
			} catch (JSONException e) {
				Toast t = Toast.makeText(mContext,
						result.equals("exception") ? "Unable to reach server. Please try again."
								: "Invalid Employee Code", Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				return;
			}

			boolean clockOut = reason.equals("lateLogout");
			Date now = new Date();
			// Date and time come from one Date, so they agree even when the tap falls at midnight.
			String time = new SimpleDateFormat("HH:mm:ss").format(now);
			Intent intent = new Intent(mContext,
					clockOut ? SuperVisor.class : ChooseProject.class);
			// optString gives "" and optInt gives 0 for a missing key, so an object lacking fields
			// still opens the next screen with blanks.
			intent.putExtra("client_fk", employee.optString("client_fk"));
			intent.putExtra("emp_fk", employee.optString("emp_fk"));
			intent.putExtra("supervisor", employee.optString("supervisor"));
			intent.putExtra("role", employee.optString("role"));
			intent.putExtra("employeeName", employee.optString("employeeName"));
			intent.putExtra("lunch", employee.optInt("lunch"));
			intent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(now));
			if (clockOut) {
				intent.putExtra("reason", reason);
				intent.putExtra("outtime", time);
			} else {
				intent.putExtra("intime", time);
			}

			Location location = null;
			// getLastKnownLocation returns only a cached GPS fix and may give null, in which case
			// no coordinate extras are added.
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				location = ((LocationManager) getSystemService(LOCATION_SERVICE))
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location != null) {
				// ChooseProject and SuperVisor read the longitude under these names
				intent.putExtra("latitude", location.getLatitude());
				intent.putExtra(clockOut ? "logtitude" : "longtitude",
						location.getLongitude());
			}
			startActivity(intent);
		}
	}
}
