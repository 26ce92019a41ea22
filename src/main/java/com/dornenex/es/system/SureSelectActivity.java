/*
 * Shows a yes/no prompt in a window without a title bar; both buttons simply finish it, returning
 * to the screen that opened it.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.easyhomescale.es.system.R;

/*******
 * 是否需要继续选择
 *
 */
public class SureSelectActivity extends Activity implements View.OnClickListener {
	private Button yesBtn;
	private Button noBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		// Window features must be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sureselect);
		initResourceRefs();
		initSettings();
	}
	private void initResourceRefs() {
		yesBtn=(Button) findViewById(R.id.save_databtn);
		noBtn=(Button) findViewById(R.id.cancle_datacbtn);
	}
	private void initSettings() {
		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sure_select, menu);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both choices close the prompt in the same way; neither returns a result.
		case R.id.cancle_datacbtn:
			finish();
			break;
		case R.id.save_databtn:
			finish();
			break;

		default:
			break;
		}
		
	}
	

}
