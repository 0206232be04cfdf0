/*
 * Renders each DeliveryDetail in the group as a delivery_item row showing its status and its time.
 * getView inflates a row only when no recycled view is passed in. It caches the row's two
 * TextViews in a ViewHolder stored as the view's tag, then rebinds both texts on every call.
 */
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
		ViewHolder detailHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.delivery_item, null);
			detailHolder = new ViewHolder();
			detailHolder.statTv = (TextView) convertView.findViewById(R.id.text1);
			detailHolder.timeTv = (TextView) convertView.findViewById(R.id.text2);
			// The else branch reads the holder back from this tag, so any recycled view passed in
			// must have been inflated by this adapter.
			convertView.setTag(detailHolder);
		} else {
			detailHolder = (ViewHolder) convertView.getTag();
		}
		// The cast assumes every item in the group is a DeliveryDetail.
		DeliveryDetail detail = (DeliveryDetail) getItem(position);
		detailHolder.statTv.setText(detail.getDeliveryDetailStat());
		detailHolder.timeTv.setText(detail.getDeliveryDetailTime());

		return convertView;
	}

	@Override
	public void setGroup(Group<DeliveryDetail> g) {
		super.setGroup(g);
	}

	static class ViewHolder {

		TextView statTv;
		TextView timeTv;
	}
}
