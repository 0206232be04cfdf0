/*
 * Renders each WelroLioTicket in the group as an item_ticket_list row with a title, a status label
 * and a time line. The status picks both the label and which timestamp is shown: use time for used
 * tickets, expiry time for expired ones and purchase time otherwise. Rows are recycled through a
 * ViewHolder held in the view's tag.
 */
package com.welrolio.groupforpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioTicket;

public class TicketListAdapter extends BaseTicketAdapter {

	private LayoutInflater mInflater;

	public TicketListAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder ticketHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_ticket_list, null);
			ticketHolder = new ViewHolder();
			ticketHolder.stateTv = (TextView) convertView
					.findViewById(R.id.state);
			ticketHolder.titleTv = (TextView) convertView
					.findViewById(R.id.title);
			ticketHolder.timeTv = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(ticketHolder);
		} else {
			ticketHolder = (ViewHolder) convertView.getTag();
		}
		// The cast assumes the group holds only WelroLioTicket items.
		WelroLioTicket ticket = (WelroLioTicket) getItem(position);
		ticketHolder.titleTv.setText(ticket.getTicketGoodsTitle());
		// Status codes map as follows: "0" disabled, "2" used, "3" expired, "4" refunded and "5"
		// refund in progress. "1" means unused, or about to expire when the expire hint is "1".
		if ("0".equals(ticket.getTicketStatus())) {
			ticketHolder.stateTv.setText("已禁用");
			ticketHolder.timeTv.setText(ticket.getTicketAddTime()+" 购买");
		} else if ("1".equals(ticket.getTicketStatus())) {
			if ("1".equals(ticket.getTicketExpireHint())) {
				ticketHolder.stateTv.setText("将过期");
				ticketHolder.timeTv.setText(ticket.getTicketAddTime()+" 购买");
			} else {
				ticketHolder.stateTv.setText("未使用");
				ticketHolder.timeTv.setText(ticket.getTicketAddTime()+" 购买");
			}
		} else if ("2".equals(ticket.getTicketStatus())) {
			ticketHolder.stateTv.setText("已使用");
			// Each suffix marks the kind of time, appended after a space: 使用 for use, 过期 for
			// expiry, 购买 for purchase.
			ticketHolder.timeTv.setText(ticket.getTicketUseTime()+" 使用");
		} else if ("3".equals(ticket.getTicketStatus())) {
			ticketHolder.stateTv.setText("已过期");
			ticketHolder.timeTv.setText(ticket.getTicketExpire()+" 过期");
		} else if ("4".equals(ticket.getTicketStatus())) {
			ticketHolder.stateTv.setText("已退款");
			ticketHolder.timeTv.setText(ticket.getTicketAddTime()+" 购买");
		} else if ("5".equals(ticket.getTicketStatus())) {
			ticketHolder.stateTv.setText("退款中");
			ticketHolder.timeTv.setText(ticket.getTicketAddTime()+" 购买");
		} else {
			// An unknown status is shown as its raw value, with the purchase time on the time
			// line.
			ticketHolder.stateTv.setText(ticket.getTicketStatus());
			ticketHolder.timeTv.setText(ticket.getTicketAddTime()+" 购买");
		}

		return convertView;
	}

	@Override
	public void setGroup(Group<WelroLioTicket> g) {
		super.setGroup(g);
	}

	/**
	 * Caches the three TextViews of one row, so findViewById runs only when a row is inflated.
	 */
	private static class ViewHolder {
		TextView stateTv;
		TextView titleTv;
		TextView timeTv;
	}
}
