/*
 * Lets a signed-in employee pick a project and a task, then records their clock-in with the
 * server. onCreate reads the employee and shift values passed in the Intent, and GetProjects fills
 * the project spinner. Each project selection runs GetTasks, which fills and enables the task
 * spinner. The button runs EmployeeLoginEntry, which either flags an early or late login and hands
 * off to SuperVisor, or sends the clock-in and returns to MainActivity. All three tasks share
 * pDialog and the project and task lists with the activity, so each list is only complete once its
 * download has finished.
 */
package clock.in.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ChooseProject extends Activity {
	Context mContext;
	Spinner projectSpinner;
	Spinner proTaskSpinner;

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	ProgressDialog pDialog;

	/**
	 * Shift and identity values copied from the starting Intent in onCreate; they are sent as
	 * query parameters when clocking in, or forwarded to SuperVisor.
	 */
	String client_fk, emp_fk, supervisor, date, intime;
	String outtime;
	double longtitude, latitude;
	int lunch;
	String role;

	/**
	 * Kept in step with the spinners: position i in a spinner shows element i of the matching
	 * list, so a selected position indexes straight into the list to get an id.
	 */
	ArrayList<Project> projectsList;
	ArrayList<Task> tasksList;

	ArrayList<String> projectNames, taskNames;

	String jsonProjectLink = "http://admin.worktime.example/service/projectJson.php";
	String jsonTaskList = "http://admin.worktime.example/service/taskJson.php";

	JSONArray projectJsonArray = null;
	JSONArray taskArray = null;

	// Sharedpref file name
	private static final String PREF_NAME = "clockInPref";
	/**
	 * 0 is the value of Context.MODE_PRIVATE, so the preferences file is private to this app.
	 */
	int PRIVATE_MODE = 0;
	String empLoginLink = "http://admin.worktime.example/service/addEmpDetail.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds any content, which is why
		// this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_project);
		mContext = this;

		// Getting sharedpref file
		pref = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);

		client_fk = getIntent().getStringExtra("client_fk");
		emp_fk = getIntent().getStringExtra("emp_fk");
		supervisor = getIntent().getStringExtra("supervisor");
		lunch = getIntent().getIntExtra("lunch", 0);
		// If the Intent carries no coordinates, both default to 20.0 rather than 0.
		latitude = getIntent().getDoubleExtra("latitude", 20.0);
		longtitude = getIntent().getDoubleExtra("longtitude", 20.0);
		intime = getIntent().getStringExtra("intime");
		date = getIntent().getStringExtra("date");
		role = getIntent().getStringExtra("role");

		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText("Welcome " + getIntent().getStringExtra("employeeName"));

		projectSpinner = (Spinner) findViewById(R.id.projectName);
		proTaskSpinner = (Spinner) findViewById(R.id.projectTask);

		// No adapter is set yet, so nothing is selected and the position is negative; the task
		// spinner stays disabled until GetTasks has loaded tasks for a chosen project.
		if (projectSpinner.getSelectedItemPosition() < 0) {
			proTaskSpinner.setEnabled(false);
			proTaskSpinner.setClickable(false);
		}

		Button loginButton = (Button) findViewById(R.id.button1);

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Both selections must exist before clocking in, because EmployeeLoginEntry reads
				// both spinner positions as list indexes.
				if (projectSpinner.getSelectedItemPosition() < 0) {
					Toast t = Toast.makeText(mContext,
							"Please Select Project", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();

				} else if (proTaskSpinner.getSelectedItemPosition() < 0) {
					Toast t = Toast.makeText(mContext, "Please Select Task",
							Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();

				} else {
					EmployeeLoginEntry entry = new EmployeeLoginEntry();
					entry.execute("");
				}
			}
		});

		projectSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						GetTasks getTasks = new GetTasks();
						// arg2 is the spinner position, which matches projectsList because the
						// spinner's names were built from that list in the same order; each
						// selection reloads the task list for that project.
						getTasks.execute(projectsList.get(arg2).id);

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		new GetProjects().execute("");
	}

	class Project {
		String name;
		int id;
	}

	class Task {
		String name;
		int id;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.choose_project, menu);
		return true;
	}

	/**
	 * Checks the login time against the shift start and end, then sends the clock-in. It returns
	 * either a marker string or the server's reply, and onPostExecute turns that into a dialog or
	 * a toast.
	 */
	private class EmployeeLoginEntry extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses the dialog last created by GetProjects or GetTasks; only its title and
			// message are changed here.
			pDialog.setTitle("Storing Login Time....");
			pDialog.setMessage("Please wait");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			StringBuilder sb = null;
			URL url;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"HH:mm:ss");
			try {
				// All three times are parsed with the same HH:mm:ss pattern, so they fall on the
				// same day and compare purely as times of day.
				Date iDealLoginTime = simpleDateFormat
						.parse(MainActivity.defIntime);

				Date loginTime = simpleDateFormat.parse(intime);
				Date iDealLogoutTime = simpleDateFormat
						.parse(MainActivity.defOutTime);
				// Reformatting gives the time a fixed two-digit form, so for example "9:05:00" is
				// sent as "09:05:00".
				intime = simpleDateFormat.format(loginTime);

				// A positive difference means the login is before the shift start. Example: start
				// 09:00:00 and login 08:40:00 give 1,200,000 ms, which is days 0, hours 0, min 20.
				long difference = iDealLoginTime.getTime()
						- loginTime.getTime();
				long days = difference / (1000 * 60 * 60 * 24);
				long hours = (difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60);
				long min = (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours))
						/ (1000 * 60);
				Log.d("hours", hours + "");
				Log.d("min", min + "");

				// /if login is early and manager is logged then not show
				// dialog
				if (role.equals("supervisor")) {

				}

				// /if manager is not logged.then early login dialog show
				else {
					// Only supervisors skip these checks. A login counts as early only if it is at
					// least 15 minutes before the start: 08:50:00 against 09:00:00 gives min 10,
					// so it falls through to a normal clock-in. A login strictly between start and
					// end counts as late; exactly at the start or after the end is sent normally.
					if (loginTime.before(iDealLoginTime)) {
						if (hours > 0 || min >= 15) {
							return "earlyLogin";
						}
					} else if (loginTime.after(iDealLoginTime)
							&& loginTime.before(iDealLogoutTime)) {
						return "lateLogin";
					}

				}

				// The project and task ids come from the current spinner positions, looked up in
				// the lists filled by the download tasks.
				url = new URL(empLoginLink + "?client_fk=" + client_fk
						+ "&emp_fk=" + emp_fk + "&supervisor=" + supervisor
						+ "&intime=" + intime + "&outtime=" + outtime
						+ "&date=" + date + "&lunch=" + lunch + "&longitude="
						+ longtitude + "&latitude=" + latitude + "&project_fk="
						+ projectsList.get(projectSpinner.getSelectedItemPosition()).id
						+ "&task_fk="
						+ tasksList.get(proTaskSpinner.getSelectedItemPosition()).id);
				Log.d("url", " " + url);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				sb = new StringBuilder();
				// Only the first line of the reply is kept, and onPostExecute compares it as a
				// whole string.
				String line = reader.readLine();
				if (line != null)
					sb.append(line);
				Log.d("echo", sb.toString());
				reader.close();
			} catch (Exception e) {

				e.printStackTrace();
			}
			// sb stays null if anything fails before the reply is read, which produces
			// "exception". The early and late markers return before any request is made, so
			// nothing is sent to the server in those cases.
			return sb == null ? "exception" : sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();

			// Four outcomes: a failure toast that leaves the user on this screen, hand-off to
			// SuperVisor for early or late logins, or a return to MainActivity for every other
			// reply.
			if (result.equals("exception")) {
				Toast t = Toast.makeText(mContext,
						"Unable to store login time. Please try again.", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else if (result.equals("earlyLogin")) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("Overtime Verification:");
				dialog.setMessage("Please Have Your Supervisor Verify Your Overtime.");
				dialog.setCancelable(false);
				dialog.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Forwards everything the supervisor screen needs to finish the
								// clock-in, with "reason" telling it which case applies; longitude
								// is sent under the key "logtitude".
								Intent intent = new Intent(ChooseProject.this,
										SuperVisor.class);

								intent.putExtra("emp_fk", emp_fk);
								intent.putExtra("reason", "earlyLogin");
								intent.putExtra("client_fk", client_fk);
								intent.putExtra("supervisor", supervisor);
								intent.putExtra("intime", intime);
								intent.putExtra("outtime", outtime);
								intent.putExtra("date", date);
								intent.putExtra("lunch", lunch);
								intent.putExtra("logtitude", longtitude);
								intent.putExtra("latitude", latitude);
								intent.putExtra("employeeName", getIntent()
										.getStringExtra("employeeName"));

								// If a spinner position has no matching list entry, the lookup
								// throws and the id falls back to 0 instead of aborting the
								// hand-off.
								try {
									intent.putExtra("project_fk",
											projectsList
													.get(projectSpinner
															.getSelectedItemPosition()).id);
								} catch (Exception e) {
									intent.putExtra("project_fk", 0);
								}

								try {
									intent.putExtra("task_fk", tasksList.get(
											proTaskSpinner
													.getSelectedItemPosition()).id);
								} catch (Exception e) {
									intent.putExtra("task_fk", 0);
								}

								startActivity(intent);
								// Finishing removes this screen, so Back from SuperVisor does not
								// return to project selection.
								finish();

							}

						});
				dialog.show();

			} else if (result.equals("lateLogin")) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("Late Confirmation:");
				dialog.setMessage("Please Have Your Supervisor Clock You In.");
				dialog.setCancelable(false);
				dialog.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(ChooseProject.this,
										SuperVisor.class);
								intent.putExtra("emp_fk", emp_fk);
								// Same hand-off as the early case, except for the reason value.
								intent.putExtra("reason", "lateLogin");
								intent.putExtra("client_fk", client_fk);
								intent.putExtra("supervisor", supervisor);
								intent.putExtra("employeeName", getIntent()
										.getStringExtra("employeeName"));
								intent.putExtra("intime", intime);
								intent.putExtra("outtime", outtime);
								intent.putExtra("date", date);
								intent.putExtra("lunch", lunch);
								intent.putExtra("logtitude", longtitude);
								intent.putExtra("latitude", latitude);

								try {
									intent.putExtra("project_fk",
											projectsList
													.get(projectSpinner
															.getSelectedItemPosition()).id);
								} catch (Exception e) {
									intent.putExtra("project_fk", 0);
								}

								try {
									intent.putExtra("task_fk", tasksList.get(
											proTaskSpinner
													.getSelectedItemPosition()).id);
								} catch (Exception e) {
									intent.putExtra("task_fk", 0);
								}

								startActivity(intent);
								finish();
							}
						});
				dialog.show();

			}

			else if (result.equals("You have already enter login time")) {
				// The 3.5 second delay lets the long toast show before MainActivity opens, and
				// finish removes this screen from the back stack.
				Thread thread = new Thread() {
					public void run() {
						try {
							sleep(3500);
							Intent intent = new Intent(ChooseProject.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				Toast t = Toast.makeText(mContext,
						"You have already enter login time for today",
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				thread.start();
			} else {
				// Any reply other than the duplicate-login text is treated as a successful
				// clock-in.
				Thread thread = new Thread() {
					public void run() {
						try {
							sleep(3500);
							Intent intent = new Intent(ChooseProject.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				Toast t = Toast.makeText(mContext,
						"You Are Clocked In Succesfully", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				thread.start();
			}

		}
	}

	class GetProjects extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {

			// A fresh dialog that cannot be cancelled blocks input until the project list has
			// arrived; EmployeeLoginEntry later reuses it.
			pDialog = new ProgressDialog(mContext);
			pDialog.setTitle("Downloading projects");
			pDialog.setMessage("Please wait....");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			// Both lists are replaced on every run, so a failed download leaves them empty rather
			// than stale.
			projectsList = new ArrayList<Project>();
			projectNames = new ArrayList<String>();
			String jsonString = null;

			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(jsonProjectLink + "?client_fk="
						+ client_fk);

				HttpResponse response = httpClient.execute(httpGet);

				HttpEntity httpEntity = response.getEntity();

				jsonString = EntityUtils.toString(httpEntity);

			} catch (Exception e) {
				// A network failure returns "exception". A JSON error only logs, keeps any
				// projects parsed before it, and returns null like a success.
				return "exception";
			}

			try {
				if (jsonString != null) {
					JSONObject jsonObj = new JSONObject(jsonString);

					// Getting JSON Array
					projectJsonArray = jsonObj.getJSONArray("project");
					// looping through all projects
					for (int i = 0; i < projectJsonArray.length(); i++) {
						JSONObject pro = projectJsonArray.getJSONObject(i);

						Project project = new Project();
						project.name = pro.getString("project");
						project.id = pro.getInt("id");

						projectsList.add(project);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Names are built on the UI thread in list order, which keeps spinner positions
			// aligned with projectsList.
			for (Project p : projectsList) {
				projectNames.add(p.name);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_list_item_1, projectNames);
			adapter.setDropDownViewResource(R.layout.spinner_layout);
			projectSpinner.setAdapter(adapter);
			pDialog.dismiss();
			if ("exception".equals(result)) {
				Toast t = Toast.makeText(mContext, "Unable to download projects", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}

			// Until a project's tasks load, the task spinner holds a single blank entry.
			ArrayList<String> temTask = new ArrayList<String>();
			temTask.add("");

			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
					mContext, android.R.layout.simple_list_item_1, temTask);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			proTaskSpinner.setAdapter(adapter2);

		}

	}

	/**
	 * Runs with the selected project's id as its only parameter.
	 */
	class GetTasks extends AsyncTask<Integer, String, String> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(mContext);
			pDialog.setTitle("Downloading tasks");
			pDialog.setMessage("Please wait.....");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String jsonString = null;
			int project_fk = params[0];
			// Each run replaces the task lists, so tasks from a previously selected project never
			// remain.
			tasksList = new ArrayList<Task>();
			taskNames = new ArrayList<String>();
			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(jsonTaskList + "?client_fk="
						+ client_fk + "&project_fk=" + project_fk);

				HttpResponse response = httpClient.execute(httpGet);

				HttpEntity httpEntity = response.getEntity();

				jsonString = EntityUtils.toString(httpEntity);

			} catch (Exception e) {
				return "exception";
			}

			if (jsonString != null) {
				Log.d("url", "" + jsonTaskList + "?client_fk=" + client_fk
						+ "&project_fk=" + project_fk);
				Log.d("response", jsonString);
				try {
					JSONObject jsonObj = new JSONObject(jsonString);

					// Getting JSON Array
					taskArray = jsonObj.getJSONArray("project");
					// looping through all tasks
					for (int i = 0; i < taskArray.length(); i++) {
						JSONObject pro = taskArray.getJSONObject(i);

						Task task = new Task();
						task.name = pro.getString("task");
						task.id = pro.getInt("id");

						tasksList.add(task);

					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			for (Task t : tasksList) {
				taskNames.add(t.name);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_list_item_1, taskNames);
			adapter.setDropDownViewResource(R.layout.spinner_layout);
			proTaskSpinner.setAdapter(adapter);

			// /Making spinner enable
			if (projectSpinner.getSelectedItemPosition() >= 0) {
				proTaskSpinner.setEnabled(true);
				proTaskSpinner.setClickable(true);
			}

			pDialog.dismiss();
			// On a network failure the spinner has already been given an empty task list, so the
			// user must pick a project again to retry.
			if ("exception".equals(result)) {
				Toast t = Toast.makeText(mContext, "Unable to download tasks", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}

		}

	}

}
