/*
 * Offers a maintenance screen that works on one edit field and one output view. SQL typed into the
 * field runs on a background thread against the app database. Its result text is shown, and each
 * new statement is saved in a DbSystem history table that readSql offers back for reuse. The field
 * can also hold a directory path to create, and a listing of the shared Documents/Salesdroid/Doc
 * folder can be shown from MediaStore.
 */
package com.valmeno.salesdroid.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.DbSystemDao;
import com.valmeno.salesdroid.data.local.dao.RawQueryDao;
import com.valmeno.salesdroid.data.local.entity.DbSystem;
import com.valmeno.salesdroid.utils.ui.KeyboardUtils;

import java.io.File;
import java.util.List;

public class SystemActivity extends AppCompatActivity {

    private EditText et1;
    private TextView tv1;
    /**
     * The statement last picked in the history dialog. It keeps its value between dialogs.
     */
    private String selected = "";
    private String[] arr = {};
    private ProgressDialog progressBar;
    private String runResultText = "";
    private String runSqlText = "";
    final String TAG = "SystemActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        et1 = findViewById(R.id.editText1);
        tv1 = findViewById(R.id.textView1);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //no auto popup the keyboard
    }

    public void showDirList(View v) {
        tv1.setText(this.getDocDirList());
    }

    public void runSql(View v) {
        this.runSqlText = et1.getText().toString();
        KeyboardUtils.hideKeyboard(this, et1);
        // The dialog is neither indeterminate nor cancellable, so it stays up until the worker
        // thread dismisses it.
        progressBar = ProgressDialog.show(this, "Loading...",
                "Loading data, please wait...", false, false);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The helper is opened and closed inside the worker, so it is closed before the
                // progress dialog is dismissed.
                try (AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(SystemActivity.this)) {
                    RawQueryDao rawQueryDao = new RawQueryDao(appDatabaseHelper);
                    // The statement's text is kept before the run, so editing the field during the
                    // run does not change what is saved to history.
                    runResultText = rawQueryDao.runSql(runSqlText);
                    DbSystemDao dbSystemDao = new DbSystemDao(appDatabaseHelper);
                    DbSystem sts = dbSystemDao.getDbSystem(runSqlText);
                    // A statement is saved only when getDbSystem finds no matching row, so running
                    // the same SQL again adds no duplicate.
                    if (sts == null) {
                        sts = new DbSystem(runSqlText);
                        dbSystemDao.addDbSystem(sts);
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tv1.setText(runResultText);
                        }
                    });
                }
                progressBar.dismiss();
            }
        });
        thread.start();
    }

    /**
     * Create the directory at the path entered in the edit field if it doesn't exist.
     */
    public void makeDir(View v) {
        String path = et1.getText().toString();
        File dir = new File(path);
        if (!dir.exists()) {
            // The result of mkdirs is not checked. The listing shown afterwards is the MediaStore
            // Documents/Salesdroid/Doc folder, not the path that was entered.
            dir.mkdirs();
        }
        tv1.setText(this.getDocDirList());
    }

    public void clearEdit(View v) {
        et1.setText("");
    }

    /**
     * List document files via MediaStore.Files for scoped storage.
     */
    public String getDocDirList() {
        StringBuilder dirListStr = new StringBuilder("dir list: Documents/Salesdroid/Doc/\n");
        int total = 0;
        Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] projection = { MediaStore.Files.FileColumns.DISPLAY_NAME };
        // The relative path must match exactly, so files in subfolders of Doc are not listed.
        String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
        String[] selectionArgs = { Environment.DIRECTORY_DOCUMENTS + "/Salesdroid/Doc/" };
        String sortOrder = MediaStore.Files.FileColumns.DISPLAY_NAME + " ASC";
        try (Cursor cursor = getContentResolver().query(collection, projection, selection, selectionArgs, sortOrder)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    dirListStr.append(cursor.getString(0)).append("\n");
                    total++;
                }
            }
        } catch (Exception e) {
            Log.e("dirList", "Error", e);
        }
        dirListStr.append("\n total ").append(total);
        return dirListStr.toString();
    }

    public void readSql(View v) {
        try (AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(this)) {
            DbSystemDao dbSystemDao = new DbSystemDao(appDatabaseHelper);
            // The field's current text is passed as the lookup argument, so the list depends on
            // what is typed when the button is pressed.
            List<DbSystem> sqls = dbSystemDao.getDbSystems(et1.getText().toString());
            arr = new String[sqls.size()];
            for (int i = 0; i < sqls.size(); i++) {
                arr[i] = sqls.get(i).getSts_sql();
            }
            new AlertDialog.Builder(this)
                .setSingleChoiceItems(arr, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selected = arr[which];
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // If Ok is pressed without a tap, the field receives the value from the
                        // previous dialog, which starts as an empty string.
                        et1.setText(selected);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
        }
    }
}
