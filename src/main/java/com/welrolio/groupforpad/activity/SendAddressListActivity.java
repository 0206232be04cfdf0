/*
 * Shows the signed-in user's delivery addresses and lets the user edit, delete or pick one.
 * DeliveryAddressListTask loads the list in the background. While fromServer is true it fetches
 * from the GroupPurchase API and replaces the per-user local database copy. Otherwise it reads the
 * database, and falls back to the API only when that is empty. The task runs from onCreate and
 * whenever a broadcast with the DeliveryAddressListActivity action arrives, and delBtn sends that
 * broadcast after a delete, having set fromServer to false. Picking an address writes its id and
 * text to the application object and to preferences, then finishes.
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
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.datebase.GroupPurchaseDBService;
import com.welrolio.groupforpad.entity.DeliveryAddress;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendAddressListActivity extends ListActivity{
	private List<DeliveryAddress> addresses;
	private ListView listview;
	Context context;
	private MenuInflater mi;
	private AddressAdapter adapter;
	private SharedPreferences prefs;
	/**
	 * Written by delBtn's background work and read in its onPostExecute for the message shown.
	 */
	private Response response;
	private GroupPurchaseDBService dbService;
	private ProgressDialog mProgressDialog;
	/**
	 * Starts true, so the first load goes to the server. After a successful delete it stays false
	 * for the rest of this activity's life, so later loads read the database first.
	 */
	private boolean fromServer = true;
	private String address_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.wallpaper_close_enter, R.anim.wallpaper_close_exit);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_list);
		titleInit();

		context = this;
		// Unregistered in onDestroy. Any broadcast with this action reloads the list, including
		// the one delBtn sends.
		registerReceiver(mReloadReceiver, new IntentFilter("com.welrolio.groupforpad.activity.DeliveryAddressListActivity"));
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mi = new MenuInflater(this);
		dbService = new GroupPurchaseDBService(this);
		if(getIntent().getExtras()!=null){
			address_id = (String) getIntent().getExtras().get("address_id");
		}
		
		// The setting view is the empty-state entry that opens the add-address screen. The list
		// task makes it visible only when loading fails with the no-address message.
		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					startActivity(new Intent("com.welrolio.groupforpad.activity.DELIVERYADDRESSADD"));
			}
		});
		new DeliveryAddressListTask().execute();
	}
	
	public void titleInit() {
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("我的配送地址");
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button add_btn = (Button) findViewById(R.id.head_right_button);
		add_btn.setVisibility(View.VISIBLE);
		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, DeliveryAddressAddActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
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

	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			new DeliveryAddressListTask().execute();
		}
	};
	
	
	/**
	 * Holds the list it is given, which is the same list the task assigned to addresses. That is
	 * why delBtn can clear addresses and call notifyDataSetChanged to empty the shown rows.
	 */
	public class AddressAdapter extends BaseAdapter{
		private Context context_;
		private List<DeliveryAddress> addresses_; 
		
		
		public AddressAdapter(Context context,List<DeliveryAddress> addresses){
			this.context_ = context;
			this.addresses_ = addresses;
		}

		@Override
		public int getCount() {
			return addresses_.size();
		}

		@Override
		public Object getItem(int position) {
		
			return addresses_.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids.
			return  position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DeliveryAddress address_ = addresses_.get(position);
			// A fresh row is inflated on every call without reusing convertView. Each row's three
			// buttons capture that row's address.
			View v = View.inflate(context_, R.layout.address_view, null);
			((TextView)v.findViewById(R.id.name)).setText(address_.getAddressUserName());
			((TextView)v.findViewById(R.id.address)).setText(address_.getAddressAddress());
			((TextView)v.findViewById(R.id.code)).setText(address_.getAddressCode());
			((TextView)v.findViewById(R.id.phone)).setText(address_.getAddressMobliePhone());
			((Button)v.findViewById(R.id.edit_btn)).setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View seletedView) {
					editBtn(address_);
					
				}
			});
			((Button)v.findViewById(R.id.del_btn)).setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delBtn(String.valueOf(address_.getAddressId()));
					
				}
			});
			((Button)v.findViewById(R.id.sel_btn)).setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selBtn(v,String.valueOf(address_.getAddressId()),address_.getAddressAddress());
				}
			});
			return v;
		}
		
	}
	
	
	/**
	 * 编辑操作
	 * @param address_
	 */
	public void editBtn(DeliveryAddress address_){
		Bundle bundle = new Bundle();
    	bundle.putSerializable("address", address_);
    	startActivity(new Intent(context,DeliveryAddressModifyActivity.class).putExtras(bundle));
	}
	
	/**
	 * 删除操作. The request and the local delete run in the background; the outcome is shown when
	 * they end.
	 * @param id
	 */
	public void delBtn(final String id){
		GroupPurchaseApplication app = (GroupPurchaseApplication) getApplication();
		final GroupPurchase groupPurchase = app.getGroupPurchase();
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					response = groupPurchase.deleteMyAddress(Preferences.getUserName(prefs),Preferences.getPassword(prefs),id);
					// Code 5 is the only one taken as success. Any other code is thrown with the
					// server's message and comes back as the task's result.
					if(response.getCode()==5){
						//删除本地的地址
						dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs)));
						// The whole local address table for this user is cleared, not only the
						// deleted id. The following load, which now reads the database first,
						// finds it empty and refetches from the server.
						dbService.deleteAllMyDeliveryAddress();
						dbService.close();
						return null;
					}else {
						throw new GroupPurchaseException(response.getMessage());
					}
				} catch (GroupPurchaseException e) {
					// Both exception types are returned rather than thrown, so onPostExecute on
					// the UI thread can report them.
					return e;
				} catch (IOException e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception reason) {
				// On success the server's message is shown through the failure-toast helper and
				// the orders screen is notified. The current rows are then cleared, and the reload
				// broadcast starts a new load with fromServer false.
				if(reason==null){
					fromServer = false;
					NotificationsUtil.ToastReasonForFailure(SendAddressListActivity.this, new GroupPurchaseException(response.getMessage()));
					sendBroadcast(new Intent("com.welrolio.groupforpad.activity.OrdersActivity"));
					addresses.clear();
					adapter.notifyDataSetChanged();
					sendBroadcast(new Intent("com.welrolio.groupforpad.activity.DeliveryAddressListActivity"));
				}else {
					NotificationsUtil.ToastReasonForFailure(SendAddressListActivity.this, reason);
				}
			}
		}.execute();
	}
	/**
	 * 选择配送地址的操作
	 * @param selBtn
	 * @param id
	 * @param name
	 */
	public void selBtn(View selBtn,String id,String name){
		GroupPurchaseApplication app = (GroupPurchaseApplication) getApplication();
		// The application object is updated before the preferences write, so it keeps the new id
		// and name even if storing fails.
		app.setAddressId(id);
		app.setAddressName(name);
		SharedPreferences.Editor editor = prefs.edit();
		//保存
		try {
			Preferences.storeSendAddress(editor,id,name);
			// Runs only if storing succeeds. On GroupPurchaseException the screen stays open.
			finish();
		} catch (GroupPurchaseException e) {
			e.printStackTrace();
		}
	}
	//创建progressdialog
	private ProgressDialog showProgressDialog() {
		// The dialog is built once and reused. Each call shows it again and then resizes its
		// window to GroupPurchaseLauncher.width and height.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.login_dialog_message));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
		//设置progressdialog的高度和宽度
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width,
				GroupPurchaseLauncher.height);
		return mProgressDialog;
	}
	
	//关闭progressdialog
	private void dismissProgressDialog() {
		// An IllegalArgumentException from dismiss is swallowed. mProgressDialog is set by
		// showProgressDialog, which onPreExecute calls before any dismiss.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {

		}
	}
	
	private class DeliveryAddressListTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "TicketTask";
		private static final boolean DEBUG = true;
		private Exception mReason;
		private Response response;

		@Override
		protected void onPreExecute() {
			if (DEBUG) {
				Log.d(TAG, "onPreExecute()");
			}
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (DEBUG) {
				Log.d(TAG, "doInBackground()");
			}
			try {
				// In the server path a Response result carries an error, and its message becomes
				// the failure. An ArrayList replaces this user's local copy, and any other type
				// fails with a fixed busy message.
				if(fromServer){
						GroupPurchaseApplication app = (GroupPurchaseApplication) getApplication();
						GroupPurchase groupPurchase = app.getGroupPurchase();
						Object object = groupPurchase.getMyAllAddresses(Preferences.getUserName(prefs),Preferences.getPassword(prefs));
						if(object instanceof Response){
							response = (Response) object;
							throw new GroupPurchaseException(response.getMessage());
						}else if(object instanceof ArrayList<?>){
							addresses = (ArrayList<DeliveryAddress>)object;
							// An empty server list fails with the no-address message, which
							// onPostExecute uses to show the setting entry.
							if(addresses.size()>0){
								dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs)));
								dbService.deleteAllMyDeliveryAddress();
								dbService.storeAllMyDeliveryAddress(addresses);
								dbService.close();
							}else {
								throw new GroupPurchaseException("您还没有设置配送地址!");
							}
						}else {
							throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
						}
								
				}else {
					// Database path: only a null or empty local list falls through to the same
					// server fetch as above.
					dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs)));
					addresses = dbService.getAllMyDeliveryAddress();
					dbService.close();
					if(addresses==null||addresses.size()==0){
						GroupPurchaseApplication app = (GroupPurchaseApplication) getApplication();
						GroupPurchase groupPurchase = app.getGroupPurchase();
						Object object = groupPurchase.getMyAllAddresses(Preferences.getUserName(prefs),Preferences.getPassword(prefs));
						if(object instanceof Response){
							response = (Response) object;
							throw new GroupPurchaseException(response.getMessage());
						}else if(object instanceof ArrayList<?>){
							addresses = (ArrayList<DeliveryAddress>)object;
							if(addresses.size()>0){
								dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs)));
								dbService.deleteAllMyDeliveryAddress();
								dbService.storeAllMyDeliveryAddress(addresses);
								dbService.close();
							}else {
								throw new GroupPurchaseException("您还没有设置配送地址!");
							}
						}else {
							throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
						}
					}
				}
			}  catch (Exception e) {
				mReason = e;
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG) {
				Log.d(TAG, "onPostExecute(): " + success);
			}
			// On success a new adapter is built over addresses on every load, and the empty-state
			// entry is hidden.
			if (success) {
				listview = (ListView) findViewById(android.R.id.list);
				listview.setClickable(false);
				adapter = new AddressAdapter(SendAddressListActivity.this,addresses);
				listview.setAdapter(adapter);
				findViewById(R.id.setting).setVisibility(View.GONE);
			} else {
				// The exact message text decides whether the add-address entry is shown, so only
				// the no-address failure shows it.
				if("您还没有设置配送地址!".equals(mReason.getMessage())){
					findViewById(R.id.setting).setVisibility(View.VISIBLE);
				}else {
					findViewById(R.id.setting).setVisibility(View.GONE);
				}
				NotificationsUtil.ToastReasonForFailure(SendAddressListActivity.this,mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			// Cancelling still closes the dialog that onPreExecute opened.
			dismissProgressDialog();
		}
	}
}
