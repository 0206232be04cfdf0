/*
 * Signs a user in from a username and password form, online against the server or, when no network
 * is connected, against accounts saved locally. The login button, enabled only while both fields
 * are non-empty, starts a LoginTask. The task shows a progress dialog and does its work in
 * doInBackground. In onPostExecute it either welcomes the user, broadcasts an action and closes,
 * or toasts the failure reason. On a configuration change the running task is cancelled and handed
 * to the new instance, which starts a fresh one.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.datebase.GroupPurchaseDBService;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.User;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.MD5;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

public class SignInActivity extends Activity {
	public static final boolean DEBUG = true;
	public static final String TAG = "SignInActivity";
	private GroupPurchaseDBService dbService;
	private AsyncTask<Void, Void, Boolean> mLoginTask;
	private EditText mPasswordEditText;
	private ProgressDialog mProgressDialog;
	private EditText mUsernameEditText;
	private SharedPreferences prefs;
	private User user;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.wallpaper_close_enter, R.anim.wallpaper_close_exit);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		dbService = new GroupPurchaseDBService(this);
		ensureUi();
		// Receives whatever the previous instance returned from onRetainNonConfigurationInstance,
		// or null on a first start. Because that method always cancels a running task, a retained
		// task is restarted here as a new LoginTask bound to this instance's fields and views.
		mLoginTask = (LoginTask) getLastNonConfigurationInstance();
		if (mLoginTask != null && mLoginTask.isCancelled()) {
			Log.d(TAG, "LoginTask previously cancelled, trying again.");
			mLoginTask = new LoginTask().execute();
		}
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
	public Object onRetainNonConfigurationInstance() {
		Log.d(TAG, "onRetainNonConfigurationInstance()");
		// Once cancelled, the old task runs onCancelled instead of onPostExecute, so its result is
		// never shown. It is still returned so that onCreate can see a login was in progress.
		if (mLoginTask != null) {
			mLoginTask.cancel(true);
		}
		return mLoginTask;
	}

	private ProgressDialog showProgressDialog() {
		// The dialog is created once and reused by later logins. Back can dismiss it, but the task
		// keeps running.
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle(R.string.login_dialog_title);
			dialog.setMessage(getString(R.string.login_dialog_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			mProgressDialog = dialog;
		}
		mProgressDialog.show();
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width, GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// dialog is no longer attached to the window
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, not auto-repeats, closes the screen with the push-down animation;
		// the event is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void ensureUi() {
		Button mBackBtn = (Button) findViewById(R.id.backbtn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final Button mLoginBtn = (Button) findViewById(R.id.loginbtn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new task and overwrites mLoginTask, so only the latest task
				// is the one cancelled and retained on a configuration change.
				mLoginTask = new LoginTask().execute();
			}
		});
		Button mSignUp = (Button) findViewById(R.id.regbtn);
		mSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
				finish();
			}
		});
		mUsernameEditText = (EditText) findViewById(R.id.email);
		mPasswordEditText = (EditText) findViewById(R.id.password);
		TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit of either field, so the button is enabled only while both
				// fields are non-empty; whitespace counts as content.
				mLoginBtn.setEnabled(phoneNumberEditTextFieldIsValid() && passwordEditTextFieldIsValid());
			}

			private boolean phoneNumberEditTextFieldIsValid() {
				return !TextUtils.isEmpty(mUsernameEditText.getText());
			}

			private boolean passwordEditTextFieldIsValid() {
				return !TextUtils.isEmpty(mPasswordEditText.getText());
			}
		};
		mUsernameEditText.addTextChangedListener(fieldValidatorTextWatcher);
		mPasswordEditText.addTextChangedListener(fieldValidatorTextWatcher);
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false if the connectivity
	 * service is unavailable, the list is null, or no network is connected. LoginTask uses it to
	 * choose between the online and offline paths.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			Log.v("activity", "1");
			return false;
		}
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				Log.v("activity", "2");
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		Log.v("activity", "3");
		return false;
	}

	private class LoginTask extends AsyncTask<Void, Void, Boolean> {
		private static final boolean DEBUG = true;
		private static final String TAG = "LoginTask";
		private Exception mReason;
		private Response response;
		/**
		 * These fields are set when the task is constructed on the UI thread, so each task gets
		 * its own editor and the application's GroupPurchase as it is at that moment.
		 */
		SharedPreferences.Editor editor = prefs.edit();
		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d(TAG, "doInBackground()");
			Boolean result;
			try {
				String username = mUsernameEditText.getText().toString();
				// The password is hashed with MD5 before either path runs. The hash is what gets
				// sent, stored on the user and matched against the local database.
				String password = MD5.toMD5(mPasswordEditText.getText().toString());
				if (isNetworkAvailable()) {
					Object obj = Preferences.loginUser(groupPurchase, editor, username, password);
					// loginUser returns a User on success. A Response supplies the server's
					// message as the failure text, and any other result fails with a fixed
					// message.
					if (!(obj instanceof User)) {
						if (obj instanceof Response) {
							response = (Response) obj;
							throw new GroupPurchaseException(response.getMessage());
						}
						throw new GroupPurchaseException("\u670d\u52a1\u5668\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u518d\u8bd5!");
					}
					user = (User) obj;
					user.setPassword(password);
					Preferences.storeUser(editor, user);
					dbService.openWritableDatabase("0");
					boolean isSaveSuccess;
					// Updates the saved record when ifHaveThisCount reports this user id, and
					// otherwise stores a new one.
					if (dbService.ifHaveThisCount(user.getUser_id() + "")) {
						isSaveSuccess = dbService.updateLoginUserInfoById(user);
					} else {
						isSaveSuccess = dbService.storeLoginUserInfo(user);
					}
					dbService.close();
					// Success requires both the preference commit and the database write. If
					// either fails, the login is treated as a failure even though the server
					// accepted it.
					if (!editor.commit() || !isSaveSuccess) {
						throw new GroupPurchaseException("\u5b58\u50a8\u4fe1\u606f\u5931\u8d25\uff01");
					}
					result = true;
				} else {
					// offline: fall back to the locally stored account
					dbService.openReadableDatabase("0");
					user = dbService.findLoginedUserByUsernameAndPassword(username, password);
					dbService.close();
					// A stored user counts only if it has a non-zero id and a non-null username
					// and password; otherwise the failure uses the fixed network message.
					if (user == null || user.getUser_id() == 0L || user.getUsername() == null
							|| user.getPassword() == null) {
						throw new GroupPurchaseException("\u7f51\u7edc\u51fa\u73b0\u95ee\u9898,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5!");
					}
					Preferences.storeUser(editor, user);
					result = true;
				}
			} catch (GroupPurchaseException e) {
				mReason = e;
				result = false;
			} catch (IOException e) {
				mReason = e;
				result = false;
			} catch (Exception e) {
				mReason = e;
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean loggedIn) {
			Log.d(TAG, "onPostExecute(): " + loggedIn);
			if (loggedIn) {
				Toast.makeText(SignInActivity.this, getString(R.string.login_welcome_toast), Toast.LENGTH_SHORT)
						.show();
				// The broadcast is sent after both online and offline success.
				sendBroadcast(new Intent("com.welrolio.groupforpad.activity.COMMENT"));
				finish();
			} else {
				NotificationsUtil.ToastReasonForFailure(SignInActivity.this, mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}
}
