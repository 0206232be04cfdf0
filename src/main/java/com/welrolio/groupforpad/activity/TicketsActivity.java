/*
 * Shows the signed-in user's vouchers in a landscape list, fetched page by page from the server
 * through the application's GroupPurchase object and cached in a local database named by user id
 * and category. onCreate either sends a logged-out user to the login screen, starts
 * LoadTicketsTask for the current category, or, when an order_id extra is given, starts
 * LoadTicketListTask for that order alone. LoadTicketsTask rebuilds allTickets and the list
 * adapter; stopping a scroll at the bottom then runs LoadMoreTicketsTask, which appends pages
 * using the shared offset and pageSize fields. The reload broadcast, the refresh menu item and the
 * three category buttons all restart LoadTicketsTask, and failed loads fall back to cached rows.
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
import com.welrolio.groupforpad.adapter.TicketAdapter;
import com.welrolio.groupforpad.adapter.TicketListAdapter;
import com.welrolio.groupforpad.datebase.GroupPurchaseDBService;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioTicket;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

/**
 * The activity is its own scroll listener, but it is attached to the list only in setDateToList
 * and only when the server returned an offset.
 */
public class TicketsActivity extends ListActivity implements AbsListView.OnScrollListener {
	private SharedPreferences prefs;
	private WelroLioTicket ticket;// 声明LaShouTicket对象
	/**
	 * Holds the latest page from whichever task ran last, or rows read from the cache;
	 * doInBackground writes it on a worker thread and onPostExecute and the click listeners read
	 * it on the UI thread.
	 */
	private Group<WelroLioTicket> tickets;// 声明Group<WelroLioTicket>对象;
	private ProgressDialog mProgressDialog;
	private GroupPurchaseDBService dbService;// 声明GroupPurchaseDBService对象
	Button unusedBtn;
	Button usedBtn;
	Button expiredBtn;
	/**
	 * pageSize and offset start from Preferences, are reset from there before every full load, and
	 * offset then follows the server's value after each page so LoadMoreTicketsTask asks for the
	 * next one.
	 */
	private String pageSize;// 用于保存每页显示数量
	private String offset;// 用于保存显示偏移量
	/**
	 * Stays empty for the category list; any other value makes onCreate hide the category row and
	 * load only that order's vouchers.
	 */
	private String order_id = "";// Intent传入的order_id
	/**
	 * Sent to the server as the category and also appended to the user id to name the cache
	 * database, so each category caches separately: user id 42 with type "1" opens "421".
	 */
	String orderType = "0";// 拉手券分类(0/1/2)

	private TicketListAdapter adapter;// 声明TicketListAdapter对象
	/**
	 * Accumulates every page shown in the category list and carries the count, offset and pageSize
	 * of the latest page; TicketListAdapter reads it and onScrollStateChanged decides paging from
	 * it.
	 */
	private Group<WelroLioTicket> allTickets;// 声明Group<WelroLioTicket>对象
	private MenuInflater menuInflater;// 声明MenuInflater对象
	/**
	 * Listens for this activity's own action string and reloads the list from scratch, the same
	 * steps as the refresh menu item.
	 */
	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {// BroadcastReceiver为抽象类哦！
		@Override
		public void onReceive(Context context, Intent intent) {
			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();// 获取Application全局应用类，
			groupPurchaseApp.setTicket_flush_tag(true); // flush->setTicket_flush_tag(true)
			allTickets.clear();// 清空
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new LoadTicketsTask().execute();// 开始查询拉手券
		}
	};
	
    private ListView mListView;
    private LinearLayout footer;
    /**
     * Recomputed on every onScroll and read only when scrolling goes idle.
     */
    boolean loadMore;
    private LoadMoreTicketsTask loadMoreTask;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tickets_activity);

		titleInit();
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks or the unregister throws.
		registerReceiver(mReloadReceiver, new IntentFilter(
				"com.welrolio.groupforpad.activity.TicketsActivity")); // 注册广播的动作是自己定义动作
		prefs = PreferenceManager.getDefaultSharedPreferences(this);//
		menuInflater = new MenuInflater(this);// 得到menuInflater
		dbService = new GroupPurchaseDBService(this);// 得到GroupPurchaseDBService
		allTickets = new Group<WelroLioTicket>();

		// Inflated once and reused; every add of it is preceded by a remove so the list never
		// shows two footers.
		footer = (LinearLayout) View.inflate(this, R.layout.load_more, null);
		footer.setClickable(false);
		offset = Preferences.getOffset(prefs);
		pageSize = Preferences.getPageSize(prefs);
		if (getIntent().getExtras() != null) {
			order_id = (String) getIntent().getExtras().get("order_id");
		}

		// Counts as logged out only when both values are null or both are empty; a user name of ""
		// with a null password matches neither clause and goes on to load. The login screen is
		// started by action string and this activity stays beneath it with no list.
		if ((Preferences.getUserName(prefs) == null && Preferences.getPassword(prefs) == null)|| ("".equals(Preferences.getUserName(prefs) )&& "".equals(Preferences.getPassword(prefs)))) {
			Toast.makeText(this,getString(R.string.please_login).toString(), Toast.LENGTH_LONG).show();
			startActivity(new Intent("com.welrolio.groupforpad.activity.LOGIN"));
		} else {
			if (order_id.equals("")) {
				new LoadTicketsTask().execute();// 显示我的拉手券列表(execute()用来执行任务的
			} else {
				Log.i("aa", "ticket_code" + order_id);	
				// The category buttons have no meaning for a single order, so their row is hidden.
				findViewById(R.id.table_row).setVisibility(View.GONE);
				new LoadTicketListTask().execute();// 显示指定的拉手券
			}
		}
	}
	
	/**
	 * Sets the header text, makes the header button close the activity, and wires the three
	 * category buttons to a local listener class.
	 */
	public void titleInit() {
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("我的拉手券");
		back_btn.setText("关闭");
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
unusedBtn = (Button)findViewById(R.id.class_1);
usedBtn = (Button)findViewById(R.id.class_2);
expiredBtn = (Button)findViewById(R.id.class_3);
	
	// Disables the tapped button so the active category looks selected, enables the other two,
	// stores the matching orderType "0", "1" or "2", then reloads; the reload replaces allTickets,
	// so pages of the old category are not mixed in.
	class BtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.class_1: unusedBtn.setEnabled(false);usedBtn.setEnabled(true);expiredBtn.setEnabled(true);orderType="0";break;
			case R.id.class_2: unusedBtn.setEnabled(true);usedBtn.setEnabled(false);expiredBtn.setEnabled(true);orderType="1";break;
			case R.id.class_3: unusedBtn.setEnabled(true);usedBtn.setEnabled(true);expiredBtn.setEnabled(false);orderType="2";break;
			}
		new LoadTicketsTask().execute();
	}}
	// One listener instance serves all three buttons and tells them apart by view id.
	BtnListener listener = new BtnListener();
	unusedBtn.setOnClickListener(listener);
	usedBtn.setOnClickListener(listener);
	expiredBtn.setOnClickListener(listener);
}
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking opens here and is closed by Statistic.pageEnd in onPause, so every resume
		// is matched by a pause.
		Statistic.callPage(this.getClass().getName());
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
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Relies on the MenuInflater created in onCreate.
		menuInflater.inflate(R.menu.flush_menu, menu);// 加载根据id加载菜单menu
		return true;
	}

	/*
	 * 判断啥子菜单项被选择了
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {// MenuItem是返回菜单项
		switch (item.getItemId()) {
		case R.id.menu_flush:
			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();// 获取Application全局应用类，
			groupPurchaseApp.setTicket_flush_tag(true); // flush->setTicket_flush_tag(true)
			// allTickets is emptied now (the adapter is told), but the list is rebuilt only when
			// the reload succeeds or finds no tickets.
			allTickets.clear();// 清空
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new LoadTicketsTask().execute();// 开始查询拉手券
			break;
		default:
			break;
		}
		return true;// 返回一个boolean
	}

	/*
	 * 拉手券列表动画
	 */
	private LayoutAnimationController listAnimation() {
		// Each row fades in over 50 ms while sliding down from one row height above its place over
		// 100 ms; the 0.5 delay starts each row half an animation length after the one before it.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		animation.setDuration(100);
		set.addAnimation(animation);

		return new LayoutAnimationController(
				set, 0.5f);
	}

	/*
	 * 等待对话框
	 */
	private ProgressDialog showProgressDialog() {
		// Created once and reused by both loading tasks; it cannot be cancelled by the user, so it
		// stays until onPostExecute or onCancelled dismisses it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.login_dialog_message));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show();
		// The window is sized to the width and height fields of GroupPurchaseLauncher after it is
		// shown.
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width, GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	/*
	 * 取消对话框
	 */
	private void dismissProgressDialog() {
		// dismiss throws IllegalArgumentException when the dialog's window is no longer attached,
		// for example after the activity has gone; that case is ignored here.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last visible row reaches the end of the list, footer included: first row 5
		// with 6 visible out of 11 gives 11 >= 11.
		loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i("aa", allTickets.getOffset()+"~~~"+allTickets.getCount());
		if(scrollState == SCROLL_STATE_IDLE){
			// A next page is requested only when scrolling has stopped at the bottom and the
			// server offset is still below its total. For example, offset "20" and count "35"
			// triggers a load. Both values are strings, and Integer.parseInt throws on anything
			// non-numeric. One page loads at a time: stopping at the bottom again meanwhile asks
			// for nothing.
			if(allTickets != null && allTickets.getCount()!= null && loadMore && Integer.parseInt(allTickets.getOffset()) < Integer.parseInt(allTickets.getCount())){
				if (loadMoreTask == null || loadMoreTask.getStatus() == AsyncTask.Status.FINISHED) {
					loadMoreTask = new LoadMoreTicketsTask();
					loadMoreTask.execute();
				}
			}else{
				// Any idle stop that does not request a page removes the footer, including one
				// above the bottom of the list.
				mListView.removeFooterView(footer);
			}
		}
	}

	/*
	 * 加载拉手券线程
	 */
	private class LoadTicketsTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "TicketTask";
		private static final boolean DEBUG = true;
		private Response response;// 声明返回对象
		private Exception mReason;// 声明抛出的异常对象
		/**
		 * These initializers run when the task is constructed on the UI thread, before execute.
		 */
		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();// 获取Application全局应用类，
		GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();// 取出GroupPurchase对象

		@Override
		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			showProgressDialog();// 调用显示进度条对话框方法
			// Resets paging so a reload starts from the stored first page rather than where
			// load-more stopped.
			offset=Preferences.getOffset(prefs);  
			pageSize=Preferences.getPageSize(prefs); 
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			try {
				// 获取响应对象
				Object obj = groupPurchase.getMyAllTickets(Preferences//调用groupPurchase的getMyAllTickets方法进行拉手券查询
						.getUserName(prefs), Preferences.getPassword(prefs),orderType, "",
						Preferences.getOffset(prefs), Preferences
						.getPageSize(prefs));
				if (obj instanceof Group<?>) {
					tickets = (Group<WelroLioTicket>) obj;// 获取拉手券对象
					Log.i("aa", tickets.size()+"--->");
					offset=tickets.getOffset();
					// Paging values are copied into the current allTickets before the size check,
					// so they are updated even when the page turns out empty.
					allTickets.setCount(tickets.getCount());
					allTickets.setOffset(tickets.getOffset());
					allTickets.setPageSize(tickets.getPageSize());
					// A non-empty page replaces the cache by deleting, closing, reopening and
					// storing; an empty page becomes the no-tickets exception, which onPostExecute
					// recognises by its message.
					if (tickets.size() > 0) { // 拉手券大于0时
						dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs))+orderType);// 打开拉手券数据库
						dbService.deleteAllMyTickets();// 清空拉手券数据库
						dbService.close();// 关闭数据库
						dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs))+orderType);// 打开拉手券数据库
						dbService.storeAllMyTickets(tickets);// 存拉手券
						dbService.close();// 关闭数据库
					} else {
						throw new GroupPurchaseException("您还没有拉手券!");
					}
				} else {
					// A Response carries the server's own message as the failure reason; any other
					// result gets the generic busy message.
					if (obj instanceof Response) {// 处理其他情况
						response = (Response) obj;
						throw new GroupPurchaseException(response.getMessage());
					} else {
						throw new GroupPurchaseException("服务器繁忙,请稍候再试!");
					}
				}
			} catch (GroupPurchaseException e) {
				mReason = e;
				return Boolean.FALSE;
			} catch (IOException e) {
				mReason = e;
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean success) {// 最后执行
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			if (success) {// 当查询成功时

				setDateToList();

			} else {// 当查询失败时
				NotificationsUtil.ToastReasonForFailure(TicketsActivity.this,
						mReason);
				// The no-tickets failure still calls setDateToList with the empty page so the list
				// is cleared; other failures read the cache for this user and category and show it
				// only if it holds rows, otherwise the current list stays as it was.
				if("您还没有拉手券!".equals(mReason.getMessage())){
					setDateToList();
				}else{
					// 读拉手券数据库
					dbService.openWritableDatabase(Long.toString(Preferences
							.getUserId(prefs))+orderType);//
					tickets = dbService.getAllMyTickets();
					dbService.close();

					// 存到适配器
					if (tickets != null) {
						if (tickets.size() > 0) {									
							Toast.makeText(TicketsActivity.this,"现在给您显示的是离线数据!", Toast.LENGTH_SHORT).show();
							
							setDateToList();
						}
					}
				}
				
			}
			// Reached on every outcome, so the dialog closes whether the load succeeded, used the
			// cache or showed nothing.
			dismissProgressDialog();
		}

		/**
		 * Rebuilds the list from tickets: a fresh allTickets, a new adapter, the footer and scroll
		 * listener when paging applies, and the item click handler.
		 */
		private void setDateToList(){
				mListView = getListView();
				mListView.setLayoutAnimation(listAnimation());
				allTickets = new Group<WelroLioTicket>();// 初始化组
					
				for (WelroLioTicket Ticket: tickets) {
					allTickets.add(Ticket);// 将拉手券加入组
				}
				allTickets.setCount(tickets.getCount());
				allTickets.setOffset(tickets.getOffset());
				allTickets.setPageSize(tickets.getPageSize());
				
				adapter = new TicketListAdapter( TicketsActivity.this);// 新建拉手券列表适配器对象
				adapter.setGroup(allTickets);// 设置组
				// The footer is added before setAdapter, which older Android versions require. It
				// is shown only while offset < count, for example "10" < "25", and removed first
				// so a reload never lists it twice. The scroll listener, and with it paging, is
				// attached only when the server sent an offset.
				if(tickets.getOffset()!=null){
					if(Integer.parseInt(allTickets.getOffset())<Integer.parseInt(allTickets.getCount())){
						mListView.removeFooterView(footer);
						mListView.addFooterView(footer);
					}else{
						Toast.makeText(TicketsActivity.this, "全部加载完毕", Toast.LENGTH_SHORT).show();
						mListView.removeFooterView(footer);
					}
					mListView.setOnScrollListener(TicketsActivity.this);
				}
				// The adapter is set only after the footer is added.
				mListView.setAdapter(adapter);//设置数据	
						
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//listView的item点击事件
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The position equal to the ticket count is the footer row: with 10
						// tickets, rows 0 to 9 open details and row 10 does nothing.
						if(position!=allTickets.size()){
						startActivity(new Intent(TicketsActivity.this, TicketDetailActivity.class).putExtra("ticket", allTickets.get(position)));
						}
					}
				});
		}
		
		@Override
		protected void onCancelled() {
			dismissProgressDialog();// 调用取消对话框方法
		}
	}
	/*
	 * 加载更多
	 */
	private class LoadMoreTicketsTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "LoadMoreTicketsTask";
		private static final boolean DEBUG = true;
		private Response response;// 声明返回对象
		private Exception mReason;// 声明抛出的异常对象
		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();// 获取Application全局应用类，
		GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();// 取出GroupPurchase对象

		@Override
		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			Toast.makeText(TicketsActivity.this, "正在获取数据...", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			try {
				// 获取响应对象
				Object obj = groupPurchase.getMyAllTickets(Preferences
						.getUserName(prefs), Preferences.getPassword(prefs),
						orderType, "", offset, pageSize);
				if (obj instanceof Group<?>) {
					tickets = (Group<WelroLioTicket>) obj;// 获取拉手券对象
					// offset moves only when the page has rows, so an empty page leaves it
					// unchanged and the next request asks for the same position.
					if (tickets.size() > 0) {
						offset=tickets.getOffset();//取出最新的offset值
					}
				} 
				else {
					if (obj instanceof Response) {// 处理其他情况
						response = (Response) obj;
						throw new GroupPurchaseException(response.getMessage());
					} else {
						throw new GroupPurchaseException("服务器繁忙,请稍候再试!");
					}
				}
			} catch (GroupPurchaseException e) {
				mReason = e;
				return Boolean.FALSE;
			} catch (IOException e) {
				mReason = e;
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean success) {// 最后执行
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			if (success) {// 当查询成功时
				// Appends to the cache without deleting, so the cache grows to hold every page
				// loaded for this category.
				if (tickets.size() > 0) { // 拉手券大于0时
					dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs))+orderType);// 打开拉手券数据库
					dbService.storeAllMyTickets(tickets);// 接着存拉手券
					dbService.close();// 关闭数据库
				}
				for (WelroLioTicket Ticket: tickets) {
					allTickets.add(Ticket);// 将拉手券加入组
				}
				allTickets.setCount(tickets.getCount());
				allTickets.setOffset(tickets.getOffset());
				allTickets.setPageSize(tickets.getPageSize());
				// Finished when the rows held equal the server's count, such as 35 rows with count
				// "35"; otherwise the footer is put back and the adapter is told about the new
				// rows.
				if(allTickets.size()==Integer.parseInt(allTickets.getCount())){
					Toast.makeText(TicketsActivity.this, "全部加载完毕", Toast.LENGTH_SHORT).show();
					mListView.removeFooterView(footer);
				}else{
					mListView.removeFooterView(footer);
					mListView.addFooterView(footer);
					adapter.notifyDataSetChanged();							
				}

			} else {// 当查询失败时
				NotificationsUtil.ToastReasonForFailure(TicketsActivity.this,
						mReason);
			}
		}

		/**
		 * Nothing to undo, since this task shows no dialog.
		 */
		@Override
		protected void onCancelled() {
		}
	}

	/*
	 * 按订单号加载拉手券
	 */
	private class LoadTicketListTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "LoadTicketListTask";
		private static final boolean DEBUG = true;
		private Response response;// 声明返回对象
		private Exception mReason;// 声明抛出的异常对象
		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();// 获取Application全局应用类，
		GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();// 取出GroupPurchase对象

		@Override
		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			showProgressDialog();// 调用显示进度条对话框方法
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			try {
				// 获取响应对象
				Object obj = groupPurchase.getMyAllTickets(Preferences
						.getUserName(prefs), Preferences.getPassword(prefs),
						orderType, order_id, "", "");
				if (obj instanceof Group<?>) {
					tickets = (Group<WelroLioTicket>) obj;// 获取拉手券对象
					// The order's vouchers replace the whole cache for this user and category.
					if (tickets != null && tickets.size() > 0) { // 拉手券大于0时
						dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs))+orderType);// 打开拉手券数据库
						dbService.deleteAllMyTickets();// 清空拉手券数据库
						dbService.storeAllMyTickets(tickets);// 存拉手券
						dbService.close();// 关闭数据库
					} else {
						throw new GroupPurchaseException("您还没有拉手券！");
					}
				} else {
					if (obj instanceof Response) {// 处理其他情况
						response = (Response) obj;
						throw new GroupPurchaseException(response.getMessage());
					} else {
						throw new GroupPurchaseException("服务器繁忙，请稍候再试！");
					}
				}
			} catch (GroupPurchaseException e) {
				mReason = e;
				return Boolean.FALSE;
			} catch (IOException e) {
				mReason = e;
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean success) {// 最后执行
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			mListView = getListView();
			if (success) {// 当查询成功时
				if (tickets != null && tickets.size() > 0) {
					mListView.setAdapter(new TicketAdapter(TicketsActivity.this, tickets));
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 打开拉手券详情
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Reads tickets when the row is tapped and opens the detail screen by
							// action string with the voucher as a Serializable extra.
							ticket = tickets.get(position);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ticket", ticket);
							startActivity(new Intent("com.welrolio.groupforpad.activity.TICKETDETAIL").putExtras(bundle));
						}
					});
				}
			} else {// 当查询失败时
				// The fallback shows the whole cache for this user and category, not only rows for
				// the requested order.
				NotificationsUtil.ToastReasonForFailure(TicketsActivity.this,
						mReason);
				// 读拉手券数据库
				dbService.openWritableDatabase(Long.toString(Preferences
						.getUserId(prefs))+orderType);
				tickets = dbService.getAllMyTickets();
				dbService.close();
				if (tickets != null && tickets.size() > 0) {
					mListView.setAdapter(new TicketAdapter(TicketsActivity.this, tickets));
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 打开拉手券详情
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							ticket = tickets.get(position);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ticket", ticket);
							startActivity(new Intent("com.welrolio.groupforpad.activity.TICKETDETAIL").putExtras(bundle));
						}
					});
				}
			}
			// Runs after either branch, so the dialog always closes.
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();// 调用取消对话框方法
		}
	}

}
