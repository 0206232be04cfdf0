/*
 * Registers a new account from an email, username and password. The sign-up button is enabled only
 * while the email passes Validator and the other two fields are non-empty. A press starts a
 * background task that reads a channel id from the "source" manifest meta-data, hashes the
 * password with MD5, checks connectivity and calls Preferences.signUpUser. A User result is saved
 * to shared preferences and to the local database, a welcome toast is shown and the screen closes.
 * Any other result or exception is kept and shown as a failure toast, with a progress dialog
 * covering the whole run.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.welrolio.groupforpad.utils.STIDUtil;
import com.welrolio.groupforpad.utils.Validator;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

/**
 * Lets a new user register with an email address, a username and a password.
 */
public class SignUpActivity extends Activity {

	public static final String TAG = "LoginActivity";
	public static final boolean DEBUG = true;

	private EditText mEmailEditText;
	private EditText mUsernameEditText;
	private EditText mPasswordEditText;
    private GroupPurchaseDBService dbService;
	private SharedPreferences prefs;

	private ProgressDialog mProgressDialog;
	private AsyncTask<Void, Void, Boolean> mSignUpTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.wallpaper_close_enter, R.anim.wallpaper_close_exit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);

		ensureUi();

		prefs = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
		dbService = new GroupPurchaseDBService(this);
		// A task handed back here is restarted only if it had been cancelled; a running or
		// finished one is kept as it is.
		mSignUpTask = (SignUpTask) getLastNonConfigurationInstance();

		if (mSignUpTask != null && mSignUpTask.isCancelled()) {
			if(DEBUG) Log.d(TAG, "LoginTask previously cancelled, trying again.");
			mSignUpTask = new SignUpTask().execute();
		}

	}

	public void ensureUi() {
		
		// Buttons onClick listeners
		Button mBackBtn = (Button) findViewById(R.id.backbtn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
			
		});
		
		// Declared final so the text watcher below can enable or disable it.
		final Button mSignUpBtn = (Button) findViewById(R.id.reg_btn);
		mSignUpBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each click starts a fresh task and replaces the reference held in mSignUpTask.
				mSignUpTask = new SignUpTask().execute();
			}

		});
		
		
		mEmailEditText = (EditText) findViewById(R.id.email);
		mUsernameEditText = (EditText) findViewById(R.id.username);
		mPasswordEditText = (EditText) findViewById(R.id.password);

		
		TextWatcher fieldValidatorTextWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// One watcher serves all three fields, so editing any of them re-checks all three;
				// all must pass for the button to be enabled.
				mSignUpBtn.setEnabled(usernameEditTextFieldIsValid() && passwordEditTextFieldIsValid()&&emailEditTextFieldIsValid());
			}

			private boolean emailEditTextFieldIsValid() {
				// The empty check runs first, so Validator.checkEmail only ever sees non-empty
				// text.
				return !TextUtils.isEmpty(mEmailEditText.getText())&& Validator.checkEmail(mEmailEditText.getText().toString());
			}

			private boolean usernameEditTextFieldIsValid() {
				return !TextUtils.isEmpty(mUsernameEditText.getText());
			}

			private boolean passwordEditTextFieldIsValid() {
				return !TextUtils.isEmpty(mPasswordEditText.getText());
			}
		};

		mEmailEditText.addTextChangedListener(fieldValidatorTextWatcher);
		mUsernameEditText.addTextChangedListener(fieldValidatorTextWatcher);
		mPasswordEditText.addTextChangedListener(fieldValidatorTextWatcher);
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

	private ProgressDialog showProgressDialog() {
		// The dialog is built once and then reused on every later call.
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle(R.string.login_dialog_title);
			dialog.setMessage(getString(R.string.login_dialog_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			 
			mProgressDialog = dialog;
		}
		mProgressDialog.show();
		Window dialogWindow = mProgressDialog.getWindow();
		// The window is sized to GroupPurchaseLauncher.width and height after show().
		dialogWindow.setLayout(GroupPurchaseLauncher.width, GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	private void dismissProgressDialog() {
		// An IllegalArgumentException is ignored, so dismissing after the activity's window has
		// gone does not crash; onPostExecute calls finish() before dismissing.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. It returns false
	 * when the service is missing, the array is null or empty, or nothing is connected. The logged
	 * "1", "2" and "3" mark which branch ran.
	 */
	public boolean isNetworkAvailable() {
		boolean netState = false;
		ConnectivityManager con = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (con == null) {
			Log.v("activity", "1");
			return false;
		}
		NetworkInfo[] info = con.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				Log.v("activity", "2");
				if (info[i].getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}
		Log.v("activity", "3");
		return netState;
	}
	
	private class SignUpTask extends AsyncTask<Void, Void, Boolean> {

		private static final String TAG = "SignUpTask";
		private static final boolean DEBUG = true;

		/**
		 * Set by doInBackground on failure and read by onPostExecute on the UI thread to build the
		 * failure toast.
		 */
		private Exception mReason;
		/**
		 * Stays null if the meta-data lookup fails, and is then passed as null to signUpUser.
		 */
		private String source;

		@Override
		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");

			// Created before the network call because signUpUser and storeUser both write through
			// this one editor, and a single commit follows.
			SharedPreferences.Editor editor = prefs.edit();
			try {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);
				// metaData is null when the manifest has none, which lands in the
				// NullPointerException catch; any failure here is only logged, and sign-up still
				// goes ahead.
				source = STIDUtil.getChannelIdByChannelName(appInfo.metaData.getString("source"));
				System.out.println("source--->" + source);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
			} catch (NullPointerException e) {
				Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, "Failed to load meta-data, Exception: " + e.getMessage());
			}

			
			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();
			try {
				String email = mEmailEditText.getText().toString();
				String username = mUsernameEditText.getText().toString();
				// Only the MD5 hash leaves this method; the same hash is put back on the returned
				// user below.
				String password = MD5.toMD5(mPasswordEditText.getText().toString());
				boolean isUserNetAvailable = isNetworkAvailable();
				// Without a connected network this throws before any server call, and its message
				// reaches the user through mReason.
				if (!isUserNetAvailable) {
					throw new GroupPurchaseException("网络出现问题,请检查网络连接!");
				}
				Object result = Preferences.signUpUser(groupPurchase, editor, email, username, password, source);

				// signUpUser returns a User on success or a Response carrying the server's
				// message. Anything else, including null, gets the generic busy message.
				if (result instanceof User) {
					final User user = (User) result;
					user.setPassword(password);
					Preferences.storeUser(editor, user);
					
					/** 把登录成功的信息保存到数据库中去 */
					dbService.openWritableDatabase("0");
					boolean isSaveSuccess = false;
					// Updates the record for this user id if one exists and otherwise inserts one,
					// so the same id is never stored twice.
					if (dbService.ifHaveThisCount(user.getUser_id() + "")) {
						isSaveSuccess = dbService.updateLoginUserInfoById(user);
					} else {
						isSaveSuccess = dbService.storeLoginUserInfo(user);
					}
					dbService.close();
					
					// Success needs only one of the two stores. For example, a failed preference
					// commit with a saved database record still returns TRUE. Only when both fail
					// is this an error.
					if (editor.commit() || isSaveSuccess) {
						return Boolean.TRUE;
					} else {
						throw new GroupPurchaseException("存储信息失败！");
					}
				} else if (result instanceof Response) {
					Response response = (Response) result;
					throw new GroupPurchaseException(response.getMessage());
				} else {
					throw new GroupPurchaseException("服务器繁忙,请稍后再试！");
				}
			} catch (GroupPurchaseException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			} catch (Exception e) {
				mReason = e;
			}
			// Reached only after one of the catches above has filled mReason.
			return Boolean.FALSE;
		}

		@Override
		protected void onPostExecute(Boolean loggedIn) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + loggedIn);
			if (loggedIn) {
				Statistic.registers(Preferences.getUserName(prefs));
				Toast.makeText(SignUpActivity.this, getString(R.string.login_welcome_toast), Toast.LENGTH_LONG).show();
				finish();
			} else {
				// Reports whatever was caught in mReason: the server message, the network message
				// or the storage message.
				NotificationsUtil.ToastReasonForFailure(SignUpActivity.this, mReason);
			}

			// On success this runs after finish(), which is the case dismissProgressDialog guards
			// against.
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			// Cancellation only closes the dialog; no failure toast is shown.
			dismissProgressDialog();
		}
	}
}
