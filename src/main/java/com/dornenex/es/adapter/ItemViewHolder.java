/*
 * Groups one row's main layout with its name and email text views.
 */
package com.dornenex.es.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class ItemViewHolder {
	LinearLayout layoutMain;
	TextView tvName;
	TextView tvEmail;
}
