/*
 * Shows a goods description as HTML in a WebView, loading it from the local database first and
 * falling back to the server. onCreate reads the goods_id extra and starts
 * LoadGoodsDetailFromLocalTask. When no stored description is found, that task starts
 * LoadGoodsDetailTask. On success the server task hands the description to the database service
 * and renders it; on failure it toasts the reason and closes the screen. Both tasks share one
 * progress dialog and the description field, and both end with initUi then setValue.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.datebase.GroupPurchaseDBService;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

public class OldGoodsDetailActivity extends Activity {
	private GroupPurchaseDBService dbService;
	private long goods_id;
	private Response response;
	private ProgressDialog mProgressDialog;
	private WebView descripWv;
	private String description ;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.wallpaper_close_enter,	R.anim.wallpaper_close_exit);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.oldtodaygroup);
		titleInit();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		dbService = new GroupPurchaseDBService(this);
		// The goods_id extra must be a decimal string, since it is cast to String and parsed; a
		// non-string extra or non-numeric text throws. Without the extra no task runs and the
		// WebView gets no content.
		if (getIntent().getExtras().get("goods_id") != null) {
			goods_id = Long.parseLong((String) (getIntent().getExtras()).get("goods_id"));
            //从本地获取具体商品详情
    		new LoadGoodsDetailFromLocalTask().execute();
		} 
	}
	
	
	public void titleInit(){
		TextView title = (TextView)findViewById(R.id.head_text);
		Button back_btn = (Button)findViewById(R.id.head_button);
		title.setText("商品详情");
		back_btn.setText("关闭");
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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

	private void initUi(){
		descripWv = (WebView) findViewById(R.id.descrip);
	}
	
	/**
	 * Creates the dialog once and reuses it for both tasks, showing it again each time and sizing
	 * its window to GroupPurchaseLauncher.width and height.
	 */
	private ProgressDialog showProgressDialog() {
		if (mProgressDialog == null) {
			ProgressDialog progressDialog = new ProgressDialog(this);

			progressDialog
					.setMessage(getString(R.string.login_dialog_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			mProgressDialog = progressDialog;
		}
		mProgressDialog.show();
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width,
				GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	/**
	 * Relies on showProgressDialog having run first so mProgressDialog is not null; an
	 * IllegalArgumentException from dismiss is ignored.
	 */
	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// We don't mind. android cleared it for us.
		}
	}

	/**
	 * Requires initUi to have set descripWv and description to be non-null.
	 */
	private void setValue(){
		//根据字号显示
		if("big".equals(Preferences.getFontSize(prefs))){
			// 替换头部样式
			final String style = "body{font-size:12px;line-height:20px}";
			// A literal text replace: only an exact match of the 12px/20px rule is swapped for
			// 18px/25px, and a description without that exact rule loads unchanged.
			final String goodsdesHTML = description.replace(style, "body{font-size:18px;line-height:25px}");
			// A null base URL loads the string as inline HTML, read as UTF-8.
			descripWv.loadDataWithBaseURL(null, goodsdesHTML, "text/html", "utf-8", null);
		}else{
			descripWv.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
		}
	}
	
	/**
	 * 从本地数据库获取商品描述信息
	 */
	private class LoadGoodsDetailFromLocalTask extends
			AsyncTask<Void, Void, Boolean> {
		
		private static final String TAG = "LoadGoodsDetailTask";
		private static final boolean DEBUG = true;
		
		// Can use UI thread here
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		// Automatically done on worker thread (separate from UI thread)
		@Override
		protected Boolean doInBackground(final Void... args) {
			Log.d(TAG, "doInBackground()");
			// Opens the database with the stored user id as a string and closes it before
			// returning; a null description sends control to the server fallback.
			dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs)));
			description = dbService.findGoodsDescById(Long.toString(goods_id));
			dbService.close();
			if(description != null){
				return true;
			}else{
				return false;
			}
		}

		// Can use UI thread here
		@Override
		protected void onPostExecute(final Boolean success) {
			Log.d(TAG, "onPostExecute(): " + success);
			// Dismisses first because the server task shows the same dialog again in its own
			// onPreExecute.
			dismissProgressDialog();
			if (!success) {
				// Falls back to the server only when no local description was found.
				new LoadGoodsDetailTask().execute();
			}else{
				initUi();
				setValue();
			}
		}

		// Can use UI thread here
		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}

	}

	
	/**
	 * 从服务器获取商品描述信息
	 */
	private class LoadGoodsDetailTask extends
	AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "LoadGoodsDetailTask";
		private static final boolean DEBUG = true;

		// Can use UI thread here
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		// Automatically done on worker thread (separate from UI thread)
		@Override
		protected Boolean doInBackground(final Void... args) {
			Log.d(TAG, "doInBackground()");
			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication)getApplication();
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();
			try {
				Object result = groupPurchase.getGoodsDesc(Long.toString(goods_id));
				if(result instanceof String){
					description = (String) result;
				}else if (result instanceof Response){
					response = (Response)result;
					throw new GroupPurchaseException(response.getMessage());
				}else{
					throw new GroupPurchaseException("服务器繁忙,请稍候再试!");
				}
			} catch (GroupPurchaseException e) {
				Log.d(TAG, e.getMessage());
				mReason = e;
				return false;
			} catch (IOException e) {
				Log.d(TAG, e.getMessage());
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
				// Runs on the UI thread: passes the fetched description with goods_id to
				// updateGoodsDescriptionById, then renders it.
				dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs)));
				TodaysGoods todaysGoods = new TodaysGoods();
				todaysGoods.setGoodId(goods_id);
				todaysGoods.setGoodDescription(description);
				//更新描述
				dbService.updateGoodsDescriptionById(todaysGoods);
				dbService.close();
				initUi();
				setValue();
			}else{
				NotificationsUtil.ToastReasonForFailure(OldGoodsDetailActivity.this,mReason);
				// A failed fetch closes the screen after the toast, since there is nothing to
				// show.
				finish();
			}
			// Dismissed last on both paths, after the database write and render on success.
			dismissProgressDialog();
		}

		// Can use UI thread here
		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}

	}
	
}
