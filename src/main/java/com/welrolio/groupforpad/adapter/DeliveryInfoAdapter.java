package com.welrolio.groupforpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.DeliveryDetail;
import com.welrolio.groupforpad.entity.Group;

public class DeliveryInfoAdapter extends BaseDeliveryInfoAdapter {

	private LayoutInflater mInflater;

	public DeliveryInfoAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder orderHolder;
		// Only a fresh row is inflated and looked up; a recycled convertView brings its ViewHolder
		// back through the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.delivery_item, null);
			orderHolder = new ViewHolder();
			orderHolder.nameTv = (TextView) convertView.findViewById(R.id.text1);
			orderHolder.addressTv = (TextView) convertView.findViewById(R.id.text2);
			convertView.setTag(orderHolder);
		} else {
			orderHolder = (ViewHolder) convertView.getTag();
		}
		// The cast assumes every item in the group is a DeliveryDetail. nameTv shows the status
		// and addressTv shows the time.
		DeliveryDetail orderGroup = (DeliveryDetail) getItem(position);
		orderHolder.nameTv.setText(orderGroup.getDeliveryDetailStat());
		orderHolder.addressTv.setText(orderGroup.getDeliveryDetailTime());

		return convertView;
	}

	@Override
	public void setGroup(Group<DeliveryDetail> g) {
		super.setGroup(g);
	}

	static class ViewHolder {

		TextView nameTv;
		TextView addressTv;
	}
}
