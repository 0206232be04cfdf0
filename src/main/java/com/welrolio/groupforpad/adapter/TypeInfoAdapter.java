package com.welrolio.groupforpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.BoughtGoods;
import com.welrolio.groupforpad.entity.Group;

/**
 * Each row shows the BoughtGoods title with a quantity line beneath it.
 */
public class TypeInfoAdapter extends BaseBoughtGoodsTypeAdapter {

	private LayoutInflater mInflater;

	public TypeInfoAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder ticketHolder;
		// Only a fresh row is inflated; a recycled convertView reuses the ViewHolder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.type_info_list_item, null);
			ticketHolder = new ViewHolder();
			ticketHolder.stateTv = (TextView) convertView
					.findViewById(R.id.state);
			ticketHolder.titleTv = (TextView) convertView
					.findViewById(R.id.title);
			convertView.setTag(ticketHolder);
		} else {
			ticketHolder = (ViewHolder) convertView.getTag();
		}
		BoughtGoods ticketGroup = (BoughtGoods) getItem(position);
		ticketHolder.titleTv.setText(ticketGroup.getTitle());
		// The count is appended after a fixed prefix, so a count of 2 shows the prefix followed by
		// 2.
		ticketHolder.stateTv.setText("数量:"+ticketGroup.getCount());
		return convertView;
	}

	@Override
	public void setGroup(Group<BoughtGoods> g) {
		super.setGroup(g);
	}

	private static class ViewHolder {
		TextView stateTv;
		TextView titleTv;
	}
}
