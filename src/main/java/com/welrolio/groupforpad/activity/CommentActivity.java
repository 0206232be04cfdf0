/*
 * Lets the user rate a bought order on two bars, write a comment and send them to the server under
 * the order's goods id and number. If no account is stored, the form values are kept in fields and
 * SignInActivity is opened. The COMMENT broadcast, which this screen listens for from creation to
 * destruction, then starts the same CommentTask. On success the order list is told to reload and
 * the screen closes; on failure the reason is toasted and the form stays.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.WelroLioOrder;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

/**
 * 评价: reviews a bought order with two ratings and a comment. Started by OrderDetailActivity with
 * the order under "order".
 */
public class CommentActivity extends Activity {
	private WelroLioOrder order;
	private SharedPreferences prefs;
	private ProgressDialog mProgressDialog;
	private String select1;
	private String select2;
	private String comment;
	/**
	 * Set when the review waits for a login; SignInActivity's COMMENT broadcast then sends it.
	 */
	private boolean waitLogin = false;
	/**
	 * Runs on the UI thread when the COMMENT action arrives. The flag is cleared before the task
	 * starts, so a repeated broadcast sends the review only once, and a broadcast with no review
	 * pending does nothing.
	 */
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (waitLogin) {
				waitLogin = false;
				new CommentTask().execute();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_in);
		titleInit();
		// Registered here and unregistered in onDestroy, so the receiver stays live while
		// SignInActivity is on top of this screen.
		registerReceiver(mLoginReceiver, new IntentFilter("com.welrolio.groupforpad.activity.COMMENT"));
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The start intent must carry extras with an order under "order"; without them this line
		// throws and the screen fails to open.
		order = (WelroLioOrder) getIntent().getExtras().get("order");
		((TextView) findViewById(R.id.description)).setText(order.getOrderGoodsTitle());

		findViewById(R.id.check_in).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rating is cast to int, so half stars are dropped: 3.5 becomes "3", and 0.5
				// becomes "0".
				select1 = String.valueOf((int) ((RatingBar) findViewById(R.id.ratingbar1)).getRating());
				select2 = String.valueOf((int) ((RatingBar) findViewById(R.id.ratingbar2)).getRating());
				comment = ((EditText) findViewById(R.id.comment)).getText().toString();
				// Counts as logged out only when name and password are both null, or both empty.
				if ((Preferences.getUserName(prefs) == null && Preferences.getPassword(prefs) == null)
						|| ("".equals(Preferences.getUserName(prefs)) && "".equals(Preferences.getPassword(prefs)))) {
					Toast.makeText(CommentActivity.this, getString(R.string.please_login).toString(), Toast.LENGTH_LONG).show();
					// The values read above stay in the fields, so the review sent after login is
					// exactly what was entered here.
					waitLogin = true;
					startActivity(new Intent(CommentActivity.this, SignInActivity.class));
				} else {
					new CommentTask().execute();
				}
			}
		});
	}

	public void titleInit() {
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("评价");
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
		unregisterReceiver(mLoginReceiver);
	}

	/**
	 * Sends the review of the order's goods under the order number. Code 5 is the only success;
	 * any other code is thrown with the server's message.
	 */
	private class CommentTask extends AsyncTask<Void, Void, Boolean> {

		private static final String TAG = "CommentTask";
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
			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();
			try {
				// Runs off the UI thread and reads the fields set by the click handler, which are
				// not changed again while the task runs.
				Object obj = groupPurchase.getRebate(Preferences.getUserName(prefs), Preferences.getPassword(prefs),
						order.getOrderGoodsId(), order.getOrderNumber(), select1, select2, comment);
				// Any reply that is not a Response gets the generic busy message rather than a
				// server message.
				if (!(obj instanceof Response)) {
					throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
				}
				response = (Response) obj;
				if (response.getCode() != 5) {
					throw new GroupPurchaseException(response.getMessage());
				}
				return true;
			} catch (GroupPurchaseException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			}
			// Reached only through one of the catches above, so mReason is always set when false
			// is returned.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);
			if (success) {
				Toast.makeText(CommentActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
				// The order list reloads, so the order shows as reviewed.
				sendBroadcast(new Intent("com.welrolio.groupforpad.activity.OrdersActivity"));
				finish();
			} else {
				NotificationsUtil.ToastReasonForFailure(CommentActivity.this, mReason);
			}
			// The dialog is dismissed after finish() as well; that still works because the
			// activity is not destroyed until later.
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * The dialog is built once and reused by every task. It is sized after show() to the width and
	 * height kept in GroupPurchaseLauncher.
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
	 * Only called by tasks that first called showProgressDialog, so the dialog exists here.
	 * Dismissing a dialog whose window is already detached throws IllegalArgumentException, which
	 * is ignored.
	 */
	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}
}
