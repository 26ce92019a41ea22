/*
 * Feeds a ListView with one row per weighing record, showing its time, its weight in the unit
 * currently held in UtilConstants.CHOICE_KG, and its BMI. Rows are inflated once and then reused:
 * a ViewCache stored as the view's tag keeps the row's TextViews. The row whose index equals
 * selectedPosition gets a highlight background. setSelectedPosition only stores the index, so the
 * highlight shows after getView next runs for the rows.
 */
package com.dornenex.es.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easyhomescale.es.system.R;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.util.UtilTooth;

import java.util.List;

/**
 * 历史记录列表：每行一条记录（时间、体重、BMI）
 */
public class RecordDetailAdaptor extends BaseAdapter {
	private List<Records> records = null;
	private LayoutInflater inflater = null;
	private ListView listView;
	private int resource;
	/**
	 * -1 matches no row index, so by default no row is highlighted.
	 */
	public int selectedPosition = -1;

	public RecordDetailAdaptor(Context cont, List<Records> records,
			ListView listView, int resource) {
		this.records = records;
		this.listView = listView;
		this.resource = resource;
		inflater = (LayoutInflater) cont
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int arg0) {
		return records.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids follow list order rather than any stored record
		// id.
		return arg0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewCache viewCache = null;
		// findViewById runs only when a row is first inflated; recycled rows take their cached
		// TextViews from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			viewCache = new ViewCache();
			viewCache.timeView = (TextView) convertView
					.findViewById(R.id.tv_item_time);
			viewCache.weightView = (TextView) convertView
					.findViewById(R.id.tv_item_weight);
			viewCache.bmiView = (TextView) convertView
					.findViewById(R.id.tv_item_bmi);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		// Both branches set the background because a recycled row may still carry the highlight
		// from the position it showed before.
		if (selectedPosition == position) {
			convertView.setBackgroundColor(Color.rgb(3, 118, 238));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		Records record = records.get(position);
		viewCache.timeView.setText(record.getRecordTime());
		// 体重按所选单位显示
		if (UtilConstants.UNIT_LB.equals(UtilConstants.CHOICE_KG)) {
			viewCache.weightView.setText(UtilTooth.kgToLB(record.getRweight()) + " lb");
		} else if (UtilConstants.UNIT_ST.equals(UtilConstants.CHOICE_KG)) {
			String[] st = UtilTooth.kgToStLbForScaleFat2(record.getRweight());
			// st[1] is "1/2" or null, so a weight such as 9:3 plus a half pound prints "9:3 1/2
			// st:lb", and a whole pound prints "9:3 st:lb".
			viewCache.weightView.setText(st[0] + (st[1] != null ? " " + st[1] : "") + " st:lb");
		} else if (UtilConstants.UNIT_FATLB.equals(UtilConstants.CHOICE_KG)) {
			viewCache.weightView.setText(UtilTooth.kgToLbForScaleBaby(record.getRweight()) + " lb:oz");
		} else {
			// Any unit other than the three above shows the stored kg value unchanged.
			viewCache.weightView.setText(record.getRweight() + " kg");
		}
		// Concatenating with "" prints the float in Java's default form, e.g. 23.9f becomes
		// "23.9".
		viewCache.bmiView.setText("" + record.getRbmi());
		return convertView;
	}

	private final class ViewCache {
		public TextView timeView;
		public TextView weightView;
		public TextView bmiView;
	}
}
