/*
 * Collects user feedback on a landscape screen and submits it off the UI thread. onCreate builds a
 * one-line device description in phoneInfo before wiring the submit button, which starts
 * LoadSubCommentTask only when the comment box has text. The task shows the shared progress dialog
 * and sends the device description, comment and contact text through the application's
 * GroupPurchase object. Back on the UI thread it either confirms and closes the screen or toasts
 * the failure reason, then dismisses the dialog.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

public class OpinionsActivity extends Activity {
	private ProgressDialog mProgressDialog;

	private EditText commentEt;
	private EditText contectEt;

	/**
	 * Appended to only in onCreate; the trailing "---" separates it from the comment text, which
	 * is joined directly after it in the request.
	 */
	private String phoneInfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.wallpaper_close_enter, R.anim.wallpaper_close_exit);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opinions_activity);
		titleInit();

		DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		phoneInfo += "系统版本代码号:" + android.os.Build.VERSION.SDK_INT;
		phoneInfo += ",机型: " + android.os.Build.MODEL;
		phoneInfo += ",系统SDK: " + android.os.Build.VERSION.SDK;
		phoneInfo += ",系统发布号码: " + android.os.Build.VERSION.RELEASE;
		phoneInfo += ",制造商: " + android.os.Build.MANUFACTURER;
		phoneInfo += ",用户: " + android.os.Build.USER;// 用户名
		phoneInfo += ",屏幕分辨率: " + displaysMetrics.widthPixels + "*"
				+ displaysMetrics.heightPixels;
		phoneInfo += ",屏幕密度: " + displaysMetrics.densityDpi + "---";
		initUi();
	}

	/**
	 * Uses the shared header ids; the close button just finishes this screen.
	 */
	public void titleInit() {
		final TextView title = (TextView) findViewById(R.id.head_text);
		final Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("意见反馈");
		back_btn.setText("关闭");
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with Statistic.pageEnd in onPause, reporting the page under the class's full
		// name.
		Statistic.callPage(this.getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}

	private void initUi() {
		commentEt = (EditText) findViewById(R.id.comment);
		contectEt = (EditText) findViewById(R.id.contect);
		((Button) findViewById(R.id.submit))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// isEmpty is true only for null or zero length, so a comment of spaces
						// alone is still sent.
						if (!TextUtils.isEmpty(commentEt.getText())) {
							// A new task is created per tap because an AsyncTask instance can
							// execute only once.
							new LoadSubCommentTask().execute();
						} else {
							NotificationsUtil
									.ToastReasonForFailure(
											OpinionsActivity.this,
											new GroupPurchaseException("评论不能为空！"));
						}
					}
				});
	}

	/**
	 * mReason and response are written in doInBackground and read in onPostExecute on the UI
	 * thread.
	 */
	private class LoadSubCommentTask extends AsyncTask<Void, Void, Boolean> {

		private static final String TAG = "LoadGoodsTask";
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
				GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
				GroupPurchase groupPurchase = groupPurchaseApp
						.getGroupPurchase();
				// First argument is the platform label plus the app version, second is phoneInfo
				// followed by the comment, third is the contact field.
				response = groupPurchase.sendComment("Android PAD"
						+ groupPurchaseApp.getmVersion(), "手机信息："
						+ phoneInfo + commentEt.getText().toString(), contectEt
						.getText().toString());
				// Only code 5 counts as success; any other code is turned into an exception
				// carrying the server message, so it is toasted like a network error.
				if (response.getCode() != 5)
					throw new GroupPurchaseException(response.getMessage());
				return true;
			} catch (GroupPurchaseException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			}
			// Reached only after one of the two catches, so mReason is set whenever success is
			// false.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG) {
				Log.d(TAG, "onPostExecute(): " + success);
			}

			// A screen the user has already left (closed while the request ran) shows no dialog.
			if (success && !isFinishing()) {
				new AlertDialog.Builder(OpinionsActivity.this)
						.setMessage("提交成功!谢谢您对我们的支持,我们将继续改进我们的软件!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										finish();
									}

								}).show();
			} else if (!success) {
				NotificationsUtil.ToastReasonForFailure(OpinionsActivity.this,
						mReason);
			}
			// Runs after both the dialog and the toast branches.
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Created once and reused across submissions; being cancelable, the back key hides it without
	 * stopping the task.
	 */
	private ProgressDialog showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.login_dialog_message));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
		// Sized after show() so the dialog window takes the launcher's stored width and height.
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width,
				GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	private void dismissProgressDialog() {
		try {
			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached, such as after the screen has gone.
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}
}
