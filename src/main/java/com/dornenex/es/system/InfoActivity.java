/*
 * Title-less screen that shows either help text or an explanation of the readings, chosen by the
 * boolean IsHelp extra.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.easyhomescale.es.system.R;

/*******
 * 帮助 (IsHelp 为 true) 或各项指标说明 (IsHelp 为 false)
 *
 */
public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info);
		TextView titleTv = (TextView) findViewById(R.id.info_title_tv);
		TextView contentTv = (TextView) findViewById(R.id.info_content_tv);
		// A missing extra counts as false, so the readings text is the default.
		if (getIntent().getBooleanExtra("IsHelp", false)) {
			titleTv.setText(R.string.info_help_title);
			contentTv.setText(R.string.info_help_text);
		} else {
			titleTv.setText(R.string.info_readings_title);
			contentTv.setText(R.string.info_readings_text);
		}
	}
}
