/*
 * Shows the email recipients in a list, one row per entry, with each row giving the name and the
 * address. The adapter keeps the caller's list itself rather than a copy, so changes to that list
 * show up once the list view is refreshed. Positions index straight into the list and also serve
 * as row ids.
 */
package com.dornenex.es.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easyhomescale.es.system.R;
import com.dornenex.es.entity.Email;

import java.util.ArrayList;

/*******
 * 邮件收件人列表
 *
 */
public class EmailListAdapter extends BaseAdapter {
	private ArrayList<Email> datas;
	private LayoutInflater inflater;

	public EmailListAdapter(Context context, ArrayList<Email> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Email getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// A row is inflated only when no recycled view is offered. Its holder is stored as the
		// view's tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.email_list_item, null);
			holder = new ItemViewHolder();
			holder.layoutMain = (LinearLayout) convertView
					.findViewById(R.id.layout_email_item);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_email_item_name);
			holder.tvEmail = (TextView) convertView
					.findViewById(R.id.tv_email_item_email);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		Email item = datas.get(position);
		holder.tvName.setText(item.getName());
		holder.tvEmail.setText(item.getEmail());
		return convertView;
	}
}
