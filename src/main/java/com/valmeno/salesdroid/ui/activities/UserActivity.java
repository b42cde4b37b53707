/*
 * Screen that shows one user record from the local database and lets it be edited, created,
 * deleted, synced or looked up, and that calls, e-mails or texts the shown user. Each database
 * action opens its own AppDatabaseHelper in try-with-resources and goes through a UserDao, so no
 * connection is kept after a single method. The shown user is tracked by currentUserId and
 * currentUser. It starts from AppState.global_user_id, is reloaded in onStart, and is replaced
 * when FindActivity returns an id. The mode field decides whether saveRecord adds or updates:
 * newRecord sets it to NEW, and saving or deleting sets it back to VIEW.
 */
package com.valmeno.salesdroid.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.UserDao;
import com.valmeno.salesdroid.data.local.entity.User;
import com.valmeno.salesdroid.platform.AndroidService;

/**
 * UserActivity
 *
 * Shows and edits user records, and lets the user call, e-mail
 * or text the displayed user.
 */

public class UserActivity extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell the find
     * result (11) from the return of a sync (12).
     */
    private final int REQUEST_USERID = 11;
    private final int REQUEST_SYNC = 12;

    /**
     * Editors that fillDisplay fills, clearDisplay empties and saveRecord reads in the User
     * constructor's argument order; input is the text box created for each SMS dialog.
     */
    private EditText etStu_userid, etStu_password, etStu_salescode,
            etStu_salesname, etStu_phone, etStu_region, etStu_email,
            etStu_pricecode, etStu_comments, etStu_location, etStu_custno,
            etStu_username, etStu_confirmemail, input;
    private TextView tvRemark;
    /**
     * Holds either VIEW or NEW, and only NEW makes saveRecord insert instead of update.
     */
    private String mode = "VIEW";
    /**
     * Id of the displayed user, which onStart uses to reload the record; null means there is
     * nothing to reload.
     */
    private String currentUserId = null;
    private User currentUser = null;

    private String TAG = "UserActivity";

    /*---------------------------------------
     / Life cycle , Intent handler
     /---------------------------------------
     / onCreate, onResume, onStart, onRestart
     / onActivityResult
     /
    /---------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        Log.i(TAG, "onCreate");

        //set the toolbar nav items.
        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        this.setSupportActionBar(toolbar);

        etStu_userid = findViewById(R.id.etStu_userid);
        etStu_password = findViewById(R.id.etStu_password);
        etStu_salescode = findViewById(R.id.etStu_salescode);
        etStu_salesname = findViewById(R.id.etStu_salesname);
        etStu_phone = findViewById(R.id.etStu_phone);
        etStu_region = findViewById(R.id.etStu_region);
        etStu_email = findViewById(R.id.etStu_new_password);
        etStu_pricecode = findViewById(R.id.etStu_pricecode);
        etStu_comments = findViewById(R.id.etStu_comments);
        etStu_location = findViewById(R.id.etStu_confirm_new_password);
        etStu_custno = findViewById(R.id.etStu_custno);
        etStu_username = findViewById(R.id.etStu_username);
        etStu_confirmemail = findViewById(R.id.etStu_confirmemail);

        tvRemark = findViewById(R.id.tvRemark);

        // prevent from auto-focus
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The record count and the starting user come from one short-lived connection that closes
        // at the end of the block; if AppState.global_user_id names no stored user, the fields
        // stay empty.
        try(AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            UserDao userDao = new UserDao(db);
            tvRemark.setText(userDao.countUsers() + " records");

            currentUserId = AppState.global_user_id;
            currentUser = userDao.getUser(currentUserId);
            if(currentUser != null) {
                fillDisplay(currentUser);
            }

        }
    }


    @Override
    public void onResume(){
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onRestart(){
        super.onRestart();
        Log.i(TAG, "onRestart");
    }


    @Override
    public void onStart(){
        super.onStart();
        Log.i(TAG, "onStart");

        // onStart runs after onCreate and again each time the screen becomes visible, so the
        // record is re-read from the database each time and the fields show the stored row; with
        // no id, nothing is loaded.
        if(this.currentUserId != null) {
            try(AppDatabaseHelper db = new AppDatabaseHelper(this)){
                UserDao userDao = new UserDao(db);
                this.currentUser = userDao.getUser(this.currentUserId);
            }

            if(currentUser != null) {
                fillDisplay(currentUser);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A connection is opened for every returned result, including cancelled ones; the sync
        // branch runs whatever resultCode SyncActivity returned.
        try(AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            UserDao userDao = new UserDao(db);

            if(requestCode == REQUEST_USERID){
                if(resultCode == Activity.RESULT_OK){
                    // FindActivity returns the chosen user id under the extra key result, and the
                    // fields are cleared before the new record is shown.
                    String result = data.getStringExtra("result");
                    this.currentUserId = result;
                    clearDisplay();
                    this.currentUser = userDao.getUser(this.currentUserId);
                    fillDisplay(this.currentUser);
                }
            }else if(requestCode == REQUEST_SYNC){
                // The record count is shown again here because the sync may have added or removed
                // rows.
                tvRemark.setText(userDao.countUsers() + " records");
                Toast.makeText(this, "Sync done.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /*--------------------------------
     / Menu item listener
     /--------------------------------
     / syncUser, findRecord, newRecord
     / saveRecord, deleteRecord
    /--------------------------------*/

    // ----------- menu actions -------------

    public void syncUser(View v){
        Intent intent = new Intent(this, SyncActivity.class);
        // The title extra usersync goes to SyncActivity, and its return arrives in
        // onActivityResult under REQUEST_SYNC.
        intent.putExtra("title", "usersync");
        startActivityForResult(intent, REQUEST_SYNC);
    }



    public void findRecord(View v){
        // FindActivity opens with the title User, and the id it returns comes back under
        // REQUEST_USERID.
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title", "User");
        startActivityForResult(intent, REQUEST_USERID);
    }

    /**
     * Only the form and the mode change here; nothing is written until saveRecord runs.
     */
    public void newRecord(View v){
        mode = "NEW";
        clearDisplay();
        tvRemark.setText("NEW");
    }


    public void saveRecord(View v){
        try(AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            UserDao userDao = new UserDao(db);

            // In NEW mode a User is built from the fields with an empty last argument and
            // inserted.
            if (mode.equals("NEW")) {
                currentUser = new User(etStu_userid.getText().toString(),
                        etStu_password.getText().toString(),
                        etStu_salescode.getText().toString(),
                        etStu_salesname.getText().toString(),
                        etStu_phone.getText().toString(),
                        etStu_region.getText().toString(),
                        etStu_email.getText().toString(),
                        etStu_pricecode.getText().toString(),
                        etStu_comments.getText().toString(),
                        etStu_location.getText().toString(),
                        etStu_custno.getText().toString(),
                        etStu_username.getText().toString(),
                        etStu_confirmemail.getText().toString(),
                        ""
                );

                userDao.addUser(currentUser);

            } else {
                // Otherwise the record is rebuilt from the fields and updated. The last argument
                // keeps the previous user's getStu_usertype value, or is an empty string when no
                // user was loaded, because the form has no editor for it.
                currentUser = new User(etStu_userid.getText().toString(),
                        etStu_password.getText().toString(),
                        etStu_salescode.getText().toString(),
                        etStu_salesname.getText().toString(),
                        etStu_phone.getText().toString(),
                        etStu_region.getText().toString(),
                        etStu_email.getText().toString(),
                        etStu_pricecode.getText().toString(),
                        etStu_comments.getText().toString(),
                        etStu_location.getText().toString(),
                        etStu_custno.getText().toString(),
                        etStu_username.getText().toString(),
                        etStu_confirmemail.getText().toString(),
                        currentUser != null ? currentUser.getStu_usertype() : ""
                );

                userDao.updateUser(currentUser);
            }
        }
            // The remark shows the mode that was in effect during the save, for example "updated
            // NEW u42", before mode goes back to VIEW.
            tvRemark.setText("updated " + mode + " " + etStu_userid.getText().toString());
            mode = "VIEW";
    }

    public void deleteRecord(View v){
        try(AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            UserDao userDao = new UserDao(db);

            // Deletes whichever User was last loaded or saved, not the id currently typed into the
            // field.
            userDao.deleteUser(currentUser);
        }
        // The id for the message is read before clearDisplay empties the field.
        tvRemark.setText("deleted " + etStu_userid.getText().toString());
        clearDisplay();
        mode = "VIEW";

    }

    /*--------------------------------
    / Data display methods
    /--------------------------------*/

    private void clearDisplay(){
            // Empties all thirteen editors and leaves mode and currentUser as they are.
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

    private void fillDisplay(User u){
            // Copies each User value into its editor in the same order saveRecord reads them back;
            // the usertype value has no editor and is not shown.
            etStu_userid.setText(u.getStu_userid());
            etStu_password.setText(u.getStu_password());
            etStu_salescode.setText(u.getStu_salescode());
            etStu_salesname.setText(u.getStu_salesname());
            etStu_phone.setText(u.getStu_phone());
            etStu_region.setText(u.getStu_region());
            etStu_email.setText(u.getStu_email());
            etStu_pricecode.setText(u.getStu_pricecode());
            etStu_comments.setText(u.getStu_comments());
            etStu_location.setText(u.getStu_location());
            etStu_custno.setText(u.getStu_custno());
            etStu_username.setText(u.getStu_username());
            etStu_confirmemail.setText(u.getStu_confirmemail());
    }


    /*--------------------------------
    / Call, SMS, Email, handler
    /--------------------------------*/

    public void callUser(View v){

        // The number is taken from the phone field as typed and prefixed with tel:, so 5551234
        // becomes tel:5551234.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + etStu_phone.getText().toString()));

        // without the call permission the request is silently dropped
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(callIntent);
    }

    public void sendEmail(View view) {

        // Sends to the shown e-mail address as the only recipient; a chooser lets the user pick
        // the mail app, and if no app can handle it a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { etStu_email.getText().toString()});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "\nSent from salesdroid.");

        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(),
                    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void smsUser(View v){

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("SMS");
        alert.setMessage("Sending SMS. Type a message.");
        // Set an EditText view to get user input
        input = new EditText(this);
        // input is created anew on each call, so each dialog gets an empty three-line box.
        input.setLines(3);
        alert.setView(input);
        alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String msg = input.getText().toString();
                // The SMS goes to the number in the phone field. Its body starts with a From line
                // built from AppState.global_user_name and AppState.global_phone, followed by a
                // newline and the typed text.
                AndroidService.sendSMS(etStu_phone.getText().toString(), "From: " + AppState.global_user_name + " " + AppState.global_phone + "\n" + msg);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }
}
