/*
 * Lets the user pick one of two scale types before adding a user. Tapping either image swaps both
 * images to mark the pick and records a scale constant in choice_scale. Save with no pick opens
 * SureSelectActivity. With a pick, Save writes the choice to the shared UtilConstants fields and
 * to preferences, then opens UserAddActivity with that type and its add group. Cancel and the Back
 * key both look up users of the current scale: if there are any, MainActivity is brought to the
 * front and this screen closes; otherwise a toast asks for a user.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.easyhomescale.es.system.R;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.UserService;
import com.dornenex.es.util.SharedPreferencesUtil;

import java.util.List;

public class AddUserSelScareActivity extends Activity { 
	private ImageView fatBtn,bodyBtn;
	private Button imageCancel,imageSave;
	
	/**
	 * Created on first use by the cancel and back handlers, then reused by both.
	 */
	private UserService uservice;
	
	/**
	 * Stays empty until an image is tapped; Save treats null, empty or blank as no choice made.
	 */
	private String choice_scale = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user_sel_scare);
		
		initResourceRefs();
	}
	
	/**
	 * Must run after setContentView, because findViewById looks the views up in that layout.
	 */
	private void initResourceRefs(){
		fatBtn = (ImageView) findViewById(R.id.fat_imageView);
		bodyBtn = (ImageView) findViewById(R.id.body_imageView);
		
		imageCancel  = (Button) findViewById(R.id.userCancel);
		imageSave = (Button) findViewById(R.id.userSave);
		
		fatBtn.setOnClickListener(scaleOnClickListener);
		bodyBtn.setOnClickListener(scaleOnClickListener);
		imageCancel.setOnClickListener(imgOnClickListener);
		imageSave.setOnClickListener(imgOnClickListener);
	}
	
	OnClickListener scaleOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.fat_imageView:
				// The chosen image gets its "scaled" drawable and the other gets its plain one, so
				// exactly one image looks selected.
				fatBtn.setImageDrawable(getResources().getDrawable(R.drawable.fat_scaled));
				bodyBtn.setImageDrawable(getResources().getDrawable(R.drawable.body_scale));
				// Tapping the fat image records BODY_SCALE, while the body image below records
				// BATHROOM_SCALE.
				choice_scale = UtilConstants.BODY_SCALE;				
				break;
			case R.id.body_imageView:
				fatBtn.setImageDrawable(getResources().getDrawable(R.drawable.fat_scale));
				bodyBtn.setImageDrawable(getResources().getDrawable(R.drawable.body_scaled));
				choice_scale = UtilConstants.BATHROOM_SCALE;
				break;
			}
		}
	};
	
	OnClickListener imgOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.userSave:
				if(choice_scale == null || "".equals(choice_scale.trim())){
					Intent intent = new Intent();
					intent.setClass(AddUserSelScareActivity.this, SureSelectActivity.class);
					startActivity(intent);
				}else{
					//update scare - 更新产品模式
			    	UtilConstants.CURRENT_SCALE = choice_scale;
			    	// Both shared fields take the pick, and CURRENT_SCALE is also saved under key
			    	// "scale" in the "lefuconfig" preferences.
			    	UtilConstants.SELECT_SCALE = choice_scale;
			    	SharedPreferencesUtil su = new SharedPreferencesUtil(AddUserSelScareActivity.this);
					su.editSharedPreferences("lefuconfig", "scale", UtilConstants.CURRENT_SCALE);
					Intent setNewIntent = new Intent();
					setNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					setNewIntent.setClass(AddUserSelScareActivity.this, UserAddActivity.class);
					setNewIntent.putExtra("scaletype", choice_scale);
					try {
						// If the group lookup throws, the intent is sent without the "addgroup"
						// extra.
						setNewIntent.putExtra("addgroup", new UserService(AddUserSelScareActivity.this).getAddUserGroup(choice_scale));
					} catch (Exception e) {
					}
					startActivity(setNewIntent);
					// Closing here takes this screen off the back stack, so Back from the add
					// screen does not return to it.
					finish();
				}
				break;
			case R.id.userCancel:
				if(uservice == null){
					uservice = new UserService(AddUserSelScareActivity.this);
				}
				  try {
					// The lookup uses CURRENT_SCALE, not choice_scale, so a pick that has not been
					// saved has no effect here.
					List<UserModel> userlist = uservice.getAllUserByScaleType(UtilConstants.CURRENT_SCALE);
					if(userlist == null || userlist.size() == 0){
						Toast.makeText(AddUserSelScareActivity.this, "Please Add a User!", Toast.LENGTH_LONG).show();
					}else{
						Intent userListIntent = new Intent();
						userListIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						userListIntent.setClass(AddUserSelScareActivity.this, MainActivity.class);
						startActivity(userListIntent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){		
		// A repeat count of zero makes a held key act only once.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(uservice == null){
				uservice = new UserService(AddUserSelScareActivity.this);
			}
			  try {
				List<UserModel> userlist = uservice.getAllUserByScaleType(UtilConstants.CURRENT_SCALE);
				if(userlist == null || userlist.size() == 0){
					Toast.makeText(AddUserSelScareActivity.this, "Please Add a User!", Toast.LENGTH_LONG).show();
					// Returning false reports the key as not handled, so the screen stays open
					// with the toast.
					return false;
				}else{
					Intent setNewIntent = new Intent();
					setNewIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					setNewIntent.setClass(AddUserSelScareActivity.this, MainActivity.class);
					startActivity(setNewIntent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The key is consumed even when the user lookup threw.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_user_sel_scare, menu);
		return true;
	}

}
