/*
 * Shows a plain List of WelroLioTicket as my_ticket_list rows, each holding a numbered title and a
 * status label. Count and items come straight from the list, and ids are positions. getView reuses
 * recycled rows through a ViewHolder stored in the view's tag.
 */
package com.welrolio.groupforpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.WelroLioTicket;

import java.util.List;

public class TicketAdapter extends BaseAdapter {

	private Context context_;
	private List<WelroLioTicket> tickets_;

	public TicketAdapter(Context context, List<WelroLioTicket> tickets) {
		context_ = context;
		tickets_ = tickets;
	}

	@Override
	public int getCount() {
		return tickets_.size();
	}
    
	@Override
	public Object getItem(int position) {
		return tickets_.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder ticketHolder;
		if (convertView == null) {
			// The inflater is looked up from the system service only when a new row has to be
			// created.
			LayoutInflater inflater = (LayoutInflater) context_
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.my_ticket_list, null);
			ticketHolder = new ViewHolder();
			ticketHolder.stateTv = (TextView) convertView
					.findViewById(R.id.state);
			ticketHolder.titleTv = (TextView) convertView
					.findViewById(R.id.title);
			convertView.setTag(ticketHolder);
		} else {
			ticketHolder = (ViewHolder) convertView.getTag();
		}

		// Numbering is one-based: position 0 with title "A" shows "1.A".
		ticketHolder.titleTv.setText((position + 1) + "."
				+ tickets_.get(position).getTicketGoodsTitle());
		// Status strings map as follows: "0" disabled, "2" used, "3" expired, "4" refunded and "5"
		// refund in progress. "1" means unused, or about to expire when the expire hint is "1".
		// Putting the constant first in equals keeps a null status from throwing.
		if ("0".equals(tickets_.get(position).getTicketStatus())) {
			ticketHolder.stateTv.setText("已禁用");
		} else if ("1".equals(tickets_.get(position).getTicketStatus())) {
			if ("1".equals(tickets_.get(position).getTicketExpireHint())) {
				ticketHolder.stateTv.setText("将过期");
			} else {
				ticketHolder.stateTv.setText("未使用");
			}
		} else if ("2".equals(tickets_.get(position).getTicketStatus())) {
			ticketHolder.stateTv.setText("已使用");
		} else if ("3".equals(tickets_.get(position).getTicketStatus())) {
			ticketHolder.stateTv.setText("已过期");
		} else if ("4".equals(tickets_.get(position).getTicketStatus())) {
			ticketHolder.stateTv.setText("已退款");
		} else if ("5".equals(tickets_.get(position).getTicketStatus())) {
			ticketHolder.stateTv.setText("退款中");
		} else {
			// Any other status, null included, clears the label, so a recycled row shows no stale
			// text.
			ticketHolder.stateTv.setText("");
		}

		return convertView;
	}

	static class ViewHolder {

		TextView stateTv;
		TextView titleTv;
	}
}
