/*
 * A pick-list screen that another screen opens with a "title" extra naming a kind of record
 * (Category, User, General, Order, Cust or CustFromOrder, Salesman, Item). It runs that search,
 * shows the matches one page at a time in a table, and returns the tapped record's key in the
 * "result" extra. onCreate maps the title to a SearchType and a spinner option set, then runs a
 * first search. Each search method reads the box and spinner on the UI thread, queries
 * SearchService on one background thread, then renders on the UI thread while the activity is
 * alive. The currOffset and recordCount fields are shared by every renderer and the paging
 * methods, which re-run the search through searchDB.
 */
package com.valmeno.salesdroid.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.entity.Category;
import com.valmeno.salesdroid.data.local.entity.Cust;
import com.valmeno.salesdroid.data.local.entity.General;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.local.entity.Order;
import com.valmeno.salesdroid.data.local.entity.Salesman;
import com.valmeno.salesdroid.data.local.entity.User;
import com.valmeno.salesdroid.domain.search.SearchService;
import com.valmeno.salesdroid.domain.search.SearchType;
import com.valmeno.salesdroid.utils.DateUtils;
import com.valmeno.salesdroid.utils.StringUtils;
import com.valmeno.salesdroid.utils.ui.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FindActivity extends AppCompatActivity {
	private final String TAG = "FindActivity";
	/**
	 * Spinner positions that searchCust picks when the caller passes a keyword; position 0 is
	 * taken to mean search by code and position 1 search by name in strings_search_option_cust.
	 */
	private static final int CUSTOMER_SEARCH_BY_CODE_INDEX = 0;
	private static final int CUSTOMER_SEARCH_BY_NAME_INDEX = 1;

	/**
	 * One worker thread, so searches run one at a time in the order they were submitted; onDestroy
	 * shuts it down.
	 */
	private ExecutorService executor;
	private View progressOverlay;

	private TextView tvRemark;
	private Spinner optionSpinner;
	private Button btnSearch;
	private EditText etSearch;
	private TableLayout tableLayout1;
	/**
	 * Set from the caller's "title" extra. searchDB switches on it, so it must be non-null by
	 * then, since a switch on a null String throws NullPointerException.
	 */
	private String title = null;
	private SearchType searchType;
	/**
	 * Customer code or name passed as "cuc_no" for the Cust and CustFromOrder titles; the first
	 * searchCust consumes it and sets it back to null.
	 */
	private String searchKeyword = null; // get from parent

	private SearchService searchService;

	// search criteria
	private String formResult;
	/**
	 * recordCount is the size of the last non-empty result; currOffset is the list index of the
	 * first row on the shown page.
	 */
	private int recordCount = 0;
	private int currOffset = 0;
	private int currDir = 1;
	private int selectedIndex = 0;
	private long prevTime = 0;

	/**
	 * Last rendered result for each kind; only the list matching the current title is filled.
	 */
	private List<Cust> custList = null;
	private List<User> userList = null;
	private List<General> generalList = null;
	private List<Category> categoryList = null;
	private List<Salesman> salesmanList = null;
	private List<Order> orderList = null;
	private List<Item> itemList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		progressOverlay = findViewById(R.id.progressOverlay);
		executor = Executors.newSingleThreadExecutor();

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
		setSupportActionBar(toolbar);

		tvRemark = findViewById(R.id.tvRemark);
		optionSpinner = findViewById(R.id.snSearchOption);
		btnSearch = findViewById(R.id.bSearch);
		etSearch = findViewById(R.id.etSearch);

		// Handle Enter key press
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting on ACTION_DOWN only keeps one Enter press from searching twice, because
				// both the down and the up event reach this listener.
				if (event.getAction() == KeyEvent.ACTION_DOWN &&
						keyCode == KeyEvent.KEYCODE_ENTER) {
					// Trigger the search button click
					btnSearch.performClick();
					return true; // Consume the event
				}
				return false; // Do not consume the event
			}
		});

		tableLayout1 = findViewById(R.id.dataGrid);
		// Starts the grid empty, so rows placed in it by the layout never show before the first
		// search renders.
		tableLayout1.removeAllViews();

		List<String> optionList = new ArrayList<>();

		// get from parent
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, no SearchService, search type, spinner adapter or first search is set
		// up.
		if (bundle != null) {
			// The only place searchService is created; every search method relies on it.
			searchService = new SearchService();

			if (bundle.getString("title") != null) {
				title = bundle.getString("title");
				setTitle("Select " + title);

				int spinnerResourceId = 0;
				// The title picks both the search kind and the spinner options. Cust and
				// CustFromOrder share the customer search, and only they read the "cuc_no"
				// keyword.
				switch (title) {
					case "Category":
						searchType = SearchType.CATEGORY;
						spinnerResourceId = R.array.strings_search_option_category;
						break;
					case "User":
						searchType = SearchType.USER;
						spinnerResourceId = R.array.strings_search_option_user;
						break;
					case "General":
						searchType = SearchType.GENERAL;
						spinnerResourceId = R.array.strings_search_option_general;
						break;
					case "Order":
						searchType = SearchType.ORDER;
						spinnerResourceId = R.array.strings_search_option_order;
						break;
					case "Cust":
					case "CustFromOrder":
						searchType = SearchType.CUST;
						searchKeyword = bundle.getString("cuc_no");
						spinnerResourceId = R.array.strings_search_option_cust;
						break;
					case "Salesman":
						searchType = SearchType.SALESMAN;
						spinnerResourceId = R.array.strings_search_option_salesman;
						break;
					case "Item":
						searchType = SearchType.ITEM;
						spinnerResourceId = R.array.strings_search_option_item;
						break;
				}
				// The order of this array sets the spinner positions that each search method
				// passes on to SearchService.
				optionList = Arrays.asList(getResources().getStringArray(spinnerResourceId));

				// create adapter, assign data to option list
				ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
						android.R.layout.simple_spinner_item, optionList);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				optionSpinner.setAdapter(adapter);
				// Runs the first search right away. Item, user, general and category searches
				// return quietly while the box is empty, so they open with an empty table. Order
				// and salesman searches run regardless. A customer search fills the box from the
				// keyword when one is given.
				search(optionSpinner);
			}
		}

		// To prevent keyboard automatic popup
		KeyboardUtils.hideKeyboard(this, etSearch);
		// hideKeyboard closes any keyboard open now, and this mode keeps it from opening when the
		// window gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Dispatches by SearchType. onCreate uses it for the first search, while later searches go
	 * through searchDB, which dispatches on the title string instead.
	 */
	private void search(View view) {
		switch (searchType) {
			case CUST:
				searchCust(view);
				break;
			case USER:
				searchUser(view);
				break;
			case GENERAL:
				searchGeneral(view);
				break;
			case ITEM:
				searchItem(view);
				break;
			case ORDER:
				searchOrder(view);
				break;
			case CATEGORY:
				searchCategory(view);
				break;
			case SALESMAN:
				searchSalesman(view);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts a running search and drops queued ones. A UI callback already
		// posted still checks isFinishing and isDestroyed before it touches views.
		if (executor != null) executor.shutdownNow();
	}

	private void showProgress() {
		// Posting through runOnUiThread lets this be called from any thread; on the UI thread it
		// runs at once.
		runOnUiThread(() -> progressOverlay.setVisibility(View.VISIBLE));
	}

	private void hideProgress() {
		runOnUiThread(() -> progressOverlay.setVisibility(View.GONE));
	}

	/**
	 * Sends formResult back to the caller, which may be null if no row has been tapped yet.
	 */
	public void returnResult(View v) {
		Intent intent = new Intent();
		intent.putExtra("result", formResult);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void cancelResult(View v) {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Steps back one page and re-runs the search. For example, with a limit of 20, offset 40
	 * becomes 20. At offset 0 it only shows a toast.
	 */
	public void bringPrevPage(View view) {
		currDir = -1;
		if (currOffset > 0) {
			currOffset -= AppState.global_record_limit_per_page;
			searchDB(view);
		} else {
			currOffset = 0;
			Toast.makeText(this, "First Page", Toast.LENGTH_SHORT).show();
		}
	}

	public void bringNextPage(View view) {
		Log.i(TAG, "bringDataNext _currOffset " + currOffset + " recordCount " + recordCount);
		currDir = 1;
		// Advances only if a full page lies beyond the current one. For example, with a limit of
		// 20 and 45 records, offset 0 goes to 20 and 20 goes to 40; at 40 the test 40 < 25 fails.
		if (currOffset < (recordCount - AppState.global_record_limit_per_page)) {
			currOffset += AppState.global_record_limit_per_page;
			searchDB(view);
		} else {
			// Snaps to the start of the last page. With 45 records, (44 / 20) * 20 = 40. With 0
			// records, -1 / 20 truncates to 0 in Java, so the offset stays 0.
			currOffset = ((recordCount - 1) / AppState.global_record_limit_per_page) * AppState.global_record_limit_per_page;
			Toast.makeText(this, "Last Page", Toast.LENGTH_SHORT).show();
		}
	}

	public void bringFirstPage(View view) {
		currDir = -1;
		if (currOffset == 0) {
			Toast.makeText(this, "First Page", Toast.LENGTH_SHORT).show();
		} else {
			currOffset = 0;
			searchDB(view);
		}
	}

	/**
	 * Jumps to the page holding the last record. For example, with 45 records and a limit of 20,
	 * offset 0 becomes 40 and rows 40 to 44 are shown. When already on the last page it only snaps
	 * the offset and shows a toast.
	 */
	public void bringLastPage(View view) {
		currDir = 1;
		if (currOffset < (recordCount - AppState.global_record_limit_per_page)) {
			// start of the page holding the last record
			currOffset = ((recordCount - 1) / AppState.global_record_limit_per_page) * AppState.global_record_limit_per_page;
			searchDB(view);
		} else {
			currOffset = ((recordCount - 1) / AppState.global_record_limit_per_page) * AppState.global_record_limit_per_page;
			Toast.makeText(this, "Last Page", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Re-runs the whole search for the current title, and the renderer then cuts out the page at
	 * currOffset. The keyboard is hidden right after the search is queued, not after the results
	 * arrive.
	 */
	public void searchDB(View view) {
		Log.i(TAG, "searchDB() currOffset: " + currOffset + ", title: " + title);

		switch (title) {
			case "User":
				searchUser(view);
				break;
			case "General":
				searchGeneral(view);
				break;
			case "Cust":
			case "CustFromOrder":
				searchCust(view);
				break;
			case "Item":
				searchItem(view);
				break;
			case "Order":
				searchOrder(view);
				break;
			case "Category":
				searchCategory(view);
				break;
			case "Salesman":
				searchSalesman(view);
				break;
		}
		KeyboardUtils.hideKeyboard(this, etSearch);
	}

	/************************************
	 * Customer
	 ************************************/
	private void searchCust(View view) {
		Log.i(TAG, "searchCust");

		// Only user types "A" and "S" may search customers. Others get a toast, and the method
		// returns before the progress overlay is shown.
		if (!"A".equals(AppState.global_user_type) && !"S".equals(AppState.global_user_type)) {
			Toast.makeText(this, "Unauthorized!", Toast.LENGTH_LONG).show();
			return;
		}

		showProgress();

		// A prefilled searchKeyword replaces the box text on the first customer search only. A
		// numeric keyword selects search by code and any other keyword selects search
		// by name.
		if (searchKeyword != null) {
			// Setting the box text first means the search below reads the caller's keyword.
			// Clearing the field afterwards lets later searches use what the user types.
			etSearch.setText(searchKeyword);
			if (StringUtils.isNumeric(searchKeyword)) {
				optionSpinner.setSelection(CUSTOMER_SEARCH_BY_CODE_INDEX);
			} else {
				optionSpinner.setSelection(CUSTOMER_SEARCH_BY_NAME_INDEX);
			}
			searchKeyword = null;
		}

		final String searchText = etSearch.getText().toString();

		prevTime = System.currentTimeMillis();
		custList = null;
		// With an ArrayAdapter the item id equals the position, so the first option stores 0 in
		// AppState.global_cust_order and any other option stores 1.
		AppState.global_cust_order = (optionSpinner.getSelectedItemId() == 0) ? 0 : 1;
		// The text and position are read here on the UI thread, because the background task must
		// not read the widgets itself.
		final int selectedItemPosition = optionSpinner.getSelectedItemPosition();

		executor.execute(() -> {
			List<Cust> result = searchService.searchCustomers(this, searchText, selectedItemPosition);
			runOnUiThread(() -> {
				// Skips rendering once the activity is finishing or destroyed, so views of a
				// closed screen are never touched.
				if (!isFinishing() && !isDestroyed()) {
					hideProgress();
					renderCustResult(result);
				}
			});
		});
	}

	/**
	 * Fills the grid with one page of customers starting at currOffset.
	 */
	private void renderCustResult(List<Cust> result) {
		tableLayout1.removeAllViews();
		// An empty or null result clears the grid but leaves recordCount and the previous list as
		// they were, so paging afterwards still uses the old count.
		if (result == null || result.isEmpty()) {
			tvRemark.setText("No records");
			return;
		}

		custList = result;
		recordCount = custList.size();
		// A new, shorter result can leave the offset past its end. For example, offset 40 with 10
		// new records falls back to page 1.
		if (currOffset >= recordCount) currOffset = 0;
		// For example, offset 40, a limit of 20 and 45 records give endIndex 45, so rows 40 to 44
		// are shown.
		int endIndex = Math.min(currOffset + AppState.global_record_limit_per_page, recordCount);

		for (int i = currOffset; i < endIndex; i++) {
			tableLayout1.addView(createCustRow(custList.get(i), i));
		}

		// Page numbers are 1-based. For example, 45 records at offset 40 with a limit of 20 read
		// "page: 3/3".
		tvRemark.setText("records: " + recordCount + ", page: " + (currOffset / AppState.global_record_limit_per_page + 1) + "/" + (int) Math.ceil((double) recordCount / AppState.global_record_limit_per_page));
	}

	private TableRow createCustRow(Cust cust, int index) {
		TableRow row = new TableRow(this);
		// The row id is the record's index in the full result list, not its position in the table.
		row.setId(index);
		row.setPadding(5, 5, 5, 5);
		row.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		row.setClickable(true);
		// Tapping highlights the row and then returns the customer number at once, which finishes
		// this screen.
		row.setOnClickListener(v -> {
			clearRowSelection();
			v.setBackgroundColor(Color.LTGRAY);
			formResult = cust.getCuc_no();
			returnResult(v);
		});

		row.addView(createBoldText(cust.getCuc_no(), 0.2f));
		row.addView(createNormalText(
				StringUtils.safe(cust.getCuc_name()) + " " +
						StringUtils.safe(cust.getCuc_addr1()) + ", " +
						StringUtils.safe(cust.getCuc_city()) + ", " +
						StringUtils.safe(cust.getCuc_state()), 0.5f));
		// Shows the balance with two decimals and thousands separators (1234.5 becomes
		// "$1,234.50"), with the last date on the next line.
		row.addView(createNormalText(
				String.format("$%,.2f", cust.getCuc_balance()) + "\n" +
						DateUtils.formatDate(cust.getCuc_lastdate()), 0.2f));
		row.addView(createMapButton(cust));

		return row;
	}

	private TextView createBoldText(String text, float weight) {
		TextView view = new TextView(this);
		view.setTextSize(16);
		view.setTypeface(null, Typeface.BOLD);
		view.setText(text);
		view.setPadding(5, 0, 5, 0);
		view.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		return view;
	}

	private TextView createNormalText(String text, float weight) {
		TextView view = new TextView(this);
		view.setTextSize(16);
		view.setMinLines(2);
		view.setText(text);
		view.setPadding(5, 0, 5, 0);
		view.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		return view;
	}

	private Button createMapButton(Cust cust) {
		Button btn = new Button(this);
		btn.setText("Map");
		btn.setTextSize(10);
		btn.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f));
		btn.setOnClickListener(view -> {
			// The geo URI with 0,0 and a query asks the map app to search the encoded address
			// text. setPackage limits the intent to Google Maps, so startActivity throws
			// ActivityNotFoundException when that app is not installed.
			Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(cust.getCuc_addr1() + ", " + cust.getCuc_city() + ", " + cust.getCuc_state() + " " + cust.getCuc_zip()));
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapIntent);
		});
		return btn;
	}

	private void clearRowSelection() {
		// Clears the highlight from every row on the current page before the tapped row is marked.
		for (int i = 0; i < tableLayout1.getChildCount(); i++) {
			tableLayout1.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/************************************
	 * Item
	 ************************************/
	private void searchItem(View view) {
		// With an empty box, no search runs and the previous table stays on screen.
		if (etSearch.getText().toString().equals("")) {
			return;
		}

		showProgress();

		final String searchText = etSearch.getText().toString();
		prevTime = System.currentTimeMillis();
		itemList = null;
		final int selectedItemPosition = optionSpinner.getSelectedItemPosition();

		executor.execute(() -> {
			List<Item> result = searchService.searchItems(this, searchText, selectedItemPosition);
			runOnUiThread(() -> {
				if (!isFinishing() && !isDestroyed()) {
					hideProgress();
					renderItemResult(result);
				}
			});
		});
	}

	private void renderItemResult(List<Item> result) {
		tableLayout1.removeAllViews();
		if (result == null || result.isEmpty()) {
			tvRemark.setText("No records");
			return;
		}

		itemList = result;
		recordCount = itemList.size();
		if (currOffset >= recordCount) currOffset = 0;
		// Publishes the full item list and resets the shared index. A row tap then sets
		// AppState.global_item_index to that item's list index, so other screens can read the
		// chosen item from the list.
		AppState.global_item_list = itemList;
		AppState.global_item_index = 0;
		int endIndex = Math.min(currOffset + AppState.global_record_limit_per_page, recordCount);

		for (int i = currOffset; i < endIndex; i++) {
			tableLayout1.addView(createItemRow(itemList.get(i), i));
		}
		tvRemark.setText("rec: " + recordCount + ", page: " + (currOffset / AppState.global_record_limit_per_page + 1) + "/" + (int) Math.ceil((double) recordCount / AppState.global_record_limit_per_page));
	}

	private TableRow createItemRow(Item item, int index) {
		TableRow row = new TableRow(this);
		row.setId(index);
		row.setPadding(5, 5, 5, 5);
		row.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		row.setClickable(true);
		row.setOnClickListener(v -> {
			clearRowSelection();
			v.setBackgroundColor(Color.LTGRAY);
			AppState.global_item_index = index;
			formResult = item.getIv_item();
			returnResult(v);
		});

		row.addView(createBoldText(item.getIv_item(), 0.2f));
		row.addView(createNormalText(buildItemDescription(item), 0.6f));
		row.addView(createNormalText(item.getIv_user1(), 0.2f));
		return row;
	}

	private String buildItemDescription(Item item) {
		float unitPrice;
		switch (AppState.global_price_code) {
			case "Price4":
				unitPrice = item.getIv_price4();
				break;
			case "Price7":
				unitPrice = item.getIv_price7();
				break;
			default:
				unitPrice = item.getIv_price5();
				break;
		}
		return item.getIv_desc1() + " " + item.getIv_desc2() + String.format(" @%.2f", (double) unitPrice);
	}

	/************************************
	 * User
	 ************************************/
	private void searchUser(View view) {
		// Returns on an empty box, like the item, general and category searches, so no progress
		// overlay is shown.
		final String searchText = etSearch.getText().toString();
		if (searchText.isEmpty()) {
			return;
		}

		showProgress();

		final int selectedItemPosition = optionSpinner.getSelectedItemPosition();

		executor.execute(() -> {
			List<User> result = searchService.searchUsers(this, searchText, selectedItemPosition);
			runOnUiThread(() -> {
				if (!isFinishing() && !isDestroyed()) {
					hideProgress();
					renderUserResult(result);
				}
			});
		});
	}

	/**
	 * Follows the same paging and empty-result rules as renderCustResult.
	 */
	private void renderUserResult(List<User> result) {
		tableLayout1.removeAllViews();
		if (result == null || result.isEmpty()) {
			tvRemark.setText("No records");
			return;
		}

		userList = result;
		recordCount = userList.size();
		if (currOffset >= recordCount) currOffset = 0;
		int endIndex = Math.min(currOffset + AppState.global_record_limit_per_page, recordCount);

		for (int i = currOffset; i < endIndex; i++) {
			tableLayout1.addView(createUserRow(userList.get(i), i));
		}
		tvRemark.setText("rec: " + recordCount + ", page: " + (currOffset / AppState.global_record_limit_per_page + 1) + "/" + (int) Math.ceil((double) recordCount / AppState.global_record_limit_per_page));
	}

	private TableRow createUserRow(User user, int index) {
		TableRow row = new TableRow(this);
		row.setId(index);
		row.setPadding(5, 5, 5, 5);
		row.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		row.setClickable(true);
		row.setOnClickListener(v -> {
			clearRowSelection();
			v.setBackgroundColor(Color.LTGRAY);
			// Returns the user id as the result.
			formResult = user.getStu_userid();
			returnResult(v);
		});

		row.addView(createBoldText(user.getStu_userid(), 0.3f));
		row.addView(createNormalText(buildUserDescription(user), 0.7f));
		return row;
	}

	/**
	 * Builds three lines: the id, name and location in brackets, then the sales code and name,
	 * then the comments.
	 */
	private String buildUserDescription(User user) {
		return user.getStu_userid() + " " + user.getStu_username() + " (" +
				user.getStu_location() + ", " + user.getStu_region() + ")\n" +
				user.getStu_salescode() + " " + user.getStu_salesname() + "\n" +
				user.getStu_comments();
	}

	/************************************
	 * General
	 ************************************/
	private void searchGeneral(View view) {
		final String searchText = etSearch.getText().toString();
		if (searchText.isEmpty()) {
			return;
		}

		showProgress();

		final int selectedItemPosition = optionSpinner.getSelectedItemPosition();

		executor.execute(() -> {
			List<General> result = searchService.searchGenerals(this, searchText, selectedItemPosition);
			runOnUiThread(() -> {
				if (!isFinishing() && !isDestroyed()) {
					hideProgress();
					renderGeneralResult(result);
				}
			});
		});
	}

	/**
	 * Follows the same paging and empty-result rules as renderCustResult, returning stg_userid on
	 * tap.
	 */
	private void renderGeneralResult(List<General> result) {
		tableLayout1.removeAllViews();
		if (result == null || result.isEmpty()) {
			tvRemark.setText("No records");
			return;
		}

		generalList = result;
		recordCount = generalList.size();
		if (currOffset >= recordCount) currOffset = 0;
		int endIndex = Math.min(currOffset + AppState.global_record_limit_per_page, recordCount);

		for (int i = currOffset; i < endIndex; i++) {
			tableLayout1.addView(createGeneralRow(generalList.get(i), i));
		}
		tvRemark.setText("rec: " + recordCount + ", page: " + (currOffset / AppState.global_record_limit_per_page + 1) + "/" + (int) Math.ceil((double) recordCount / AppState.global_record_limit_per_page));
	}

	private TableRow createGeneralRow(General general, int index) {
		TableRow row = new TableRow(this);
		row.setId(index);
		row.setPadding(5, 5, 5, 5);
		row.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		row.setClickable(true);
		row.setOnClickListener(v -> {
			clearRowSelection();
			v.setBackgroundColor(Color.LTGRAY);
			formResult = general.getStg_userid();
			returnResult(v);
		});

		row.addView(createBoldText(general.getStg_userid(), 0.3f));
		row.addView(createNormalText(general.getStg_license() + " " + general.getStg_licensetype() + "\n" +
				general.getStg_expiredate(), 0.7f));
		return row;
	}

	/************************************
	 * Order
	 ************************************/
	private void searchOrder(View view) {
		// Unlike the other text searches, this one has no empty-box check, so an empty string is
		// passed to SearchService.
		final String searchText = etSearch.getText().toString();
		final int selectedItemPosition = optionSpinner.getSelectedItemPosition();

		showProgress();

		executor.execute(() -> {
			List<Order> result = searchService.searchOrders(this, searchText, selectedItemPosition);
			runOnUiThread(() -> {
				if (!isFinishing() && !isDestroyed()) {
					hideProgress();
					renderOrderResult(result);
				}
			});
		});
	}

	private void renderOrderResult(List<Order> result) {
		tableLayout1.removeAllViews();
		if (result == null || result.isEmpty()) {
			tvRemark.setText("No records");
			return;
		}

		orderList = result;
		recordCount = orderList.size();
		if (currOffset >= recordCount) currOffset = 0;
		int endIndex = Math.min(currOffset + AppState.global_record_limit_per_page, recordCount);

		for (int i = currOffset; i < endIndex; i++) {
			tableLayout1.addView(createOrderRow(orderList.get(i), i));
		}
		tvRemark.setText("rec: " + recordCount + ", page: " + (currOffset / AppState.global_record_limit_per_page + 1) + "/" + (int) Math.ceil((double) recordCount / AppState.global_record_limit_per_page));
	}

	private TableRow createOrderRow(Order order, int index) {
		TableRow row = new TableRow(this);
		row.setId(index);
		row.setPadding(5, 5, 5, 5);
		row.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		row.setClickable(true);
		row.setOnClickListener(v -> {
			clearRowSelection();
			v.setBackgroundColor(Color.LTGRAY);
			// The numeric order number is turned into a String, because the result extra and
			// formResult hold text.
			formResult = String.valueOf(order.getOrh_no());
			returnResult(v);
		});

		row.addView(createBoldText(String.valueOf(order.getOrh_no()), 0.1f));
		row.addView(createNormalText(DateUtils.formatDate(order.getOrh_date()) + "\n" + order.getOrh_custno(), 0.2f));
		row.addView(createNormalText(buildOrderAddress(order), 0.5f));
		// The total uses two decimals without the thousands separators used in the customer
		// balance.
		row.addView(createNormalText(String.format("$%.2f", order.getOrh_totalamount()), 0.2f));
		return row;
	}

	private String buildOrderAddress(Order order) {
		return order.getOrh_custname() + "\n" + order.getOrh_shipaddr1() + ", " +
				order.getOrh_shipcity() + ", " + order.getOrh_shipstate();
	}

	/*****************************
	 * Category
	 ****************************/
	private void searchCategory(View view) {
		final String searchText = etSearch.getText().toString();
		if (searchText.isEmpty()) {
			return;
		}

		showProgress();

		final int selectedItemPosition = optionSpinner.getSelectedItemPosition();

		executor.execute(() -> {
			List<Category> result = searchService.searchCategories(this, searchText, selectedItemPosition);
			runOnUiThread(() -> {
				if (!isFinishing() && !isDestroyed()) {
					hideProgress();
					renderCategoryResult(result);
				}
			});
		});
	}

	/**
	 * Follows the same paging and empty-result rules as renderCustResult, returning ivc_code on
	 * tap.
	 */
	private void renderCategoryResult(List<Category> result) {
		tableLayout1.removeAllViews();
		if (result == null || result.isEmpty()) {
			tvRemark.setText("No records");
			return;
		}

		categoryList = result;
		recordCount = categoryList.size();
		if (currOffset >= recordCount) currOffset = 0;
		int endIndex = Math.min(currOffset + AppState.global_record_limit_per_page, recordCount);

		for (int i = currOffset; i < endIndex; i++) {
			tableLayout1.addView(createCategoryRow(categoryList.get(i), i));
		}
		tvRemark.setText("rec: " + recordCount + ", page: " + (currOffset / AppState.global_record_limit_per_page + 1) + "/" + (int) Math.ceil((double) recordCount / AppState.global_record_limit_per_page));
	}

	private TableRow createCategoryRow(Category category, int index) {
		TableRow row = new TableRow(this);
		row.setId(index);
		row.setPadding(5, 5, 5, 5);
		row.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		row.setClickable(true);
		row.setOnClickListener(v -> {
			clearRowSelection();
			v.setBackgroundColor(Color.LTGRAY);
			formResult = category.getIvc_code();
			returnResult(v);
		});

		row.addView(createBoldText(category.getIvc_code(), 0.3f));
		row.addView(createNormalText(category.getIvc_name(), 0.7f));
		return row;
	}

	/*****************************
	 * Salesman
	 ****************************/
	private void searchSalesman(View view) {
		// Ignores the search box and spinner; SearchService receives only the context, and this
		// runs even when the box is empty.
		showProgress();

		executor.execute(() -> {
			List<Salesman> result = searchService.searchSalesmen(this);
			runOnUiThread(() -> {
				if (!isFinishing() && !isDestroyed()) {
					hideProgress();
					renderSalesmanResult(result);
				}
			});
		});
	}

	/**
	 * Follows the same paging and empty-result rules as renderCustResult, returning ars_salescode
	 * on tap.
	 */
	private void renderSalesmanResult(List<Salesman> result) {
		tableLayout1.removeAllViews();
		if (result == null || result.isEmpty()) {
			tvRemark.setText("No records");
			return;
		}

		salesmanList = result;
		recordCount = salesmanList.size();
		if (currOffset >= recordCount) currOffset = 0;
		int endIndex = Math.min(currOffset + AppState.global_record_limit_per_page, recordCount);

		for (int i = currOffset; i < endIndex; i++) {
			tableLayout1.addView(createSalesmanRow(salesmanList.get(i), i));
		}
		tvRemark.setText("rec: " + recordCount + ", page: " + (currOffset / AppState.global_record_limit_per_page + 1) + "/" + (int) Math.ceil((double) recordCount / AppState.global_record_limit_per_page));
	}

	private TableRow createSalesmanRow(Salesman salesman, int index) {
		TableRow row = new TableRow(this);
		row.setId(index);
		row.setPadding(5, 5, 5, 5);
		row.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		row.setClickable(true);
		row.setOnClickListener(v -> {
			clearRowSelection();
			v.setBackgroundColor(Color.LTGRAY);
			formResult = salesman.getArs_salescode();
			returnResult(v);
		});

		row.addView(createBoldText(salesman.getArs_salescode(), 0.3f));
		row.addView(createNormalText(buildSalesmanDescription(salesman), 0.7f));
		return row;
	}

	/**
	 * Builds two lines: the sales code and name, then the phone number.
	 */
	private String buildSalesmanDescription(Salesman salesman) {
		return salesman.getArs_salescode() + " " + salesman.getArs_salesname() + "\n" +
				salesman.getArs_phone();
	}
}
