/*
 * Displays recent database log entries: onCreate sets up the toolbar and views, takes an optional
 * "title" extra as a filter and calls showDbLog once. Each showDbLog call reads the line count
 * from the input field, queries through a database helper it opens and closes, passing that count
 * and the filter, and writes the result into remarkView.
 */
package com.valmeno.salesdroid.ui.activities;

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
import com.valmeno.salesdroid.data.local.dao.DbLogDao;
import com.valmeno.salesdroid.data.local.entity.DbLog;
import com.valmeno.salesdroid.utils.ui.KeyboardUtils;

import java.util.List;

public class DbLogActivity extends AppCompatActivity {
  private TextView remarkView;
  private EditText lineInput;
  /**
   * Set only from a "title" extra in onCreate, then reused by every query.
   */
  private String filter = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_db_log);

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
    setSupportActionBar(toolbar);

    // Text view for DB query
    remarkView = findViewById(R.id.tvRemark);
    // No. of lines to display
    lineInput = findViewById(R.id.etLine);
    // Keep the soft keyboard hidden when the window gets focus
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    // Fetch filter parameters
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      if (bundle.getString("title") != null) {
        filter = bundle.getString("title");
      }
    }
    // Show pre-set No. of lines
    showDbLog(remarkView);
  }

  public void showDbLog (final View view){
    String log = "";
    int lines = parseLineCount();
    // Zero or negative counts skip the query and leave the text unchanged; an empty field gives 0.
    if (lines > 0){
      try (
          AppDatabaseHelper helper = new AppDatabaseHelper(this);
      ) {
        DbLogDao dao = new DbLogDao(helper);
        List<DbLog> entries = dao.getLastDbLogs(lines, filter);
        if (entries != null) {
          // Each entry becomes time, type and text joined by spaces plus a blank line; the count
          // line follows.
          for (int k=0; k<entries.size(); k++) {
            log += entries.get(k).getStl_logtime() + " " + entries.get(k).getStl_logtype() + " "
                + entries.get(k).getStl_logtxt() + "\n\n";
          }
          log += dao.countDbLogs() + " records";
          remarkView.setText(log);
        } else {
          // A null list clears the view since log is still empty.
          remarkView.setText(log);
        }
      }
    }
    // Runs even when no query ran, so the keyboard closes after each call.
    KeyboardUtils.hideKeyboard(this, lineInput);
  }

  /**
   * Empty or non-numeric text such as "abc" yields 0 instead of throwing.
   */
  private int parseLineCount() {
    try {
      return Integer.parseInt(lineInput.getText().toString());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

}
