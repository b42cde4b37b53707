/*
 * Edits the General settings table one record at a time through ten text fields that map one to
 * one onto the General columns. Each handler opens its own AppDatabaseHelper in
 * try-with-resources, so the helper is closed when the block ends and no connection is held
 * between clicks. Browsing goes through nextRecord and prevRecord, or through FindActivity, whose
 * reply arrives in onActivityResult. The mode field decides whether saveRecord inserts or updates.
 * newRecord must run before saveRecord for a record to be inserted rather than updated.
 */
package com.valmeno.salesdroid.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.GeneralDao;
import com.valmeno.salesdroid.data.local.entity.General;

public class GeneralActivity extends AppCompatActivity {
    private static final String TAG = "GeneralActivity";

    private EditText etStg_userid,
            etStg_pricelevel,
            etStg_warnbalance,
            etStg_license,
            etStg_licensetype,
            etStg_duration,
            etStg_imgpath,
            etStg_thumbpath,
            etStg_expiredate,
            etStg_deviceid;

    private TextView remarkView;

    /**
     * "NEW" makes saveRecord insert and any other value makes it update. Save, delete and a found
     * record reset it to "VIEW".
     */
    String mode = "VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        etStg_userid = findViewById(R.id.etStg_userid);
        etStg_pricelevel = findViewById(R.id.etStg_pricelevel);
        etStg_warnbalance = findViewById(R.id.etStg_warnbalance);
        etStg_license = findViewById(R.id.etStg_license);
        etStg_licensetype = findViewById(R.id.etStg_licensetype);
        etStg_duration = findViewById(R.id.etStg_duration);
        etStg_imgpath = findViewById(R.id.etStg_imgpath);
        etStg_thumbpath = findViewById(R.id.etStg_thumbpath);
        etStg_expiredate = findViewById(R.id.etStg_expiredate);
        etStg_deviceid = findViewById(R.id.etStg_deviceid);

        remarkView = findViewById(R.id.tvRemark);

        // The record count is shown once here and is not refreshed by the later save or delete
        // calls.
        try (AppDatabaseHelper dbHandler = new AppDatabaseHelper(this)) {
            GeneralDao dao = new GeneralDao(dbHandler);
            remarkView.setText(dao.countGenerals() + " records");
        }

        // The id field is still empty at this point, so nextRecord takes its "0" branch and the
        // screen opens on the record that getNextGeneral returns for "0". The passed view is not
        // read.
        nextRecord(etStg_userid);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only a cancelled or failed result is ignored. The record
        // is looked up by the "result" string extra.
        if (resultCode == RESULT_OK) {
            try (AppDatabaseHelper dbHandler = new AppDatabaseHelper(this)) {
                General general = new GeneralDao(dbHandler).getGeneral(data.getStringExtra("result"));
                clearDisplay();
                fillDisplay(general);
            }
            mode = "VIEW";
        }
    }

    public void findRecord(View view){
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title", "General");
        startActivityForResult(intent, 0);
    }

    /**
     * With an empty id no lookup is made, so the screen stays as it is. A null from the DAO also
     * leaves the fields unchanged.
     */
    public void prevRecord(View view){
        General general = null;
        String id = etStg_userid.getText().toString();
        if(!id.equals("")){
            try (AppDatabaseHelper dbHandler = new AppDatabaseHelper(this)) {
                GeneralDao dao = new GeneralDao(dbHandler);
                // Same call as in nextRecord but with -1 in place of 1.
                general = dao.getNextGeneral(id, -1);
            }
        }
        if (general!=null){
            clearDisplay();
            fillDisplay(general);
        }
    }

    public void nextRecord(View view){
        General general = null;
        try (AppDatabaseHelper dbHandler = new AppDatabaseHelper(this)) {
            GeneralDao dao = new GeneralDao(dbHandler);
            String id = etStg_userid.getText().toString();
            if(!id.equals("")){
                general = dao.getNextGeneral(id, 1);
            } else {
                // "0" stands in for an empty id so that browsing can begin from a blank screen.
                general = dao.getNextGeneral("0", 1);
            }
        }
        // A null result, for example past the last record, keeps the current display rather than
        // clearing it.
        if(general!=null){
            clearDisplay();
            fillDisplay(general);
        }
    }

    public void newRecord(View view){
        // The mode is set before clearDisplay, and the remark shows NEW until the next save,
        // delete or lookup replaces it.
        mode = "NEW";
        clearDisplay();
        remarkView.setText("NEW");
    }

    public void saveRecord(View view){
         try (AppDatabaseHelper dbHandler = new AppDatabaseHelper(this)) {
            GeneralDao dao = new GeneralDao(dbHandler);
            if(mode.equals("NEW")){
                General general = new General(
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
                );
                // add the new record to db
                dao.addGeneral(general);
            } else {
                General general = new General(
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
                );
                // update the existing record in db
                dao.updateGeneral(general);
            }
        }
        // The remark is built before the mode is reset, so an insert of id 42 reads "updated NEW
        // 42" and an edit reads "updated VIEW 42".
        remarkView.setText("updated " + mode + " " +  etStg_userid.getText().toString());
        mode = "VIEW";
    }

    public void deleteRecord(View view){
        try (AppDatabaseHelper dbHandler = new AppDatabaseHelper(this)) {
            GeneralDao dao = new GeneralDao(dbHandler);
            // The record is fetched by the id currently typed, so editing the id field first
            // changes which record is deleted.
            General general = dao.getGeneral(etStg_userid.getText().toString());
            dao.deleteGeneral(general);
        }
        // The id is read before clearDisplay empties the field; in the reverse order the remark
        // would show only "deleted ".
        remarkView.setText("deleted " + etStg_userid.getText().toString());
        clearDisplay();
        mode = "VIEW";
    }

    private void clearDisplay(){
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

    private void fillDisplay(General general){
        // Loading a record always returns the screen to update mode, so a pending NEW is dropped
        // by any lookup or browse.
        mode = "VIEW";
        etStg_userid.setText(general.getStg_userid());
        etStg_pricelevel.setText(general.getStg_pricelevel());
        etStg_warnbalance.setText(general.getStg_warnbalance());
        etStg_license.setText(general.getStg_license());
        etStg_licensetype.setText(general.getStg_licensetype());
        etStg_duration.setText(general.getStg_duration());
        etStg_imgpath.setText(general.getStg_imgpath());
        etStg_thumbpath.setText(general.getStg_thumbpath());
        etStg_expiredate.setText(general.getStg_expiredate());
        etStg_deviceid.setText(general.getStg_deviceid());
    }
}
