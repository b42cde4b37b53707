/*
 * Views and edits category records one at a time. The screen opens on a given ivc_code or, without
 * one, on the record after an empty code; the prev, next and find buttons move between records.
 * currentIvc_code is the key that onStart reloads whenever the screen becomes visible, so every
 * navigation step updates it before filling the fields. Saving and deleting are limited to the
 * admin user and write through MySQLiteHelper. mode only records whether the last edit started
 * from newRecord.
 */
package com.valmeno.salesdroid;

import android.content.Context;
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

import com.valmeno.salesdroid.models.Category;

public class CategoryActivity extends AppCompatActivity {
	/**
	 * Request code for FindActivity, whose "result" extra is the code of the chosen category.
	 */
	private static final int REQUEST_CODE_CATEGORY = 11;
	private EditText etIvc_code, etIvc_name, etIvc_indexstr, etIvc_filename, etIvc_dp, etIvc_logo, etIvc_section, etIvc_submenu, etIvc_location;
	private TextView tv1;
	private MySQLiteHelper helper;
	private Context context = this;
	/**
	 * Either "VIEW" or "NEW"; it is reported in the status line after a save and then reset.
	 */
	private String mode = "VIEW";
	private String currentIvc_code = null; //code of the category displayed on screen
	private Category currentCategory = null; //the category displayed on screen
	String TAG = "CategoryActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        setSupportActionBar(toolbar);
        
        etIvc_code = (EditText)findViewById(R.id.etIvc_code);
	    etIvc_name = (EditText)findViewById(R.id.etIvc_name);
	    etIvc_indexstr = (EditText)findViewById(R.id.etIvc_indexstr);
	    etIvc_filename = (EditText)findViewById(R.id.etIvc_filename);
	    etIvc_dp = (EditText)findViewById(R.id.etIvc_dp);
	    etIvc_logo = (EditText)findViewById(R.id.etIvc_logo);
   	    etIvc_section = (EditText)findViewById(R.id.etIvc_section);
   	    etIvc_submenu = (EditText)findViewById(R.id.etIvc_submenu);
   	    etIvc_location = (EditText)findViewById(R.id.etIvc_location);
        
	    tv1 = (TextView)findViewById(R.id.tvRemark);
	    
	    helper = new MySQLiteHelper(this); 
	    clearDisplay();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("ivc_code")!=null){
			currentIvc_code = extras.getString("ivc_code");
			currentCategory = helper.getCategory(currentIvc_code, MySQLiteHelper.global_location);
			if (currentCategory !=null)
			     fillDisplay(currentCategory);
		}else{
			// clearDisplay has just emptied the code field, so this loads the record that follows
			// an empty code.
			nextRecord(tv1);
		}
		// The status line starts with the total number of categories.
		tv1.setText(helper.countCategories()+" records");
	}

	@Override
	public void onResume()
	{
 		super.onResume();
		Log.i(TAG, "onResume");
	}
	@Override
	public void onRestart()
	{
		super.onRestart();
		Log.i(TAG, "onRestart");
	}
	@Override
	public void onStart()
	{
		super.onStart();
		Log.i(TAG, "onStart");

		// Runs after onCreate and after returning from other screens, so the fields are refreshed
		// from the database by currentIvc_code; on first launch this repeats the lookup onCreate
		// made. A null key, as after newRecord or deleteData, leaves the fields untouched.
		if (currentIvc_code!=null){
			currentCategory = helper.getCategory(currentIvc_code, MySQLiteHelper.global_location);
			if (currentCategory !=null)
			     fillDisplay(currentCategory);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CATEGORY){
			if (resultCode == RESULT_OK) {
				// The code returned by FindActivity becomes the current key, so onStart keeps
				// showing this record.
				currentIvc_code = data.getStringExtra("result");
				clearDisplay();
				currentCategory = helper.getCategory(currentIvc_code, MySQLiteHelper.global_location);
				fillDisplay(currentCategory);
			}
		}
	}
	
    public void findRecord(View view){
		Intent findIntent = new Intent(this, FindActivity.class);
		findIntent.putExtra("title", "Category"); // for Category
		startActivityForResult(findIntent, REQUEST_CODE_CATEGORY);
	}

	public void newRecord(View view){
		mode = "NEW";
		clearDisplay();
		tv1.setText("NEW");
		currentIvc_code = null;
		currentCategory = null;
	}
	
	public void prevRecord(View view){
		if (!etIvc_code.getText().toString().equals("")){
  		   // Passes -1 where nextRecord passes 1. With an empty code field no lookup is made, and
  		   // the existing currentCategory, if any, is shown again.
  		   currentCategory = helper.getNextCategory(etIvc_code.getText().toString(), MySQLiteHelper.global_location, 0, -1);
		}
		if (currentCategory != null){
			currentIvc_code = currentCategory.getIvc_code();
			clearDisplay();
			fillDisplay(currentCategory);
		}
	}

	public void nextRecord(View view)
	{ 
		// An empty code field is passed as is. When no record follows, the fields and the key keep
		// their old values.
		currentCategory = helper.getNextCategory(etIvc_code.getText().toString(), MySQLiteHelper.global_location, 0, 1);
		if (currentCategory!=null){
			currentIvc_code = currentCategory.getIvc_code();
			clearDisplay();
			fillDisplay(currentCategory);
		}
	}

	public void saveRecord(View view){
		// Only the admin user id may save. The category is built from all nine fields in
		// constructor order, and the saved code becomes the key that onStart reloads.
		if (MySQLiteHelper.global_userid!=null && MySQLiteHelper.global_userid.equals(MySQLiteHelper.ADMIN_USERID)){
			currentCategory = new Category(etIvc_code.getText().toString(),
	                etIvc_name.getText().toString(),
	                etIvc_indexstr.getText().toString(),
	                etIvc_filename.getText().toString(),
	                etIvc_dp.getText().toString(),
	                etIvc_logo.getText().toString(),
	                etIvc_section.getText().toString(),
	                etIvc_submenu.getText().toString(),
	                etIvc_location.getText().toString()
	        );
			
			if (mode.equals("NEW"))
				 helper.updateCategory(currentCategory);
			else helper.updateCategory(currentCategory);
			currentIvc_code = currentCategory.getIvc_code();
			tv1.setText("updated "+mode+" "+etIvc_code.getText().toString());
			mode = "VIEW";
		}
		else Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
	}

	public void deleteData(View view){
		// Admin only. The fields and the key are cleared so onStart will not reload the record,
		// even when currentCategory was null and nothing was deleted.
		if (MySQLiteHelper.global_userid!=null && MySQLiteHelper.global_userid.equals(MySQLiteHelper.ADMIN_USERID)){
			if (currentCategory != null)
				helper.deleteCategory(currentCategory); 
			tv1.setText("deleted "+etIvc_code.getText().toString());
			clearDisplay();
			mode = "VIEW";
			currentIvc_code = null;
		}
		else Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
	}
	
	private void clearDisplay(){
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
	 * Copies each category field into its matching edit box; pro must be non-null.
	 */
	private void fillDisplay(Category pro){
		etIvc_code.setText(pro.getIvc_code());
	    etIvc_name.setText(pro.getIvc_name());
	    etIvc_indexstr.setText(pro.getIvc_indexstr());
	    etIvc_filename.setText(pro.getIvc_filename());
	    etIvc_dp.setText(pro.getIvc_dp());
	    etIvc_logo.setText(pro.getIvc_logo());
   	    etIvc_section.setText(pro.getIvc_section());
   	    etIvc_submenu.setText(pro.getIvc_submenu());
   	    etIvc_location.setText(pro.getIvc_location());
	}

}
