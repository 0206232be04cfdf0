/*
 * Drives the delivery-address screens under Robolectric in a landscape pad configuration. Each
 * test signs up a fresh user through BuyScreenTest.user() and reuses that class's fill and text
 * helpers. Screens.start opens an activity, Screens.follow picks up the one an activity launched,
 * and Screens.waitUntil polls until the asynchronous server answers have landed. The tests add,
 * edit and delete an address from the personal list, and delete one from the list used to choose
 * an address for an order. The last test adds an address bound to an existing order and then reads
 * it back on the order's detail.
 */
package com.welrolio.groupforpad.activity;

import static com.welrolio.groupforpad.activity.BuyScreenTest.fill;
import static com.welrolio.groupforpad.activity.BuyScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;
import com.welrolio.groupforpad.entity.DeliveryAddress;
import com.welrolio.groupforpad.preferences.Preferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 53-56: my delivery addresses (DeliveryAddressListActivity, -AddActivity, -ModifyActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AddressScreenTest {
	/**
	 * Intent action that opens the add screen without naming its class; the third test starts it
	 * once without extras and once with an order id.
	 */
	private static final String ADD = "com.welrolio.groupforpad.activity.DELIVERYADDRESSADD";

	/**
	 * Waits until the adapter exists and holds exactly count items, then asks the adapter for a
	 * new view of item 0. Because no convertView is passed, every call builds a fresh row from the
	 * current data rather than reusing one the ListView already shows.
	 */
	private static View row(ListView list, int count) {
		Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void addEditAndDeleteMyAddress() {
		// A brand-new user has no addresses, so the list must come up empty with its empty-state
		// toast and setting view.
		BuyScreenTest.user();
		MyWelroLioActivity my = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyWelroLioActivity.class));
		my.findViewById(R.id.my_send_address).performClick();
		DeliveryAddressListActivity addresses = Screens.follow(my);
		// The setting view turns visible only after the server answered with an empty list, so the
		// toast assertion below needs this wait.
		Screens.waitUntil(() -> addresses.findViewById(R.id.setting).getVisibility() == View.VISIBLE);
		assertEquals("您还没有设置配送地址!", ShadowToast.getTextOfLatestToast());

		// Job 54, by class from the header.
		addresses.findViewById(R.id.head_right_button).performClick();
		DeliveryAddressAddActivity add = Screens.follow(addresses);
		fill(add, "王五", "100020", "北京市朝阳区建国路88号", "");
		add.findViewById(R.id.add).performClick();
		// The phone was left empty in fill, so saving is refused and the screen stays open; only
		// the phone is then filled before retrying.
		assertEquals("请把收货人、邮编、地址和手机号填写完整", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.phone)).setText("13912345678");
		add.findViewById(R.id.add).performClick();
		// The add screen finishes itself after a successful save, after which the list below is
		// expected to reload with one row.
		Screens.waitUntil(add::isFinishing);
		ListView list = (ListView) addresses.findViewById(android.R.id.list);
		// Row texts come in the order name, street, postcode, phone, then the edit and delete
		// labels.
		View row = row(list, 1);
		// No select button in this list.
		assertEquals("王五\n北京市朝阳区建国路88号\n100020\n13912345678\n编辑\n删除\n", Screens.texts(row));

		// Job 55; opened without an address, the edit screen has nothing to modify and closes.
		assertTrue(Screens.start(new Intent("com.welrolio.groupforpad.activity.DELIVERYADDRESSMODIFY")).isFinishing());
		// The edit screen opened from a row is prefilled with that address, which the name check
		// confirms.
		row.findViewById(R.id.edit_btn).performClick();
		DeliveryAddressModifyActivity edit = Screens.follow(addresses);
		assertEquals("王五", text(edit, R.id.name));
		((TextView) edit.findViewById(R.id.address)).setText("北京市朝阳区建国路99号");
		edit.findViewById(R.id.add).performClick();
		Screens.waitUntil(edit::isFinishing);
		// row is re-read on every poll because each call builds a fresh view, so the new street
		// shows up only once the list reloaded after the edit screen closed.
		Screens.waitUntil(() -> Screens.texts(row(list, 1)).contains("建国路99号"));

		// Job 56.
		row(list, 1).findViewById(R.id.del_btn).performClick();
		// Deleting is confirmed by toast before the list is checked.
		Screens.waitUntil(() -> ShadowToast.showedToast("删除成功"));
		// ListView.getCount returns the count it last took from the adapter, so equality right
		// after the toast shows the list was notified of the removal at once.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// After the delete, the list reloads empty and shows the empty-state toast again.
		Screens.waitUntil(() -> "您还没有设置配送地址!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, addresses.findViewById(R.id.setting).getVisibility());
	}

	/** Job 23's list: deleting the only address empties the list at once. */
	@Test
	public void deleteTheOnlyAddressWhileChoosingOne() {
		// A fresh user, so the added address is the only one.
		BuyScreenTest.user();
		// The choosing list is started on its own here, not from the order form.
		SendAddressListActivity choose = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SendAddressListActivity.class));
		choose.findViewById(R.id.head_right_button).performClick();
		DeliveryAddressAddActivity add = Screens.follow(choose);
		fill(add, "王五", "100020", "北京市朝阳区建国路88号", "13912345678");
		add.findViewById(R.id.add).performClick();
		ListView list = (ListView) choose.findViewById(android.R.id.list);
		// row(list, 1) also waits for the add screen's save to reach the list before the only row
		// is deleted.
		row(list, 1).findViewById(R.id.del_btn).performClick();
		Screens.waitUntil(() -> ShadowToast.showedToast("删除成功"));
		// Same check as in the first test: the selection list must drop the row immediately, not
		// on its next layout.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void addressAddedForAnOrderGoesToTheOrder() throws Exception {
		// Without a session the server refuses, and its message is shown.
		DeliveryAddressAddActivity add = Screens.start(new Intent(ADD));
		// No user has signed up in this test yet, so the save goes to the server without a
		// session.
		fill(add, "王五", "100020", "北京市朝阳区建国路88号", "13912345678");
		add.findViewById(R.id.add).performClick();
		// The server's refusal text is shown as a toast, and the screen stays open for another
		// try.
		Screens.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());

		// A delivery order placed to a first address.
		BuyScreenTest.user();
		// Credentials stored by the sign-up are read back so the server can be called directly,
		// bypassing the screens.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		String user = Preferences.getUserName(prefs), password = Preferences.getPassword(prefs);
		GroupPurchase gp = ((GroupPurchaseApplication) RuntimeEnvironment.getApplication()).getGroupPurchase();
		// addMyAddress's return value is cast to a list, and its first entry is used as the new
		// address.
		DeliveryAddress first = ((List<DeliveryAddress>) gp.addMyAddress(user, password, "", "王五", "100020", "北京市朝阳区建国路88号",
				"13912345678")).get(0);
		// Places an order delivered to that address id; the returned trade number is what
		// identifies the order below.
		String tradeNo = gp.getTradeInfo("1001", user, password, "", "8", "3", String.valueOf(first.getAddressId()), "1",
				"13912345678").getTrade_number();

		// The trade number travels as a serializable order_id extra, which makes the add screen
		// attach the new address to that order.
		Bundle bundle = new Bundle();
		bundle.putSerializable("order_id", tradeNo);
		add = Screens.start(new Intent(ADD).putExtras(bundle));
		fill(add, "赵六", "200001", "上海市黄浦区南京东路1号", "13812345678");
		add.findViewById(R.id.add).performClick();
		// The screen finishing shows the save succeeded.
		Screens.waitUntil(add::isFinishing);
		OrderDetailActivity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra("order_id", tradeNo));
		// The order's delivery line must now begin with the new street followed by the new name.
		Screens.waitUntil(() -> text(detail, R.id.delivery_address).startsWith("上海市黄浦区南京东路1号 赵六"));
	}
}
