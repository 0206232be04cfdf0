/*
 * Holds the six views of one goods cell so an adapter looks them up once when the cell is inflated
 * and reuses them each time the cell is rebound; every getter only returns what the constructor
 * stored.
 */
package com.welrolio.groupforpad.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrolio.groupforpad.R;

/**
 * The views of a goods cell (layout good_item_view2), looked up once.
 */
public class ItemViewCache {

	private final ImageView imageView;
	private final TextView nameTextView;
	private final TextView priceTextView;
	private final TextView valueTextView;
	private final TextView boughtTextView;
	private final TextView addressTextView;

	/**
	 * The view must be the inflated goods cell itself; an id absent from it leaves that field
	 * null, and the matching getter then returns null.
	 */
	public ItemViewCache(View view) {
		imageView = (ImageView) view.findViewById(R.id.smallpic);
		nameTextView = (TextView) view.findViewById(R.id.title);
		priceTextView = (TextView) view.findViewById(R.id.price);
		valueTextView = (TextView) view.findViewById(R.id.value);
		boughtTextView = (TextView) view.findViewById(R.id.bought);
		addressTextView = (TextView) view.findViewById(R.id.address);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getNameTextView() {
		return nameTextView;
	}

	public TextView getPriceTextView() {
		return priceTextView;
	}

	public TextView getValueTextView() {
		return valueTextView;
	}

	public TextView getBoughtTextView() {
		return boughtTextView;
	}

	public TextView getAddressTextView() {
		return addressTextView;
	}
}
