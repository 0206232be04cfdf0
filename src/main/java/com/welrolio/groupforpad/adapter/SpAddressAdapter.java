/*
 * Lists the ShopAddress entries of a Group given at construction, one shop_address_view per entry,
 * showing name, address, lat/lng and phone. It inflates a fresh view on every getView call and
 * ignores convertView, so no row is reused.
 */
package com.welrolio.groupforpad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.ShopAddress;

public class SpAddressAdapter extends BaseAdapter {
	
	private Context context_;
	private Group<ShopAddress> addresses_;
	/**
	 * Read only inside getView; each call overwrites it with the entry being bound.
	 */
	private ShopAddress address_;

	public SpAddressAdapter(Context context, Group<ShopAddress> addresses) {
		context_ = context;
		addresses_ = addresses;
	}
	
	@Override
	public int getCount() {
        return addresses_.size();
	}
	@Override
	public Object getItem(int position) {
        return addresses_.get(position);
	}
	@Override
	public long getItemId(int position) {
	    // The position doubles as the item id.
	    return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		address_ = addresses_.get(position);
		View v = View.inflate(context_, R.layout.shop_address_view, null);
		TextView textView = (TextView)v.findViewById(R.id.name);
		textView.setText(address_.getShop_name());

		textView=(TextView)v.findViewById(R.id.address);
		textView.setText(address_.getShop_address());

		// The lat/lng string is shown in the view whose id is code.
		textView=(TextView)v.findViewById(R.id.code);
		textView.setText(address_.getShop_latlng());

		textView=(TextView)v.findViewById(R.id.phone);
		textView.setText(address_.getTel());
		return v;
	}
}
