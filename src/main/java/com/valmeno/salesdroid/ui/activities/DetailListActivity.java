/*
 * Shows the lines of one sales order as a table of rows (optional thumbnail, quantity, description
 * with price and item cost field, item code with line id), loaded from the local database for the
 * order number passed in the intent. Typed or camera-scanned searches look up items and open the
 * line editor, the catalog or a multi-match picker. Their results come back through
 * onActivityResult, which patches orderList and the matching row in place instead of reloading
 * everything. Row i of dataGrid shows orderList.get(i), and each row's view id is that line's id.
 * AppState.global_updated_list carries "id=A/U/D" changes made in the catalog screens and is
 * cleared once applied or after a full reload.
 */
package com.valmeno.salesdroid.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.dao.OrderDao;
import com.valmeno.salesdroid.data.local.dao.OrderDetailDao;
import com.valmeno.salesdroid.data.local.dao.OrderNoDao;
import com.valmeno.salesdroid.data.local.entity.Item;
import com.valmeno.salesdroid.data.local.entity.OrderDetail;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.ui.utils.ScannerHelper;
import com.valmeno.salesdroid.utils.StringUtils;
import com.valmeno.salesdroid.utils.device.ScreenUtils;
import com.valmeno.salesdroid.utils.media.SoundUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetailListActivity extends AppCompatActivity {
	/**
	 * Request codes that onActivityResult branches on; UPD and DUP share one branch, and so do
	 * NEWCATPAGE and CATALOG.
	 */
	private static final int REQUEST_CAMERA = 1919;
	private static final int REQUEST_ORDERDETAIL_UPD = 13;
	private static final int REQUEST_ORDERDETAIL_ADD = 14;
	private static final int REQUEST_CATALOG = 15;
	private static final int REQUEST_ITEM_NO = 16;
	private static final int REQUEST_CODE_IMAGE = 17;
	private static final int REQUEST_NEWCATPAGE = 31;
	private static final int REQUEST_CODE_CATEGORY = 1115;
	private static final int REQUEST_ORDERDETAIL_DUP = 94;
	private final String TAG = "DetailListActivity";

	private TableLayout dataGrid;
	private TextView tvRemark;
	private String title = "";

	/**
	 * Fixed height in pixels for every row and cell; the 220 default is replaced in onCreate by
	 * screen height / 8 on wide screens or screen width / 5 otherwise, e.g. a width of 1080 gives
	 * 216.
	 */
	private int rowHeight = 220;
	private ScrollView scrollView;
	/**
	 * Kept in a field because scrollToOne's posted runnable reads it later, after layout.
	 */
	private TableRow currentRow;

	/**
	 * Set by a row long-press from the database; showItem and showItemImage do nothing while it is
	 * empty.
	 */
	private String itemCode = "";
	private String lastDesc = "";
	/**
	 * Echoed at the end of the status line built by tvShow.
	 */
	private String lastScannedStr = "";

	/**
	 * Zero means no order was passed; displayList then only clears the grid and reindexList does
	 * nothing.
	 */
	private int orderNo = 0;
	/**
	 * Last line id touched by a click, scan or returned result; displayList re-highlights this
	 * line after any reload except the first.
	 */
	private int orderId = 0;
	/**
	 * Sort option passed to getOrderDetails when reindexList reloads the lines.
	 */
	private int lastIndex = 0;
	/**
	 * Hold the dialog choice while it is open; AppState is only updated when OK is pressed.
	 */
	private int detailListLineOrderOption = 0;
	private int detailListPicOption = 0;
	private EditText searchEditText;
	private Button searchButton;

	/**
	 * Must stay index-aligned with dataGrid's rows, because displayOne, removeViewAt and
	 * getOrderlistLineno all address rows by list position.
	 */
	public List<OrderDetail> orderList = null;
	public List<OrderDetail> prevOrderList = null;

	private ProgressDialog progressBar;

	/**
	 * Start time and elapsed milliseconds of the last load; tvShow prints the elapsed time as
	 * seconds, e.g. 2300 ms shows as "2.3s".
	 */
	private long prevTime = 0;
	private long duration = 0;
	/**
	 * True after a successful camera scan. It makes searchItem search by exact code, and returning
	 * OK from the line editor then reopens the scanner; a cancel resets it.
	 */
	private boolean lastCamera = false;
	/**
	 * The first displayList scrolls to the bottom; later ones restore the selection instead.
	 */
	private boolean firstRun = true;
	/**
	 * Text sizes in sp, the default unit of TextView.setTextSize(float).
	 */
	private int qtyFontPoint = 18;
	private int descFontPoint = 16;
	private int itemFontPoint = 16;
	private View progressOverlay;
	/**
	 * A single background thread, so thumbnails decode one at a time in the order they were
	 * requested.
	 */
	private ExecutorService executor;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate() ");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_list);
		// 진행 상태 표시

		progressOverlay = findViewById(R.id.progressOverlay);
		// Shut down in onDestroy, so queued decodes do not run after the screen is gone.
		executor = Executors.newSingleThreadExecutor();

		// set new toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
		setSupportActionBar(toolbar);

		// Initialize 'dataGrid' and 'scrollView' before calling 'makeDataGrid()'
		if ( ScreenUtils.isWideScreen(this)) {
			// Wide screens take an eighth of the height, e.g. 1200 / 8 = 150; other screens take a
			// fifth of the width.
			rowHeight = ScreenUtils.screenHeight(this) / 8;
		} else {
			// Portrait mode:
			rowHeight = ScreenUtils.screenWidth(this) / 5;
		}
		tvRemark = findViewById(R.id.tvRemark);
		dataGrid = findViewById(R.id.dataGrid);
		scrollView = findViewById(R.id.scrollView1);

		// Search stuff
		searchButton = findViewById(R.id.bSearch);
		searchEditText = findViewById(R.id.etSearch);
		// Pressing Enter in the search box runs the same action as tapping the search button.
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					searchButton.performClick();
					return true;
				}
				return false;
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("ord_no") != null) {
				// Integer.valueOf throws NumberFormatException if the extra is not a plain
				// integer.
				orderNo = Integer.valueOf(extras.getString("ord_no"));
			}
			if (extras.getString("title") != null) {
				title = extras.getString("title");
			}
		}
		// The order screen refreshes its header from the lines when this screen returns OK.
		setResult(RESULT_OK);
		// db connection
		try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
			new OrderDao(databaseHelper);
			OrderDetailDao orderDetailDao = new OrderDetailDao(databaseHelper);
			new OrderNoDao(databaseHelper);

			// db
			orderList = orderDetailDao.getOrderDetails(orderNo, "", OrderDetailDao.ORDERDETAIL_SEARCH_BY_NO, 0);

		}
		// lastIndex is still 0 here, so the first display uses the default order.
		if (orderNo > 0 ) {
			displayList(lastIndex);
		}
		tvShow();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// For a new or added order the catalog opens straight away.
		if (title.equals("New Order") || title.equals("Add Order")) {
			byCatalog(getWindow().getDecorView().findViewById(android.R.id.content));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (executor != null) {
			// shutdownNow drops queued tasks and interrupts the running one.
			executor.shutdownNow();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail_list, menu);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Set the checked state of each menu item
		menu.findItem(R.id.miAuto).setChecked(AppState.global_is_auto_save_mode);
		menu.findItem(R.id.miDiscontinued).setChecked(AppState.global_discontinued);
		menu.findItem(R.id.miIsSoundActive).setChecked(SoundUtils.is_sound_active);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.miAuto) {
			// These toggles write global flags, so they persist after leaving this screen.
			AppState.global_is_auto_save_mode = !AppState.global_is_auto_save_mode;

		} else if (itemId == R.id.miIsSoundActive) {
			SoundUtils.is_sound_active =  !SoundUtils.is_sound_active;
		} else {
			switch (itemId) {
				case R.id.miDetailListLineOrderOption:
					setDetailListLineOrderOption();
					break;

				case R.id.miDetailListPicOption:
					setDetailListPicOption();
					break;
				case R.id.miDiscontinued:
					AppState.global_discontinued = !AppState.global_discontinued;

					break;
			}
			}
		return true;
	}
	// 진행 상태 표시 함수들
	private void showProgress() {
		// Posted through runOnUiThread, so these may be called from any thread.
		runOnUiThread(() -> progressOverlay.setVisibility(View.VISIBLE));
	}

	private void hideProgress() {
		runOnUiThread(() -> progressOverlay.setVisibility(View.GONE));
	}

	public void setDetailListLineOrderOption() {

		// The single-choice list is preselected with the current global sort option.
		final String[] lines = getResources().getStringArray(R.array.strings_detaillist_line_order_option);
		// Show options
		int select = AppState.global_detail_list_line_order_option;
		detailListLineOrderOption = select;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.string_detaillist_line_order_option))
				.setCancelable(true)
				.setSingleChoiceItems(lines, select, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int option) {
						detailListLineOrderOption = option;
					}
				})
				.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Only OK commits the choice, then re-sorts the existing rows with
						// reindexList; Cancel leaves everything unchanged.
						AppState.global_detail_list_line_order_option = detailListLineOrderOption;
						lastIndex = AppState.global_detail_list_line_order_option;
						reindexList(lastIndex);
					}
				})
				.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Create and show the AlertDialog
		builder.create().show();
	}


	public void setDetailListPicOption() {

		final String[] lines = getResources().getStringArray(R.array.strings_detaillist_pic_option);
		// Show options
		int select = AppState.global_detail_list_pic_option;
		detailListPicOption = select;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.string_detaillist_pic_option))
				.setCancelable(true)
				.setSingleChoiceItems(lines, select, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int option) {
						detailListPicOption = option;
					}
				})
				.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// The grid is redrawn only when the thumbnail option actually changed.
						if (AppState.global_detail_list_pic_option != detailListPicOption) {
							AppState.global_detail_list_pic_option = detailListPicOption;
							displayList(detailListPicOption);
						}
					}
				})
				.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Create and show the AlertDialog
		builder.create().show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i(TAG, "onActivityResult");
		// db connection
		try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
			OrderDao orderDao = new OrderDao(databaseHelper);
			OrderDetailDao orderDetailDao = new OrderDetailDao(databaseHelper);
			OrderNoDao orderNoDao = new OrderNoDao(databaseHelper);

			// select an item with 'itemdetail' from 'NewCatPage' and 'CatalogPage'
			if (requestCode == REQUEST_NEWCATPAGE || requestCode == REQUEST_CATALOG) {
				// Only NEWCATPAGE returning OK carries a chosen item code, which is fed back
				// through searchItem as if it had been typed.
				if (requestCode == REQUEST_NEWCATPAGE && resultCode == Activity.RESULT_OK) {
					String result = intent.getStringExtra("result");	// item code
					// add item to my list
					searchEditText.setText(result);
					searchItem(searchEditText);
				}
				Log.i(TAG, "global_updatedlist: list: " + AppState.global_updated_list.toString());

				// Each entry has the form "id=flag", e.g. "57=U" replaces the line with id 57 at
				// its index. A appends to both the list and the grid, U replaces, and D removes
				// from both at the same index, keeping them aligned.
				if (AppState.global_updated_list.size() > 0) {
					for (int i= 0; i < AppState.global_updated_list.size(); i++) {
						String[] tokens = AppState.global_updated_list.get(i).split("=");
						orderId = Integer.valueOf(tokens[0]);
						Log.i(TAG, orderId + " is returned as orderId");
						if (orderId > 0) {
							// For an A entry the id is not in the list yet, so this returns
							// orderList.size(), which is the index the line gets once appended,
							// e.g. 4 lines give index 4.
							int posi = getOrderlistLineno(orderId);
							OrderDetail orderDetail = orderDetailDao.getOrderDetail(orderNo, orderId);
							if (tokens[1].equals("A")) {
								orderList.add(orderDetail);

								addOneRow(orderDetail);
								displayOne(posi);
								scrollToOne(posi);
							} else if (tokens[1].equals("U")) {
								orderList.set(posi, orderDetail);
								displayOne(posi);
							} else if (tokens[1].equals("D")) {
								orderList.remove(posi);
								dataGrid.removeViewAt(posi);
							}

						}
					}
					// Cleared so the same changes are not applied again on the next return.
					AppState.global_updated_list = new ArrayList<>();
					Log.i(TAG, "global_updatedlist: init: " + AppState.global_updated_list.toString());

				}

			} else if (requestCode == REQUEST_CAMERA) {
				// scan barcode by camera
				if (resultCode == Activity.RESULT_OK) {
					lastCamera = true;
					// The scanned code goes into the search box, and lastCamera makes searchItem
					// match it as an item code.
					String barCode = intent.getStringExtra("SCAN_RESULT");
					searchEditText.setText(barCode);
					searchItem(searchEditText);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					lastCamera = false;
				}

			} else if (requestCode == REQUEST_ORDERDETAIL_ADD) {
				if (resultCode == Activity.RESULT_OK) {
					String result = intent.getStringExtra("result");
					// The editor returns the line id as a string.
					orderId = Integer.valueOf(intent.getStringExtra("order_id"));

					if (result != null && result.equals("added")) {
						if (orderId > 0) {
							OrderDetail orderDetail = orderDetailDao.getOrderDetail(orderNo, orderId);
							orderList.add(orderDetail);
							// Looked up after the add, so it finds the new line at the end of the
							// list.
							int posi = getOrderlistLineno(orderId);
							addOneRow(orderDetail);

							displayOne(posi);
							scrollToOne(posi);
							AppState.global_updated_list = new ArrayList<>();
							Log.i(TAG, "global_updatedlist: init: " +  AppState.global_updated_list.toString());
						}
					}
					// if cameraScan
					if (lastCamera) {
						cameraScan(searchEditText);
					}
				} else {
					lastCamera = false;
				}

			} else if (requestCode == REQUEST_ORDERDETAIL_UPD || requestCode == REQUEST_ORDERDETAIL_DUP) {
				// update or delete an existing item
				if (resultCode == Activity.RESULT_OK) {
					String result = intent.getStringExtra("result");
					orderId = Integer.valueOf(intent.getStringExtra("order_id"));

					if (result != null && result.equals("updated")) {
						if (orderId > 0) {
							// posi is the current index of the edited line; the fresh row from the
							// database replaces it in the list and in the view.
							int posi = getOrderlistLineno(orderId);
							// update the view
							OrderDetail orderDetail = orderDetailDao.getOrderDetail(orderNo, orderId);
							orderList.set(posi, orderDetail);
							displayOne(posi);
							AppState.global_updated_list = new ArrayList<>();
							Log.i(TAG, "global_updatedlist: init: " +  AppState.global_updated_list.toString());

						}
					} else if (result != null && result.equals("deleted")) {
						if (orderId > 0) {
							// The line is removed from the list and the grid at the same index.
							int posi = getOrderlistLineno(orderId);
							orderList.remove(posi);
							dataGrid.removeViewAt(posi);
							AppState.global_updated_list = new ArrayList<>();
							Log.i(TAG, "global_updatedlist: init: " +  AppState.global_updated_list.toString());

						}
					}
					// if cameraScan
					if (lastCamera) {
						cameraScan(searchEditText);
					}
				} else {
					lastCamera = false;
				}
			}
			// The status line is refreshed after every result, since totals and line count may
			// have changed.
			tvShow();
		}
	}

	/**
	 * Linear search by line id that returns orderList.size() when the id is absent, e.g. 3 lines
	 * without a match give 3.
	 */
	private int getOrderlistLineno(int orderId) {
		int posi = 0;
		while (posi < orderList.size()) {
			if (orderList.get(posi).getOrd_id() == orderId) {
				break;
			}
			posi += 1;
		}
		return posi;
	}

	/**
	 * Rebuilds the status line from the database: elapsed load time, order number, line count,
	 * total of extended prices and the last scanned text.
	 */
	public void tvShow() {
		try {
		// db connection
			try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
				OrderDao orderDao = new OrderDao(databaseHelper);
				OrderDetailDao orderDetailDao = new OrderDetailDao(databaseHelper);
				OrderNoDao orderNoDao = new OrderNoDao(databaseHelper);

				// If the order header row does not exist, the previous text stays.
				if (orderDao.getOrder(orderNo) == null) {
					return;
				}
				float sum_order = orderDetailDao.sumOrd_extendprice(orderNo);

				int countOrder = orderDetailDao.countOrderDetails(orderNo);

				// Locale.US fixes the decimal point, e.g. "2.3s, Order #: 12, Lines: 5, Total
				// Amount: … >>abc".
				String s = String.format(Locale.US, "%.1fs, Order #: %d, Lines: %d, Total Amount: %s >>%s",
						(float) duration/1000, orderNo, countOrder, StringUtils.formatCurrency(sum_order), lastScannedStr);
				tvRemark.setText(s);
			}
		} catch (Exception e) {
			// Failures are only logged, so a broken status line never stops the screen.
			Log.e(TAG, "tvShow()", e);
		}
	}

	/**
	 * Shows a modal progress dialog, then starts a thread that only posts the grid work back to
	 * the main thread. That work runs after the current callback returns, on the UI thread as view
	 * changes require.
	 */
	public void displayList(int iSortIndex) {
		Log.i(TAG, "displayList");
		prevTime = System.currentTimeMillis();
		lastIndex = iSortIndex;
		if (orderNo > 0) {
			progressBar = ProgressDialog.show(this, "Loading...", "Loading data, please wait...", false, false);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Updating UI elements from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (orderList != null) {
								// 기존 데이터 제거 없이 데이터 갱신
								makeDataGrid();
							}

							if (firstRun) {
								firstRun = false;
								scrollToLast();
							} else {
								// If orderId is no longer in the list, posi equals the list size,
								// so no row is highlighted and scrollToOne only logs.
								int posi = getOrderlistLineno(orderId);
								setSelectedItemColor(posi);
								scrollToOne(posi);
							}

							duration = System.currentTimeMillis() - prevTime;
							tvShow();
							progressBar.dismiss();
						}
					});
				}
			});
			thread.start();
		} else {
			// With no order, the grid is simply emptied.
			dataGrid.removeAllViews();
		}
		// Cleared right away, before the posted rebuild runs.
		AppState.global_updated_list = new ArrayList<>();
	}
	// 기존 데이터 제거 없이 데이터 갱신하는 메서드
	private void makeDataGrid() {
		// 기존 행 중 데이터셋에 없는 항목 제거
		for (int i = dataGrid.getChildCount() - 1; i >= 0; i--) {
			TableRow row = (TableRow) dataGrid.getChildAt(i);
			boolean exists = false;
			for (int j = 0; j < orderList.size(); j++) {
				if (orderList.get(j).getOrd_id() == row.getId()) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				dataGrid.removeView(row);
			}
		}

		// 새로운 데이터셋 순서대로 테이블 정렬
		for (int i = 0; i < orderList.size(); i++) {
			boolean found = false;
			for (int j = 0; j < dataGrid.getChildCount(); j++) {
				TableRow row = (TableRow) dataGrid.getChildAt(j);
				if (orderList.get(i).getOrd_id() == row.getId()) {
					found = true;
					refreshOneRow(i, orderList.get(i));
					break;
				}
			}
			if (!found) {
				addOneRow(orderList.get(i));
			}
		}
	}

	/**************************
	 * image
	 **********************/
	private void setImageView(final ImageView imageView, String itemCode) {
		// With no item code, the image is cleared but the column keeps its 0.2 weight.
		if (itemCode == null || itemCode.trim().isEmpty()) {
			// 이미지가 없을 경우 처리
			imageView.setImageDrawable(null);
			imageView.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.2f));
			return;
		}

		// The thumbnail is looked up by file name in media storage through MediaHelper.
		final String imageFileName = itemCode + ".jpg";

		// 백그라운드 스레드에서 이미지 처리 수행
		executor.execute(() -> {
			try {
				// 이미지 URI 찾기
				Uri imageUri = MediaHelper.findUri(this, imageFileName, MediaHelper.MediaType.IMAGE);

				if (imageUri == null) {
					// 이미지를 찾을 수 없는 경우
					runOnUiThread(() -> imageView.setImageDrawable(null));
					return;
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the dimensions and allocates no pixels.
				options.inJustDecodeBounds = true;

				// 이미지 디코딩을 위한 첫 번째 스트림
				try (InputStream is = getContentResolver().openInputStream(imageUri)) {
					BitmapFactory.decodeStream(is, null, options);
				}

				int srcWidth = options.outWidth;
				int srcHeight = options.outHeight;

				if (srcWidth <= 0 || srcHeight <= 0) {
					runOnUiThread(() -> imageView.setImageDrawable(null));
					return;
				}

				// Fits the image in a 150-pixel box keeping its aspect, e.g. 800x600 gives ratio
				// 0.75 and a target of 150x112, while 600x800 gives 112x150.
				int scaleSize = 150;
				double ratio = (double) srcHeight / srcWidth;
				int targetWidth, targetHeight;

				if (ratio < 1.0) {
					targetHeight = (int) (scaleSize * ratio);
					targetWidth = scaleSize;
				} else {
					targetWidth = (int) (scaleSize / ratio);
					targetHeight = scaleSize;
				}

				// A power-of-two subsample cuts memory before the exact scale is applied.
				options.inSampleSize = calculateInSampleSize(options, scaleSize, scaleSize);
				options.inJustDecodeBounds = false;
				// RGB_565 uses two bytes per pixel and no alpha channel.
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				// 두 번째 스트림으로 실제 이미지 로드
				Bitmap bitmap;
				try (InputStream is = getContentResolver().openInputStream(imageUri)) {
					bitmap = BitmapFactory.decodeStream(is, null, options);
				}

				if (bitmap == null) {
					runOnUiThread(() -> imageView.setImageDrawable(null));
					return;
				}

				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);

				// Views are only touched on the main thread; weight 0.2 makes the image column
				// take a share of the row width.
				runOnUiThread(() -> {
					imageView.setImageBitmap(scaledBitmap);
					imageView.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.2f));
				});

			} catch (Exception e) {
				Log.e(TAG, "setImageView error", e);
				runOnUiThread(() -> imageView.setImageDrawable(null));
			}
		});
	}
	/**
	 * Returns the largest power of two for which both halved source dimensions still reach the
	 * request. For 800x600 and 150x150 the halves are 400x300, and the loop goes 1→2→4 and stops
	 * because 100 < 150, giving 4 and a 200x150 decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	// row 추가
	private void addOneRow(final OrderDetail orderDetail) {

		// new row
		TableRow row = new TableRow(this);
		// The row id is the line id; makeDataGrid, reindexList and both click handlers use it to
		// find the line.
		row.setId(orderDetail.getOrd_id());

		// set padding
		int padding = 5;
		row.setPadding(padding, padding, padding, padding);
		row.setLayoutParams(new TableLayout.LayoutParams(0, rowHeight, 1.0f));
		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View row) {
				// A tap highlights the row, remembers its line id and opens the line editor in
				// update mode.
				setSelectedItemColor(dataGrid.indexOfChild(row));
				orderId = row.getId();
				Intent intent = new Intent(DetailListActivity.this, OrderDetailActivity.class);
				intent.putExtra("title", "update");
				intent.putExtra("ord_no", orderNo + "");
				intent.putExtra("ord_id", orderId + "");
				startActivityForResult(intent, REQUEST_ORDERDETAIL_UPD);
			}
		});

		// A long-press plays a sound, reloads the line to get its item code and opens that item's
		// detail screen.
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View row) {
				SoundUtils.ringtone(DetailListActivity.this);
				setSelectedItemColor(dataGrid.indexOfChild(row));
				// db connection
				try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(DetailListActivity.this)) {
					OrderDao orderDao = new OrderDao(databaseHelper);
					OrderDetailDao orderDetailDao = new OrderDetailDao(databaseHelper);
					OrderNoDao orderNoDao = new OrderNoDao(databaseHelper);

					OrderDetail orderDetail = orderDetailDao.getOrderDetail(orderNo, row.getId());
					itemCode = orderDetail.getOrd_item();
				}
				showItem(row);
				return true;
			}
		});

		final ImageView imageView = new ImageView(this);
		// Option 1 shows thumbnails; otherwise weight 0.0 collapses the image column, so the three
		// text columns share the full width.
		if (AppState.global_detail_list_pic_option == 1) {
			setImageView(imageView, orderDetail.getOrd_item());
		} else {
			// 이미지를 초기화하거나 기본 이미지를 설정할 수 있습니다.
			imageView.setImageDrawable(null); // 이미지 초기화
			imageView.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.0f));
		}
		imageView.setAdjustViewBounds(true);
		row.addView(imageView);

		// add cost
		Item item = null;

		// db load
		try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
			ItemDao itemDao = new ItemDao(databaseHelper);
			// The item is read for the current location to show its user field after the price;
			// with no item that part is blank.
			item = itemDao.getItem(orderDetail.getOrd_item(), AppState.global_location);
		}
		String cost = "";
		if (item != null) {
			cost = item.getIv_user1().toString();
		}
		// qty
		TextView textView = new TextView(this);
		textView.setTextSize(qtyFontPoint);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setText(orderDetail.getOrd_qty() + "");
		textView.setMinLines(3);
		padding = 5;
		textView.setPadding(padding, 0, padding, 0);
		// Weights 0.2, 0.1, 0.5 and 0.2 split the row width among the four cells.
		textView.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.1f));
		row.addView(textView);

		// desc1 + price + IV_USER1
		textView = new TextView(this);
		textView.setTextSize(descFontPoint);
		textView.setText(orderDetail.getOrd_desc1() + " " +StringUtils.formatCurrency(orderDetail.getOrd_price()) + " " + cost);
		textView.setPadding(padding, 0, padding, 0);
		textView.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.5f));
		row.addView(textView);

		// item + id
		textView = new TextView(this);
		textView.setTextSize(itemFontPoint);
		// The line id is shown under the item code; the hint repeats the code.
		textView.setText(orderDetail.getOrd_item() + "\n" + orderDetail.getOrd_id());
		textView.setTypeface(null, Typeface.BOLD);
		textView.setHint(orderDetail.getOrd_item());
		textView.setPadding(padding, 0, padding, 0);
		textView.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.2f));
		row.addView(textView);

		// add new row
		dataGrid.addView(row);
	}

	/**
	 * Only the thumbnail of the row at position is redone; its text stays as it was.
	 */
	private void refreshOneRow(final int position, final OrderDetail orderDetail) {
		TableRow row = (TableRow) dataGrid.getChildAt(position);

		final ImageView imageView = (ImageView) row.getChildAt(0);
		if (AppState.global_detail_list_pic_option == 1) {
			setImageView(imageView, orderDetail.getOrd_item());
		} else {
			// 이미지를 초기화하거나 기본 이미지를 설정할 수 있습니다.
			imageView.setImageDrawable(null); // 이미지 초기화
			imageView.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.0f));
		}
	}

	public void displayOne(int posi) {
		Log.i(TAG, "doing displayOne");
		TableRow row = (TableRow) dataGrid.getChildAt(posi);
		int iPicOption = AppState.global_detail_list_pic_option;
		// 이미지 설정
		Log.i(TAG, posi + " in posi 1");
		ImageView imageView = (ImageView) row.getChildAt(0);
		if (iPicOption == 1) {
			setImageView(imageView, orderList.get(posi).getOrd_item());
		} else {
			// 이미지를 초기화하거나 기본 이미지를 설정할 수 있습니다.
			imageView.setImageDrawable(null); // 이미지 초기화
			imageView.setLayoutParams(new TableRow.LayoutParams(0, rowHeight, 0.0f));
		}

		// item + cost
		Item item = null;
		// db load
		try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
			ItemDao itemDao = new ItemDao(databaseHelper);
			item = itemDao.getItem(orderList.get(posi).getOrd_item(), AppState.global_location);
		}
		String cost = "";
		if (item != null) {
			cost = item.getIv_user1().toString();
		}

		// qty
		TextView textView = (TextView) row.getChildAt(1);
		textView.setText(orderList.get(posi).getOrd_qty() + "");
		textView = (TextView) row.getChildAt(2);
		textView.setText(orderList.get(posi).getOrd_desc1() + " " +
				String.format("@%.2f", orderList.get(posi).getOrd_price()) + " " + cost);

		// item
		textView = (TextView) row.getChildAt(3);
		textView.setText(orderList.get(posi).getOrd_item() + "\n" + orderList.get(posi).getOrd_id());
		textView.setHint(orderList.get(posi).getOrd_item());

		// The rewritten row also becomes the highlighted one.
		setSelectedItemColor(posi);
	}

	// sort
	public void reindexList(int iSortIndex) {
		prevTime = System.currentTimeMillis();
		lastIndex = iSortIndex;
		if (orderNo > 0) {
			progressBar = ProgressDialog.show(this, "Loading...", "Loading data, please wait...", false, false);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Updating UI elements from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TableLayout tmpLayout = new TableLayout(DetailListActivity.this);

							if (orderList != null) {
								prevOrderList = orderList;
								// Each row is removed before it is added elsewhere, because a view
								// can have only one parent.
								while (dataGrid.getChildCount() > 0) {
									TableRow tmpRow = (TableRow) dataGrid.getChildAt(0);
									dataGrid.removeView(tmpRow);
									tmpLayout.addView(tmpRow);
								}
							}
							// db connection
							try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(DetailListActivity.this)) {
								OrderDao orderDao = new OrderDao(databaseHelper);
								OrderDetailDao orderDetailDao = new OrderDetailDao(databaseHelper);
								OrderNoDao orderNoDao = new OrderNoDao(databaseHelper);
								// db
								orderList = orderDetailDao.getOrderDetails(orderNo, "", OrderDetailDao.ORDERDETAIL_SEARCH_BY_NO, lastIndex);
							}
							for (int i = 0; i < orderList.size(); i++) {
								for (int r = 0; r < tmpLayout.getChildCount(); r++) {
									View view = tmpLayout.getChildAt(r);
									if (view.getId() == orderList.get(i).getOrd_id()) {
										TableRow tmpRow = (TableRow) tmpLayout.getChildAt(r);
										tmpLayout.removeView(tmpRow);
										dataGrid.addView(tmpRow);
										break;
									}
								}
							}
							duration = System.currentTimeMillis() - prevTime;
							tvShow();
							progressBar.dismiss();
						}
					});
				}
			});
			thread.start();
		}
	}
	// view item when long-press
	public void showItem(View view) {
		// Needs itemCode from a long-press; the detail screen opens only if the item exists at the
		// current location.
		if (!itemCode.equals("")) {
			// db connection
			try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
				ItemDao itemDao = new ItemDao(databaseHelper);
				// find
				Item item = itemDao.getItem(itemCode, AppState.global_location);
				if (item != null) {
					// open new page with full text detail
					Intent intent = new Intent(this, ItemActivity.class);
					intent.putExtra("title", "ItemByCode");
					intent.putExtra("item_code", item.getIv_item());
					startActivityForResult(intent, REQUEST_ITEM_NO);
				}
			}
		}
	}

	public void showItemImage(View view) {
		if (!itemCode.equals("")) {
			// db connection
			try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
				ItemDao itemDao = new ItemDao(databaseHelper);
				// find
				Item item = itemDao.getItem(itemCode, AppState.global_location);

				if (item != null) {
					// open image page
					Intent intent = new Intent(this, ImageActivity.class);
					intent.putExtra("item_code", itemCode);
					startActivityForResult(intent, REQUEST_CODE_IMAGE);

				}
			}
		}
	}

	/**
	 * The title is passed on so the catalog receives the same mode this screen was opened with.
	 */
	public void byCatalog(View view) {
		Intent intent = new Intent(this, CatalogActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("ord_no", orderNo + "");
		startActivityForResult(intent, REQUEST_CATALOG);
	}

	// 스캔
	public void searchItem(View view) {
		// The text is shown as "Last scanned" right away, before the search runs.
		lastScannedStr = searchEditText.getText().toString();
		tvRemark.setText("Last scanned: " + lastScannedStr);
		Log.i(TAG, "scanned: " + lastScannedStr);

		List<Item> itemList;
		// db load
		try (AppDatabaseHelper databaseHelper = new AppDatabaseHelper(this)) {
			OrderDao orderDao = new OrderDao(databaseHelper);
			OrderDetailDao orderDetailDao = new OrderDetailDao(databaseHelper);
			OrderNoDao orderNoDao = new OrderNoDao(databaseHelper);
			ItemDao itemDao = new ItemDao(databaseHelper);
			int iCount = 0;
			// Camera input is matched exactly as an item code, sorted by code; typed input is
			// matched on description.
			if (lastCamera) {
				itemList = itemDao.getItems(lastScannedStr, AppState.global_location, ItemDao.ITEM_SEARCH_BY_CODE, "iv_item");
			} else {
				lastDesc = lastScannedStr;
				itemList = itemDao.getItems(lastDesc, AppState.global_location, ItemDao.ITEM_SEARCH_BY_DESC, "iv_desc1");
			}
			if (itemList != null) {
				iCount = itemList.size();
			}
			// One match that is already on the order opens that line in "duplicated" mode;
			// otherwise the item is offered as a new line. For example, typing a word that matches
			// 3 items opens the picker instead.
			if (iCount == 1) {
				List<OrderDetail> orderDetailList = orderDetailDao.getOrderDetails(orderNo, itemList.get(0).getIv_item(), OrderDetailDao.ORDERDETAIL_SEARCH_BY_ITEM, 0);
				if (orderDetailList != null && orderDetailList.size() == 1) {
					orderId = orderDetailList.get(0).getOrd_id();
					Intent intent = new Intent(this, OrderDetailActivity.class);
					intent.putExtra("title", "duplicated");
					intent.putExtra("ord_no", orderNo + "");
					intent.putExtra("ord_id", orderId + "");
					startActivityForResult(intent, REQUEST_ORDERDETAIL_DUP);

				} else {
					Intent intent = new Intent(this, OrderDetailActivity.class);
					intent.putExtra("title", "add");
					intent.putExtra("ord_no", orderNo + "");
					intent.putExtra("ord_item", itemList.get(0).getIv_item());
					startActivityForResult(intent, REQUEST_ORDERDETAIL_ADD);
				}

			} else if (iCount > 1) {
				Intent intent = new Intent(this, NewCatPageActivity.class);
				if (lastCamera) {
					intent.putExtra("title", "ItemByCode");
				} else {
					intent.putExtra("title", "ItemByDesc1");
				}
				intent.putExtra("ord_no", orderNo + "");
				intent.putExtra("iv_desc1", lastScannedStr);

				// Intent Code 번호 31로 보내는 콜백페이지로 Itemdetail Page를 타고감. 결과값은 OnActivityResult로 돌아옴
				startActivityForResult(intent, REQUEST_NEWCATPAGE);
			} else if (iCount == 0) {
				SoundUtils.ringtone(this);
				String err = "Item not found: " + lastScannedStr;
				Toast.makeText(getApplicationContext(), err, Toast.LENGTH_LONG).show();
				tvRemark.setText("Item not found: >>" + lastScannedStr);
			}
		}
		// The box is cleared after every search, so the next scan starts empty.
		searchEditText.setText("");
	}

	public void cameraScan(View view) {
		ScannerHelper.executeCameraScanner( this);
	}

	/**
	 * Highlights only the row at selectedPosition; an out-of-range index leaves every row
	 * unhighlighted.
	 */
	private void setSelectedItemColor(int selectedPosition) {
		// Loop through the rows and change the background color of the selected row

		for (int i = 0; i < dataGrid.getChildCount(); i++) {

			TableRow row = (TableRow) dataGrid.getChildAt(i);

			if (i == selectedPosition) {
				// Set the selected row's background color to a different color
				row.setBackgroundColor(Color.LTGRAY);
			} else {
				// Reset the background color of other rows
				row.setBackgroundColor(Color.TRANSPARENT);
			}
		}

	}

	// scroll to selected item
	private void scrollToOne(int iSelected) {
		// The scroll is posted so it runs after layout, when the row's top position is valid.
		currentRow = (TableRow) dataGrid.getChildAt(iSelected);
		if (currentRow != null) {
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.scrollTo(0, currentRow.getTop());
				}
			});
		} else {
			Log.i(TAG, "scrollToOne() is null");
		}

	}

	// scroll to last
	private void scrollToLast() {
		// Posted for the same reason, so the grid is fully laid out before scrolling to its end.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

}
