/*
 * Lets the user split one purchase across the sub-goods carried in the "buyinfo" extra. One row is
 * inflated per SubGoods, and the row's count field has that SubGoods as its tag. Each row's
 * TextWatcher checks typed counts against the sub-good's per-user minimum and cap, and keeps
 * accepted counts in maps, keyed by sub-good id. The confirm button sums maps into number, appends
 * one JSON object per entry to jsonStr, and checks the total against the good-wide minimum and
 * maximum from BuyInfo. Only a total inside that range is handed to the application object, as a
 * JSON array string plus a count, and then the activity finishes.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.BuyInfo;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.SubGoods;
import com.welrolio.statistic.Statistic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SelectSubGoodsActivity extends Activity {
	Button back_btn;
	private Button confirm_btn;
	private ArrayList<SubGoods> list;
	private LinearLayout subGoodsLayout;
	/**
	 * Maps sub-good id to the typed count as text. Only nonzero counts that passed the
	 * per-sub-good checks stay in it, so confirm sums exactly these.
	 */
	private HashMap<String, String>maps ;
	private Group<SubGoods> subGoodses;
	private BuyInfo mBuyInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_subgoods_activity);
		// Must run before the loop below, because the confirm listener at the end of onCreate uses
		// confirm_btn, which is set here.
		titleInit();
		subGoodsLayout = (LinearLayout)findViewById(R.id.item_layout);
		
		// Without extras the method returns here: no rows are built, no confirm listener is set,
		// and the max_number label keeps its layout text.
		if(getIntent().getExtras()!=null){
			mBuyInfo = (BuyInfo) getIntent().getExtras().getSerializable("buyinfo");
			list = mBuyInfo.getSubGoodses();
			subGoodses = new Group<SubGoods>();
			for(SubGoods sg:list){
				subGoodses.add(sg);
			}
		}else {
			return;
		}
		
		maps = new HashMap<String, String>();
		for(int i=0;i<subGoodses.size();i++){
			final View view = View.inflate(this, R.layout.select_subgoods_item, null);
			
			((EditText)view.findViewById(R.id.count_et)).setTag(subGoodses.get(i));
			// Hides the separator under the last row only.
			if(i==subGoodses.size()-1){
				((TextView)view.findViewById(R.id.split)).setVisibility(View.GONE);
			}
			// Rows whose sub-good has a null or empty title keep the layout's title text.
			if(((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getTitle()!=null && 
					!"".equals(((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getTitle())){
				// The label shows the smaller of user_can_bought and max_bought, so 5 and 3 give
				// "title(3)", and equal values use user_can_bought. Both must parse as int or
				// parseInt throws.
				if(Integer.parseInt(((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getUser_can_bought())
						>Integer.parseInt(((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getMax_bought()))
				{
					((TextView)view.findViewById(R.id.title)).setText(((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getTitle()+"("+((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getMax_bought()+")");
				}else {
					((TextView)view.findViewById(R.id.title)).setText(((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getTitle()+"("+((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getUser_can_bought()+")");
				}
				
			}
			
			
			((EditText)view.findViewById(R.id.count_et)).addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String key = ((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getId();
					String value = s.toString();
					// A count is accepted only if it is non-empty and at least min_per_user. With
					// min_per_user 2, typing 1 shows the minimum toast and drops the id from maps,
					// while typing 3 (within the cap) stores "3".
					if(!"".equals(s.toString())&&Integer.parseInt(s.toString())>=Integer.parseInt(((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getMin_per_user())){
						// Above user_can_bought the text is replaced by the cap itself. That
						// setText runs this watcher again with the cap value, which passes and is
						// stored.
						if(Integer.parseInt(s.toString())>Integer.parseInt(((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getUser_can_bought())){
							((EditText)view.findViewById(R.id.count_et)).setText(((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getUser_can_bought());
							Toast.makeText(SelectSubGoodsActivity.this, "最多买"+((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getUser_can_bought()+"件", Toast.LENGTH_SHORT).show();
						}else {
							// A zero count, reachable only when min_per_user is 0, removes the
							// entry instead of storing "0".
							if(Integer.parseInt(value)==0){
								maps.remove(key);
							}else {
								maps.put(key, value);
							}
						}
						
					}else {
						Toast.makeText(SelectSubGoodsActivity.this, "最少买"+((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getMin_per_user()+"件", Toast.LENGTH_SHORT).show();
						maps.remove(key);
					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					System.out.println("afterTextChanged........."+String.valueOf(maps));
				}
			});
			// Disables the field when left or user_can_bought is the text "0".
			if("0".equals(((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getLeft())||"0".equals(((SubGoods)((EditText)view.findViewById(R.id.count_et)).getTag()).getUser_can_bought())){
				((EditText)view.findViewById(R.id.count_et)).setEnabled(false);
			}
			subGoodsLayout.addView(view);
		}
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Set<Map.Entry<String, String>> set = maps.entrySet();
				Iterator<Map.Entry<String, String>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					System.out.println(entry.getKey()+"--->"+entry.getValue());
					// number and jsonStr are fields, so these entries add onto whatever they
					// already hold. The two out-of-range branches below reset both to their
					// starting values.
					number=number+Integer.parseInt(entry.getValue());
					jsonStr = jsonStr + "{\"subgoods_id\":\""+entry.getKey()+"\",\"buy_count\":\""+entry.getValue()+"\"},"; 
				}
				System.out.println("number--->"+number);
				GroupPurchaseApplication app = (GroupPurchaseApplication) getApplication();
				// A total below good_min_per_user or above good_max_per_user shows a toast and
				// keeps the activity open.
				if(number<Integer.parseInt(mBuyInfo.getGood_min_per_user())){
					Toast.makeText(SelectSubGoodsActivity.this, "最少买"+mBuyInfo.getGood_min_per_user()+"个", Toast.LENGTH_SHORT).show();
					number = 0;
					jsonStr = "";
				}else if(number>Integer.parseInt(mBuyInfo.getGood_max_per_user())){
					Toast.makeText(SelectSubGoodsActivity.this, "最多买"+mBuyInfo.getGood_max_per_user()+"个", Toast.LENGTH_SHORT).show();
					number = 0;
					jsonStr = "";
				}else {
					// Drops the trailing comma before wrapping in brackets. For example, ids a=2
					// and b=1 give
					// [{"subgoods_id":"a","buy_count":"2"},{"subgoods_id":"b","buy_count":"1"}].
					// With no counts (allowed by a minimum of 0) it is "[]" and the count 0.
					app.setGoods_book("["+jsonStr.substring(0, Math.max(0, jsonStr.length()-1))+"]");
					app.setGoods_count(number+"");
					finish();
				}
			}
		});
		((TextView)findViewById(R.id.max_number)).setText("该商品总共最多能买"+mBuyInfo.getGood_max_per_user()+"个");
	}
	/**
	 * Declared as fields so the confirm listener can change them across clicks.
	 */
	private int number = 0;
	private String jsonStr = "";
	public void titleInit() {
		TextView title = (TextView) findViewById(R.id.head_text);
		confirm_btn = (Button) findViewById(R.id.head_button);
		title.setText("下单购买");
		confirm_btn.setText("确定");
		back_btn = (Button) findViewById(R.id.head_right_button);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setText("返回");
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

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
