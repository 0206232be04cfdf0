/*
 * Keeps a local SQLite cache for the group-purchase client: login users, cities, goods and
 * favourite goods, goods descriptions, tickets, orders, delivery addresses, shop addresses and
 * goods categories. A caller builds the service with a Context and opens the database with one of
 * the open methods, which keep the connection in mDb. It then calls the store, find, update and
 * delete methods, and finally close. Each table pairs a store method, which copies entity getters
 * into ContentValues, with a private reader that walks a Cursor back into entities. The two goods
 * tables share one column list and one reader.
 */
package com.welrolio.groupforpad.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrolio.groupforpad.entity.DeliveryAddress;
import com.welrolio.groupforpad.entity.DredgeCity;
import com.welrolio.groupforpad.entity.GoodCatsChildList;
import com.welrolio.groupforpad.entity.GoodCatsList;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioTicket;
import com.welrolio.groupforpad.entity.ShopAddress;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the context and the helper and connection opened last, so one instance
 * works on one database file at a time.
 */
public class GroupPurchaseDBService {
	private static final String DATABASE_NAME = "groupforpad.sqlite";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, which drops and
	 * recreates every table, so all cached rows are lost. A column added to any create statement
	 * below only reaches existing files through such a raise, because onCreate runs once per file.
	 */
	private static final int DATABASE_VERSION = 4;
	// 当前登陆用户信息
	public static final String LOGIN_USER_ID = "user_id";
	public static final String LOGIN_USER_NAME = "user_name";
	public static final String LOGIN_USER_PWD = "user_pwd";
	/**
	 * Login users table, one row per stored login with the id, name and password as text.
	 * readUserFromCursor and the login queries refer to these column constants, so renaming a
	 * column means changing only the constant and then raising DATABASE_VERSION.
	 */
	private static final String TABLE_GROUP_USERS = "login_users";
	private static final String TABLE_GROUP_USERS_CREATE = "create table "
			+ TABLE_GROUP_USERS + " (_id integer primary key autoincrement, "
			+ LOGIN_USER_ID + " text, " + LOGIN_USER_NAME + " text, "
			+ LOGIN_USER_PWD + " text );";

	// 城市数据
	public static final String DREDGE_CITY_NAME_EN = "name_en";
	public static final String DREDGE_CITY_NAME_CH = "name_zh";
	public static final String DREDGE_CITY_ID = "city_id";
	public static final String DREDGE_PROVINCE_NAME = "province_name";
	public static final String DREDGE_CITY_FLAG = "hotcity";
	private static final String TABLE_DREDGE_CITY = "dredge_city";
	/**
	 * The hotcity flag is stored as text. getHotDredgeCity compares it with the literal 1, and
	 * under SQLite's text affinity that matches the stored string "1".
	 */
	private static final String TABLE_DREDGE_CITY_CREATE = "create table "
			+ TABLE_DREDGE_CITY + " (_id integer primary key autoincrement, "
			+ DREDGE_CITY_NAME_CH + " text, " + DREDGE_CITY_ID + " text, "
			+ DREDGE_CITY_NAME_EN + " text, " + DREDGE_PROVINCE_NAME
			+ " text, " + DREDGE_CITY_FLAG + " text );";

	// 特价今日的商品信息
	public static final String TODAYS_GOODS_ID = "good_id";
	public static final String TODAYS_GOODS_TITLE = "good_title";
	public static final String TODAYS_GOODS_CLASS = "good_class";
	public static final String TODAYS_GOODS_SHORT_TITLE = "short_title";
	public static final String TODAYS_GOODS_RULES = "good_rules";
	public static final String TODAYS_GOODS_VALUE = "good_value";
	public static final String TODAYS_GOODS_PRICE = "good_price";
	public static final String TODAYS_GOODS_REBATE = "good_rebate";
	public static final String TODAYS_GOODS_SAVE = "good_save";
	public static final String TODAYS_GOODS_START_TIME = "good_start_time";
	public static final String TODAYS_GOODS_DEADLINE = "good_deadline";
	public static final String TODAYS_GOODS_NOW_TIME = "good_now_time";
	public static final String TODAYS_GOODS_LEFT_SECOND = "good_left_second";
	public static final String TODAYS_GOODS_EXPRIE = "good_expire";
	public static final String TODAYS_GOODS_CONVEY_FEE = "good_convey_fee";
	public static final String TODAYS_GOODS_SP_LATLNG = "good_sp_latlng";
	public static final String TODAYS_GOODS_DESCRIPTION = "good_description";
	public static final String TODAYS_GOODS_BOUGHT = "good_bought";
	public static final String TODAYS_GOODS_MIN_BOUGHT = "good_min_bought";
	public static final String TODAYS_GOODS_MAX_BOUGHT = "good_max_bought";
	public static final String TODAYS_GOODS_SP_NAME = "good_sp_name";
	public static final String TODAYS_GOODS_SP_URL = "good_sp_url";
	public static final String TODAYS_GOODS_SP_ADDRESS = "sp_address";
	public static final String TODAYS_GOODS_PHONE = "good_phone";
	public static final String TODAYS_GOODS_USER_CAN_BUY = "good_user_can_buy";
	public static final String TODAYS_GOODS_USER_MIXCAN_BUY = "good_user_mix_can_buy";
	/**
	 * Every writer in this class puts the goods' getType() value into this column, and
	 * readTodaysGoodsesFromCursor hands it back through setType, so the pairing must stay matched
	 * in all of those places.
	 */
	public static final String TODAYS_GOODS_USER_MONEY = "user_money";
	public static final String TODAYS_GOODS_NO_PAY = "good_no_pay";
	public static final String TODAYS_GOODS_PAY_BY_MOBILE = "goods_pay_by_mobile";
	public static final String TODAYS_GOODS_FREE_CONVEY_AMOUNT = "free_convey_amount";
	public static final String TODAYS_GOODS_SP_ID = "sp_id";
	public static final String TODAYS_GOODS_EXPIRE_HINT = "expire_hint";
	public static final String TODAYS_GOODS_SEVEN_REFUND = "seven_refund";
	public static final String TODAYS_GOODS_TIMEOUT_REFUND = "timeout_refund";
	/* 距离 */
	public static final String TODAYS_GOODS_DISTENSEOFSHOP = "distanceOfShopToCurrentLocation";
	public static final String TODAYS_GOODS_GROUP_NOTICE = "groupNotice";
	public static final String TODAYS_GOODS_TRADEAREA = "tradearea";

	private static final String TABLE_TODAYS_GOODS = "todays_goods";
	/**
	 * Every goods field is a text column, numeric ones included. readTodaysGoodsesFromCursor later
	 * reads value, price and save with getDouble and the id with getLong, relying on SQLite to
	 * convert the text. Only good_id is not null, and it has no unique constraint, so storing the
	 * same goods twice keeps two rows.
	 */
	private static final String TABLE_TODAYS_GOODS_CREATE = "create table "
			+ TABLE_TODAYS_GOODS + " (_id integer primary key autoincrement, "
			+ TODAYS_GOODS_ID + " text not null, " + TODAYS_GOODS_TITLE
			+ " text, " + TODAYS_GOODS_CLASS + " text, "
			+ TODAYS_GOODS_SHORT_TITLE + " text, " + TODAYS_GOODS_RULES
			+ " text, " + TODAYS_GOODS_VALUE + " text, " + TODAYS_GOODS_PRICE
			+ " text," + TODAYS_GOODS_REBATE + " text, " + TODAYS_GOODS_SAVE
			+ " text, " + TODAYS_GOODS_START_TIME + " text, "
			+ TODAYS_GOODS_DEADLINE + " text, " + TODAYS_GOODS_NOW_TIME
			+ " text," + TODAYS_GOODS_LEFT_SECOND + " text, "
			+ TODAYS_GOODS_EXPRIE + " text, " + TODAYS_GOODS_CONVEY_FEE
			+ " text, " + TODAYS_GOODS_SP_LATLNG + " text,"
			+ TODAYS_GOODS_DESCRIPTION + " text," + TODAYS_GOODS_BOUGHT
			+ " text," + TODAYS_GOODS_MIN_BOUGHT + " text,"
			+ TODAYS_GOODS_MAX_BOUGHT + " text," + TODAYS_GOODS_SP_NAME
			+ " text," + TODAYS_GOODS_SP_URL + " text," + TODAYS_GOODS_SP_ADDRESS
			+ " text," + TODAYS_GOODS_PHONE + " text,"
			+ TODAYS_GOODS_USER_CAN_BUY + " text,"
			+ TODAYS_GOODS_USER_MIXCAN_BUY + " text,"
			+ TODAYS_GOODS_USER_MONEY + " text," + TODAYS_GOODS_NO_PAY
			+ " text," + TODAYS_GOODS_EXPIRE_HINT + " text,"
			+ TODAYS_GOODS_FREE_CONVEY_AMOUNT + " text," + TODAYS_GOODS_SP_ID
			+ " text," + TODAYS_GOODS_SEVEN_REFUND + " text,"
			+ TODAYS_GOODS_TIMEOUT_REFUND + " text,"
			+ TODAYS_GOODS_DISTENSEOFSHOP + " text,"
			+ TODAYS_GOODS_GROUP_NOTICE + " text," + TODAYS_GOODS_TRADEAREA
			+ " text," + TODAYS_GOODS_PAY_BY_MOBILE+" text"
			+ ");";

	// 特价最爱的数据
	private static final String TABLE_MY_FAVORITES_GOODS = "my_favorites_goods";
	/**
	 * Same columns as todays_goods, so readTodaysGoodsesFromCursor can map rows from either table.
	 * A column added to one create statement has to be added here too, or the shared reader throws
	 * from getColumnIndexOrThrow when it reads this table.
	 */
	private static final String TABLE_MY_FAVORITES_GOODS_CREATE = "create table "
			+ TABLE_MY_FAVORITES_GOODS
			+ " (_id integer primary key autoincrement, "
			+ TODAYS_GOODS_ID
			+ " text not null, "
			+ TODAYS_GOODS_TITLE
			+ " text, "
			+ TODAYS_GOODS_CLASS
			+ " text, "
			+ TODAYS_GOODS_SHORT_TITLE
			+ " text, "
			+ TODAYS_GOODS_RULES
			+ " text, "
			+ TODAYS_GOODS_VALUE
			+ " text, "
			+ TODAYS_GOODS_PRICE
			+ " text,"
			+ TODAYS_GOODS_REBATE
			+ " text, "
			+ TODAYS_GOODS_SAVE
			+ " text, "
			+ TODAYS_GOODS_START_TIME
			+ " text, "
			+ TODAYS_GOODS_DEADLINE
			+ " text, "
			+ TODAYS_GOODS_NOW_TIME
			+ " text,"
			+ TODAYS_GOODS_LEFT_SECOND
			+ " text, "
			+ TODAYS_GOODS_EXPRIE
			+ " text, "
			+ TODAYS_GOODS_CONVEY_FEE
			+ " text, "
			+ TODAYS_GOODS_SP_LATLNG+ " text,"
			+ TODAYS_GOODS_DESCRIPTION
			+ " text,"
			+ TODAYS_GOODS_BOUGHT
			+ " text,"
			+ TODAYS_GOODS_MIN_BOUGHT
			+ " text,"
			+ TODAYS_GOODS_MAX_BOUGHT
			+ " text,"
			+ TODAYS_GOODS_SP_NAME
			+ " text,"
			+ TODAYS_GOODS_SP_URL
			+ " text,"
			+ TODAYS_GOODS_SP_ADDRESS
			+ " text,"
			+ TODAYS_GOODS_PHONE
			+ " text,"
			+ TODAYS_GOODS_USER_CAN_BUY
			+ " text,"
			+ TODAYS_GOODS_USER_MIXCAN_BUY
			+ " text,"
			+ TODAYS_GOODS_USER_MONEY
			+ " text,"
			+ TODAYS_GOODS_NO_PAY
			+ " text,"
			+ TODAYS_GOODS_EXPIRE_HINT
			+ " text,"
			+ TODAYS_GOODS_FREE_CONVEY_AMOUNT
			+ " text,"
			+ TODAYS_GOODS_SP_ID
			+ " text,"
			+ TODAYS_GOODS_SEVEN_REFUND
			+ " text," + TODAYS_GOODS_TIMEOUT_REFUND + " text,"
			+ TODAYS_GOODS_DISTENSEOFSHOP + " text,"
			+ TODAYS_GOODS_GROUP_NOTICE + " text," + TODAYS_GOODS_TRADEAREA
			+ " text," + TODAYS_GOODS_PAY_BY_MOBILE +" text"
			+ ");";

	// 我的优惠券数据
	public static final String MY_TICKETS_STATUS = "ticket_status"; // 优惠券状态
	public static final String MY_TICKETS_GOODS_ID = "ticket_goods_id"; // 优惠券是商品ID
	public static final String MY_TICKETS_GOODS_TITLE = "ticket_goods_title"; // 优惠券的标题
	public static final String MY_TICKETS_CODE = "ticket_code"; // 优惠券码
	public static final String MY_TICKETS_PASSWORD = "ticket_password"; // 优惠券密码
	public static final String MY_TICKETS_DISCRIPTION = "ticket_discription";
	public static final String MY_TICKETS_EXPIRE = "ticket_expire";
	public static final String MY_TICKETS_EXPIRE_HINT = "ticket_expire_hint"; // 有效期
	public static final String MY_TICKETS_SP_NAME = "ticket_sp_name"; // 门店名称
	public static final String MY_TICKETS_SP_PHONE = "ticket_sp_phone"; // 门店电话
	public static final String MY_TICKETS_SP_ADDRESS = "ticket_sp_address"; // 门店地址
	public static final String MY_TICKETS_SP_ADDRESS_PIC = "ticket_sp_address_pic"; // 门店地址的图片
	public static final String MY_TICKETS_SP_BUSINESS_HOURS = "ticket_sp_business_hours";
	public static final String MY_TICKETS_ADD_TIME = "ticket_add_time";
	public static final String MY_TICKETS_HELP_PHONE = "ticket_help_phone";
	public static final String MY_TICKETS_HELP_EMAIL = "ticket_help_email";
	public static final String MY_TICKETS_USE_TIME = "ticket_use_time"; // 使用时间
	public static final String MY_TICKETS_DONOR_ID = "ticket_donor_id"; // 转赠人的ID
	public static final String MY_TICKETS_DONOR_UNAME = "ticket_donor_uname"; // 转赠人的用户名
	public static final String MY_TICKETS_DONOR_SAY = "ticket_donor_say"; // 转赠人的留言

	private static final String TABLE_MY_TICKETS = "my_tickets";
	/**
	 * Ticket rows have no not-null or unique column. findTicketById locates a ticket by its
	 * ticket_code value, and getAllMyTickets returns rows with no ORDER BY.
	 */
	private static final String TABLE_MY_TICKETS_CREATE = "create table "
			+ TABLE_MY_TICKETS + " (_id integer primary key autoincrement, "
			+ MY_TICKETS_STATUS + " text, " + MY_TICKETS_GOODS_ID + " text, "
			+ MY_TICKETS_GOODS_TITLE + " text, " + MY_TICKETS_CODE + " text, "
			+ MY_TICKETS_PASSWORD + " text, " + MY_TICKETS_DISCRIPTION
			+ " text," + MY_TICKETS_EXPIRE + " text, " + MY_TICKETS_EXPIRE_HINT
			+ " text, " + MY_TICKETS_SP_NAME + " text, " + MY_TICKETS_SP_PHONE
			+ " text, " + MY_TICKETS_SP_ADDRESS + " text," + MY_TICKETS_SP_ADDRESS_PIC
			+ " text, " + MY_TICKETS_SP_BUSINESS_HOURS + " text, " +
			MY_TICKETS_ADD_TIME  + " text, " +
			MY_TICKETS_HELP_PHONE + " text," +MY_TICKETS_HELP_EMAIL + " text," + MY_TICKETS_USE_TIME + " text,"
			+ MY_TICKETS_DONOR_ID + " text," + MY_TICKETS_DONOR_UNAME + " text,"
			+ MY_TICKETS_DONOR_SAY + " text" +");";

	// 订单数据结构
	private static final String TABLE_MY_ORDERS = "my_orders";
	/**
	 * Order columns are named inline rather than through constants. Within this class only
	 * deleteAllMyOrders touches the table; nothing here writes or reads its rows.
	 */
	private static final String TABLE_MY_ORDERS_CREATE = "create table "
			+ TABLE_MY_ORDERS + " (_id integer primary key autoincrement, "
			+ "o_number text, o_status text, "
			+ "g_name text, g_short_name text, "
			+ "g_short_short_name text, g_id text, "
			+ "o_amount text, o_is_subgoods text, "
			+ "o_buy_time text, o_address_id text, "
			+ "o_type text, o_address text, "
			+ "o_need_pay text, o_payed text, "
			+ "o_sumprice text, o_pay_time text, "
			+ "o_send_time text, o_delivery_stat text, "
			+ "o_delivery_company text, o_pay_stat text"
			+ ");";

	// 我的收货地址数据结构
	public static final String MY_ADDRESS_ID = "address_id";
	public static final String MY_ADDRESS_CODE = "address_code";
	public static final String MY_ADDRESS_USER_ID = "address_user_id";
	public static final String MY_ADDRESS_ADDRESS = "address_address";
	public static final String MY_ADDRESS_USER_NAME = "address_user_name";
	public static final String MY_ADDRESS_MOBLIEPHONE = "address_mobliephone";

	private static final String TABLE_MY_ADDRESS = "my_address";
	/**
	 * address_id is the only not-null column. The reader turns both it and address_user_id back
	 * into numbers with getLong.
	 */
	private static final String TABLE_MY_ADDRESS_CREATE = "create table "
			+ TABLE_MY_ADDRESS + " (_id integer primary key autoincrement, "
			+ MY_ADDRESS_ID + " text not null, " + MY_ADDRESS_CODE + " text, "
			+ MY_ADDRESS_USER_ID + " text, " + MY_ADDRESS_ADDRESS + " text, "
			+ MY_ADDRESS_USER_NAME + " text," + MY_ADDRESS_MOBLIEPHONE
			+ " text" + ");";

	// 商家相关信息
	public static final String SP_GOODS_ID = "goods_id";
	public static final String SP_ADDRESS_ID = "shop_id";
	public static final String SP_ADDRESS_NAME = "shop_name";
	public static final String SP_ADDRESS_TEL = "shop_tel";
	public static final String SP_ADDRESS_ADDRESS = "shop_address";
	public static final String SP_ADDRESS_LATLNG = "shop_latlng";

	private static final String TABLE_SP_ADDRESS = "sp_address";
	/**
	 * Shop rows carry the goods_id they belong to, and findAllShopAddressByGoodsId filters on it,
	 * so one goods item may list several shops.
	 */
	private static final String TABLE_SP_ADDRESS_CREATE = "create table "
			+ TABLE_SP_ADDRESS + " (_id integer primary key autoincrement, "
			+ SP_GOODS_ID + " text, " + SP_ADDRESS_ID + " text, "
			+ SP_ADDRESS_NAME + " text, " + SP_ADDRESS_TEL + " text, "
			+ SP_ADDRESS_ADDRESS + " text, " + SP_ADDRESS_LATLNG + " text "
			+ ");";

	// 标记商品详情
	private static final String TABLE_TODAYS_GOODS_DESCRIPTION = "todays_goods_description";
	/**
	 * A separate store for goods descriptions keyed by good_id. storeGoodsDiscription writes it
	 * and findGoodsDescriptionById reads it through readGoodsesFromCursor. It is independent of
	 * the description column inside todays_goods.
	 */
	private static final String TABLE_TODAYS_GOODS_DESCRIPTION_CREATE = "create table "
			+ TABLE_TODAYS_GOODS_DESCRIPTION
			+ " (_id integer primary key autoincrement, "
			+ TODAYS_GOODS_ID
			+ " text not null, "
			+ TODAYS_GOODS_DESCRIPTION
			+ " text"
			+ ");";
	
	// 商品分类列表
	public static final String GOOD_CATS_ID = "good_cats_id";
	public static final String GOOD_CATS_NAME = "good_cats_name";
	public static final String GOOD_CATS_COUNT = "good_cats_count";
	public static final String GOOD_CATS_LIST = "good_cats_list";
	
	public static final String TABLE_GOOD_CATS = "good_cats_list";
	/**
	 * The good_cats_list column holds a category's children flattened into one string joined with
	 * "@". storeGoodCatsList builds that string and getGoodsCatsList splits it back. The table
	 * constant and this column constant share the same text, which SQLite accepts.
	 */
	private static final String TABLE_GOOD_CATS_CREATE = "create table "
			+ TABLE_GOOD_CATS
			+ " (_id integer primary key autoincrement, "
			+ GOOD_CATS_ID + " text, " 
			+ GOOD_CATS_NAME + " text, " 
			+ GOOD_CATS_COUNT + " text, " 
			+ GOOD_CATS_LIST + " text "
			+ ");";

	/**
	 * The context handed to every DatabaseHelper the open methods create; it decides where the
	 * database file lives.
	 */
	private final Context mCtx;

	/**
	 * Opens or creates the database file and applies the schema. onCreate runs only for a file
	 * with no schema yet, and onUpgrade runs when a file stamped with an older version is opened
	 * with DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		/**
		 * Prefixes the file name with the given id, so each id gets its own database file. An id
		 * "42" opens "42groupforpad.sqlite", and a null id gives "nullgroupforpad.sqlite" through
		 * string concatenation.
		 */
		DatabaseHelper(Context context, String user_id) {
			super(context, user_id + DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates all ten tables in one pass. Each statement throws if its table already
			// exists, so this must only be reached on a fresh file or after onUpgrade has dropped
			// them.
			db.execSQL(TABLE_GROUP_USERS_CREATE);
			db.execSQL(TABLE_TODAYS_GOODS_CREATE);
			db.execSQL(TABLE_MY_FAVORITES_GOODS_CREATE);
			db.execSQL(TABLE_DREDGE_CITY_CREATE);
			db.execSQL(TABLE_MY_TICKETS_CREATE);
			db.execSQL(TABLE_MY_ORDERS_CREATE);
			db.execSQL(TABLE_MY_ADDRESS_CREATE);
			db.execSQL(TABLE_SP_ADDRESS_CREATE);
			db.execSQL(TABLE_TODAYS_GOODS_DESCRIPTION_CREATE);
			db.execSQL(TABLE_GOOD_CATS_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops every table regardless of oldVersion and newVersion, then rebuilds the schema
			// through onCreate, so an upgrade empties the cache rather than migrating it. The drop
			// list must name every table onCreate makes, or the create statements fail on the
			// leftovers.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_USERS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TODAYS_GOODS);
			db.execSQL("DROP TABLE IF EXISTS "
					+ TABLE_MY_FAVORITES_GOODS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DREDGE_CITY);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_TICKETS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_ORDERS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_ADDRESS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SP_ADDRESS);
			db.execSQL("DROP TABLE IF EXISTS "
					+ TABLE_TODAYS_GOODS_DESCRIPTION);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOOD_CATS);
			onCreate(db);
		}

	}

	/**
	 * mDb is the connection every data method uses. It is null until one of the open methods runs,
	 * so calling any query or store method before opening throws NullPointerException.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public GroupPurchaseDBService(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Builds a fresh helper on the shared file, which is not prefixed by any id, and stores the
	 * writable connection in mDb. Each call replaces both mDbHelper and mDb.
	 */
	public SQLiteDatabase openWritableDatabase() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return mDb;
	}

	/**
	 * getReadableDatabase normally returns a writable connection too and falls back to read-only
	 * only when the disk cannot be written, so writes after this call usually succeed.
	 */
	public SQLiteDatabase openReadableDatabase() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getReadableDatabase();
		return mDb;
	}
	
	/**
	 * Same as openWritableDatabase but opens the per-id file, keeping one user's cached data apart
	 * from another's. Later data calls act on whichever file was opened last.
	 */
	public SQLiteDatabase openWritableDatabase(String user_id) throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx, user_id);
		mDb = mDbHelper.getWritableDatabase();
		return mDb;
	}

	public SQLiteDatabase openReadableDatabase(String user_id) throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx, user_id);
		mDb = mDbHelper.getReadableDatabase();
		return mDb;
	}

	/**
	 * Closes only the connection held in mDb. It throws NullPointerException if nothing was
	 * opened, and any further data call needs a new open first.
	 */
	public void close() {
		mDb.close();
	}

	/**
	 * 根据Id判断该用户是否曾经登录
	 * @param user_id
	 */
	public boolean ifHaveThisCount(String user_id) {
		// Looks up stored rows with this user_id. With no match, readUserFromCursor returns a User
		// the cursor never touched, so the answer then depends on that object's initial values. A
		// found row counts only when its name and password are non-null and its id is not 0.
		Cursor cursor = mDb.query(TABLE_GROUP_USERS, null, LOGIN_USER_ID + "=?",
				new String[] { String.valueOf(user_id) }, null, null, null);
		User user = readUserFromCursor(cursor);
		cursor.close();
		if (user.getUsername() != null && user.getPassword() != null
				&& user.getUser_id() != 0)
			return true;
		else
			return false;
	}

	/**
	 * Inserts a new row on every call without checking for an existing one, so storing the same
	 * user twice leaves two rows; ifHaveThisCount and updateLoginUserInfoById exist for the repeat
	 * case. insert returns -1 on failure, which becomes false here.
	 */
	public boolean storeLoginUserInfo(User user) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(LOGIN_USER_ID, user.getUser_id());
		initialValues.put(LOGIN_USER_NAME, user.getUsername());
		initialValues.put(LOGIN_USER_PWD, user.getPassword());
		long _id = mDb.insert(TABLE_GROUP_USERS, null, initialValues);
		if (_id == -1)
			return false;
		else
			return true;

	}
	public boolean updateLoginUserInfoById(User user){
		ContentValues updateValues = new ContentValues();
		updateValues.put(LOGIN_USER_NAME, user.getUsername());
		updateValues.put(LOGIN_USER_PWD, user.getPassword());
		int rowsUpdate = -1;
		mDb.beginTransaction();
		try {
			// The id is concatenated into the where clause rather than bound. Every row with that
			// user_id gets the new name and password. The method returns true when at least one
			// row changed and false when none matched.
			rowsUpdate = mDb.update(TABLE_GROUP_USERS, updateValues, LOGIN_USER_ID + "=" + user.getUser_id(),
					null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		if (rowsUpdate < 1)
			return false;
		else
			return true;
	}

	public User findLoginedUserByUsernameAndPassword(String username,
			String password) {
		// Matches name and password exactly through bound arguments. String.valueOf turns a null
		// argument into the text "null". The returned User is never null, even without a match, so
		// callers must check its fields.
		Cursor cursor = mDb.query(TABLE_GROUP_USERS, null, LOGIN_USER_NAME
				+ "=? and " + LOGIN_USER_PWD + "=?",
				new String[] { String.valueOf(username), String.valueOf(password) },
				null, null, null);
		User user = readUserFromCursor(cursor);
		cursor.close();
		return user;
	}

	/**
	 * Copies each row into the same User, so with several rows the last one wins, and with none
	 * the User keeps its constructor state. moveToFirst on an empty cursor leaves it past the end,
	 * so the loop body is skipped.
	 */
	private User readUserFromCursor(Cursor cursor) {
		User user = new User();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			user.setUser_id(cursor.getLong(cursor
					.getColumnIndexOrThrow(LOGIN_USER_ID)));
			user.setUsername(cursor.getString(cursor
					.getColumnIndexOrThrow(LOGIN_USER_NAME)));
			user.setPassword(cursor.getString(cursor
					.getColumnIndexOrThrow(LOGIN_USER_PWD)));
			cursor.moveToNext();
		}
		return user;
	}

	/**
	 * 删除所有城市信息
	 * @return 是否删除成功
	 */
	public boolean deleteAllCitys() {
		// Empties the city table inside a transaction. The result is always true, because a
		// failing delete throws rather than returning a value.
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_DREDGE_CITY, null, null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}

	public Group<DredgeCity> getAllDredgeCity() {
		// Sorts by name_en with Android's LOCALIZED collation, which orders by the device locale
		// rather than raw byte values.
		Cursor cursor = mDb.query(TABLE_DREDGE_CITY, null, null, null, null,
				null, "name_en COLLATE LOCALIZED ASC");
		// 把数据放入City实体类
		Group<DredgeCity> citys = readAllCitysFromCursor(cursor);
		cursor.close();
		return citys;
	}

	public Group<DredgeCity> getHotDredgeCity() {
		// hotcity is a text column, and comparing it with the literal 1 applies the column's text
		// affinity. Rows storing "1" match; rows with "0", null or other text do not.
		Cursor cursor = mDb.query(TABLE_DREDGE_CITY, null,
				DREDGE_CITY_FLAG + "=1", null, null, null, null);
		Group<DredgeCity> citys = readAllCitysFromCursor(cursor);
		cursor.close();
		return citys;
	}

	public Group<DredgeCity> getDredgeCity(String cityName) {
		Group<DredgeCity> citys = null;
		// A prefix search on the English name. "be" becomes the bound pattern "be%", matching
		// "beijing" in either ASCII case, since SQLite's LIKE ignores ASCII case by default. Any %
		// or _ inside cityName acts as a wildcard too.
		String sql = "SELECT * FROM " + TABLE_DREDGE_CITY + " WHERE "
				+ DREDGE_CITY_NAME_EN + " like ? ORDER BY name_en COLLATE LOCALIZED ASC";
		Cursor cursor = mDb.rawQuery(sql, new String[] { cityName + "%" });
		// 把数据放入City实体类
		citys = readAllCitysFromCursor(cursor);
		cursor.close();
		return citys;
	}

	/**
	 * Shared by the three city queries. It returns an empty group for an empty cursor and throws
	 * if any city column is missing from the result.
	 */
	private Group<DredgeCity> readAllCitysFromCursor(Cursor cursor) {
		Group<DredgeCity> citys = new Group<DredgeCity>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DredgeCity city = new DredgeCity();
			city.setName_ch(cursor.getString(cursor
					.getColumnIndexOrThrow(DREDGE_CITY_NAME_CH)));
			city.setId(cursor.getString(cursor
					.getColumnIndexOrThrow(DREDGE_CITY_ID)));
			city.setName_en(cursor.getString(cursor
					.getColumnIndexOrThrow(DREDGE_CITY_NAME_EN)));
			city.setProvince(cursor.getString(cursor
					.getColumnIndexOrThrow(DREDGE_PROVINCE_NAME)));
			city.setHotCity(cursor.getString(cursor
					.getColumnIndexOrThrow(DREDGE_CITY_FLAG)));
			citys.add(city);
			cursor.moveToNext();
		}
		return citys;
	}

	/**
	 * Inserts each city with no transaction, so a failure part way leaves the earlier rows stored.
	 * The returned flag reflects only the last insert, and an empty list returns false. Nothing
	 * here removes existing rows, so storing the same list twice duplicates it.
	 */
	public boolean storeAllDredgeCity(List<DredgeCity> cityList) {
		boolean isSuccess = false;
		for (DredgeCity city : cityList) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(DREDGE_CITY_NAME_CH, city.getName_ch());
			initialValues.put(DREDGE_CITY_ID, city.getId());
			initialValues.put(DREDGE_CITY_NAME_EN, city.getName_en());
			initialValues.put(DREDGE_PROVINCE_NAME, city.getProvince());
			initialValues.put(DREDGE_CITY_FLAG, city.getHotCity());
			long _id = mDb.insert(TABLE_DREDGE_CITY, null, initialValues);
			if (_id == -1)
				isSuccess = false;
			else
				isSuccess = true;
		}
		return isSuccess;
	}

	// 家店址的方法
	/**
	 * 删除所有商家地址
	 * @return 是否删除成功
	 */
	public boolean deleteAllShopAddress() {
		// Clears shop addresses for every goods item at once. Like the other delete methods, it
		// returns true unless delete throws.
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_SP_ADDRESS, null, null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}

	public Group<ShopAddress> findAllShopAddressByGoodsId(String goods_id) {
		// Returns all shops stored under the given goods id. An unknown id gives an empty group,
		// never null.
		Cursor cursor = mDb.query(TABLE_SP_ADDRESS, null, SP_GOODS_ID + "=?",
				new String[] { String.valueOf(goods_id) }, null, null, null);
		Group<ShopAddress> shopAddress = readAllShopAddressFromCursor(cursor);
		cursor.close();
		return shopAddress;
	}

	private Group<ShopAddress> readAllShopAddressFromCursor(Cursor cursor) {
		Group<ShopAddress> shopAddresses = new Group<ShopAddress>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ShopAddress shopAddress = new ShopAddress();
			shopAddress.setGoods_id(cursor.getString(cursor
					.getColumnIndexOrThrow(SP_GOODS_ID)));
			shopAddress.setShop_id(cursor.getString(cursor
					.getColumnIndexOrThrow(SP_ADDRESS_ID)));
			shopAddress.setShop_name(cursor.getString(cursor
					.getColumnIndexOrThrow(SP_ADDRESS_NAME)));
			shopAddress.setTel(cursor.getString(cursor
					.getColumnIndexOrThrow(SP_ADDRESS_TEL)));
			shopAddress
					.setShop_address(cursor.getString(cursor
							.getColumnIndexOrThrow(SP_ADDRESS_ADDRESS)));
			shopAddress.setShop_latlng(cursor.getString(cursor
					.getColumnIndexOrThrow(SP_ADDRESS_LATLNG)));
			shopAddresses.add(shopAddress);
			cursor.moveToNext();
		}
		return shopAddresses;
	}

	/**
	 * Follows the same pattern as storeAllDredgeCity: one insert per address with no transaction,
	 * a flag set by the last insert, and false for an empty list.
	 */
	public boolean storeAllSpAddressInfo(List<ShopAddress> addressList) {
		boolean isSuccess = false;
		for (ShopAddress address : addressList) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(SP_GOODS_ID, address.getGoods_id());
			initialValues.put(SP_ADDRESS_ID, address.getShop_id());
			initialValues.put(SP_ADDRESS_NAME, address.getShop_name());
			initialValues.put(SP_ADDRESS_TEL, address.getTel());
			initialValues.put(SP_ADDRESS_ADDRESS, address.getShop_address());
			initialValues.put(SP_ADDRESS_LATLNG, address.getShop_latlng());
			long _id = mDb.insert(TABLE_SP_ADDRESS, null, initialValues);
			if (_id == -1)
				isSuccess = false;
			else
				isSuccess = true;
		}
		return isSuccess;
	}

	// 关于我的最爱商品详情的方法
	/**
	 * 删除所有的我的最爱商品
	 * @return 是否删除成功
	 */
	public boolean deleteAllMyFavoritesGoods() {
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_MY_FAVORITES_GOODS, null, null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}
	/**
	 * 根据ID删除指定的我的最爱商品
	 * @param goods_id 商品ID
	 * @return 是否删除成功
	 */
	public boolean deleteMyFavoritesGoodsById(String goods_id) {
		// Removes every favourite row with that good_id, so duplicates stored by
		// storeMyFavoritesGoods go together. It returns true even when nothing matched.
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_MY_FAVORITES_GOODS, TODAYS_GOODS_ID + "=?",
					new String[] { String.valueOf(goods_id) });
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}
	/**
	 * 根据ID查询我的最爱商品
	 * @param goods_id 商品ID
	 * @return 商品的详细信息
	 */
	public TodaysGoods findMyFavoritesGoodsById(String goods_id) {
		TodaysGoods currentGoods = null;
		Cursor cursor = mDb.query(TABLE_MY_FAVORITES_GOODS, null,
				TODAYS_GOODS_ID + "=?", new String[] { String.valueOf(goods_id) },
				null, null, null);
		// readTodaysGoodsesFromCursor rewinds with moveToFirst and builds a fresh group on each
		// call, so reading the same cursor up to three times yields the same rows each time. Its
		// result is never null, and the first row is returned when any row matches.
		if (readTodaysGoodsesFromCursor(cursor) != null
				&& readTodaysGoodsesFromCursor(cursor).size() > 0)
			currentGoods = readTodaysGoodsesFromCursor(cursor).get(0);
		cursor.close();
		return currentGoods;
	}

	// 存储商品的详情
	public TodaysGoods updateMyFavoritesGoodsDescriptionById(TodaysGoods goods) {
		// Writes only the description column into favourite rows with the goods' id, then reads
		// the row back so the caller gets the full stored record. It returns null when no
		// favourite has that id, since the update then changes nothing.
		TodaysGoods currentGoods = null;
		ContentValues updateValues = new ContentValues();
		updateValues.put(TODAYS_GOODS_DESCRIPTION, goods.getGoodDescription());
		mDb.beginTransaction();
		try {
			mDb.update(TABLE_MY_FAVORITES_GOODS, updateValues,
					TODAYS_GOODS_ID + "=" + goods.getGoodId(), null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		// The read-back runs after endTransaction, so it sees the committed description. The id is
		// concatenated into the where clause just as in the update.
		Cursor cursor = mDb.query(TABLE_MY_FAVORITES_GOODS, null,
				TODAYS_GOODS_ID + "=" + goods.getGoodId(), null, null, null,
				null);
		Group<TodaysGoods> goodses = readTodaysGoodsesFromCursor(cursor);
		cursor.close();
		if (goodses != null && goodses.size() > 0)
			currentGoods = goodses.get(0);
		return currentGoods;
	}

	/**
	 * 存储商品的详细介绍
	 * @param goods_id 商品ID
	 * @param goods_discription 商品的详细介绍
	 * @return 是否存储成功
	 */
	public boolean storeGoodsDiscription(String goods_id,
			String goods_discription) {
		// Wraps a single insert so the transaction is marked successful only once a real row id
		// comes back; on -1, endTransaction rolls back. Each call adds a row even if the id
		// already has one, and findGoodsDescriptionById then returns whichever matching row the
		// query yields first.
		boolean isSuccess = false;
		ContentValues initialValues = new ContentValues();
		initialValues.put(TODAYS_GOODS_ID, goods_id);
		initialValues.put(TODAYS_GOODS_DESCRIPTION, goods_discription);
		mDb.beginTransaction();
		try {
			long _id = mDb.insert(TABLE_TODAYS_GOODS_DESCRIPTION, null,
					initialValues);
			if (_id == -1)
				isSuccess = false;
			else {
				isSuccess = true;
				mDb.setTransactionSuccessful();
			}
		} finally {
			mDb.endTransaction();
		}
		return isSuccess;
	}

	public String findGoodsDescriptionById(String goods_id) {
		String goodDescription = null;
		Cursor cursor = mDb.query(TABLE_TODAYS_GOODS_DESCRIPTION, null,
				TODAYS_GOODS_ID + "=?", new String[] { String.valueOf(goods_id) },
				null, null, null);
		// Reads the separate description table, not todays_goods, through readGoodsesFromCursor,
		// which fills only the id and the description. The cursor is walked twice because each
		// reader call rewinds it.
		if (readGoodsesFromCursor(cursor).size() > 0) {
			TodaysGoods currentGoods = readGoodsesFromCursor(cursor).get(0);
			goodDescription = currentGoods.getGoodDescription();
		}
		cursor.close();
		return goodDescription;
	}

	/**
	 * A minimal reader for the description table that knows only good_id and good_description, so
	 * other fields of the returned goods stay unset. getLong turns the stored text id into a
	 * number.
	 */
	private Group<TodaysGoods> readGoodsesFromCursor(Cursor cursor) {
		Group<TodaysGoods> todaysGoodses = new Group<TodaysGoods>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TodaysGoods todaysGoods = new TodaysGoods();
			todaysGoods.setGoodId(cursor.getLong(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_ID)));
			todaysGoods
					.setGoodDescription(cursor.getString(cursor
							.getColumnIndexOrThrow(TODAYS_GOODS_DESCRIPTION)));
			todaysGoodses.add(todaysGoods);
			cursor.moveToNext();
		}
		return todaysGoodses;
	}

	/**
	 * 存储商品到我的最爱商品数据记录中
	 * @param goodsList 要存储的商品列表
	 * @return 是否存储成功
	 */
	public boolean storeMyFavoritesGoods(Group<TodaysGoods> goodsList) {
		boolean isSuccess = false;
		// Copies every goods field into a new favourite row. Unlike storeAllGoods, good_now_time
		// comes from each item's own getGoodNowTime. The method never checks for an existing row,
		// so storing the same goods twice yields two favourites with one id.
		for (TodaysGoods goods : goodsList) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(TODAYS_GOODS_ID, goods.getGoodId());
			initialValues.put(TODAYS_GOODS_TITLE, goods.getGoodTitle());
			initialValues.put(TODAYS_GOODS_CLASS, goods.getCategory());
			initialValues.put(TODAYS_GOODS_SHORT_TITLE, goods.getShort_title());
			initialValues.put(TODAYS_GOODS_RULES, goods.getGoodRules());
			initialValues.put(TODAYS_GOODS_VALUE, goods.getGoodValue());
			initialValues.put(TODAYS_GOODS_PRICE, goods.getGoodPrice());
			initialValues.put(TODAYS_GOODS_REBATE, goods.getGoodRebate());
			initialValues.put(TODAYS_GOODS_SAVE, goods.getGoodSave());
			initialValues
					.put(TODAYS_GOODS_START_TIME, goods.getGoodStartTime());
			initialValues.put(TODAYS_GOODS_DEADLINE, goods.getGoodDeadLine());
			initialValues.put(TODAYS_GOODS_NOW_TIME, goods.getGoodNowTime());
			initialValues.put(TODAYS_GOODS_LEFT_SECOND,
					goods.getGoodLeftSecond());
			initialValues.put(TODAYS_GOODS_EXPRIE, goods.getGoodExpire());
			initialValues
					.put(TODAYS_GOODS_CONVEY_FEE, goods.getGoodConveyFee());
			initialValues.put(TODAYS_GOODS_DESCRIPTION,
					goods.getGoodDescription());
			initialValues.put(TODAYS_GOODS_SP_LATLNG, goods.getSpLatLng());
			initialValues.put(TODAYS_GOODS_BOUGHT, goods.getGoodBought());
			initialValues
					.put(TODAYS_GOODS_MIN_BOUGHT, goods.getGoodMinBought());
			initialValues
					.put(TODAYS_GOODS_MAX_BOUGHT, goods.getGoodMaxBought());
			initialValues.put(TODAYS_GOODS_SP_NAME, goods.getGoodSpName());
			initialValues.put(TODAYS_GOODS_SP_URL, goods.getGoodSpUrl());
			initialValues.put(TODAYS_GOODS_SP_ADDRESS, goods.getSp_address());
			initialValues.put(TODAYS_GOODS_PHONE, goods.getGoodPhone());
			initialValues.put(TODAYS_GOODS_USER_CAN_BUY,
					goods.getGoodUserCanBuy());
			initialValues.put(TODAYS_GOODS_USER_MIXCAN_BUY,
					goods.getMinPerUser());
			initialValues.put(TODAYS_GOODS_USER_MONEY,goods.getType());
			initialValues.put(TODAYS_GOODS_NO_PAY, goods.getGoodNoPay());
			initialValues.put(TODAYS_GOODS_EXPIRE_HINT, goods.getExpireHint());
			initialValues.put(TODAYS_GOODS_PAY_BY_MOBILE, goods.getGoodPayByMobile());
			initialValues.put(TODAYS_GOODS_FREE_CONVEY_AMOUNT,goods.getFree_convey_amount());
			initialValues.put(TODAYS_GOODS_SP_ID,goods.getSp_id());
			initialValues.put(TODAYS_GOODS_SEVEN_REFUND,goods.getSeven_refund());
			initialValues.put(TODAYS_GOODS_TIMEOUT_REFUND,goods.getTimeout_refund());
			initialValues.put(TODAYS_GOODS_DISTENSEOFSHOP,goods.getDistanceOfShopToCurrentLocation());
			initialValues.put(TODAYS_GOODS_GROUP_NOTICE,goods.getGroupNotice());
			// 商品的商圈
			initialValues.put(TODAYS_GOODS_TRADEAREA,goods.getTradearea());
			
			// Each item gets its own transaction, so earlier items stay committed when a later
			// insert fails. The method returns the result of the last item, and false for an empty
			// group.
			mDb.beginTransaction();
			try {
				long _id = mDb.insert(TABLE_MY_FAVORITES_GOODS, null,
						initialValues);
				if (_id == -1)
					isSuccess = false;
				else {
					isSuccess = true;
					mDb.setTransactionSuccessful();
				}
			} finally {
				mDb.endTransaction();
			}
		}
		return isSuccess;
	}

	/**
	 * 获得全部的我的最爱商品信息
	 * @return 我的最爱商品列表
	 */
	public Group<TodaysGoods> getAllMyFavoritesGoods() {
		// Returns every favourite row with no declared order. An empty table gives an empty group.
		Cursor cursor = mDb.query(TABLE_MY_FAVORITES_GOODS, null, null, null,
				null, null, null);
		Group<TodaysGoods> todaysGoodses = readTodaysGoodsesFromCursor(cursor);
		cursor.close();
		return todaysGoodses;
	}
	
	public Group<TodaysGoods> getAllClassByClassName(String class_name){
		// Matches good_class exactly against the given text. String.valueOf makes a null argument
		// the text "null", which matches nothing unless that text was stored.
		Cursor cursor = mDb.query(TABLE_TODAYS_GOODS, null, TODAYS_GOODS_CLASS+"=?",
				new String[] { String.valueOf(class_name) },
				null, null, null);
		Group<TodaysGoods> todaysGoods = readTodaysGoodsesFromCursor(cursor);
		cursor.close();
		return todaysGoods;
	}

	/**
	 * 删除所有的商品信息
	 * @return 是否删除成功
	 */
	public boolean deleteAllGoods() {
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_TODAYS_GOODS, null, null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}

	/**
	 * 删除某一类型的商品
	 * @param currentTypeId
	 * @return 是否删除成功
	 */
	public boolean deleteGoodsByType(String currentTypeId) {
		// Deletes only the goods whose good_class equals currentTypeId, so one category can be
		// refreshed without touching the others. getAllClassByClassName reads by the same column.
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_TODAYS_GOODS, TODAYS_GOODS_CLASS + "=?",
					new String[] { String.valueOf(currentTypeId) });
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}

	/**
	 * 存储商品到商品记录中
	 * @param goodsList 要存储的商品列表
	 * @return 是否存储成功
	 */
	public boolean storeAllGoods(Group<TodaysGoods> goodsList) {
		boolean isSuccess = false;
		for (TodaysGoods goods : goodsList) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(TODAYS_GOODS_ID, goods.getGoodId());
			initialValues.put(TODAYS_GOODS_TITLE, goods.getGoodTitle());
			initialValues.put(TODAYS_GOODS_CLASS, goods.getCategory());
			initialValues.put(TODAYS_GOODS_SHORT_TITLE, goods.getShort_title());
			initialValues.put(TODAYS_GOODS_RULES, goods.getGoodRules());
			initialValues.put(TODAYS_GOODS_VALUE, goods.getGoodValue());
			initialValues.put(TODAYS_GOODS_PRICE, goods.getGoodPrice());
			initialValues.put(TODAYS_GOODS_REBATE, goods.getGoodRebate());
			initialValues.put(TODAYS_GOODS_SAVE, goods.getGoodSave());
			initialValues
					.put(TODAYS_GOODS_START_TIME, goods.getGoodStartTime());
			initialValues.put(TODAYS_GOODS_DEADLINE, goods.getGoodDeadLine());
			// good_now_time for every item comes from the group's getTime() rather than from the
			// item, so all goods stored in one call share one timestamp.
			initialValues.put(TODAYS_GOODS_NOW_TIME, goodsList.getTime());
			initialValues.put(TODAYS_GOODS_LEFT_SECOND,
					goods.getGoodLeftSecond());
			initialValues.put(TODAYS_GOODS_EXPRIE, goods.getGoodExpire());
			initialValues
					.put(TODAYS_GOODS_CONVEY_FEE, goods.getGoodConveyFee());
			initialValues.put(TODAYS_GOODS_DESCRIPTION,
					goods.getGoodDescription());
			initialValues.put(TODAYS_GOODS_SP_LATLNG, goods.getSpLatLng());
			initialValues.put(TODAYS_GOODS_BOUGHT, goods.getGoodBought());
			initialValues
					.put(TODAYS_GOODS_MIN_BOUGHT, goods.getGoodMinBought());
			initialValues
					.put(TODAYS_GOODS_MAX_BOUGHT, goods.getGoodMaxBought());
			initialValues.put(TODAYS_GOODS_SP_NAME, goods.getGoodSpName());
			initialValues.put(TODAYS_GOODS_SP_URL, goods.getGoodSpUrl());
			initialValues.put(TODAYS_GOODS_SP_ADDRESS, goods.getSp_address());
			initialValues.put(TODAYS_GOODS_PHONE, goods.getGoodPhone());
			initialValues.put(TODAYS_GOODS_USER_CAN_BUY,
					goods.getGoodUserCanBuy());
			initialValues.put(TODAYS_GOODS_USER_MIXCAN_BUY,
					goods.getMinPerUser());
			initialValues.put(TODAYS_GOODS_USER_MONEY,goods.getType());
			initialValues.put(TODAYS_GOODS_NO_PAY, goods.getGoodNoPay());
			initialValues.put(TODAYS_GOODS_EXPIRE_HINT, goods.getExpireHint());
			initialValues.put(TODAYS_GOODS_PAY_BY_MOBILE, goods.getGoodPayByMobile());
			initialValues.put(TODAYS_GOODS_FREE_CONVEY_AMOUNT,goods.getFree_convey_amount());
			initialValues.put(TODAYS_GOODS_SP_ID,goods.getSp_id());
			initialValues.put(TODAYS_GOODS_SEVEN_REFUND,goods.getSeven_refund());
			initialValues.put(TODAYS_GOODS_TIMEOUT_REFUND,goods.getTimeout_refund());
			initialValues.put(TODAYS_GOODS_DISTENSEOFSHOP,goods.getDistanceOfShopToCurrentLocation());
			initialValues.put(TODAYS_GOODS_GROUP_NOTICE,goods.getGroupNotice());
			// 商品的商圈
			initialValues.put(TODAYS_GOODS_TRADEAREA,goods.getTradearea());
			
			// One transaction per item: a failed insert rolls back only that item, the others
			// stay, and the method reports only the last item's result.
			mDb.beginTransaction();
			try {
				long _id = mDb.insert(TABLE_TODAYS_GOODS, null, initialValues);
				if (_id == -1)
					isSuccess = false;
				else {
					isSuccess = true;
					mDb.setTransactionSuccessful();
				}
			} finally {
				mDb.endTransaction();
			}
		}
		return isSuccess;
	}

	/**
	 * Maps each row into a TodaysGoods by column name, so column order in the two create
	 * statements does not matter, but every column named here must exist or getColumnIndexOrThrow
	 * throws IllegalArgumentException. Numeric fields are converted by SQLite from the stored
	 * text: getDouble on "12.5" yields 12.5, and on null or non-numeric text it yields 0.
	 */
	private Group<TodaysGoods> readTodaysGoodsesFromCursor(Cursor cursor) {
		Group<TodaysGoods> todaysGoodses = new Group<TodaysGoods>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TodaysGoods todaysGoods = new TodaysGoods();
			todaysGoods.setGoodId(cursor.getLong(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_ID)));
			todaysGoods.setGoodTitle(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_TITLE)));
			todaysGoods.setCategory(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_CLASS)));
			todaysGoods.setShort_title(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_SHORT_TITLE)));
			todaysGoods.setGoodRules(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_RULES)));
			todaysGoods.setGoodValue(cursor.getDouble(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_VALUE)));
			todaysGoods.setGoodPrice(cursor.getDouble(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_PRICE)));
			todaysGoods.setGoodRebate(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_REBATE)));
			todaysGoods.setGoodSave(cursor.getDouble(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_SAVE)));
			todaysGoods.setGoodStartTime(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_START_TIME)));
			todaysGoods.setGoodDeadLine(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_DEADLINE)));
			todaysGoods.setGoodNowTime(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_NOW_TIME)));
			todaysGoods.setGoodLeftSecond(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_LEFT_SECOND)));
			todaysGoods.setGoodExpire(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_EXPRIE)));
			todaysGoods.setGoodConveyFee(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_CONVEY_FEE)));
			todaysGoods
					.setGoodDescription(cursor.getString(cursor
							.getColumnIndexOrThrow(TODAYS_GOODS_DESCRIPTION)));
			todaysGoods.setGoodBought(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_BOUGHT)));
			todaysGoods.setGoodMinBought(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_MIN_BOUGHT)));
			todaysGoods.setGoodMaxBought(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_MAX_BOUGHT)));
			todaysGoods.setGoodSpName(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_SP_NAME)));
			todaysGoods.setGoodSpUrl(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_SP_URL)));
			todaysGoods.setSpLatLng(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_SP_LATLNG)));
			todaysGoods.setSp_address(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_SP_ADDRESS)));
			todaysGoods.setGoodPhone(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_PHONE)));
			todaysGoods.setGoodUserCanBuy(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_USER_CAN_BUY)));
			todaysGoods.setMinPerUser(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_USER_MIXCAN_BUY)));
			todaysGoods.setType(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_USER_MONEY)));
			todaysGoods.setGoodNoPay(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_NO_PAY)));
			todaysGoods.setExpireHint(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_EXPIRE_HINT)));
			todaysGoods.setGoodPayByMobile(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_PAY_BY_MOBILE)));	
			
			todaysGoods.setFree_convey_amount(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_FREE_CONVEY_AMOUNT)));
			todaysGoods.setSp_id(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_SP_ID)));
			todaysGoods.setSeven_refund(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_SEVEN_REFUND)));
			todaysGoods.setTimeout_refund(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_TIMEOUT_REFUND)));
			todaysGoods.setDistanceOfShopToCurrentLocation(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_DISTENSEOFSHOP)));
			todaysGoods.setGroupNotice(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_GROUP_NOTICE)));
			// 商品的商圈
			todaysGoods.setTradearea(cursor.getString(cursor
					.getColumnIndexOrThrow(TODAYS_GOODS_TRADEAREA)));
			
			todaysGoodses.add(todaysGoods);
			cursor.moveToNext();
		}
		return todaysGoodses;
	}

	/**
	 * 根据商品id获取商品信息
	 * @param goods_id 商品ID
	 * @return 商品信息
	 */
	public TodaysGoods findGoodsById(String goods_id) {
		TodaysGoods currentGoods = null;
		Cursor cursor = mDb.query(TABLE_TODAYS_GOODS, null, TODAYS_GOODS_ID
				+ "=?", new String[] { String.valueOf(goods_id) }, null, null, null);
		// Returns the first row of todays_goods with this good_id, or null when none matches. With
		// duplicate ids the other rows are ignored.
		if (readTodaysGoodsesFromCursor(cursor).size() > 0)
			currentGoods = readTodaysGoodsesFromCursor(cursor).get(0);
		cursor.close();
		return currentGoods;
	}

	/**
	 * 根据商品id更新商品具体内容
	 * @param goods 商品
	 * @return 指定的商品
	 */
	public TodaysGoods updateGoodsDescriptionById(TodaysGoods goods) {
		// Does the same as updateMyFavoritesGoodsDescriptionById but on todays_goods. It updates
		// the description, then re-queries and returns the first matching row, or null.
		TodaysGoods currentGoods = null;
		ContentValues updateValues = new ContentValues();
		updateValues.put(TODAYS_GOODS_DESCRIPTION, goods.getGoodDescription());
		mDb.beginTransaction();
		try {
			mDb.update(TABLE_TODAYS_GOODS, updateValues,
					TODAYS_GOODS_ID + "=" + goods.getGoodId(), null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		Cursor cursor = mDb.query(TABLE_TODAYS_GOODS, null, TODAYS_GOODS_ID
				+ "=" + goods.getGoodId(), null, null, null, null);
		Group<TodaysGoods> goodses = readTodaysGoodsesFromCursor(cursor);
		cursor.close();
		if (goodses != null && goodses.size() > 0)
			currentGoods = goodses.get(0);
		return currentGoods;
	}

	// 商品记录
	/**
	 * 根据商品id更新商品具体内容
	 * @param goods 商品
	 * @return 指定的商品
	 */
	public TodaysGoods updateGoodsById(TodaysGoods goods) {
		// Overwrites the stored goods row that has the same good_id with the fields of goods, then
		// reads the row back. It returns null when no row has that id. good_class,
		// good_description and good_id keep their stored values.
		TodaysGoods currentGoods = null;
		ContentValues updateValues = new ContentValues();
		updateValues.put(TODAYS_GOODS_TITLE, goods.getGoodTitle());
		updateValues.put(TODAYS_GOODS_SHORT_TITLE, goods.getShort_title());
		// A null or empty rules value keeps the stored text instead of blanking it. now_time below
		// follows the same rule, while every other column is written as given, null included.
		if (goods.getGoodRules() != null
				&& !"".equals(goods.getGoodRules()))
			updateValues.put(TODAYS_GOODS_RULES, goods.getGoodRules());
		updateValues.put(TODAYS_GOODS_VALUE, goods.getGoodValue());
		updateValues.put(TODAYS_GOODS_PRICE, goods.getGoodPrice());
		updateValues.put(TODAYS_GOODS_REBATE, goods.getGoodRebate());
		updateValues.put(TODAYS_GOODS_SAVE, goods.getGoodSave());
		updateValues.put(TODAYS_GOODS_START_TIME, goods.getGoodStartTime());
		updateValues.put(TODAYS_GOODS_DEADLINE, goods.getGoodDeadLine());
		if (goods.getGoodNowTime() != null
				&& !"".equals(goods.getGoodNowTime()))
			updateValues.put(TODAYS_GOODS_NOW_TIME, goods.getGoodNowTime());
		updateValues.put(TODAYS_GOODS_LEFT_SECOND, goods.getGoodLeftSecond());
		updateValues.put(TODAYS_GOODS_EXPRIE, goods.getGoodExpire());
		updateValues.put(TODAYS_GOODS_CONVEY_FEE, goods.getGoodConveyFee());
		updateValues.put(TODAYS_GOODS_SP_LATLNG, goods.getSpLatLng());
		updateValues.put(TODAYS_GOODS_BOUGHT, goods.getGoodBought());
		updateValues.put(TODAYS_GOODS_MIN_BOUGHT, goods.getGoodMinBought());
		updateValues.put(TODAYS_GOODS_MAX_BOUGHT, goods.getGoodMaxBought());
		updateValues.put(TODAYS_GOODS_SP_NAME, goods.getGoodSpName());
		updateValues.put(TODAYS_GOODS_SP_URL, goods.getGoodSpUrl());
		updateValues.put(TODAYS_GOODS_SP_ADDRESS, goods.getSp_address());
		updateValues.put(TODAYS_GOODS_PHONE, goods.getGoodPhone());
		updateValues.put(TODAYS_GOODS_USER_CAN_BUY, goods.getGoodUserCanBuy());
		updateValues.put(TODAYS_GOODS_USER_MIXCAN_BUY, goods.getMinPerUser());
		updateValues.put(TODAYS_GOODS_USER_MONEY,goods.getType());
		updateValues.put(TODAYS_GOODS_NO_PAY, goods.getGoodNoPay());
		updateValues.put(TODAYS_GOODS_EXPIRE_HINT, goods.getExpireHint());
		updateValues.put(TODAYS_GOODS_PAY_BY_MOBILE, goods.getGoodPayByMobile());
		updateValues.put(TODAYS_GOODS_FREE_CONVEY_AMOUNT,goods.getFree_convey_amount());
		updateValues.put(TODAYS_GOODS_SP_ID,goods.getSp_id());
		updateValues.put(TODAYS_GOODS_SEVEN_REFUND,goods.getSeven_refund());
		updateValues.put(TODAYS_GOODS_TIMEOUT_REFUND,goods.getTimeout_refund());
		
		updateValues.put(TODAYS_GOODS_DISTENSEOFSHOP,goods.getDistanceOfShopToCurrentLocation());
		updateValues.put(TODAYS_GOODS_GROUP_NOTICE,goods.getGroupNotice());
		// 商品的商圈
		updateValues.put(TODAYS_GOODS_TRADEAREA,goods.getTradearea());
		// The where clause builds good_id from getGoodId() by concatenation rather than a bound
		// argument. The re-query after the transaction uses the same clause.
		mDb.beginTransaction();
		try {
			mDb.update(TABLE_TODAYS_GOODS, updateValues,
					TODAYS_GOODS_ID + "=" + goods.getGoodId(), null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		Cursor cursor = mDb.query(TABLE_TODAYS_GOODS, null, TODAYS_GOODS_ID
				+ "=" + goods.getGoodId(), null, null, null, null);
		Group<TodaysGoods> goodses = readTodaysGoodsesFromCursor(cursor);
		cursor.close();
		if (goodses != null && goodses.size() > 0)
			currentGoods = goodses.get(0);
		return currentGoods;
	}

	/**
	 * 根据商品ID获得商品的详细介绍
	 * @param goods_id 商品ID
	 * @return 商品详情的描述
	 */
	public String findGoodsDescById(String goods_id) {
		// Reads the description column inside todays_goods, unlike findGoodsDescriptionById, which
		// reads the separate description table. It returns null when no row matches or when the
		// stored description is null.
		String description = null;
		Cursor cursor = mDb.query(TABLE_TODAYS_GOODS, null, TODAYS_GOODS_ID
				+ "=?", new String[] { String.valueOf(goods_id) }, null, null, null);
		Group<TodaysGoods> goodses = readTodaysGoodsesFromCursor(cursor);
		cursor.close();
		if (goodses != null && goodses.size() > 0)
			description = goodses.get(0).getGoodDescription();
		return description;
	}

	/**
	 * 根据我的最爱中的商品ID获得商品的详细介绍
	 * @param goods_id 商品ID
	 * @return 商品详情的描述
	 */
	public String findMyFavoritesGoodsDescById(String goods_id) {
		// Does the same lookup against my_favorites_goods. The full reader runs even though only
		// the description is returned.
		String description = null;
		Cursor cursor = mDb.query(TABLE_MY_FAVORITES_GOODS, null,
				TODAYS_GOODS_ID + "=?", new String[] { String.valueOf(goods_id) },
				null, null, null);
		Group<TodaysGoods> goodses = readTodaysGoodsesFromCursor(cursor);
		cursor.close();
		if (goodses != null && goodses.size() > 0)
			description = goodses.get(0).getGoodDescription();
		return description;
	}

	/**
	 * 获得全部的商品信息
	 */
	public Group<TodaysGoods> getAllGoods() {
		Cursor cursor = mDb.query(TABLE_TODAYS_GOODS, null, null, null, null,
				null, null);
		Group<TodaysGoods> todaysGoodses = readTodaysGoodsesFromCursor(cursor);
		cursor.close();
		return todaysGoodses;
	}

	// 我的订单记录
	/**
	 * 删除所有我的订单
	 * @return 是否删除成功
	 */
	public boolean deleteAllMyOrders() {
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_MY_ORDERS, null, null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}

	/**
	 * 存储我的优惠券
	 * @param tickets 优惠券列表
	 * @return 是否存储成功
	 */
	public boolean storeAllMyTickets(List<WelroLioTicket> tickets) {
		// One insert per ticket with no transaction: earlier tickets stay if a later insert fails,
		// the flag follows the last ticket, and an empty list returns false. Existing rows are
		// kept, so storing the same tickets again duplicates them unless deleteAllMyTickets runs
		// first.
		boolean isSuccess = false;
		for (WelroLioTicket ticket : tickets) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(MY_TICKETS_STATUS, ticket.getTicketStatus());
			initialValues.put(MY_TICKETS_GOODS_ID, ticket.getTicketGoodsId());
			initialValues.put(MY_TICKETS_GOODS_TITLE, ticket
					.getTicketGoodsTitle());
			initialValues.put(MY_TICKETS_CODE, ticket.getTicketCode());
			initialValues.put(MY_TICKETS_PASSWORD, ticket.getTicketPassword());
			initialValues.put(MY_TICKETS_DISCRIPTION, ticket
					.getTicketDiscription());
			initialValues.put(MY_TICKETS_EXPIRE, ticket.getTicketExpire());
			initialValues.put(MY_TICKETS_EXPIRE_HINT, ticket
					.getTicketExpireHint());
			initialValues.put(MY_TICKETS_SP_NAME, ticket.getTicketSpName());
			initialValues.put(MY_TICKETS_SP_PHONE, ticket.getTicketSpPhone());
			initialValues.put(MY_TICKETS_SP_ADDRESS, ticket
					.getTicketSpAddress());
			initialValues.put(MY_TICKETS_SP_ADDRESS_PIC, ticket
					.getTicketSpAddressPic());
			initialValues.put(MY_TICKETS_SP_BUSINESS_HOURS, ticket
					.getTicketSpBusinessHours());
			initialValues.put(MY_TICKETS_ADD_TIME, ticket.getTicketAddTime());
			initialValues.put(MY_TICKETS_HELP_PHONE, ticket.getTicketHelpPhone());
			initialValues.put(MY_TICKETS_HELP_EMAIL, ticket.getTicketHelpEmail());
			initialValues.put(MY_TICKETS_USE_TIME, ticket.getTicketUseTime());
			initialValues.put(MY_TICKETS_DONOR_ID, ticket.getTicketDonorId());
			initialValues.put(MY_TICKETS_DONOR_UNAME, ticket.getTicketDonorName());
			initialValues.put(MY_TICKETS_DONOR_SAY, ticket.getTicketDonorSay());
			long _id = mDb.insert(TABLE_MY_TICKETS, null, initialValues);
			if (_id == -1)
				isSuccess = false;
			else
				isSuccess = true;
		}
		return isSuccess;
	}
	/**
	 * 删除所有的优惠券
	 * @return 是否删除成功
	 */
	public boolean deleteAllMyTickets() {
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_MY_TICKETS, null, null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}

	/**
	 * 获得所有的优惠券信息
	 * @return 返回目前所有的优惠券信息列表
	 */
	public Group<WelroLioTicket> getAllMyTickets() {
		Cursor cursor = mDb.query(TABLE_MY_TICKETS, null, null, null, null,
				null, null);
		Group<WelroLioTicket> tickets = readAllMyTicketsFromCursor(cursor);
		cursor.close();
		return tickets;
	}

	/**
	 * Fills every ticket field by column name. An empty cursor yields an empty group, and a
	 * missing column throws.
	 */
	private Group<WelroLioTicket> readAllMyTicketsFromCursor(Cursor cursor) {
		Group<WelroLioTicket> tickets = new Group<WelroLioTicket>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			WelroLioTicket ticket = new WelroLioTicket();
			ticket.setTicketStatus(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_STATUS)));
			ticket.setTicketGoodsId(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_GOODS_ID)));
			ticket.setTicketGoodsTitle(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_GOODS_TITLE)));
			ticket.setTicketCode(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_CODE)));
			ticket.setTicketPassword(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_PASSWORD)));
			ticket.setTicketDiscription(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_DISCRIPTION)));
			ticket.setTicketExpire(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_EXPIRE)));
			ticket.setTicketExpireHint(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_EXPIRE_HINT)));
			ticket.setTicketSpName(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_SP_NAME)));
			ticket.setTicketSpPhone(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_SP_PHONE)));
			ticket.setTicketSpAddress(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_SP_ADDRESS)));
			ticket.setTicketSpAddressPic(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_SP_ADDRESS_PIC)));
			ticket.setTicketSpBusinessHours(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_SP_BUSINESS_HOURS)));
			ticket.setTicketAddTime(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_ADD_TIME)));
			ticket.setTicketHelpPhone(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_HELP_PHONE)));
			ticket.setTicketHelpEmail(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_HELP_EMAIL)));
			ticket.setTicketUseTime(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_USE_TIME)));
			ticket.setTicketDonorId(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_DONOR_ID)));
			ticket.setTicketDonorName(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_DONOR_UNAME)));
			ticket.setTicketDonorSay(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_TICKETS_DONOR_SAY)));
			tickets.add(ticket);
			cursor.moveToNext();
		}
		return tickets;
	}

	public WelroLioTicket findTicketById(String ticket_id) {
		WelroLioTicket ticket = null;
		String[] param = new String[] { ticket_id };
		// The match is on ticket_code, the value passed as ticket_id. The first matching ticket is
		// returned, or null when none matches.
		Cursor cursor = mDb.query(TABLE_MY_TICKETS, null, MY_TICKETS_CODE
				+ "=?", param, null, null, null);

		Group<WelroLioTicket> tickets = readAllMyTicketsFromCursor(cursor);
		cursor.close();
		if (tickets.size() > 0)
			ticket = tickets.get(0);
		return ticket;
	}

	/**
	 * 删除所有收货地址信息
	 * @return 是否删除成功
	 */
	public boolean deleteAllMyDeliveryAddress() {
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_MY_ADDRESS, null, null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}

	/**
	 * 存地址信息
	 * @param addresses 收货地址列表
	 * @return 是否存储成功
	 */
	public boolean storeAllMyDeliveryAddress(List<DeliveryAddress> addresses) {
		// Follows the same insert-per-item pattern as the other store methods: no transaction, the
		// last result decides the flag, and an empty list gives false. Nothing removes earlier
		// rows, so deleteAllMyDeliveryAddress is needed to avoid duplicates.
		boolean isSuccess = false;
		for (DeliveryAddress address : addresses) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(MY_ADDRESS_ID, address.getAddressId());
			initialValues.put(MY_ADDRESS_CODE, address.getAddressCode());
			initialValues.put(MY_ADDRESS_USER_ID, address.getAddressUserId());
			initialValues
					.put(MY_ADDRESS_ADDRESS, address.getAddressAddress());
			initialValues.put(MY_ADDRESS_USER_NAME, address
					.getAddressUserName());
			initialValues.put(MY_ADDRESS_MOBLIEPHONE, address
					.getAddressMobliePhone());
			long _id = mDb.insert(TABLE_MY_ADDRESS, null, initialValues);
			if (_id == -1)
				isSuccess = false;
			else
				isSuccess = true;
		}
		return isSuccess;
	}

	public List<DeliveryAddress> getAllMyDeliveryAddress() {
		Cursor cursor = mDb.query(TABLE_MY_ADDRESS, null, null, null, null,
				null, null);
		List<DeliveryAddress> addresses = readAllMyDeliveryAddressFromCursor(cursor);
		cursor.close();
		return addresses;
	}

	/**
	 * Returns a plain ArrayList instead of a Group, unlike the other readers. address_id and
	 * address_user_id come back through getLong, which turns stored text such as "105" into 105.
	 */
	private List<DeliveryAddress> readAllMyDeliveryAddressFromCursor(
			Cursor cursor) {
		List<DeliveryAddress> addresses = new ArrayList<DeliveryAddress>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DeliveryAddress address = new DeliveryAddress();
			address.setAddressId(cursor.getLong(cursor
					.getColumnIndexOrThrow(MY_ADDRESS_ID)));
			address
					.setAddressCode(cursor.getString(cursor
							.getColumnIndexOrThrow(MY_ADDRESS_CODE)));
			address.setAddressUserId(cursor.getLong(cursor
					.getColumnIndexOrThrow(MY_ADDRESS_USER_ID)));
			address.setAddressAddress(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_ADDRESS_ADDRESS)));
			address.setAddressUserName(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_ADDRESS_USER_NAME)));
			address.setAddressMobliePhone(cursor.getString(cursor
					.getColumnIndexOrThrow(MY_ADDRESS_MOBLIEPHONE)));
			addresses.add(address);
			cursor.moveToNext();
		}
		return addresses;
	} 
	/**
	 * 存储商品分类列表，插入失败时立即返回
	 * @param list
	 * @return 是否存储成功
	 */
	public boolean storeGoodCatsList(ArrayList<GoodCatsList> list) {
		// Stores one row per category. Inserts run with no transaction and stop at the first
		// failure, which leaves earlier categories stored and returns false. An empty list also
		// returns false.
		boolean isSuccess = false;
		for (GoodCatsList category : list) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(GOOD_CATS_ID, category.getCategory_id());
			initialValues.put(GOOD_CATS_NAME, category.getCategory_name());
			initialValues.put(GOOD_CATS_COUNT, category.getCategory_count());
			// Joins the toString of each child with "@" between entries and none after the last,
			// so three children give "A@B@C" and no children give an empty string.
			String listString = "";
			for (int i = 0; i < category.getList().size(); i++) {
				GoodCatsChildList child = category.getList().get(i);
				if (i == category.getList().size() -1)
					listString += child.toString();
				else 
					listString += child.toString()+"@";
			}
			initialValues.put(GOOD_CATS_LIST, listString);
			long _id = mDb.insert(TABLE_GOOD_CATS, null, initialValues);
			if (_id == -1) {
				isSuccess = false;
				return isSuccess;
			}
			isSuccess = true;
		}
		return isSuccess;
	}
	/**
	 * 获取所有的商品分类
	 * @return
	 */
	public ArrayList<GoodCatsList> getGoodsCatsList() {
		// Rebuilds categories from the rows. Each good_cats_list string is split on "@" into child
		// entries, and each entry on "-" into id, name and count.
		ArrayList<GoodCatsList> list = new ArrayList<GoodCatsList>();
		Cursor cursor = mDb.query(TABLE_GOOD_CATS, null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			GoodCatsList category = new GoodCatsList();
			category.setCategory_id(cursor.getString(cursor.getColumnIndexOrThrow(GOOD_CATS_ID)));
			category.setCategory_name(cursor.getString(cursor.getColumnIndexOrThrow(GOOD_CATS_NAME)));
			category.setCategory_count(cursor.getString(cursor.getColumnIndexOrThrow(GOOD_CATS_COUNT)));
			ArrayList<GoodCatsChildList> listChild = new ArrayList<GoodCatsChildList>();
			String listString = cursor.getString(cursor.getColumnIndexOrThrow(GOOD_CATS_LIST));
			// The length check matters: splitting an empty string yields one empty element, which
			// would otherwise become a child built from "" and fail at fields[1].
			String [] listArray = listString.length() == 0 ? new String[0] : listString.split("@");
			for(int i =0; i < listArray.length; i++) {
				GoodCatsChildList child = new GoodCatsChildList();
				// Each entry needs at least two "-" separators. "7-Snacks-12" gives id "7", name
				// "Snacks" and count "12". An entry with fewer parts throws
				// ArrayIndexOutOfBoundsException, parts past the third are ignored, and
				// "7-Snack-Bar-12" gives name "Snack" and count "Bar". The stored text comes from
				// each child's toString in storeGoodCatsList, so that output must keep this layout
				// for the round trip to work.
				String [] fields = listArray[i].split("-");
				child.setSubcategory_id(fields[0]);
				child.setSubcategory_name(fields[1]);
				child.setSubcategory_count(fields[2]);
				listChild.add(child);
			}
			category.setList(listChild);
			list.add(category);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	/**
	 * 删除商品分类列表
	 * @return
	 */
	public boolean deleteGoodCatsList() {
		// Clears all categories. Storing a fresh list without calling this first appends
		// duplicates, since storeGoodCatsList only inserts.
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_GOOD_CATS, null, null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}

}
