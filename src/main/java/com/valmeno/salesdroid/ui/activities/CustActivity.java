/*
 * Shows one customer record at a time from the local database in an editable form, where the user
 * can step through records, create, save and delete them, and attach documents, with a map view
 * and remote reports. Navigation methods look up a Cust through CustDao and copy it into the
 * fields with fillDisplay. Saves read the fields back with buildCustomerFromUI, store them locally
 * and then send them to CustomerService. The fields mode, currentCuc_no and currentCust carry
 * state between these steps: mode picks insert or update, and an empty number with a null record
 * marks a form with no saved record. Results from the finder and picture screens come back through
 * onActivityResult, keyed by request code, and the lifecycle overrides other than onRestart pass
 * their calls on to the MapView.
 */
package com.valmeno.salesdroid.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.core.network.NetworkUtils;
import com.valmeno.salesdroid.core.report.ReportExecutor;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CustDao;
import com.valmeno.salesdroid.data.local.entity.Cust;
import com.valmeno.salesdroid.data.remote.CustomerService;
import com.valmeno.salesdroid.data.remote.FtpService;
import com.valmeno.salesdroid.utils.AsyncUtils;
import com.valmeno.salesdroid.utils.DateUtils;
import com.valmeno.salesdroid.utils.StringUtils;
import com.valmeno.salesdroid.utils.intent.IntentUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustActivity extends AppCompatActivity {
    private static final String TAG = "CustActivity";
    /**
     * Request codes let onActivityResult tell the customer finder, the salesman finder and the
     * picture screen apart; each startActivityForResult call in this class passes one of them.
     */
    private static final int REQUEST_NO_CUST = 11, REQUEST_REPORT = 12, REQUEST_FIND_SALESMAN = 13, REQUEST_PICTURE_ACTIVITY = 14;
    /**
     * uploadFile refuses files of 10,000,000 bytes or more before any transfer. The buffer is
     * 10*1024*1024 = 10,485,760 bytes, and both values are handed to FtpService.
     */
    final private int maxImageSize = 10000000, uploadBufferSize = 10*1024*1024;
    private GoogleMap map;
    /**
     * Fixed coordinates used for the marker and the camera; the map does not follow the displayed
     * customer's address.
     */
    private static final LatLng HAMBURG = new LatLng(53.558, 9.927);
    private static final LatLng KIEL = new LatLng(53.551, 9.993);
    /**
     * mode holds "VIEW" or "NEW". saveLocal inserts only when it is "NEW", and setPageTitle shows
     * it.
     */
    private String mode = "VIEW", remoteStr = "";
    /**
     * Number of the loaded record. It is "" after newRecord or a delete, which makes nextRecord
     * restart from the first record and makes deleteRecord skip the database delete.
     */
    private String currentCuc_no = "";
    /**
     * Last record loaded or saved, or null on a new form, which disables the document buttons.
     * onActivityResult compares its reference to detect whether a save completed.
     */
    private Cust currentCust = null;
    /**
     * Set by findSalesman so that the onStart after the finder returns does not reload the record
     * over the user's edits; onStart clears it.
     */
    private boolean findingSalesman = false;
    private TextView tvRemark;
    private EditText etCuc_no, etCuc_location, etCuc_name, etCuc_addr1, etCuc_addr2;
    private EditText etCuc_city, etCuc_state, etCuc_zip, etCuc_phone, etCuc_fax;
    private EditText etCuc_contact, etCuc_salesman, etCuc_balance, etCuc_monthsales, etCuc_yearsales;
    private EditText etCuc_creditlimit, etCuc_pricecode, etCuc_opendate, etCuc_lastdate;
    private EditText etCuc_comments, etCuc_email, etCud_docname1, etCud_docname2, etCud_docname3;
    private EditText etCuc_dp;
    private Button btDocname1, btDocname2, btDocname3;
    private CheckBox cbCuc_historyupd;
    private MapView mapView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        /****************** google map **************************/
        mapView1 = (MapView) findViewById(R.id.MapView1);
        // MapView needs the Bundle from onCreate, and the lifecycle overrides below forward their
        // calls to it.
        mapView1.onCreate(savedInstanceState);
        mapView1.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addMarker(new MarkerOptions().title("HAMBURG").position(HAMBURG));
                // The camera jumps to zoom 15 on the marker and then animates out to zoom 10 over
                // 2000 ms.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(HAMBURG,15));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
            }
        });
        etCuc_no = findViewById(R.id.etCuc_no);
        etCuc_location = findViewById(R.id.etCuc_location);
        etCuc_name = findViewById(R.id.etCuc_name);
        etCuc_addr1 = findViewById(R.id.etCuc_addr1);
        etCuc_addr2 = findViewById(R.id.etCuc_addr2);
        etCuc_city = findViewById(R.id.etCuc_city);
        etCuc_state = findViewById(R.id.etCuc_state);
        etCuc_zip = findViewById(R.id.etCuc_zip);
        etCuc_phone = findViewById(R.id.etCuc_phone);
        etCuc_fax = findViewById(R.id.etCuc_fax);
        etCuc_contact = findViewById(R.id.etCuc_contact);
        etCuc_salesman = findViewById(R.id.etCuc_salesman);
        etCuc_balance = findViewById(R.id.etCuc_balance);
        etCuc_monthsales = findViewById(R.id.etCuc_monthsales);
        etCuc_yearsales = findViewById(R.id.etCuc_yearsales);
        etCuc_creditlimit = findViewById(R.id.etCuc_creditlimit);
        etCuc_pricecode = findViewById(R.id.etCuc_pricecode);
        etCuc_opendate = findViewById(R.id.etCuc_opendate);
        etCuc_lastdate = findViewById(R.id.etCuc_lastdate);
        etCuc_comments = findViewById(R.id.etCuc_comments);
        cbCuc_historyupd = findViewById(R.id.cbCuc_historyupd);
        etCuc_email = findViewById(R.id.etCuc_email);
        etCud_docname1 = findViewById(R.id.etCud_docname1);
        etCud_docname2 = findViewById(R.id.etCud_docname2);
        etCud_docname3 = findViewById(R.id.etCud_docname3);
        btDocname1 = findViewById(R.id.btDocname1);
        btDocname2 = findViewById(R.id.btDocname2);
        btDocname3 = findViewById(R.id.btDocname3);
        etCuc_dp = findViewById(R.id.etCuc_dp);
        tvRemark = findViewById(R.id.tvRemark);
        // Each database access opens its own helper in try-with-resources, so the helper is closed
        // at the end of the block; here it only supplies the record count.
        try ( AppDatabaseHelper dbH = new AppDatabaseHelper(this) ) {
            CustDao cDao = new CustDao(dbH);
            tvRemark.setText(cDao.countCusts()+" records");
        }
        // currentCuc_no is still "" here, so this loads the first record after key "0" by number.
        // nextRecord ignores its View argument.
        nextRecord(etCuc_no);
        /****************** Hide keyboard ******************/
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setPageTitle();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Lets the map save its own state into the Bundle that onCreate later passes back to
        // mapView1.onCreate.
        mapView1.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        mapView1.onResume();
    }

    @Override
    public void onPause() {
        // The map pauses before the activity does, the reverse of onResume, where the activity
        // resumes first.
        mapView1.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView1.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView1.onDestroy();
        super.onDestroy();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        mapView1.onStart();
        if ( findingSalesman ) {
            // The form keeps its unsaved edits while a salesman is picked.
            findingSalesman = false;
        } else if ( currentCuc_no != null ) {
            // The record is reread by number and the global location, so changes made while this
            // screen was stopped appear and unsaved field edits are replaced. If no row matches,
            // the fields keep what they showed.
            try ( AppDatabaseHelper dbH = new AppDatabaseHelper(this) ) {
                CustDao cDao = new CustDao(dbH);
                currentCust = cDao.getCust(currentCuc_no, AppState.global_location);
            }
            if ( currentCust != null )
                fillDisplay(currentCust);
        }
        else {
            // Reached only when currentCuc_no is null; nextRecord then loads the first record by
            // number.
            nextRecord(etCuc_no);
        }
    }

    /**
     * Results arrive after onStart, which reloads the record from the database unless a salesman
     * is being picked, so values set here are not overwritten by that reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( requestCode == REQUEST_NO_CUST ) {
            if ( resultCode == Activity.RESULT_OK ){
                // The finder returns the customer number in "result", and the lookup pairs it with
                // the session's location.
                currentCuc_no = data.getStringExtra("result");
                clearDisplay();
                try ( AppDatabaseHelper dbH = new AppDatabaseHelper(this) ) {
                    CustDao cDao = new CustDao(dbH);
                    currentCust = cDao.getCust(currentCuc_no, AppState.global_location);
                }
                fillDisplay(currentCust);
            }
        } else if ( requestCode == REQUEST_FIND_SALESMAN ) {
            if ( resultCode == Activity.RESULT_OK ){
                String result=data.getStringExtra("result");
                // Only the field changes; the salesman reaches the database on the next save.
                etCuc_salesman.setText(result);
            }
        } else if ( requestCode == REQUEST_PICTURE_ACTIVITY ) {
            if ( resultCode == Activity.RESULT_OK ) {
                String cud_file = data.getStringExtra("result");
                // Only the file name, without directories, goes into the document field; the full
                // path is kept for the upload.
                String img_file = new File(cud_file).getName();
                // Indexes 1 to 3 pick a field; any other number changes no field, but the save
                // below still runs.
                int iDocIndex = Integer.parseInt(data.getStringExtra("doc_index"));
                if ( iDocIndex == 1 ) etCud_docname1.setText(img_file);
                else if ( iDocIndex == 2 ) etCud_docname2.setText(img_file);
                else if ( iDocIndex == 3 ) etCud_docname3.setText(img_file);
                // The chosen document name is persisted before refreshing. If the save stops early
                // (offline or not type "A"), currentCust still holds the old record, so the
                // refresh and upload below are skipped and the new name stays on screen.
                Cust before = currentCust;
                try {
                    // saveRecord ignores its View argument. The try block logs a failure instead
                    // of letting it end this method before setPageTitle.
                    saveRecord(etCud_docname1);
                } catch ( Exception e ) {
                    Log.e(TAG, "onActivityResult", e);
                }
                // This compares references: updateUiAfterSave stores the new object built from the
                // fields, so a different reference means the local save finished.
                if ( currentCust != before ) {
                    clearDisplay();
                    fillDisplay(currentCust);
                    // ----- Upload file -----
                    uploadFile(new File(cud_file));
                }
            }
        }
        setPageTitle();
    }
    // Upload stored file
    private void uploadFile(File fi) {
        // Connectivity is checked first, so an offline device never sees the size message.
        if (!NetworkUtils.requireOnline(this)) return;
        // For example, a 9,999,999-byte file passes, and one of exactly 10,000,000 bytes is
        // refused.
        if (fi.length() >= maxImageSize) {
            Toast.makeText(CustActivity.this,"Reduce image resolution. Upload failed.",Toast.LENGTH_SHORT).show();
            return;
        }
        // call service
        FtpService.uploadFile(this, fi, maxImageSize, uploadBufferSize);

    }
    // Use Google Map to show the address of current customer
    public void showGoogleMap(View view) {
        if (!NetworkUtils.requireOnline(this)) return;
        // Address, city, state and zip come from the on-screen fields, so unsaved edits are used.
        IntentUtils.showGoogleMap(this,
                etCuc_addr1.getText().toString(),
                etCuc_city.getText().toString(),
                etCuc_state.getText().toString(),
                etCuc_zip.getText().toString());
    }
    // Call this customer
    public void callCustPhone(View view) {
        if (!NetworkUtils.requireOnline(this)) return;
        // The number comes from the field, not from the stored record.
        IntentUtils.callPhone(this, etCuc_phone.getText().toString());
    }
    public void findRecord(View view) {
        // The finder titled "Cust" returns a customer number, handled under REQUEST_NO_CUST.
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title","Cust");
        startActivityForResult(intent, REQUEST_NO_CUST);
    }
    // Move to previous record from determined customer
    public void prevRecord(View view) {
        // With no number on screen, as on a new form, nothing is looked up and only the title is
        // refreshed.
        if ( !etCuc_no.getText().toString().equals("") ) {
            Cust found;
            try ( AppDatabaseHelper dbH = new AppDatabaseHelper(this) ) {
                CustDao cDao = new CustDao(dbH);
                // A global_cust_order of 0 walks by customer number and any other value walks by
                // name. The key is the text on screen, so an edited but unsaved number or name
                // moves the starting point. The last argument is -1 here and 1 in nextRecord.
                if ( AppState.global_cust_order == 0 ) {
                    found = cDao.getNextCust(etCuc_no.getText().toString(), AppState.global_location, CustDao.CUST_SEARCH_BY_NO, -1);
                }
                else {
                    found = cDao.getNextCust(etCuc_name.getText().toString(), AppState.global_location, CustDao.CUST_SEARCH_BY_NAME, -1);
                }
            }
            // When nothing is found, as at the first record, the form and state stay as they were.
            if ( found != null ) {
                currentCust = found;
                currentCuc_no = currentCust.getCuc_no();
                clearDisplay();
                fillDisplay(currentCust);
            }
        }
        setPageTitle();
    }
    // Move to next record from determined customer
    public void nextRecord(View view) {
        // mode becomes VIEW even when no record is found, which leaves a new form behind.
        mode = "VIEW";
        try ( AppDatabaseHelper dbH = new AppDatabaseHelper(this) ) {
            CustDao cDao = new CustDao(dbH);
            Cust found;
            // With no current record the walk restarts from key "0" by number, whatever the order
            // setting.
            if ( currentCuc_no == null || currentCuc_no.equals("") ) {
                found = cDao.getNextCust("0", AppState.global_location, CustDao.CUST_SEARCH_BY_NO, 1);
            }
            else {
                if ( AppState.global_cust_order == 0 ) {
                    found = cDao.getNextCust(etCuc_no.getText().toString(), AppState.global_location, CustDao.CUST_SEARCH_BY_NO, 1);
                }
                else {
                    found = cDao.getNextCust(etCuc_name.getText().toString(), AppState.global_location, CustDao.CUST_SEARCH_BY_NAME, 1);
                }
            }
            if ( found != null ) {
                currentCust = found;
                currentCuc_no = currentCust.getCuc_no();
                clearDisplay();
                fillDisplay(currentCust);
            }
            setPageTitle();
        }
    }
    // Prepare for a new record
    public void newRecord(View view) {
        mode = "NEW";
        // clearDisplay must run before initDisplay, or it would wipe the defaults.
        clearDisplay();
        initDisplay();
        tvRemark.setText(mode);
        // An empty number with a null record makes deleteRecord offer to cancel the insert and
        // keeps the document buttons idle.
        currentCuc_no = "";
        currentCust = null;
        setPageTitle();
    }

    private void setPageTitle() {
        // For example, viewing record 1001 gives "Accounts > VIEW > 1001", and a new form gives
        // "Accounts > NEW > ".
        this.setTitle("Accounts > " + mode + " > " + currentCuc_no);
    }
    // Save current updates
    public void saveRecord(View view) {
        // Both checks return before anything is read, so an offline device or a user other than
        // "A" changes nothing.
        if (!NetworkUtils.requireOnline(this)) return;
        if (!isAuthorized()) {
            Toast.makeText(this, "unauthorized", Toast.LENGTH_SHORT).show();
            return;
        }
        Cust cust = buildCustomerFromUI();
        // saveLocal reads mode to choose insert or update, so it must run before updateUiAfterSave
        // resets mode to VIEW. The remote sync runs last and asynchronously, so the local save and
        // screen state do not wait for it.
        saveLocal(cust);
        updateUiAfterSave(cust);
        syncRemote(cust);
        setPageTitle();
    }
    private boolean isAuthorized() {
        // The constant comes first, so a null user type gives false instead of throwing.
        return "A".equals(AppState.global_user_type);
    }
    private Cust buildCustomerFromUI() {
        // Argument order must match the Cust constructor. Dates shown through DateUtils.formatDate
        // are converted back with toSQLiteDate, and money fields go through parseFloat.
        return new Cust(
                etCuc_no.getText().toString(),
                etCuc_location.getText().toString(),
                etCuc_name.getText().toString(),
                etCuc_addr1.getText().toString(),
                etCuc_addr2.getText().toString(),
                etCuc_city.getText().toString(),
                etCuc_state.getText().toString(),
                etCuc_zip.getText().toString(),
                etCuc_phone.getText().toString(),
                etCuc_fax.getText().toString(),
                etCuc_contact.getText().toString(),
                etCuc_salesman.getText().toString(),
                parseFloat(etCuc_balance),
                parseFloat(etCuc_monthsales),
                parseFloat(etCuc_yearsales),
                parseFloat(etCuc_creditlimit),
                etCuc_pricecode.getText().toString(),
                DateUtils.toSQLiteDate(etCuc_opendate.getText().toString()),
                DateUtils.toSQLiteDate(etCuc_lastdate.getText().toString()),
                etCuc_comments.getText().toString(),
                cbCuc_historyupd.isChecked(),
                etCuc_email.getText().toString(),
                etCud_docname1.getText().toString(),
                etCud_docname2.getText().toString(),
                etCud_docname3.getText().toString(),
                etCuc_dp.getText().toString()
        );
    }
    /**
     * Empty or unparseable text gives 0.0. The fields show currency ("$1,234.50"), so "$" and ","
     * are stripped before parsing.
     */
    private float parseFloat(EditText et) {
        return StringUtils.parseCurrency(et.getText().toString());
    }
    private void saveLocal(Cust cust) {
        try (AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            CustDao dao = new CustDao(db);
            // Any mode other than "NEW" is saved as an update of an existing row.
            if ("NEW".equals(mode)) {
                Log.i(TAG, "add");
                dao.addCust(cust);
            } else {
                Log.i(TAG, "update");
                dao.updateCust(cust);
            }
        }
    }
    private void updateUiAfterSave(Cust cust) {
        tvRemark.setText("updated " + mode + " " + cust.getCuc_no() + "/ " + cust.getCuc_location());
        mode = "VIEW";
        // Storing this new object changes currentCust's identity, which onActivityResult checks
        // after a document save.
        currentCust = cust;
        currentCuc_no = cust.getCuc_no();
    }
    private void syncRemote(Cust cust) {
        // Connectivity is checked again here; if the device went offline after saveRecord's check,
        // the local save stays without a remote copy.
        if (!NetworkUtils.requireOnline(this)) return;
        // insertCustomer is called for new and updated records alike. Its response text reaches
        // the second lambda, where null means failure.
        AsyncUtils.run(
                () -> CustomerService.insertCustomer(cust),
                response -> {
                    if (response == null) {
                        Toast.makeText(this, "Remote sync failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // The response is parsed as JSON and its "result" value is shown. A body
                        // that is not JSON is only logged, and the raw response is logged either
                        // way.
                        JSONObject json = new JSONObject(response);
                        Toast.makeText(this, json.optString("result"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.e(TAG, "parse error", e);
                    }
                    Log.i(TAG, "response: " + response);
                },
                this
        );
    }

    // Delete current customer record
    public void deleteRecord(final View view) {
        // Only user type "A" may delete or cancel an insert; other users get a toast and no
        // dialog.
        if ( AppState.global_user_type.equals("A") ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            // An empty number means a new, unsaved form, so the dialog offers to cancel the insert
            // instead of deleting.
            builder.setMessage((currentCuc_no.equals("")?"Cancel inserting new one?":"Delete "+currentCuc_no+"?"))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i){
                            dialogInterface.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i){
                            dialogInterface.cancel();
                            // The database delete runs only for a loaded record outside NEW mode,
                            // and it passes currentCust rather than the field values.
                            if ( !currentCuc_no.equals("") && !mode.equals("NEW") ) {
                                try ( AppDatabaseHelper dbH = new AppDatabaseHelper(CustActivity.this) ) {
                                    CustDao cDao = new CustDao(dbH);
                                    cDao.deleteCust(currentCust);
                                }
                                // The remark reads the field text before clearDisplay empties it.
                                tvRemark.setText("deleted "+etCuc_no.getText().toString()+"/ "+etCuc_location.getText().toString());
                                Toast.makeText(getApplicationContext(), "Deleted!", Toast.LENGTH_LONG).show();
                                currentCust = null;
                                currentCuc_no = "";
                                clearDisplay();
                            }
                            // After a delete currentCuc_no is "", so nextRecord reloads the first
                            // record by number rather than the neighbour of the deleted one.
                            nextRecord(view);
                            mode = "VIEW";
                            setPageTitle();
                        }
                    });
            // The dialog is not cancelable, so only its two buttons close it.
            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
        }
    }
    // Empty values in all fields
    private void clearDisplay() {
        etCuc_no.setText("");
        etCuc_location.setText("");
        etCuc_name.setText("");
        etCuc_addr1.setText("");
        etCuc_addr2.setText("");
        etCuc_city.setText("");
        etCuc_state.setText("");
        etCuc_zip.setText("");
        etCuc_phone.setText("");
        etCuc_fax.setText("");
        etCuc_contact.setText("");
        etCuc_salesman.setText("");
        // Money fields get a formatted zero rather than empty text, matching how fillDisplay shows
        // amounts.
        etCuc_balance.setText(StringUtils.formatCurrency(0.00f));
        etCuc_monthsales.setText(StringUtils.formatCurrency(0.00f));
        etCuc_yearsales.setText(StringUtils.formatCurrency(0.00f));
        etCuc_creditlimit.setText(StringUtils.formatCurrency(0.00f));
        etCuc_pricecode.setText("");
        etCuc_opendate.setText("");
        etCuc_lastdate.setText("");
        etCuc_comments.setText("");
        cbCuc_historyupd.setChecked(false);
        etCuc_email.setText("");
        etCud_docname1.setText("");
        etCud_docname2.setText("");
        etCud_docname3.setText("");
        etCuc_dp.setText("");
    }
    // Initialize some fields with pre-defined values
    private void initDisplay() {
        // Defaults come from the session values in AppState; the dp field starts as the text
        // "False".
        etCuc_location.setText(AppState.global_location);
        etCuc_salesman.setText(AppState.global_sales_code);
        etCuc_pricecode.setText(AppState.global_price_code);
        etCuc_dp.setText("False");
    }
    // Fill in data extracted from SQLite
    private void fillDisplay(Cust cust) {
        Log.i(TAG, "fillDisplay()");
        etCuc_no.setText(StringUtils.safe(cust.getCuc_no()));
        etCuc_location.setText(StringUtils.safe(cust.getCuc_location()));
        etCuc_name.setText(StringUtils.safe(cust.getCuc_name()));
        etCuc_addr1.setText(StringUtils.safe(cust.getCuc_addr1()));
        etCuc_addr2.setText(StringUtils.safe(cust.getCuc_addr2()));
        etCuc_city.setText(StringUtils.safe(cust.getCuc_city()));
        etCuc_state.setText(StringUtils.safe(cust.getCuc_state()));
        etCuc_zip.setText(StringUtils.safe(cust.getCuc_zip()));
        etCuc_phone.setText(StringUtils.safe(cust.getCuc_phone()));
        etCuc_fax.setText(StringUtils.safe(cust.getCuc_fax()));
        etCuc_contact.setText(StringUtils.safe(cust.getCuc_contact()));
        etCuc_salesman.setText(StringUtils.safe(cust.getCuc_salesman()));
        // Only user types "A" and "S" see the balance, and other users see "***". Since only type
        // "A" can pass saveRecord's check, the masked text never reaches buildCustomerFromUI
        // through a save.
        if ( "A".equals(AppState.global_user_type) || "S".equals(AppState.global_user_type) )
            etCuc_balance.setText(StringUtils.formatCurrency(cust.getCuc_balance()));
        else etCuc_balance.setText("***");
        Log.i("AppState.global_user_type", AppState.global_user_type);
        etCuc_monthsales.setText(StringUtils.formatCurrency(cust.getCuc_monthsales()));
        etCuc_yearsales.setText(StringUtils.formatCurrency(cust.getCuc_yearsales()));
        etCuc_creditlimit.setText(StringUtils.formatCurrency(cust.getCuc_creditlimit()));
        etCuc_pricecode.setText(StringUtils.safe(cust.getCuc_pricecode()));
        // Stored dates are formatted for display; buildCustomerFromUI converts them back with
        // toSQLiteDate.
        etCuc_opendate.setText(DateUtils.formatDate(cust.getCuc_opendate()));
        etCuc_lastdate.setText(DateUtils.formatDate(cust.getCuc_lastdate()));
        etCuc_comments.setText(StringUtils.safe(cust.getCuc_comments()));
        cbCuc_historyupd.setChecked(cust.isCuc_historyupd());
        etCuc_email.setText(StringUtils.safe(cust.getCuc_email()));
        etCud_docname1.setText(StringUtils.safe(cust.getCud_docname1()));
        etCud_docname2.setText(StringUtils.safe(cust.getCud_docname2()));
        etCud_docname3.setText(StringUtils.safe(cust.getCud_docname3()));
        etCuc_dp.setText(StringUtils.safe(cust.getCuc_dp()));
    }
    // Find Salesman No
    public void findSalesman(View v) {
        Intent intent = new Intent(this, FindActivity.class);
        intent.putExtra("title","Salesman");
        // The flag must be set before the finder starts so that the onStart on return sees it.
        findingSalesman = true;
        startActivityForResult(intent, REQUEST_FIND_SALESMAN);
    }
    // AR detail and show the result
    public void remoteArAgingReport(View v) {
        if (!NetworkUtils.requireOnline(this)) return;

        // The number comes from the field and the location from the session. "detail" is "2" here
        // and "1" for the history report, and the customer name is passed separately.
        Map<String, String> params = new HashMap<>();
        params.put("custno", etCuc_no.getText().toString());
        params.put("location", AppState.global_location);
        params.put("detail", "2");

        ReportExecutor.execute(
                this,
                "AR_AGING",
                params,
                etCuc_name.getText().toString()
        );
    }
    public void remoteArHistoryReport(View v) {
        if (!NetworkUtils.requireOnline(this)) return;

        // Same parameters as the aging report except that "detail" is "1" and the report id
        // differs.
        Map<String, String> params = new HashMap<>();
        params.put("custno", etCuc_no.getText().toString());
        params.put("location", AppState.global_location);
        params.put("detail", "1");

        ReportExecutor.execute(
                this,
                "AR_HISTORY",
                params,
                etCuc_name.getText().toString()
        );
    }
    public void checkNewCustNo(View v) {
        if (!NetworkUtils.requireOnline(this)) return;

        // The last customer number for the session's location is fetched asynchronously. Null or
        // empty text gets a toast, and any other text is shown unchanged in a dialog.
        AsyncUtils.run(
                () -> CustomerService.getLastCustomerNo(AppState.global_location),
                result -> {
                    if (result == null || result.isEmpty()) {
                        Toast.makeText(this, "No data or failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showResultDialog(result);
                },
                this
        );
    }

    public void clickDocName1(View view){
        // One handler serves all three document buttons, which are told apart by reference. An
        // index of 0 means an unknown view and does nothing.
        int doc_index = 0;
        if ( view == btDocname1 ) doc_index = 1;
        else if ( view == btDocname2 ) doc_index = 2;
        else if ( view == btDocname3 ) doc_index = 3;
        // A loaded record is required, so a new, unsaved form cannot attach documents. The index
        // is sent as text in "doc_no", for example "2".
        if ( doc_index > 0 && currentCust != null ) {
            Intent intent = new Intent(this, PictureActivity.class);
            intent.putExtra("cuc_no",currentCust.getCuc_no());
            intent.putExtra("doc_no",""+doc_index);
            startActivityForResult(intent, REQUEST_PICTURE_ACTIVITY);
        }
    }
    private void showResultDialog(String message) {
        // The dialog is not cancelable, and OK only dismisses it, leaving the form unchanged.
        new AlertDialog.Builder(this)
                .setTitle("Find the last customer number")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.string_ok),
                        (dialog, which) -> dialog.dismiss())
                .show();
    }
}
