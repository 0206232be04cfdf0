/*
 * Abstract base that fixes BaseGroupAdapter's item type to Lottery; the constructor only passes
 * the context up.
 */
package com.welrolio.groupforpad.adapter;

import android.content.Context;

import com.welrolio.groupforpad.entity.Lottery;

public abstract class BaseLettoryListAdapter extends BaseGroupAdapter<Lottery> {

	public BaseLettoryListAdapter(Context context) {
		super(context);
	}

}
