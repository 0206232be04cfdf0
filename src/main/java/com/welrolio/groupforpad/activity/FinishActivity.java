/*
 * Pays one unpaid order. The order number, title and count come either from a TradeInfo passed in
 * as "trade", or from an order passed in as "order". LoadPayInfoTask starts at once and fills
 * payInfo, and setValue draws the total, the paid amount, the amount due and the balance from it.
 * The commit button runs UnionPayTask when the UnionPay choice is checked, and PayTask otherwise.
 * PayTask either finishes the payment or replaces payInfo with the new breakdown. UnionPayTask
 * reads payInfo's third-party amount, so it relies on one of the other tasks having set it.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.upomp.bypay.UpompPayPlugin;
import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.PayInfo;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TradeInfo;
import com.welrolio.groupforpad.entity.WelroLioOrder;
import com.welrolio.groupforpad.entity.YinLianzhifuEntity;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.parsers.YinlianZhifuParser;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单支付: shows an unpaid order with its payment breakdown and pays it from the account
 * balance, or through UnionPay when the balance falls short. Started by BuyActivity with trade,
 * name, short_name and num, or by OrderDetailActivity with order.
 */
public class FinishActivity extends Activity {
	private SharedPreferences prefs;
	private ProgressDialog mProgressDialog;
	private String tradeNo;
	private String name;
	private String num;
	private boolean delivery;
	private PayInfo payInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.wallpaper_close_enter, R.anim.wallpaper_close_exit);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.finish);
		titleInit();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The extras must exist. A "trade" extra takes priority over "order"; with neither, the
		// else branch throws on a null order.
		Bundle extras = getIntent().getExtras();
		TradeInfo trade = (TradeInfo) extras.get("trade");
		if (trade != null) {
			tradeNo = trade.getTrade_number();
			name = (String) extras.get("name");
			num = (String) extras.get("num");
			// From a trade, delivery means trade_delivery equals "1"; from an order, it means
			// order type 2.
			delivery = "1".equals(trade.getTrade_delivery());
		} else {
			WelroLioOrder order = (WelroLioOrder) extras.get("order");
			tradeNo = order.getOrderNumber();
			name = order.getOrderGoodsTitle();
			num = order.getOrderGoodsNum();
			delivery = order.getOrderType() == 2;
		}
		((TextView) findViewById(R.id.order_num)).setText(tradeNo);
		((TextView) findViewById(R.id.title)).setText(name);
		((TextView) findViewById(R.id.count)).setText(num);

		// way2 is the UnionPay choice; every other checked id, including none, pays from the
		// balance.
		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((RadioGroup) findViewById(R.id.pay_way_list)).getCheckedRadioButtonId() == R.id.way2) {
					new UnionPayTask().execute();
				} else {
					new PayTask().execute();
				}
			}
		});
		// Started before any click can happen, so the breakdown is normally loaded before the user
		// pays.
		new LoadPayInfoTask().execute();
	}

	public void titleInit() {
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("订单支付");
		back_btn.setText("关闭");
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows the breakdown. When the balance falls short (shouldThirdPartyPay above 0) the
	 * UnionPay choice is shown and chosen.
	 */
	private void setValue() {
		((TextView) findViewById(R.id.total_price)).setText("￥" + payInfo.getTotalPay());
		((TextView) findViewById(R.id.payed)).setText("￥" + payInfo.getPayed());
		((TextView) findViewById(R.id.should_pay)).setText("￥" + payInfo.getShouldPay());
		// The amount arrives as a decimal string, for example "12.50", which is above 0 and counts
		// as a shortfall, while "0.00" does not; a value that is not numeric throws
		// NumberFormatException on the UI thread.
		boolean lack = Double.parseDouble(payInfo.getShouldThirdPartyPay()) > 0;
		((TextView) findViewById(R.id.pay_info_tv)).setText("账户余额:￥" + payInfo.getUserMoney()
				+ (lack ? ",余额不足,还需支付￥" + payInfo.getShouldThirdPartyPay() : ""));
		// On a shortfall the UnionPay section is shown and way2 checked; otherwise it is hidden
		// and way4 checked, so the commit button then runs PayTask.
		findViewById(R.id.third_pay_layout).setVisibility(lack ? View.VISIBLE : View.GONE);
		((RadioGroup) findViewById(R.id.pay_way_list)).check(lack ? R.id.way2 : R.id.way4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Statistic.callPage(getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}

	/**
	 * Reads the order's payment breakdown. Without it the screen closes.
	 */
	private class LoadPayInfoTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "LoadPayInfoTask";
		private static final boolean DEBUG = true;

		private Exception mReason;

		@Override
		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			GroupPurchase groupPurchase = ((GroupPurchaseApplication) getApplication()).getGroupPurchase();
			try {
				// Reads the breakdown for tradeNo without paying; anything other than a PayInfo
				// reply is treated as a failure.
				Object obj = groupPurchase.getBalanceInfoNotPay(Preferences.getUserName(prefs), Preferences.getPassword(prefs), tradeNo);
				if (!(obj instanceof PayInfo)) {
					throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
				}
				payInfo = (PayInfo) obj;
				return true;
			} catch (GroupPurchaseException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			if (success) {
				setValue();
			} else {
				NotificationsUtil.ToastReasonForFailure(FinishActivity.this, mReason);
				// Without a breakdown the screen has nothing to show, so it closes after the
				// toast.
				finish();
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Pays from the account balance. A trade reply is the paid order; a payinfo reply means the
	 * balance fell short, and its breakdown is shown.
	 */
	private class PayTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "PayTask";
		private static final boolean DEBUG = true;

		private Exception mReason;
		private boolean paidOff = false;

		@Override
		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();
			try {
				// Also sends the application's source code with the account and order number.
				Object obj = groupPurchase.getBalanceInfo(groupPurchaseApp.getSourcecode(), Preferences.getUserName(prefs),
						Preferences.getPassword(prefs), tradeNo);
				// Both known replies return true; paidOff alone tells a completed payment from a
				// shortfall in onPostExecute.
				if (obj instanceof TradeInfo) {
					paidOff = true;
				} else if (obj instanceof PayInfo) {
					payInfo = (PayInfo) obj;
				} else {
					throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
				}
				return true;
			} catch (GroupPurchaseException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			// Three broadcasts go out: one closes the order list, one closes an open order detail,
			// and one makes the order list reload.
			if (success && paidOff) {
				Toast.makeText(FinishActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				// The order list and an open order detail close, and the order list reloads.
				sendBroadcast(new Intent("com.welrolio.groupforpad.activity.FinishActivity"));
				sendBroadcast(new Intent("com.welrolio.grouppurchase.activity.ORDERDETAIL"));
				sendBroadcast(new Intent("com.welrolio.groupforpad.activity.OrdersActivity"));
				// A delivery order has no tickets.
				if (!delivery) {
					// The tickets screen gets the order number under "order_id".
					startActivity(new Intent(FinishActivity.this, TicketsActivity.class).putExtra("order_id", tradeNo));
				}
				finish();
			} else if (success) {
				// setValue redraws with the new breakdown, which shows the UnionPay section and
				// checks way2, so the next press runs UnionPayTask.
				setValue();
				Toast.makeText(FinishActivity.this, "账户余额不足,请使用银联支付", Toast.LENGTH_LONG).show();
			} else {
				NotificationsUtil.ToastReasonForFailure(FinishActivity.this, mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Gets the signed UnionPay request for what the balance can't cover (in fen) and hands it to
	 * the UnionPay plug-in. A paid answer leaves the order to the bank's notice, so the order
	 * detail shows the payment in progress.
	 */
	private class UnionPayTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "UnionPayTask";
		private static final boolean DEBUG = true;

		private Exception mReason;
		private Response response;

		@Override
		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			GroupPurchase groupPurchase = ((GroupPurchaseApplication) getApplication()).getGroupPurchase();
			try {
				// Converts yuan to whole fen, rounding half up: "12.345" becomes 1234.5 and then
				// "1235", and "12.5" becomes "1250".
				String amount = new BigDecimal(payInfo.getShouldThirdPartyPay()).movePointRight(2)
						.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
				// The timestamp uses the device's local time in the form yyyyMMddHHmmss, and the
				// order title is sent as the goods name.
				response = groupPurchase.getXml(Preferences.getUserName(prefs), Preferences.getPassword(prefs), tradeNo,
						new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), amount, name);
				// 10000 carries the signed request; any other code is the server's refusal.
				if (response.getCode() != 10000) {
					throw new GroupPurchaseException(response.getMessage());
				}
				return true;
			} catch (GroupPurchaseException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			// Dismissed first, because the UnionPay plug-in call below runs on the UI thread and
			// takes over the screen.
			dismissProgressDialog();
			if (!success) {
				NotificationsUtil.ToastReasonForFailure(FinishActivity.this, mReason);
				return;
			}
			// The message of the 10000 reply is passed as the plug-in's request. The plug-in's
			// answer is parsed into either a YinLianzhifuEntity or a String.
			Object result = YinlianZhifuParser.parserXml(UpompPayPlugin.pay(response.getMessage()));
			// Only response code "0000" counts as paid; the order detail opens with "yinlian" set
			// to "1", and this screen closes.
			if (result instanceof YinLianzhifuEntity && "0000".equals(((YinLianzhifuEntity) result).getRespCode())) {
				startActivity(new Intent(FinishActivity.this, OrderDetailActivity.class).putExtra("order_id", tradeNo)
						.putExtra("yinlian", "1"));
				finish();
			} else {
				// A parsed answer with another code shows its description; a String result is
				// shown as it is.
				Toast.makeText(FinishActivity.this, result instanceof YinLianzhifuEntity ? ((YinLianzhifuEntity) result).getRespDesc()
						: (String) result, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Shared by all three tasks. The dialog is built once, shown, then sized to the
	 * GroupPurchaseLauncher width and height.
	 */
	private ProgressDialog showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.login_dialog_message));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width, GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	/**
	 * Always preceded by showProgressDialog, so the field is set. IllegalArgumentException from a
	 * detached window is ignored.
	 */
	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}
}
