/*
 * Browses and edits General records in the local database through MySQLiteHelper, showing one
 * record at a time in ten text fields keyed by user id. prevRecord, nextRecord and findRecord load
 * a record into the fields; findRecord goes through FindActivity, whose chosen id comes back in
 * onActivityResult. The mode field decides whether saveRecord inserts or updates. newRecord,
 * saveRecord and deleteRecord act only when MySQLiteHelper.global_userid is non-null, and
 * otherwise show an "unauthorized" toast.
 */
package com.valmeno.salesdroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.General;

public class GeneralActivity extends AppCompatActivity {
    private Context context = this;
    private MySQLiteHelper helper;
    private TextView tv1;
    public static final String TAG = GeneralActivity.class.getSimpleName();
    /**
     * Only newRecord sets "NEW"; fillDisplay, saveRecord and deleteRecord set it back to "VIEW".
     * So saveRecord inserts only right after newRecord and updates in every other case.
     */
    String mode = "VIEW"; // or NEW
    private EditText etStg_userid;
    private EditText etStg_pricelevel;
    private EditText etStg_warnbalance;
    private EditText etStg_license;
    private EditText etStg_licensetype;
    private EditText etStg_duration;
    private EditText etStg_imgpath;
    private EditText etStg_thumbpath;
    private EditText etStg_expiredate;
    private EditText etStg_deviceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitleTextColor(ContextCompat.getColor(context,R.color.white));
        setSupportActionBar(myToolbar);
        helper = new MySQLiteHelper(this);

        etStg_userid = (EditText) findViewById(R.id.etStg_userid);
        etStg_pricelevel = (EditText) findViewById(R.id.etStg_pricelevel);
        etStg_warnbalance = (EditText) findViewById(R.id.etStg_warnbalance);
        etStg_license = (EditText) findViewById(R.id.etStg_license);
        etStg_licensetype = (EditText) findViewById(R.id.etStg_licensetype);
        etStg_duration = (EditText) findViewById(R.id.etStg_duration);
        etStg_imgpath = (EditText) findViewById(R.id.etStg_imgpath);
        etStg_thumbpath = (EditText) findViewById(R.id.etStg_thumbpath);
        etStg_expiredate = (EditText) findViewById(R.id.etStg_expiredate);
        etStg_deviceid = (EditText) findViewById(R.id.etStg_deviceid);
        tv1 = (TextView) findViewById(R.id.tvRemark);
        // The count stays in the remark view after the first record loads, because fillDisplay
        // does not touch it.
        int countGenerals = helper.countGenerals();
        tv1.setText(countGenerals + " records");

        // With the user id field still empty, nextRecord asks for the record one step after key
        // "0", so the screen opens on a record when one is returned.
        nextRecord(etStg_userid);

        // Hide the keyboard until an EditText is touched
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted, and a cancelled result leaves the fields as they were. The
        // "result" extra is the user id chosen in FindActivity.
        if (resultCode == RESULT_OK) {
            clearDisplay();
            fillDisplay(helper.getGeneral(data.getStringExtra("result")));
        }
    }

    public void findRecord(View view) {
        Intent i = new Intent(this, FindActivity.class);
        i.putExtra("title", "General");
        startActivityForResult(i, 0);
    }

    public void prevRecord(View view) {
        // Works only from a loaded record; a null answer from getNextGeneral leaves the fields
        // unchanged.
        if (!etStg_userid.getText().toString().equals("")) {
            General general = helper.getNextGeneral(etStg_userid.getText().toString(), -1);
            if (general != null) {
                clearDisplay();
                fillDisplay(general);
            }
        }
    }

    public void nextRecord(View view) {
        General general = null;
        // An empty id starts from "0", the same as in onCreate.
        if (!etStg_userid.getText().toString().equals("")) {
            general = helper.getNextGeneral(etStg_userid.getText().toString(), 1);
        } else {
            general = helper.getNextGeneral("0", 1);
        }
        if (general != null) {
            clearDisplay();
            fillDisplay(general);
        }
    }

    /**
     * Clears the fields and shows NEW, so the next save inserts.
     */
    public void newRecord(View view) {
        if (MySQLiteHelper.global_userid != null) {
            mode = "NEW";
            clearDisplay();
            tv1.setText(mode);
        } else {
            Toast.makeText(getApplicationContext(),
                    "unauthorized",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void saveRecord(View view) {
        if (MySQLiteHelper.global_userid == null) {
            Toast.makeText(getApplicationContext(),
                    "unauthorized",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Both branches build the General from the ten fields in the same order, which must match
        // the General constructor.
        if (mode.equals("NEW")) {
            helper.addGeneral(new General(
                    etStg_userid.getText().toString(),
                    etStg_pricelevel.getText().toString(),
                    etStg_warnbalance.getText().toString(),
                    etStg_license.getText().toString(),
                    etStg_licensetype.getText().toString(),
                    etStg_duration.getText().toString(),
                    etStg_imgpath.getText().toString(),
                    etStg_thumbpath.getText().toString(),
                    etStg_expiredate.getText().toString(),
                    etStg_deviceid.getText().toString()
            ));
        } else {
            helper.updateGeneral(new General(
                    etStg_userid.getText().toString(),
                    etStg_pricelevel.getText().toString(),
                    etStg_warnbalance.getText().toString(),
                    etStg_license.getText().toString(),
                    etStg_licensetype.getText().toString(),
                    etStg_duration.getText().toString(),
                    etStg_imgpath.getText().toString(),
                    etStg_thumbpath.getText().toString(),
                    etStg_expiredate.getText().toString(),
                    etStg_deviceid.getText().toString()
            ));
        }

        tv1.setText("updated " + mode + " " + etStg_userid.getText().toString());
        // Back to VIEW, so saving again updates the record just written. Example: after inserting
        // "u1" the view shows "updated NEW u1".
        mode = "VIEW";
    }

    public void deleteRecord(View view) {
        if (MySQLiteHelper.global_userid != null) {
            // Delete
            General gen = helper.getGeneral(etStg_userid.getText().toString());
            helper.deleteGeneral(gen);

            // The message is set before clearDisplay because clearing empties the id field it
            // reads.
            tv1.setText("deleted " + etStg_userid.getText().toString());
            clearDisplay();
            mode = "VIEW";
        } else {
            Toast.makeText(getApplicationContext(),
                    "unauthorized",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves mode untouched; each caller sets it.
     */
    private void clearDisplay() {
        etStg_userid.setText("");
        etStg_pricelevel.setText("");
        etStg_warnbalance.setText("");
        etStg_license.setText("");
        etStg_licensetype.setText("");
        etStg_duration.setText("");
        etStg_imgpath.setText("");
        etStg_thumbpath.setText("");
        etStg_expiredate.setText("");
        etStg_deviceid.setText("");
    }

    /**
     * Resetting mode here means any record loaded by navigation or find is saved with
     * updateGeneral.
     */
    private void fillDisplay(General gen) {
        mode = "VIEW";
        etStg_userid.setText(gen.getStg_userid());
        etStg_pricelevel.setText(gen.getStg_pricelevel());
        etStg_warnbalance.setText(gen.getStg_warnbalance());
        etStg_license.setText(gen.getStg_license());
        etStg_licensetype.setText(gen.getStg_licensetype());
        etStg_duration.setText(gen.getStg_duration());
        etStg_imgpath.setText(gen.getStg_imgpath());
        etStg_thumbpath.setText(gen.getStg_thumbpath());
        etStg_expiredate.setText(gen.getStg_expiredate());
        etStg_deviceid.setText(gen.getStg_deviceid());
    }
}
