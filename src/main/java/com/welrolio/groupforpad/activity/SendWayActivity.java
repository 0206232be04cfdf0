/*
 * Lets the user pick one of four options held in GroupPurchaseApplication as a send-time code
 * string. onCreate checks the radio button matching the current code, and every checked change
 * writes the new code straight to the application object, so the choice is kept even if the user
 * leaves through the header back button. The submit button only finishes the screen. Button
 * position and code follow different orders: positions 0 to 3 map to codes "3", "1", "2" and "4".
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.statistic.Statistic;

public class SendWayActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private RadioGroup mRadioGroup;
	private GroupPurchaseApplication groupPurchaseApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.wallpaper_close_enter, R.anim.wallpaper_close_exit);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_way_activity);
		titleInit();
		groupPurchaseApp=(GroupPurchaseApplication)getApplication();
		mRadioGroup = (RadioGroup) findViewById(R.id.menu);
		mRadioGroup.setOnCheckedChangeListener(this);
		// Runs after the listener is registered, so checking the saved button also fires
		// onCheckedChanged and rewrites the same code. An unknown or null code leaves no button
		// checked.
		if("3".equals(groupPurchaseApp.getSendTime())){
			((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
		}else if("1".equals(groupPurchaseApp.getSendTime())){
			((RadioButton) mRadioGroup.getChildAt(1)).setChecked(true);
		}else if("2".equals(groupPurchaseApp.getSendTime())){
			((RadioButton) mRadioGroup.getChildAt(2)).setChecked(true);
		}else if("4".equals(groupPurchaseApp.getSendTime())){
			((RadioButton) mRadioGroup.getChildAt(3)).setChecked(true);
		}
		Button submitButton=(Button)findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
	}
	
	public void titleInit(){
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("选择送货时间");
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
		Statistic.callPage(this.getClass().getName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.way_1){
			groupPurchaseApp.setSendTime("3");
		} else if(checkedId == R.id.way_2){
			groupPurchaseApp.setSendTime("1");
		} else if(checkedId == R.id.way_3){
			groupPurchaseApp.setSendTime("2");
		} else if(checkedId == R.id.way_4){
			groupPurchaseApp.setSendTime("4");
		}
	}
}
