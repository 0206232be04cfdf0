/*
 * Renders each Lottery in the group as a lettory_item row with three texts: a source label, the
 * lottery number and the date part of its time. Rows are recycled through a ViewHolder kept in the
 * view's tag, so findViewById runs only when a new row is inflated.
 */
package com.welrolio.groupforpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Lottery;

public class LettoryListAdapter extends BaseLettoryListAdapter {

	private LayoutInflater mInflater;

	public LettoryListAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder lotteryHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lettory_item, null);
			lotteryHolder = new ViewHolder();
			lotteryHolder.sourceTv = (TextView) convertView.findViewById(R.id.text1);
			lotteryHolder.numberTv = (TextView) convertView.findViewById(R.id.text2);
			lotteryHolder.timeTv = (TextView) convertView.findViewById(R.id.text3);
			convertView.setTag(lotteryHolder);
		} else {
			// The holder comes from the tag set when this row was first inflated.
			lotteryHolder = (ViewHolder) convertView.getTag();
		}
		Lottery lottery = (Lottery) getItem(position);
		// Ids are compared with the constant first, so a null source id does not throw. Ids "1" to
		// "8" each get a fixed label, and any other value, null included, shows 其它.
		if ("1".equals(lottery.getLottery_source_id())){
			lotteryHolder.sourceTv.setText("参与活动");
		} else if ("2".equals(lottery.getLottery_source_id())){
			lotteryHolder.sourceTv.setText("邀请");
		}else if ("3".equals(lottery.getLottery_source_id())){
			lotteryHolder.sourceTv.setText("每日祝福");
		}else if ("4".equals(lottery.getLottery_source_id())){
			lotteryHolder.sourceTv.setText("投票");
		}else if ("5".equals(lottery.getLottery_source_id())){
			lotteryHolder.sourceTv.setText("新浪微博绑定");
		}else if ("6".equals(lottery.getLottery_source_id())){
			lotteryHolder.sourceTv.setText("腾讯微博绑定");
		}else if ("7".equals(lottery.getLottery_source_id())){
			lotteryHolder.sourceTv.setText("新浪投票分享");
		}else if ("8".equals(lottery.getLottery_source_id())){
			lotteryHolder.sourceTv.setText("腾讯投票分享");
		}else{
			lotteryHolder.sourceTv.setText("其它");
		}
		lotteryHolder.numberTv.setText(lottery.getLottery_number());
		// The substring below needs a non-null time of at least 10 characters. A null value throws
		// NullPointerException, and a shorter string throws StringIndexOutOfBoundsException.
		String strTime=lottery.getLottery_time();

		// first 10 characters: the date part
		lotteryHolder.timeTv.setText(strTime.substring(0, 10));

		return convertView;
	}

	@Override
	public void setGroup(Group<Lottery> g) {
		super.setGroup(g);
	}

	static class ViewHolder {

		TextView sourceTv;
		TextView numberTv;
		TextView timeTv;
	}
}
