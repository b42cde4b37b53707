/*
 * Shows and edits locally stored category records for the location in AppState.global_location.
 * onCreate binds nine edit fields. It then either loads the category named by the "ivc_code"
 * intent extra or steps forward from an empty code. The prev, next and find actions load a record
 * into currentCategory and copy its code into currentIvc_code, which onStart uses to reload that
 * record each time the screen becomes visible. Save and delete only run for the admin user id, and
 * the mode string decides whether save inserts or updates. Each database access opens an
 * AppDatabaseHelper in try-with-resources, so the helper is closed when its block ends.
 */
package com.valmeno.salesdroid.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CategoryDao;
import com.valmeno.salesdroid.data.local.entity.Category;

public class CategoryActivity extends AppCompatActivity {

    private final String TAG = "CategoryActivity";
    // widget variables
    private EditText etIvc_code, etIvc_name, etIvc_indexstr, etIvc_filename, etIvc_dp;
    private EditText etIvc_logo, etIvc_section, etIvc_submenu, etIvc_location;
    private TextView tv1;
    // application variables
    private static final int REQUEST_CODE_CATEGORY = 11;
    /**
     * Holds "VIEW" or "NEW". Only newRecord sets "NEW", and saveRecord and deleteData reset it to
     * "VIEW", so a save inserts only right after newRecord.
     */
    private String mode = "VIEW";
    /**
     * A null value makes onStart skip its reload, so fields typed after newRecord or left blank
     * after deleteData are not overwritten.
     */
    private String currentIvc_code = null;
    private Category currentCategory = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        etIvc_code = (EditText) findViewById(R.id.etIvc_code);
        etIvc_name = (EditText) findViewById(R.id.etIvc_name);
        etIvc_indexstr = (EditText) findViewById(R.id.etIvc_indexstr);
        etIvc_filename = (EditText) findViewById(R.id.etIvc_filename);
        etIvc_dp = (EditText) findViewById(R.id.etIvc_dp);
        etIvc_logo = (EditText) findViewById(R.id.etIvc_logo);
        etIvc_section = (EditText) findViewById(R.id.etIvc_section);
        etIvc_submenu = (EditText) findViewById(R.id.etIvc_submenu);
        etIvc_location = (EditText) findViewById(R.id.etIvc_location);
        tv1 = (TextView) findViewById(R.id.tvRemark);

        // Emptying the fields first means the nextRecord calls below search forward from an empty
        // code.
        clearDisplay();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The count and lookup must run inside this block because the helper is closed when it
        // ends.
        try (final AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getString("ivc_code") != null) {
                    currentIvc_code = extras.getString("ivc_code");
                    CategoryDao categoryDao = new CategoryDao(db);
                    currentCategory = categoryDao.getCategory(currentIvc_code, AppState.global_location);
                    if (currentCategory != null) {
                        fillDisplay(currentCategory);
                    }
                    // The record count is shown only on this path; the nextRecord paths leave the
                    // remark text as it is.
                    tv1.setText(categoryDao.countCategories(AppState.global_location) + " records");
                } else {
                    // nextRecord never reads its View argument, so tv1 only fills the parameter.
                    nextRecord(tv1);
                }
            } else {
                nextRecord(tv1);
            }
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

        // onStart also runs after onCreate and after returning from FindActivity, so the same
        // record can be read from the database more than once.
        if (currentIvc_code != null) {
            try (final AppDatabaseHelper db = new AppDatabaseHelper(this)) {
                currentCategory = new CategoryDao(db).getCategory(currentIvc_code, AppState.global_location);
            }

            if (currentCategory != null) {
                fillDisplay(currentCategory);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check for the request code, we might be using multiple startActivityForResult
        if( requestCode == REQUEST_CODE_CATEGORY ){
            if( resultCode == Activity.RESULT_OK ){
                // get String data from Intent return selected fields
                currentIvc_code = data.getStringExtra("result");
                clearDisplay();
                try (final AppDatabaseHelper db = new AppDatabaseHelper(this)) {
                    currentCategory = new CategoryDao(db).getCategory(currentIvc_code, AppState.global_location);
                }
                fillDisplay(currentCategory);
            }
        }
    }

    /**
     * Opens the search screen titled "Category"; the chosen code comes back through
     * onActivityResult.
     */
    public void findRecord(View view) {
        Intent findActivity = new Intent(this, FindActivity.class);
        findActivity.putExtra("title", "Category");
        startActivityForResult(findActivity, REQUEST_CODE_CATEGORY);
    }


    /**
     * Forgetting the current record and code means onStart will not refill the form and the next
     * save inserts.
     */
    public void newRecord(View view) {
        mode = "NEW";
        clearDisplay();
        tv1.setText("NEW");
        currentIvc_code = null;
        currentCategory = null;
    }

    public void prevRecord(View view) {
        // Steps back one record (direction -1) by code, starting from the code currently in the
        // field, and does nothing when that field is empty.
        if (!(etIvc_code.getText().toString().equals(""))) {
            try (final AppDatabaseHelper db = new AppDatabaseHelper(this)) {
                currentCategory = new CategoryDao(db).getNextCategory(etIvc_code.getText().toString(), AppState.global_location, CategoryDao.CATEGORY_SEARCH_BY_CODE, -1);
            }
        }

        // When no record comes back, the fields keep what they already show.
        if (currentCategory != null) {
            currentIvc_code = currentCategory.getIvc_code();
            clearDisplay();
            fillDisplay(currentCategory);
        }
    }

    public void nextRecord(View view) {
        try (final AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            // Unlike prevRecord, this also searches when the code field is empty, stepping forward
            // (direction 1) from "".
            currentCategory = new CategoryDao(db).getNextCategory(etIvc_code.getText().toString(), AppState.global_location, CategoryDao.CATEGORY_SEARCH_BY_CODE, 1);
        }

        if (currentCategory != null) {
            currentIvc_code = currentCategory.getIvc_code();
            clearDisplay();
            fillDisplay(currentCategory);
        }
    }

    public void saveRecord(View view) {
        // Only the admin user id may write. Any other user gets a toast and no change.
        if (AppState.global_user_id.equals(AppConfig.ADMIN_USER_ID)) {
            // The location saved is the text in etIvc_location, not AppState.global_location, so a
            // record saved under another location will not show up in this screen's lookups.
            currentCategory = new Category(etIvc_code.getText().toString(), etIvc_name.getText().toString(), etIvc_indexstr.getText().toString()
                    , etIvc_filename.getText().toString(), etIvc_dp.getText().toString(), etIvc_logo.getText().toString()
                    , etIvc_section.getText().toString(), etIvc_submenu.getText().toString(), etIvc_location.getText().toString());
            try (final AppDatabaseHelper db = new AppDatabaseHelper(this)) {
                CategoryDao categoryDaoProvider = new CategoryDao(db);
                if (mode.equals("NEW")) {
                    categoryDaoProvider.insert(currentCategory);
                } else {
                    categoryDaoProvider.update(currentCategory);
                }
            }

            // Remembering the saved code lets onStart reload it. For example, inserting code "A1"
            // in NEW mode shows "updated NEW A1", and mode returns to VIEW so the next save of A1
            // updates it.
            currentIvc_code = currentCategory.getIvc_code();
            tv1.setText("updated " + mode + " " + etIvc_code.getText().toString());
            mode = "VIEW";
        } else {
            Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
        }
    }

    public void deleteData(View view) {
        if (!AppState.global_user_id.equals(AppConfig.ADMIN_USER_ID)) {
            Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
            return;
        }
        try (final AppDatabaseHelper db = new AppDatabaseHelper(this)) {
            // Deletes the last loaded record only when one exists. The remark still reports the
            // code typed in the field.
            if (currentCategory != null) new CategoryDao(db).delete(currentCategory);
        }
        tv1.setText("deleted " + etIvc_code.getText().toString());
        clearDisplay();
        mode = "VIEW";
        // Clearing the code stops onStart from reloading the deleted record.
        currentIvc_code = null;
    }

    private void clearDisplay() {
        etIvc_code.setText("");
        etIvc_name.setText("");
        etIvc_indexstr.setText("");
        etIvc_filename.setText("");
        etIvc_dp.setText("");
        etIvc_logo.setText("");
        etIvc_section.setText("");
        etIvc_submenu.setText("");
        etIvc_location.setText("");
    }

    /**
     * Copies all nine getters into the matching fields, so the category passed in must not be
     * null.
     */
    private void fillDisplay(Category currentCategory) {
        etIvc_code.setText(currentCategory.getIvc_code());
        etIvc_name.setText(currentCategory.getIvc_name());
        etIvc_indexstr.setText(currentCategory.getIvc_indexstr());
        etIvc_filename.setText(currentCategory.getIvc_filename());
        etIvc_dp.setText(currentCategory.getIvc_dp());
        etIvc_logo.setText(currentCategory.getIvc_logo());
        etIvc_section.setText(currentCategory.getIvc_section());
        etIvc_submenu.setText(currentCategory.getIvc_submenu());
        etIvc_location.setText(currentCategory.getIvc_location());
    }
}
