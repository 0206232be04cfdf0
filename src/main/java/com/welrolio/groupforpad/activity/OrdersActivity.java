/*
 * Shows the signed-in user's orders of one type in a paged list, loading the first page with
 * LoadOrdersTask and later pages with LoadMoreOrdersTask as the user scrolls to the bottom. When
 * no user name and password are stored, onCreate opens the login screen instead. LoadOrdersTask
 * reads from the network when the application's flush tag is set, and then replaces the stored
 * orders of that type. Otherwise it reads from the local database, and after a failure it falls
 * back to stored orders. Both tasks share offset, orders, allOrders and the footer view with the
 * scroll callbacks, which use offset and the total count to decide whether another page exists.
 */
package com.welrolio.groupforpad.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.adapter.OrderListAdapter;
import com.welrolio.groupforpad.datebase.OrderDao;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioOrder;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

/**
 * The activity registers itself as the list's scroll listener once a shown page reports an offset,
 * so onScroll and onScrollStateChanged drive paging from then on.
 */
public class OrdersActivity extends ListActivity implements AbsListView.OnScrollListener{
	private OrderDao dbService;	
	private OrderListAdapter adapter;
	private Group<WelroLioOrder> orders;
	private ProgressDialog mProgressDialog;
	private Group<WelroLioOrder> allOrders;
	private SharedPreferences prefs;
	/**
	 * Holds the row count of the page last shown by setDateToList.
	 */
	public int currentSize = 0;
	/**
	 * Paging position, kept as a string and parsed with Integer.parseInt. It starts from
	 * preferences and is then replaced by the offset the server returns with each page, so the
	 * next LoadMoreOrdersTask request starts where the last one ended.
	 */
	private String offset;
	private String pageSize;
	private Response response;
	private MenuInflater mi;
	Button weifukuan_btn;
	Button yifukuan_btn;
	private ListView mListView;
	int i = 0;
	/**
	 * Order category sent to the server and the database: "0" after the first tab button is
	 * pressed, "1" after the second; only the tab listener changes it.
	 */
	String orderType="0";
	
	private LinearLayout footer;
	/**
	 * True when the last visible row reaches the end of the list; onScroll recomputes it and
	 * onScrollStateChanged reads it when scrolling stops.
	 */
	boolean loadMore;
	private LoadMoreOrdersTask loadMoreTask;


	/**
	 * Forces a network reload, and clears the shown list (telling its adapter) before reloading.
	 */
	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
	 @Override
	 public void onReceive(Context context, Intent intent) {
		 GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		 groupPurchaseApp.setOrders_flush_tag(true);
		 allOrders.clear();
		 if (adapter != null) {
			 adapter.notifyDataSetChanged();
		 }
		 new LoadOrdersTask().execute();
	 }
	};
 
	 /**
	  * Closes this screen when the FinishActivity action is broadcast.
	  */
	 private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		 @Override
	 public void onReceive(Context context, Intent intent) {
		 finish();
	 }
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orders_activity);
		this.titleInit();
		// Both receivers are unregistered in onDestroy; registering them before the login check
		// keeps that pairing even when the screen finishes at once.
		registerReceiver(mReloadReceiver,
				new IntentFilter("com.welrolio.groupforpad.activity.OrdersActivity"));
		registerReceiver(mFinishReceiver,
				new IntentFilter("com.welrolio.groupforpad.activity.FinishActivity"));
		mi = new MenuInflater(this);

		dbService = new OrderDao(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		allOrders = new Group<WelroLioOrder>();

		// One footer view is inflated and reused, added and removed as the paging state changes;
		// because it is not clickable, only scrolling starts a page load.
		footer = (LinearLayout) View.inflate(this, R.layout.load_more, null);
		footer.setClickable(false);

		offset = Preferences.getOffset(prefs);
		pageSize = Preferences.getPageSize(prefs);
		// Login counts as missing only when the user name and password are both null or both
		// empty; a single stored value is enough to go on loading.
		if ((Preferences.getUserName(prefs) == null && Preferences.getPassword(prefs) == null)||
				("").equals(Preferences.getUserName(prefs)) && ("").equals(Preferences.getPassword(prefs))) {
			Toast.makeText(OrdersActivity.this,
					getString(R.string.please_login).toString(),
					Toast.LENGTH_LONG).show();
			startActivity(new Intent("com.welrolio.groupforpad.activity.LOGIN"));
			finish();
		} else
			new LoadOrdersTask().execute();
	}

	/**
	 * 标题初始化
	 */
	public void titleInit(){
		TextView title = (TextView)findViewById(R.id.head_text);
		Button back_btn = (Button)findViewById(R.id.head_button);
		title.setText("我的订单");
		back_btn.setText("关闭");
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrdersActivity.this.finish();
			}
		});
		
		// Pressing a tab disables it and enables the other, which marks the current type and
		// blocks a repeated tap; each switch reloads through LoadOrdersTask, which reads from the
		// network or the database as the flush tag decides.
		weifukuan_btn = (Button)findViewById(R.id.class_1);
		yifukuan_btn = (Button)findViewById(R.id.class_2);
		class Btn_Listener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.class_1){
					weifukuan_btn.setEnabled(false);
					yifukuan_btn.setEnabled(true);
					orderType = "0";
					new LoadOrdersTask().execute();
				}else{
					weifukuan_btn.setEnabled(true);
					yifukuan_btn.setEnabled(false);
					orderType = "1";
					new LoadOrdersTask().execute();
				}
			}
		}
		Btn_Listener listener =new Btn_Listener();
		weifukuan_btn.setOnClickListener(listener);
		yifukuan_btn.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired: callPage on resume, pageEnd on pause.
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
		unregisterReceiver(mReloadReceiver);
		unregisterReceiver(mFinishReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mi.inflate(R.menu.flush_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Takes the same steps as the reload receiver: the flush tag forces LoadOrdersTask to use
		// the network, and the visible list is emptied first.
		case R.id.menu_flush:
			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			groupPurchaseApp.setOrders_flush_tag(true);
			allOrders.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new LoadOrdersTask().execute();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The dialog is built on first use and reused afterwards, and is sized to
	 * GroupPurchaseLauncher's width and height each time it is shown.
	 */
	private ProgressDialog showProgressDialog() {
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.login_dialog_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			mProgressDialog = dialog;
		}
		mProgressDialog.show();
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width,
				GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	/**
	 * Android's dismiss can throw IllegalArgumentException when the dialog's window is no longer
	 * attached; here that exception is ignored.
	 */
	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Loads the first page for orderType and rebuilds the whole list. It runs on start, on a tab
	 * switch, on the reload broadcast and from the refresh menu.
	 */
	private class LoadOrdersTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "LoadOrdersTask";
		private static final boolean DEBUG = true;

		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

		private Response response;
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			showProgressDialog();
			// Rereading offset and page size from preferences makes a fresh load restart paging,
			// instead of continuing from an offset left by earlier pages.
			offset = Preferences.getOffset(prefs);
			pageSize = Preferences.getPageSize(prefs);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			try {
				// The flush tag picks network or local database. The reload broadcast and the
				// refresh menu item set it to true before reloading.
				if (groupPurchaseApp.isOrders_flush_tag()) {
					// 联网获取订单
					Object obj = groupPurchase.getMyAllOrders(
								Preferences.getUserName(prefs),
								Preferences.getPassword(prefs),orderType, "",
								Preferences.getOffset(prefs),
								Preferences.getPageSize(prefs));
					
					// A Group means success: a non-empty one replaces the stored orders of this
					// type (delete, then add), and its offset becomes the next paging start. A
					// Response carries a server error message, and any other result is reported
					// with a fixed message.
					if (obj instanceof Group) {
						orders = (Group<WelroLioOrder>) obj;
						if (orders.size() > 0) {
							offset = orders.getOffset();
							dbService.deleteAllOrder(prefs,orderType);
							dbService.addOrders(prefs, orders);

						} else {
							throw new GroupPurchaseException("您还没有订单!");
						}
					}
					
					
					else if (obj instanceof Response) {
						response = (Response) obj;
						throw new GroupPurchaseException(response.getMessage());
					} else {
						throw new GroupPurchaseException("服务器繁忙，请稍候再试！");
					}
				} else {
					orders = dbService
							.getAllorders(prefs, orderType);
					// An empty database result raises the same message as an empty network page,
					// so onPostExecute handles both cases alike.
					if (orders.size() <= 0) {
						throw new GroupPurchaseException("您还没有订单!");
					}
				}
			} catch (GroupPurchaseException e) {
				// Only GroupPurchaseException and IOException are caught; each is kept in mReason
				// and turned into false, so onPostExecute can show the reason.
				mReason = e;
				return false;
			} catch (IOException e) {
				mReason = e;
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			if (success) {
				if (orders != null) {
					setDateToList();
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(OrdersActivity.this,
						mReason);
				// The empty-result message is recognised by its text, and the list is then rebuilt
				// from the empty orders. For other failures, stored orders of this type are shown
				// with an offline notice if any exist; otherwise the previous list stays.
				if("您还没有订单!".equals(mReason.getMessage())){
					setDateToList();
				}else{
					orders = dbService
							.getAllorders(prefs, orderType);
					if (orders != null && orders.size()>0) {
						Toast.makeText(OrdersActivity.this, "现在给您显示的是离线数据!" ,Toast.LENGTH_SHORT).show();
						setDateToList();
					}
				}
			}
			dismissProgressDialog();
		}

		/**
		 * 组装数据填充列表
		 * 
		 */
		private void setDateToList() {
			// Copies orders into a new allOrders together with its count, offset and page size, so
			// later pages append to a list kept apart from each task's result.
			mListView = getListView();
			mListView.setClickable(false);
			mListView.setLayoutAnimation(listAnimation());
			allOrders = new Group<WelroLioOrder>();
			for (WelroLioOrder order : orders) {
				allOrders.add(order);
			}
			allOrders.setCount(orders.getCount());
			allOrders.setOffset(orders.getOffset());
			allOrders.setPageSize(orders.getPageSize());

			currentSize = orders.size();
			Log.i("aa", "size" + orders.size());
			Log.i("aa", "count" + orders.getCount());
			Log.i("aa", "offset" + orders.getOffset());
			Log.i("aa", "pagesize" + orders.getPageSize());
			adapter = new OrderListAdapter(OrdersActivity.this);
			adapter.setGroup(allOrders);

			// The footer and scroll listener are handled only when the page reports an offset.
			// Example: offset 10 and count 25 mean rows remain, so the footer is shown; offset 25
			// and count 25 remove it.
			if (orders.getOffset() != null) {

				if (Integer.parseInt(orders.getOffset()) < Integer
						.parseInt(orders.getCount())) {
					// Removing before adding keeps one footer when an earlier load added it.
					mListView.removeFooterView(footer);
					mListView.addFooterView(footer);
				} else {
					mListView.removeFooterView(footer);
				}
				mListView.setOnScrollListener(OrdersActivity.this);

			}
			mListView.setAdapter(adapter);
			// Opens OrderDetailActivity with the tapped order and a source marker; the position
			// indexes allOrders directly because the list has no header rows.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> l, View v, int position,
						long id) {
					startActivity(new Intent(OrdersActivity.this,
							OrderDetailActivity.class).putExtra(
							"order", allOrders.get(position))
							.putExtra("source",
									"order_list"));
				}
			});

		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with first row 15, 10 rows visible and 25 in total, 15 + 10 >= 25, so loadMore
		// becomes true.
		loadMore = (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			
				Log.i("aa", Integer.parseInt(offset) +"~~~"+Integer.parseInt((allOrders.getCount())));
			// Pages only when scrolling has stopped at the bottom and the offset is still below
			// the count. Otherwise the footer is dropped. One page loads at a time: stopping at the
			// bottom again meanwhile asks for nothing.
			if (allOrders != null && loadMore
					&& Integer.parseInt(offset) < Integer.parseInt((allOrders.getCount()))) {
				if (loadMoreTask == null || loadMoreTask.getStatus() == AsyncTask.Status.FINISHED) {
					loadMoreTask = new LoadMoreOrdersTask();
					loadMoreTask.execute();
				}
			} else {
				mListView.removeFooterView(footer);
			}
		}
	}
	
	/**
	 * Fetches the next page from offset, appends it to allOrders and saves it to the database,
	 * without the progress dialog and without clearing the list.
	 */
	private class LoadMoreOrdersTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "LoadOrdersTask";
		private static final boolean DEBUG = true;

		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

		private Response response;
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			Toast.makeText(OrdersActivity.this, "正在获取数据...", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			try {

				Object obj = groupPurchase.getMyAllOrders(
							Preferences.getUserName(prefs),
							Preferences.getPassword(prefs), orderType,"",offset,
							pageSize);
				if (obj instanceof Group) {
					orders = (Group<WelroLioOrder>) obj;
					// Updating offset here moves the paging position forward, so the next request
					// continues after this page.
					offset = orders.getOffset();
				} else if (obj instanceof Response) {
					response = (Response) obj;
					throw new GroupPurchaseException(response.getMessage());
				} else {
					throw new GroupPurchaseException("服务器繁忙，请稍候再试！");
				}

			} catch (GroupPurchaseException e) {
				mReason = e;
				return false;
			} catch (IOException e) {
				mReason = e;
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			if (success) {
				// Unlike the first load, nothing is deleted before adding, so the stored set grows
				// page by page.
				dbService.addOrders(prefs,orders);
				for (WelroLioOrder order : orders) {
					allOrders.add(order);
				}

				// Example: with count 25 and page size 10, the third page returns offset 25, which
				// equals the count, so loading ends and the footer is removed. In any other case
				// the footer is re-added, the scroll listener kept and the adapter notified.
				if (Integer.parseInt(orders.getOffset()) == Integer
						.parseInt(orders.getCount())) {
					Toast.makeText(OrdersActivity.this, "全部加载完毕", Toast.LENGTH_SHORT).show();
					mListView.removeFooterView(footer);
				} else {
					mListView.removeFooterView(footer);
					mListView.addFooterView(footer);
					mListView.setOnScrollListener(OrdersActivity.this);
					adapter.notifyDataSetChanged();
				}
			} else {
				NotificationsUtil
						.ToastReasonForFailure(OrdersActivity.this, mReason);
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Each row fades in over 50 ms while sliding down from one row height above over 100 ms. The
	 * 0.5 delay starts each row half an animation's length after the previous one.
	 */
	private LayoutAnimationController listAnimation() {
		AnimationSet animationset = new AnimationSet(true);
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(50);
		animationset.addAnimation(fadeIn);

		Animation slideDown = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		slideDown.setDuration(100);
		animationset.addAnimation(slideDown);

		return new LayoutAnimationController(animationset, 0.5f);
	}
}
