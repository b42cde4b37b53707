/*
 * Models one row of the iv_items table. The sqls array holds the statements that create the table
 * and its six indexes, and COLUMNS lists its 37 column names. The instance fields mirror those
 * columns and are filled through the full constructor or the setters. getItem_values turns the
 * current field values into a String array in exactly COLUMNS order, and Value relies on that
 * shared order to fetch one column by name. Adding, removing or reordering a column means editing
 * the fields, the CREATE TABLE text, COLUMNS, setItem_values and toString together so every
 * position still lines up.
 */
package com.valmeno.salesdroid.data.local.entity;

import com.valmeno.salesdroid.core.table.Table;

import java.util.Arrays;

public class  Item extends Table{

	public static final String TAG = "Item";

	/**
	 * Each field holds one column of the same name; Strings stay null and numbers stay zero until
	 * a constructor or setter assigns them.
	 */
	private String iv_item;
	private String iv_desc1;
	private String iv_desc2;
	private String iv_img;
	private String iv_category;
	private int iv_qty;
	private int iv_pkgqty;
	private int iv_minqty;
	private float iv_price1;
	private float iv_price2;
	private float iv_price3;
	private float iv_price4;
	private float iv_price5;
	private float iv_price6;
	private float iv_price7;
	private float iv_price8;
	private float iv_price9;
	private float iv_price10;
	private String iv_upc;
	private String iv_boxupc;
	private String iv_mfccode;
	private String iv_brandcode;
	private String iv_bin;
	private float iv_listprice;
	private String iv_dp;
	private String iv_status;
	/**
	 * Kept as a String even though the column is declared datetime, so whatever text is set here
	 * is passed on unchanged by getItem_values.
	 */
	private String iv_opendate;
	private float iv_cost;
	private String iv_location;
	private String iv_subcategory;
	private String iv_venditem;
	private String iv_displayorder;
	private String iv_user1;
	private String iv_user2;
	private String iv_user3;
	private String iv_user4;
	private String iv_user5;


	/**
	 * The first statement creates the table and the rest create indexes on it, so they must run in
	 * this order. The composite primary key lets one iv_item appear once per iv_location. iv_item,
	 * iv_desc1 and iv_location are NOT NULL, and iv_dp takes the text 'False' when an insert
	 * leaves it out.
	 */
	public static String[] sqls = new String[]{
			"CREATE TABLE iv_items (" 	+ 
				"iv_item varchar(20) NOT NULL, "
			+	"iv_desc1 varchar(150) NOT NULL, "	
			+   "iv_desc2 varchar(150), "		
			+   "iv_img varchar(40), " 			
			+   "iv_category varchar(10), "
			
			+	"iv_qty int, " 
			+	"iv_pkgqty int, " 
			+	"iv_minqty int, "
			+	"iv_price1 money, " 
			+	"iv_price2 money, " 
			+	"iv_price3 money, " 
			+	"iv_price4 money, " 
			+	"iv_price5 money, " 
			+	"iv_price6 money, " 
			+	"iv_price7 money, " 
			+	"iv_price8 money, " 
			+	"iv_price9 money, " 
			+	"iv_price10 money, " 
			
			+	"iv_upc varchar(30), "
			+	"iv_boxupc varchar(30), "
			+	"iv_mfccode varchar(30), "
			+	"iv_brandcode varchar(30), "
			+	"iv_bin varchar(30), "
			
			+	"iv_listprice money, " 
			+	"iv_dp varchar(5) Default 'False', " 
			+	"iv_status varchar(10), " 
			+	"iv_opendate datetime, "
			+	"iv_cost money, " 
			
			+	"iv_location varchar(10) NOT NULL, " 
			+	"iv_subcategory varchar(10), "
			+	"iv_venditem \tvarchar(50), "  
			+	"iv_displayorder varchar(10), " 
			+	"iv_user1 varchar(50), "
			+	"iv_user2 varchar(50), " 
			+	"iv_user3 varchar(50), " 
			+	"iv_user4 varchar(50), " 
			+	"iv_user5 varchar(50), "  
			
			+	"Primary Key (iv_item, iv_location) )",
			
			"CREATE INDEX iv_items1 on iv_items (iv_desc1)",
			"CREATE INDEX iv_items2 on iv_items (iv_opendate)",
			"CREATE INDEX iv_items3 on iv_items (iv_upc)",
			"CREATE INDEX iv_items4 on iv_items (iv_boxupc)",
			"CREATE INDEX iv_items5 on iv_items (iv_displayorder)",
			"CREATE INDEX iv_items6 on iv_items (iv_user1, iv_user2)"
			};

	/**
	 * Position i here names element i of getItem_values, so this list and setItem_values must keep
	 * the same order; for example "iv_price1" sits at index 8 in both.
	 */
	public static final String[] COLUMNS = new String[]{ 
	"iv_item", 
	"iv_desc1", 
	"iv_desc2", 
	"iv_img",
	"iv_category",			
	"iv_qty", 
	"iv_pkgqty", 
	"iv_minqty", 
	"iv_price1", 
	"iv_price2", 
	"iv_price3", 
	"iv_price4", 
	"iv_price5", 
	"iv_price6", 
	"iv_price7", 
	"iv_price8", 
	"iv_price9", 
	"iv_price10", 
	"iv_upc",
	"iv_boxupc",
	"iv_mfccode",
	"iv_brandcode",
	"iv_bin",				
	"iv_listprice",
	"iv_dp", 
	"iv_status", 
	"iv_opendate", 
	"iv_cost", 
	"iv_location", 
	"iv_subcategory",
	"iv_venditem", 
	"iv_displayorder",
	"iv_user1",
	"iv_user2", 
	"iv_user3", 
	"iv_user4",
	"iv_user5", 
	};


	/**
	 * Holds the array built by the most recent getItem_values call; it is null until the first
	 * call and replaced on each later one.
	 */
	private String[] item_values;

	/**
	 * Leaves every String null and every number zero, so getItem_values would then return null
	 * entries alongside "0" and "0.0".
	 */
	public Item(){
	}

	/**
	 * Takes every column in COLUMNS order and copies each argument straight into its field without
	 * checks, so nulls for NOT NULL columns are accepted here.
	 */
	public Item(String iv_item, String iv_desc1, String iv_desc2, String iv_img, String iv_category,
			int iv_qty, int iv_pkgqty, int iv_minqty, float iv_price1, float iv_price2, float iv_price3,
			float iv_price4, float iv_price5, float iv_price6, float iv_price7, float iv_price8, float iv_price9,
			float iv_price10, String iv_upc, String iv_boxupc, String iv_mfccode, String iv_brandcode, String iv_bin,
			float iv_listprice, String iv_dp, String iv_status, String iv_opendate, float iv_cost, String iv_location,
			String iv_subcategory, String iv_venditem, String iv_displayorder, String iv_user1, String iv_user2,
			String iv_user3, String iv_user4, String iv_user5) {
		super();
		this.iv_item = iv_item;
		this.iv_desc1 = iv_desc1;
		this.iv_desc2 = iv_desc2;
		this.iv_img = iv_img;
		this.iv_category = iv_category;
		this.iv_qty = iv_qty;
		this.iv_pkgqty = iv_pkgqty;
		this.iv_minqty = iv_minqty;
		this.iv_price1 = iv_price1;
		this.iv_price2 = iv_price2;
		this.iv_price3 = iv_price3;
		this.iv_price4 = iv_price4;
		this.iv_price5 = iv_price5;
		this.iv_price6 = iv_price6;
		this.iv_price7 = iv_price7;
		this.iv_price8 = iv_price8;
		this.iv_price9 = iv_price9;
		this.iv_price10 = iv_price10;
		this.iv_upc = iv_upc;
		this.iv_boxupc = iv_boxupc;
		this.iv_mfccode = iv_mfccode;
		this.iv_brandcode = iv_brandcode;
		this.iv_bin = iv_bin;
		this.iv_listprice = iv_listprice;
		this.iv_dp = iv_dp;
		this.iv_status = iv_status;
		this.iv_opendate = iv_opendate;
		this.iv_cost = iv_cost;
		this.iv_location = iv_location;
		this.iv_subcategory = iv_subcategory;
		this.iv_venditem = iv_venditem;
		this.iv_displayorder = iv_displayorder;
		this.iv_user1 = iv_user1;
		this.iv_user2 = iv_user2;
		this.iv_user3 = iv_user3;
		this.iv_user4 = iv_user4;
		this.iv_user5 = iv_user5;
	}



	@Override
	public String toString() {
		// Every numeric field, including the int ones, goes through Float.toString, so an iv_qty
		// of 3 shows as "3.0" here but as "3" in getItem_values.
		StringBuilder sb  = new StringBuilder();
		sb.append("Item [ "); sb.append(" iv_item="); sb.append(iv_item); sb.append(", iv_desc1="); sb.append(iv_desc1);
		sb.append(", iv_desc2="); sb.append(iv_desc2); sb.append(", iv_img="); sb.append(iv_img);
		sb.append(", iv_category="); sb.append(iv_category);
		sb.append(", iv_qty="); sb.append(Float.toString(iv_qty)); sb.append(", iv_pkgqty="); sb.append(Float.toString(iv_pkgqty));
		sb.append(", iv_minqty="); sb.append(Float.toString(iv_minqty)); sb.append(", iv_price1="); sb.append(Float.toString(iv_price1));
		sb.append(", iv_price2="); sb.append(Float.toString(iv_price2)); sb.append(", iv_price3="); sb.append(Float.toString(iv_price3));
		sb.append(", iv_price4="); sb.append(Float.toString(iv_price4)); sb.append(", iv_price5="); sb.append(Float.toString(iv_price5));
		sb.append(", iv_price6="); sb.append(Float.toString(iv_price6)); sb.append(", iv_price7="); sb.append(Float.toString(iv_price7));
		sb.append(", iv_price8="); sb.append(Float.toString(iv_price8)); sb.append(", iv_price9="); sb.append(Float.toString(iv_price9));
		sb.append(", iv_price10="); sb.append(Float.toString(iv_price10));
		sb.append(", iv_upc="); sb.append(iv_upc);
		sb.append(", iv_boxupc="); sb.append(iv_boxupc);
		sb.append(", iv_mfccode="); sb.append(iv_mfccode);
		sb.append(", iv_brandcode="); sb.append(iv_brandcode);
		sb.append(", iv_bin="); sb.append(iv_bin);
		sb.append(", iv_listprice="); sb.append(Float.toString(iv_listprice)); sb.append(", iv_dp="); sb.append(iv_dp);
		sb.append(", iv_status="); sb.append(iv_status); sb.append(", iv_opendate="); sb.append(iv_opendate);
		sb.append(", iv_cost="); sb.append(Float.toString(iv_cost)); sb.append(", iv_location="); sb.append(iv_location);
		sb.append(", iv_subcategory="); sb.append(iv_subcategory); sb.append(", iv_venditem="); sb.append(iv_venditem);
		sb.append(", iv_displayorder="); sb.append(iv_displayorder);
		sb.append(", iv_user1="); sb.append(iv_user1); sb.append(", iv_user2="); sb.append(iv_user2);
		sb.append(", iv_user3="); sb.append(iv_user3); sb.append(", iv_user4="); sb.append(iv_user4);
		sb.append(", iv_user5="); sb.append(iv_user5);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * The array is rebuilt on every call, so it always reflects the latest setter changes; an
	 * array returned earlier is a separate object and keeps its old values.
	 */
	public String[] getItem_values() {
		setItem_values();
		return item_values;
	}

	/**
	 * Ints are converted with Integer.toString (12 gives "12") and floats with Float.toString
	 * (2.5f gives "2.5", 10f gives "10.0"). Strings pass through as they are, including null.
	 */
	private void setItem_values() {

		String iv_item = this.iv_item;
		String iv_desc1 = this.iv_desc1;
		String iv_desc2 = this.iv_desc2;
		String iv_img = this.iv_img;
		String iv_category = this.iv_category;
		String iv_qty = Integer.toString(this.iv_qty);
		String iv_pkgqty = Integer.toString(this.iv_pkgqty);
		String iv_minqty = Integer.toString(this.iv_minqty);

		String iv_price1 = Float.toString(this.iv_price1);
		String iv_price2 = Float.toString(this.iv_price2);
		String iv_price3 = Float.toString(this.iv_price3);
		String iv_price4 = Float.toString(this.iv_price4);
		String iv_price5 = Float.toString(this.iv_price5);
		String iv_price6 = Float.toString(this.iv_price6);
		String iv_price7 = Float.toString(this.iv_price7);
		String iv_price8 = Float.toString(this.iv_price8);
		String iv_price9 = Float.toString(this.iv_price9);
		String iv_price10 = Float.toString(this.iv_price10);

		String iv_upc = this.iv_upc;
		String iv_boxupc = this.iv_boxupc;
		String iv_mfccode = this.iv_mfccode;
		String iv_brandcode = this.iv_brandcode;
		String iv_bin = this.iv_bin;

		String iv_listprice = Float.toString(this.iv_listprice);
		String iv_dp = this.iv_dp;
		String iv_status = this.iv_status;
		String iv_opendate = this.iv_opendate;
		String iv_cost = Float.toString(this.iv_cost);

		String iv_location = this.iv_location;
		String iv_subcategory = this.iv_subcategory;
		String iv_venditem = this.iv_venditem;
		String iv_displayorder = this.iv_displayorder;

		String iv_user1 = this.iv_user1;
		String iv_user2 = this.iv_user2;
		String iv_user3 = this.iv_user3;
		String iv_user4 = this.iv_user4;
		String iv_user5 = this.iv_user5;



		// The 37 entries must follow COLUMNS position for position, because Value indexes this
		// array with positions taken from COLUMNS.
		item_values = new String[]{ 
			iv_item,
			iv_desc1,
			iv_desc2,
			iv_img,
			iv_category,	
			iv_qty,
			iv_pkgqty,
			iv_minqty,
			iv_price1,
			iv_price2,
			iv_price3,
			iv_price4,
			iv_price5,
			iv_price6,
			iv_price7,
			iv_price8,
			iv_price9,
			iv_price10,
			
			iv_upc,
			iv_boxupc,
			iv_mfccode,
			iv_brandcode,
			iv_bin,			
			
			iv_listprice,
			iv_dp,
			iv_status,
			iv_opendate,
			iv_cost,
			iv_location,
			iv_subcategory,
			iv_venditem,
			iv_displayorder,
			iv_user1,
			iv_user2,
			iv_user3,
			iv_user4,
			iv_user5
		};


	}






	/**
	 * Finds the name's position in COLUMNS with an exact, case-sensitive equals match, then reads
	 * that slot from a freshly built values array. For example, Value("iv_qty") gives index 5 and
	 * returns "12" when iv_qty is 12. A name not in COLUMNS gives index -1, and the array access
	 * then throws ArrayIndexOutOfBoundsException.
	 */
	public String Value(String fieldname) {
		int index = Arrays.asList(COLUMNS).indexOf(fieldname);
		return getItem_values()[index];

	}

	//	Getters and Setters---------------------------------------------------------------------


	public String getIv_item() {
		return iv_item;
	}


	/**
	 * Setters only change the field; the new value appears in the next array that getItem_values
	 * builds.
	 */
	public void setIv_item(String iv_item) {
		this.iv_item = iv_item;
	}


	public String getIv_desc1() {
		return iv_desc1;
	}


	public void setIv_desc1(String iv_desc1) {
		this.iv_desc1 = iv_desc1;
	}


	public String getIv_desc2() {
		return iv_desc2;
	}


	public void setIv_desc2(String iv_desc2) {
		this.iv_desc2 = iv_desc2;
	}


	public String getIv_img() {
		return iv_img;
	}


	public void setIv_img(String iv_img) {
		this.iv_img = iv_img;
	}


	public String getIv_category() {
		return iv_category;
	}


	public void setIv_category(String iv_category) {
		this.iv_category = iv_category;
	}


	public int getIv_qty() {
		return iv_qty;
	}


	public void setIv_qty(int iv_qty) {
		this.iv_qty = iv_qty;
	}


	public int getIv_pkgqty() {
		return iv_pkgqty;
	}


	public void setIv_pkgqty(int iv_pkgqty) {
		this.iv_pkgqty = iv_pkgqty;
	}


	public int getIv_minqty() {
		return iv_minqty;
	}


	public void setIv_minqty(int iv_minqty) {
		this.iv_minqty = iv_minqty;
	}


	public float getIv_price1() {
		return iv_price1;
	}


	public void setIv_price1(float iv_price1) {
		this.iv_price1 = iv_price1;
	}


	public float getIv_price2() {
		return iv_price2;
	}


	public void setIv_price2(float iv_price2) {
		this.iv_price2 = iv_price2;
	}


	public float getIv_price3() {
		return iv_price3;
	}


	public void setIv_price3(float iv_price3) {
		this.iv_price3 = iv_price3;
	}


	public float getIv_price4() {
		return iv_price4;
	}


	public void setIv_price4(float iv_price4) {
		this.iv_price4 = iv_price4;
	}


	public float getIv_price5() {
		return iv_price5;
	}


	public void setIv_price5(float iv_price5) {
		this.iv_price5 = iv_price5;
	}


	public float getIv_price6() {
		return iv_price6;
	}


	public void setIv_price6(float iv_price6) {
		this.iv_price6 = iv_price6;
	}


	public float getIv_price7() {
		return iv_price7;
	}


	public void setIv_price7(float iv_price7) {
		this.iv_price7 = iv_price7;
	}


	public float getIv_price8() {
		return iv_price8;
	}


	public void setIv_price8(float iv_price8) {
		this.iv_price8 = iv_price8;
	}


	public float getIv_price9() {
		return iv_price9;
	}


	public void setIv_price9(float iv_price9) {
		this.iv_price9 = iv_price9;
	}


	public float getIv_price10() {
		return iv_price10;
	}


	public void setIv_price10(float iv_price10) {
		this.iv_price10 = iv_price10;
	}


	public String getIv_upc() {
		return iv_upc;
	}


	public void setIv_upc(String iv_upc) {
		this.iv_upc = iv_upc;
	}


	public String getIv_boxupc() {
		return iv_boxupc;
	}


	public void setIv_boxupc(String iv_boxupc) {
		this.iv_boxupc = iv_boxupc;
	}


	public String getIv_mfccode() {
		return iv_mfccode;
	}


	public void setIv_mfccode(String iv_mfccode) {
		this.iv_mfccode = iv_mfccode;
	}


	public String getIv_brandcode() {
		return iv_brandcode;
	}


	public void setIv_brandcode(String iv_brandcode) {
		this.iv_brandcode = iv_brandcode;
	}


	public String getIv_bin() {
		return iv_bin;
	}


	public void setIv_bin(String iv_bin) {
		this.iv_bin = iv_bin;
	}


	public float getIv_listprice() {
		return iv_listprice;
	}


	public void setIv_listprice(float iv_listprice) {
		this.iv_listprice = iv_listprice;
	}


	public String getIv_dp() {
		return iv_dp;
	}


	public void setIv_dp(String iv_dp) {
		this.iv_dp = iv_dp;
	}


	public String getIv_status() {
		return iv_status;
	}


	public void setIv_status(String iv_status) {
		this.iv_status = iv_status;
	}


	public String getIv_opendate() {
		return iv_opendate;
	}


	public void setIv_opendate(String iv_opendate) {
		this.iv_opendate = iv_opendate;
	}


	public float getIv_cost() {
		return iv_cost;
	}


	public void setIv_cost(float iv_cost) {
		this.iv_cost = iv_cost;
	}


	public String getIv_location() {
		return iv_location;
	}


	/**
	 * Together with iv_item this forms the table's primary key.
	 */
	public void setIv_location(String iv_location) {
		this.iv_location = iv_location;
	}


	public String getIv_subcategory() {
		return iv_subcategory;
	}


	public void setIv_subcategory(String iv_subcategory) {
		this.iv_subcategory = iv_subcategory;
	}


	public String getIv_venditem() {
		return iv_venditem;
	}


	public void setIv_venditem(String iv_venditem) {
		this.iv_venditem = iv_venditem;
	}


	public String getIv_displayorder() {
		return iv_displayorder;
	}


	public void setIv_displayorder(String iv_displayorder) {
		this.iv_displayorder = iv_displayorder;
	}


	public String getIv_user1() {
		return iv_user1;
	}


	public void setIv_user1(String iv_user1) {
		this.iv_user1 = iv_user1;
	}


	public String getIv_user2() {
		return iv_user2;
	}


	public void setIv_user2(String iv_user2) {
		this.iv_user2 = iv_user2;
	}


	public String getIv_user3() {
		return iv_user3;
	}


	public void setIv_user3(String iv_user3) {
		this.iv_user3 = iv_user3;
	}


	public String getIv_user4() {
		return iv_user4;
	}


	public void setIv_user4(String iv_user4) {
		this.iv_user4 = iv_user4;
	}


	public String getIv_user5() {
		return iv_user5;
	}


	public void setIv_user5(String iv_user5) {
		this.iv_user5 = iv_user5;
	}











}
