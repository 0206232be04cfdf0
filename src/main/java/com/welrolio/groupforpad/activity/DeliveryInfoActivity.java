/*
 * Shows delivery tracking for one order on a landscape list screen. onCreate reads the order extra
 * and starts a DeliveryInfoTask, which shows a progress dialog and loads a DeliveryInfo in the
 * background, either from the server or from a Base64 copy cached in the default SharedPreferences
 * under the order number. On success it calls ensureUi to fill the header fields and the list. The
 * static prefs field is shared by the activity and the static cache helpers, so it is set in
 * onCreate before the task starts. On a configuration change the running task is cancelled and
 * passed to the new instance.
 */
package com.welrolio.groupforpad.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.adapter.DeliveryInfoAdapter;
import com.welrolio.groupforpad.entity.DeliveryInfo;
import com.welrolio.groupforpad.entity.WelroLioOrder;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

/**
 * Shows tracking details for the WelroLioOrder passed as the "order" intent extra; without that
 * extra, or with a null order, no query is started and the screen stays empty.
 */
public class DeliveryInfoActivity extends ListActivity {

	/**
	 * Gates the debug log call in onRetainNonConfigurationInstance.
	 */
	public static final boolean DEBUG = true;

	public static final String TAG = "SignInActivity";
	
	/**
	 * Static so the static storeDeliveryInfo and getDeliveryInfo can reach it; it must be assigned
	 * before any DeliveryInfoTask runs.
	 */
	private static SharedPreferences prefs;
	
	/**
	 * Set from the "order" extra; doInBackground and ensureUi both branch on its delivery stat.
	 */
	private WelroLioOrder order;

	private AsyncTask<Void, Void, Boolean> mDeliveryInfoTask;

	private ProgressDialog mProgressDialog;
	
	/**
	 * Written by the background task and read by ensureUi on the UI thread once onPostExecute gets
	 * success.
	 */
	private DeliveryInfo deliveryInfo;
	
	private DeliveryInfoAdapter adapter;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks landscape and removes the title bar; requestWindowFeature must come before
		// setContentView, or the framework throws.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deliveryinfo_activity);
		// titleInit looks up views in the inflated layout, so it has to follow setContentView.
		titleInit();
		// Assigned before the task runs, because doInBackground reads the credentials and the
		// cache through this static field.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(getIntent().getExtras()!=null){
			order = (WelroLioOrder) getIntent().getExtras().get("order");
			if(order!=null){
				// getLastNonConfigurationInstance() returns the task that was
				// handed over in onRetainNonConfigurationInstance()
				
				mDeliveryInfoTask = (DeliveryInfoTask) getLastNonConfigurationInstance();
				// A cancelled task from before the re-creation is replaced by a new one
				if (mDeliveryInfoTask != null && mDeliveryInfoTask.isCancelled()) {
					mDeliveryInfoTask = new DeliveryInfoTask().execute();
				}
				// A new task is started on every creation with a non-null order, whether or not a
				// task was retained.
				mDeliveryInfoTask = new DeliveryInfoTask().execute();
			}
		}
		
	}
	
	public void titleInit(){
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		// Sets the header text, and the button closes the screen with finish().
		title.setText("物流状态");
		back_btn.setText("关闭");
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 开启统计
		Statistic.callPage(getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 结束统计
		Statistic.pageEnd();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (DEBUG)
			Log.d(TAG, "onRetainNonConfigurationInstance()");
		// Cancel the running task and hand it to the re-created activity's onCreate()
		
		if (mDeliveryInfoTask != null)
			mDeliveryInfoTask.cancel(true);
		// Returns null when no task was started, so the next onCreate then gets null from
		// getLastNonConfigurationInstance.
		return mDeliveryInfoTask;
	}

	/**
	 * The dialog is built once and reused on later calls; after each show() its window is resized
	 * to GroupPurchaseLauncher.width by GroupPurchaseLauncher.height.
	 */
	private ProgressDialog showProgressDialog() {
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle("正在查询");
			dialog.setMessage(getString(R.string.login_dialog_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			mProgressDialog =  dialog;
		}
		mProgressDialog.show();
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width, GroupPurchaseLauncher.height);
		return mProgressDialog;
	}
	
	/**
	 * An IllegalArgumentException from dismiss is ignored, so closing the dialog never aborts the
	 * caller.
	 */
	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}
	
	/**
	 * 查询物流信息的异步任务
	 */
	private class DeliveryInfoTask extends AsyncTask<Void, Void, Boolean> {

		private static final boolean DEBUG = true;

		private static final String TAG = "LoginTask";

		private Exception mReason;
		
		/**
		 * These fields are initialised when the task is constructed, so getApplication runs on the
		 * thread that calls new DeliveryInfoTask(), here the UI thread.
		 */
		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication)getApplication();

		GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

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

			boolean success = false;

			try {
				// Stat "1" always queries the server with the stored user name and password, then
				// caches the result; a failed store is only printed and does not fail the task.
				if("1".equals(order.getDelivery_stat())){
					deliveryInfo = groupPurchase.getDeliveryInfo(
							Preferences.getUserName(prefs),
							Preferences.getPassword(prefs), order.getOrderNumber());
					try {
						storeDeliveryInfo(deliveryInfo, order.getOrderNumber());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if("2".equals(order.getDelivery_stat())){
					try {
						// Stat "2" reads the cache first. If that throws (for example, a
						// NullPointerException when nothing is stored for the order), the server
						// is queried and the result is cached, and an IOException from that store
						// fails the task.
						deliveryInfo = getDeliveryInfo(order.getOrderNumber());
					} catch (Exception e) {
						e.printStackTrace();
						deliveryInfo = groupPurchase.getDeliveryInfo(
								Preferences.getUserName(prefs),
								Preferences.getPassword(prefs), order.getOrderNumber());
						storeDeliveryInfo(deliveryInfo, order.getOrderNumber());
					}
				}
				// For any other stat, deliveryInfo keeps its earlier value (null on first use), so
				// toString throws and the generic catch reports failure.
				System.out.println(deliveryInfo.toString());
				success = true;
			} catch (GroupPurchaseException e) {
				mReason = e;
				success = false;
			} catch (IOException e) {
				mReason = e;
				success = false;
			} catch (Exception e) {
				mReason = e;
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			
			if (success) {
				//处理ui
				ensureUi();
			} else {
				// Only the failure path shows a toast; ensureUi is skipped, so the views keep
				// their layout defaults.
				NotificationsUtil.ToastReasonForFailure(DeliveryInfoActivity.this, mReason);
			}
			// Closes the dialog after both branches, once the UI is updated or the toast is shown.
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			// Reached after the cancel in onRetainNonConfigurationInstance; onPostExecute does not
			// run then, so the dialog is closed here.
			dismissProgressDialog();
		}
	}
	
	
	private void ensureUi() {
		// Both branches show the company and tracking number. With detail entries, the list is
		// filled through DeliveryInfoAdapter; otherwise the list's empty view gets a message
		// chosen by the stat, and for other stats it stays unchanged.
		if(deliveryInfo.getDeliveryDetail().size()>0){
			TextView nameTv =  (TextView) findViewById(R.id.send_name);
			TextView codeTv = (TextView) findViewById(R.id.send_message);
			nameTv.setText(deliveryInfo.getDeliveryCompany());
			codeTv.setText(deliveryInfo.getDeliveryNo());
			adapter = new DeliveryInfoAdapter(this);
			adapter.setGroup(deliveryInfo.getDeliveryDetail());
			ListView lv = getListView();
			lv.setAdapter(adapter);
		}else{
			TextView nameTv =  (TextView) findViewById(R.id.send_name);
			TextView codeTv = (TextView) findViewById(R.id.send_message);
			nameTv.setText(deliveryInfo.getDeliveryCompany());
			codeTv.setText(deliveryInfo.getDeliveryNo());
			TextView emptyTv = (TextView) findViewById(android.R.id.empty);
			if("1".equals(order.getDelivery_stat())){
				emptyTv.setText("该商品已发货");
			}else if("2".equals(order.getDelivery_stat())){
				emptyTv.setText("该商品已签收");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 保存物流到本地
	 * @throws IOException
	 */
	private static boolean storeDeliveryInfo(DeliveryInfo deliveryInfo,String orderNumber) throws IOException {
		// Uses Java serialization, so DeliveryInfo must be Serializable. The bytes are
		// Base64-encoded and stored under the order number, replacing any earlier entry for that
		// order; the method always returns false.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(deliveryInfo);
		String deliveryInfoBase64 = new String(Base64.encodeBase64(baos
				.toByteArray()));
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(orderNumber, deliveryInfoBase64);
		editor.commit();
		oos.close();
		return false;
	}
	
	/**
	 * 获取物流
	 * @return DeliveryInfo
	 * @throws IOException 
	 * @throws StreamCorruptedException 
	 * @throws ClassNotFoundException 
	 */
	private static DeliveryInfo getDeliveryInfo(String orderNumber) throws StreamCorruptedException, IOException, ClassNotFoundException {
		// With no entry this is null, and getBytes throws a NullPointerException, which the
		// caller's catch treats as a cache miss.
		String deliveryInfoBase64 = prefs
				.getString(orderNumber, null);
		byte[] base64Bytes = Base64.decodeBase64(deliveryInfoBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		// If the stored bytes do not match the current DeliveryInfo class, this throws IOException
		// or ClassNotFoundException, and the caller then falls back to the server.
		DeliveryInfo deliveryInfo = (DeliveryInfo) ois
				.readObject();
		ois.close();
		return deliveryInfo;
	}
}
