/*
 * Lets the user change a password on the remote server. changePassword checks the entered user id
 * and passwords locally, then a worker thread sends them URL-encoded to the server's
 * change_password.php and reads the reply. A reply containing "ok" makes the entered id the global
 * user, syncs that user, saves the id to preferences, flags a restart and closes the screen. Any
 * other reply, or none, leaves the screen open with no message. The App Indexing client is built
 * in onCreate, started in onStart and ended in onStop, each time with an action from
 * getIndexApiAction.
 */
package com.valmeno.salesdroid;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class ChangePasswordActivity extends AppCompatActivity {

    private Context context = this;

    private MySQLiteHelper helper;

    private TextView tv1;

    private Button btClearDisplay;

    private EditText etStu_userid;

    private EditText etStu_password;

    private EditText etStu_new_password;

    private EditText etStu_confirm_new_password;

    String gmail = "";

    String mPhoneNumber = "";

    String TAG = ChangePasswordActivity.class.getSimpleName();

    // Client for the App Indexing API
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitleTextColor(ContextCompat.getColor(context,R.color.white));
        setSupportActionBar(myToolbar);
        helper = new MySQLiteHelper(this);
        etStu_userid = (EditText) findViewById(R.id.etStu_userid);
        etStu_password = (EditText) findViewById(R.id.etStu_password);
        etStu_new_password = (EditText) findViewById(R.id.etStu_new_password);
        etStu_confirm_new_password = (EditText) findViewById(R.id.etStu_confirm_new_password);
        btClearDisplay = (Button) findViewById(R.id.btClearDisplay);
        tv1 = (TextView) findViewById(R.id.tvRemark);
        gmail = MySQLiteHelper.global_primaryemail;
        mPhoneNumber = MySQLiteHelper.global_phonenumber;

        // The button is passed only to fit the (View) parameter; clearing the four inputs makes
        // the form start blank.
        clearDisplay(btClearDisplay);

        // Hide the keyboard until an EditText is touched
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Empties the user id field and all three password fields; the (View) signature lets the
     * layout wire it to a button as an onClick handler.
     */
    public void clearDisplay(View view) {
        String[] array = getResources().getStringArray(R.array.states);
        etStu_userid.setText("");
        etStu_password.setText("");
        etStu_new_password.setText("");
        etStu_confirm_new_password.setText("");
    }

    /**
     * The checks run in order, and the first one that fails shows a toast and stops: empty user
     * id, new and confirm differing, then current equal to new. Example: current "abc", new "abc"
     * and confirm "abc" pass the second check but are stopped by the third, as are three empty
     * passwords.
     */
    public void changePassword(final View view) {
        if (etStu_userid.getText().toString().isEmpty()) {
            Toast.makeText(context,"Input user id.", Toast.LENGTH_LONG).show();
            return;
        }

        if(!etStu_new_password.getText().toString().equals(
                etStu_confirm_new_password.getText().toString())) {
            Toast.makeText(context,"New passwords are not equal.", Toast.LENGTH_LONG).show();
            return;
        }

        if(etStu_password.getText().toString().equals(
                etStu_new_password.getText().toString())) {
            Toast.makeText(context,"Current and new passwords are equal.", Toast.LENGTH_LONG).show();
            return;
        }

        // The request runs off the main thread because network calls are not allowed on it; the
        // EditText values are read inside run(), when the thread executes.
        Thread thread = new Thread (new Runnable() {
            @Override
            public void run() {
                URL url = null;

                // Each value is encoded as UTF-8 form data, so a user id "a b&c" is sent as
                // "a+b%26c" and cannot split the query string.
                try {
                    url = new URL(MySQLiteHelper.WEBSERVER_URL + "change_password.php?"
                            + "stu_userid=" + URLEncoder.encode(etStu_userid.getText().toString(), "utf-8")
                            + "&stu_password=" + URLEncoder.encode(etStu_password.getText().toString(), "utf-8")
                            + "&stu_new_password=" + URLEncoder.encode(etStu_new_password.getText().toString(), "utf-8")
                    );
                } catch (MalformedURLException e) {
                    Log.e(TAG,"URL Connection Error: " + url, e);
                } catch (UnsupportedEncodingException ex) {
                    Log.e(TAG,ex.getMessage());
                }
                HttpHandler sh = new HttpHandler();
                // The query string carries the passwords, so only the endpoint is logged
                Log.i(TAG, "url: " + MySQLiteHelper.WEBSERVER_URL + "change_password.php");
                String jsonStr = sh.makeServiceCall(url.toString());
                Log.i(TAG, "Response from url: " + jsonStr);
                // Success is decided by a substring test on the reply; a null reply is skipped.
                if (jsonStr != null) {
                    if (jsonStr.contains("ok")) {
                        // The id is stored in the global before the calls below, which receive
                        // only the context.
                        MySQLiteHelper.global_userid = etStu_userid.getText().toString();
                        SyncActivity.remoteSyncUser(context, true);
                        MySharedPreferences.setPrefGlobal_userid(context);
                        MySQLiteHelper.global_restart_required=true;
                        finish(); // close changePassword activity
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * Builds a VIEW action with completed status describing this page; onStart and onStop both
     * call it, so the start and end calls pass matching actions.
     */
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

        // The client connects before the indexing start call, and in onStop the end call comes
        // before disconnect, so both calls run while connected.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
