/*
 * Shows a read-only profile screen for one scale measurement and stores that measurement on save.
 * onCreate takes a hex string from the launching intent's "duedate" extra and decodes one of two
 * frame layouts (48 characters starting "ffffc", or 32 characters starting "c") into a Records
 * object. initView then finds or creates the matching UserModel by group label and scale type and
 * fills the views. The record stays in recod until cancleOrSave either drops it or rebuilds its
 * numeric fields, links it to the user's id and saves it through RecordService before returning to
 * MainActivity. TimeService's doing flag is set while this screen is alive.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easyhomescale.es.system.R;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.TimeService;
import com.dornenex.es.service.UserService;
import com.dornenex.es.util.StringUtils;
import com.dornenex.es.util.UtilTooth;

public class Exit extends Activity {
	private UserService uservice;		
	private UserModel user;
	/**
	 * Set in onCreate, and true only when the decoded scale type equals UtilConstants.BABY_SCALE.
	 */
	private boolean isBabyScale = false; 
	private RecordService recordService;
	/**
	 * True when UtilConstants.CHOICE_KG matches UNIT_KG. It decides cm versus ft:in display and
	 * which characters the height field accepts.
	 */
	private boolean isKG = true;
	private TextView cmTV;
	/**
	 * The decoded measurement. It stays null when readMessage matches neither frame layout, and in
	 * that case onCreate finishes at once.
	 */
	private Records recod;
	private EditText nameET;
	private TextView heightET;
	private TextView ageET;
	private TextView groupTV;
	private Button maleBtn;
	private Button femaleBtn;
	
	private Button ordinaryBtn;
	private Button amatuerBtn;
	private Button professBtn;
	/**
	 * Starts as "1", but initView overwrites it with the decoded sex. selectSex may change it, and
	 * save writes it to both user and record.
	 */
	private String sex = "1";
	/**
	 * Activity level code "0", "1" or "2", one per level button in selectLevel. initView copies
	 * the decoded level here.
	 */
	private String level = "0";
	private TextView levelTV;
	private EditText monthET;
	private TextView monthTV;
	private EditText idET;
	private LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Tablets may rotate freely, while phones are locked to portrait.
        if  (MainActivity.isPad) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		// The layout must be set before getViews looks the widgets up.
		setContentView(R.layout.userseting);
		
		// Marks a measurement session as in progress. backToMain, the save path and onDestroy
		// clear it again.
		TimeService.setIsdoing(true);
		
    	// A missing "duedate" key yields null. That matches neither frame check below, so the
    	// activity finishes without showing anything.
    	readMessage = this.getIntent().getExtras().getString("duedate");
    	
    	// Must run before the decoding and before initView, since both use the views and the
    	// services created there.
    	getViews();

    	// 48-character frame: a prefix, then scale type at indices 4-5, level at 6 and group at 7,
    	// with the measurement fields at 20 to 47. Each field is hex text converted through
    	// StringUtils.
    	if  (readMessage != null && readMessage.startsWith("ffffc") && readMessage.length() == 48) {

    		Log.e("test","readMessage:"+readMessage);
    		
    		recod = new Records();
    		//秤型
    		String scaleType = readMessage.substring(4, 6);
    		recod.setScaleType(scaleType);
    		
    		// The single group digit becomes a label such as "P3". A digit a-f gives "P10" to
    		// "P15".
    		recod.setUgroup("P" + StringUtils.hexToTen(readMessage.substring(7, 8)));//setUgroup系统设置的用户ID
    		
    		recod.setLevel("" + StringUtils.hexToTen(readMessage.substring(6, 7)));
    		// 取出用户的各种信息和model
    		String modelStr = StringUtils.hexToBirary(readMessage.substring(20, 22));
    		
    		// The byte at 20-21 packs sex in its top bit and age in the low seven bits. The binary
    		// text is left-padded to 8 digits so the sex bit is always at index 0. For example,
    		// 0x19 written as 11001 becomes 00011001, giving sex 0 and age 25, while 0x99 gives
    		// 10011001, sex 1 and age 25.
    		if (modelStr.length() < 8) {

    			for (int i = modelStr.length(); i < 8; i++) {

    				modelStr = "0" + modelStr;
    			}
    		}
    		
    		// Raw weight and bone counts, both in tenths, kept as ints for getBone.
    		int wight = StringUtils.hexToTen(readMessage.substring(24, 28));
    		
    		int bone = StringUtils.hexToTen(readMessage.substring(32, 34));
    		//setSex：1 男；0 女

    		recod.setSex("" + modelStr.substring(0, 1));                               //性别
    		recod.setsAge(""+ StringUtils.binaryToTen(modelStr.substring(1)));         //年龄-------------------------
    		recod.setsHeight("" + StringUtils.hexToTen(readMessage.substring(22, 24)));//身高-------------------------

        	// Weight and muscle are in tenths (725 becomes 72.5), body fat and water in
        	// thousandths, and visceral fat and BMR are unscaled. Multiplying BMR by the int 1
        	// keeps it an integer string, so Integer.parseInt accepts it later.
        	recod.setSweight("" + StringUtils.hexToTen(readMessage.substring(24, 28)) * 0.1);//体重
        	recod.setSbodyfat("" + StringUtils.hexToTen(readMessage.substring(28, 32)) * 0.001);//脂肪

	    	// Bone is stored as a percentage of body weight rather than as a mass.
	    	recod.setSbone(getBone(bone, wight));//骨骼
	    	recod.setSmuscle("" + StringUtils.hexToTen(readMessage.substring(34, 38)) * 0.1);//肌肉
	    	recod.setSvisceralfat("" + StringUtils.hexToTen(readMessage.substring(38, 40)));//内脏
	    	recod.setSbodywater("" + StringUtils.hexToTen(readMessage.substring(40, 44)) * 0.001);//水分
	    	recod.setSbmr("" + StringUtils.hexToTen(readMessage.substring(44, 48)) * 1);//基础代谢
	    	
	    	// The string fields are parsed into the numeric R fields, and any value isNumber
	    	// rejects becomes 0.
	    	recod.setRbmi(StringUtils.isNumber(recod.getSbmi())==true?Float.parseFloat(recod.getSbmi()):0);//BMI
	    	recod.setRbmr((StringUtils.isNumber(recod.getSbmr()) ? Integer.parseInt(recod.getSbmr()) : 0));//基础代谢
	    	recod.setRbodyfat(StringUtils.isNumber(recod.getSbodyfat())==true?Float.parseFloat(recod.getSbodyfat()):0);//脂肪
	    	recod.setRbodywater(StringUtils.isNumber(recod.getSbodywater())==true?Float.parseFloat(recod.getSbodywater()):0);//水分
	    	recod.setRbone(StringUtils.isNumber(recod.getSbone())==true?Float.parseFloat(recod.getSbone()):0);//骨骼
	    	recod.setRmuscle(StringUtils.isNumber(recod.getSmuscle())==true?Float.parseFloat(recod.getSmuscle()):0);//肌肉
	    	recod.setRvisceralfat((StringUtils.isNumber(recod.getSvisceralfat()) ? Integer.parseInt(recod.getSvisceralfat()) : 0));//内脏
	    	recod.setRweight(StringUtils.isNumber(recod.getSweight())==true?Float.parseFloat(recod.getSweight()):0);//体重
	    	
	    	//计算
	    	recod.setRbmr((StringUtils.isNumber(recod.getSbmr()) ? Integer.parseInt(recod.getSbmr()) : 0)/1);//基础代谢
	    	recod.setRbodyfat(StringUtils.isNumber(recod.getSbodyfat())==true?Float.parseFloat(recod.getSbodyfat()):0);//脂肪
	    	recod.setRbodywater(StringUtils.isNumber(recod.getSbodywater())==true?Float.parseFloat(recod.getSbodywater()):0);//水分
	    	recod.setRbone(StringUtils.isNumber(recod.getSbone())==true?Float.parseFloat(recod.getSbone()):0);//骨骼
	    	recod.setRmuscle(StringUtils.isNumber(recod.getSmuscle())==true?Float.parseFloat(recod.getSmuscle()):0);//肌肉
	    	recod.setRvisceralfat((StringUtils.isNumber(recod.getSvisceralfat()) ? Integer.parseInt(recod.getSvisceralfat()) : 0)/1);//内脏
	    	recod.setRweight(StringUtils.isNumber(recod.getSweight())==true?Float.parseFloat(recod.getSweight()):0);//体重
	    	
	    	// Baby-scale weight takes a further 0.1 factor and is rounded with myround2. Other
	    	// scales round with myround.
	    	if (UtilConstants.BABY_SCALE.equals(recod.getScaleType())) {

	    		recod.setRweight(UtilTooth.myround2((float) (recod
					.getRweight() * 0.1)));
			} else {

				recod.setRweight(UtilTooth.myround(recod.getRweight()));
			}
			// countBMI is given height in metres, so the decoded centimetres are divided by 100. A
			// height of "0" skips the step and leaves Sbmi as it was.
			if (StringUtils.isNumber(recod.getsHeight())
					&& !"0".equals(recod.getsHeight())) {

				recod.setSbmi(UtilTooth.countBMI(recod.getRweight(),
						Float.parseFloat(recod.getsHeight()) / 100));
			}
			// Rbmi is refreshed from the computed BMI only when that string parses as a number.
			if (StringUtils.isNumber(recod.getSbmi())) {

				recod.setRbmi(UtilTooth.myround(Float.parseFloat(recod
						.getSbmi())));
			}
			// A new reading starts with a comparison value of 0.0.
			recod.setCompareRecord("0.0");
	    	
    	}else if (readMessage != null && readMessage.startsWith("c")
    			&& readMessage.length() == 32){
    		
    		// 32-character frame: the same fields in the same order, with the header at indices
    		// 0-3 and no prefix. Every measurement field sits 16 characters earlier than in the
    		// 48-character frame (model byte at 4-5, BMR at 28-31).
    		Log.e("test", "else readMessage:"+readMessage);

    		recod = new Records();
    		//秤型
    		String scaleType = readMessage.substring(0, 2);
    		recod.setScaleType(scaleType);
    		
    		recod.setUgroup("P" + StringUtils.hexToTen(readMessage.substring(3, 4)));//setUgroup系统设置的用户ID
    		
    		recod.setLevel("" + StringUtils.hexToTen(readMessage.substring(2, 3)));
    		// 取出用户的各种信息和model

    		String modelStr = StringUtils.hexToBirary(readMessage.substring(4, 6));
    		
    		// Same 8-digit padding as the longer frame, so sex is the first binary digit.
    		if (modelStr.length() < 8) {

    			for (int i = modelStr.length(); i < 8; i++) {

    				modelStr = "0" + modelStr;
    			}
    		}
    		
    		int wight = StringUtils.hexToTen(readMessage.substring(8, 12));
    		
    		int bone = StringUtils.hexToTen(readMessage.substring(16, 18));
    		//setSex：1 男；0 女

    		recod.setSex("" + modelStr.substring(0, 1));                               //性别
    		recod.setsAge(""+ StringUtils.binaryToTen(modelStr.substring(1)));         //年龄-------------------------
    		recod.setsHeight("" + StringUtils.hexToTen(readMessage.substring(6, 8)));//身高-------------------------

        	recod.setSweight("" + StringUtils.hexToTen(readMessage.substring(8, 12)) * 0.1);//体重
        	recod.setSbodyfat("" + StringUtils.hexToTen(readMessage.substring(12, 16)) * 0.001);//脂肪

	    	recod.setSbone(getBone(bone, wight));//骨骼
	    	recod.setSmuscle("" + StringUtils.hexToTen(readMessage.substring(18, 22)) * 0.1);//肌肉
	    	recod.setSvisceralfat("" + StringUtils.hexToTen(readMessage.substring(22, 24)));//内脏
	    	recod.setSbodywater("" + StringUtils.hexToTen(readMessage.substring(24, 28)) * 0.001);//水分
	    	recod.setSbmr("" + StringUtils.hexToTen(readMessage.substring(28, 32)) * 1);//基础代谢
	    	
	    	// Unlike the longer frame, Rbmi is not pre-set from Sbmi here. It comes only from the
	    	// BMI step below.
	    	recod.setRbmr((StringUtils.isNumber(recod.getSbmr()) ? Integer.parseInt(recod.getSbmr()) : 0)/1);//基础代谢
	    	recod.setRbodyfat(StringUtils.isNumber(recod.getSbodyfat())==true?Float.parseFloat(recod.getSbodyfat()):0);//脂肪
	    	recod.setRbodywater(StringUtils.isNumber(recod.getSbodywater())==true?Float.parseFloat(recod.getSbodywater()):0);//水分
	    	recod.setRbone(StringUtils.isNumber(recod.getSbone())==true?Float.parseFloat(recod.getSbone()):0);//骨骼
	    	recod.setRmuscle(StringUtils.isNumber(recod.getSmuscle())==true?Float.parseFloat(recod.getSmuscle()):0);//肌肉
	    	recod.setRvisceralfat((StringUtils.isNumber(recod.getSvisceralfat()) ? Integer.parseInt(recod.getSvisceralfat()) : 0)/1);//内脏
	    	recod.setRweight(StringUtils.isNumber(recod.getSweight())==true?Float.parseFloat(recod.getSweight()):0);//体重
	    	
	    	//计算
			if (UtilConstants.BABY_SCALE.equals(recod.getScaleType())) {

				recod.setRweight(UtilTooth.myround2((float) (recod
						.getRweight() * 0.1)));
			} else {

				recod.setRweight(UtilTooth.myround(recod.getRweight()));
			}
			if (StringUtils.isNumber(recod.getsHeight())
					&& !"0".equals(recod.getsHeight())) {

				recod.setSbmi(UtilTooth.countBMI(recod.getRweight(),
						Float.parseFloat(recod.getsHeight()) / 100));
			}
			if (StringUtils.isNumber(recod.getSbmi())) {

				recod.setRbmi(UtilTooth.myround(Float.parseFloat(recod
						.getSbmi())));
			}
			recod.setCompareRecord("0.0");
    	}
		if (recod == null) {// 不是秤的数据
			finish();
			return;
		}
		// The unit choice is a static setting read once here.
		if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_KG)) {

			isKG = true;
			cmTV.setText("cm");
		} else {

			isKG = false;
			cmTV.setText("ft:in");
		}

		if (isKG) {

			// NumberKeyListener limits typing to getAcceptedChars, and TYPE_CLASS_PHONE requests a
			// phone-style keypad.
			KeyListener keyListener = new NumberKeyListener() {
				public int getInputType() {
					return android.text.InputType.TYPE_CLASS_PHONE;
				}

				@Override
				protected char[] getAcceptedChars() {

					char[] numberChars = { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0' };
					return numberChars;
				}
			};
			heightET.setKeyListener(keyListener);
		} else {

			// Imperial heights also need the foot and inch marks ' and ".
			KeyListener keyListener = new NumberKeyListener() {
				public int getInputType() {
					return android.text.InputType.TYPE_CLASS_PHONE;
				}

				@Override
				protected char[] getAcceptedChars() {

					char[] numberChars = { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0', '\'', '"' };
					return numberChars;
				}
			};
			heightET.setKeyListener(keyListener);
		}

		// Hints show the accepted ranges: baby scales use smaller height and age ranges than other
		// scales, in the chosen unit.
		if (recod.getScaleType().equals(UtilConstants.BABY_SCALE)) {

			if (isKG) {
				heightET.setHint("30-120");
			} else {

				heightET.setHint("0'12\"-3'11\"");
			}

			ageET.setHint("0-5");
			isBabyScale = true;
		} else {
			isBabyScale = false;
			if (isKG) {
				heightET.setHint("50-300");
			} else {

				heightET.setHint("1'8\"-9'10\"");
			}
			ageET.setHint("5-120");
		}

		// recod is non-null here, because the null case returned above.
		initView(recod);
	}
    
    /**
     * Returns bone as a percentage of weight, rounded by myroundString. Both inputs are in tenths,
     * so the 0.1 factors cancel: bone 30 and weight 600 give 3.0 / 60.0 × 100, about 5. A weight
     * of 0 makes the double division produce Infinity or NaN rather than throw.
     */
    private String getBone(int bone, int wight) {
		
		Log.e("test"," == getBone == "+wight+"_"+bone);
		
		return UtilTooth.myroundString(bone*0.1 / (wight*0.1) * 100 + "");

	}

	/**
	 * Raw hex frame from the launching intent, read in onCreate.
	 */
	private String readMessage;
    /**
     * Fills the screen from the decoded record and makes sure a user exists for its group and
     * scale type.
     */
    private void  initView(Records recod){
		if (recod != null) {

			try {

				// A first reading for a group and scale-type pair creates and saves a user from
				// the decoded values, so the save path can later find and update it.
				user = uservice.findUserByGroupAndScale(recod.getUgroup(),
						recod.getScaleType());

				if (user == null) {

					user = new UserModel();

					user.setLevel(recod.getLevel());
					user.setSex(recod.getSex());
					user.setGroup(recod.getUgroup());
					user.setScaleType(recod.getScaleType());
					// Empty age or height are defaulted so the parses below succeed. Any exception
					// in this block is swallowed, which can leave user null.
					if (recod.getsAge() == null || "".equals(recod.getsAge())) {
						recod.setsAge("0");
					}
					if (recod.getsHeight() == null
							|| "".equals(recod.getsHeight())) {
						recod.setsHeight("0.0");
					}
					
					//age and height
					user.setAgeYear(Integer.parseInt(recod.getsAge()));
					user.setBheigth(Float.parseFloat(recod.getsHeight()));

					// Only two-character labels like "P3" yield a user number. "P10" to "P15" are
					// three characters long and get none.
					if (recod.getUgroup() != null
							&& recod.getUgroup().length() == 2) {
						user.setNumber(Integer.parseInt(recod.getUgroup()
								.substring(1)));
					}
					uservice.save(user);
				}

			} catch (Exception e) {
			}

			if (user != null) {
				nameET.setText(user.getUserName());
			}

			groupTV.setText(recod.getUgroup());
			try{
				// Imperial display converts the centimetre string with cm2FT_IN. A parse failure
				// leaves the field unchanged, without any message.
				if (isKG) {
					heightET.setText(recod.getsHeight());
				} else {

					heightET.setText(UtilTooth.cm2FT_IN(Float.parseFloat(recod
							.getsHeight())));
				}
			}catch (Exception e) {
			}
			// Height and age come from the scale, so editing is turned off.
			heightET.setEnabled(false);
			ageET.setEnabled(false);
			ageET.setText(recod.getsAge());
			// Seeds the selection so that saving without touching the buttons keeps the decoded
			// sex and level.
			sex = recod.getSex();
			level = recod.getLevel();
			
			if ("1".equals(recod.getSex())) {

				maleBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.titlebg_darkblueshap));
				femaleBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.titlebg_shap));
			} else {

				maleBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.titlebg_shap));
				femaleBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.titlebg_darkblueshap));
			}
			// Only the button for the decoded level gets its highlighted drawable. Any level other
			// than "1" or "2", including "0", highlights the ordinary button.
			if ("1".equals(recod.getLevel())) {

				amatuerBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pyeyud));
			} else if ("2".equals(recod.getLevel())) {

				professBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pyundongd));
			} else{
				
				ordinaryBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pcommd));
			}
			// Only baby scales show the month label and field.
			if (recod.getScaleType()!=null&&recod.getScaleType().equals(UtilConstants.BABY_SCALE)) {
	
				monthTV.setVisibility(View.VISIBLE);
				monthET.setVisibility(View.VISIBLE);
			}
		}
    }
    
    /**
     * Click handler for the sex buttons. It stores "1" or "0" in sex and moves the dark highlight
     * to the chosen button. Views that are not Buttons, or other ids, are ignored.
     */
    public void selectSex(View view){
    	
    	if (view instanceof Button ) {

    		switch (view.getId()) {
			case R.id.fat_male_btn:
				
				sex = "1";
				
				maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebg_darkblueshap));
				femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebg_shap));
				
				break;
			case R.id.fat_female_btn:
				
				sex = "0";
				
				maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebg_shap));
				femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebg_darkblueshap));
				
				break;


			default:
				break;
			}
		}
    }
    
    /**
     * Click handler for the level buttons: professional sets "2", ordinary "0" and amateur "1".
     * The chosen button gets its highlighted drawable and the other two get their plain ones.
     */
    public void selectLevel(View view){
    	
    	if (view instanceof Button) {
			
    		switch (view.getId()) {
			case R.id.fat_profess_btn:
				level = "2";
				ordinaryBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pcomm));
				amatuerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pyeyu));
				professBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pyundongd));
				break;
			case R.id.fat_ordinary_btn:
				level = "0";
				ordinaryBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pcommd));
				amatuerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pyeyu));
				professBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pyundong));
				break;

			case R.id.fat_amateur_btn:
				level = "1";
				ordinaryBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pcomm));
				amatuerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pyeyud));
				professBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pyundong));
				break;
			default:
				break;
			}
		}
    }
    /**
     * Creates both services and binds the widgets. The sex and level buttons are disabled, so the
     * decoded values shown by initView cannot be changed by tapping.
     */
    private void getViews() {
    	recordService = new RecordService(this);

        idET = (EditText) findViewById(R.id.Unique_edit);
		cmTV = (TextView) findViewById(R.id.userseting_tv_height_unit);
		
		uservice = new UserService(this);
		maleBtn = (Button) findViewById(R.id.fat_male_btn);
    	femaleBtn = (Button) findViewById(R.id.fat_female_btn);
    	
    	ordinaryBtn = (Button) findViewById(R.id.fat_ordinary_btn);
    	amatuerBtn = (Button) findViewById(R.id.fat_amateur_btn);
    	professBtn = (Button) findViewById(R.id.fat_profess_btn);
    	
		maleBtn.setEnabled(false);
		femaleBtn.setEnabled(false);
		ordinaryBtn.setEnabled(false);
		amatuerBtn.setEnabled(false);
		professBtn.setEnabled(false);
    	
    	groupTV = (TextView) findViewById(R.id.fat_group_tv);
    	nameET = (EditText) findViewById(R.id.fat_username_edit);
    	heightET = (TextView) findViewById(R.id.fat_height_edit);
    	ageET = (TextView) findViewById(R.id.fat_age_edit);
    	monthTV = (TextView) findViewById(R.id.userage_monthtv);
    	monthET = (EditText) findViewById(R.id.userage_monthedit);
    	
	}

    /**
     * Clears the in-progress flag however the activity ends, including the exit buttons and the
     * early finish when no frame matched.
     */
    @Override
    protected void onDestroy() {
    	
    	TimeService.setIsdoing(false);
    	
    	super.onDestroy();
    }
    /**
     * Handler for the cancel and save buttons. Any other id does nothing.
     */
    public void cancleOrSave(View view){

    	switch (view.getId()) {
		case R.id.fat_cancle_btn:

			backToMain();
			break;
    	case R.id.fat_save_btn:

    		try {
    			if (recod != null) {

    					// Updates an existing user's editable fields, or builds a new one from the
    					// record when initView could not save one.
    					user = uservice.findUserByGroupAndScale(
    							recod.getUgroup(), recod.getScaleType());

						if (user != null) {

							user.setUserName(nameET.getText().toString());
							user.setSex(sex);
							user.setLevel(level);
							user.setUniqueID(idET.getText().toString()); 
							
							uservice.update(user);
						} else {

							user = new UserModel();
							
							user.setGroup(recod.getUgroup());
							if (StringUtils.isNumber(recod.getsAge())) {
								user.setAgeYear(Integer.parseInt(recod.getsAge()));
							}
							if (StringUtils.isNumber(recod.getsHeight())) {
								user.setBheigth(Float.parseFloat(recod.getsHeight()));
							}
							user.setScaleType(recod.getScaleType());
							
							if (recod.getUgroup() != null
									&& !"".equals(recod.getUgroup())
									&& recod.getUgroup().length() == 2) {
								user.setNumber(Integer.parseInt(recod
										.getUgroup().substring(1)));
							}
							
							user.setUserName(nameET.getText().toString());
							user.setSex(sex);
							user.setLevel(level);
							user.setUniqueID(idET.getText().toString());             			
							uservice.save(user);
						}

						// Re-reads the user after the update or save so the record takes the id as
						// stored by UserService.
						user = uservice.findUserByGroupAndScale(
								recod.getUgroup(), recod.getScaleType());
						if (user != null) {
							recod.setUseId(user.getId());
						}
						

		    	    	//计算
			    		recod.setRbmr((StringUtils.isNumber(recod.getSbmr()) ? Integer.parseInt(recod.getSbmr()) : 0)/1);//基础代谢
				    	// Together with Rbmr above, the numeric fields are rebuilt from the
				    	// strings before saving. The rounded weight set in onCreate is therefore
				    	// replaced by the unrounded value from Sweight.
				    	recod.setRbodyfat(StringUtils.isNumber(recod.getSbodyfat())==true?Float.parseFloat(recod.getSbodyfat()):0);//脂肪
				    	recod.setRbodywater(StringUtils.isNumber(recod.getSbodywater())==true?Float.parseFloat(recod.getSbodywater()):0);//水分
				    	recod.setRbone(StringUtils.isNumber(recod.getSbone())==true?Float.parseFloat(recod.getSbone()):0);//骨骼
				    	recod.setRmuscle(StringUtils.isNumber(recod.getSmuscle())==true?Float.parseFloat(recod.getSmuscle()):0);//肌肉
				    	recod.setRvisceralfat((StringUtils.isNumber(recod.getSvisceralfat()) ? Integer.parseInt(recod.getSvisceralfat()) : 0)/1);//内脏
				    	recod.setRweight(StringUtils.isNumber(recod.getSweight())==true?Float.parseFloat(recod.getSweight()):0);//体重
				    	
				    	//计算
				    	if (UtilConstants.BABY_SCALE.equals(recod.getScaleType())) {

				    		// Baby-scale weight gets the extra 0.1 factor again but is not rounded
				    		// here: a Sweight of 72.5 becomes 7.25.
				    		recod.setRweight((float) (recod
								.getRweight() * 0.1));
						}
						// BMI is recomputed from the weight just rebuilt, using height in metres.
						if (StringUtils.isNumber(recod.getsHeight())
								&& !"0".equals(recod.getsHeight())) {

							recod.setSbmi(UtilTooth.countBMI(recod.getRweight(),
									Float.parseFloat(recod.getsHeight()) / 100));
						}
						if (StringUtils.isNumber(recod.getSbmi())) {

								recod.setRbmi( Float.parseFloat(recod
									.getSbmi()));
						}
						if (StringUtils.isNumber(recod.getSbmi())) {

							recod.setRbmi( Float.parseFloat(recod
									.getSbmi()));
						}

						// The record keeps the sex and level selected on screen, which start as
						// the decoded ones.
						recod.setSex(sex);
						recod.setLevel(level);
						recordService.save(recod);
						
						// Static UtilConstants state is set for readers after the return: reload
						// and jump flags, plus the scale type and group of this record.
						UtilConstants.isReLoad = true;
						UtilConstants.isJump = true;
						UtilConstants.sType = recod.getScaleType();
						UtilConstants.uGroup = recod.getUgroup();
						backToMain();
    				}

				// Reached after a successful save, or when recod is null. The flag is cleared on
				// both the success and failure paths.
				TimeService.setIsdoing(false);
			} catch (Exception e) {
				// Any exception from lookup, parsing or saving shows a toast, and the screen stays
				// open.
				Toast.makeText(this, "Save failed", Toast.LENGTH_LONG).show();
				TimeService.setIsdoing(false);
			}

			
    		break;
		}
    }
    
    /**
     * REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a new
     * one, and finish() removes this screen.
     */
    private void backToMain(){
    	
    	Intent intent = new Intent();
    	intent.setClass(Exit.this, MainActivity.class);
    	
    	TimeService.setIsdoing(false);
    	
    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	
    	startActivity(intent);
		finish();
    }

    /**
     * Both exit buttons only finish. onDestroy then clears the in-progress flag.
     */
    public void exitbutton1(View view)
	{
    	finish();
	}
	public void exitbutton0(View view)
	{
		finish();
	}
	
    
}
