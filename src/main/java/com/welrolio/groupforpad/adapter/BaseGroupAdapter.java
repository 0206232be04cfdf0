/*
 * Backs a list view with a Group. The count and items come from the group, the id of an item is
 * its position, and setGroup swaps the data and refreshes the view.
 */
package com.welrolio.groupforpad.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.welrolio.groupforpad.entity.Group;

/**
 * An adapter over a Group; subclasses only build the row views.
 */
public abstract class BaseGroupAdapter<T> extends BaseAdapter {

	protected Group<T> group = null;

	public BaseGroupAdapter(Context context) {
	}

	@Override
	public int getCount() {
		// With no group set the count is 0, so a list asks for no items.
		return (group == null) ? 0 : group.size();
	}

	@Override
	public Object getItem(int position) {
		return group.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setGroup(Group<T> g) {
		group = g;
		notifyDataSetChanged();
	}
}
