/*
 * Shows one user record as thirteen text fields and lets the operator find, create, save, delete
 * or sync user records through MySQLiteHelper, and call, email or text the user on screen.
 * onCreate binds the fields and loads the user whose id is in MySQLiteHelper.global_userid.
 * onStart reloads currentUserId from the database whenever the activity becomes visible, so on
 * first launch the record is loaded twice. A pick returned from FindActivity replaces
 * currentUserId. The mode field decides whether saveRecord inserts or updates, and currentUser is
 * the object that deleteRecord removes.
 */
package com.valmeno.salesdroid;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.User;

public class UserActivity extends AppCompatActivity {
    private EditText etStu_userid, etStu_password, etStu_salescode, etStu_salesname;
    private EditText etStu_phone, etStu_region, etStu_email, etStu_pricecode, etStu_comments;
    private EditText etStu_location, etStu_custno, etStu_username, etStu_confirmemail;

    private TextView tvRemark;

    private MySQLiteHelper helper;

    /**
     * Request code for FindActivity, matched in onActivityResult; the sync screen uses the literal
     * 41 instead.
     */
    private final int REQUEST_USERID = 11;
    /**
     * Set when the activity object is built, so it is the activity itself; getColor and the call
     * intent in callUser go through it.
     */
    private Context context = this;
    /**
     * "NEW" makes saveRecord call addUser; any other value makes it call updateUser. Only
     * newRecord sets "NEW"; saveRecord and deleteRecord set it back to "VIEW".
     */
    private String mode = "VIEW";
    /**
     * Id of the record on screen. It starts as the global user id, which may be null, and is
     * replaced by the id FindActivity returns.
     */
    private String currentUserId = null;
    /**
     * Last User loaded or built by saveRecord. newRecord does not reset it, so until the next save
     * it still holds the record shown before the form was cleared.
     */
    private User currentUser = null;

    /**
     * Created anew by each smsUser call and read later by that dialog's Send listener, so it must
     * outlive the method call.
     */
    private EditText input;

    private String TAG = "UserActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        setSupportActionBar(toolbar);

        etStu_userid = (EditText) findViewById(R.id.etStu_userid);
        etStu_password = (EditText) findViewById(R.id.etStu_password);
        etStu_salescode = (EditText) findViewById(R.id.etStu_salescode);
        etStu_salesname = (EditText) findViewById(R.id.etStu_salesname);

        etStu_phone = (EditText) findViewById(R.id.etStu_phone);
        etStu_region = (EditText) findViewById(R.id.etStu_region);
        // Bound to the view with id etStu_new_password. fillDisplay, saveRecord and sendEmail all
        // treat it as the email field.
        etStu_email = (EditText) findViewById(R.id.etStu_new_password);
        etStu_pricecode = (EditText) findViewById(R.id.etStu_pricecode);
        etStu_comments = (EditText) findViewById(R.id.etStu_comments);

        // Bound to the view with id etStu_confirm_new_password, while fillDisplay and saveRecord
        // treat it as the location field.
        etStu_location = (EditText) findViewById(R.id.etStu_confirm_new_password);
        etStu_custno = (EditText) findViewById(R.id.etStu_custno);
        etStu_username = (EditText) findViewById(R.id.etStu_username);
        etStu_confirmemail = (EditText) findViewById(R.id.etStu_confirmemail);

        tvRemark = (TextView) findViewById(R.id.tvRemark);

        helper = new MySQLiteHelper(this);

        // keep the soft keyboard from opening automatically
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Total row count from the helper, shown before any record is loaded; onActivityResult
        // refreshes it after a sync.
        tvRemark.setText(helper.countUsers() + " records");

        // show current user
        currentUserId = MySQLiteHelper.global_userid;
        // When no stored user matches, the form stays empty and the count text stays as it is.
        currentUser = helper.getUser(currentUserId);
        if (currentUser != null) {
            fillDisplay(currentUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");

        // Rereads the record from the database rather than reusing currentUser, so edits saved
        // elsewhere while this screen was hidden show up on return.
        if (currentUserId != null) {
            currentUser = helper.getUser(currentUserId);
            if (currentUser != null) {
                fillDisplay(currentUser);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_USERID) {
            if (resultCode == RESULT_OK) {
                // FindActivity puts the chosen id in the "result" extra.
                currentUserId = data.getStringExtra("result");
                // Clears first, so any field the loaded User leaves unset does not keep the
                // previous record's text.
                clearDisplay();
                currentUser = helper.getUser(currentUserId);
                fillDisplay(currentUser);
            }
        } else if (requestCode == 41) {
            // Runs for any result code from SyncActivity, so the count and toast appear even if
            // the sync screen was backed out of.
            tvRemark.setText(helper.countUsers() + " records");
            Toast.makeText(this, "Sync done.", Toast.LENGTH_SHORT).show();
        }
    }

    public void syncUser(View view) {
        Intent intent = new Intent(this, SyncActivity.class);
        intent.putExtra("title", "usersync");
        // 41 is the request code that onActivityResult checks for the sync branch.
        startActivityForResult(intent, 41);
    }

    public void findRecord(View v) {
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title", "User");
        startActivityForResult(intent, REQUEST_USERID);
    }

    public void newRecord(View v) {
        // TODO if mode is NEW or searching, the record is not added to DB yet.
        // so disabling new button might be safer
        mode = "NEW";
        clearDisplay();
        // The remark shows "NEW" until saveRecord replaces it.
        tvRemark.setText("NEW");
    }

    /**
     * Both branches build the same User from the form, with an empty fourteenth argument, and
     * differ only in calling addUser or updateUser. For example, after newRecord the remark reads
     * "updated NEW " plus the id, and a second press of Save goes to updateUser.
     */
    public void saveRecord(View v) {
        // mode returns to "VIEW" after saving, so pressing Save again updates the saved record.
        if (mode.equals("NEW")) {
            currentUser = new User(etStu_userid.getText().toString(), etStu_password.getText().toString(),
                    etStu_salescode.getText().toString(), etStu_salesname.getText().toString(),
                    etStu_phone.getText().toString(), etStu_region.getText().toString(),
                    etStu_email.getText().toString(), etStu_pricecode.getText().toString(),
                    etStu_comments.getText().toString(), etStu_location.getText().toString(),
                    etStu_custno.getText().toString(), etStu_username.getText().toString(),
                    etStu_confirmemail.getText().toString(), "");
            helper.addUser(currentUser);
        } else { // EDIT mode or searching; do the same update
            currentUser = new User(etStu_userid.getText().toString(), etStu_password.getText().toString(),
                    etStu_salescode.getText().toString(), etStu_salesname.getText().toString(),
                    etStu_phone.getText().toString(), etStu_region.getText().toString(),
                    etStu_email.getText().toString(), etStu_pricecode.getText().toString(),
                    etStu_comments.getText().toString(), etStu_location.getText().toString(),
                    etStu_custno.getText().toString(), etStu_username.getText().toString(),
                    etStu_confirmemail.getText().toString(), "");
            helper.updateUser(currentUser);
        }
        // Reads mode before the reset on the next line, so the text names the branch just taken.
        tvRemark.setText("updated " + mode + " " + etStu_userid.getText().toString());
        mode = "VIEW";
    }

    public void deleteRecord(View v) {
        // TODO if mode is NEW or searching, the record is not added to DB yet.
        // so deleting will not work
        helper.deleteUser(currentUser);
        // Must run before clearDisplay, which empties the id field this text reads.
        tvRemark.setText("deleted " + etStu_userid.getText().toString());
        clearDisplay();
        mode = "VIEW";
    }

    private void clearDisplay() {
        etStu_userid.setText("");
        etStu_password.setText("");
        etStu_salescode.setText("");
        etStu_salesname.setText("");
        etStu_phone.setText("");
        etStu_region.setText("");
        etStu_email.setText("");
        etStu_pricecode.setText("");
        etStu_comments.setText("");
        etStu_location.setText("");
        etStu_custno.setText("");
        etStu_username.setText("");
        etStu_confirmemail.setText("");
    }

    /**
     * c must be non-null, since every getter is called on it. onCreate and onStart check this
     * before calling, while onActivityResult does not.
     */
    private void fillDisplay(User c) {
        etStu_userid.setText(c.getStu_userid());
        etStu_password.setText(c.getStu_password());
        etStu_salescode.setText(c.getStu_salescode());
        etStu_salesname.setText(c.getStu_salesname());
        etStu_phone.setText(c.getStu_phone());
        etStu_region.setText(c.getStu_region());
        etStu_email.setText(c.getStu_email());
        etStu_pricecode.setText(c.getStu_pricecode());
        etStu_comments.setText(c.getStu_comments());
        etStu_location.setText(c.getStu_location());
        etStu_custno.setText(c.getStu_custno());
        etStu_username.setText(c.getStu_username());
        etStu_confirmemail.setText(c.getStu_confirmemail());
    }

    /**
     * ACTION_CALL dials at once. Without the CALL_PHONE grant the method returns silently and does
     * not ask for the permission.
     */
    public void callUser(View v){
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + etStu_phone.getText().toString()));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.context.startActivity(intent);
    }

    public void sendEmail(View v){
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        // EXTRA_EMAIL takes an array of addresses; here it holds the single address from the email
        // field.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{etStu_email.getText().toString()});
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "\n" + "Sent from salesdroid.");

        try {
            // The chooser lets the user pick a mail app. When no app can take the intent, the
            // catch shows a toast instead.
            startActivity(Intent.createChooser(email, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a three-line text dialog. Send texts the entered message to the number in the phone
     * field, and Cancel only closes the dialog.
     */
    public void smsUser(View v){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("SMS");
        alert.setMessage("Sending SMS. Type a message.");
        input = new EditText(this);
        input.setLines(3);
        alert.setView(input);

        alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String message = input.getText().toString();
                MySQLiteHelper.sendSMS(etStu_phone.getText().toString(),
                        "From: "+MySQLiteHelper.global_username+" "+MySQLiteHelper.global_phone+"\n"+message);
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }
}
