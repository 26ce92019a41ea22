/*
 * Lets the user pick between the two connection modes, "BT" and "BLE", and save the choice.
 * Tapping either image records the mode and swaps both images to show which one is selected. Save
 * shows a toast until a mode is chosen, then stores it in the "lefuconfig" preferences under
 * "bluetooth_type" and opens the add-user screen for the current scale before finishing.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.easyhomescale.es.system.R;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.service.UserService;

public class SelectBluetoothActivity extends Activity {

	private ImageView btImageView;
	private ImageView bleImageView;
	private ImageView saveImageView ;
	/**
	 * Null means no mode has been picked yet; the save branch checks this.
	 */
	private String bluetooth_type=null;


	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btImageView:
				bluetooth_type = "BT";
				btImageView.setImageResource(R.drawable.btselect);
				bleImageView.setImageResource(R.drawable.ble);
				break;
			case R.id.bleImageView:
				bluetooth_type = "BLE";
				bleImageView.setImageResource(R.drawable.bleselect);
				btImageView.setImageResource(R.drawable.bt);
				break;
			case R.id.saveImageView:
				// Saving before choosing a mode only shows a toast and leaves the screen open.
				if (bluetooth_type == null) {
					Toast.makeText(SelectBluetoothActivity.this, "请选择连接模式",
							Toast.LENGTH_LONG).show();
				} else {
					UtilConstants.su.editSharedPreferences(
							"lefuconfig",
							"bluetooth_type", bluetooth_type);						
					Intent intent = new Intent();
					// 上面的intent就是要跳转到的目标Activity的Intent，在实际应用
					// 中一般是根据一个Action来生成，在说明参数，不过这里为了方便代码是直接指定。
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(SelectBluetoothActivity.this
							,UserAddActivity.class);
					// The scale comes from the global current scale, not from this screen.
					intent.putExtra("scaletype", UtilConstants.CURRENT_SCALE);
					try {
						// If the group lookup throws, the extra is left out and the add-user
						// screen still starts.
						intent.putExtra("addgroup", new UserService(SelectBluetoothActivity.this).getAddUserGroup(UtilConstants.CURRENT_SCALE));
					} catch (Exception e) {
					}
					startActivity(intent);
					finish();

				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_bluetooth_activity);
		
		btImageView = (ImageView)findViewById(R.id.btImageView);
		bleImageView = (ImageView)findViewById(R.id.bleImageView);
		saveImageView = (ImageView)findViewById(R.id.saveImageView);
		
		btImageView.setOnClickListener(onClickListener);
		bleImageView.setOnClickListener(onClickListener);
		saveImageView.setOnClickListener(onClickListener);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen on every press, including repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
