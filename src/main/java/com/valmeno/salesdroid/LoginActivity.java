/*
 * Signs a user in against the web server and, on success, makes that user the app's current one.
 * onCreate binds the user id and password fields, and loginUser sends them as a query on a
 * background thread. A response containing "ok" sets MySQLiteHelper.global_userid, triggers a
 * remote user sync, persists the id through MySharedPreferences, flags a restart and closes the
 * screen. The registration and password-change handlers only open RegActivity or
 * ChangePasswordActivity. An app-indexing client is built in onCreate, then connected and
 * disconnected around onStart and onStop.
 */
package com.valmeno.salesdroid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.utils.HttpHandler;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class LoginActivity extends AppCompatActivity {

	private Context context = this;
	private EditText etStu_userid, etStu_password;
	private TextView tv1;
	private MySQLiteHelper helper;
	private GoogleApiClient client;
	
	String gmail="";
	String TAG = "LoginActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(context,R.color.white));
		setSupportActionBar(toolbar);

		this.helper = new MySQLiteHelper(this);

		etStu_userid = (EditText)findViewById(R.id.etStu_userid);
		etStu_password = (EditText)findViewById(R.id.etStu_password);

		tv1 = (TextView) findViewById(R.id.tvRemark);
		
		// clearDisplay ignores its argument, so any view can be passed here to empty both fields.
		clearDisplay(tv1);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Built here but connected only in onStart, so the client exists before the first
		// lifecycle call that uses it.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	public void clearDisplay(View v) {
		etStu_userid.setText("");
		etStu_password.setText("");
	}
	
	public void registerUser(View v) {
		Intent intent = new Intent(this, RegActivity.class);
		startActivityForResult(intent, 42);
	}
	
	public void loginUser(View v) {
		// Network operations must not run on the main thread.
		Thread t = new Thread(new Runnable(){
			public void run(){

				URL url = null;
				try {
					Log.i(TAG, "loginUser(). " + "etStu_userid.getText().toString(): " + etStu_userid.getText().toString());
					// URLEncoder turns reserved characters into escapes, so an id such as "a&b" is
					// sent as "a%26b" and cannot split the query into extra parameters.
					url = new URL(MySQLiteHelper.WEBSERVER_URL + "login.php?stu_userid=" + URLEncoder.encode(etStu_userid.getText().toString(),"utf-8")
							+ "&stu_password=" + URLEncoder.encode(etStu_password.getText().toString(),"utf-8") );
				} catch (MalformedURLException e) {
					Log.e(TAG, "loginUser(). " + "MalformedURLException URL Connection Error: " + url, e);
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, "loginUser(). " + "UnsupportedEncodingException " + e.getMessage());
				} catch (Exception e) {
					Log.e(TAG, "loginUser(). " + "Exception " + e.getMessage());
				}

				HttpHandler sh = new HttpHandler();

				String response = "";
				try {
					Log.i(TAG, "loginUser(). " + "url: " + MySQLiteHelper.WEBSERVER_URL + "login.php");
					response = sh.makeServiceCall(url.toString());
					Log.i(TAG, "loginUser(). " + "Response from url: " + response);
				} catch(Exception e) {
					Log.e(TAG, "loginUser(). " + "Exception " + e.getMessage());
				}

				// A response counts as success if it contains "ok" anywhere. A null or
				// non-matching response leaves the screen open and changes no state.
				if( response != null && response.contains("ok") ) {
					// global_userid is set before setPrefGlobal_userid, which reads this static to
					// decide what to store; that call also saves whatever global_location
					// currently holds.
					MySQLiteHelper.global_userid = etStu_userid.getText().toString();
					SyncActivity.remoteSyncUser(context, true);
					MySharedPreferences.setPrefGlobal_userid(context);
					MySQLiteHelper.global_restart_required = true;

					finish();
				}
			}
		});
		t.start();
	}
	
	public void changePassword(View v) {
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		startActivityForResult(intent, 49);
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

		// The indexing action is ended while the client is still connected, mirroring the
		// connect-then-start order in onStart.
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

}
