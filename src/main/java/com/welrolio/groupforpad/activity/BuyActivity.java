/*
 * Runs the checkout step for one goods item received in the intent extra "group": it loads the
 * item's purchase info, shows quantity, delivery fee, balance and totals, and submits the order.
 * onCreate starts LoadGoodsTask, whose result fills buyInfo and then calls setValue, which renders
 * every figure and picks one of three quantity modes from can_multiply_select. The quantity
 * watcher and the buy button both check the quantity against the item's per-user minimum and
 * limit, and the button also checks the address and contact before starting BookOrderTask, which
 * opens FinishActivity on success. Address, send time, sub-goods choice and count are shared
 * through the application object: other screens set them, onResume reads them back, and onDestroy
 * clears them.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.datebase.GroupPurchaseDBService;
import com.welrolio.groupforpad.entity.BuyInfo;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.SubGoods;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.entity.TradeInfo;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Holds the order form state in fields shared by the listeners, the two background tasks and
 * setValue, so everything runs on the main thread except the tasks' doInBackground.
 */
public class BuyActivity extends Activity {
	/**
	 * Item being bought; its type, minimum per user and per-user limit drive the visibility and
	 * validation rules below.
	 */
	private TodaysGoods goods;
	/**
	 * Null until LoadGoodsTask finishes, which is why onResume and the buy button check for it
	 * before calling setValue.
	 */
	private BuyInfo buyInfo;
	private SharedPreferences prefs;
	private TextView sentTimeTv;
	private LinearLayout sendAddressLayout;
	private TextView sendAddressTv;
	private EditText countEt;
	private TextView sendFeeTv;
	private TextView titleTv;
	private TextView priceTv;
	private TextView totalTv;
	private TextView restFeeTv;
	private TextView totalFeeTv;
	private ProgressDialog mProgressDialog;
	private TextView contextTv;
	private LinearLayout contextLayout;
	private LinearLayout sendFeeLayout;
	/**
	 * Last total (goods plus any delivery fee) computed by setValue, kept as its display string.
	 */
	private String total;
	private String count;
	/**
	 * Checked by BookOrderTask on failure; a code of "17" selects a toast that appends this
	 * response's message.
	 */
	private Response response;
	private Button zbuyBtn;
	private GroupPurchaseDBService dbService;
	/**
	 * Delivery address name copied from the application in onResume; goods of type "2" cannot be
	 * submitted while it is null or empty.
	 */
	private String address;
	/**
	 * Current quantity text. It starts as "1", may be replaced from the minimum per user in
	 * onCreate, changes on every edit, and is read again from the field in BookOrderTask. setValue
	 * treats an empty value as the application's goods count, or 1 when that is empty too.
	 */
	private String num = "1";
	/**
	 * Result of the order request, passed on to FinishActivity.
	 */
	private TradeInfo trade;
	/**
	 * Count chosen on the sub-goods screen, copied from the application in onResume and shown on
	 * count_btn.
	 */
	String goods_count;
	Button count_btn;
	String subGoods;
	/**
	 * Becomes true once a type is picked from the type dialog; in the type-selection mode the buy
	 * button refuses to submit until then.
	 */
	private boolean ifEdit = false;
	/**
	 * Order body for the type-selection mode, made from typeJsonPrefix plus the quantity plus a
	 * closing suffix; for example, sub-goods id 7 and quantity 3 give
	 * [{"subgoods_id":"7","buy_count":"3"}].
	 */
	private String typeJson = "";
	/**
	 * Empty until a type is chosen; while empty, the quantity watcher shows a toast instead of
	 * validating.
	 */
	private String typeJsonPrefix = "";
	/**
	 * Dialog id handled by onCreateDialog to build the purchase confirmation dialog.
	 */
	private static final int DIALOG1 = 1;
	Button type_btn;
	private LinearLayout settingLayout;
	/**
	 * Made visible by setValue only when can_multiply_select is "1"; until then its visibility
	 * comes from the layout.
	 */
	View typeLayout;

	/**
	 * Only delegates to the framework; the orientation is fixed to landscape in onCreate anyway.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default transition animation for entering this screen.
		this.overridePendingTransition(R.anim.wallpaper_close_enter,
				R.anim.wallpaper_close_exit);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Window features have to be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buyfirststep);
		// Needs the content view already set, because it looks up the header views.
		titleInit();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		dbService = new GroupPurchaseDBService(this);
		zbuyBtn = (Button) findViewById(R.id.zbuy);
		// The load runs asynchronously, so the rest of onCreate works only from goods and never
		// from buyInfo, which arrives later through LoadGoodsTask.
		if (this.getIntent().getExtras() != null) {
			goods = (TodaysGoods) this.getIntent().getExtras().get("group");
			new LoadGoodsTask().execute();
		}

		sendFeeLayout = (LinearLayout) findViewById(R.id.send_fee_layout);
		settingLayout = (LinearLayout) findViewById(R.id.purchase_setting);
		sendTimeLayout = (LinearLayout) findViewById(R.id.send_time_layout);
		sendAddressLayout = (LinearLayout) findViewById(R.id.send_address_layout);
		contextLayout = (LinearLayout) findViewById(R.id.context_layout);
		typeLayout = this.findViewById(R.id.type_layout);
		// Delivery settings are only shown for goods of type "2"
		if (goods.getType() != null && "2".equals(goods.getType())) {
			settingLayout.setVisibility(View.VISIBLE);
		} else {
			settingLayout.setVisibility(View.GONE);
			sendFeeLayout.setVisibility(View.GONE);
		}

		// The chosen address is not returned as an activity result; the address screen stores it
		// in the application, and onResume reads it back.
		sendAddressLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
				startActivity(new Intent(BuyActivity.this,
						SendAddressListActivity.class)

				.putExtra("address_id", groupPurchaseApp.getAddressId()));
			}

		});

		// The contact screen leaves its value in the preferences, which setValue reads into the
		// contact field.
		contextLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(BuyActivity.this,
						SendContactActivity.class));
			}

		});

		// The delivery-time code chosen there is read from the application by setValue and mapped
		// to a label.
		sendTimeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(BuyActivity.this,
						SendWayActivity.class));
			}

		});

		countEt = (EditText) findViewById(R.id.count);

		// Integer.parseInt throws NumberFormatException if the minimum is not numeric. With a
		// positive minimum, type "1" goods prefill the field (minimum "2" shows 2 and sets num to
		// "2"), while other types set num to "0" and leave the field as laid out.
		if (Integer.parseInt(goods.getMinPerUser()) > 0) {

			if (goods.getType().equals("1")) {
				countEt.setText(goods.getMinPerUser());
				if (goods.getMinPerUser() != null
						&& !"".equals(goods.getMinPerUser())) {
					num = goods.getMinPerUser();
				}
			} else {
				num = "0";
			}
		}
		// Validates the entered quantity against the per-user limits
		countEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// num is updated before any check, so a rejected value remains in num; the buy
				// button runs its own checks again before submitting.
				num = s.toString();
				// With the type selector shown, no quantity check runs until a type has been
				// chosen, and only a toast is shown.
				if(typeLayout.getVisibility() == View.VISIBLE){
					if("".equals(typeJsonPrefix)){
						Toast.makeText(
								BuyActivity.this,
								"\u8bf7\u5148\u9009\u62e9\u5546\u54c1\u7c7b\u578b",
								Toast.LENGTH_SHORT).show();
					}else{
						
						// An empty or "0" entry only shows a toast naming the minimum, and the
						// field is not changed.
						if (s != null
								&& !"".equals(s.toString())
								&& !"0".equals(s.toString())) {
							if (goods.getGoodUserCanBuy() != null
									&& !"".equals(goods.getGoodUserCanBuy())) {
								// Both checks apply only when the per-user limit is positive. With
								// limit 5 and minimum 2: typing 9 resets the field to 5, and that
								// setText fires this watcher again with "5", which passes and
								// calls setValue; typing 1 only shows a toast; typing 3 calls
								// setValue.
								if (Integer.parseInt(goods.getGoodUserCanBuy()) > 0
										&& Integer.parseInt(s.toString()) > Integer
												.parseInt(goods
														.getGoodUserCanBuy())) {
									countEt.setText(goods
											.getGoodUserCanBuy());
									Toast.makeText(
											BuyActivity.this,
											new StringBuilder(
													getString(
															R.string.this_buy)
															.toString())
													.append(
															goods.getGoodUserCanBuy())
													.append(
															getString(
																	R.string.this_goods)
																	.toString())
													.toString(),
													Toast.LENGTH_SHORT)
											.show();
								} else if (Integer.parseInt(goods
										.getGoodUserCanBuy()) > 0
										&& Integer.parseInt(s.toString()) < Integer
												.parseInt(goods
														.getMinPerUser())) {
									Toast.makeText(
											BuyActivity.this,
											new StringBuilder("\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
													.append(
															"0".equals(goods
																	.getMinPerUser()) ? ""
																	: goods
																			.getMinPerUser())
													.append(
															getString(
																	R.string.this_goods)
																	.toString())
													.toString(),
											Toast.LENGTH_SHORT).show();
								} else {
									// Recomputes fee visibility and totals for the accepted
									// quantity.
									setValue();
								}
							} else {
								setValue();
							}
						}else{
							Toast.makeText(
									BuyActivity.this,
									new StringBuilder("\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
											.append(
													"0".equals(goods
															.getMinPerUser()) ? "1"

															: goods
																	.getMinPerUser())
											.append(
													getString(
															R.string.this_goods)
															.toString())
											.toString(), Toast.LENGTH_SHORT).show();
						}
				
					}
				}else{
				
				// Same checks as above for the modes without a type selector.
				if (s != null
						&& !"".equals(s.toString())
						&& !"0".equals(s.toString())) {
					if (goods.getGoodUserCanBuy() != null
							&& !"".equals(goods.getGoodUserCanBuy())) {
						if (Integer.parseInt(goods.getGoodUserCanBuy()) > 0
								&& Integer.parseInt(s.toString()) > Integer
										.parseInt(goods.getGoodUserCanBuy())) {
							countEt.setText(goods.getGoodUserCanBuy());
							Toast.makeText(
									BuyActivity.this,
									new StringBuilder(
											getString(R.string.this_buy)
													.toString()).append(
											goods.getGoodUserCanBuy()).append(
											getString(R.string.this_goods)
													.toString()).toString(), Toast.LENGTH_SHORT)
									.show();
						} else if (Integer.parseInt(goods.getGoodUserCanBuy()) > 0
								&& Integer.parseInt(s.toString()) < Integer
										.parseInt(goods.getMinPerUser())) {
							Toast.makeText(
									BuyActivity.this,
									new StringBuilder("\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
											.append(
													"0".equals(goods
															.getMinPerUser()) ? "1"
															: goods
																	.getMinPerUser())
											.append(
													getString(
															R.string.this_goods)
															.toString())
											.toString(), Toast.LENGTH_SHORT).show();
						} else {
							setValue();
						}
					} else {
						setValue();
					}
				}else{
					Toast.makeText(
							BuyActivity.this,
							new StringBuilder("\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
									.append(
											"0".equals(goods
													.getMinPerUser()) ? "1"

													: goods
															.getMinPerUser())
									.append(
											getString(
													R.string.this_goods)
													.toString())
									.toString(), Toast.LENGTH_SHORT).show();
				}
				}
			}

		});

		// Validates the order and submits it
		zbuyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The form has nothing to submit until the goods info has loaded and setValue has
				// filled it in.
				if (contextTv == null) {
					return;
				}
				// "1" is the type-selection mode set up in setValue; every other value goes to the
				// else branch, which checks the same address, contact and quantity rules but sends
				// no typeJson.
				if("1".equals(buyInfo.getCan_multiply_select())){
					if(!ifEdit){
						typeJson = "";
						// With no type picked, the toast below is shown and nothing is
						// submitted.
						typeJson = typeJsonPrefix+"1"+"\"}]";
						
						Toast.makeText(
								BuyActivity.this,
								"\u8bf7\u5148\u9009\u62e9\u5546\u54c1\u7c7b\u578b!",
								Toast.LENGTH_SHORT).show();
					}else{
						typeJson = "";
						// Rebuilt on every press, so the typeJson that is sent always carries the
						// current quantity.
						typeJson = typeJsonPrefix+num+"\"}]";
						// Only type "2" goods need a delivery address, which matches the delivery
						// settings that onCreate shows only for that type.
						if (goods.getType() != null && "2".equals(goods.getType())) {
							if (address == null || "".equals(address)) {
								Toast.makeText(BuyActivity.this, "\u8bf7\u5148\u8bbe\u7f6e\u914d\u9001\u5730\u5740!", Toast.LENGTH_SHORT)
										.show();

							} else if (contextTv.getText().toString() == null
									|| "".equals(contextTv.getText().toString()) || contextTv.getText().toString().length() != 11) {
								Toast.makeText(BuyActivity.this, "\u8bf7\u6b63\u786e\u586b\u5199\u624b\u673a\u53f7\u4ee5\u4fbf\u6211\u4eec\u53ca\u65f6\u8054\u7cfb\u60a8!", Toast.LENGTH_SHORT).show();
							} else {
								// Quantity must be non-empty and not "0"; otherwise the field is
								// reset to the minimum, or to "1" when the minimum is "0".
								if (num != null
										&& !"".equals(num.toString())
										&& !"0".equals(num.toString())) {

									// An empty or missing per-user limit means no limit: the order
									// is submitted, here and in the matching checks of the other
									// branches.
									if (goods.getGoodUserCanBuy() != null
											&& !"".equals(goods.getGoodUserCanBuy())) {

										// Over a positive limit, the field is reset to the limit
										// and nothing is submitted; the user has to press again.
										if (Integer.parseInt(goods
												.getGoodUserCanBuy()) > 0
												&& Integer.parseInt(num
														.toString()) > Integer
														.parseInt(goods
																.getGoodUserCanBuy())) {
											countEt.setText(goods
													.getGoodUserCanBuy());
											Toast
													.makeText(
															BuyActivity.this,
															new StringBuilder(
																	getString(
																			R.string.this_buy)
																			.toString())
																	.append(
																			goods
																					.getGoodUserCanBuy())
																	.append(
																			getString(
																					R.string.this_goods)
																					.toString())
																	.toString(),
															Toast.LENGTH_SHORT).show();
										} else if (Integer
												.parseInt(goods
														.getGoodUserCanBuy()) > 0
												&& Integer.parseInt(num
														.toString()) < Integer
														.parseInt(goods
																.getMinPerUser())) {
											countEt

													.setText("0".equals(goods
															.getMinPerUser()) ? "1"
															: goods
																	.getMinPerUser());
											Toast
													.makeText(
															BuyActivity.this,
															new StringBuilder(
																	"\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
																	.append(
																			"0".equals(goods
																					.getMinPerUser()) ? "1"
																					: goods
																							.getMinPerUser())
																	.append(
																			getString(
																					R.string.this_goods)
																					.toString())
																	.toString(),
															Toast.LENGTH_SHORT).show();
										} else {
											// Submits directly; the confirmation dialog from
											// buildDialog is not used on this path.
											new BookOrderTask().execute();
										}
									} else {
										new BookOrderTask().execute();
									}
								} else {

									countEt

											.setText("0".equals(goods
													.getMinPerUser()) ? "1" : goods
													.getMinPerUser());
									Toast
											.makeText(
													BuyActivity.this,
													new StringBuilder(
															"\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
															.append(
																	"0".equals(goods
																			.getMinPerUser()) ? "1"

																			: goods
																					.getMinPerUser())
															.append(
																	getString(
																			R.string.this_goods)
																			.toString())
															.toString(), Toast.LENGTH_SHORT)
											.show();
								}

							}
						} else {

							if (contextTv.getText().toString() == null
									|| "".equals(contextTv.getText().toString()) || contextTv.getText().toString().length() != 11) {
								Toast.makeText(BuyActivity.this, "\u8bf7\u6b63\u786e\u586b\u5199\u624b\u673a\u53f7\u4ee5\u4fbf\u6211\u4eec\u53ca\u65f6\u8054\u7cfb\u60a8!", Toast.LENGTH_SHORT).show();
							} else {
								if (num != null
										&& !"".equals(num.toString())
										&& !"0".equals(num.toString())) {
									if (goods.getGoodUserCanBuy() != null
											&& !"".equals(goods.getGoodUserCanBuy())) {

										if (Integer.parseInt(goods
												.getGoodUserCanBuy()) > 0
												&& Integer.parseInt(num
														.toString()) > Integer
														.parseInt(goods
																.getGoodUserCanBuy())) {
											countEt.setText(goods
													.getGoodUserCanBuy());
											Toast
													.makeText(
															BuyActivity.this,
															new StringBuilder(
																	getString(
																			R.string.this_buy)
																			.toString())
																	.append(
																			goods
																					.getGoodUserCanBuy())
																	.append(
																			getString(
																					R.string.this_goods)
																					.toString())
																	.toString(),
															Toast.LENGTH_SHORT).show();
										} else if (Integer
												.parseInt(goods
														.getGoodUserCanBuy()) > 0
												&& Integer.parseInt(num
														.toString()) < Integer
														.parseInt(goods
																.getMinPerUser())) {
											countEt

													.setText("0".equals(goods
															.getMinPerUser()) ? "1"
															: goods
																	.getMinPerUser());
											Toast
													.makeText(
															BuyActivity.this,
															new StringBuilder(
																	"\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
																	.append(
																			"0".equals(goods
																					.getMinPerUser()) ? "1"
																					: goods
																							.getMinPerUser())
																	.append(
																			getString(
																					R.string.this_goods)
																					.toString())
																	.toString(),
															Toast.LENGTH_SHORT).show();
										} else {
											new BookOrderTask().execute();
										}
									} else {
										new BookOrderTask().execute();
									}
								} else {

									countEt

											.setText("0".equals(goods
													.getMinPerUser()) ? "1" : goods
													.getMinPerUser());
									Toast
											.makeText(
													BuyActivity.this,
													new StringBuilder(
															"\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
															.append(
																	"0".equals(goods
																			.getMinPerUser()) ? "1"

																			: goods
																					.getMinPerUser())
															.append(
																	getString(
																			R.string.this_goods)
																			.toString())
															.toString(), Toast.LENGTH_SHORT)
											.show();
								}

							}
						}
					}
				}else{

					Log.i("aa", num+"num");
				// In this branch typeJson is not sent; BookOrderTask picks what to send from the
				// visibility of the count field and the type layout.
				if (goods.getType() != null && "2".equals(goods.getType())) {
					if (address == null || "".equals(address)) {
						Toast.makeText(BuyActivity.this, "\u8bf7\u5148\u8bbe\u7f6e\u914d\u9001\u5730\u5740!", Toast.LENGTH_SHORT)
								.show();

					} else if (contextTv.getText().toString() == null
							|| "".equals(contextTv.getText().toString()) || contextTv.getText().toString().length() != 11) {
						Toast.makeText(BuyActivity.this, "\u8bf7\u6b63\u786e\u586b\u5199\u624b\u673a\u53f7\u4ee5\u4fbf\u6211\u4eec\u53ca\u65f6\u8054\u7cfb\u60a8!", Toast.LENGTH_SHORT).show();
					} else {
						if (num != null
								&& !"".equals(num.toString())
								&& !"0".equals(num.toString())) {

							if (goods.getGoodUserCanBuy() != null
									&& !"".equals(goods.getGoodUserCanBuy())) {

								if (Integer.parseInt(goods.getGoodUserCanBuy()) > 0
										&& Integer.parseInt(num.toString()) > Integer
												.parseInt(goods
														.getGoodUserCanBuy())) {
									countEt.setText(goods.getGoodUserCanBuy());
									Toast
											.makeText(
													BuyActivity.this,
													new StringBuilder(
															getString(
																	R.string.this_buy)
																	.toString())
															.append(
																	goods
																			.getGoodUserCanBuy())
															.append(
																	getString(
																			R.string.this_goods)
																			.toString())
															.toString(), Toast.LENGTH_SHORT)
											.show();
								} else if (Integer.parseInt(goods
										.getGoodUserCanBuy()) > 0
										&& Integer.parseInt(num.toString()) < Integer
												.parseInt(goods.getMinPerUser())) {
									countEt

											.setText("0".equals(goods
													.getMinPerUser()) ? "1"
													: goods.getMinPerUser());
									Toast
											.makeText(
													BuyActivity.this,
													new StringBuilder(
															"\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
															.append(
																	"0".equals(goods
																			.getMinPerUser()) ? "1"
																			: goods
																					.getMinPerUser())
															.append(
																	getString(
																			R.string.this_goods)
																			.toString())
															.toString(), Toast.LENGTH_SHORT)
											.show();
								} else {
									new BookOrderTask().execute();
								}
							} else {
								new BookOrderTask().execute();
							}
						} else {

							countEt

									.setText("0".equals(goods.getMinPerUser()) ? "1"
											: goods.getMinPerUser());
							Toast
									.makeText(
											BuyActivity.this,
											new StringBuilder("\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
													.append(
															"0".equals(goods
																	.getMinPerUser()) ? "1"

																	: goods
																			.getMinPerUser())
													.append(
															getString(
																	R.string.this_goods)
																	.toString())
													.toString(), Toast.LENGTH_SHORT).show();
						}

					}
				} else {
				
					if (contextTv.getText().toString() == null
							|| "".equals(contextTv.getText().toString()) || contextTv.getText().toString().length() != 11) {
						Toast.makeText(BuyActivity.this, "\u8bf7\u6b63\u786e\u586b\u5199\u624b\u673a\u53f7\u4ee5\u4fbf\u6211\u4eec\u53ca\u65f6\u8054\u7cfb\u60a8!", Toast.LENGTH_SHORT).show();
					} else {
						if (num != null
								&& !"".equals(num.toString())
								&& !"0".equals(num.toString())) {
							if (goods.getGoodUserCanBuy() != null
									&& !"".equals(goods.getGoodUserCanBuy())) {

								if (Integer.parseInt(goods.getGoodUserCanBuy()) > 0
										&& Integer.parseInt(num.toString()) > Integer
												.parseInt(goods
														.getGoodUserCanBuy())) {
									countEt.setText(goods.getGoodUserCanBuy());
									Toast
											.makeText(
													BuyActivity.this,
													new StringBuilder(
															getString(
																	R.string.this_buy)
																	.toString())
															.append(
																	goods
																			.getGoodUserCanBuy())
															.append(
																	getString(
																			R.string.this_goods)
																			.toString())
															.toString(), Toast.LENGTH_SHORT)
											.show();
								} else if (Integer.parseInt(goods
										.getGoodUserCanBuy()) > 0
										&& Integer.parseInt(num.toString()) < Integer
												.parseInt(goods.getMinPerUser())) {
									countEt

											.setText("0".equals(goods
													.getMinPerUser()) ? "1"
													: goods.getMinPerUser());
									Toast
											.makeText(
													BuyActivity.this,
													new StringBuilder(
															"\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
															.append(
																	"0".equals(goods
																			.getMinPerUser()) ? "1"
																			: goods
																					.getMinPerUser())
															.append(
																	getString(
																			R.string.this_goods)
																			.toString())
															.toString(), Toast.LENGTH_SHORT)
											.show();
								} else {
									new BookOrderTask().execute();
								}
							} else {
								new BookOrderTask().execute();
							}
						} else {

							countEt

									.setText("0".equals(goods.getMinPerUser()) ? "1"
											: goods.getMinPerUser());
							Toast
									.makeText(
											BuyActivity.this,
											new StringBuilder("\u60a8\u4e00\u6b21\u6700\u5c11\u9700\u8981\u8d2d\u4e70")
													.append(
															"0".equals(goods
																	.getMinPerUser()) ? "1"

																	: goods
																			.getMinPerUser())
													.append(
															getString(
																	R.string.this_goods)
																	.toString())
													.toString(), Toast.LENGTH_SHORT).show();
						}

					}
				}
				}
			}

		});

	}

	/**
	 * Submits the order in the background.
	 */
	private class BookOrderTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Both fields are set when the task object is created, which happens on the main thread in
		 * a click handler.
		 */
		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();
		private static final String TAG = "OrderTask";
		private static final boolean DEBUG = true;

		/**
		 * Exception caught in doInBackground, shown by NotificationsUtil when the order fails.
		 */
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");

			// The progress dialog is shown before the request and dismissed in onPostExecute or
			// onCancelled.
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			// num is read again from the field so the quantity sent matches the text shown,
			// including any value set by the limit checks.
			num = countEt.getText().toString();
			try {
			
				// Three request shapes: with the count field hidden (sub-goods picker mode), the
				// goods book and count come from the application; with the type layout shown,
				// typeJson and num are sent; otherwise an empty goods book and num are sent.
				if(countEt.getVisibility() == View.GONE){
					trade = groupPurchase.getTradeInfo(
							groupPurchaseApp.getSourcecode(), Preferences
									.getUserName(prefs), Preferences
									.getPassword(prefs),
							groupPurchaseApp.getGoods_book(), goods.getGoodId()
									+ "", groupPurchaseApp.getSendTime(),
							groupPurchaseApp.getAddressId(), groupPurchaseApp
									.getGoods_count(), contextTv.getText()
									.toString());
				}else{
					if(typeLayout.getVisibility() == View.VISIBLE){
						trade = groupPurchase.getTradeInfo(
								groupPurchaseApp.getSourcecode(), Preferences
										.getUserName(prefs), Preferences
										.getPassword(prefs),
										typeJson, goods.getGoodId()
										+ "", groupPurchaseApp.getSendTime(),
										groupPurchaseApp.getAddressId(), num,
										contextTv.getText()
								.toString());
					}else{
						
						trade = groupPurchase.getTradeInfo(
								groupPurchaseApp.getSourcecode(), Preferences
										.getUserName(prefs), Preferences
										.getPassword(prefs),
										"", goods.getGoodId()
										+ "", groupPurchaseApp.getSendTime(),
										groupPurchaseApp.getAddressId(), num,
										contextTv.getText()
								.toString());
					}
				
				}
				// Only GroupPurchaseException and IOException turn into a false result; other
				// exceptions are not caught here.
				return true;
			} catch (GroupPurchaseException e) {
				mReason = e;
				return false;
			} catch (IOException e) {
				mReason = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);

			if (success) {
				// Reports the purchase with the quantity and the amount paid, both parsed as
				// doubles, so num must be numeric at this point.
				Statistic.purchas(0, Double.parseDouble(num), Double.parseDouble(trade.getTrade_payed_money()));

				// Resets the shared send time to "3", one of the codes setValue maps to a label,
				// for the next purchase.
				groupPurchaseApp.setSendTime("3");
				// finish() follows so that going back from the result screen does not return to
				// this filled-in form.
				startActivity(new Intent(BuyActivity.this, FinishActivity.class)
						.putExtra("trade", trade).putExtra("name",
								goods.getGoodTitle()).putExtra("short_name",
								goods.getShort_title()).putExtra("num", num));
				finish();
			} else {
				// Code "17" gets its own toast built from the response message; any other failure
				// shows the generic reason. In both cases the screen closes.
				if (response != null && "17".equals(response.getCode())) {
					Toast.makeText(
							BuyActivity.this,
							new StringBuilder(
									"\u8be5\u5546\u54c1\u6700\u591a\u53ea\u80fd\u8d2d\u4e70")
									.append(
											response.getMessage())
									.append("\u4ef6!").toString(),
							Toast.LENGTH_SHORT).show();
				} else {
					NotificationsUtil.ToastReasonForFailure(BuyActivity.this,
							mReason);
				}
				finish();
			}
			// finish() does not destroy the activity at once, so the dialog can still be dismissed
			// here.
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Sets up the header title and the close button.
	 */
	public void titleInit() {
		// Sets the header text and close button on the views inflated by setContentView.
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		back_btn.setText("\u5173\u95ed");
		title.setText("\u8d2d\u4e70\u7ed3\u7b97");

		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with Statistic.callPage in onResume, so each visible period is recorded as one
		// page view.
		Statistic.pageEnd();
		// Hides the progress dialog while the activity is not in front.
		dismissProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on return from the address, contact, send-time and sub-goods screens,
		// so the values they stored in the application are picked up here.
		Statistic.callPage(this.getClass().getName());
		// On the first resume the load is usually still running and buyInfo is null; LoadGoodsTask
		// then calls setValue itself.
		if (buyInfo != null) {
			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			address = groupPurchaseApp.getAddressName();
			subGoods = groupPurchaseApp.getGoods_book();
			goods_count = groupPurchaseApp.getGoods_count();

			// An empty count means the sub-goods screen set nothing, so the typed quantity is
			// kept. setText here also fires the quantity watcher.
			if (!"".equals(goods_count)) {

				countEt.setText(goods_count);
			}
			setValue();

		}
	}

	/**
	 * Clears the purchase state kept in the application.
	 */
	@Override
	protected void onDestroy() {
		// The shared address and sub-goods choice are cleared so the next checkout starts without
		// them; the send time is reset only after a successful order.
		super.onDestroy();
		GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		groupPurchaseApp.setAddressId(null);
		groupPurchaseApp.setAddressName(null);

		groupPurchaseApp.setGoods_count("");
		groupPurchaseApp.setGoods_book("");
	}

	/**
	 * Only DIALOG1 is known; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG1:
			dialog = buildDialog();
			break;
		}
		return dialog;
	}

	/**
	 * Builds the purchase confirmation dialog.
	 */
	private Dialog buildDialog() {
		// The positive button starts BookOrderTask without the checks that the buy button runs;
		// the negative button does nothing beyond the dismissal that AlertDialog performs itself.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.do_you_buy).toString());
		dialog.setPositiveButton(getString(R.string.ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new BookOrderTask().execute();
					}
				});
		dialog.setNegativeButton(getString(R.string.cancel).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		return dialog.create();
	}

	/**
	 * Assigned in onCreate together with the other delivery-setting rows.
	 */
	private LinearLayout sendTimeLayout;

	/**
	 * Requires goods and buyInfo to be set; it is first called by LoadGoodsTask after loading,
	 * then after accepted quantity edits and on each onResume.
	 */
	private void setValue() {
		final GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		sentTimeTv = (TextView) findViewById(R.id.send_time);
		// Send-time codes "1" to "4" each map to a label; any other value, including null, gets
		// the default label.
		if ("3".equals(groupPurchaseApp.getSendTime())) {
			sentTimeTv.setText("\u65f6\u95f4\u4e0d\u9650");
		} else if ("1".equals(groupPurchaseApp.getSendTime())) {
			sentTimeTv.setText("\u53ea\u5de5\u4f5c\u65e5\u9001\u8d27\uff08\u53cc\u4f11\u65e5\u3001\u5047\u65e5\u4e0d\u7528\u9001\uff09");
		} else if ("2".equals(groupPurchaseApp.getSendTime())) {
			sentTimeTv.setText("\u53ea\u53cc\u4f11\u65e5\u3001\u5047\u65e5\u9001\u8d27\u7269\uff08\u5de5\u4f5c\u65e5\u4e0d\u7528\u9001\uff09");
		} else if ("4".equals(groupPurchaseApp.getSendTime())) {
			sentTimeTv.setText("\u767d\u5929\u6ca1\u4eba,\u8fc7\u6765\u7535\u8bdd\u8054\u7cfb");
		} else {
			sentTimeTv.setText("\u8fc7\u6765\u524d\u7535\u8bdd\u8054\u7cfb");
		}
		// count_btn is assigned further down this method. goods_count is set only in onResume,
		// which calls setValue only once buyInfo is loaded, and by then LoadGoodsTask's call has
		// already assigned count_btn.
		if (goods_count != null && !"".equals(goods_count)) {
			count_btn.setText(goods_count);
		}
		sendAddressTv = (TextView) findViewById(R.id.send_address);

		if (address != null && !"".equals(address)) {
			sendAddressTv.setText(address);
		}
		countEt = (EditText) findViewById(R.id.count);
		// Only the field's text is read here; the calculations below use num.
		count = countEt.getText().toString();
		titleTv = (TextView) findViewById(R.id.goods_title);
		titleTv.setText(goods.getShort_title());
		priceTv = (TextView) findViewById(R.id.price);
		priceTv.setText(new StringBuilder(String.valueOf(goods.getGoodPrice()))
				.toString());
		sendFeeTv = (TextView) findViewById(R.id.send_fee);

		// Delivery fee is always charged when there is no free-delivery amount
		if (Integer.parseInt(buyInfo.getFree_convey_amount()) == 0) {
			if ("0.00".equals(buyInfo.getGood_convey_fee())) {
				sendFeeLayout.setVisibility(View.GONE);
			} else {
				sendFeeLayout.setVisibility(View.VISIBLE);
				sendFeeTv.setText(buyInfo.getGood_convey_fee());
			}
		}

		// Otherwise the fee is waived once the quantity reaches the free-delivery amount
		else {
			// With an empty num, the quantity is the application's goods count, or 1 when that is
			// empty. With a free amount of 3, a quantity of 2 shows the fee and 3 hides it.
			if ("".equals(num)) {
				if (Integer
						.parseInt("".equals(groupPurchaseApp.getGoods_count()) ? "1"
								: groupPurchaseApp.getGoods_count()) >= Integer
						.parseInt(buyInfo.getFree_convey_amount())) {
					sendFeeLayout.setVisibility(View.GONE);
				} else {
					sendFeeLayout.setVisibility(View.VISIBLE);
					sendFeeTv.setText(buyInfo.getGood_convey_fee());
				}

			} else {
				if (Integer.parseInt(num) >= Integer.parseInt(buyInfo
						.getFree_convey_amount())) {
					sendFeeLayout.setVisibility(View.GONE);
				} else {
					sendFeeLayout.setVisibility(View.VISIBLE);
					sendFeeTv.setText(buyInfo.getGood_convey_fee());
				}
			}
		}
		restFeeTv = (TextView) findViewById(R.id.rest_fee);
		// A missing or empty balance shows a fixed placeholder text.
		if (buyInfo.getUser_money() == null
				|| buyInfo.getUser_money().length() == 0) {
			restFeeTv.setText("\u672a\u77e5");
		} else {
			restFeeTv.setText(buyInfo.getUser_money());
		}
		totalTv = (TextView) findViewById(R.id.total);
		// Quantity times unit price, rounded half-up to 2 decimals and printed as a double, so
		// trailing zeros drop: 3 × 12.5 gives "37.5".
		String goodsFee = new BigDecimal(Integer.parseInt("".equals(num) ? ("".equals(groupPurchaseApp.getGoods_count()) ? "1" : groupPurchaseApp.getGoods_count()) : num) * goods.getGoodPrice())
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
		totalTv.setText(goodsFee);
		totalFeeTv = (TextView) findViewById(R.id.total_fee);
		// Totals are computed only when both the delivery fee and the balance are non-null;
		// otherwise the total field keeps its earlier text.
		if (buyInfo.getGood_convey_fee() != null
				&& buyInfo.getUser_money() != null) {
			if ("".equals(num)) {

				// The fee is waived only when the free amount is non-zero and the quantity reaches
				// it. With price 10.0, fee "5.00" and free amount 3: a quantity of 2 gives 25.0
				// and a quantity of 3 gives 30.0.
				if (Integer
						.parseInt("".equals(groupPurchaseApp.getGoods_count()) ? "1"
								: groupPurchaseApp.getGoods_count()) >= Integer
						.parseInt(buyInfo.getFree_convey_amount())
						&& Integer.parseInt(buyInfo.getFree_convey_amount()) != 0) {
					total = new BigDecimal(Integer.parseInt(""
							.equals(groupPurchaseApp.getGoods_count()) ? "1"
							: groupPurchaseApp.getGoods_count())
							* goods.getGoodPrice()).setScale(2,
							BigDecimal.ROUND_HALF_UP).doubleValue()
							+ "";
					totalFeeTv.setText(total);
				} else {
					total = new BigDecimal(Integer.parseInt(""
							.equals(groupPurchaseApp.getGoods_count()) ? "1"
							: groupPurchaseApp.getGoods_count())
							* goods.getGoodPrice()
							+ Double.parseDouble(buyInfo.getGood_convey_fee()))
							.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue()
							+ "";
					totalFeeTv.setText(total);
				}
			} else {
				if (Integer.parseInt(num) >= Integer.parseInt(buyInfo
						.getFree_convey_amount())
						&& Integer.parseInt(buyInfo.getFree_convey_amount()) != 0) {
					total = new BigDecimal(Integer.parseInt(num)
							* goods.getGoodPrice()).setScale(2,
							BigDecimal.ROUND_HALF_UP).doubleValue()
							+ "";
					totalFeeTv.setText(total);
				} else {
					total = new BigDecimal(Integer.parseInt(num)
							* goods.getGoodPrice()
							+ Double.parseDouble(buyInfo.getGood_convey_fee()))
							.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue()
							+ "";
					totalFeeTv.setText(total);
				}
			}
		}

		// contextTv is first assigned here, which is what the buy button's null check relies on.
		contextTv = (TextView) findViewById(R.id.context);
		if (!"".equals(Preferences.getContact(prefs)))
			contextTv.setText(Preferences.getContact(prefs));

		count_btn = (Button) findViewById(R.id.count_btn);
		type_btn = (Button) findViewById(R.id.spinner);
		// Mode "2" hides the quantity field and the type layout and counts through
		// SelectSubGoodsActivity, which receives buyInfo serialized and returns its choice through
		// the application's goods book and count.
		if ("2".equals(buyInfo.getCan_multiply_select())) {
			countEt.setVisibility(View.GONE);
			typeLayout.setVisibility(View.GONE);
			count_btn.setVisibility(View.VISIBLE);
			count_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("buyinfo", buyInfo);
					startActivity(new Intent(BuyActivity.this,
							SelectSubGoodsActivity.class)

					.putExtras(bundle));

				}
			});
		} else if ("1".equals(buyInfo.getCan_multiply_select())){
			typeLayout.setVisibility(View.VISIBLE);
			countEt.setVisibility(View.VISIBLE);
			// Builds parallel title and id arrays, so the index chosen in the dialog maps to one
			// sub-goods id.
			final Group<SubGoods> subGoodses = buyInfo.getSubGoodses();

			final String[] name = new String[subGoodses.size()];
			final String[] id = new String[subGoodses.size()];
			for (int i = 0; i < subGoodses.size(); i++) {
				name[i] = subGoodses.get(i).getTitle();
				id[i] = subGoodses.get(i).getId();
				System.out.println("name[" + i + "]:" + name[i]);
			}

			type_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(BuyActivity.this).setTitle("\u9009\u62e9\u5546\u54c1\u7c7b\u578b").setItems(name, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Marks a type as chosen, which lets the buy button submit in this
							// mode.
							ifEdit = true;
							type_btn.setText(name[which]);
							// The loop matches by title and does not stop at the first match, so
							// if two sub-goods share a title, the id of the last one wins.
							for(int i=0; i<name.length; i++){
								if(name[which].equals(name[i])){
									// Leaves the quantity value open; the buy button appends num
									// and the closing suffix to complete typeJson.
									typeJsonPrefix = "[{\"subgoods_id\":\""+id[i]+"\""+",\"buy_count\":"+"\"";
									countEt.setEnabled(true);
								}
							}
									
						}
					}).create().show();
				}
			});
		}else{
			// Any other value shows a plain, editable quantity field with no type selector.
			typeLayout.setVisibility(View.GONE);
			countEt.setVisibility(View.VISIBLE);
			countEt.setEnabled(true);
		}
		
	}

	/**
	 * Loads the purchase information of the goods in the background.
	 */
	private class LoadGoodsTask extends AsyncTask<Void, Void, Boolean> {

		private static final String TAG = "OrderTask";
		private static final boolean DEBUG = true;

		/**
		 * Same default preferences the activity uses, read here for the user name and password.
		 */
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(BuyActivity.this);

		private Response response;
		private Exception mReason;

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
			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

			try {
				
				// buyInfo is written on the background thread and first read in onPostExecute on
				// the main thread, after the task completes.
				buyInfo = groupPurchase.goodsBuyInfo(Preferences
						.getUserName(prefs), Preferences.getPassword(prefs),
						goods.getGoodId() + "");

				Log.i("aa", "buyInfo.getCan_multiply_select()" + buyInfo.getCan_multiply_select());
				return true;
			} catch (GroupPurchaseException e) {
				mReason = e;
				return false;
			} catch (IOException e) {
				mReason = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + success);

			if (success) {
				// Rendering the form only after loading is what lets setValue assume buyInfo is
				// non-null.
				setValue();
			} else {
				NotificationsUtil.ToastReasonForFailure(BuyActivity.this,
						mReason);
				// Without buy info the form cannot be shown, so a failed load shows the reason and
				// closes the screen.
				finish();
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}

	}

	private ProgressDialog showProgressDialog() {
		// One dialog is created lazily and reused by both tasks. Because it is cancelable,
		// pressing back hides it but does not cancel the running task.
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.login_dialog_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);

			mProgressDialog = dialog;
		}
		mProgressDialog.show();
		// The size is set after show(), once the dialog's window is in place, using the launcher's
		// stored width and height.
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width,
				GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	private void dismissProgressDialog() {
		// dismiss() can throw IllegalArgumentException when the dialog's window is no longer
		// attached; that case is ignored.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// Dialog was already dismissed, ignore
		}
	}
}
