/*
 * Shows a report as a table built from JSON passed in by the caller. The caller supplies a title,
 * a report name and a JSON array of row objects as intent extras. onCreate uses the report name to
 * pick a FieldDefs set, then uses that set to turn each JSON object into a list of strings.
 * showData reads that set and `list` to draw three parts: a gray header row of labels, one white
 * row per record, and a gray summary row with counts, sums and averages. Tapping a data cell calls
 * doFieldAction, which reads the cell's hint to decide which follow-up report to open.
 */
package com.valmeno.salesdroid;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.job.ARAgingReport;
import com.valmeno.salesdroid.job.ARHistoryReport;
import com.valmeno.salesdroid.job.InvoiceReport;
import com.valmeno.salesdroid.utils.FieldDefs;
import com.valmeno.salesdroid.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity {
    private Context context = this;

    private MySQLiteHelper helper;

    private TextView tv1;
    private TableLayout t1;

    public TextView tvRemark;

    private String title = "";
    private String report_name = "";

    private String sql = "";
    private String[] params = {};
    private String json = "";

    private final String TAG = "ReportActivity";

    /**
     * This empty default stays in use when no report_name extra is given or it matches none of the
     * three names below.
     */
    private FieldDefs fd = new FieldDefs() {};

    /**
     * Holds one inner list per JSON object, with values in FieldDefs column order and an empty
     * string wherever a value is missing or empty.
     */
    private ArrayList<ArrayList<String>> list;
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        setSupportActionBar(toolbar);

        helper = new MySQLiteHelper(this);

        t1 = findViewById(R.id.main_table);
        tv1 = findViewById(R.id.tvRemark);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        list = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.getString("title") != null) {
                title = bundle.getString("title");
                setTitle(title);
            }

            if (bundle.getString("report_name") != null) {
                report_name = bundle.getString("report_name");

                // The names are compared with case-sensitive equals, so any other spelling leaves
                // fd at its default.
                if (report_name.equals("ARHistoryReport")) {
                    fd = ARHistoryReport.fielddefs;
                } else if (report_name.equals("ARAgingReport")) {
                    fd = ARAgingReport.fielddefs;
                } else if (report_name.equals("InvoiceReport")) {
                    fd = InvoiceReport.fielddefs;
                }

                Log.i(TAG, "fielddefs: " + fd.toString());
            }

            // The row values are read with fd's column names, so fd must be chosen before this
            // step, which is why the report_name extra is handled first.
            if (bundle.getString("json") != null) {
                json = bundle.getString("json");

                try {
                    jsonArray = new JSONArray(json);

                    Log.i(TAG, "json: " + json);

                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ArrayList<String> list2 = new ArrayList<>();
                            // Each array element must be a JSON object; a non-object element fails
                            // this cast with a ClassCastException, which the JSONException handler
                            // below does not catch.
                            JSONObject obj = (JSONObject) jsonArray.get(i);

                            for (int j = 0; j < fd.getColumncount(); j++) {
                                if (!obj.optString(fd.getVisibles()[j]).equals("F")) {
                                    // A JSON null can arrive here as the text "null"; showData
                                    // shows that as a blank cell and leaves it out of sums.
                                    if (!obj.optString(fd.getColumns()[j]).isEmpty()) {
                                        list2.add(obj.optString(fd.getColumns()[j]));
                                        Log.i(TAG, "listdata " + obj.optString(fd.getColumns()[j]));
                                    } else {
                                        list2.add("");
                                    }
                                }
                            }

                            list.add(list2);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged. Rows added before the failure stay in `list`,
                    // and the table is still drawn.
                    e.printStackTrace();
                }
            }
        }

        // showData only appends rows, so the table is emptied first to avoid stacking old rows
        // under new ones.
        t1.removeAllViews();

        tvShow("");

        showData();
    }

    private void tvShow(String s) {
        tv1.setText(s);
    }

    /**
     * Draws the header, then the data rows, then the summary, in that order. Each cell has width 0
     * and a weight equal to its display width divided by the total display width. For example,
     * widths 30 and 70 with a total of 100 give weights 0.3 and 0.7, so the columns share the row
     * in that ratio.
     */
    public void showData() {
        Log.i(TAG, "fd.getTotaldisplaywidth(" + fd.getTotaldisplaywidth());

        // Running totals, one per FieldDefs column: "count" columns add 1 per row, and "sum" or
        // "avg" columns add the cell's numeric value.
        double[] sum = new double[fd.getColumncount()];

        for (int k = 0; k < fd.getColumncount(); k++) {
            sum[k] = 0;
        }

        if (fd.getColumns() != null) {
            TableRow row = new TableRow(this);
            // Every row gets id 10, and each cell gets id 20 plus its column index, so ids repeat
            // from row to row.
            row.setId(10);
            row.setBackgroundColor(Color.GRAY);
            row.setLayoutParams(new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            for (int k = 0; k < fd.getColumns().length; k++) {
                if (!fd.getVisibles()[k].equals("F")) {
                    TextView tx = new TextView(this);
                    tx.setId(k + 20);
                    tx.setText(fd.getDisplaylabels()[k]);
                    tx.setTextColor(Color.WHITE);
                    tx.setPadding(5, 5, 5, 5);
                    tx.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, Float.valueOf(fd.getDisplaywidths()[k]) / fd.getTotaldisplaywidth()));

                    // The alignment codes work the same way in all three sections: "R" aligns to
                    // the end, "C" centers, and anything else aligns to the start.
                    if (fd.getAlignments()[k].equals("R")) {
                        tx.setGravity(Gravity.END);
                    } else if (fd.getAlignments()[k].equals("C")) {
                        tx.setGravity(Gravity.CENTER);
                    } else {
                        tx.setGravity(Gravity.START);
                    }

                    row.addView(tx);
                }
            }

            t1.addView(row);
        }

        if (list != null) {
            Log.i(TAG, "list.size(): " + list.size());

            for (int i = 0; i < list.size(); i++) {
                TableRow row = new TableRow(this);
                row.setId(10);
                row.setBackgroundColor(Color.WHITE);
                row.setLayoutParams(new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                ArrayList<String> list2 = list.get(i);

                Log.i(TAG, "list2.size(): " + list2.size());

                for (int k = 0; k < list2.size(); k++) {
                    if (!fd.getVisibles()[k].equals("F")) {
                        TextView tx = new TextView(this);
                        tx.setId(k + 20);
                        // Color.parseColor throws IllegalArgumentException for text it cannot
                        // parse, so the font and background colour entries must be colour strings
                        // such as "#RRGGBB".
                        tx.setTextColor(Color.parseColor(fd.getFontcolors()[k]));
                        tx.setBackgroundColor(Color.parseColor(fd.getBgcolors()[k]));
                        // The hint carries the column name so doFieldAction can identify the cell
                        tx.setHint(fd.getColumns()[k]);
                        // A hint is only shown while the text is empty, so blank cells show their
                        // column name in white.
                        tx.setHintTextColor(Color.WHITE);

                        if (fd.getAlignments()[k].equals("R")) {
                            tx.setGravity(Gravity.END);
                        } else if (fd.getAlignments()[k].equals("C")) {
                            tx.setGravity(Gravity.CENTER);
                        } else {
                            tx.setGravity(Gravity.START);
                        }

                        // Empty values and the literal text "null" both show as blank, and no
                        // number format is applied to them.
                        if (list2.get(k).isEmpty() || list2.get(k).equals("null")) {
                            tx.setText("");
                        } else {
                            Log.i(TAG, "displayformats[k]: " + fd.getDisplayformats()[k]);

                            String s = list2.get(k);

                            // Numeric formats require s to parse as a number, or
                            // Float.valueOf throws. "0" rounds, so "12.5" shows "13". Locale.US
                            // keeps the dot as decimal separator: "3.456" with "0.00" shows "3.46".
                            if (fd.getDisplayformats()[k].equals("0.00")) {
                                tx.setText(String.format(Locale.US, "%.02f", Float.valueOf(s)));
                            } else if (fd.getDisplayformats()[k].equals("0.0")) {
                                tx.setText(String.format(Locale.US, "%.01f", Float.valueOf(s)));
                            } else if (fd.getDisplayformats()[k].equals("0")) {
                                tx.setText(String.format(Locale.US, "%.0f", Float.valueOf(s)));
                            } else if (fd.getDisplayformats()[k].equals("$0.00")) {
                                // Uses US currency formatting, so 1234.5 shows as "$1,234.50".
                                Locale newLocale = new Locale("en", "US");
                                NumberFormat numberFormat = NumberFormat.getCurrencyInstance(newLocale);
                                String currencyStr = numberFormat.format(Float.valueOf(s));
                                tx.setText(currencyStr);
                            } else if (fd.getDisplayformats()[k].equals("mm/dd/yyyy")) {
                                // Dates are passed to Utils.ymdToMdy as the raw string from the
                                // JSON.
                                tx.setText(Utils.ymdToMdy(s));
                            } else {
                                tx.setText(s);
                            }
                        }

                        tx.setPadding(5, 5, 5, 5);
                        tx.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, Float.valueOf(fd.getDisplaywidths()[k]) / fd.getTotaldisplaywidth()));

                        // Each data cell sends its own TextView to doFieldAction, which reads the
                        // cell's hint and text from it.
                        tx.setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        doFieldAction(v);
                                    }
                                });

                        row.addView(tx);

                        // "count" adds 1 for every row, even when the cell is blank. "sum" and
                        // "avg" skip blank and "null" values, and Double.valueOf throws
                        // NumberFormatException on any other text that is not a number.
                        if (fd.getSummaryfields()[k].equals("count")) {
                            sum[k] = sum[k] + 1;
                        } else if ((fd.getSummaryfields()[k].equals("sum") || fd.getSummaryfields()[k].equals("avg")) && !list2.get(k).isEmpty() && !list2.get(k).equals("null")) {
                            // The total is kept as a double so large money totals keep their
                            // cents.
                            sum[k] = sum[k] + Double.valueOf(list2.get(k));
                        }
                    }
                }

                t1.addView(row);
            }
        }

        // Summary row: each visible column shows its count, sum or average, or an empty cell when
        // it has no summary type.
        if (fd.getSummaryfields() != null) {
            TableRow row = new TableRow(this);
            row.setId(10);
            row.setBackgroundColor(Color.GRAY);
            row.setLayoutParams(new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            for (int k = 0; k < fd.getColumns().length; k++) {
                if (!fd.getVisibles()[k].equals("F")) {
                    TextView tx = new TextView(this);
                    tx.setId(k + 20);

                    if (fd.getSummaryfields()[k].equals("count")) {
                        // The count is shown as a whole number, so three rows show "3".
                        tx.setText("" + (int) sum[k]);
                    } else if (fd.getSummaryfields()[k].equals("sum")) {
                        if (fd.getDisplayformats()[k].equals("0.00")) {
                            tx.setText(String.format(Locale.US, "%.02f", sum[k]));
                        } else if (fd.getDisplayformats()[k].equals("0.0")) {
                            tx.setText(String.format(Locale.US, "%.01f", sum[k]));
                        } else if (fd.getDisplayformats()[k].equals("0")) {
                            // The int cast here drops the fraction, while data rows with the "0"
                            // format round: a sum of 12.7 shows "12", but a single value of 12.7
                            // shows "13".
                            tx.setText(String.format(Locale.US, "%d", (int) sum[k]));
                        } else if (fd.getDisplayformats()[k].equals("$0.00")) {
                            Locale newLocale = new Locale("en", "US");
                            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(newLocale);
                            String currencyStr = numberFormat.format(sum[k]);
                            // A "sum" or "avg" column whose format is none of these four gets no
                            // text.
                            tx.setText(currencyStr);
                        }
                    } else if (fd.getSummaryfields()[k].equals("avg")) {
                        // Divides by the total number of rows, including rows whose value was
                        // blank and skipped: 10, blank and 20 give 30 / 3 = 10. The size check
                        // keeps an empty list from producing NaN.
                        double avg = list.size() > 0 ? sum[k] / list.size() : 0;
                        if (fd.getDisplayformats()[k].equals("0.00")) {
                            tx.setText(String.format(Locale.US, "%.02f", avg));
                        } else if (fd.getDisplayformats()[k].equals("0.0")) {
                            tx.setText(String.format(Locale.US, "%.01f", avg));
                        } else if (fd.getDisplayformats()[k].equals("0")) {
                            tx.setText(String.format(Locale.US, "%d", (int) avg));
                        } else if (fd.getDisplayformats()[k].equals("$0.00")) {
                            Locale newLocale = new Locale("en", "US");
                            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(newLocale);
                            String currencyStr = numberFormat.format(avg);
                            tx.setText(currencyStr);
                        }
                    } else {
                        tx.setText("");
                    }

                    tx.setTextColor(Color.WHITE);
                    tx.setPadding(5, 5, 5, 5);

                    if (fd.getAlignments()[k].equals("R")) {
                        tx.setGravity(Gravity.END);
                    } else if (fd.getAlignments()[k].equals("C")) {
                        tx.setGravity(Gravity.CENTER);
                    } else {
                        tx.setGravity(Gravity.START);
                    }

                    tx.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, Float.valueOf(fd.getDisplaywidths()[k]) / fd.getTotaldisplaywidth()));

                    row.addView(tx);
                }
            }

            t1.addView(row);
        }

        // The record count is the number of parsed JSON objects, for example "5 records found.".
        tvShow(list.size() + " records found.");
    }

    /**
     * Only cells whose hint is "inh_no" or "inh_custno" start another report; taps on other cells
     * do nothing. The value passed on is the cell's displayed text, so it has already been through
     * any display format.
     */
    public void doFieldAction(View v) {
        TextView tx = (TextView) v;

        if (tx.getHint().equals("inh_no")) {
            InvoiceReport.execute(this, tx.getText().toString(), MySQLiteHelper.global_location, "");
        } else if (tx.getHint().equals("inh_custno")) {
            ARHistoryReport.execute(this, tx.getText().toString(), MySQLiteHelper.global_location, "1", "");
        }
    }
}
