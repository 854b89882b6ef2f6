/*
 * Collects a four-digit supervisor code on an on-screen keypad, checks it with a web service, and
 * then records an employee's clock-in or clock-out time with a second request. onCreate copies the
 * employee, client, times, location and reason from the launching Intent into fields that all the
 * background tasks share. Pressing enter with four digits runs CheckSuperVisorCode. Its result and
 * the reason field decide whether an overtime question is asked, and which of EmployeeLoginEntry
 * or EmployeeLogoutEntry starts with which times. Each entry task rounds its time to a quarter
 * hour, sends a query string, reports with a toast and returns to MainActivity after a pause.
 */
package clock.in.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the state shared by the keypad listeners and the three tasks; everything runs in
 * main-thread callbacks except the doInBackground methods and the delayed return threads.
 */
public class SuperVisor extends Activity{
ImageView backButton;
/**
 * Keys are named by the digit or action they perform, but onCreate binds them to view ids with a
 * different numbering: iv7 to imageView1, iv1 to imageView7, iv0 to imageView11 and ivdel to
 * imageView10.
 */
ImageView iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8,iv9,iv10,iv0,ivclear,iventer,ivdel;
Context mContext;
EditText ed;
/**
 * Created only in CheckSuperVisorCode.onPreExecute and reused by both entry tasks. This works
 * because entry tasks are only started from the check task's onPostExecute, after the dialog
 * exists.
 */
ProgressDialog pDialog;
/**
 * reason selects the branch in CheckSuperVisorCode.onPostExecute, and only earlyLogin, lateLogout
 * or lateLogin lead to a request. typeOfLogout is written both from the check result and by the
 * EmployeeLogoutEntry constructor.
 */
String txt,reason,emp_fk,typeOfLogout,client_fk,supervisor,employeeName;
String empLoginLink="http://admin.timesheet.example/service/addEmpDetail.php";
String checkSupervisorLink="http://admin.timesheet.example/service/superVisorChk.php";
/**
 * Time strings as passed in the Intent. The entry tasks parse them with the pattern HH:mm:ss, so a
 * value in another shape sends a task down its exception path.
 */
String intime,outtime,date;
/**
 * Sends the employee key and the typed code to the check service and turns the reply into the next
 * step. Any failure becomes the string exception, so onPostExecute can tell it apart from a server
 * reply.
 */
private class CheckSuperVisorCode extends AsyncTask<String, String, String> {
	
	
	
	@Override
	protected void onPreExecute() {
	super.onPreExecute();
	pDialog= new ProgressDialog(mContext);
	// Not cancelable, so the screen stays blocked until a task's onPostExecute dismisses it.
	pDialog.setCancelable(false);
	pDialog.setTitle("Please wait");
	pDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
	URL url = null;
	BufferedReader reader = null;
	StringBuilder builder = null;
	try {
		// The code is read from ed on the background thread and appended as typed. It is always
		// four characters, because enter only starts this task at that length.
		url = new URL(checkSupervisorLink+"?emp_fk="+emp_fk+"&supervisor="+ed.getText().toString());
		// The logged URL leaves out the entered code.
		Log.d("url", " "+checkSupervisorLink+"?emp_fk="+emp_fk);
		URLConnection conn = url.openConnection();
		conn.setDoOutput(true);
		reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		builder = new StringBuilder();
		// Only the first line of the response is kept, so the service's answer must fit on one
		// line.
		String line=reader.readLine();
		if (line!=null){
		builder.append(line);
		}Log.d("echo", builder.toString());
		reader.close();
		} catch (Exception e) {
		// Any failure, from building the URL to reading the reply, returns exception here before
		// builder is used.
		return "exception";
		}
		
		return builder.toString();
	}

	@Override
	protected void onPostExecute(final String result) {
	super.onPostExecute(result);
	pDialog.dismiss();
	// No means the code was rejected. Both cases show a dialog whose Ok button only closes it, and
	// no entry task starts.
	if(result.equals("No") || result.equals("exception")){
	AlertDialog.Builder dialog=new AlertDialog.Builder(mContext);
	dialog.setTitle("Login Error:");
	dialog.setMessage(result.equals("exception") ? "Unable to verify code. Please try again." : "Invalid Login Code!");
	dialog.setCancelable(false);
	dialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
		});
		dialog.show();
	}else{
	// Any other result counts as an accepted code. For an early login, the supervisor chooses
	// which in time is stored.
	if(reason.equals("earlyLogin")){
	final	AlertDialog.Builder dialog=new AlertDialog.Builder(mContext);
		dialog.setMessage("Do You Authorize "+employeeName+" to work overtime?");
		dialog.setTitle("Overtime Verification:");
		dialog.setCancelable(false);
		// Yes is on the negative button and No on the positive one, so the labels and button roles
		// differ. Yes keeps the employee's actual intime.
		dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EmployeeLoginEntry employeeLoginEntry=new EmployeeLoginEntry(client_fk,emp_fk,supervisor,intime,outtime, date,lunch,latitude,logtitude);
				employeeLoginEntry.execute("");
			}});
		dialog.setPositiveButton("No", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No stores the login at MainActivity.defIntime instead of the early time.
				EmployeeLoginEntry employeeLoginEntry=new EmployeeLoginEntry(client_fk,emp_fk,supervisor,MainActivity.defIntime,outtime, date,lunch,latitude,logtitude);
				employeeLoginEntry.execute("");
			}});
		dialog.show();
		
	}else if(reason.equals("lateLogout")){
	// For a late logout, the check result also names the logout type. That value is passed on as
	// the type parameter of the logout request.
	typeOfLogout=result;
	// When the type is otp, the logout is stored at once with the actual out time, and no overtime
	// question is asked.
	if(typeOfLogout.equals("otp")){
		EmployeeLogoutEntry employeeLogoutEntry=new EmployeeLogoutEntry(client_fk,emp_fk,supervisor,intime,outtime, date,lunch,latitude,logtitude,typeOfLogout);
		employeeLogoutEntry.execute("");
	}else{
	final AlertDialog.Builder dialog=new AlertDialog.Builder(mContext);
		dialog.setMessage("Do You Authorize "+employeeName+" to work overtime?");
		dialog.setTitle("Overtime Verification:");
		dialog.setCancelable(false);
		dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes keeps the actual outtime.
				EmployeeLogoutEntry employeeLogoutEntry=new EmployeeLogoutEntry(client_fk,emp_fk,supervisor,intime,outtime, date,lunch,latitude,logtitude,typeOfLogout);
				employeeLogoutEntry.execute("");
			}});
		dialog.setPositiveButton("No", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No stores MainActivity.defOutTime as the out time instead.
				EmployeeLogoutEntry employeeLogoutEntry=new EmployeeLogoutEntry(client_fk,emp_fk,supervisor,intime,MainActivity.defOutTime, date,lunch,latitude,logtitude,typeOfLogout);
				employeeLogoutEntry.execute("");
			}});
		dialog.show();
	}
	}
	else if(reason.equals("lateLogin")){
		// A late login needs no overtime choice and is stored straight away with a null out time.
		// String concatenation in the request writes this as the text null.
		EmployeeLoginEntry employeeLoginEntry=new EmployeeLoginEntry(client_fk,emp_fk,supervisor,intime,null, date,lunch,latitude,logtitude);
		employeeLoginEntry.execute("");
	}
	
	}ed.setText("");
	}
	}
	/**
	 * Only delegates to the default behaviour, which finishes this activity; the back button image
	 * calls it too.
	 */
	@Override
	public void onBackPressed(){
	super.onBackPressed();
	}
	
	/**
	 * Stores a login. Its fields shadow the activity's fields of the same names. It rounds its own
	 * in time up to a quarter hour, sends everything to the login service and returns the first
	 * line of the reply.
	 */
	private class EmployeeLoginEntry extends AsyncTask<String, String, String> {
	
	
	String client_fk,emp_fk,supervisor,intime,outtime,date;
	int lunch;
	double latitude,longtitude;
	
	/**
	 * lat and lng are kept as latitude and longtitude and sent under the latitude and longitude
	 * keys.
	 */
	public EmployeeLoginEntry(String client,String emp,String supervisor,String itime, String outtime,String date,int lunch,double lat,double lng)
	{
	this.client_fk=client;
	this.emp_fk=emp;this.supervisor=supervisor;
	this.intime=itime;
	this.outtime=outtime;
	this.date=date;
	this.lunch=lunch;
	this.latitude=lat;
	this.longtitude=lng;
	}

	@Override
	protected void onPreExecute() {
	super.onPreExecute();
	// Reuses the dialog created by CheckSuperVisorCode, giving it a new title and a message before
	// showing it again.
	pDialog.setTitle("Storing Login Time....");
	pDialog.setMessage("Please wait");
	pDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
	URL url = null;
	BufferedReader reader = null;
	StringBuilder builder = null;
	// A time-only pattern parses into a Date on the epoch day, so only the clock time takes part
	// in the rounding below.
	SimpleDateFormat s=new SimpleDateFormat("HH:mm:ss");
	try {
	// Parsing defIntime first means a malformed default time also ends in the exception result.
	Date iDealLoginTime=s.parse(MainActivity.defIntime);
	Date loginTime=s.parse(intime);
	
	long difference=iDealLoginTime.getTime()-loginTime.getTime();
	long days=difference/(1000*60*60*24);
	long hours=(difference-(1000*60*60*24*days))/(1000*60*60);
	long min=(difference-(1000*60*60*24*days)-(1000*60*60*hours))/(1000*60);
	
	// round the login time up to the next quarter hour
	int minutes=loginTime.getMinutes();
	// Minute 0 is left as it is; 1 to 15 becomes 15, 16 to 30 becomes 30, and 31 to 45 becomes 45.
	// For example, 08:07:42 becomes 08:15:00.
	if(minutes>0 && minutes<=15){
		loginTime.setMinutes(15);
	}
	else if(minutes>15 && minutes<=30){
		loginTime.setMinutes(30);
	}
	else if(minutes>30 && minutes<=45){
		loginTime.setMinutes(45);
	}
	else if(minutes>45){
		// Above 45 the hour goes up and the minutes reset, so 08:52:10 becomes 09:00:00. Date's
		// setters are lenient, so 23:50 becomes hour 24, which rolls over and formats as 00:00:00.
		loginTime.setHours(loginTime.getHours()+1);
		loginTime.setMinutes(0);
	}
	// Seconds are cleared in every case, including exact hours, so 08:00:40 becomes 08:00:00.
	loginTime.setSeconds(0);
	// The rounded value replaces this task's intime, so the request carries the rounded time
	// rather than the Intent's.
	intime=s.format(loginTime);
	
	
	// Values are concatenated as they are. project_fk and task_fk come from the activity fields
	// and are 0 when the Intent had none.
	url = new URL(empLoginLink+"?client_fk="+client_fk+"&emp_fk="+emp_fk+"&supervisor="+supervisor+"&intime="+intime+"&outtime="+outtime+"&date="+date+"&lunch="+lunch+"&longitude="+longtitude+"&latitude="+latitude+"&project_fk="+project_fk+"&task_fk="+task_fk);
	Log.d("url", " "+url);
	 URLConnection conn = url.openConnection();
	conn.setDoOutput(true);
	  reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    builder = new StringBuilder();
	    String line=reader.readLine();
	    if (line!=null){
	    builder.append(line);
	    }Log.d("echo", builder.toString());
	    reader.close();
	} catch (Exception e) {
	e.printStackTrace();
	}
	// builder is only created after the response stream opens. Failures in parsing, URL building
	// or connecting leave it null and give exception.
	return builder==null ? "exception" : builder.toString();
	}

	@Override
	protected void onPostExecute(String result) {
	super.onPostExecute(result);
	pDialog.dismiss();
	// On failure the activity stays open for a retry. The check task has already cleared the
	// keypad text, so the code must be typed again.
	if(result.equals("exception")){
	Toast t = Toast.makeText(mContext,
	"Unable to store login time. Please try again.", Toast.LENGTH_LONG);
	t.setGravity(Gravity.CENTER, 0, 0);
	t.show();
	return;
	}
	// Waits 3.5 seconds so the toast can be read, then opens MainActivity and finishes this
	// activity.
	Thread thread = new Thread()
	{
	    @Override
	    public void run() {
	        try {
	            Thread.sleep(3500);
	            Intent intent=new Intent(SuperVisor.this,MainActivity.class);
		startActivity(intent);
		finish();
	        } catch (Exception e) {
	            e.printStackTrace();     
	        }
	    }
	};
	// Only the exact reply You have already enter login time selects the duplicate message. Any
	// other reply is shown as a successful clock-in.
	Toast t = Toast.makeText(mContext,
	result.equals("You have already enter login time") ? "You have already enter login time for today" : "You Are Clocked In Succesfully", Toast.LENGTH_SHORT);
	t.setGravity(Gravity.CENTER, 0, 0);
	t.show();
	thread.start();

	}
	}
	
	
	/**
	 * Stores a logout. It works like EmployeeLoginEntry, but it rounds the out time down to a
	 * quarter hour and adds the logout type to the request.
	 */
	private class EmployeeLogoutEntry extends AsyncTask<String, String, String> {
	
	String client_fk,emp_fk,supervisor,intime,outtime,date;
	int lunch;
	double latitude,logtitude;
	
	/**
	 * type is not kept in the task. It is copied into the activity's typeOfLogout, and the URL
	 * reads that field when doInBackground builds the request.
	 */
	public EmployeeLogoutEntry(String client,String emp,String supervisor,String itime, String outtime,String date,int lunch,double lat,double lng,String type)
	{
	this.client_fk=client;
	this.emp_fk=emp;this.supervisor=supervisor;
	Log.d("employee fk in logout entry class", emp_fk);
	this.intime=itime;
	this.outtime=outtime;
	this.date=date;
	this.lunch=lunch;
	this.latitude=lat;
	this.logtitude=lng;typeOfLogout=type;
	}

	@Override
	protected void onPreExecute() {
	super.onPreExecute();
	pDialog.setTitle("Storing Logout Time....");
	pDialog.setMessage("Please wait");
	pDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
	URL url = null;
	BufferedReader reader = null;
	StringBuilder builder = null;
	SimpleDateFormat s=new SimpleDateFormat("HH:mm:ss");
	try {
	String iDealLogoutTimeStrig="10:00:00";
	Date iDealLogoutTime=s.parse(iDealLogoutTimeStrig);
	// Only outtime is rounded; intime is sent exactly as received.
	Date logoutTime=s.parse(outtime);
	
	long difference=logoutTime.getTime()-iDealLogoutTime.getTime();
	Log.d("diffenece", ""+difference);
	
	long days=difference/(1000*60*60*24);
	long hours=(difference-(1000*60*60*24*days))/(1000*60*60);
	long min=(difference-(1000*60*60*24*days)-(1000*60*60*hours))/(1000*60);
	
	// round the logout time down to a quarter hour
	int minutes=logoutTime.getMinutes();
	// Exact quarters (0, 15, 30, 45) are left alone, and other minutes drop to the quarter below.
	// For example, 17:38:20 becomes 17:30:00 and 17:59:05 becomes 17:45:00.
	if(minutes>0 && minutes<15){
		logoutTime.setMinutes(0);
	}
	else if(minutes>15 && minutes<30){
		logoutTime.setMinutes(15);
	}
	else if(minutes>30 && minutes<45){
		logoutTime.setMinutes(30);
	}
	else if(minutes>45){
		logoutTime.setMinutes(45);
	}
	// Seconds are cleared even when the minutes were already on a quarter, so 17:15:30 becomes
	// 17:15:00.
	logoutTime.setSeconds(0);
	outtime=s.format(logoutTime);
	// typeOfLogout here is the activity field set in the constructor, sent as the type parameter.
	url = new URL(empLogoutLink+"?client_fk="+client_fk+"&emp_fk="+emp_fk+"&supervisor="+supervisor+"&intime="+intime+"&outtime="+outtime+"&date="+date+"&lunch="+lunch+"&longitude="+logtitude+"&latitude="+latitude+"&type="+typeOfLogout);
	Log.d("url", ""+url);
	 URLConnection conn = url.openConnection();
	conn.setDoOutput(true);
	  reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    builder = new StringBuilder();
	    String line=reader.readLine();
	    if (line!=null){
	    builder.append(line);
	    }Log.d("echo", builder.toString());
	    reader.close();
	} catch (Exception e) {
	e.printStackTrace();
	}
	return builder==null ? "exception" : builder.toString();
	}

	@Override
	protected void onPostExecute(String result) {
	super.onPostExecute(result);
	pDialog.dismiss();
	if(result.equals("exception")){
	Toast t = Toast.makeText(mContext,
	"Unable to store logout time. Please try again.", Toast.LENGTH_LONG);
	t.setGravity(Gravity.CENTER, 0, 0);
	t.show();
	return;
	}
	Thread thread = new Thread()
	{
	    @Override
	    public void run() {
	        try {
	            Thread.sleep(3500);
	            Intent intent=new Intent(SuperVisor.this,MainActivity.class);
		startActivity(intent);
		finish();
	        } catch (Exception e) {
	            e.printStackTrace();     
	        }
	    }
	};
	// Unlike the login task, every reply other than exception is shown as a successful clock-out.
	Toast t = Toast.makeText(mContext,
	"You Are Clocked Out Succesfully", Toast.LENGTH_LONG);
	t.setGravity(Gravity.CENTER, 0, 0);
	t.show();
	thread.start();

	}
	}
	
	/**
	 * Location read from the Intent; missing extras default to 0.0. The extra key is logtitude, so
	 * the sender must use that same spelling.
	 */
	double latitude, logtitude;
	int lunch;
	/**
	 * Used only by EmployeeLogoutEntry; the other endpoints are declared at the top of the class.
	 */
	String empLogoutLink="http://admin.timesheet.example/service/logoutTime.php";
	int project_fk,task_fk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before content is added, which is why it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_early_late);
		// Everything the tasks need is copied from the Intent once here. Absent string extras stay
		// null.
		Intent intent=getIntent();
		emp_fk=intent.getStringExtra("emp_fk");
		reason=intent.getStringExtra("reason");
		client_fk=intent.getStringExtra("client_fk");
		supervisor=intent.getStringExtra("supervisor");
		intime = intent.getStringExtra("intime");
		outtime = intent.getStringExtra("outtime");
		date = intent.getStringExtra("date");
		// Missing int extras fall back to 0, which is also what project_fk and task_fk send in
		// that case.
		lunch = intent.getIntExtra("lunch", 0);
		latitude = intent.getDoubleExtra("latitude", 0);
		logtitude = intent.getDoubleExtra("logtitude", 0);
		employeeName = intent.getStringExtra("employeeName");
		project_fk=intent.getIntExtra("project_fk", 0);
		task_fk=intent.getIntExtra("task_fk", 0);
// The inner tasks and listeners use mContext for their dialogs and toasts.
mContext=this;
ed=(EditText)findViewById(R.id.et1);
iv7=(ImageView)findViewById(R.id.imageView1);
iv8=(ImageView)findViewById(R.id.imageView2);
iv9=(ImageView)findViewById(R.id.imageView3);
iv4=(ImageView)findViewById(R.id.imageView4);
iv5=(ImageView)findViewById(R.id.imageView5);
iv6=(ImageView)findViewById(R.id.imageView6);
iv1=(ImageView)findViewById(R.id.imageView7);
iv2=(ImageView)findViewById(R.id.imageView8);
iv3=(ImageView)findViewById(R.id.imageView9);
iv0=(ImageView)findViewById(R.id.imageView11);
ivclear=(ImageView)findViewById(R.id.imageView12);
iventer=(ImageView)findViewById(R.id.imageView13);
ivdel=(ImageView)findViewById(R.id.imageView10);
backButton=(ImageView)findViewById(R.id.backButton);
backButton.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		onBackPressed();
	}
	});
// Tapping the field hides the soft keyboard, so the on-screen keypad is the way to enter digits.
ed.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View arg0) {
	InputMethodManager im =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		im.hideSoftInputFromWindow(ed.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
});

// Each digit key handles both halves of a touch. On ACTION_DOWN it appends its digit, shown
// through MyTransformation, when fewer than four characters are present. On ACTION_UP it waits 100
// ms and then masks the whole text with PasswordTransformationMethod.
iv0.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	try {
	// This pause runs on the UI thread and delays the switch to the masked view after release.
	Thread.sleep(100);
	} catch (InterruptedException e) {
					e.printStackTrace();
				}
	String pass = ed.getText().toString();
				// Setting the text to itself with the new transformation redraws it. The caret is
				// then moved back to the end, because setText places it at the start.
				ed.setText(pass);
				ed.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ed.setSelection(ed.getText().length());
				}
	
	if(event.getAction()==MotionEvent.ACTION_DOWN){
	txt=ed.getText().toString();
	// At four characters nothing is appended; the text is masked and a toast is shown. The keypad
	// therefore never grows the field past four.
	if(txt.length()<4){
	ed.setTransformationMethod(new MyTransformation());
	ed.setText(txt+"0");
	ed.setSelection(ed.getText().length());
	
	}else{
	ed.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					ed.setSelection(ed.getText().length());
					Toast t = Toast.makeText(mContext,
							"Four Characters Only", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
	}
	}iv0.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);return true;
	
	}});


// Returning true consumes ACTION_DOWN, which lets the later ACTION_UP reach this listener.
// setSelected is true only while the latest action is ACTION_DOWN, so the key looks pressed during
// the touch.
iv1.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	try {
	Thread.sleep(100);
	} catch (InterruptedException e) {
					e.printStackTrace();
				}
	String pass = ed.getText().toString();
				ed.setText(pass);
				ed.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ed.setSelection(ed.getText().length());
				}
	
	if(event.getAction()==MotionEvent.ACTION_DOWN){
	// Unlike iv0, this key also sets MyTransformation before the length check. A full field
	// briefly switches to it and is then masked again.
	ed.setTransformationMethod(new MyTransformation());
	txt=ed.getText().toString();
	if(txt.length()<4){
	ed.setTransformationMethod(new MyTransformation());
	// txt was captured before the append, so for example 12 becomes 121.
	ed.setText(txt+"1");
	ed.setSelection(ed.getText().length());
	
	}else{
	ed.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					ed.setSelection(ed.getText().length());
					Toast t = Toast.makeText(mContext,
							"Four Characters Only", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
	}
	}iv1.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);return true;
	
	}});

iv2.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	try {
	Thread.sleep(100);
	} catch (InterruptedException e) {
					e.printStackTrace();
				}
	String pass = ed.getText().toString();
				ed.setText(pass);
				ed.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ed.setSelection(ed.getText().length());
				}
	
	if(event.getAction()==MotionEvent.ACTION_DOWN){
	ed.setTransformationMethod(new MyTransformation());
	txt=ed.getText().toString();
	if(txt.length()<4){
	ed.setTransformationMethod(new MyTransformation());
	ed.setText(txt+"2");
	ed.setSelection(ed.getText().length());
	
	}else{
	ed.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					ed.setSelection(ed.getText().length());
					Toast t = Toast.makeText(mContext,
							"Four Characters Only", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
	}
	}iv2.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);return true;
	
	}});

iv3.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	try {
	Thread.sleep(100);
	} catch (InterruptedException e) {
					e.printStackTrace();
				}
	String pass = ed.getText().toString();
				ed.setText(pass);
				ed.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ed.setSelection(ed.getText().length());
				}
	
	if(event.getAction()==MotionEvent.ACTION_DOWN){
	ed.setTransformationMethod(new MyTransformation());
	txt=ed.getText().toString();
	if(txt.length()<4){
	ed.setTransformationMethod(new MyTransformation());
	ed.setText(txt+"3");
	ed.setSelection(ed.getText().length());
	
	}else{
	ed.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					ed.setSelection(ed.getText().length());
					Toast t = Toast.makeText(mContext,
							"Four Characters Only", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
	}
	}iv3.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);return true;
	
	}});

iv4.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	try {
	Thread.sleep(100);
	} catch (InterruptedException e) {
					e.printStackTrace();
				}
	String pass = ed.getText().toString();
				ed.setText(pass);
				ed.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ed.setSelection(ed.getText().length());
				}
	
	if(event.getAction()==MotionEvent.ACTION_DOWN){
	ed.setTransformationMethod(new MyTransformation());
	txt=ed.getText().toString();
	if(txt.length()<4){
	ed.setTransformationMethod(new MyTransformation());
	ed.setText(txt+"4");
	ed.setSelection(ed.getText().length());
	
	}else{
	ed.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					ed.setSelection(ed.getText().length());
					Toast t = Toast.makeText(mContext,
							"Four Characters Only", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
	}
	}iv4.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);return true;
	
	}});

iv5.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	try {
	Thread.sleep(100);
	} catch (InterruptedException e) {
					e.printStackTrace();
				}
	String pass = ed.getText().toString();
				ed.setText(pass);
				ed.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ed.setSelection(ed.getText().length());
				}
	
	if(event.getAction()==MotionEvent.ACTION_DOWN){
	ed.setTransformationMethod(new MyTransformation());
	txt=ed.getText().toString();
	if(txt.length()<4){
	ed.setTransformationMethod(new MyTransformation());
	ed.setText(txt+"5");
	ed.setSelection(ed.getText().length());
	
	}else{
	ed.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					ed.setSelection(ed.getText().length());
					Toast t = Toast.makeText(mContext,
							"Four Characters Only", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
	}
	}iv5.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);return true;
	
	}});

iv6.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	try {
	Thread.sleep(100);
	} catch (InterruptedException e) {
					e.printStackTrace();
				}
	String pass = ed.getText().toString();
				ed.setText(pass);
				ed.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ed.setSelection(ed.getText().length());
				}
	
	if(event.getAction()==MotionEvent.ACTION_DOWN){
	ed.setTransformationMethod(new MyTransformation());
	txt=ed.getText().toString();
	if(txt.length()<4){
	ed.setTransformationMethod(new MyTransformation());
	ed.setText(txt+"6");
	ed.setSelection(ed.getText().length());
	
	}else{
	ed.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					ed.setSelection(ed.getText().length());
					Toast t = Toast.makeText(mContext,
							"Four Characters Only", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
	}
	}iv6.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);return true;
	
	}});

iv7.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	try {
	Thread.sleep(100);
	} catch (InterruptedException e) {
					e.printStackTrace();
				}
	String pass = ed.getText().toString();
				ed.setText(pass);
				ed.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ed.setSelection(ed.getText().length());
				}
	
	if(event.getAction()==MotionEvent.ACTION_DOWN){
	ed.setTransformationMethod(new MyTransformation());
	txt=ed.getText().toString();
	if(txt.length()<4){
	ed.setTransformationMethod(new MyTransformation());
	ed.setText(txt+"7");
	ed.setSelection(ed.getText().length());
	
	}else{
	ed.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					ed.setSelection(ed.getText().length());
					Toast t = Toast.makeText(mContext,
							"Four Characters Only", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
	}
	}iv7.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);return true;
	
	}});

iv8.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	try {
	Thread.sleep(100);
	} catch (InterruptedException e) {
					e.printStackTrace();
				}
	String pass = ed.getText().toString();
				ed.setText(pass);
				ed.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ed.setSelection(ed.getText().length());
				}
	
	if(event.getAction()==MotionEvent.ACTION_DOWN){
	ed.setTransformationMethod(new MyTransformation());
	txt=ed.getText().toString();
	if(txt.length()<4){
	ed.setTransformationMethod(new MyTransformation());
	ed.setText(txt+"8");
	ed.setSelection(ed.getText().length());
	
	}else{
	ed.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					ed.setSelection(ed.getText().length());
					Toast t = Toast.makeText(mContext,
							"Four Characters Only", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
	}
	}iv8.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);return true;
	
	}});

iv9.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	try {
	Thread.sleep(100);
	} catch (InterruptedException e) {
					e.printStackTrace();
				}
	String pass = ed.getText().toString();
				ed.setText(pass);
				ed.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ed.setSelection(ed.getText().length());
				}
	
	if(event.getAction()==MotionEvent.ACTION_DOWN){
	ed.setTransformationMethod(new MyTransformation());
	txt=ed.getText().toString();
	if(txt.length()<4){
	ed.setTransformationMethod(new MyTransformation());
	ed.setText(txt+"9");
	ed.setSelection(ed.getText().length());
	
	}else{
	ed.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					ed.setSelection(ed.getText().length());
					Toast t = Toast.makeText(mContext,
							"Four Characters Only", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
	}
	}iv9.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);return true;
	
	}});


// Delete acts only on ACTION_UP and removes the last character. An empty field stays empty.
ivdel.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {

	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	txt=ed.getText().toString();
	if(txt.length()>0){
	txt=txt.substring(0, txt.length() - 1);
	}
	ed.setText(txt);
	// The caret is moved back to the end after setText, so later appends and deletes stay at the
	// tail.
	ed.setSelection(ed.getText().length());
	}ivdel.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);return true;
	
	}});

// Enter starts the check only when ACTION_UP arrives with exactly four characters. With fewer it
// shows a toast on release, and with more it does nothing.
iventer.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {

	// The highlight is set before the length test, so the key gives pressed feedback even when the
	// code is short.
	iventer.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);
	if(ed.getText().length()==4){
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	// A new task object is created on each press, because an AsyncTask instance can execute only
	// once.
	new CheckSuperVisorCode().execute("");
	}
	}
	else if(ed.getText().length()<4 && event.getAction()==MotionEvent.ACTION_UP){
	Toast t = Toast.makeText(mContext,
	"Four Characters Required", Toast.LENGTH_SHORT);
	t.setGravity(Gravity.CENTER, 0, 0);
	t.show();
	}return true;
	
	}});
	
	
// Clear empties the whole field on release; unlike delete, it ignores how many characters are
// present.
ivclear.setOnTouchListener(new OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {

	ivclear.setSelected(event.getAction()==MotionEvent.ACTION_DOWN);
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
	ed.setText("");
	}return true;
	
	}});

	}

}
