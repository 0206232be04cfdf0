/*
 * Lets the user edit a stored contact string and save it. onCreate prefills the field from the
 * default shared preferences through Preferences.getContact. The submit listener validates the
 * text, writes it through Preferences.storeContact with an editor taken once in onCreate, and then
 * closes the screen. The header back button only finishes, and onResume and onPause bracket the
 * page for Statistic.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.statistic.Statistic;

public class SendContactActivity extends Activity{
	
	private EditText contactEt;
	private SharedPreferences prefs;
	/**
	 * Taken from prefs once in onCreate and reused by every submit click, so prefs must be
	 * assigned before edit() is called.
	 */
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.wallpaper_close_enter, R.anim.wallpaper_close_exit);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_contact_activity);
		titleInit();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Button submitButton=(Button)findViewById(R.id.submit);
		contactEt=(EditText)findViewById(R.id.contact);
		contactEt.setText(Preferences.getContact(prefs));
		editor = prefs.edit();
		submitButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Accepts only an 11-character string matching 1, then one of 3, 4, 5 or 8, then
				// nine digits. For example, "13800000000" passes, while "12800000000" or a
				// 10-digit string shows the toast instead.
				if(contactEt.getText().toString()!=null&&!"".equals(contactEt.getText().toString())&&contactEt.getText().toString().length()==11&&contactEt.getText().toString().matches("^1[3458]\\d{9}$")){
					try {
						Preferences.storeContact(editor, contactEt.getText().toString());
						// The screen closes only when storeContact returns normally; if it throws,
						// the exception is printed and the user stays on the page with the text
						// unchanged.
						finish();
					} catch (GroupPurchaseException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SendContactActivity.this, "联系电话不能为空或者格式不对", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void titleInit(){
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("添加联系方式");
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
}
