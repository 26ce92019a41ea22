/*
 * Runs the scale selection step: tapping one of two images picks a scale kind and swaps both
 * images to mark it. The fat image selects UtilConstants.BODY_SCALE and the body image selects
 * UtilConstants.BATHROOM_SCALE. Confirm with nothing picked opens SureSelectActivity; with a pick
 * it sets the global current and selected scale, saves it under "scale" in "lefuconfig", and
 * starts MainActivity with UserAddActivity on top of it. Leaving this screen, by confirm or back,
 * also finishes LoadingActivity if it still exists. The static instance field exposes the latest
 * created instance.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.easyhomescale.es.system.R;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.service.UserService;

public class SelectESActivity extends Activity {
	public static SelectESActivity instance = null;
	private ImageView fatBtn;
	private ImageView bodyBtn;
	private Button sureBtn;
	/**
	 * Empty means no scale chosen yet; the confirm listener treats null, empty and blank alike.
	 */
	private String choice_scale="";
	View.OnClickListener scaleOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fat_imageView:

				fatBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.fat_scaled));
				bodyBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.body_scale));
				choice_scale = UtilConstants.BODY_SCALE;
				break;
			case R.id.body_imageView:
				fatBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.fat_scale));
				bodyBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.body_scaled));
				choice_scale = UtilConstants.BATHROOM_SCALE;
				break;

			default:
				break;
			}
		}
	};
	View.OnClickListener imgOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Marks the confirm button selected before either branch runs.
			sureBtn.setSelected(true);
			if (choice_scale == null || "".equals(choice_scale.trim())) {
				Intent intent = new Intent();
				intent.setClass(SelectESActivity.this	, SureSelectActivity.class);
				startActivity(intent);
			} else {
				// Both globals are set to the same choice, and the choice is also saved so it is
				// still available later.
				UtilConstants.CURRENT_SCALE = choice_scale;
				UtilConstants.SELECT_SCALE = choice_scale;
				UtilConstants.su.editSharedPreferences(
						"lefuconfig",
						"scale", choice_scale);
				Intent intent = new Intent();
				// 上面的intent就是要跳转到的目标Activity的Intent，在实际应用
				// 中一般是根据一个Action来生成，在说明参数，不过这里为了方便代码是直接指定。
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(SelectESActivity.this,UserAddActivity.class);				
				intent.putExtra("scaletype", choice_scale);
				try {
					// If the group lookup throws, the extra is omitted and the add-user screen
					// still opens.
					intent.putExtra("addgroup", new UserService(SelectESActivity.this).getAddUserGroup(choice_scale));
				} catch (Exception e) {
				}
				// 首次：主页在添加用户页下面，保存后回到主页
				startActivities(new Intent[] { new Intent(SelectESActivity.this, MainActivity.class), intent });
				finish();
				// The loading screen is finished too, so back from the new stack does not return
				// to it.
				if (LoadingActivity.loadingActivity != null) {
					LoadingActivity.loadingActivity.finish();
				}
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectes_activity);
		instance = this;
		initResourceRefs();
		initSettings();
	}

	private void initResourceRefs() {
		fatBtn = (ImageView) findViewById(R.id.fat_imageView);
		bodyBtn = (ImageView) findViewById(R.id.body_imageView);
		sureBtn = (Button) findViewById(R.id.sure_btn);

	}

	private void initSettings() {
		fatBtn.setOnClickListener(scaleOnClickListener);
		bodyBtn.setOnClickListener(scaleOnClickListener);
		sureBtn.setOnClickListener(imgOnClickListener);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press is handled here; it closes this screen and the loading screen
		// and consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			if (LoadingActivity.loadingActivity != null) {
				LoadingActivity.loadingActivity.finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_e, menu);
		return true;
	}
}
