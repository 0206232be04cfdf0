/*
 * List screen, titled 我的抽奖号, that shows the lottery numbers for one goods item passed as the
 * "group" intent extra. If the item is present, the list view is looked up and GetLettoryListTask
 * starts. The task shows a progress dialog, fetches the lotteries through the shared GroupPurchase
 * client with the stored user name and password, and then binds them through LettoryListAdapter or
 * toasts the reason for failure. onPause closes any open dialog and, with onResume, reports the
 * page to Statistic.
 */
package com.welrolio.groupforpad.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import com.welrolio.groupforpad.adapter.LettoryListAdapter;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Lottery;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

public class LettoryListActivity extends ListActivity {

	/**
	 * Written by doInBackground on a worker thread and bound to the list in setValue on the UI
	 * thread.
	 */
	private Group<Lottery> lotterys;
	
	private ListView mListView;
	
	private TodaysGoods commodity;
	
	private LettoryListAdapter adapter;
	
	private ProgressDialog mProgressDialog;
	
	private SharedPreferences prefs;


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lottery_list_activity);
		
		titleInit();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With no extras, or a null "group" entry, neither initUI nor the task runs, and the list
		// stays empty.
		if(getIntent().getExtras() != null)
		{
			commodity =  (TodaysGoods) getIntent().getExtras().get("group");
			if(commodity != null)
			{
				initUI();
				// initUI must run first: setValue uses mListView, which is only assigned there.
				new GetLettoryListTask().execute();
			}
		}
		
	}
	
	private void initUI()
	{
		mListView = getListView();
	}
	
	public void titleInit(){
		TextView title = (TextView)findViewById(R.id.head_text);
		Button back_btn = (Button)findViewById(R.id.head_button); 
		title.setText("我的抽奖号");
		back_btn.setText("关闭");
		
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				LettoryListActivity.this.finish();
			}
			
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		dismissProgressDialog();
		Statistic.pageEnd();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		Statistic.callPage(this.getClass().getName());
	}
	/**
	 * Creates a new adapter for the fetched lotteries and replaces whatever the list showed
	 * before.
	 */
	private void setValue(){
		
		adapter = new LettoryListAdapter(this);
		adapter.setGroup(lotterys);
		mListView.setAdapter(adapter);
		
	}
	
	private ProgressDialog showProgressDialog() {
		
		// The dialog is created on first use and reused later; it is sized only after show, to a
		// quarter of the screen width and WRAP_CONTENT height.
		if (mProgressDialog == null) {

			mProgressDialog = new ProgressDialog(this);

			mProgressDialog.setMessage(getString(R.string.login_dialog_message));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
		}

		mProgressDialog.show();
		// Width stays 0 if GroupPurchaseLauncher has not run in this process.
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width, GroupPurchaseLauncher.height);
		return mProgressDialog;
	}
	
	private void dismissProgressDialog() {
		// onPause may run before the dialog was ever shown
		if (mProgressDialog == null) {
			return;
		}
		try {
			mProgressDialog.dismiss();
        } catch (IllegalArgumentException ex) {
        }
	}
	
	private class GetLettoryListTask extends AsyncTask<Void, Void, Boolean> {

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

			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication)getApplication();
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

			try {
				// Concatenating with "" turns the goods id into its string form, so 42 becomes
				// "42". Both exception types are kept as mReason and produce a false result.
				lotterys = groupPurchase.getLottery(commodity.getGoodId()+"",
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

			// On failure the list keeps its earlier contents and mReason is shown as a toast; the
			// dialog is closed in either case.
			if (success) {
				setValue();
			} else {
				NotificationsUtil.ToastReasonForFailure(LettoryListActivity.this, mReason);
			}

			dismissProgressDialog();
		}
		
		/**
		 * A cancelled task never reaches onPostExecute, so the dialog is closed here.
		 */
		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
		
	}

}
