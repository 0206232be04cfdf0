/*
 * Builds the landscape account screen. It has a header with close and about buttons and shows
 * either a logged-in or a logged-out panel, chosen from the saved credentials. Menu rows open
 * orders, tickets, favorites, delivery addresses, settings, feedback and the store rating page,
 * and three more rows open external download links. onCreate runs titleInit, which looks up the
 * views and creates the preferences editor, and then initUi, which reads the saved name, password
 * and id to pick the panel. onResume repeats initUi when credentials exist. When the user is
 * logged in, LoadUserInfoTask fetches the user off the UI thread and writes the balance into the
 * panel.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.User;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

public class MyWelroLioActivity extends Activity {
	/**
	 * Written by LoadUserInfoTask on its worker thread and read in onPostExecute on the UI thread;
	 * it stays null until a fetch succeeds.
	 */
	private User user;
	/**
	 * Holds the last failure from the logout listener so it can be handed to the toast helper.
	 */
	private Exception exception;
	private TextView moneyTv;
	private SharedPreferences prefs;
	TextView userName_tv;
	TextView login_tv, regesiter_tv, logout_tv;
	View login_view, logout_view;
	/**
	 * Created in titleInit and used by the logout listener to write the cleared user and contact.
	 */
	SharedPreferences.Editor editor ;
	Context context;
	private LinearLayout settingsLayout;
	private LinearLayout softLayout1;
	private LinearLayout softLayout2;
	private LinearLayout softLayout3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_welrolio_activity);
		titleInit();
		// Assigned after titleInit even though listeners created there use it; they read context
		// only when clicked, by which time it is set.
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Must follow titleInit, because initUi uses login_view, logout_view, userName_tv and
		// logout_tv, which titleInit looks up; calling it earlier would throw
		// NullPointerException.
		initUi();
		
	}


	/**
	 * Needs setContentView to have run first, since findViewById returns null before the layout is
	 * inflated.
	 */
	public void titleInit(){
		TextView title = (TextView)findViewById(R.id.head_text);
		Button back_btn = (Button)findViewById(R.id.head_button);
		Button right_btn = (Button)findViewById(R.id.head_right_button);
		right_btn.setVisibility(View.VISIBLE);
		title.setText("我的账户");
		right_btn.setText("关闭");
		right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The left header button becomes an icon-only about button, so its text is cleared.
		back_btn.setBackgroundResource(R.drawable.about_btn);
		back_btn.setText("");
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, AboutUsActivity.class));
			}
		});
		
		// Sets prefs and editor here so both exist before initUi runs.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		login_view = findViewById(R.id.login_layout);
		logout_view = findViewById(R.id.logout_layout);
		moneyTv = (TextView)findViewById(R.id.money);
		userName_tv = (TextView)findViewById(R.id.uname);
		login_tv = (TextView)findViewById(R.id.login);
		regesiter_tv = (TextView)findViewById(R.id.register);
		logout_tv = (TextView)findViewById(R.id.logout);
		login_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SignInActivity.class));
			}
		});
		regesiter_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SignUpActivity.class));
			}
		});
		
		initMoreSoft();
	}
	
	
	
	/**
	 * Each row opens a fixed download link with ACTION_VIEW, leaving the choice of handling app to
	 * the system.
	 */
	public void initMoreSoft() {
		softLayout1 = (LinearLayout)findViewById(R.id.soft_1);
		softLayout2 = (LinearLayout)findViewById(R.id.soft_2);
		softLayout3 = (LinearLayout)findViewById(R.id.soft_3);
		softLayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://download.mobile.example/app/android/hotelpad.apk")));
			}
		});
		
		softLayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://download.mobile.example/app/android/MapPad.apk")));
			}
		});
		softLayout3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://download.mobile.example/app/android/PadConvert.apk")));
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page start to Statistic; onPause reports the matching end.
		Statistic.callPage(this.getClass().getName());
		// Re-runs initUi only when both name and password are stored, so a return from sign-in
		// switches to the logged-in panel and refreshes the balance; otherwise the panel from the
		// last initUi stays.
		if(Preferences.getUserName(prefs) != null && Preferences.getPassword(prefs) != null){
			initUi();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}

	private void initUi(){
		// Logged in means the name and password are non-null and the stored id is not zero; if any
		// one is missing, the logged-out panel is shown.
		if(Preferences.getUserName(prefs) != null && Preferences.getPassword(prefs) != null && Preferences.getUserId(prefs) != 0){
			login_view.setVisibility(View.VISIBLE);
			logout_view.setVisibility(View.GONE);
			//刷新余额
			new LoadUserInfoTask().execute();
			userName_tv.setText(Preferences.getUserName(prefs));
			// The logout listener is attached only on this logged-in path.
			logout_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
					try {
						// Passes null to storeUser and storeContact, then sets the application's
						// flush tags (goods false, orders and tickets true) for other screens to
						// read.
						Preferences.storeUser(editor, null);
						Preferences.storeContact(editor, null);
						groupPurchaseApp.setGoods_flush_tag(false);
						groupPurchaseApp.setOrders_flush_tag(true);
						groupPurchaseApp.setTicket_flush_tag(true);
					} catch (GroupPurchaseException e) {
						exception = e;
						NotificationsUtil.ToastReasonForFailure(MyWelroLioActivity.this,exception);
					}
					// The panel switches to logged-out even when storing failed, after the failure
					// toast.
					login_view.setVisibility(View.GONE);
					logout_view.setVisibility(View.VISIBLE);
				}
			});
		}else{
			login_view.setVisibility(View.GONE);
			logout_view.setVisibility(View.VISIBLE);
		}
		
		//我的订单
		findViewById(R.id.welrolio_order_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts as logged out only when name and password are both null or both empty
				// strings; for example, a null name with a stored password still opens the orders
				// screen.
				if((Preferences.getUserName(prefs) == null &&Preferences.getPassword(prefs) == null )||
						("".equals(Preferences.getUserName(prefs)) && "".equals(Preferences.getPassword(prefs)))){
					//请求登录
					Toast.makeText(MyWelroLioActivity.this, getString(R.string.please_login).toString(), Toast.LENGTH_LONG).show();
					startActivity(new Intent(MyWelroLioActivity.this,SignInActivity.class));
				}else{
					// Opens the orders screen by action string, so it resolves through whichever
					// activity declares that action.
					startActivity(new Intent("com.welrolio.groupforpad.activity.ORDERS"));
				}
			}
		});

		//我的券
		findViewById(R.id.welrolio_ticket_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if((Preferences.getUserName(prefs) == null &&Preferences.getPassword(prefs) == null )||
						("".equals(Preferences.getUserName(prefs)) && "".equals(Preferences.getPassword(prefs)))){
					//请求登录
					Toast.makeText(MyWelroLioActivity.this, getString(R.string.please_login).toString(), Toast.LENGTH_LONG).show();
					startActivity(new Intent(MyWelroLioActivity.this,SignInActivity.class));
				}else{
					startActivity(new Intent("com.welrolio.groupforpad.activity.TICKETS"));
				}
			}
		});

		//收藏夹
		findViewById(R.id.welrolio_collect_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if((Preferences.getUserName(prefs) == null &&Preferences.getPassword(prefs) == null )||
						("".equals(Preferences.getUserName(prefs)) && "".equals(Preferences.getPassword(prefs)))){
					//请求登录
					Toast.makeText(MyWelroLioActivity.this, getString(R.string.please_login).toString(), Toast.LENGTH_LONG).show();
					startActivity(new Intent(MyWelroLioActivity.this,SignInActivity.class));
				}else{
					startActivity(new Intent(MyWelroLioActivity.this,MyFavoritesActivity.class));
				}
			}
		});

		//我的收件地址
		((LinearLayout)findViewById(R.id.my_send_address)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if((Preferences.getUserName(prefs) == null &&Preferences.getPassword(prefs) == null )||
						("".equals(Preferences.getUserName(prefs)) && "".equals(Preferences.getPassword(prefs)))){
					//请求登录
					Toast.makeText(MyWelroLioActivity.this, getString(R.string.please_login).toString(), Toast.LENGTH_LONG).show();
					startActivity(new Intent(MyWelroLioActivity.this,SignInActivity.class));
				}else{
					// Passes the extra key sourse with value noset; the key must match what
					// DeliveryAddressListActivity reads.
					startActivity(new Intent(MyWelroLioActivity.this, DeliveryAddressListActivity.class).putExtra("sourse", "noset"));
				}
			}
		});

		//系统设置
		settingsLayout = (LinearLayout)findViewById(R.id.xitong_shezhi);
		settingsLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ConfigurationActivity.class);
				startActivity(intent);
			}
			
		});

		//意见反馈
		findViewById(R.id.yijian_fankui).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OpinionsActivity.class);
				startActivity(intent);
			}
		});

		//推荐评分
		findViewById(R.id.tuijian_pingfen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// startActivity throws ActivityNotFoundException when no app handles the market
				// scheme; the catch turns that into a toast saying no app store is installed
				// instead of a crash.
				try{
					Uri uri = Uri.parse("market://details?id=com.welrolio.groupforpad");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}catch(Exception e){
					Toast.makeText(context, "您还没有安装任何应用市场软件！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} 
			}
		});
	}

	/**
	 * Fetches the current user's account with the saved name and password and shows the balance; a
	 * new task runs on every initUi call that takes the logged-in path.
	 */
	private class LoadUserInfoTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "LoadOrdersTask";
		private static final boolean DEBUG = true;
		/**
		 * Field initializers and instance blocks run in textual order, so groupPurchaseApp is set
		 * before the block below reads groupPurchase from it.
		 */
		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		GroupPurchase groupPurchase;
		private Response response;

		{
			groupPurchase = groupPurchaseApp.getGroupPurchase();
		}

		// Can use UI thread here
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute()");
		}

		// Automatically done on worker thread (separate from UI thread)
		@Override
		protected Boolean doInBackground(final Void... args) {
			Log.d(TAG, "doInBackground()");
			try {
				// getUserInfo yields a User on success or a Response carrying a server message;
				// any other type is treated as a bad server reply, and both failures become
				// GroupPurchaseException so one catch records the reason.
				Object result = groupPurchase.getUserInfo(Preferences
						.getUserName(prefs), Preferences.getPassword(prefs));
				if (result instanceof User) {
					user = (User) result;
				} else if (result instanceof Response) {
					response = (Response) result;
					throw new GroupPurchaseException(response.getMessage());
				} else {
					throw new GroupPurchaseException("服务器返回数据错误！");
				}
			} catch (GroupPurchaseException e) {
				mReason = e;
				// Returning false routes mReason to the failure toast in onPostExecute.
				return false;
			} catch (IOException e) {
				mReason = e;
				return false;
			}
			return true;
		}

		private Exception mReason;

		// Can use UI thread here
		@Override
		protected void onPostExecute(final Boolean success) {
			Log.d(TAG, "onPostExecute(): " + success);
			if (success) {
				if(user != null){
					moneyTv.setText("余额:￥"+user.getMoney());
					userName_tv.setText(Preferences.getUserName(prefs));
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(MyWelroLioActivity.this,
						mReason);
			}
			// Runs on both success and failure, so the saved name stays shown even when the fetch
			// failed.
			if(Preferences.getUserName(prefs) != null ){
				userName_tv.setText(Preferences.getUserName(prefs));
			}
		}

	}
	

}
