/*
 * Shows a fixed help page in a WebView on a landscape screen with a header and a close button. On
 * resume and pause it reports the page start and end to Statistic.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.statistic.Statistic;

/**
 * 团购说明
 * 
 */
public class GroupIntroductActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default transition with the given enter and exit animations when this
		// screen opens.
		overridePendingTransition(R.anim.wallpaper_close_enter,
				R.anim.wallpaper_close_exit);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduct_activity);
		titleInit();
		// The help page is a UTF-8 XHTML document held in the code as a string, so nothing is
		// fetched to show it.
		String introduction = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>无标题文档</title></head><body><p><strong>1.聚惠网是什么？</strong><br />  聚惠网是中国最大的团购网站，每天推出多款精品团购，包括餐厅、酒吧、KTV、SPA、美发店、瑜伽馆等各种精选商家，凑够最低团购人数即可享有至尊无敌折扣！</p><p><strong>2.如何购买？</strong><br />点击购买按钮，并按照提示进行支付，即可完成购买。客户端暂时只能通过聚惠账户余额购买，我们近期将会推出支付宝、移动支付等多种支付方式，敬请期待！</p><p><strong>3.如何向聚惠账户充值？</strong><br />通过电脑访问聚惠网：www.groupbuy.example，登陆账户后点击导航条最右侧的“我的聚惠”-&gt;“消费详单”页面的“立即充值”即可。</p><p><strong>4.什么是聚惠券，怎么使用？</strong><br />聚惠券是团购成功后，系统给您的购买支付凭证，上面有唯一的消费码（包括聚惠券号及密码），消费时向商家出示即可。</p><p><strong>5.去商家消费的时候，有其它需要注意的吗?</strong><br />每个团购信息里都会有“温馨提示”，不同商家不一样，所以请您注意阅读。</p><p><strong>6.我购买的聚惠券，可以给其他人使用吗？</strong><br />当然可以！所以你可以买了送给身边的家人朋友，给他们一个惊喜！在“我的聚惠券”中还包含“赠送”功能。但是别忘了，不要泄露给别人哦。</p><p><strong>7.在聚惠网购买团购有什么保障？</strong><br />  在聚惠网购物有三大保障：7天无条件退款；消费不满意，聚惠就买单；过期未使用自动退款。</p><p><strong>    8.过期未使用的聚惠券会自动退款吗？</strong><br />  会自动退款。聚惠券过期20天后，对所有未消费用户的聚惠券开始办理自动退款，为您充值到聚惠账户中，可在下次消费时直接充抵现金使用  (温馨提醒: 部分团购产品和商家核算的周期有可能超过预期时间，请耐心等待)<br /></p><p>注意，以下情况不在过期自动退款范围内：<br />  · 您已持聚惠券到店消费，聚惠券已使用；<br />  · 电影票、剧院演出等团购；<br />  · 实物配送类团购；<br />  · 网站代金券类团购；<br />  · 可供购买数量极其有限的团购；<br />· 其他一些在团购信息中标明了&quot;不参加过期自动退款&quot;的团购；</p><p>更多问题请咨询聚惠网客户电话：400-000-0000</p></body></html>";
		webView = (WebView) findViewById(R.id.introduct);
		// Loaded as text/html in utf-8, which matches the charset in the page's meta tag; the base
		// URL and history URL are both null.
		webView.loadDataWithBaseURL(null, introduction, "text/html", "utf-8",
				null);
	}

	/**
	 * The header title is set here, and the button ends the activity with finish().
	 */
	public void titleInit() {
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("团购说明");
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
		// callPage gets the class name on each resume, and pageEnd follows in onPause, so each
		// visible period is reported as a pair.
		super.onResume();
		// 开启统计
		Statistic.callPage(getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 结束统计
		Statistic.pageEnd();
	}
}
