/*
 * Renders each BoughtGoods in the group as a type_info_list_item row showing the goods title and
 * its count. New rows are inflated only when no recycled view is passed in. Their TextViews are
 * cached in a ViewHolder set as the view's tag.
 */
package com.welrolio.groupforpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.BoughtGoods;
import com.welrolio.groupforpad.entity.Group;

public class TypeInfoAdapter extends BaseBoughtGoodsTypeAdapter {

	private LayoutInflater mInflater;

	public TypeInfoAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder goodsHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.type_info_list_item, null);
			goodsHolder = new ViewHolder();
			// The count is bound to the view whose id is state.
			goodsHolder.countTv = (TextView) convertView
					.findViewById(R.id.state);
			goodsHolder.titleTv = (TextView) convertView
					.findViewById(R.id.title);
			convertView.setTag(goodsHolder);
		} else {
			goodsHolder = (ViewHolder) convertView.getTag();
		}
		BoughtGoods goods = (BoughtGoods) getItem(position);
		goodsHolder.titleTv.setText(goods.getTitle());
		// The count is appended to a fixed label, so a count of 2 shows "数量:2".
		goodsHolder.countTv.setText("数量:"+goods.getCount());
		return convertView;
	}

	@Override
	public void setGroup(Group<BoughtGoods> g) {
		super.setGroup(g);
	}

	private static class ViewHolder {
		TextView countTv;
		TextView titleTv;
	}
}
