/*
 * Runs the catalog browser used while building an order. It shows a list of sections, a table of
 * the selected section's categories and an A–Z index strip that scrolls the table. Picking a
 * section reloads the table through showData on a background thread. Tapping a category opens
 * NewCatPageActivity, and long-pressing one opens CategoryActivity. A typed or camera-scanned code
 * goes through searchItem, which opens OrderDetailActivity for one match, a NewCatPageActivity
 * listing for several, or a toast for none. lastCamera carries over between results so that a
 * successful order-detail return relaunches the scanner, and tvShow refreshes the order summary
 * after every result.
 */
package com.valmeno.salesdroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.Category;
import com.valmeno.salesdroid.models.Item;
import com.valmeno.salesdroid.models.Order;
import com.valmeno.salesdroid.models.OrderDetail;
import com.valmeno.salesdroid.models.Section;
import com.valmeno.salesdroid.utils.Utils;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class CatalogActivity extends AppCompatActivity {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them to decide
	 * what to do with each returned screen.
	 */
	public static final int REQUEST_CODE_CATEGORY = 15;
	public static final int REQUEST_NEWCATPAGE = 31;
	private static final int REQUEST_ORDERDETAIL_UPD = 10;
	private static final int REQUEST_ORDERDETAIL_ADD = 20;
	public static final int INDEX_OF_CODE = 0;
	private final String TAG = "CatalogActivity";
	private Context context = this;
	private TableLayout dg1;
	private LinearLayout ll1;
	private Button btn1;
	private EditText ets;
	private String formResult;
	private ListView secListView;
	private ArrayAdapter<String> secListAdapter;
	private MySQLiteHelper helper;
	private List<Category> list = null;
	public List<Section> sections;
	private ArrayList<String> sectionList;
	/**
	 * Set to a section code when a section is picked, but a category-row click or long click
	 * overwrites it with that row's category code, which showNewCatPageActivity and
	 * showCategoryActivity then look up; it stays empty when there are no sections.
	 */
	private String selectedSectionCode = "";
	private String title = "";
	/**
	 * Order number from the ord_no extra; 0 means no order, and tvShow then leaves the remark line
	 * alone.
	 */
	private int orderNo = 0;
	/**
	 * True when the last search came from the camera scanner; it selects the item-code search in
	 * searchItem and makes a successful order-detail return reopen the scanner.
	 */
	private boolean lastCamera = false;
	private ProgressDialog progressBar;
	private ScrollView sv1;
	/**
	 * Last text searched by description; camera searches do not change it.
	 */
	public String lastDesc = "";
	private Category selectedCategory = null;
	public TextView tvRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog);
		Toolbar toolbar = findViewById(R.id.toolbar);
	    toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
	    setSupportActionBar(toolbar);

		helper = new MySQLiteHelper(this);

	    sectionList = new ArrayList<String>();
	    // Short names are added in the same order as sections, so a list position maps straight
	    // back to sections.get(position); the first section becomes the initial selection.
	    sections = helper.getSections(MySQLiteHelper.global_location);
		Section section;
		for (int para=0; para<sections.size(); para++){
			section = sections.get(para);
			sectionList.add(section.getIvs_shortname());
			if (para==0) selectedSectionCode = section.getIvs_code();
		}
	    secListAdapter = new ArrayAdapter<>(this, R.layout.simplerow, sectionList);
        secListView = (ListView)findViewById(R.id.SectionListView);
        secListView.setAdapter(secListAdapter);
        secListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Section section = sections.get(position);
				selectedSectionCode = section.getIvs_code();
			    showData();
			}
		});
        
        tvRemark = (TextView)findViewById(R.id.tvRemark);
        ll1 = (LinearLayout) findViewById(R.id.LinearLayoutIndex);
        dg1 = (TableLayout) findViewById(R.id.dataGrid);
        sv1 = (ScrollView)findViewById(R.id.scrollView1);
        btn1 = (Button)findViewById(R.id.bSearch);
        ets = (EditText)findViewById(R.id.etSearch);
        // Enter on key-down runs the same handler as the search button; returning true consumes
        // the key so no line break reaches the field, while other keys fall through to normal
        // editing.
        ets.setOnKeyListener(new View.OnKeyListener() {
    		@Override
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			if(event.getAction() == KeyEvent.ACTION_DOWN) {
    			    switch(keyCode) {
    			        case KeyEvent.KEYCODE_ENTER:
    			            btn1.performClick();
    			            return true;
    			        default:
    			        	break;
    			    }
    			}
    			return false;
    		}
    	});
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
		// ord_no arrives as a string; "0" is special-cased to 0 and any other value is parsed with
		// Integer.valueOf.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if(extras.getString("ord_no")!=null){
				if (extras.getString("ord_no").equals("0"))					   
				     orderNo = 0;
				else orderNo = Integer.valueOf(extras.getString("ord_no"));
			}
			if(extras.getString("title")!=null){
				title = extras.getString("title");
			}
		}  	
        
        ll1.removeAllViews();
        ll1.setBackgroundColor(Color.GRAY);
        TextView tv;
        int pxLine = 3;
        // Builds the index strip: para 0..25 maps to character 65+para, so para 2 gives "C". On
        // wide screens odd positions are skipped, leaving 13 letters A, C, E … Y. Each letter
        // takes an equal 0.05 weight of the strip's height.
        for (int para=0; para<26; para++) {
        	if(Utils.isWideScreen(context) && para%2==1) {
        		//skip for tablet
        	}else {
        		tv = new TextView(this);
        		tv.setId(para); 
        		tv.setText(""+String.valueOf((char)(65+para)));
        		tv.setBackgroundColor(Color.GRAY);
        		tv.setTextColor(Color.WHITE);
        		tv.setGravity(Gravity.CENTER);
        		tv.setPadding(pxLine, pxLine, pxLine, pxLine);
        		tv.setClickable(true);
        		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.05f));
        		tv.setOnClickListener(new View.OnClickListener() {				
        			@Override
        			public void onClick(View v) {
        				// Walks rows in table order and scrolls to the first row whose name's
        				// first letter sorts at or after the tapped letter. For example, tapping
        				// "M" over rows Apples, Bread, Olives scrolls to Olives. If no row
        				// qualifies, the view does not move.
        				for (int i=0; i<dg1.getChildCount(); i++){
        					TableRow vg = (TableRow)dg1.getChildAt(i);
        					TextView tv = (TextView) vg.getChildAt(0) ;
        					String txt1 = ((TextView)v).getText().toString();
        					if (tv.getText().toString().substring(0,1).compareTo(txt1)>=0){
        						sv1.scrollTo(0, vg.getTop());
        					    break;
        					}
        				}
        			}
        		});
         		ll1.addView(tv);
        	}
        }
        
        // Shows the order summary first, then the category table for the initially selected
        // section.
        tvShow();
    	showData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // A listing page returns a chosen value, which is put in the search field and searched at
        // once as if typed.
        if (requestCode == REQUEST_NEWCATPAGE){
			 if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				ets.setText(result);
				searchItem(ets);
             }		
		}

        // 1919 is the request code cameraScan uses. A scan result is searched as an item code
        // because lastCamera is set first. Cancelling the scanner turns the flag off, so later
        // searches go by description.
        if (requestCode == 1919){
			 if (resultCode == RESULT_OK) {
				lastCamera = true;
				String result = data.getStringExtra("SCAN_RESULT");
				ets.setText(result);
				searchItem(ets);
            } else if (resultCode == RESULT_CANCELED) {
                lastCamera = false;
            }
		}

        // After an order line is added or updated, a flow started from the camera reopens the
        // scanner for the next item, giving a continuous scan loop; any other result ends camera
        // mode.
        if (requestCode == REQUEST_ORDERDETAIL_UPD || requestCode == REQUEST_ORDERDETAIL_ADD){
           if (resultCode == RESULT_OK) {
        	   if (lastCamera) cameraScan(ets);
            } else {
        	   lastCamera = false;
            }
		}
        // Runs for every result so the remark line reflects lines just added or changed.
        tvShow();
        
        Utils.hideKeyboard(this, ets);
	}

	/**
	 * Builds the summary from the order's detail lines rather than the header total. For example,
	 * order 7 with 3 lines summing to 1234.5 shows "Order #: 7 $1,234.50 3 lines". With no order
	 * number, or no matching order, the remark text is left as is.
	 */
	private void tvShow() {
		if (orderNo>0){
			 Order order = helper.getOrder(orderNo);
			 if (order!=null) {
				 float totalAmount =  order.getOrh_totalamount();
				 float totalAmount2 = helper.sumOrd_extendprice(orderNo);
				 int lines = helper.countOrderDetails(orderNo);
				 tvRemark.setText("Order #: "+orderNo+" "+String.format("$%,.2f", totalAmount2) +" "+lines+" lines");
			 }
		 }
	}

	public void showData(){

		// The dialog cannot be cancelled and stays up until the UI runnable below has rebuilt the
		// table.
		progressBar = ProgressDialog.show(this, "Loading...", "Loading data, please wait...", false, false);
		new Thread(new Runnable() {
			public void run() {
				// The database read runs off the main thread; list is then read on the UI thread,
				// where all view changes must happen.
				list = helper.getCategories(selectedSectionCode, MySQLiteHelper.global_location, 2);
				Log.i(TAG, "category listing of "+selectedSectionCode);

				runOnUiThread(new Runnable() {  //Must have for display
					public void run() {
						TableRow row;
						// The table is emptied before rebuilding, so rows from the previous
						// section never mix with the new ones.
						dg1.removeAllViews(); 

						TextView tv1, tv2;
						for (int i=0; i<list.size(); i++){
							row = new TableRow(CatalogActivity.this);
							row.setId(i); 						
							row.setPadding(5, 5, 5, 5);
							TableLayout.LayoutParams LayoutParams = new TableLayout.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.0f);
						    row.setLayoutParams(LayoutParams);
					        row.setClickable(true);
					        row.setOnClickListener(new View.OnClickListener() {				
					          @Override
					          public void onClick(View v) {   
					        	// Clears the highlight from every row and then highlights the
					        	// tapped one, so at most one row is grey.
					        	TableLayout tableLayout = (TableLayout) v.getParent();
					        	for (int i=0;i<tableLayout.getChildCount();i++) {
					        		TableRow row = (TableRow) tableLayout.getChildAt(i);
					        		row.setBackgroundColor(Color.TRANSPARENT);
					        	}
					        	v.setBackgroundColor(Color.LTGRAY); //select this one
					        	
					        	TableRow r = (TableRow)v;
					        	TextView tv = (TextView)r.getChildAt(0);
					        	// The category code is stored in the first cell's hint, not its
					        	// text, and is copied into selectedSectionCode for the lookup in
					        	// showNewCatPageActivity.
					        	selectedSectionCode = tv.getHint().toString();
					        	
					        	showNewCatPageActivity(v);
					          } 
					        });
					        row.setOnLongClickListener(new View.OnLongClickListener() {
					            @Override
					            public boolean onLongClick(View v) {
					            	// The long press acts only for a signed-in user (global_userid
					            	// non-null and non-empty); otherwise it does nothing but still
					            	// consumes the press.
					            	if (MySQLiteHelper.global_userid!=null && !MySQLiteHelper.global_userid.equals("")){
					            		Utils.ringtone(context);
					            		TableLayout tableLayout = (TableLayout) v.getParent();
							        	for (int i=0;i<tableLayout.getChildCount();i++) {
							        		TableRow row = (TableRow) tableLayout.getChildAt(i);
							        		row.setBackgroundColor(Color.TRANSPARENT);
							        	}
							        	v.setBackgroundColor(Color.LTGRAY); //select this one
							        	
							        	TableRow r = (TableRow)v;
							        	TextView tv = (TextView)r.getChildAt(0);
							        	selectedSectionCode = tv.getHint().toString();
							        	
							        	showCategoryActivity(v);
					            	}
					                return true; //true needed, which will avoid OnClick
					            }
					        });
					        
							tv1 = new TextView(CatalogActivity.this);
							tv1.setTextSize(16.0f);
							tv1.setText(list.get(i).getIvc_name());
							// The hint carries the category code that the click handlers read
							// back; the visible text is the name.
							tv1.setHint(list.get(i).getIvc_code());
							tv1.setPadding(5, 5, 5, 5);
							tv1.setLines(2);
							tv1.setMaxLines(2);
							// Width 0 lets the weights decide, so the name and logo columns split
							// the row 80/20.
							tv1.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.8f));
							row.addView(tv1);								
							
							tv2 = new TextView(CatalogActivity.this);
							tv2.setTextSize(16.0f);
							tv2.setText(list.get(i).getIvc_logo());
							tv2.setPadding(5, 5, 5, 5);
							tv2.setLines(2);
							tv1.setMaxLines(2);
							tv2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.2f));
							row.addView(tv2);								

							dg1.addView(row);
						}
					    progressBar.dismiss();
					}
				});
			}
		}).start();
	}

	/**
	 * Inserts the sign for the pressed button at the cursor and moves the cursor just past it. For
	 * example, with "AB" and the cursor at 1, the dash button gives "A-B" with the cursor at 2.
	 */
	public void clickSignButton(View v) {
		String sign = "";
		switch (v.getId()) {
		case R.id.bSlash:
			sign = "/";
			break;
		case R.id.bStar:
		  	sign = "*";
			break;
		case R.id.bDash:
			sign = "-";
			break;
		case R.id.bPercent: 
			sign = "%";
			break;
		default:
			break;
		}
		
		// At or past the end of the text, the sign is appended and the cursor goes to the end; an
		// unknown button id inserts an empty string.
		int loc = ets.getSelectionEnd();
		Editable etable = ets.getText();
		if (loc<etable.length()) {
            Editable eTable = etable.insert(loc, sign);
			Selection.setSelection(eTable, loc+1);
		}
		else {
			etable.append(sign);
			Selection.setSelection(etable, ets.length());
		}
	}

	/**
	 * Hands formResult back to the caller under the "result" key and closes this screen.
	 */
	public void returnResult(View v){
		Intent upIntent = new Intent();
		upIntent.putExtra("result", formResult);
		setResult(RESULT_OK, upIntent);
		finish();
	}

	/**
	 * Does nothing when no code is selected or the code has no category in the current location.
	 * Otherwise it opens the category page, passing the order number as a string; that page's
	 * result comes back through REQUEST_NEWCATPAGE.
	 */
	public void showNewCatPageActivity(View view){
		if (selectedSectionCode.equals("")) { return; }
		
		selectedCategory = helper.getCategory(selectedSectionCode, MySQLiteHelper.global_location);
		Log.i(TAG, "selectedCategory: "+ selectedCategory);
		if (selectedCategory!=null){
			Intent newCatPageActivity = new Intent(context, NewCatPageActivity.class);
			newCatPageActivity.putExtra("title", "ByCatalog");
			newCatPageActivity.putExtra("cat_page_code", selectedCategory.getIvc_code());
			newCatPageActivity.putExtra("cat_index_str", selectedCategory.getIvc_indexstr());
			newCatPageActivity.putExtra("ord_no", ""+orderNo);
			startActivityForResult(newCatPageActivity, REQUEST_NEWCATPAGE);
		}
	}

	/**
	 * Opens the same page in new-items mode, without a category code.
	 */
	public void showNew(View view){
		Intent newCatPageActivity= new Intent(this, NewCatPageActivity.class);
		newCatPageActivity.putExtra("title", "NewItemsOnly");
		newCatPageActivity.putExtra("ord_no", ""+orderNo);
		startActivityForResult(newCatPageActivity, REQUEST_NEWCATPAGE);
	}

	/**
	 * Opens the category editor for the selected code; onActivityResult has no branch for
	 * REQUEST_CODE_CATEGORY, so only tvShow and the keyboard hide run on return.
	 */
	public void showCategoryActivity(View view){
		if (selectedSectionCode.equals("")) { return; }
		
		Category selectedCategory = helper.getCategory(selectedSectionCode, MySQLiteHelper.global_location);
		if (selectedCategory!=null){
			Intent categoryActivity = new Intent(context, CategoryActivity.class);
			categoryActivity.putExtra("title", "CategoryByCode");
			categoryActivity.putExtra("ivc_code", selectedCategory.getIvc_code());
			startActivityForResult(categoryActivity, REQUEST_CODE_CATEGORY);
		}
	}

	public void cameraScan(View view) {  //MUST: public, otherwise does not know view
		// Scanning requires a signed-in user; the result returns through onActivityResult under
		// 1919.
		if (MySQLiteHelper.global_userid!=null && !MySQLiteHelper.global_userid.equals("")){
        	Intent intent = new Intent(this, CaptureActivity.class);
    		intent.setAction("com.google.zxing.client.android.SCAN");
    		intent.putExtra("SCAN_MODE", "SCAN_MODE");
    		startActivityForResult(intent, 1919);
        }
    	else {
    		Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
        }
	}

	public void searchItem(View v){
		if (MySQLiteHelper.global_userid!=null && !MySQLiteHelper.global_userid.equals("")){

			// The remark shows the raw search text before the search runs; tvShow may replace it
			// when a launched screen returns.
			tvRemark.setText("Last scanned: " + ets.getText().toString());	 
			
			List<Item> itemList = null;
			// Camera input is matched as an item code and typed input as a description; only typed
			// input is remembered in lastDesc.
			if (lastCamera) {
				itemList = helper.getItems(ets.getText().toString(), MySQLiteHelper.global_location, 0, "iv_item");
			}else {
				lastDesc = ets.getText().toString();
				itemList = helper.getItems(ets.getText().toString(), MySQLiteHelper.global_location, 1, "iv_desc1");				
			}
			int countItem = 0;
			// A null list is treated as zero matches.
			if (itemList!=null) countItem = itemList.size();
			
			if (countItem==1){ //by both number and description (scanned or using the case camera)
			  int ord_id = 0;
			  //IF the item is already in the orderDetail, open OrderDetailActivity.
			  List<OrderDetail> odList = helper.getOrderDetails(orderNo, itemList.get(0).getIv_item(), 34, 0);
			  if (odList!=null && odList.size()==1){
				OrderDetail od = odList.get(0);
				ord_id = od.getOrd_id();
				Intent orderDetailActivity = new Intent(this, OrderDetailActivity.class);
				orderDetailActivity.putExtra("title", "duplicated");
				orderDetailActivity.putExtra("ord_no", ""+orderNo);
				orderDetailActivity.putExtra("ord_id", ""+ord_id); 
				startActivityForResult(orderDetailActivity, REQUEST_ORDERDETAIL_UPD); 
			  }else {
				  // not in the orderDetail list, open with add mode.
				  Intent orderDetailActivity = new Intent(this, OrderDetailActivity.class);
				  orderDetailActivity.putExtra("title", "add"); //normal add
				  orderDetailActivity.putExtra("ord_no", ""+orderNo);
				  orderDetailActivity.putExtra("ord_item", itemList.get(0).getIv_item());
				  startActivityForResult(orderDetailActivity, REQUEST_ORDERDETAIL_ADD);
			  }			
	        
			} else if (countItem>1) {
				// Several matches open a listing page filtered by the same text, in code or
				// description mode to match how the search ran. The pick comes back through
				// REQUEST_NEWCATPAGE and is searched again.
				Intent newCatPageActivity = new Intent(this,NewCatPageActivity.class);
				if (lastCamera) {
					newCatPageActivity.putExtra("title", "ItemByCode"); //by catalog number
				}else {
					newCatPageActivity.putExtra("title", "ItemByDesc1");
				}
				newCatPageActivity.putExtra("ord_no", ""+orderNo);
				newCatPageActivity.putExtra("iv_desc1", ets.getText().toString());
				startActivityForResult(newCatPageActivity, REQUEST_NEWCATPAGE);
				
			} else if (countItem==0) {
				Utils.ringtone(context);
				Toast.makeText(getApplicationContext(), "Item not found: "+ets.getText().toString(), Toast.LENGTH_LONG).show();
			} 
			
			// The field is cleared in every signed-in case so the next scan or entry starts empty;
			// any launched screen has already been given the text.
			ets.setText(""); //erase
       } else {
           Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
	   }
	}

}
