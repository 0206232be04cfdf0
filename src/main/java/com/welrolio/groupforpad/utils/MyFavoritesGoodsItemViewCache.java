/*
 * Keeps the picture, title and deadline views of one favourites row, so a list adapter looks them
 * up once per inflated row and reuses them on each bind.
 */
package com.welrolio.groupforpad.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrolio.groupforpad.R;

/**
 * The views of a favourites row (layout good_item_view), looked up once.
 */
public class MyFavoritesGoodsItemViewCache {

	private final ImageView imageView;
	private final TextView nameTextView;
	private final TextView deadLineTextView;

	/**
	 * Expects the inflated row itself; an id missing from it leaves that field null.
	 */
	public MyFavoritesGoodsItemViewCache(View view) {
		imageView = (ImageView) view.findViewById(R.id.smallpic);
		nameTextView = (TextView) view.findViewById(R.id.title);
		deadLineTextView = (TextView) view.findViewById(R.id.time);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getNameTextView() {
		return nameTextView;
	}

	public TextView getDeadLineTextView() {
		return deadLineTextView;
	}
}
