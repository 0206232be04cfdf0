/*
 * Renders each WelroLioOrder in the group as an item_order_list row with a status label, product
 * title, quantity and total price. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag, and it rewrites all four texts on each call.
 */
package com.welrolio.groupforpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioOrder;

public class OrderListAdapter extends BaseOrderAdapter {

	private LayoutInflater mInflater;
	/**
	 * Set once in the constructor; getView inflates this layout for every new row.
	 */
	private int mLayoutToInflate;

	public OrderListAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mLayoutToInflate = R.layout.item_order_list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder orderHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutToInflate, null);
			orderHolder = new ViewHolder();
			orderHolder.stateTv = (TextView) convertView.findViewById(R.id.state);
			orderHolder.titleTv = (TextView) convertView.findViewById(R.id.title);
			orderHolder.amountTv = (TextView) convertView.findViewById(R.id.count);
			orderHolder.totalPriceTv = (TextView) convertView.findViewById(R.id.value);
			convertView.setTag(orderHolder);
		} else {
			orderHolder = (ViewHolder) convertView.getTag();
		}
		WelroLioOrder order = (WelroLioOrder) getItem(position);
		// The status is an int: 0 unpaid, 1 in progress, 2 paid, 3 cancelled and 9 refund in
		// progress. Any other code, such as 4, shows 其他.
		if (order.getOrderStatus()==0) {
			orderHolder.stateTv.setText("未付款");
		} else if (order.getOrderStatus()==1) {
			orderHolder.stateTv.setText("进行中");
		} else if (order.getOrderStatus()==2) {
			orderHolder.stateTv.setText("已付款");
		} else if (order.getOrderStatus()==3) {
			orderHolder.stateTv.setText("已取消");
		} else if (order.getOrderStatus()==9) {
			orderHolder.stateTv.setText("退款中");
		} else {
			orderHolder.stateTv.setText("其他");
		}
		orderHolder.titleTv.setText(order.getProduct());
		// Whatever the getter returns is appended as text with no formatting, so a quantity of 3
		// shows "数量 3".
		orderHolder.amountTv.setText("数量 "+order.getOrderGoodsNum());
		orderHolder.totalPriceTv.setText("总价 ￥"+order.getOrderSumprice());

		return convertView;
	}

	@Override
	public void setGroup(Group<WelroLioOrder> g) {
		super.setGroup(g);
	}

	static class ViewHolder {

		TextView stateTv;
		TextView titleTv;
		TextView amountTv;
		TextView totalPriceTv;
	}
}
