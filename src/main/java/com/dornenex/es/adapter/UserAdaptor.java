/*
 * Feeds a list view with rows built from a list of user models, marking at most one row as
 * selected. The caller sets the selected index with setSelectedPosition, and the change shows only
 * when rows are next drawn. getView compares each row's position against that index. On a match it
 * checks the row's radio button and paints its title layout blue; otherwise it clears both. Each
 * row layout is inflated once, and its child views are cached in the view's tag so that recycled
 * rows skip the lookups.
 */
package com.dornenex.es.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easyhomescale.es.system.R;
import com.dornenex.es.entity.UserModel;

import java.util.List;

public class UserAdaptor extends BaseAdapter {
	private List<UserModel> users = null;
	private LayoutInflater inflater = null;
	private int resource;
	/**
	 * A value of -1 matches no position, so no row starts out selected.
	 */
	private int selectedPosition = -1;

	public UserAdaptor(Context cont, List<UserModel> users, int resource) {
		this.users = users;
		this.resource = resource;
		inflater = (LayoutInflater) cont
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int arg0) {
		return users.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an item's id changes whenever the list is reordered.
		return arg0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {

		TextView groupView = null;
		TextView nameView = null;
		RelativeLayout rlayout = null;
		RadioButton rbtn = null;
		if (convertView == null) {
			// With a null parent, the layout's root layout parameters are not resolved against the
			// list.
			convertView = inflater.inflate(resource, null);
			groupView = (TextView) convertView
					.findViewById(R.id.textView_usergroup);
			nameView = (TextView) convertView
					.findViewById(R.id.textView_username);
			rlayout = (RelativeLayout) convertView
					.findViewById(R.id.useritem_title);
			rbtn = (RadioButton) convertView
					.findViewById(R.id.user_radiochecked);

			ViewCache viewCache = new ViewCache();
			viewCache.groupView = groupView;
			viewCache.nameView = nameView;
			viewCache.rlayout = rlayout;
			viewCache.rbtn = rbtn;

			convertView.setTag(viewCache);
		} else {
			ViewCache viewCache = (ViewCache) convertView.getTag();
			groupView = viewCache.groupView;
			nameView = viewCache.nameView;
			rlayout = viewCache.rlayout;
			rbtn = viewCache.rbtn;
		}

		// Both branches set every state, because a recycled row may still carry the previous row's
		// selection.
		if (selectedPosition == position) {
			groupView.setSelected(true);
			nameView.setPressed(true);
			rbtn.setPressed(true);
			rbtn.setChecked(true);
			rlayout.setBackgroundColor(Color.rgb(3, 118, 238));
		} else {
			groupView.setSelected(false);
			nameView.setPressed(false);
			rbtn.setPressed(false);
			rbtn.setChecked(false);
			rlayout.setBackgroundColor(Color.TRANSPARENT);
		}
		UserModel user = users.get(position);

		groupView.setText(user.getGroup());
		nameView.setText(user.getUserName());
		return convertView;
	}

	/**
	 * This is the per-row tag that getView stores on a new view and reads back when the view is
	 * recycled.
	 */
	private final class ViewCache {
		public TextView groupView;
		public TextView nameView;
		public RelativeLayout rlayout;
		public RadioButton rbtn;
	}
}
