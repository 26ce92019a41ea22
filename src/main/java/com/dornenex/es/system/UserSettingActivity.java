/*
 * Edits one user's profile, passed in under the "usersetting" extra: name, unique ID, sex,
 * activity level, height, age, and months for baby scales. onCreate picks centimetre or feet/inch
 * entry from UtilConstants, installs a digit-only key listener and fills the views through
 * initView. The sex and level buttons update the sex and level strings that later go into the
 * model. saveOrCacleClick validates the input, has creatUserModel copy the views into the same
 * UserModel, writes it through UserService, re-reads it and returns result 0 with the name.
 */
package com.dornenex.es.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easyhomescale.es.system.R;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.UserService;
import com.dornenex.es.util.UtilTooth;

/**
 * 用户设置界面：编辑用户名、性别、身高、年龄等
 */
public class UserSettingActivity extends Activity {

	/**
	 * Set in onCreate from the user's scale type; it picks the baby variants of the warning texts,
	 * the error toasts and the age rule used on save.
	 */
	private boolean isBabyScale = false;
	/**
	 * heightET holds centimetres in metric mode or the first height part in imperial mode;
	 * heightET2 is shown only in imperial mode; monthET is shown only for baby scales.
	 */
	private EditText nameET, ageET, monthET, heightET, idET, heightET2;
	/**
	 * heng is the separator between the two height fields and is hidden together with heightET2 in
	 * metric mode.
	 */
	private TextView monthTV, heng, cmTV,levelTV;
	private LinearLayout layoutLevel;//运动级别布局

	private Button maleBtn, femaleBtn;//性别按钮
	private Button ordinaryBtn, amatuerBtn,professBtn;//运动级别按钮
	private TextView groupTV;
	private ImageView age_waring_img, height_waring_img;
	
	/**
	 * Created in getViews; the save branch uses it to update the user and then reload it by id.
	 */
	private UserService uservice;
	/**
	 * creatUserModel writes into this object in place, and a successful save replaces it with the
	 * reloaded record.
	 */
	private UserModel user;//设置界面显示的用户
	/**
	 * Overwritten in initView with the stored value, so this default only matters before initView
	 * runs.
	 */
	private String sex = "1";//性别 1：男人，0：女人
	/**
	 * Button mapping in selectLevel: ordinary_btn gives "0", amateur_btn gives "1", profess_btn
	 * gives "2".
	 */
	private String level = "0";//运动级别:默认为普通人
	/**
	 * True means one whole-centimetre field; false means two fields joined through UtilTooth
	 * conversions.
	 */
	private boolean isKG = true;

	@SuppressLint("HandlerLeak")
	private Handler textHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		 int source = msg.getData().getInt("source");
		 String s = String.valueOf(source);
		 heightET.setText(s);
		 // Puts the cursor after the last character so that more typing appends to the value.
		 heightET.setSelection(s.length());
		 }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化屏幕方向
		if (MainActivity.isPad)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Window features must be requested before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_setting);

		// The caller must supply a UserModel here, because the next lines dereference user with no
		// null check.
		user = (UserModel) getIntent().getSerializableExtra("usersetting");
		// Must run before any view field is touched, since every view reference and uservice is
		// assigned there.
		getViews();
		idET.setText(""+user.getUniqueID());
		
		if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_KG)) {
			isKG = true;
			cmTV.setText(getText(R.string.cm_danwei));
		} else {
			isKG = false;
			cmTV.setText(getText(R.string.ftin_danwei));
		}
		// 只能输入数字
		if (isKG) {
			// Metric heights are whole centimetres, so only digits are accepted; the phone input
			// type brings up a numeric keypad.
			KeyListener mKeyListener = new NumberKeyListener() {
				@Override
				public int getInputType() {
					return android.text.InputType.TYPE_CLASS_PHONE;
				}

				@Override
				protected char[] getAcceptedChars() {
					char[] accepecdChars = { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0' };
					return accepecdChars;
				}
			};
			heightET.setKeyListener(mKeyListener);

		} else {
			// 只能输入数字和单双引号
			KeyListener mKeyListener = new NumberKeyListener() {
				@Override
				public int getInputType() {
					return android.text.InputType.TYPE_CLASS_PHONE;
				}

				@Override
				protected char[] getAcceptedChars() {
					char[] accepecdChars = { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0', '\'', '\"' };
					return accepecdChars;
				}
			};
			heightET.setKeyListener(mKeyListener);
		}
		// For baby scales the activity-level row is hidden and the age hint is cleared; the height
		// hints differ only in metric mode.
		if (user.getScaleType().equals(UtilConstants.BABY_SCALE)) {//婴儿秤
			layoutLevel.setVisibility(View.GONE);
			if (isKG) {
				heightET.setHint("1");
			} else {
				heightET.setHint("0");
				heightET2.setHint("1");
			}
			ageET.setHint("");
			isBabyScale = true;
		} else {
			isBabyScale = false;
			if (isKG) {
				heightET.setHint("0");
			} else {
				heightET.setHint("0");
				heightET2.setHint("1");
			}
			ageET.setHint("1");
		}
		// Runs last because initView reads isKG to decide whether heightET2 and heng are visible.
		initView(user);
	}

	/**
	 * 返回键监听
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Holds the most recent warning dialog; each tap on a warning icon builds a new one.
	 */
	AlertDialog dialog;
	/**
	 * Handles taps on the warning icons and ignores any view that is not an ImageView. Each icon
	 * shows the baby or the regular text depending on isBabyScale.
	 */
	public void remarkClick(View v) {
		if (v instanceof ImageView) {
			switch (v.getId()) {
			case R.id.name_waring_img://名称输入框上的警告标号，点击查看提示信息
				if (isBabyScale)
				dialog = dialog(getText(R.string.inputname_babywaring).toString());
				else
					dialog = dialog(getText(R.string.inputname_waring).toString());
				dialog.show();
				break;
			case R.id.height_waring_img://身高输入框上的警告标号，点击查看提示信息
				if (isBabyScale)
				dialog = dialog(getText(R.string.inputheight_babywaring).toString());
				else
					dialog = dialog(getText(R.string.inputheight_waring).toString());
				dialog.show();
				break;
			case R.id.age_waring_img://年龄输入框上的警告标号，点击查看提示信息
				if (isBabyScale)
				dialog = dialog(getText(R.string.inputage_babywaring).toString());
				else
					dialog = dialog(getText(R.string.inputage_waring).toString());
				dialog.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 提示对话框
	 * @param meg
	 * @return
	 */
	protected AlertDialog dialog(String meg) {
		// The dialog is not cancelable, so only the OK button, which cancels it, closes it; the
		// back key does not.
		Builder builder = new Builder(this);
		builder.setMessage(meg)
				.setTitle(getText(R.string.notice))
				.setCancelable(false)
				.setPositiveButton(getText(R.string.ok_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		return builder.create();
	}

	/**
	 * 初始化界面元素
	 */
	@SuppressWarnings("deprecation")
	private void getViews() {
		uservice = new UserService(this);
		layoutLevel = (LinearLayout) findViewById(R.id.layout_activity_user_setting_level);
		cmTV = (TextView) findViewById(R.id.textView3);
		levelTV = (TextView) findViewById(R.id.textView_level);
		maleBtn = (Button) findViewById(R.id.sex_male);
		femaleBtn = (Button) findViewById(R.id.sex_female);
		ordinaryBtn = (Button) findViewById(R.id.ordinary_btn);
		amatuerBtn = (Button) findViewById(R.id.amateur_btn);
		professBtn = (Button) findViewById(R.id.profess_btn);
		groupTV = (TextView) findViewById(R.id.tv_ugroup);
		heng = (TextView) findViewById(R.id.heng);
		nameET = (EditText) findViewById(R.id.username_edit);
		ageET = (EditText) findViewById(R.id.userage_edit);
		idET = (EditText)findViewById(R.id.Unique_edit);
		monthTV = (TextView) findViewById(R.id.userage_monthtv);
		monthET = (EditText) findViewById(R.id.userage_monthedit);
		heightET = (EditText) findViewById(R.id.userheight_edit);
		heightET2 = (EditText) findViewById(R.id.userheight_edit2);
		age_waring_img = (ImageView) findViewById(R.id.age_waring_img);
		height_waring_img = (ImageView) findViewById(R.id.height_waring_img);
	}

	/**
	 * 初始化界面显示数据
	 * 
	 * @param user
	 */
	private void initView(UserModel user) {
		// Each view is checked for null before its text is set, so a layout missing one of these
		// views skips that field.
		if (user != null) {
			if (groupTV != null)
				groupTV.setText(user.getGroup());
			if (nameET != null)
				nameET.setText(user.getUserName());
			if (heightET != null) {
				if (isKG) {
					// The cast drops the fraction, e.g. a stored 172.6 cm is shown as "172".
					heightET.setText((int) user.getBheigth() + "");
					heightET2.setVisibility(View.GONE);
					heng.setVisibility(View.GONE);
				} else {
					// The conversion is called twice; element 0 fills the first height field and
					// element 1 the second.
					heightET.setText(UtilTooth.cm2FT_INArray(user.getBheigth())[0]);
					heightET2.setText(UtilTooth.cm2FT_INArray(user.getBheigth())[1]);
					heightET2.setVisibility(View.VISIBLE);
					heng.setVisibility(View.VISIBLE);
				}
			}
			if (ageET != null)
				ageET.setText(user.getAgeYear() + "");
			// Copying the stored sex and level means a save without touching those buttons keeps
			// the old values.
			sex = user.getSex();level = user.getLevel();
			if ("1".equals(user.getSex())) {
				maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebg_darkblueshap));
				femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebg_shap));
			} else {
				maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebg_shap));
				femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebg_darkblueshap));
			}
			
			// Only the chosen level's button gets the highlighted drawable. Any value other than
			// "1" or "2", null included, highlights the ordinary button.
			if ("1".equals(user.getLevel())) {
				amatuerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pyeyud));
			} else if("2".equals(user.getLevel())){
				professBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pyundongd));
			}else{
				ordinaryBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pcommd));
			}
			
			// Baby scales show the months row; body scales hide the warning icons and draw the
			// inputs in black; other scale types get neither change.
			if (user.getScaleType() != null
					&& user.getScaleType().equals(UtilConstants.BABY_SCALE)) {
				monthTV.setVisibility(View.VISIBLE);
				monthET.setVisibility(View.VISIBLE);
				monthET.setText(user.getAgeMonth() + "");
			} else if (user.getScaleType().equals(UtilConstants.BODY_SCALE)) {
				age_waring_img.setVisibility(View.GONE);
				height_waring_img.setVisibility(View.GONE);
				heightET.setTextColor(Color.BLACK);
				heightET2.setTextColor(Color.BLACK);
				ageET.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * 选择性别
	 * 
	 * @param v
	 */
	public void selectSex(View v) {

		// Each branch sets both backgrounds, so exactly one sex button is dark after a tap; "1" is
		// male and "0" is female.
		if (v instanceof Button) {
			switch (v.getId()) {
			case R.id.sex_male:
				sex = "1";
				maleBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.titlebg_darkblueshap));
				femaleBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.titlebg_shap));
				break;
			case R.id.sex_female:
				sex = "0";
				maleBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.titlebg_shap));
				femaleBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.titlebg_darkblueshap));
				break;
			}
		}
	}
	
	/**
	 * 选择运动级别
	 * @param v
	 */
	public void selectLevel(View v){
		// Every branch resets all three backgrounds, so only the chosen level stays highlighted.
		if (v instanceof Button) {
			switch (v.getId()) {
			case R.id.ordinary_btn:
				level = "0";
				ordinaryBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pcommd));
				amatuerBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.pyeyu));
				professBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.pyundong));
				break;
			case R.id.amateur_btn:
				level = "1";
				ordinaryBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.pcomm));
				amatuerBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.pyeyud));
				professBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.pyundong));
				break;
			case R.id.profess_btn:
				level = "2";
				ordinaryBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.pcomm));
				amatuerBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.pyeyu));
				professBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.pyundongd));
				break;
			}
		}
	}

	/**
	 * 保存输入的用户信息
	 * 
	 * @return
	 */
	public UserModel creatUserModel() {
		// Copies the views into user. Blank height, inch or age text becomes "0", e.g. feet "5"
		// with blank inches converts {"5","0"}. A blank month gives 0, and non-numeric month or
		// age text makes parseInt throw to the caller.
		if (user != null) {
			user.setGroup(groupTV.getText().toString());
			user.setUserName(nameET.getText().toString());
			user.setSex(sex);
			user.setUniqueID(idET.getText().toString());//设置用户Id
			user.setLevel(level);

			String hei = heightET.getText().toString().trim();
			String hei2 = heightET2.getText().toString().trim();
			if (hei == null || "".equals(hei)) {
				hei = "0";
			}
			if (hei2 == null || "".equals(hei2)) {
				hei2 = "0";
			}

			String age = ageET.getText().toString().trim();
			if (age == null || "".equals(age)) {
				age = "0";
			}
			if (monthET != null) {
				String mont = monthET.getText().toString();
				if ("".equals(mont.trim())) {
					user.setAgeMonth(0);
				} else {
					user.setAgeMonth(Integer.parseInt(mont));
				}
			}
			// Tests the same constants as onCreate instead of isKG, so both give the same unit
			// mode.
			if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_KG)) {

				user.setBheigth(Float.parseFloat(hei));
			} else {
				user.setBheigth(UtilTooth.ft_in2CMArray(new String[] { hei, hei2 }));
			}
			user.setAgeYear(Integer.parseInt(age));

		}
		return user;

	}


	/**
	 * The delete button returns result code 2 with the launching intent, save validates and
	 * stores, and cancel finishes without setting a result.
	 */
	public void saveOrCacleClick(View v) {
		if (v instanceof Button) {
			switch (v.getId()) {
			case R.id.fat_del_btn:
				Intent mIntent = getIntent();
				setResult(2, mIntent);
				finish();

				break;
			// Checks run in order: name, height present, age present, height above zero, age
			// range; then the save. The first failure shows a toast and returns with the screen
			// still open.
			case R.id.save_btn:// 保存用户设置、
				try {
					Log.e("test", "*******save_btn");
					String sName = nameET.getText().toString();
					String h1 = heightET.getText().toString();
					if (h1 == null || "".equals(h1)) {
						h1 = "0";
					}
					String h2 = heightET2.getText().toString();
					if (h2 == null || "".equals(h2)) {
						h2 = "0";
					}
					String[] sHeight = { h1, h2 };
					String sAge = ageET.getText().toString();
					if (sAge == null || sAge.length() == 0)
						sAge = "0";
					// Names must be 1 to 22 characters; a blank name or a 23-character name gets
					// name_error.
					if (sName == null || sName.length() <= 0|| sName.length() > 22) {
						Toast.makeText(this, getString(R.string.name_error),Toast.LENGTH_LONG).show();
						return;
					}

					if (sHeight == null || sHeight.length <= 0) {
						Toast.makeText(this, getString(R.string.height_error),
								Toast.LENGTH_LONG).show();
						return;
					} else {
						// In imperial mode only one of the two fields needs text, e.g. "5" with
						// blank inches passes this check.
						if (isKG) {
							String h11 = heightET.getText().toString();
							if (h11 == null || "".equals(h11)) {
									Toast.makeText(this,getString(R.string.inputheight_waring),Toast.LENGTH_LONG).show();
									return;
							}
						} else {
							String h11 = heightET.getText().toString();
							String h22 = heightET2.getText().toString();
							if ((h11 == null || "".equals(h11)) && (h22 == null || "".equals(h22))) {
									Toast.makeText(this,getString(R.string.inputheight_waring),Toast.LENGTH_LONG).show();
									return;
							}
						}
					}

					// Baby users may give either years or months; other users must give years.
					if (isBabyScale) {
						String sAge1 = ageET.getText().toString();
						String sAge2 = monthET.getText().toString();
						if ((sAge1 == null || sAge1.length() == 0) 
						  && (sAge2 == null || sAge2.length() == 0) ) {
							Toast.makeText(this,getString(R.string.inputage_babywaring),Toast.LENGTH_LONG).show();
							return;
						}
					} else {
						String sAge1 = ageET.getText().toString();
						if ((sAge1 == null || sAge1.length() == 0)){
							Toast.makeText(this,getString(R.string.inputage_waring),Toast.LENGTH_LONG).show();
							return;
						}
					}
					// The height in centimetres must be positive. For example, metric "0" on a
					// body scale gives 0 and the height_error_4 toast, while a baby scale in
					// metric gets height_error_3.
					float iHeight = isKG ? Float.parseFloat(h1) : UtilTooth.ft_in2CMArray(sHeight);
					if (iHeight > 0) {

					} else {
						if (isBabyScale) {
							if (isKG) {
								Toast.makeText(this,getString(R.string.height_error_3),Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(this,getString(R.string.height_error),Toast.LENGTH_LONG).show();
							}
						} else {
							if (isKG) {
								Toast.makeText(this,getString(R.string.height_error_4),Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(this,getString(R.string.height_error_2),Toast.LENGTH_LONG).show();
							}
						}

						return;
					}

					if (sAge == null || sAge.length() <= 0) {
						Toast.makeText(this, getString(R.string.age_error),Toast.LENGTH_LONG).show();
						return;
					} else {
						// Non-baby users need at least 1 year, so "0" gets age_error. On a baby
						// scale any year count of 0 or more passes.
						int iAge = Integer.parseInt(sAge);
						if (!isBabyScale && iAge >= 1 || isBabyScale && iAge >= 0 
								|| iAge == 0&& monthET.getText().toString().length() > 0
							  &&  Integer.parseInt(monthET.getText().toString()) > 0) {
							// 保存数据到数据库
						} else {
							if (isBabyScale) {
								Toast.makeText(this,getString(R.string.age_error_2),Toast.LENGTH_LONG).show();
								return;
							} else {
								Toast.makeText(this, getString(R.string.age_error),Toast.LENGTH_LONG).show();
								return;
							}

						}

					}

					// The update goes through creatUserModel, and the record is then reloaded by
					// id so the name returned comes from storage. Any exception here shows
					// data_error and keeps the screen open.
					try {
						uservice.update(creatUserModel());
						user = uservice.find(user.getId());
					} catch (Exception e) {
						Toast.makeText(this, getString(R.string.data_error),Toast.LENGTH_LONG).show();
						return;
					}
					
					// 返回操作结果
					Log.e("test", "*******UserSettingActivity finish()");
					// The caller receives result 0 and the saved name under "ucname".
					Intent mIntent1 = getIntent();
					mIntent1.putExtra("ucname", user.getUserName());
					setResult(0, mIntent1);
					finish();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.data_error),Toast.LENGTH_LONG).show();
					return;
				}
				break;
			case R.id.cancle_btn:// 取消
				finish();
				break;
			}
		}

	}

	/**
	 * 按键监听：按下Home键时取消通知
	 * 
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Home key code cancels the notification with id 0; the key event is still passed on
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			((NotificationManager) this.getSystemService(
					Service.NOTIFICATION_SERVICE)).cancel(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
