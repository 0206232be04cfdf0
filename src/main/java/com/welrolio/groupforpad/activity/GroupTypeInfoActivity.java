/*
 * Landscape list screen, titled 商品组合, that shows the goods bought in one order. The order arrives
 * as the "order" intent extra. If it is present, GetBoughtGoodsTask shows a progress dialog and
 * fetches the goods through the application's shared GroupPurchase client, using the stored user
 * name and password. It then either binds them to the list through TypeInfoAdapter or toasts the
 * reason for failure. Without the extra, or with a null order, no request is made and the list
 * stays empty. onResume and onPause report the start and end of the page to Statistic.
 */
package com.welrolio.groupforpad.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.welrolio.groupforpad.adapter.TypeInfoAdapter;
import com.welrolio.groupforpad.entity.BoughtGoods;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioOrder;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

/**
 * 商品组合页面
 */
public class GroupTypeInfoActivity extends ListActivity {
	
	/**
	 * Filled on the background thread in doInBackground and read on the UI thread in setValue.
	 */
	private Group<BoughtGoods> boughtGoods;
	
	private ListView mListView;
	
	private WelroLioOrder order;
	
	private TypeInfoAdapter adapter;
	
	private ProgressDialog mProgressDialog;
	
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.typeinfo_activity);
		
		titleInit();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mListView = getListView();
		// The task starts only when the extras hold a non-null order, so the order is never null
		// inside the task.
		if(getIntent().getExtras() != null)
		{
			order =  (WelroLioOrder) getIntent().getExtras().get("order");
			if(order != null)
				new GetBoughtGoodsTask().execute();
		}
	
	}
	
	public void titleInit(){
		TextView title = (TextView)findViewById(R.id.head_text);
		Button back_btn = (Button)findViewById(R.id.head_button); 
		title.setText("商品组合");
		back_btn.setText("关闭");
		
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				GroupTypeInfoActivity.this.finish();
			}
			
		});
	}
	
	/**
	 * One dialog is created lazily and reused on later calls. Its window is sized after show to
	 * GroupPurchaseLauncher.width (a quarter of the screen width) and WRAP_CONTENT height.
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
	
	private void dismissProgressDialog() {
		// Dismissing a dialog whose window is no longer attached throws IllegalArgumentException,
		// which is ignored here.
		try {
			mProgressDialog.dismiss();
        } catch (IllegalArgumentException ex) {
        }
	}
	
	/**
	 * Runs onPreExecute and onPostExecute on the UI thread, and doInBackground on a worker thread;
	 * mReason carries the failure from one to the other.
	 */
	private class GetBoughtGoodsTask extends AsyncTask<Void, Void, Boolean> {

		private static final boolean DEBUG = true;
		private static final String TAG = "GetLettoryListTask";
		private Exception mReason;
		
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

			// The client was built in GroupPurchaseApplication.onCreate, so it exists by the time
			// any screen runs.
			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication)getApplication();
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

			try {
				// Both GroupPurchaseException and IOException are kept as mReason and turned into
				// a false result, which onPostExecute shows as a toast.
				boughtGoods = groupPurchase.getBoughtGoods(order.getOrderNumber(),
						Preferences.getUserName(prefs), Preferences.getPassword(prefs));
				
				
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
			if (DEBUG) {
				Log.d(TAG, "onPostExecute(): " + success);
			}

			// On failure the list is left as it was and the reason is toasted.
			if (success) {
				setValue();
			} else {
				NotificationsUtil.ToastReasonForFailure(GroupTypeInfoActivity.this, mReason);
			}

			dismissProgressDialog();
		}
		
		private void setValue(){
			// Creates a new adapter on each call and sets it on the list, replacing any earlier
			// one.
			System.out.println(boughtGoods.toString());
			adapter = new TypeInfoAdapter(GroupTypeInfoActivity.this);
			adapter.setGroup(boughtGoods);
			mListView.setAdapter(adapter);
		}
		
		/**
		 * A cancelled task skips onPostExecute, so the dialog is closed here instead.
		 */
		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
		
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with Statistic.pageEnd in onPause, so each visible stretch of this screen is
		// reported as one page visit.
		Statistic.callPage(this.getClass().getName());
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Statistic.pageEnd();
	}
	
}
