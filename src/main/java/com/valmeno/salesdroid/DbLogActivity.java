/*
 * Shows the most recent database log entries, as many as the number typed into the line field,
 * optionally narrowed by a "title" extra from the launching Intent. showDbLog runs once at
 * creation and again when triggered from the layout. Each entry is printed as time, type and text
 * followed by a blank line, then the total record count.
 */
package com.valmeno.salesdroid;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.DbLog;
import com.valmeno.salesdroid.utils.Utils;

import java.util.List;

public class DbLogActivity extends AppCompatActivity {
    private Context context = this;
    private MySQLiteHelper helper;
    private TextView tv1;
    private EditText et1;
    private String filter="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_log);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitleTextColor(ContextCompat.getColor(context,R.color.white));

        setSupportActionBar(myToolbar);
        helper = new MySQLiteHelper(this);
        tv1 = (TextView) findViewById(R.id.tvRemark);
        et1 = (EditText) findViewById(R.id.etLine);

        // Hide the keyboard until an EditText is touched
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Without a "title" extra the filter stays the empty string that is passed to
        // getLastDbLogs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String value = extras.getString("title");
            if (value != null) {
                filter = extras.getString("title");
            }
        }
        showDbLog(tv1);
    }

    /**
     * Example: "5" asks getLastDbLogs for up to 5 entries. Empty or non-numeric text becomes 0,
     * and 0 or less leaves the text view unchanged. A null list sets the view to an empty string.
     */
    public void showDbLog(View view) {
        String dbLog = "";

        int lines = 0;
        try {
            lines = Integer.parseInt(et1.getText().toString());
        } catch (NumberFormatException e) {
            lines = 0;
        }
        if (lines > 0) {
            List<DbLog> dbLogs = helper.getLastDbLogs(lines, filter);
            if (dbLogs != null) {
                for (int i = 0; i < dbLogs.size(); i++) {
                    dbLog = dbLog + dbLogs.get(i).getStl_logtime() + " " + dbLogs.get(i).getStl_logtype()
                            + " " + dbLogs.get(i).getStl_logtxt()
                            + "\n\n";
                }
                // countDbLogs takes no filter, so the total can cover more entries than those
                // listed.
                int countDbLogs = helper.countDbLogs();
                dbLog = dbLog + countDbLogs + " records";
            }
            tv1.setText(dbLog);
        }
        Utils.hideKeyboard(this, et1);
    }

}
