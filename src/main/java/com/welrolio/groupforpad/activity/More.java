/*
 * Landscape screen with four buttons, each opening a fixed download link for another app through
 * an ACTION_VIEW intent, plus a header button that closes the screen. onCreate wires every button
 * to this activity's onClick, which dispatches on view id. onResume and onPause report page start
 * and end to Statistic.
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

public class More extends Activity implements OnClickListener {

	private Button btnGroupon, btnMap, btnHotel, btnBlog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.wallpaper_close_enter,
				R.anim.wallpaper_close_exit);
		this
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// requestWindowFeature must come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		// titleInit looks up the header views, so it has to run after setContentView.
		titleInit();
		btnGroupon = (Button) findViewById(R.id.btnGroupon);
		btnGroupon.setOnClickListener(this);

		btnMap = (Button) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);

		btnHotel = (Button) findViewById(R.id.btnHotel);
		btnHotel.setOnClickListener(this);

		// btnBlog is bound to the btn_lunch view, which is also the id onClick matches for the
		// blog link.
		btnBlog = (Button) findViewById(R.id.btn_lunch);
		btnBlog.setOnClickListener(this);
	}
	
	public void titleInit(){
		TextView title = (TextView)findViewById(R.id.head_text);
    	Button back_btn = (Button)findViewById(R.id.head_button);
    	back_btn.setText("关闭");
    	title.setText("更多软件");
    	back_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				More.this.finish();
			}});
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

	/**
	 * Each case starts a new thread that builds a view intent for its link and calls
	 * startActivity, leaving the link to whichever activity resolves it; unknown ids fall to the
	 * default and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGroupon:
			new Thread() {
				public void run() {
					String url = "https://download.mobile.groupbuy.example/app/android/PadConvert.apk"; /*
																								 * 文件下载地址
																								 */
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			}.start();
			break;
		case R.id.btnMap:
			new Thread() {
				public void run() {
					String url = "https://download.mobile.groupbuy.example/app/android/MapPad.apk"; /*
																							 * 文件下载地址
																							 */
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			}.start();
			break;

		case R.id.btnHotel:
			new Thread() {
				public void run() {
					String url = "https://download.mobile.groupbuy.example/app/android/hotelpad.apk"; /*
																								 * 文件下载地址
																								 */
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);

				}
			}.start();
			break;
		case R.id.btn_lunch:
			new Thread() {
				public void run() {
					String url = "https://download.mobile.groupbuy.example/app/android/Blog.apk"; /*
																								 * 文件下载地址
																								 */
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			}.start();
			break;
		default:
			break;
		}
	}
}
