/*
 * Shows two settings read from the default shared preferences. The radio group selects "big" or
 * "small" for the font size, and the checkbox turns the version check flag on or off. Each
 * listener writes its value through Preferences at once, and a failed store is toasted.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

/**
 * 系统设置: the description font size read by the goods detail screens, and the update check
 * Main3Activity makes at start-up. Each choice is stored as soon as it is made.
 */
public class ConfigurationActivity extends Activity {

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_view);
		titleInit();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		RadioGroup fontGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
		// Any stored value other than "big", including none at all, checks the second button,
		// which means small.
		fontGroup.check("big".equals(Preferences.getFontSize(prefs)) ? R.id.myRadioButton1 : R.id.myRadioButton2);
		// The listener is attached after the initial check, so opening the screen does not write
		// the preference again.
		fontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				try {
					// The first button maps to "big"; any other checked id is stored as "small".
					Preferences.storeFontSize(prefs.edit(), checkedId == R.id.myRadioButton1 ? "big" : "small");
				} catch (GroupPurchaseException e) {
					NotificationsUtil.ToastReasonForFailure(ConfigurationActivity.this, e);
				}
			}
		});

		CheckBox updateBox = (CheckBox) findViewById(R.id.update);
		// The box shows the stored flag. Its listener is set afterwards, so this call writes
		// nothing.
		updateBox.setChecked(Preferences.getCheckVersionFlag(prefs));
		updateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					Preferences.setCheckVersionFlag(prefs.edit(), isChecked);
				} catch (GroupPurchaseException e) {
					NotificationsUtil.ToastReasonForFailure(ConfigurationActivity.this, e);
				}
			}
		});
	}

	public void titleInit() {
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("系统设置");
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
		Statistic.callPage(this.getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}
}
