/*
 * Shows one purchased ticket's details in landscape and lets the user give a still-unused ticket
 * to another account. The ticket comes from the launching intent, or, when an order id is passed,
 * from the server through LoadTicketDetailFromServerTask, whose onPostExecute then calls initUi.
 * initUi fills the views and wires the goods-detail link, the expandable operate panel and the
 * give button, whose background request shares the exception and response fields with its result
 * handler. The `ticket` and `prefs` fields are shared by all fill methods and tasks; a second task
 * reads a ticket from the local database, and setValue fills an alternative set of view ids.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.datebase.GroupPurchaseDBService;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioTicket;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

public class TicketDetailActivity extends Activity{
	/**
	 * The view references from here through businessHoursTv are assigned only in setValue; initUi
	 * looks its views up directly each time.
	 */
	private TextView titleTv;
	private TextView codeTv;
	private TextView pwdTv;
	private TextView expireTv;
	private ImageView mapIv;
	private TextView discriptionTv;
	private TextView useTimeTv;
	private LinearLayout qingkuangLayout;
	private LinearLayout songrenLayout;
	private TextView timeTv;
	private TextView spNameTv;
	private TextView spAddressTv;
	private LinearLayout spAddressLayout;
	private ImageView split2_Iv;
	private TextView spPhoneTv;
	private ImageView split_1Iv;
	private LinearLayout spPhotoLayout;
	private TextView helpPhoneTv;
	private TextView helpEmailTv;
	private TextView businessHoursTv;
	/**
	 * Set from the intent extras, by LoadTicketDetailFromServerTask or by LoadTicketDetailTask;
	 * initUi and setValue both read it without a null check.
	 */
	private WelroLioTicket ticket;
	private String order_id;
	private String ticket_id;
	private GroupPurchaseDBService dbService;
	private Button givenBtn;
	private ProgressDialog mProgressDialog;
	/**
	 * Written by the give request on its worker thread and read in its onPostExecute, so each
	 * request overwrites the previous outcome.
	 */
	private Exception exception;
	private Response response;
	private Group<WelroLioTicket> tickets;
	/**
	 * Friend's account and gift message, read from the EditTexts when the give button is clicked.
	 */
	private String zhanghao;
	private String zengyan;
	private LinearLayout operateLayout;
	private LinearLayout kefulayout;
	private LinearLayout openLayout;
	private int i=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, as Android requires, so this
		// order must be kept.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_ticket_detail);
		titleInit();
		// Assigned here before any task starts, because the tasks read credentials from it in
		// doInBackground.
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		dbService=new GroupPurchaseDBService(this);
		// When no order id arrives, initUi reads the ticket from these extras, so the caller must
		// put a "ticket" extra.
		if(getIntent().getExtras()!=null){
			ticket=(WelroLioTicket) getIntent().getExtras().get("ticket");
			order_id=(String) getIntent().getExtras().get("order_id");
		}
		// With an order id the ticket is fetched from the server first
		if(order_id!=null){
			new LoadTicketDetailFromServerTask().execute();
		}else{
			initUi();
		}
	}

	/**
	 * Sets the header text and makes the header button close the screen.
	 */
	public void titleInit() {
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("拉手券详情");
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
		// Page statistics are started here and ended in onPause, so each visible period is counted
		// once.
		Statistic.callPage(this.getClass().getName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}

	/**
	 * Called on the UI thread only, either directly from onCreate or from a task's onPostExecute
	 * once `ticket` is set.
	 */
	private void initUi(){
		// A donor id that is neither null nor empty marks a received gift, so the donor panel
		// shows its name and message.
		if(ticket.getTicketDonorId()!=null&&!"".equals(ticket.getTicketDonorId())){
			findViewById(R.id.present).setVisibility(View.VISIBLE);
			// Every status branch below sets songren's visibility again, so its final state
			// depends on the status alone.
			findViewById(R.id.songren).setVisibility(View.GONE);
			((TextView)findViewById(R.id.person)).setText(ticket.getTicketDonorName());
			((TextView)findViewById(R.id.message)).setText(ticket.getTicketDonorSay());
		}else{
			findViewById(R.id.present).setVisibility(View.GONE);
			findViewById(R.id.songren).setVisibility(View.VISIBLE);
		}
		((TextView)findViewById(R.id.title)).setText(ticket.getTicketGoodsTitle());
		findViewById(R.id.detail_layout).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(TicketDetailActivity.this,OldGoodsDetailActivity.class).putExtra("goods_id", ticket.getTicketGoodsId()));
			}
		});
		((TextView)findViewById(R.id.shop_name)).setText(ticket.getTicketSpName());
		((TextView)findViewById(R.id.code)).setText(ticket.getTicketCode());
		((TextView)findViewById(R.id.pwd)).setText(ticket.getTicketPassword());
		((TextView)findViewById(R.id.validtime)).setText(ticket.getTicketExpire());
		((TextView)findViewById(R.id.add_time)).setText(ticket.getTicketAddTime());
		openLayout=(LinearLayout) findViewById(R.id.open);
		// Status is compared as a string with the literal first, so a null status falls through to
		// the "unknown" branch instead of throwing; codes 0 to 5 mean disabled, unused, used (use
		// time shown), expired, refunded and refund pending.
		if("0".equals(ticket.getTicketStatus())){
			((TextView)findViewById(R.id.use_time)).setText("已禁用");
			findViewById(R.id.songren).setVisibility(View.GONE);
		}else if("1".equals(ticket.getTicketStatus())){
			// For an unused ticket, an expire hint of "1" replaces the "unused" label with an
			// "about to expire" one.
			if("1".equals(ticket.getTicketExpireHint())){
				((TextView)findViewById(R.id.use_time)).setText("将过期");
			}else{
				((TextView)findViewById(R.id.use_time)).setText("未使用");
			}
			findViewById(R.id.songren).setVisibility(View.VISIBLE);
			// The operate panel can be toggled only for unused tickets, because the listener is
			// attached in this branch alone.
			openLayout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					operateLayout=(LinearLayout) findViewById(R.id.operate);
					// Flips visibility: a panel that is GONE becomes VISIBLE and one that is
					// VISIBLE becomes GONE.
					operateLayout.setVisibility(operateLayout.getVisibility()!=View.VISIBLE?View.VISIBLE:View.GONE);
					// Reads the new visibility: an open panel gives the header bg_corners_top so
					// both join, and a closed one gives bg_corners_no_border.
					openLayout.setBackgroundResource(operateLayout.getVisibility()!=View.VISIBLE?R.drawable.bg_corners_no_border:R.drawable.bg_corners_top);
				}
			});
		}else if("2".equals(ticket.getTicketStatus())){
			((TextView)findViewById(R.id.use_time)).setText(ticket.getTicketUseTime());
			findViewById(R.id.songren).setVisibility(View.GONE);
		}else if("3".equals(ticket.getTicketStatus())){
			((TextView)findViewById(R.id.use_time)).setText("已过期");
			findViewById(R.id.songren).setVisibility(View.GONE);
		}else if("4".equals(ticket.getTicketStatus())){
			((TextView)findViewById(R.id.use_time)).setText("已退款");
			// Refunded and refund-pending tickets overwrite the password text with a notice that
			// the ticket can no longer be used.
			findViewById(R.id.songren).setVisibility(View.GONE);
			((TextView)findViewById(R.id.pwd)).setText("该券已退款，不能再使用");
		}else if("5".equals(ticket.getTicketStatus())){
			((TextView)findViewById(R.id.use_time)).setText("退款中");
			((TextView)findViewById(R.id.pwd)).setText("该券申请退款中，不能再使用");
			findViewById(R.id.songren).setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.use_time)).setText("未知");
			findViewById(R.id.songren).setVisibility(View.GONE);
		}
		((TextView)findViewById(R.id.shop_address)).setText(ticket.getTicketSpAddress()!=null&&!"".equals(ticket.getTicketSpAddress())?ticket.getTicketSpAddress():"商家未提供");
		((TextView)findViewById(R.id.opentime)).setText(ticket.getTicketSpBusinessHours()!=null&&!"".equals(ticket.getTicketSpBusinessHours())?ticket.getTicketSpBusinessHours():"商家未提供");
		((TextView)findViewById(R.id.shop_phone)).setText(ticket.getTicketSpPhone()!=null&&!"".equals(ticket.getTicketSpPhone())?ticket.getTicketSpPhone():"商家未提供");
		((TextView)findViewById(R.id.notice)).setText(ticket.getTicketDiscription());
		givenBtn=(Button) findViewById(R.id.given);
		givenBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zhanghao=((EditText)findViewById(R.id.zhanghao)).getText().toString();
				zengyan=((EditText)findViewById(R.id.zengyan)).getText().toString();
				// Only an empty account is rejected; whitespace-only input is sent to the server
				// as is.
				if("".equals(zhanghao)){
					Toast.makeText(TicketDetailActivity.this, "必须填写帐号!", Toast.LENGTH_LONG).show();
				}else{
					GroupPurchaseApplication groupPurchaseApp=(GroupPurchaseApplication)getApplication();
					final GroupPurchase groupPurchase=groupPurchaseApp.getGroupPurchase();
					// The request runs in the background; its outcome is shown when it ends.
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							try {
								// Sends the saved user name and password, this ticket's code, the
								// friend's account and the message; any GroupPurchaseException or
								// IOException leads to a false result.
								response=groupPurchase.giveTicketToMyFriend(Preferences.getUserName(prefs),Preferences.getPassword(prefs),ticket.getTicketCode(),zhanghao,zengyan);
								return true;
							} catch (GroupPurchaseException e) {
								exception=e;
							} catch (IOException e) {
								exception=e;
							}
							return false;
						}

						@Override
						protected void onPostExecute(Boolean answered) {
							// False means the request itself failed, so the stored exception
							// supplies the toast text.
							if(!answered){
								NotificationsUtil.ToastReasonForFailure(TicketDetailActivity.this, exception);
							}else if(response.getCode()!=5){
								Toast.makeText(TicketDetailActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(TicketDetailActivity.this, "赠送成功", Toast.LENGTH_SHORT).show();
								// Broadcasts an intent whose action is the TicketsActivity class
								// name, then closes this screen.
								sendBroadcast(new Intent("com.welrolio.groupforpad.activity.TicketsActivity"));
								finish();
							}
						}
					}.execute();
				}
			}
		});
	}
	private SharedPreferences prefs;
	/**
	 * Fetches the ticket for order_id from the server, replacing whatever ticket came in the
	 * intent.
	 */
	private class LoadTicketDetailFromServerTask extends AsyncTask<Void, Void, Boolean>{
		private static final boolean DEBUG = true;
		private static final String TAG = "TicketTask";
		/**
		 * Hides the activity's response field; only this task reads it.
		 */
		private Response response;
		private Exception mReason;
		/**
		 * Initialised when the task is constructed in onCreate, on the UI thread, so the
		 * application object is already available.
		 */
		GroupPurchaseApplication groupPurchaseApp=(GroupPurchaseApplication)getApplication();
		GroupPurchase groupPurchase=groupPurchaseApp.getGroupPurchase();
		@Override
		protected void onPreExecute() {
			if(DEBUG) Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if(DEBUG) Log.d(TAG, "doInBackground()");
			boolean result = false;
			try {
				// The call returns either a Group of tickets or a Response carrying an error
				// message.
				Object obj=groupPurchase.getMyAllTickets(Preferences.getUserName(prefs), Preferences.getPassword(prefs), "0",order_id,"", "");
				// A Response's message becomes the exception text, for example a Response with
				// message "m" makes the user see "m"; null or any other type gives the generic
				// busy-server message.
				if(obj==null||!(obj instanceof Group)){
					if(obj instanceof Response){
						response=(Response)obj;
						throw new GroupPurchaseException(response.getMessage());
					}else{
						throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
					}
				}else{
					Group<WelroLioTicket> ticketGroup=(Group<WelroLioTicket>)obj;
					// Only the first ticket of the group is used; an empty group or a null first
					// element is treated as a server failure.
					if(ticketGroup.size()>0){
						// Writes the shared field on the worker thread; initUi reads it afterwards
						// in onPostExecute on the UI thread.
						ticket=ticketGroup.get(0);
						if(ticket==null){
							throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
						}else{
							result=true;
						}
					}else{
						throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
					}
				}
			} catch (GroupPurchaseException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + result);
			if (result) {
				initUi();
			} else {
				NotificationsUtil.ToastReasonForFailure(TicketDetailActivity.this, mReason);
			}
			// The dialog is dismissed after either outcome, and also on cancellation below.
			dismissProgressDialog();
		}
		
		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
		
	}

	/**
	 * Loads a ticket from the local database by ticket_id instead of the server, and closes the
	 * screen when none is found.
	 */
	private class LoadTicketDetailTask extends AsyncTask<Void, Void, Boolean> {
		private static final boolean DEBUG = true;
		private static final String TAG = "LoadTicketDetailTask";
		SharedPreferences  prefs=PreferenceManager.getDefaultSharedPreferences(TicketDetailActivity.this);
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
			boolean result = false;
			if(ticket_id!=null){
				// The database is opened under the current user id, the ticket is looked up and
				// the database is closed again before the result is returned.
				dbService.openReadableDatabase(Long.toString(Preferences.getUserId(prefs)));
				ticket=dbService.findTicketById(ticket_id);
				dbService.close();
				// A missing ticket_id or a lookup that returns null both yield false.
				result=ticket!=null;
			}else{
				result=false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + result);
			if (result) {
				initUi();
			} else {
				// No exception is caught here, so a fixed busy-server message is shown before
				// finishing.
				NotificationsUtil.ToastReasonForFailure(
						TicketDetailActivity.this, new GroupPurchaseException("服务器繁忙，请稍后再试！"));
				TicketDetailActivity.this.finish();
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Fills the alternative layout ids from `ticket`, hiding the address and phone rows with their
	 * separators when those values are null or empty.
	 */
	private void setValue() {
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(ticket.getTicketGoodsTitle());
		codeTv = (TextView) findViewById(R.id.code);
		codeTv.setText(ticket.getTicketCode());
		pwdTv = (TextView) findViewById(R.id.pwd);
		pwdTv.setText(ticket.getTicketPassword());
		expireTv = (TextView) findViewById(R.id.validtime);
		expireTv.setText(ticket.getTicketExpire());
		mapIv = (ImageView) findViewById(R.id.address);
		try {
			// The address picture is loaded on the calling thread; any exception is printed and
			// the image view keeps its previous content.
			mapIv.setImageBitmap(GroupPurchase.returnBitMap(ticket.getTicketSpAddressPic()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		discriptionTv = (TextView) findViewById(R.id.descrip);
		discriptionTv.setText(ticket.getTicketDiscription());

		// 使用情况模块
		useTimeTv = (TextView) findViewById(R.id.usetime);
		songrenLayout = (LinearLayout) findViewById(R.id.songren);
		qingkuangLayout = (LinearLayout) findViewById(R.id.qingkuang);
		// Uses the same status codes as initUi but has no refund-pending branch, so status "5" and
		// unknown codes both leave the label empty.
		if ("0".equals(ticket.getTicketStatus())) {
			useTimeTv.setText("已禁用");
			songrenLayout.setVisibility(View.GONE);
		} else if ("1".equals(ticket.getTicketStatus())) {
			if("1".equals(ticket.getTicketExpireHint()))
				useTimeTv.setText("即将过期");
			else
				useTimeTv.setText("未使用");
		} else if ("2".equals(ticket.getTicketStatus())) {
			useTimeTv.setText(ticket.getTicketUseTime());
			songrenLayout.setVisibility(View.GONE);
		} else if ("3".equals(ticket.getTicketStatus())) {
			useTimeTv.setText("已过期");
			songrenLayout.setVisibility(View.GONE);
		} else if ("4".equals(ticket.getTicketStatus())) {
			useTimeTv.setText("已退款");
			songrenLayout.setVisibility(View.GONE);
		} else {
			useTimeTv.setText("");
		}
		// An empty or null donor name hides the usage panel; otherwise the donor's name and
		// message are shown and the give section is hidden.
		if ("".equals(ticket.getTicketDonorName())
				|| ticket.getTicketDonorName() == null) {
			qingkuangLayout.setVisibility(View.GONE);
		} else {
			TextView nameTv = (TextView) findViewById(R.id.send_name);
			TextView messageTv = (TextView) findViewById(R.id.send_message);
			nameTv.setText(ticket.getTicketDonorName());
			messageTv.setText(ticket.getTicketDonorSay());
			songrenLayout.setVisibility(View.GONE);
		}

		timeTv = (TextView) findViewById(R.id.buytime);
		timeTv.setText(ticket.getTicketAddTime());
		spNameTv = (TextView) findViewById(R.id.spname);
		spNameTv.setText(ticket.getTicketSpName());
		if (ticket.getTicketSpAddress() != null
				&& !"".equals(ticket.getTicketSpAddress())) {
			spAddressTv = (TextView) findViewById(R.id.spaddress);
			spAddressTv.setText(ticket.getTicketSpAddress());
		} else {
			split2_Iv = (ImageView) findViewById(R.id.split_2);
			split2_Iv.setVisibility(View.GONE);
			spAddressLayout = (LinearLayout) findViewById(R.id.sp_address);
			spAddressLayout.setVisibility(View.GONE);
		}
		if (ticket.getTicketSpPhone() != null
				&& !"".equals(ticket.getTicketSpPhone())) {
			spPhoneTv = (TextView) findViewById(R.id.spphone);
			spPhoneTv.setText(ticket.getTicketSpPhone());
		} else {
			split_1Iv = (ImageView) findViewById(R.id.split_1);
			split_1Iv.setVisibility(View.GONE);
			spPhotoLayout = (LinearLayout) findViewById(R.id.operatelayout);
			spPhotoLayout.setVisibility(View.GONE);
		}

		helpPhoneTv = (TextView) findViewById(R.id.lashouphone);
		// Support phone and email are fixed texts, not taken from the ticket.
		helpPhoneTv.setText("0000-000-000");
		helpEmailTv = (TextView) findViewById(R.id.lashouemail);
		helpEmailTv.setText("support@company.example");
		businessHoursTv = (TextView) findViewById(R.id.opentime);
		// With the non-short-circuit operator both checks are evaluated, and the text is set only
		// when the hours are neither null nor empty, otherwise the layout's text stays.
		if ((ticket.getTicketSpBusinessHours() != null)
				& !"".equals(ticket.getTicketSpBusinessHours())) {
			businessHoursTv.setText(ticket.getTicketSpBusinessHours());
		}
	}

	/**
	 * The dialog is created once and reused by later calls; it is cancelable, and its window is
	 * sized to GroupPurchaseLauncher.width and height each time it is shown.
	 */
	private ProgressDialog showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog
					.setMessage(getString(R.string.login_dialog_message));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
		mProgressDialog.getWindow().setLayout(
				GroupPurchaseLauncher.width, GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	/**
	 * An IllegalArgumentException from dismiss is ignored, so dismissing a dialog that is no
	 * longer attached does nothing.
	 */
	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// We don't mind if we weren't attached.
		}
	}
}
