/*
 * Checks the offline caches on Robolectric's database. OrderDao takes the current user from the
 * u_id preference in the prefs passed to each call. It files orders with status 0 under tab "0"
 * and all other statuses under tab "1", and adding the same order number again replaces the stored
 * row. Changing u_id shows another user's cache, which is empty. The second test checks that
 * GroupPurchaseDBService stores a category with no subcategories and returns null for a ticket it
 * does not hold.
 */
package com.welrolio.groupforpad.datebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welrolio.groupforpad.entity.GoodCatsChildList;
import com.welrolio.groupforpad.entity.GoodCatsList;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioOrder;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline order cache: per user, per tab (unpaid / the rest), one row per order number. */
@RunWith(RobolectricTestRunner.class)
public class OrderDaoTest {

	@Test
	public void keepsOrdersPerUserAndTab() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// u_id is read on every call, so changing it further down switches users without needing a
		// new dao.
		prefs.edit().putString("u_id", "7").commit();
		OrderDao dao = new OrderDao(context);

		WelroLioOrder unpaid = order("T1", 0);
		unpaid.setOrderNeedPay(39.5);
		unpaid.setOrderAddressId(5);
		unpaid.setOrderType(2);
		unpaid.setPay_state("1");
		// T1 has status 0 and goes to tab 0; T2 and T3 have statuses 2 and 9 and go to tab 1.
		dao.addOrders(prefs, group(unpaid, order("T2", 2), order("T3", 9)));
		// the detail screen stores an order again: it replaces the stored one
		dao.addOrders(prefs, group(order("T2", 3)));

		Group<WelroLioOrder> tab0 = dao.getAllorders(prefs, "0");
		assertEquals(1, tab0.size());
		// The stored unpaid order reads back equal, need-to-pay amount, address and type included.
		assertEquals(unpaid, tab0.get(0));
		assertEquals("1", tab0.get(0).getPay_state());
		Group<WelroLioOrder> tab1 = dao.getAllorders(prefs, "1");
		// T2 now carries status 3 from the second add, and T3 is listed first.
		assertEquals("T3 9, T2 3", tab1.get(0).getOrderNumber() + " " + tab1.get(0).getOrderStatus()
				+ ", " + tab1.get(1).getOrderNumber() + " " + tab1.get(1).getOrderStatus());
		// getCount returns a string, here "2", and is kept apart from size().
		assertEquals("2", tab1.getCount());

		// Deleting tab 1 leaves tab 0 as it was.
		dao.deleteAllOrder(prefs, "1");
		assertEquals(0, dao.getAllorders(prefs, "1").size());
		assertEquals(1, dao.getAllorders(prefs, "0").size());

		prefs.edit().putString("u_id", "8").commit();
		assertEquals(0, dao.getAllorders(prefs, "0").size());
	}

	/** The home screen's category cache and the ticket cache of GroupPurchaseDBService. */
	@Test
	public void keepsACategoryWithoutSubcategoriesAndFindsNoTicketThatIsNotStored() {
		GroupPurchaseDBService db = new GroupPurchaseDBService(RuntimeEnvironment.getApplication());
		// Storing needs the writable database; the ticket lookup below reopens the database
		// read-only for user "7".
		db.openWritableDatabase();
		ArrayList<GoodCatsList> cats = new ArrayList<GoodCatsList>();
		cats.add(new GoodCatsList());
		cats.get(0).setCategory_name("网购");
		cats.get(0).setList(new ArrayList<GoodCatsChildList>());
		db.storeGoodCatsList(cats);
		// A category stored with an empty child list reads back with a list of size 0.
		assertEquals(0, db.getGoodsCatsList().get(0).getList().size());
		db.close();
		db.openReadableDatabase("7");
		assertNull(db.findTicketById("123456"));
		db.close();
	}

	/**
	 * Fills the fields an order needs to be stored, with fixed product, count and sum.
	 */
	private static WelroLioOrder order(String number, int status) {
		WelroLioOrder order = new WelroLioOrder();
		order.setOrderNumber(number);
		order.setOrderStatus(status);
		order.setProduct("火锅");
		order.setOrderGoodsNum("2");
		order.setOrderSumprice(79);
		return order;
	}

	private static Group<WelroLioOrder> group(WelroLioOrder... orders) {
		Group<WelroLioOrder> group = new Group<WelroLioOrder>();
		for (WelroLioOrder order : orders) {
			group.add(order);
		}
		return group;
	}
}
