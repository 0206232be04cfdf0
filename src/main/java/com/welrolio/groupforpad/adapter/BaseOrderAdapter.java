package com.welrolio.groupforpad.adapter;

import android.content.Context;

import com.welrolio.groupforpad.entity.WelroLioOrder;

/**
 * Subclasses get BaseGroupAdapter with its item type fixed to WelroLioOrder.
 */
public abstract class BaseOrderAdapter extends BaseGroupAdapter<WelroLioOrder> {

	public BaseOrderAdapter(Context context) {
		super(context);
	}

}
