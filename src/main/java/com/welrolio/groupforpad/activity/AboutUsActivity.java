/*
 * Shows a landscape, title-less about screen with the app version and three rows: one opens
 * GroupIntroductActivity, one opens the dialer, and one offers an email chooser. The header button
 * finishes the activity. onResume and onPause bracket each visit with a Statistic page start and
 * end.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.statistic.Statistic;

public class AboutUsActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation and the no-title feature are set before setContentView, because
		// requestWindowFeature has to be called before content is added.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_about_us);
		titleInit();
		TextView versionTextView = (TextView) findViewById(R.id.version);
		// The cast only holds while the manifest declares GroupPurchaseApplication as the
		// application class.
		versionTextView.setText("软件版本号:"+((GroupPurchaseApplication) getApplication()).getmVersion());
		   findViewById(R.id.sevice_help_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AboutUsActivity.this,GroupIntroductActivity.class);
					startActivity(intent);
				}
			});
	        findViewById(R.id.sevice_phone_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 // ACTION_DIAL only opens the dialer with the number filled in, and the user
					 // still places the call.
					 Intent myIntentDial = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4000000000"));
					startActivity(myIntentDial);  
				}
			});
	        findViewById(R.id.sevice_email_layout).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  Intent mEmailIntent = new Intent(Intent.ACTION_SEND);
					    mEmailIntent.setType("text/plain");
					    // EXTRA_EMAIL expects a String array of recipients, even for a single
					    // address.
					    mEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support.example"});
					    mEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "问题反馈");
					    startActivity(Intent.createChooser(mEmailIntent,"发送邮件"));
				}
			});
	}
	
	/**
	 * Has to run after setContentView, since both header views come from the loaded layout.
	 */
	public void titleInit() {
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("关于我们");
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
		Statistic.callPage(getClass().getName());
	}
	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}
}
