/*
 * Draws a tabular report from JSON passed in the intent, laid out by the column definitions that
 * the report registry holds for the given report name. onCreate rejects empty or HTML responses
 * and turns the JSON into rows of strings. showData then builds a header row, one row per record
 * and a summary row, indexing every FieldDefs array by the same column position k. Cells in an
 * invoice-number or customer-number column are clickable; doFieldAction uses the column name
 * stored as the cell's hint to run a follow-up INVOICE or AR_HISTORY report.
 */
package com.valmeno.salesdroid.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.core.field.FieldDefs;
import com.valmeno.salesdroid.core.report.ReportDataParser;
import com.valmeno.salesdroid.core.report.ReportDefinition;
import com.valmeno.salesdroid.core.report.ReportExecutor;
import com.valmeno.salesdroid.core.report.ReportRegistry;
import com.valmeno.salesdroid.utils.DateUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ReportActivity extends AppCompatActivity {
    private TableLayout t1;
    private String title = "";
    private String report_name = "";
    private String[] params = {};
    private String sql = "";
    private String json = "";
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Placeholder definition, replaced by the registry's definition whenever the intent has
     * extras; without extras nothing is drawn.
     */
    private FieldDefs fieldDefs = new FieldDefs() {
    };
    /**
     * One inner list per record, with values in column order; starts empty so the record count
     * still works if parsing fails.
     */
    private ArrayList<ArrayList<String>> list;
    private JSONArray jsonArray;
    private TextView tvRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Log.i(TAG, "onCreate");
        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        this.t1 = findViewById(R.id.main_table);
        this.tvRemark = findViewById(R.id.tvRemark);

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        list = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            setTitle(title);
            report_name = bundle.getString("report_name");
            // fieldDefinitions
            ReportDefinition def = ReportRegistry.get(report_name);
            if (def == null) {
                // An unknown report name stops the activity with an exception instead of drawing
                // an empty table.
                throw new RuntimeException("Report not found: " + report_name);
            }
            fieldDefs = def.getFieldDefs();
            Log.i(TAG, "fieldDefs: " + fieldDefs.toString());

            fieldDefs = def.getFieldDefs();
            json = bundle.getString("json");
            // Defensive checks
            if (json == null || json.trim().isEmpty()) {
                Log.e(TAG, "Empty JSON");
                showTvRemark("No data");
                return;
            }

            // A body starting with "<" is taken to be an HTML error page rather than a JSON array.
            if (json.trim().startsWith("<")) {
                Log.e(TAG, "Invalid response (HTML): " + json);
                showTvRemark("Server error. Please try again.");
                return;
            }
            try {
                jsonArray = new JSONArray(json);
                list = ReportDataParser.parse(jsonArray, fieldDefs);
            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error", e);
            }

            t1.removeAllViews();// remove previously exist table
            showTvRemark("");
            showData();
        }
    }

    private void showTvRemark(String remark) {
        tvRemark.setText(remark);
    }

    public void showData() {
        Log.i(TAG, "fd.getTotaldisplaywidth(" + fieldDefs.getTotaldisplaywidth());
        // Per-column accumulators: sum_fields holds row counts or running totals, and avg_counts
        // holds how many non-empty values went into a total so averages can be taken later.
        double[] sum_fields = new double[fieldDefs.getColumncount()];
        int[] avg_counts = new int[fieldDefs.getColumncount()];
        for (int k = 0; k < fieldDefs.getColumncount(); k++) {
            sum_fields[k] = 0;
        }
        // headerRow
        if (fieldDefs.getColumns() != null) {
            TableRow headerRow = new TableRow(this);
            headerRow.setId(10);
            headerRow.setBackgroundColor(Color.GRAY);
            headerRow.setLayoutParams(new TableLayout.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            for (int k = 0; k < fieldDefs.getColumns().length; k++) {
                // A visibles value of "F" hides the column; k still advances, so the view ids and
                // array lookups stay aligned with column positions.
                if (fieldDefs.getVisibles()[k].equals("F")) continue;
                TextView tv = new TextView(this);
                tv.setId(20 + k);
                tv.setText(fieldDefs.getDisplaylabels()[k].toUpperCase());
                tv.setTextColor(Color.WHITE);
                tv.setPadding(5, 5, 5, 5);
                // Width 0 plus a weight splits the row by proportion: display widths 30, 50 and 20
                // with a total of 100 give weights 0.3, 0.5 and 0.2.
                tv.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, Float.valueOf(fieldDefs.getDisplaywidths()[k]) / fieldDefs.getTotaldisplaywidth()));
                if (fieldDefs.getAlignments()[k].equals("R")) {
                    tv.setGravity(Gravity.END);
                } else if (fieldDefs.getAlignments()[k].equals("C")) {
                    tv.setGravity(Gravity.CENTER);
                } else {
                    tv.setGravity(Gravity.START);
                }
                headerRow.addView(tv);
            }
            t1.addView(headerRow);
        }
        // data rows
        if (list != null) {
            Log.i(TAG, "list.size(): " + list.size());
            for (int i = 0; i < list.size(); i++) {
                TableRow row = new TableRow(this);
                row.setId(10);
                row.setBackgroundColor(Color.WHITE);
                row.setLayoutParams(new TableLayout.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                ArrayList<String> list2 = list.get(i);
                Log.i(TAG, "list2.size(): " + list2.size());
                // Walks the values of the record, so each record must have no more values than the
                // FieldDefs arrays have entries.
                for (int k = 0; k < list2.size(); k++) {
                    if (fieldDefs.getVisibles()[k].equals("F")) continue;
                    {
                        TextView tv = new TextView(this);
                        tv.setId(20 + k);
                        // Set the text color
                        tv.setTextColor(Color.parseColor(fieldDefs.getFontcolors()[k]));
                        // Set the background color
                        tv.setBackgroundColor(Color.parseColor(fieldDefs.getBgcolors()[k]));
                        // Set the hint text for the view.
                        tv.setHint(fieldDefs.getColumns()[k]);
                        tv.setHintTextColor(Color.WHITE);
                        if (fieldDefs.getAlignments()[k].equals("R")) {
                            tv.setGravity(Gravity.END);
                        } else if (fieldDefs.getAlignments()[k].equals("C")) {
                            tv.setGravity(Gravity.CENTER);
                        } else {
                            tv.setGravity(Gravity.START);
                        }
                        // A JSON null arrives as the string "null" and shows as a blank cell, like
                        // an empty value.
                        if (list2.get(k).isEmpty()||list2.get(k).equals("null")) {
                            tv.setText("");
                        } else {
                            Log.i(TAG,"displayformats[k]: " +fieldDefs.getDisplayformats()[k]);
                            String str = list2.get(k);
                            // Locale.US keeps the decimal point whatever the device locale. "12.5"
                            // shows as "12.50" under "0.00", as "13" under "0" and as "$12.50"
                            // under "$0.00".
                            if (fieldDefs.getDisplayformats()[k].equals("0.00")) {
                                tv.setText(String.format(Locale.US, "%.02f", Double.valueOf(str)));
                            } else if (fieldDefs.getDisplayformats()[k].equals("0.0")) {
                                tv.setText(String.format(Locale.US, "%.01f", Float.valueOf(str)));
                            } else if (fieldDefs.getDisplayformats()[k].equals("0")) {
                                tv.setText(String.format(Locale.US, "%.0f", Double.valueOf(str)));
                            } else if (fieldDefs.getDisplayformats()[k].equals("$0.00")) {
                                NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
                                tv.setText(nf.format(Double.valueOf(str)));
                            } else if (fieldDefs.getDisplayformats()[k].equals("mm/dd/yyyy")) {
                                // Dates go through DateUtils.formatDate instead of a number
                                // format.
                                tv.setText(DateUtils.formatDate(str));
                            } else {
                                tv.setText(str);
                            }
                        }
                        tv.setPadding(5, 5, 5, 5);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                0, TableRow.LayoutParams.WRAP_CONTENT,
                                Float.valueOf(fieldDefs.getDisplaywidths()[k]) / fieldDefs.getTotaldisplaywidth()));
                        // Every cell gets a click handler, but only the invoice-number and
                        // customer-number columns do anything in doFieldAction.
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doFieldAction(v);
                            }
                        });
                        row.addView(tv);
                        // get sum fields data
                        if (fieldDefs.getSummaryfields()[k].equals("count")) {
                            sum_fields[k] += 1;
                        } else if (fieldDefs.getSummaryfields()[k].equals("sum") || fieldDefs.getSummaryfields()[k].equals("avg")) {
                            if (!list2.get(k).isEmpty()&&!list2.get(k).equals("null")) {
                                sum_fields[k] += Double.valueOf(list2.get(k));
                                avg_counts[k] += 1;
                            }
                        }
                    }
                }
                t1.addView(row);
            }
        }
        // Summary fields
        if (fieldDefs.getSummaryfields() != null) {
            TableRow Row = new TableRow(this);
            Row.setId(10);
            Row.setBackgroundColor(Color.GRAY);
            Row.setLayoutParams(new TableLayout.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            for (int k = 0; k < fieldDefs.getColumns().length; k++) {
                if (fieldDefs.getVisibles()[k].equals("F")) continue;
                TextView tv = new TextView(this);
                tv.setId(20 + k);
                if (fieldDefs.getSummaryfields()[k].equals("count")) {
                    // Counts are shown as whole numbers whatever the display format.
                    tv.setText("" + (int) sum_fields[k]);
                } else if (fieldDefs.getSummaryfields()[k].equals("sum")) {
                    if (fieldDefs.getDisplayformats()[k].equals("0.00")) {
                        tv.setText(String.format(Locale.US, "%.02f", sum_fields[k]));
                    } else if (fieldDefs.getDisplayformats()[k].equals("0.0")) {
                        tv.setText(String.format(Locale.US, "%.01f", sum_fields[k]));
                    } else if (fieldDefs.getDisplayformats()[k].equals("0")) {
                        // The cast drops the fraction: a total of 12.7 shows as "12" here, while a
                        // data cell holding 12.7 with "%.0f" shows "13".
                        tv.setText(String.format(Locale.US, "%d", (int) sum_fields[k]));
                    } else if (fieldDefs.getDisplayformats()[k].equals("$0.00")) {
                        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
                        tv.setText(nf.format(sum_fields[k]));
                    }
                } else if (fieldDefs.getSummaryfields()[k].equals("avg")) {
                    // Turns the total into the mean in place: 30 over 2 values gives 15. With no
                    // values the average stays 0 instead of dividing by zero.
                    if (avg_counts[k] > 0) sum_fields[k] /= avg_counts[k];
                    if (fieldDefs.getDisplayformats()[k].equals("0.00")) {
                        tv.setText(String.format(Locale.US, "%.02f", sum_fields[k]));
                    } else if (fieldDefs.getDisplayformats()[k].equals("0.0")) {
                        tv.setText(String.format(Locale.US, "%.01f", sum_fields[k]));
                    } else if (fieldDefs.getDisplayformats()[k].equals("0")) {
                        tv.setText(String.format(Locale.US, "%d", (int) sum_fields[k]));
                    } else if (fieldDefs.getDisplayformats()[k].equals("$0.00")) {
                        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
                        tv.setText(nf.format(sum_fields[k]));
                    }
                } else {
                    tv.setText("");
                }
                tv.setTextColor(Color.WHITE);
                tv.setPadding(5, 5, 5, 5);
                if (fieldDefs.getAlignments()[k].equals("R")) {
                    tv.setGravity(Gravity.END);
                } else if (fieldDefs.getAlignments()[k].equals("C")) {
                    tv.setGravity(Gravity.CENTER);
                } else {
                    tv.setGravity(Gravity.START);
                }
                tv.setLayoutParams(new TableRow.LayoutParams(
                        0, TableRow.LayoutParams.WRAP_CONTENT,
                        Float.valueOf(fieldDefs.getDisplaywidths()[k]) / fieldDefs.getTotaldisplaywidth()));
                Row.addView(tv);
            }
            t1.addView(Row);
        }
        // Counts the parsed records, whether they are shown or not.
        showTvRemark(list.size() + " records found.");
    }

    /**
     * Chooses a follow-up report from the column name in the clicked cell's hint and passes the
     * cell's displayed text as the key, together with the current location.
     */
    public void doFieldAction(View v) {
        TextView tv = (TextView) v;
        // An invoice number opens the INVOICE report for that invoice.
        if (tv.getHint().equals("inh_no")) {
            String ordNo = tv.getText().toString();
            Map<String, String> params = new HashMap<>();
            params.put("invoiceno", ordNo);
            params.put("location", AppState.global_location);
            ReportExecutor.execute(this, "INVOICE", params, "");
        } else if (tv.getHint().equals("inh_custno")) {
            String custNo = tv.getText().toString();
            Map<String, String> params = new HashMap<>();
            params.put("custno", custNo);
            params.put("location", AppState.global_location);
            params.put("detail", "1");
            ReportExecutor.execute(this,
                    "AR_HISTORY",
                    params,
                    "");
        }
    }
}
