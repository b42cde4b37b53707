/*
 * Tool screen driven by one text field, whose handlers take a View. The text can be run as SQL on
 * a background thread, with the result shown in the text view. Each statement that is run is
 * stored as a DbSystem record, and readSql loads saved statements back through a single-choice
 * dialog. The same field can also name a directory to create, and the handlers that show a listing
 * list the files in MySQLiteHelper.sdCardDocPath.
 */
package com.valmeno.salesdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.DbSystem;
import com.valmeno.salesdroid.utils.Utils;

import java.io.File;
import java.util.List;

public class SystemActivity extends AppCompatActivity {

    private EditText et1;
    private TextView tv1;

    private Context context = this;

    private MySQLiteHelper helper;
    final String TAG = "SystemActivity";
    private String selected = "";
    /**
     * arr holds the statements shown in the latest readSql dialog. selected holds the last one
     * tapped and keeps its value from one dialog to the next.
     */
    private String[] arr = {};

    /**
     * Both fields are written and read by the worker thread in runSql as well as the UI thread.
     */
    private String runResultText = "";
    private String runSqlText = "";
    private ProgressDialog progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));

        setSupportActionBar(toolbar);

        et1 = findViewById(R.id.editText1);
        tv1 = findViewById(R.id.textView1);

        helper = new MySQLiteHelper(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showDirList(View v) {
        String s = dirList(et1.getText().toString());

        tv1.setText(s);
    }

    /**
     * The SQL text is read on the UI thread before the worker starts, so the worker never touches
     * the EditText. The progress dialog cannot be cancelled and blocks input until the worker
     * dismisses it.
     */
    public void runSql(View v) {
        runSqlText = et1.getText().toString();

        Utils.hideKeyboard(this, et1);

        progressBar = ProgressDialog.show(SystemActivity.this, "Loading...", "Loading data, please wait...", false, false);

        new Thread(new Runnable() {
            public void run() {
                runResultText = helper.runSql(runSqlText);

                // Remember each executed statement once
                if (helper.getDbSystem(runSqlText) == null) {
                    helper.addDbSystem(new DbSystem(runSqlText));
                }

                // The result text view may only be changed on the UI thread, so the update is
                // posted there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        tv1.setText(runResultText);
                    }
                });

                progressBar.dismiss();
            }
        }).start();
    }

    /**
     * mkdirs also creates any missing parent directories; a path that already exists is left as it
     * is.
     */
    public void makeDir(View v) {
        String s = et1.getText().toString();

        File dirFile = new File(s);

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        tv1.setText(dirList(s));
    }

    public void clearEdit(View v) {
        et1.setText("");
    }

    /**
     * Returns a header line, one file name per line and a total count. With files a.db and b.txt
     * the result is "dir list: <path>\na.db\nb.txt\n\n total 2". The count is 0 when the directory
     * is missing or cannot be listed, and the result is "" when sdCardDocPath returns null.
     */
    public String dirList(String dir) {
        String sdCardPath = MySQLiteHelper.sdCardDocPath(context);

        if (sdCardPath != null) {
            String s = "dir list: " + sdCardPath + "\n";

            File dirFile = new File(sdCardPath);

            int count = 0;

            if (dirFile.exists()) {
                File[] files = dirFile.listFiles();

                if (files != null) {
                    for (File f : files) {
                        count++;

                        s = s + f.getName() + "\n";
                    }
                }
            }

            return s + "\n total " + count;
        } else {
            return "";
        }
    }

    public void readSql(View v) {
        String query = et1.getText().toString();

        // The field's text is passed to getDbSystems as its query argument, and the sts_sql text
        // of each record it returns fills the dialog list.
        List<DbSystem> systems = helper.getDbSystems(query);

        arr = new String[systems.size()];

        for (int i = 0; i < systems.size(); i++) {
            arr[i] = systems.get(i).getSts_sql();
        }

        //  Get the dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setSingleChoiceItems(arr, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = arr[which];
                    }
                })

                // Set the Ok button
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss dialog box
                        dialog.cancel();

                        // If no item was tapped, selected keeps its earlier value, which starts as
                        // "", so Ok writes that value into the field.
                        et1.setText(selected);
                    }
                })

                // Set the Cancel button
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Create the selection dialog box
        AlertDialog alert = builder.create();

        // Show dialog box
        alert.show();
    }
}
