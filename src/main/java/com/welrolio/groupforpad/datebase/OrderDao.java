/*
 * Keeps the user's orders in one table of a database named by the user id. Each call opens that
 * database, does its work and closes it, so no connection is held between calls. addOrders
 * replaces orders by number inside one transaction. getAllorders and deleteAllOrder pick a tab by
 * comparing o_status with "0". Every column is stored as text and parsed back into numbers on
 * read.
 */
package com.welrolio.groupforpad.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioOrder;
import com.welrolio.groupforpad.preferences.Preferences;

/**
 * The offline copy of the user's orders, in the my_orders table of the user's own database (the
 * file GroupPurchaseDBService opens for the user id). The order list has two tabs: "0" holds the
 * unpaid orders (status 0), "1" all the others.
 */
public class OrderDao {

	private static final String TABLE = "my_orders";
	private static final String UNPAID = "0";

	private final GroupPurchaseDBService dbService;

	public OrderDao(Context context) {
		dbService = new GroupPurchaseDBService(context);
	}

	/**
	 * Stores the orders, replacing a stored order with the same number.
	 */
	public void addOrders(SharedPreferences prefs, Group<WelroLioOrder> orders) {
		SQLiteDatabase db = open(prefs);
		// The whole batch is one transaction, so if an insert throws, none of the orders is saved.
		db.beginTransaction();
		try {
			for (WelroLioOrder order : orders) {
				// Deleting by number before inserting keeps one row per order. The new row gets a
				// new _id, so a replaced order moves to the end of the list order.
				db.delete(TABLE, "o_number=?", new String[] { order.getOrderNumber() });
				ContentValues values = new ContentValues();
				values.put("o_number", order.getOrderNumber());
				values.put("o_status", String.valueOf(order.getOrderStatus()));
				values.put("g_name", order.getOrderGoodsTitle());
				values.put("g_short_name", order.getShort_title());
				values.put("g_short_short_name", order.getProduct());
				values.put("g_id", order.getOrderGoodsId());
				values.put("o_amount", order.getOrderGoodsNum());
				values.put("o_is_subgoods", order.getIsSubGoods());
				values.put("o_buy_time", order.getOrderTime());
				values.put("o_address_id", String.valueOf(order.getOrderAddressId()));
				values.put("o_type", String.valueOf(order.getOrderType()));
				values.put("o_address", order.getOrderAddress());
				values.put("o_need_pay", String.valueOf(order.getOrderNeedPay()));
				values.put("o_payed", order.getOrder_payed());
				values.put("o_sumprice", String.valueOf(order.getOrderSumprice()));
				values.put("o_send_time", order.getOrder_send_time());
				values.put("o_delivery_stat", order.getDelivery_stat());
				values.put("o_delivery_company", order.getDelivery_company());
				values.put("o_pay_stat", order.getPay_state());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			// The transaction ends and the database closes even when an insert throws.
			db.endTransaction();
			dbService.close();
		}
	}

	/**
	 * Deletes the stored orders of one tab.
	 */
	public void deleteAllOrder(SharedPreferences prefs, String orderType) {
		SQLiteDatabase db = open(prefs);
		try {
			// Both tabs pass "0" as the argument. Tab "0" deletes status 0, and any other tab
			// deletes every status except 0, for example 1 and 2.
			db.delete(TABLE, tabSelection(orderType), new String[] { UNPAID });
		} finally {
			dbService.close();
		}
	}

	/**
	 * The stored orders of one tab, in the order they were stored; never null.
	 */
	public Group<WelroLioOrder> getAllorders(SharedPreferences prefs, String orderType) {
		SQLiteDatabase db = open(prefs);
		Group<WelroLioOrder> orders = new Group<WelroLioOrder>();
		Cursor cursor = db.query(TABLE, null, tabSelection(orderType),
				new String[] { UNPAID }, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				WelroLioOrder order = new WelroLioOrder();
				order.setOrderNumber(text(cursor, "o_number"));
				// Numbers stored as text are parsed back here; a stored value that is not a number
				// throws and ends the read.
				order.setOrderStatus(Integer.parseInt(text(cursor, "o_status")));
				order.setOrderGoodsTitle(text(cursor, "g_name"));
				order.setShort_title(text(cursor, "g_short_name"));
				order.setProduct(text(cursor, "g_short_short_name"));
				order.setOrderGoodsId(text(cursor, "g_id"));
				order.setOrderGoodsNum(text(cursor, "o_amount"));
				order.setIsSubGoods(text(cursor, "o_is_subgoods"));
				order.setOrderTime(text(cursor, "o_buy_time"));
				order.setOrderAddressId(Long.parseLong(text(cursor, "o_address_id")));
				order.setOrderType(Integer.parseInt(text(cursor, "o_type")));
				order.setOrderAddress(text(cursor, "o_address"));
				order.setOrderNeedPay(Double.parseDouble(text(cursor, "o_need_pay")));
				order.setOrder_payed(text(cursor, "o_payed"));
				order.setOrderSumprice(Double.parseDouble(text(cursor, "o_sumprice")));
				order.setOrder_send_time(text(cursor, "o_send_time"));
				order.setDelivery_stat(text(cursor, "o_delivery_stat"));
				order.setDelivery_company(text(cursor, "o_delivery_company"));
				order.setPay_state(text(cursor, "o_pay_stat"));
				orders.add(order);
			}
		} finally {
			// The cursor is closed before the database, and both are closed even if parsing
			// throws.
			cursor.close();
			dbService.close();
		}
		// Paging data for the list: everything stored is shown at once.
		orders.setCount(String.valueOf(orders.size()));
		orders.setOffset(String.valueOf(orders.size()));
		return orders;
	}

	private SQLiteDatabase open(SharedPreferences prefs) {
		// The database is named by the stored user id, so each account gets its own file.
		return dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs)));
	}

	private static String tabSelection(String orderType) {
		return UNPAID.equals(orderType) ? "o_status=?" : "o_status<>?";
	}

	private static String text(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
}
