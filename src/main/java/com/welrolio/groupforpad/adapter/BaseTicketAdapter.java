package com.welrolio.groupforpad.adapter;

import android.content.Context;

import com.welrolio.groupforpad.entity.WelroLioTicket;

/**
 * Subclasses get BaseGroupAdapter with its item type fixed to WelroLioTicket.
 */
public abstract class BaseTicketAdapter extends BaseGroupAdapter<WelroLioTicket> {

	public BaseTicketAdapter(Context context) {
		super(context);
	}

}
