/*
 * Enters the user in a lottery for the goods passed in the "group" extra, using a phone number
 * and, when the server asks for one, a verification code. GetVerifyCodeTask submits the number and
 * uses the response code to decide whether to reveal the code field. SendVerifyCodeTask submits
 * either the number alone or the number with the code, and on some codes offers to open
 * LettoryListActivity. Both tasks share the response field, the single progress dialog and the
 * credentials read from the default preferences. The check button's label also serves as state: it
 * decides whether a click resets the number or requests a code.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

public class BuyLettoryActivity extends Activity  {

	/**
	 * Comes from the "group" extra. When it is null, initUI never runs and the two buttons get no
	 * listeners.
	 */
	private TodaysGoods commodity;
	/**
	 * A non-empty value pre-fills the phone field and locks it, so no verification step is shown.
	 */
	private  String phone;
	private TextView titleTv;
	private EditText phoneEt,checkCodeEt;
	private RelativeLayout checkLayout;
	private SharedPreferences prefs;
	private Button joinBtn;
	private Button checkPhoneBtn;
	private ProgressDialog mProgressDialog;
	/**
	 * Written in doInBackground on a worker thread and read in onPostExecute on the UI thread.
	 * Both tasks share it, so whichever task finishes last leaves its result here.
	 */
	private Response response;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_lottery_firststep);
		titleInit();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With no extras, only the header back button works.
		if(getIntent().getExtras()!=null){
			commodity =(TodaysGoods) getIntent().getExtras().get("group");
			phone = (String) getIntent().getExtras().get("phone");
			if(commodity!=null){
				initUI();
			}
		}
	}
	
    public void titleInit() {
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("抽奖活动");
		back_btn.setText("关闭");
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initUI() {
		checkLayout = (RelativeLayout) findViewById(R.id.check_layout);
		titleTv = (TextView) findViewById(R.id.goods_title);
		titleTv.setText(commodity.getGoodTitle());
		phoneEt = (EditText) findViewById(R.id.phone_et);
		checkCodeEt = (EditText) findViewById(R.id.check_code);
		phoneEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The field locks as soon as the typed text is exactly 11 characters and equals
				// the phone extra. For example, typing the last digit of the saved number locks
				// the field and hides the code row.
				if(s.toString().length()==11&&phone!=null&&phone.equals(s.toString())){
					phoneEt.setEnabled(false);
					checkLayout.setVisibility(View.GONE);
					checkCodeEt.setText("");
					checkPhoneBtn.setText("换手机号了");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// This assignment comes before phoneEt.setText below, so the watcher above already has the
		// button when that text change fires it.
		checkPhoneBtn = (Button) findViewById(R.id.check_phone_btn);
		joinBtn = (Button) findViewById(R.id.zbuy);
		if(phone!=null&&!"".equals(phone)){
			phoneEt.setText(phone);
			phoneEt.setEnabled(false);
			checkLayout.setVisibility(View.GONE);
			checkCodeEt.setText("");
			checkPhoneBtn.setText("换手机号了");
		}else{
			phoneEt.setEnabled(true);
			checkPhoneBtn.setText("获取验证码");
			checkLayout.setVisibility(View.GONE);
		}
		checkPhoneBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label is compared as state. The change-number label means the number is
				// locked, so a click clears and unlocks it instead of sending a request.
				if("换手机号了".equals(checkPhoneBtn.getText())){
					phoneEt.setEnabled(true);
					phoneEt.setText("");
					checkPhoneBtn.setText("获取验证码");
					checkLayout.setVisibility(View.GONE);
				}else{
					// Only an empty number is rejected here, and its length is left to the server.
					if("".equals(phoneEt.getText().toString())){
						Toast.makeText(BuyLettoryActivity.this, "请填写手机号！", Toast.LENGTH_SHORT).show();
					}else{
						phoneEt.setEnabled(false);
						checkPhoneBtn.setText("获取验证码");
						// The field stays locked while the request runs. The middle branch of
						// setValue and a failed request unlock it again.
						new GetVerifyCodeTask().execute();
					}
				}
			}
		});
		joinBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A code is required only after GetVerifyCodeTask has revealed the code row.
				// Otherwise the join request goes out with the number alone.
				if(checkLayout.getVisibility()==View.VISIBLE){
					if("".equals(checkCodeEt.getText().toString())){
						Toast.makeText(BuyLettoryActivity.this, "请填写验证码！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				new SendVerifyCodeTask().execute();
			}
		});
	}
	
	
    @Override
    protected void onPause() {
	super.onPause();
	 dismissProgressDialog();
	Statistic.pageEnd();
    }
    
    @Override
    protected void onResume() {
	super.onResume();
	Statistic.callPage(getClass().getName());
    }
    /**
     * Creates the dialog lazily and reuses it for both tasks. Its window is resized to the
     * launcher's dimensions after show, because the dialog window only exists once it is shown.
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
     * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached.
     * onPause also calls this, so the dialog does not outlive the visible activity.
     */
    private void dismissProgressDialog() {
    	try {
    	    if (mProgressDialog != null) {
    		mProgressDialog.dismiss();
    	    }
    	} catch (IllegalArgumentException e) {
    	    // ignored
    	}
        }
    
    private class GetVerifyCodeTask extends AsyncTask<Void, Void, Boolean> {
    	
		private static final String TAG = "GetVerifyCodeTask";
		private static final boolean DEBUG = true;
		private Exception mReason;
		
		@Override
		protected void onPreExecute() {
		    if (DEBUG) Log.d(TAG, "onPreExecute()");
		    showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
		    if (DEBUG) Log.d(TAG, "doInBackground()");
		    GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		    GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();
	
		    try {
		    	// The goods id is turned into a string by concatenation. The number is read from
		    	// the field, which stays locked while the request runs.
		    	response = groupPurchase.getLotteryMyjoin(commodity.getGoodId()+"", phoneEt.getText().toString(), Preferences.getUserName(prefs), Preferences.getPassword(prefs));
		    	return true;
		    }catch (GroupPurchaseException e) {
		    	mReason = e;
		    } catch (IOException e) {
		    	mReason = e;
		    }
	
		    return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
		    if (DEBUG) Log.d(TAG, "onPostExecute(): " + success);
		    // Success only means no exception was thrown. setValue still has to check the server's
		    // response code.
		    if (success) {
		    	setValue();
		    } else {
		    	NotificationsUtil.ToastReasonForFailure(BuyLettoryActivity.this, mReason);
		    	phoneEt.setEnabled(true);
		    }
		    dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
		
		private void setValue() {
			// Code 58 locks the number and reveals the code row, so the next join click requires a
			// code. Code 55 only shows the server message, and the number stays locked.
			if(response!=null&&response.getCode()==58){
				phoneEt.setEnabled(false);
				checkPhoneBtn.setText("换手机号了");
				checkLayout.setVisibility(View.VISIBLE);
			}else if(response!=null&&response.getCode()!=55){
				Toast.makeText(BuyLettoryActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				phoneEt.setEnabled(true);
				checkPhoneBtn.setText("获取验证码");
				checkLayout.setVisibility(View.GONE);
			}else{
				Toast.makeText(BuyLettoryActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
    
    private class SendVerifyCodeTask extends AsyncTask<Void, Void, Boolean> {
    	
		private static final String TAG = "GetVerifyCodeTask";
		private static final boolean DEBUG = true;
		private Exception mReason;
		
		@Override
		protected void onPreExecute() {
		    if (DEBUG) Log.d(TAG, "onPreExecute()");
		    showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
		    if (DEBUG) Log.d(TAG, "doInBackground()");
		    GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		    GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();
	
		    try {
		    	// An empty code field repeats the join request with the number alone. Otherwise
		    	// the code is checked together with the number.
		    	if("".equals(checkCodeEt.getText().toString())){
		        	response = groupPurchase.getLotteryMyjoin(commodity.getGoodId()+"", phoneEt.getText().toString(), Preferences.getUserName(prefs), Preferences.getPassword(prefs));
		        }else{
		        	response = groupPurchase.getLotteryCheckCode(commodity.getGoodId()+"", checkCodeEt.getText().toString(), phoneEt.getText().toString(), Preferences.getUserName(prefs), Preferences.getPassword(prefs));
		        }
		    	return true;
		    }catch (GroupPurchaseException e) {
		    	mReason = e;
		    } catch (IOException e) {
		    	mReason = e;
		    }
	
		    return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
		    if (DEBUG) Log.d(TAG, "onPostExecute(): " + success);
		    if (success) {
		    	// Codes 5, 56 and 55 count as a successful draw and bring up the choice dialog.
		    	// Any other code only shows the server message and leaves the screen as it is.
		    	if(response.getCode()==5||response.getCode()==56||response.getCode()==55){
		    		new AlertDialog.Builder(BuyLettoryActivity.this).setIcon(R.drawable.infoicon)
		    		.setTitle("抽奖成功,是否查看抽奖号列表?")
		    		.setPositiveButton("查看", new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    			    // The same goods are passed on, and finish removes this screen so Back
		    			    // does not return to the filled form.
		    			    startActivity(new Intent(BuyLettoryActivity.this, LettoryListActivity.class).putExtra("group", commodity));
		    			    finish();
		    			}
		    	    }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
		    	    	@Override
		    	    	public void onClick(DialogInterface dialog, int whichButton) {
		    	    		finish();
		    	    	}
		    	    }).create().show();
		    	}else{
		    		Toast.makeText(BuyLettoryActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
		    	}
		    } else {
		    	// Unlike GetVerifyCodeTask, a failed request closes the whole screen instead of
		    	// unlocking the field.
		    	NotificationsUtil.ToastReasonForFailure(BuyLettoryActivity.this, mReason);
		    	BuyLettoryActivity.this.finish();
		    }
		    // The choice dialog above is a separate dialog, so hiding the progress dialog does not
		    // close it.
		    dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}


}
