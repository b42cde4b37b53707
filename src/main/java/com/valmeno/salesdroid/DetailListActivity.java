/*
 * Shows the lines of one sales order as a scrollable grid of table rows and keeps that grid in
 * step with the database as lines are added, edited or deleted in other screens. `onCreate` loads
 * the order's lines into `orderList` and builds one `TableRow` per line through `displayList`,
 * `makeDataGrid` and `addOneRow`. Each row's view id is the line's `ord_id`, and its position
 * matches the line's index in `orderList`. Results from the detail, catalog and scanner screens
 * come back through `onActivityResult`, which patches the list and the matching row in place.
 * Ordering, picture and mode settings live in static globals on `MySQLiteHelper` and `Utils` and
 * are read each time a row is drawn.
 */
package com.valmeno.salesdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.models.Item;
import com.valmeno.salesdroid.models.Order;
import com.valmeno.salesdroid.models.OrderDetail;
import com.valmeno.salesdroid.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetailListActivity extends AppCompatActivity {

	private final String TAG = "DetailListActivity";
	private Context context = this;
	private EditText searchEdit;
	private Button searchButton;
	private MySQLiteHelper helper;
	/**
	 * Lines of the current order in grid order: index i here must describe the i-th child of
	 * dataGrid, because positions from getOrderlistLineno are used on both.
	 */
	public List<OrderDetail> orderList = null;
	public List<OrderDetail> prevOrderList = null;
	private TableLayout dataGrid;
	private TextView tvRemark;
	private String title = "";
	private int orderNo = 0;
	/**
	 * `ord_id` of the line last opened, added or returned from another screen; displayList
	 * highlights and scrolls to it after a redraw.
	 */
	private int orderId = 0;
	/**
	 * Line-ordering option last applied; reindexList passes it as the last argument of
	 * getOrderDetails when it reloads the list.
	 */
	private int lastIndex = 0;
	private long prevTime = 0;
	/**
	 * Milliseconds the last grid load took, measured from prevTime and shown by tvShow in seconds.
	 */
	private long duration = 0;
	/**
	 * Item code of the row last long-pressed; showItem and showItemImage open screens only while
	 * it is non-empty.
	 */
	private String itemCode = "";
	/**
	 * True after a successful camera scan and false after a cancelled one. While true, every
	 * detail screen that returns OK starts the scanner again, so scanning continues until the user
	 * cancels it.
	 */
	private boolean lastCamera = false;
	/**
	 * Makes only the first displayList scroll to the bottom; later redraws scroll to the row of
	 * orderId instead.
	 */
	private boolean firstRun = true;
	private String lastDesc = "";
	/**
	 * Text of the last search or scan, appended after ">>" to the summary line.
	 */
	private String lastScannedStr = "";
	/**
	 * Default row height in pixels; onCreate replaces it with a value derived from the screen
	 * size.
	 */
	private int rowHeight = 220;
	private TableRow currentRow;
	private ScrollView scrollView;

	private ProgressDialog progressBar;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them to decide
	 * how to merge each returned result.
	 */
	private static final int REQUEST_CATALOG = 15;
	private static final int REQUEST_ITEM_NO = 16;
	private static final int REQUEST_CODE_IMAGE = 17;
	private static final int REQUEST_ORDERDETAIL_ADD = 14;
	private static final int REQUEST_ORDERDETAIL_UPD = 13;
	private static final int REQUEST_ORDERDETAIL_DUP = 94;
	public static final int REQUEST_CODE_CATEGORY = 1115;
	public static final int REQUEST_NEWCATPAGE = 31;

	/**
	 * Choices held while a settings dialog is open; they are copied to the globals only when OK is
	 * pressed.
	 */
	private int detailListLineOrderOption = 0;
	private int detailListPicOption = 0;
	private int qtyFontPoint = 18;
	private int descFontPoint= 16;
	private int itemFontPoint = 16;

	/**
	 * Bounding box in pixels that item thumbnails are scaled to fit inside.
	 */
	private static final int itemImageWidth = 150;
	private static final int itemImageHeight = 150;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
		setSupportActionBar(toolbar);
		helper = new MySQLiteHelper(this);

		// Scales rows to the screen: on a wide screen a row is one eighth of the height, otherwise
		// one fifth of the width, so a 1080-pixel-wide phone gets 216-pixel rows.
		if (Utils.isWideScreen(context))
			rowHeight=Utils.screenHeight(context)/8;
		else
			rowHeight=Utils.screenWidth(context)/5;

		tvRemark = (TextView) findViewById(R.id.tvRemark);
		dataGrid = (TableLayout) findViewById(R.id.dataGrid);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		searchButton = (Button) findViewById(R.id.bSearch);

		searchEdit = (EditText) findViewById(R.id.etSearch);
		// Pressing Enter on key-down in the search field clicks the search button, so typed text
		// and button presses take the same path; other keys are passed on.
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					searchButton.performClick();
					return true;
				} else {
					return false;
				}
			}
		});

		// The order number arrives as a string extra and is parsed to an int. Without it orderNo
		// stays 0, and no grid is built.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("ord_no") != null) {
				orderNo = Integer.valueOf(extras.getString("ord_no"));
			}

			if (extras.getString("title") != null) {
				title = extras.getString("title");
			}
		}

		// Loads all lines of the order with ordering argument 0. Any later reorder goes through
		// reindexList.
		orderList = helper.getOrderDetails(orderNo, "", 33, 0);

		if (orderNo > 0) {
			displayList(lastIndex);
		}

		tvShow();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A new or added order skips straight to the catalog, so items can be picked before any
		// line exists.
		if (title.equals("New Order") || title.equals("Add Order")) {
			byCatalog(getWindow().getDecorView().findViewById(android.R.id.content));
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail_list, menu);
		return true;
	}

	/**
	 * Sets the menu check marks from the global flags each time the menu is prepared, so toggles
	 * made through onOptionsItemSelected show the next time it opens.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.miAuto).setChecked(MySQLiteHelper.global_isautosavemode);
		menu.findItem(R.id.miDiscontinued).setChecked(MySQLiteHelper.global_discontinued);
		menu.findItem(R.id.miIsSoundActive).setChecked(Utils.is_sound_active);
		return true;
	}

	/**
	 * The three toggles only flip static flags and do not redraw; the flags take effect the next
	 * time the code reads them. Unknown items are also reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.miAuto:
				MySQLiteHelper.global_isautosavemode = !MySQLiteHelper.global_isautosavemode;
				return true;
			case R.id.miIsSoundActive:
				Utils.is_sound_active = !Utils.is_sound_active;
				return true;
			case R.id.miDetailListLineOrderOption:
				setDetailListLineOrderOption();
				return true;
			case R.id.miDetailListPicOption:
				setDetailListPicOption();
				return true;
			case R.id.miDiscontinued:
				MySQLiteHelper.global_discontinued = !MySQLiteHelper.global_discontinued;
				return true;
			default:
				return true;
		}
	}


	/**
	 * Shows a single-choice dialog of line orderings starting at the current global choice. On OK
	 * the choice becomes the global option and lastIndex, and the grid is reordered through
	 * reindexList. On Cancel the global stays as it was.
	 */
	public void setDetailListLineOrderOption() {

		String[] strGroupArray = getResources().getStringArray(R.array.strings_detaillist_line_order_option);
		int iPos = MySQLiteHelper.global_detaillist_line_order_option;
		detailListLineOrderOption = iPos;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.string_detaillist_line_order_option))
				.setCancelable(true)
				.setSingleChoiceItems(strGroupArray, iPos, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						detailListLineOrderOption = position;
					}
				})
				.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						MySQLiteHelper.global_detaillist_line_order_option = detailListLineOrderOption;
						lastIndex = MySQLiteHelper.global_detaillist_line_order_option;
						reindexList(lastIndex);
					}
				}).setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}


	/**
	 * Shows a single-choice dialog for the thumbnail setting. The grid is redrawn only when OK
	 * changes the global value; in the draw methods, value 1 shows pictures and any other value
	 * hides them.
	 */
	public void setDetailListPicOption() {

		String[] strGroupArray = getResources().getStringArray(R.array.strings_detaillist_pic_option);
		int iPos = MySQLiteHelper.global_detaillist_pic_option;
		detailListPicOption = iPos;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.string_detaillist_pic_option))
				.setCancelable(true)
				.setSingleChoiceItems(strGroupArray, iPos, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						detailListPicOption = position;
					}
				})
				.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Skipping an unchanged choice avoids reloading every thumbnail for
						// nothing.
						if (MySQLiteHelper.global_detaillist_pic_option != detailListPicOption) {
							MySQLiteHelper.global_detaillist_pic_option = detailListPicOption;
							displayList(detailListPicOption);
						}
					}
				}).setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Merges a returned result into orderList and dataGrid without reloading the whole order. Each
	 * branch changes the list and the grid at the same position, so the two stay aligned. The
	 * summary line is refreshed at the end whatever the request was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult");

		// The update and duplicate flows both reply with result "updated" or "deleted" plus the
		// line's order_id as a string.
		if (requestCode == REQUEST_ORDERDETAIL_UPD || requestCode == REQUEST_ORDERDETAIL_DUP) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				orderId = Integer.valueOf(data.getStringExtra("order_id"));
				OrderDetail orderDetail;
				int posi;
				// An updated line is fetched again from the database and written over both the
				// list entry and its row; the shared change list is reset because this change has
				// already been applied.
				if (result != null && result.equals("updated") && orderId > 0) {
					posi = getOrderlistLineno(orderId);
					orderDetail = helper.getOrderDetail(orderNo, orderId);
					orderList.set(posi, orderDetail);
					displayOne(posi);
					MySQLiteHelper.global_updatedlist=new ArrayList<String>();
					Log.i(TAG,"global_updatedlist: init: "+MySQLiteHelper.global_updatedlist.toString());
				} else if (result != null && result.equals("deleted")) {
					if (orderId > 0) {
						posi = getOrderlistLineno(orderId);
						orderList.remove(posi);
						dataGrid.removeViewAt(posi);
						MySQLiteHelper.global_updatedlist=new ArrayList<String>();
						Log.i(TAG,"global_updatedlist: init: "+MySQLiteHelper.global_updatedlist.toString());
					}
				}
				// Relaunches the scanner after a scanned line has been handled, continuing the
				// scan loop.
				if (lastCamera) {
					cameraScan(searchEdit);
				}
			}
		} else if (requestCode == REQUEST_ORDERDETAIL_ADD) {
			if (resultCode == RESULT_OK) {
				int posi;
				String result = data.getStringExtra("result");
				orderId = Integer.valueOf(data.getStringExtra("order_id"));
				OrderDetail orderDetail;
				// The added line is appended to the list before its position is looked up, so
				// getOrderlistLineno finds it. addOneRow then appends the matching row at the same
				// index, which displayOne highlights.
				if (result != null && result.equals("added") && orderId > 0) {
					orderDetail = helper.getOrderDetail(orderNo, orderId);
					orderList.add(orderDetail);
					posi = getOrderlistLineno(orderId);
					addOneRow(orderDetail);
					displayOne(posi);
					scrollToOne(posi);
					MySQLiteHelper.global_updatedlist=new ArrayList<String>();
					Log.i(TAG,"global_updatedlist: init: "+MySQLiteHelper.global_updatedlist.toString());
				}
				if (lastCamera) {
					cameraScan(searchEdit);
				}
			}
		} else if (requestCode == REQUEST_CATALOG || requestCode == REQUEST_NEWCATPAGE) {
			// Items chosen in the multi-match page come back as search text and are searched
			// again, which may open the add or duplicate flow.
			if (requestCode == REQUEST_NEWCATPAGE) {
				if (resultCode == RESULT_OK) {
					String result = data.getStringExtra("result");
					searchEdit.setText(result);
					searchItem(searchEdit);
				}
			}
			Log.i(TAG,"global_updatedlist: list: "+MySQLiteHelper.global_updatedlist.toString());
			if (MySQLiteHelper.global_updatedlist.size()>0){// updated list is not empty, apply each "orderId=action" entry
				// Each entry has the form "orderId=action", with action A, U or D, and comes from
				// changes made while the catalog screens were open.
				for (int i=0;i<MySQLiteHelper.global_updatedlist.size();i++) {
					String[] updatedResult = MySQLiteHelper.global_updatedlist.get(i).split("=");
					orderId = Integer.valueOf(updatedResult[0]);
					Log.i(TAG,orderId+" is returned as orderId");
					if (orderId > 0) {
						int posi = getOrderlistLineno(orderId);
						OrderDetail orderDetail = helper.getOrderDetail(orderNo, orderId);
						// For "A" the position is looked up before the add and falls through to
						// orderList.size(). With 3 lines, posi is 3, the new line is appended at
						// index 3, and addOneRow's row lands at child index 3.
						if (updatedResult[1].equals("A")) {
							orderList.add(orderDetail);
							addOneRow(orderDetail);
							displayOne(posi);
							scrollToOne(posi);
						} else if (updatedResult[1].equals("U")) {
							orderList.set(posi, orderDetail);
							displayOne(posi);
						} else if (updatedResult[1].equals("D")) {
							orderList.remove(posi);
							dataGrid.removeViewAt(posi);
						}
					}
				}
				MySQLiteHelper.global_updatedlist=new ArrayList<String>();
				Log.i(TAG,"global_updatedlist: init: "+MySQLiteHelper.global_updatedlist.toString());
			}
		} else if (requestCode == 1919) {   // Camera scan catch
			// On success the scanned text is put in the search box and searched as if typed, with
			// lastCamera set so the item-code lookup is used.
			if (resultCode == RESULT_OK) {
				lastCamera = true;
				String contents = data.getStringExtra("SCAN_RESULT");

				searchEdit.setText(contents);
				searchItem(searchEdit);
			} else if (resultCode == RESULT_CANCELED) {
				lastCamera = false;
			}
		}

		tvShow();
	}

	/**
	 * Linear search for a line by `ord_id`. Returns the first matching index, or orderList.size()
	 * when no line matches; for example, with 3 lines and no match it returns 3.
	 */
	private int getOrderlistLineno(int oid) {
		int i = 0;
		for (i = 0; i < orderList.size() && orderList.get(i).getOrd_id() != oid; i++) {
		}
		return i;
	}

	/**
	 * Rebuilds the summary line from the database, for example "1.5s, order#: 12, lines: 4, total:
	 * $1,234.50 >>ABC" after a 1530 ms load. Nothing is shown when the order does not exist. Any
	 * exception while building it is logged and leaves the previous text.
	 */
	public void tvShow() {
		Order order = helper.getOrder(orderNo);
		if (order != null) {
			try {
				order.getOrh_totalamount();
				float totalPrice = helper.sumOrd_extendprice(orderNo);
				int countOrderDetails = helper.countOrderDetails(orderNo);
				// The order number and line count are joined into the format string itself; only
				// the total goes through the %,.2f conversion.
				String tvRemarkDisplay = String.format("%.1fs", duration / 1000.0f) + ", " +
						String.format("order#: " + orderNo + ", lines: " + countOrderDetails + ", total: $%,.2f", totalPrice);
				tvRemark.setText(tvRemarkDisplay + " >>" + lastScannedStr);
			} catch (Exception ex) {
				Log.e("tvShow", ex.toString());
			}
		}
	}


	/**
	 * Redraws the grid from the current orderList and times the work. The index argument is only
	 * stored in lastIndex. With no order number the grid is simply emptied.
	 */
	public void displayList(final int index) {
		Log.i(TAG, "displayList");

		prevTime = System.currentTimeMillis();
		lastIndex = index;

		if (orderNo > 0) {

			// The dialog cannot be cancelled by the user; it is dismissed only at the end of the
			// posted UI work.
			progressBar = ProgressDialog.show(DetailListActivity.this, "Loading...", "Loading data, please wait...", false, false);

			// The worker thread hands everything straight back to the UI thread, because views may
			// only be changed there; the grid work itself runs on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (orderList != null) {
								makeDataGrid(); // recreate grid, add or remove
							}
							// On the first draw the view jumps to the bottom so the newest lines
							// are visible. Later draws return to the line last worked on.
							if (firstRun) {
								firstRun = false;
								scrollToLast();
							} else {
								int posi = getOrderlistLineno(orderId);
								setSelectedItemColor(posi);
								scrollToOne(posi);
							}

							duration = (System.currentTimeMillis() - prevTime);
							tvShow();
							progressBar.dismiss();
						}
					});
				}
			}).start();

		} else {
			dataGrid.removeAllViews();
		}

		// Runs at once, before the posted redraw, and clears pending catalog changes because the
		// redraw rebuilds from orderList.
		MySQLiteHelper.global_updatedlist=new ArrayList<String>();

	}


	/**
	 * Syncs existing rows with orderList instead of rebuilding. Pass one walks the rows backwards,
	 * so removals do not shift rows not yet checked, and drops rows whose id matches no line. Pass
	 * two refreshes the thumbnail of each line that already has a row and appends rows for new
	 * lines.
	 */
	public void makeDataGrid() {

		for (int i = dataGrid.getChildCount() - 1; i >= 0; i--) {
			TableRow previousRow = (TableRow) dataGrid.getChildAt(i);
			boolean removeRow = true;
			for (int j = 0; j < orderList.size(); j++) {
				if (orderList.get(j).getOrd_id() == previousRow.getId()) {
					removeRow = false;
					break;
				}
			}
			if (removeRow) {
				dataGrid.removeView(previousRow);
			}
		}

		// refreshOneRow gets the list index i, so it updates the grid child at that same position.
		for (int i = 0; i < orderList.size(); i++) {
			boolean addNewRow = true;
			for (int j = 0; j < dataGrid.getChildCount();j++ ) {
				TableRow previousRow = (TableRow)dataGrid.getChildAt(j);
				if (orderList.get(i).getOrd_id() == previousRow.getId()) {
					addNewRow = false;
					refreshOneRow(i,orderList.get(i));
					break;
				}
			}
			if (addNewRow) {
				addOneRow(orderList.get(i));
			}
		}
	}


	/**
	 * Looks up the item's image file for the current location and shows it scaled to fit 150 by
	 * 150 while keeping its shape. An empty path leaves the image unchanged, but the view still
	 * gets the picture column width.
	 */
	private void setImageView(ImageView imageView, String item) {

		String fileName = helper.getItemImageFilePath(helper.getItem(item, MySQLiteHelper.global_location));
		if (!fileName.equals("")) {
			File imgFile = new File(fileName);

			// The full image is decoded once for scaling; the second, bounds-only decode just
			// reads its width and height.
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

			// Get the dimensions of the bitmap
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(imgFile.getAbsolutePath(),bmOptions);

			int photoH = bmOptions.outHeight;
			int photoW = bmOptions.outWidth;

			// Height over width: a value below 1 means a wide picture. An 800 by 600 photo gives
			// 0.75 and becomes 150 by 112; a 600 by 900 photo gives 1.5 and becomes 100 by 150.
			double ratio = (double) photoH / photoW;

			if (ratio < 1) {  // landscape
				photoW = itemImageWidth;
				photoH = (int) (itemImageWidth * ratio);
			} else {
				photoH = itemImageHeight;
				photoW = (int) (itemImageHeight / ratio);
			}

			// Scale the bitmap to the thumbnail size, keeping its aspect ratio
			Bitmap bitmap = Bitmap.createScaledBitmap(myBitmap, photoW, photoH, true);

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}

		}
		// A weight of 0.2 gives the picture a fifth of the row width.
		imageView.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.2f));
	}

	/**
	 * Appends one row for a line. The child order is fixed: thumbnail, quantity, description, item
	 * code. displayOne and refreshOneRow read the children by these indexes.
	 */
	private void addOneRow(final OrderDetail orderDetail) {

		TableRow newRow = new TableRow(this);
		// The row id is the line's `ord_id`; click handlers, makeDataGrid and reindexList all
		// match rows to lines through it.
		newRow.setId(orderDetail.getOrd_id());
		newRow.setPadding(5, 5, 5, 5);
		newRow.setLayoutParams(new TableLayout.LayoutParams(0, rowHeight, 1f));

		newRow.setClickable(true);

		// A tap highlights the row and opens the line for editing; the reply comes back as an
		// update request.
		newRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setSelectedItemColor(dataGrid.indexOfChild(view));
				orderId = view.getId();
				Intent intent = new Intent(DetailListActivity.this, OrderDetailActivity.class);
				intent.putExtra("title", "update");
				intent.putExtra("ord_no", "" + orderNo);
				intent.putExtra("ord_id", "" + orderId);
				startActivityForResult(intent, REQUEST_ORDERDETAIL_UPD);
			}
		});

		// A long press rings, highlights the row, reads the line's item code fresh from the
		// database and opens that item's page.
		newRow.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Utils.ringtone(context);
				setSelectedItemColor(dataGrid.indexOfChild(v));
				OrderDetail orderDetail = helper.getOrderDetail(orderNo, v.getId());
				itemCode = orderDetail.getOrd_item();

				showItem(v);

				return true;
			}//onLongClick
		});

		// thumbnail picture
		ImageView thumbnail = new ImageView(this);
		// With pictures off, the thumbnail gets zero weight, so it takes no width.
		if (MySQLiteHelper.global_detaillist_pic_option == 1) {
			setImageView(thumbnail, orderDetail.getOrd_item());
		} else {
			thumbnail.setImageDrawable(null);
			thumbnail.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0f));
		}
		thumbnail.setAdjustViewBounds(true);
		newRow.addView(thumbnail);

		Item rowItem = helper.getItem(orderDetail.getOrd_item(), MySQLiteHelper.global_location);
		// Extra item text appended after the price; it is empty when the item cannot be found at
		// the current location.
		String strIv_user1 = rowItem != null ? rowItem.getIv_user1().toString() : "";

		// qty text view
		TextView tv1 = new TextView(this);
		// Column weights are 0.1 for quantity, 0.5 for description and 0.2 for item code; with the
		// picture's 0.2 they add up to 1.
		tv1.setTextSize(qtyFontPoint);
		tv1.setTypeface(null, Typeface.BOLD);
		tv1.setText("" + orderDetail.getOrd_qty());
		tv1.setMinLines(3);
		tv1.setPadding(5, 0, 5, 0);
		tv1.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.1f));
		newRow.addView(tv1);

		// description text view
		TextView tv2 = new TextView(this);
		tv2.setTextSize(descFontPoint);
		// Description text such as "Widget @3.50 " followed by the extra item text.
		tv2.setText(orderDetail.getOrd_desc1() +
				" " + String.format("@%.2f", orderDetail.getOrd_price()) + " " + strIv_user1);
		tv2.setPadding(5, 0, 5, 0);
		tv2.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.5f));
		newRow.addView(tv2);

		// item no text view
		TextView tv3 = new TextView(this);
		tv3.setTextSize(itemFontPoint);
		// Shows the item code above the line id.
		tv3.setText(orderDetail.getOrd_item() + "\n" + orderDetail.getOrd_id());
		tv3.setTypeface(null, Typeface.BOLD);
		tv3.setHint(orderDetail.getOrd_item());
		tv3.setPadding(5, 0, 5, 0);
		tv3.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.2f));
		newRow.addView(tv3);

		dataGrid.addView(newRow);
	}

	/**
	 * Updates only the thumbnail of an existing row, so a change to the picture setting shows
	 * without rebuilding the text columns.
	 */
	private void refreshOneRow(final int i, final OrderDetail orderDetail) {
		TableRow row = (TableRow) dataGrid.getChildAt(i);
		ImageView thumbnail = (ImageView) row.getChildAt(0);

		if (MySQLiteHelper.global_detaillist_pic_option == 1) {
			setImageView(thumbnail, orderDetail.getOrd_item());
		} else {
			thumbnail.setImageDrawable(null);
			thumbnail.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0f));
		}
	}


	/**
	 * Rewrites every column of the row at index from orderList and highlights it. Index must be a
	 * valid position in both dataGrid and orderList.
	 */
	public void displayOne(final int index) {

		Log.i(TAG, "doing displayOne");

		TableRow row = (TableRow) dataGrid.getChildAt(index);

		int picOption = MySQLiteHelper.global_detaillist_pic_option;
		Log.d(TAG, index + " in posi 1");

		ImageView image = (ImageView) row.getChildAt(0);
		if (picOption == 1) {
			setImageView(image, orderList.get(index).getOrd_item());
		} else {
			image.setImageDrawable(null);
			image.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0f));
		}
		Item rowItem = helper.getItem(orderList.get(index).getOrd_item(), MySQLiteHelper.global_location);
		String strIv_user1 = rowItem != null ? rowItem.getIv_user1().toString() : "";

		TextView qty = (TextView) row.getChildAt(1);
		qty.setText("" + orderList.get(index).getOrd_qty());

		TextView desc = (TextView) row.getChildAt(2);
		desc.setText(orderList.get(index).getOrd_desc1() +
				" " + String.format("@%.2f", orderList.get(index).getOrd_price()) + " " + strIv_user1);

		TextView item = (TextView) row.getChildAt(3);
		item.setText(orderList.get(index).getOrd_item() + "\n" + orderList.get(index).getOrd_id());
		item.setHint(orderList.get(index).getOrd_item());

		setSelectedItemColor(index);
	}

	/**
	 * Reorders the grid without rebuilding rows. Every row is moved into a detached layout, the
	 * lines are reloaded in the chosen order, and each row is moved back when its id matches a
	 * reloaded line. Rows with no matching line stay in the detached layout and leave the screen;
	 * lines with no old row get none.
	 */
	public void reindexList(final int index) {

		prevTime = System.currentTimeMillis();
		lastIndex = index;

		if (orderNo > 0) {

			progressBar = ProgressDialog.show(DetailListActivity.this, "Loading...", "Loading data, please wait...", false, false);

			new Thread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Holding area for rows while the list is reloaded; it is never
							// attached to the screen.
							TableLayout prevGrid = new TableLayout(context);

							if (orderList != null) {
								prevOrderList = orderList;
								while (dataGrid.getChildCount() > 0) {
									TableRow row = (TableRow) dataGrid.getChildAt(0);
									dataGrid.removeView(row);
									prevGrid.addView(row); // move row to prevGrid
								}
							}

							// Reload with the ordering option stored in lastIndex.
							orderList = helper.getOrderDetails(orderNo, "", 33, lastIndex);
							// Appending matched rows in list order leaves child i matched to
							// orderList entry i again.
							for (int i = 0; i < orderList.size(); i++) {
								for (int j = 0; j < prevGrid.getChildCount(); j++) {
									if (prevGrid.getChildAt(j).getId() == orderList.get(i).getOrd_id()) {
										TableRow row = (TableRow) prevGrid.getChildAt(j);
										prevGrid.removeView(row);
										dataGrid.addView(row); // move row back to dataGrid
										break;
									}
								}
							}

							duration = (System.currentTimeMillis() - prevTime);
							tvShow();

							progressBar.dismiss();
						}
					});
				}
			}).start();
		}

	}

	/**
	 * Opens the item page for the last long-pressed row, provided the item exists at the current
	 * location.
	 */
	public void showItem(View view) {
		Intent intent;
		if (!itemCode.equals("")) {
			Item item = helper.getItem(itemCode, MySQLiteHelper.global_location);
			if (item != null) {
				intent = new Intent(context, ItemActivity.class);
				intent.putExtra("title", "ItemByCode");
				intent.putExtra("item_code", item.getIv_item());
				startActivityForResult(intent, REQUEST_ITEM_NO);
			}
		}
	}

	/**
	 * Opens the image screen for the last long-pressed row's item, provided the item exists at the
	 * current location.
	 */
	public void showItemImage(View view) {

		if (!itemCode.equals("")) {
			Item item = helper.getItem(itemCode, MySQLiteHelper.global_location);
			if (item != null) {
				Intent intent = new Intent(context, ImageActivity.class);
				intent.putExtra("item_code", itemCode);
				startActivityForResult(intent, REQUEST_CODE_IMAGE);
			}
		}
	}

	/**
	 * Opens the catalog for this order; lines added, changed or deleted there come back through
	 * the shared change list handled in onActivityResult.
	 */
	public void byCatalog(View view) {
		Intent intent = new Intent(DetailListActivity.this, CatalogActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("ord_no", "" + orderNo);
		startActivityForResult(intent, REQUEST_CATALOG);
	}

	/**
	 * Looks up the search text and decides the next screen from the number of matches. It needs a
	 * non-empty user id and clears the search box afterwards whatever the result.
	 */
	public void searchItem(View view) {

		lastScannedStr = searchEdit.getText().toString();
		tvRemark.setText("Last scanned: " + lastScannedStr);

		if (MySQLiteHelper.global_userid != null && !MySQLiteHelper.global_userid.equals("")) {
			Intent intent;
			List<Item> items;

			// Scanned text is matched with the item column setting, and typed text with the
			// description setting, which is also kept in lastDesc.
			if (lastCamera) {
				items = helper.getItems(searchEdit.getText().toString(), MySQLiteHelper.global_location, 0, "iv_item");
			} else {
				lastDesc = searchEdit.getText().toString();
				items = helper.getItems(searchEdit.getText().toString(), MySQLiteHelper.global_location, 1, "iv_desc1");
			}

			int countItems = 0;

			if (items != null) {
				countItems = items.size();
			}

			// One match: if the order already has exactly one line for that item, that line is
			// opened as a duplicate so its quantity can be changed; otherwise a new line is
			// started for the item.
			if (countItems == 1) {
				List<OrderDetail> orderDetailList = helper.getOrderDetails(orderNo, items.get(0).getIv_item(), 34, 0);
				if (orderDetailList != null && orderDetailList.size() == 1) {
					orderId = orderDetailList.get(0).getOrd_id();
					intent = new Intent(DetailListActivity.this, OrderDetailActivity.class);
					intent.putExtra("title", "duplicated");
					intent.putExtra("ord_no", "" + orderNo);
					intent.putExtra("ord_id", "" + orderId);
					startActivityForResult(intent, REQUEST_ORDERDETAIL_DUP);
				} else {
					intent = new Intent(DetailListActivity.this, OrderDetailActivity.class);
					intent.putExtra("title", "add");
					intent.putExtra("ord_no", "" + orderNo);
					intent.putExtra("ord_item", items.get(0).getIv_item());
					startActivityForResult(intent, REQUEST_ORDERDETAIL_ADD);
				}
			} else if (countItems > 1) {
				// if more than one item returned, go to catalog page
				Toast.makeText(getApplicationContext(), "Multiple items found: " + " >>" + lastScannedStr, Toast.LENGTH_LONG).show();
				// More than one match goes to a page where the user picks an item; the pick
				// returns as search text.
				intent = new Intent(DetailListActivity.this, NewCatPageActivity.class);
				if (lastCamera) {
					intent.putExtra("title", "ItemByCode");
				} else {
					intent.putExtra("title", "ItemByDesc1");
				}
				intent.putExtra("ord_no", "" + orderNo);
				intent.putExtra("iv_desc1", searchEdit.getText().toString());
				startActivityForResult(intent, REQUEST_NEWCATPAGE);
			} else if (countItems == 0) {
				Utils.ringtone(context);
				Toast.makeText(getApplicationContext(), "Item not found: " + searchEdit.getText().toString(), Toast.LENGTH_LONG).show();
				tvRemark.setText("Item not found: >>" + lastScannedStr);
			}

			// Clears the box so the next scan or typed search starts empty.
			searchEdit.setText("");

		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts the external scanner only for a logged-in user; its reply arrives in onActivityResult
	 * with request code 1919.
	 */
	public void cameraScan(View view) {
		if (MySQLiteHelper.global_userid != null && !MySQLiteHelper.global_userid.equals("")) {
			MySQLiteHelper.executeCameraScanner(context);
		} else {
			Toast.makeText(getApplicationContext(), "unauthorized", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Highlights the row at index in light grey and clears all others. An index out of range, such
	 * as orderList.size(), leaves every row unhighlighted.
	 */
	private void setSelectedItemColor(final int index) {
		for (int i = 0; i < dataGrid.getChildCount(); i++) {
			TableRow itemRow = (TableRow) dataGrid.getChildAt(i);
			if (i != index) {
				itemRow.setBackgroundColor(Color.TRANSPARENT);
			} else {
				itemRow.setBackgroundColor(Color.LTGRAY);
			}
		}
	}

	/**
	 * Scrolls so the row at index is at the top. An index past the last row makes getChildAt
	 * return null, and only a log line results.
	 */
	private void scrollToOne(final int index) {
		currentRow = (TableRow) dataGrid.getChildAt(index);
		if (currentRow != null) {
			// Posted so it runs after layout, when the row's top position is known.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, currentRow.getTop());
				}
			});
		} else {
			Log.d(TAG, "scrollToOne() is null");
		}
	}

	/**
	 * Posted so the jump happens after pending layout, when the full height is known.
	 */
	private void scrollToLast() {
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
}
