/*
 * Shows the details of one order in a full-screen, untitled layout and lets the user pay, cancel,
 * review or open related screens. The order arrives either as a serialized extra, which initUI
 * renders at once, or as an order number. In that case LoadOrdersTask fetches the order with the
 * stored credentials, caches the results through OrderDao and then calls initUI. initUI reads the
 * shared order field, sets each label and wires buttons that open other activities or start
 * CancelOrderTask. Both background tasks share one progress dialog, and a broadcast receiver lets
 * other screens close this one.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.datebase.OrderDao;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioOrder;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

public class OrderDetailActivity extends Activity {
	/**
	 * Filled only by LoadOrdersTask. After a successful load it holds at least one order.
	 */
	private Group<WelroLioOrder> orders;
	/**
	 * The order every label and click handler reads. It comes from the "order" extra or from the
	 * first fetched result.
	 */
	private WelroLioOrder order;
	private ProgressDialog mProgressDialog;
	private SharedPreferences prefs;
	/**
	 * The value "order_list" selects the continue-or-cancel layout in initUI. Any other value,
	 * including null, shows the single pay button.
	 */
	private String source;
	Button comment_btn;
	/**
	 * Kept on the activity rather than the task, so the count survives the new task instances
	 * created on each retry.
	 */
	private int retries=0;
	/**
	 * When present, this takes precedence over the "order" extra, because the fetched order
	 * replaces it.
	 */
	private String order_number;
	/**
	 * Any non-null value hides every pay control in initUI and shows a toast instead.
	 */
	String yinlian;
	private OrderDao orderDao;
	/**
	 * Finishes this screen whenever an intent with the action registered in onCreate is broadcast.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			OrderDetailActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_order_detail);
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's lifetime.
		registerReceiver(mFinishReceiver, new IntentFilter("com.welrolio.grouppurchase.activity.ORDERDETAIL"));
		orderDao=new OrderDao(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Must run before initUI, because initUI uses comment_btn, which is assigned here.
		titleInit();
		if (getIntent().getExtras() != null) {
			source = (String) getIntent().getExtras().get("source");
			order = (WelroLioOrder) getIntent().getExtras().get("order");
			order_number=(String)getIntent().getExtras().get("order_id");
			yinlian=(String)getIntent().getExtras().get("yinlian");
			// If neither an order number nor an order is supplied, the layout stays unfilled.
			if(order_number!=null){
				new LoadOrdersTask().execute();
			}else{
				if(order!=null){
					initUI();
				}
			}
		}
	}
	
	/**
	 * Looks up the header views, sets their fixed labels and makes the left button close the
	 * screen. It also stores the right button in comment_btn for later use by initUI.
	 */
	public void titleInit(){
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		comment_btn = (Button) findViewById(R.id.head_right_button);
		title.setText("订单详情");
		comment_btn.setText("评价");
		back_btn.setText("关闭");
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderDetailActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initUI() {
		((TextView) findViewById(R.id.title)).setText(order.getOrderGoodsTitle());

		((TextView) findViewById(R.id.order_num)).setText(order.getOrderNumber());
		((TextView) findViewById(R.id.book_time)).setText(order.getOrderTime());
		((TextView) findViewById(R.id.total)).setText("￥" + order.getOrderSumprice());
		
		// Type 1 hides the delivery section and type 2 shows it. Any other type leaves both views
		// as the layout defines them.
		if (order.getOrderType()==1) {
			findViewById(R.id.delivery_title).setVisibility(View.GONE);
			findViewById(R.id.delivery_layout).setVisibility(View.GONE);
		} else if (order.getOrderType()==2) {
			findViewById(R.id.delivery_title).setVisibility(View.VISIBLE);
			findViewById(R.id.delivery_layout).setVisibility(View.VISIBLE);
			// Send-time codes "1" to "4" map to fixed labels. Any other value, including null,
			// falls through to a fallback label.
			if ("1".equals(order.getOrder_send_time())) {
				((TextView) findViewById(R.id.delivery_time)).setText("工作日(周一~周五)");
			} else if ("2".equals(order.getOrder_send_time())) {
				((TextView) findViewById(R.id.delivery_time)).setText("双休日(周六~周日)");

			} else if ("3".equals(order.getOrder_send_time())) {
				((TextView) findViewById(R.id.delivery_time)).setText("时间不限");

			} else if ("4".equals(order.getOrder_send_time())) {
				((TextView) findViewById(R.id.delivery_time)).setText("白天没人,过来电话联系");
			} else {
				((TextView) findViewById(R.id.delivery_time)).setText("请与拉手网联系");
			}
			((TextView) findViewById(R.id.delivery_address)).setText(order.getOrderAddress());
		}

		// A remaining amount of 0 counts as fully paid, and all pay controls are hidden.
		if (order.getOrderNeedPay() == 0) {
			((TextView) findViewById(R.id.state)).setText("购买成功");
			findViewById(R.id.continue_pay_btn).setVisibility(View.GONE);
			findViewById(R.id.continue_pay_layout).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.state)).setText("还需支付" + order.getOrderNeedPay() + "元");
			// This check comes before the source check, so a non-null yinlian hides the pay
			// controls even when the screen was opened from the order list.
			if(yinlian!=null){
				findViewById(R.id.continue_pay_btn).setVisibility(View.GONE);
				findViewById(R.id.continue_pay_layout).setVisibility(View.GONE);
				Toast.makeText(this, "付款进行中，请稍后刷新订单列表查看", Toast.LENGTH_LONG).show();
			}else{
				if ("order_list".equals(source)) {
					findViewById(R.id.continue_pay_btn).setVisibility(View.GONE);
					findViewById(R.id.continue_pay_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.continue_btn).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// pay_state is parsed as an integer. A positive value opens
							// FinishActivity with the order, while zero or a negative value only
							// shows a toast.
							if (Integer.parseInt(order.getPay_state()) > 0) {
								startActivity(new Intent(OrderDetailActivity.this, FinishActivity.class).putExtra("order", order));
							} else {
								Toast.makeText(OrderDetailActivity.this, "该订单不支持手机付款,请到网站操作！", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					// Cancelling is offered only in the order-list layout and runs CancelOrderTask
					// against the current order's number.
					findViewById(R.id.cancle_btn).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new CancelOrderTask().execute();
						}
					});
					
				} else {
					// For every other source, a single pay button is shown with the same pay_state
					// check as the order-list path.
					findViewById(R.id.continue_pay_btn).setVisibility(View.VISIBLE);
					findViewById(R.id.continue_pay_layout).setVisibility(View.GONE);
					findViewById(R.id.continue_pay_btn).setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							if (Integer.parseInt(order.getPay_state()) > 0) {
								startActivity(new Intent(OrderDetailActivity.this, FinishActivity.class).putExtra("order", order));
							} else {
								Toast.makeText(OrderDetailActivity.this, "该订单不支持手机付款,请到网站操作！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}
		

		// When IsSubGoods is "0", a plain count label is shown and the row is not clickable. Any
		// other value, null included, shows the count with an arrow and makes the row open
		// GroupTypeInfoActivity.
		if ("0".equals(order.getIsSubGoods())) {
			((ImageView) findViewById(R.id.to_detail)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.count)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.count_1)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.count_1)).setText(order.getOrderGoodsNum());
			findViewById(R.id.order_count_layout).setClickable(false);
		} else {

			((ImageView) findViewById(R.id.to_detail)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.count)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.count_1)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.count)).setText(order.getOrderGoodsNum());
			findViewById(R.id.order_count_layout).setClickable(true);
			findViewById(R.id.order_count_layout).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					startActivity(new Intent(OrderDetailActivity.this, GroupTypeInfoActivity.class).putExtras(bundle));

				}
			});

		}
		// Delivery state is read only for type-2 orders: "0" means not shipped, "1" shipped and
		// "2" signed for. A non-empty carrier name is appended in parentheses; for example,
		// carrier "X" turns the shipped label into "已发货(X)".
		if (order.getOrderType()==2&&"0".equals(order.getDelivery_stat())) {
			((ImageView) findViewById(R.id.to_detail_send)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.send_state)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.send_state_1)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.send_state_1)).setText("未发货");
			findViewById(R.id.send_state_layout).setClickable(false);
		} else if (order.getOrderType()==2&&"1".equals(order.getDelivery_stat())) {
			((ImageView) findViewById(R.id.to_detail_send)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.send_state)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.send_state_1)).setVisibility(View.GONE);
			// A null or empty carrier name gives the bare label without parentheses.
			if (order.getDelivery_company() != null && !"".equals(order.getDelivery_company())) {
				((TextView) findViewById(R.id.send_state)).setText("已发货(" + order.getDelivery_company() + ")");
			} else {
				((TextView) findViewById(R.id.send_state)).setText("已发货");
			}
			findViewById(R.id.send_state_layout).setClickable(true);
			// Shipped and signed orders both open DeliveryInfoActivity with the whole order.
			findViewById(R.id.send_state_layout).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					startActivity(new Intent(OrderDetailActivity.this, DeliveryInfoActivity.class).putExtra("order", order));
				}
			});
		} else if (order.getOrderType()==2&&"2".equals(order.getDelivery_stat())) {
			((ImageView) findViewById(R.id.to_detail_send)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.send_state)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.send_state_1)).setVisibility(View.GONE);
			if (order.getDelivery_company() != null && !"".equals(order.getDelivery_company())) {
				((TextView) findViewById(R.id.send_state)).setText("已签收(" + order.getDelivery_company() + ")");
			} else {
				((TextView) findViewById(R.id.send_state)).setText("已签收");
			}
			findViewById(R.id.send_state_layout).setClickable(true);
			findViewById(R.id.send_state_layout).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					startActivity(new Intent(OrderDetailActivity.this, DeliveryInfoActivity.class).putExtra("order", order));
				}
			});
		}else {
			// Reached by non-type-2 orders and by any other delivery state. Both get the fixed "no
			// delivery" label with the arrow hidden.
			findViewById(R.id.send_state_layout).setClickable(true);
			((ImageView) findViewById(R.id.to_detail_send)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.send_state)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.send_state_1)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.send_state_1)).setText("不配送");
		}
		// The goods row opens OldGoodsDetailActivity with the goods id in every branch above.
		findViewById(R.id.to_detail_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(OrderDetailActivity.this, OldGoodsDetailActivity.class).putExtra("goods_id", order.getOrderGoodsId()));
			}
		});
		// comment_btn is the right-hand header button labelled for reviews. It is hidden when
		// IsFeedBack is "0" and shown with a CommentActivity link otherwise.
		if("0".equals(order.getIsFeedBack())){
			comment_btn.setVisibility(View.GONE);
		}else{
			comment_btn.setVisibility(View.VISIBLE);
			comment_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDetailActivity.this, CommentActivity.class).putExtra("order", order));
				}
			});
		}
		
	}

	/**
	 * Fetches the order whose number came in the intent, runs the lookup off the UI thread and
	 * fills the screen in onPostExecute. Failures go to a toast, except for the retry case.
	 */
	private class LoadOrdersTask extends AsyncTask<Void, Void, Boolean> {

		private static final String TAG = "LoadOrdersTask";
		private static final boolean DEBUG = true;

		/**
		 * Evaluated when the task is constructed, which happens on the UI thread in onCreate or in
		 * onPostExecute.
		 */
		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

		private Exception mReason;
		private Response response;

		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			try {
				// Only the order-number filter is set; the other filters are passed as empty
				// strings.
				Object obj = groupPurchase.getMyAllOrders(Preferences.getUserName(prefs), Preferences.getPassword(prefs), "", order_number,
						"", "");
				// The client returns a Group, a Response or something else. Each outcome other
				// than a non-empty Group becomes a GroupPurchaseException, so the reason always
				// lands in mReason.
				if (obj instanceof Group) {
					orders = (Group<WelroLioOrder>) obj;
					if (orders.size() <= 0) {
						throw new GroupPurchaseException("您还没有订单!");
					}
				} else if (obj instanceof Response) {
					// Kept so that onPostExecute can inspect the server code and decide whether to
					// retry.
					response = (Response) obj;
					throw new GroupPurchaseException(response.getMessage());
				} else {
					throw new GroupPurchaseException("服务器繁忙，请稍候再试！");
				}
				return true;
			} catch (GroupPurchaseException e) {
				this.mReason = e;
			} catch (IOException e) {
				this.mReason = e;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			if (success) {
				// Only the first returned order is shown; every fetched order is stored through
				// orderDao before initUI.
				if(orders.size()>0){
					order = orders.get(0);
				}
				orderDao.addOrders(prefs, orders);
				initUI();
			} else if(response!= null&& response.getCode() == 40&&retries<3) {
				retries++;
				new LoadOrdersTask().execute();
			}else {
				NotificationsUtil.ToastReasonForFailure(OrderDetailActivity.this, mReason);
			}
			// Runs after every outcome, so the dialog from this task is closed even when a retry
			// has been started.
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Creates the dialog lazily and reuses it for both tasks. The window is resized to the
	 * launcher's stored dimensions on every show.
	 */
	private ProgressDialog showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.login_dialog_message));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width,GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	/**
	 * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached,
	 * and that exception is ignored here.
	 */
	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (java.lang.IllegalArgumentException e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the pageEnd call in onPause, so every visible period is reported as a page
		// view.
		Statistic.callPage(getClass().getName());

	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; a broadcast after this point no longer reaches the
		// receiver.
		unregisterReceiver(mFinishReceiver);
	}

	/**
	 * Asks the server to cancel the current order. On success it notifies the order list and
	 * closes this screen.
	 */
	private class CancelOrderTask extends AsyncTask<Void, Void, Boolean> {

		private static final String TAG = "CancelOrderTask";
		private static final boolean DEBUG = true;

		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

		private Exception mReason;
		private Response response;

		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			try {
				response = groupPurchase.cancelThisOrder(Preferences.getUserName(prefs), Preferences.getPassword(prefs),order.getOrderNumber());
				// Only code 5 counts as a successful cancel. For any other code, the server's
				// message becomes the failure reason.
				if(response.getCode() == 5){
					return true;
				}else{
					throw new GroupPurchaseException(response.getMessage());
				}
			} catch (GroupPurchaseException e) {
				this.mReason = e;
			} catch (IOException e) {
				this.mReason = e;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			if (success) {
				Toast.makeText(OrderDetailActivity.this, "订单取消成功!", Toast.LENGTH_SHORT).show();
				// This broadcast lets the order list refresh before this screen finishes.
				sendBroadcast(new Intent("com.welrolio.groupforpad.activity.OrdersActivity"));
				finish();
			} else {
				NotificationsUtil.ToastReasonForFailure(OrderDetailActivity.this, mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}
}
