/*
 * Registers a new user on the web server and, when the server accepts, stores the same user in the
 * local database and makes it current. onCreate binds five input fields and, through clearDisplay,
 * prefills email from MySQLiteHelper.global_primaryemail and location with "1". saveUser sends all
 * five as an encoded query on a background thread. On a response containing "ok" it builds a User
 * from the entered values plus fixed defaults and adds it through MySQLiteHelper. It then sets the
 * global user id and location, persists them with MySharedPreferences, flags a restart and closes.
 * The app-indexing client follows the same onStart and onStop pairing as LoginActivity.
 */
package com.valmeno.salesdroid;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.User;
import com.valmeno.salesdroid.utils.HttpHandler;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class RegActivity extends AppCompatActivity {

	private Context context = this;
	private EditText etStu_userid, etStu_password, etStu_email, etStu_location, etStu_salescode;
	private Button btClearDisplay;
	private TextView tv1;
	private MySQLiteHelper helper;
	private GoogleApiClient client;
	
	String gmail="", mPhoneNumber="";
	String TAG = "RegActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(context,R.color.white));
		setSupportActionBar(toolbar);

		this.helper = new MySQLiteHelper(this);

		etStu_userid = (EditText)findViewById(R.id.etStu_userid);
		etStu_password = (EditText)findViewById(R.id.etStu_password);
		etStu_email = (EditText)findViewById(R.id.etStu_new_password);
		etStu_location = (EditText)findViewById(R.id.etStu_confirm_new_password);
		etStu_salescode = (EditText)findViewById(R.id.etStu_salescode);
		btClearDisplay = (Button)findViewById(R.id.btClearDisplay);
		tv1 = (TextView) findViewById(R.id.tvRemark);
		
		// Read once here from the statics, so clearDisplay can restore the email field from this
		// copy.
		gmail = MySQLiteHelper.global_primaryemail;
		mPhoneNumber = MySQLiteHelper.global_phonenumber;

		// Called at start so the fields hold their default values before the user types.
		clearDisplay(btClearDisplay);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
	
	public void clearDisplay(View v) {
	    Resources res = getResources();
        String[] itemsOnSpinner = res.getStringArray(R.array.states);
		
		etStu_userid.setText("");
		etStu_password.setText("");
		etStu_email.setText(gmail);
		// Location defaults to "1" for every new registration unless the user edits it.
		etStu_location.setText("1");
		etStu_salescode.setText("");
	}
	
	public void saveUser(View v) {
		// Network operations must not run on the main thread.
		Thread t = new Thread(new Runnable(){
			public void run(){

				URL url = null;
				try {
					// Each value is URL-encoded, so characters such as & or = in a field cannot
					// break the query string.
					url = new URL(MySQLiteHelper.WEBSERVER_URL + "insertUser.php?stu_userid=" + URLEncoder.encode(etStu_userid.getText().toString(),"utf-8")
										+ "&stu_password=" + URLEncoder.encode(etStu_password.getText().toString(),"utf-8")
										+ "&stu_email=" + URLEncoder.encode(etStu_email.getText().toString(),"utf-8")
										+ "&stu_location=" + URLEncoder.encode(etStu_location.getText().toString(),"utf-8")
										+ "&stu_salescode=" + URLEncoder.encode(etStu_salescode.getText().toString(),"utf-8") );
				} catch (MalformedURLException e) {
					Log.e(TAG, "URL Connection Error: " + url, e);
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, e.getMessage());
				}

				HttpHandler sh = new HttpHandler();

				Log.i(TAG, "url: " + MySQLiteHelper.WEBSERVER_URL + "insertUser.php");
				String response = sh.makeServiceCall(url.toString());
				Log.i(TAG, "Response from url: " + response);

				// Only a response containing "ok" stores anything locally; otherwise the screen
				// stays open with the entered values.
				if( response.contains("ok") ) {
					User user = new User();
					user.setStu_userid(etStu_userid.getText().toString());
					user.setStu_password(etStu_password.getText().toString());
					user.setStu_salescode(etStu_salescode.getText().toString());
					// Sales name is copied from the sales code field, so both hold the same
					// entered text.
					user.setStu_salesname(etStu_salescode.getText().toString());
					user.setStu_phone("");
					user.setStu_region("");
					user.setStu_email(etStu_email.getText().toString());
					// Every self-registered user gets price code "3" and user type "C". Phone,
					// region, comments and customer number start empty.
					user.setStu_pricecode("3");
					user.setStu_comments("");
					user.setStu_location(etStu_location.getText().toString());
					user.setStu_custno("");
					user.setStu_username(etStu_userid.getText().toString());
					// The confirmation email comes from the global static, not from a form field.
					user.setStu_confirmemail(MySQLiteHelper.global_confirmemail);
					user.setStu_usertype("C");

					helper.addUser(user);

					// The user is read back after the insert only to log that the row can be found
					// by user id.
					User user_post = helper.getUser(etStu_userid.getText().toString());
					Log.i(TAG, "Check after updating: " + user_post.getStu_userid());

					// Both statics must be set before setPrefGlobal_userid, which persists exactly
					// these two values.
					MySQLiteHelper.global_userid = etStu_userid.getText().toString();
					MySQLiteHelper.global_location = etStu_location.getText().toString();
					MySharedPreferences.setPrefGlobal_userid(context);
					MySQLiteHelper.global_restart_required = true;

					finish();
				}
			}
		});
		t.start();
	}
	
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("Reg Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();

		// end is called while the client is still connected; disconnect follows.
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

}
