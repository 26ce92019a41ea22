/*
 * Collects a new user's profile for a given scale type and stores it through UserService. onCreate
 * reads the scale type, group label and highest group number from the launching intent. It then
 * picks centimetre or feet/inch entry from UtilConstants, fills defaults and shows the fields that
 * scale needs. The sex and level taps set fields that the save path reads later. Saving validates
 * the inputs in order, then posts SAVE_ATION so that saveHandler builds a UserModel, stores it,
 * broadcasts a data intent, sets UtilConstants flags and closes the screen. ProgressThread and
 * findHandler look up the highest group off the main thread and relabel the group.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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

public class UserAddActivity extends Activity {
	/**
	 * SAVE_ATION and FIND_ATION share the value 1 without colliding, because saveHandler reads
	 * msg.what while findHandler reads the "state" int from the message's data bundle.
	 */
	public static final int SAVE_ATION = 1;
	public static final int FIND_ATION = 1;
	private TextView groupTV;
	private TextView cmTV;
	private TextView monthTV;
	private TextView levelTV;
	private TextView heng;// heightet2
	/**
	 * Highest existing group for this scale, taken from the "group" extra or from ProgressThread;
	 * it numbers a new user when addGroup is not a two-character label.
	 */
	private int maxGroup = -1;
	private String addGroup = "";
	private String scaleType;
	private LinearLayout levelLayout;
	private Button ordinaryBtn;
	private Button amatuerBtn;
	private Button professBtn;
	private Button maleBtn;
	private Button femaleBtn;
	private EditText idET;
	private EditText nameET;
	private EditText heightET;
	private EditText heightET2;
	private EditText ageET;
	private EditText monthET;
	private UserService uservice;
	/**
	 * Set in onCreate and again in updateUI; it selects the baby-scale defaults, help texts and
	 * validation messages.
	 */
	private boolean isBabyScale = false; // 是否为童秤
	/**
	 * True when height is typed in centimetres; false means feet and inches, split over heightET
	 * and heightET2.
	 */
	private boolean isKG = true;
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (MainActivity.isPad) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_add);
		getViews();

		// The extras and the "scaletype" string are dereferenced without checks, so the launching
		// intent has to supply them.
		Bundle bundle = this.getIntent().getExtras();
		scaleType = bundle.getString("scaletype");
		addGroup = bundle.getString("addgroup");
		maxGroup = bundle.getInt("group");
		if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_KG)) {
			isKG = true;
			cmTV.setText(getText(R.string.cm_danwei));
		} else {
			isKG = false;
			cmTV.setText(getText(R.string.ftin_danwei));
		}
		if(isKG){
			// Centimetre entry accepts only digits, so the value handed to Float.parseFloat on
			// save holds no decimal point.
			KeyListener l = new NumberKeyListener() {   
	            @Override  
	            public int getInputType() {   
	                return android.text.InputType.TYPE_CLASS_PHONE;  
	            }  
	            
	            @Override  
	            protected char[] getAcceptedChars() {   
	                char[] numberChars = { '1', '2', '3', '4', '5', '6', '7',   
	                        '8', '9' ,'0'};   
	                return numberChars;   
	            } 
	        };  
	        heightET.setKeyListener(l);
		}else{
			// Feet/inch entry also accepts the apostrophe and double-quote characters.
			KeyListener l = new NumberKeyListener() {   
	            @Override  
	            public int getInputType() {   
	                return android.text.InputType.TYPE_CLASS_PHONE;  
	            }  
	            
	            @Override  
	            protected char[] getAcceptedChars() {   
	                char[] numberChars = { '1', '2', '3', '4', '5', '6', '7',   
	                        '8', '9' ,'0','\'','"'};   
	                return numberChars;   
	            } 
	        };  
	        heightET.setKeyListener(l);
		}
		// In centimetre mode a baby scale starts at height 1 and other scales at 170. In feet/inch
		// mode both start at 0 and 1 in the two height fields. The age defaults are 1 year and 1
		// month for a baby scale, and 30 years otherwise.
		if (scaleType.equals(UtilConstants.BABY_SCALE)) {
			if(isKG){
				heightET.setHint("0");
				heightET.setText("1");
			}else{
				heightET.setHint("0");
				heightET2.setHint("1");
				heightET.setText("0");
				heightET2.setText("1");
			}
			ageET.setHint("");
			ageET.setText("1");
			monthET.setText("1");
			isBabyScale = true;
		} else {
			isBabyScale = false;
			if (isKG) {
				heightET.setHint("0");
				heightET.setText("170");
			} else {
				heightET.setHint("0");
				heightET2.setHint("1");
				heightET.setText("0");
				heightET2.setText("1");
			}
			ageET.setHint("");
			ageET.setText("30");
		}
		updateUI();
		// The second height field and its separator label appear only for feet/inch entry.
		if (isKG == true) {
			heightET2.setVisibility(View.GONE);
			heng.setVisibility(View.GONE);
		} else {
			heightET2.setVisibility(View.VISIBLE);
			heng.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows a help dialog for the name, height or age field, using the baby-scale wording when
	 * isBabyScale is set; any other view does nothing.
	 */
	public void remarkClick(View v) {
		if (v instanceof ImageView) {
			switch (v.getId()) {
			case R.id.name_waring_img: // 弹出框，输入名字提示
				if (isBabyScale) {
					dialog = dialog(getText(R.string.inputname_babywaring)
							.toString());
				} else {
					dialog = dialog(getText(R.string.inputname_waring)
							.toString());
				}
				dialog.show();
				break;
			case R.id.height_waring_img: // 弹出框，输入身高提示
				if (isBabyScale) { // 童秤模式弹出
					dialog = dialog(getText(R.string.inputheight_babywaring)
							.toString());
				} else {
					dialog = dialog(getText(R.string.inputheight_waring)
							.toString());
				}
				dialog.show();
				break;
			case R.id.age_waring_img: // 弹出框，输入年龄提示
				if (isBabyScale) { // 童秤模式弹出
					dialog = dialog(getText(R.string.inputage_babywaring)
							.toString());
				} else {
					dialog = dialog(getText(R.string.inputage_waring)
							.toString());
				}
				dialog.show();
				break;
			}
		}
	}

	// 弹出提示框
	protected AlertDialog dialog(String meg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
	 * A down touch beyond the window plus the touch slop is consumed here and not passed to
	 * Activity.onTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(this, event))
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Coordinates are relative to the window, so negative values or values past the decor size lie
	 * outside; with a slop of 16 and a width of 480, x = 500 counts as outside and x = 490 does
	 * not.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/**
	 * Bathroom scales hide the month fields; baby scales hide the level controls and show the
	 * months. Any other type string leaves the inflated layout as it is, and the group label
	 * always shows addGroup.
	 */
	private void updateUI() {
		if (scaleType != null) {
			if (UtilConstants.BATHROOM_SCALE.equalsIgnoreCase(scaleType)) {
				isBabyScale = false;
				monthTV.setVisibility(View.GONE);
				monthET.setVisibility(View.GONE);
			} else if (UtilConstants.BABY_SCALE.equalsIgnoreCase(scaleType)) {
				isBabyScale = true;
				levelLayout.setVisibility(View.GONE);
				levelTV.setVisibility(View.GONE);
				ordinaryBtn.setVisibility(View.GONE);
				amatuerBtn.setVisibility(View.GONE);
				professBtn.setVisibility(View.GONE);
				monthTV.setVisibility(View.VISIBLE);
				monthET.setVisibility(View.VISIBLE);
			}
		}
		groupTV.setText(addGroup);
	}

	void getViews() {

		// The service is created here, before any handler can save.
		uservice = new UserService(this);
		idET = (EditText) findViewById(R.id.Unique_edit);
		cmTV = (TextView) findViewById(R.id.textView3);
		levelLayout = (LinearLayout) findViewById(R.id.level_layout);
		levelTV = (TextView) findViewById(R.id.textView_level);
		heng = (TextView) findViewById(R.id.heng);
		maleBtn = (Button) findViewById(R.id.sex_male);
		femaleBtn = (Button) findViewById(R.id.sex_female);
		ordinaryBtn = (Button) findViewById(R.id.ordinary_btn);
		amatuerBtn = (Button) findViewById(R.id.amateur_btn);
		professBtn = (Button) findViewById(R.id.profess_btn);

		groupTV = (TextView) findViewById(R.id.tv_ugroup);
		nameET = (EditText) findViewById(R.id.username_edit);
		monthTV = (TextView) findViewById(R.id.userage_monthtv);
		monthET = (EditText) findViewById(R.id.userage_monthedit);
		heightET = (EditText) findViewById(R.id.userheight_edit);
		heightET2 = (EditText) findViewById(R.id.userheight_edit2);
		ageET = (EditText) findViewById(R.id.userage_edit);
	}

	/**
	 * Runs on the thread that created the activity, so ProgressThread's result can update views;
	 * maxGroup 3 gives "P4", while 0 or less is shown unchanged, e.g. "P0".
	 */
	private final Handler findHandler = new Handler() {
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("state");
			switch (state) {
			case FIND_ATION:
				try {
					if (maxGroup > 0) {
						groupTV.setText("P" + (maxGroup + 1));
					} else {
						groupTV.setText("P" + maxGroup);
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_add, menu);
		return true;
	}

	/**
	 * "1" is male and "0" is female, with male as the default; the value is copied into the
	 * UserModel.
	 */
	private String sex = "1"; // 性别
	/**
	 * "0", "1" or "2" for the ordinary, amateur and profess buttons, with "0" as the default.
	 */
	private String level = "0";// 体质乘数
	// 选择用户性别
	public void selectSex(View v) {
		// Records the sex code and swaps the two backgrounds so that only the chosen button uses
		// titlebg_darkblueshap.
		if (v instanceof Button) {
			switch (v.getId()) {
			case R.id.sex_male: // 选择男性
				sex = "1";
				maleBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.titlebg_darkblueshap));
				femaleBtn
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.titlebg_shap));
				break;
			case R.id.sex_female: // 选择女性
				sex = "0";
				maleBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.titlebg_shap));
				femaleBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.titlebg_darkblueshap));
				break;
			}
		}
	}

	// 选择用户体质，默认普通
	public void selectLevel(View v) {
		// Records the level code; the chosen button gets its alternate drawable and the other two
		// their plain one.
		if (v instanceof Button) {
			switch (v.getId()) {
			case R.id.ordinary_btn: // 选择普通
				level = "0";
				ordinaryBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pcommd));
				amatuerBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pyeyu));
				professBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pyundong));
				break;
			case R.id.amateur_btn: // 选择业余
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
	 * The first failing check shows a toast and stops. The order is a name of 1 to 22 characters,
	 * then a non-empty height (in feet/inch mode one field is enough), then the age fields, then a
	 * parsed height above 0, then the age value.
	 */
	public void saveOrCacleClick(View v) {
		if (v instanceof Button) {
			switch (v.getId()) {
			case R.id.save_btn:
				String sName = nameET.getText().toString();
				String[] sHeight = new String[] { heightET.getText().toString(), heightET2.getText().toString() };
				String sAge = ageET.getText().toString();
				// An empty age becomes "0", so a baby entry that has only months can reach the age
				// test below.
				if (sAge == null || sAge.length() == 0) {
					sAge = "0";
				}
				if (sName != null && sName.length() > 0 && sName.length() <= 22) {
					if (sHeight != null && sHeight.length > 0) {
						if (isKG) {
							String h11 = heightET.getText().toString();
							if (h11 == null || "".equals(h11)) { // 高度不能为空
								Toast.makeText(this, getString(R.string.inputheight_waring), Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							String h11 = heightET.getText().toString();
							String h22 = heightET2.getText().toString();
							if ((h11 == null || "".equals(h11))
									&& (h22 == null || "".equals(h22))) {// 高度不能为空
								Toast.makeText(this, getString(R.string.inputheight_waring), Toast.LENGTH_LONG).show();
								return;
							}
						}
						// A baby scale accepts either years or months; other scales require years.
						if (isBabyScale) { // 选择 童秤 ，年龄和岁必须填一个
							String sAge1 = ageET.getText().toString();
							String sAge2 = monthET.getText().toString();
							if ((sAge1 == null || sAge1.length() == 0)
									&& (sAge2 == null || sAge2.length() == 0)) {
								Toast.makeText(this,getString(R.string.inputage_babywaring), Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							String sAge1 = ageET.getText().toString();
							if (sAge1 == null || sAge1.length() == 0) {
								Toast.makeText(this,
										getString(R.string.inputage_waring),
										Toast.LENGTH_LONG).show();
								return;
							}
						}

						float iHeight;
						if (isKG) {
							iHeight = Float.parseFloat(heightET.getText().toString());
						} else {
							iHeight = UtilTooth.ft_in2CMArray(sHeight);
						}

						if ((isBabyScale && iHeight > 0)
								|| (!isBabyScale && iHeight > 0)) {
							if (sAge != null && sAge.length() > 0) {
								int iAge = Integer.parseInt(sAge);
								// An age of 1 or more passes on either scale, and an age of 0
								// passes only if the month field has text; a baby entry with blank
								// years and months "6" gives iAge 0 and is saved.
								if ((isBabyScale && iAge >= 1)
										|| (!isBabyScale && iAge >= 1)
										|| (iAge == 0
												&& monthET.getText().toString()
														.length() > 0)) {
									// The message is handled on the main looper after this click
									// returns.
									Message msg = saveHandler.obtainMessage(SAVE_ATION);
									saveHandler.sendMessage(msg);
								} else {
									if (isBabyScale) {
										Toast.makeText(this,
												getString(R.string.age_error_2),
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(this,
												getString(R.string.age_error),
												Toast.LENGTH_LONG).show();
									}
								}
							} else {
								Toast.makeText(this,
										getString(R.string.age_error), Toast.LENGTH_LONG)
										.show();
							}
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
						}
					} else {
						Toast.makeText(this, getString(R.string.height_error),Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,getString(R.string.name_error), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.cancle_btn: /* 退出对话框 */
				finish();
				break;
			}
		}
	}

	/**
	 * Stores the user, broadcasts "android.intent.action.DATA" and sets UtilConstants.sType and
	 * uGroup to the saved scale and group before closing. Any exception, including a parse failure
	 * in creatUserModel, shows "Save failed" with its message and still closes.
	 */
	private final Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_ATION:
				try {
					UserModel mPerson = creatUserModel();
					if (mPerson != null) {
						uservice.save(mPerson);
						Intent intent = new Intent("android.intent.action.DATA");
						sendBroadcast(intent);
						UtilConstants.isReLoad = true;
						UtilConstants.isJump = true;
						UtilConstants.sType = scaleType;
						UtilConstants.uGroup = mPerson.getGroup();
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Save failed" + e.getMessage(), Toast.LENGTH_LONG)
							.show();
					finish();
				}
				break;
			}
		}
	};

	/**
	 * The number comes from addGroup only when that label has exactly two characters, using the
	 * second one: "P3" gives 3. Otherwise it is maxGroup + 1, e.g. 5 when the extra was 4.
	 */
	public UserModel creatUserModel() {
		UserModel mPerson = new UserModel();
		mPerson.setGroup(groupTV.getText().toString());
		mPerson.setUserName(nameET.getText().toString());
		mPerson.setSex(sex);
		mPerson.setUniqueID(idET.getText().toString());
		mPerson.setLevel(level);
		mPerson.setScaleType(scaleType);

		if (addGroup != null && !"".equals(addGroup) && addGroup.length() == 2) {
			mPerson.setNumber(Integer.parseInt(addGroup.substring(1, 2)));
		} else {
			mPerson.setNumber(maxGroup + 1);
		}

		// Blank heights and age become "0" before parsing; in feet/inch mode both height strings
		// go to UtilTooth.ft_in2CMArray, and its result is stored as the height.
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

		// baby scale with monthet
		if (monthET != null) {
			// The month text is parsed untrimmed; only a blank value becomes 0.
			String mont = monthET.getText().toString();
			if ("".equals(mont.trim())) {
				mPerson.setAgeMonth(0);
			} else {
				mPerson.setAgeMonth(Integer.parseInt(mont));
			}
		}

		if (isKG) {
			mPerson.setBheigth(Float.parseFloat(hei));
		} else {
			mPerson.setBheigth(UtilTooth.ft_in2CMArray(new String[] { hei, hei2 }));
		}
		mPerson.setAgeYear(Integer.parseInt(age));
		return mPerson;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 消除通知栏消息
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(0);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Fetches the highest group for a scale off the main thread into maxGroup, then posts
	 * FIND_ATION in the data bundle so that findHandler relabels the group. If the lookup fails,
	 * maxGroup keeps its value and the message is still posted.
	 */
	private class ProgressThread extends Thread {
		private Handler handler;
		private String scale;

		public ProgressThread(Handler handler, String scale) {
			this.handler = handler;
			this.scale = scale;
		}

		public void run() {
			try {
				maxGroup = uservice.getMaxGroup(scale);
			} catch (Exception e) {
			}
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", FIND_ATION);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
