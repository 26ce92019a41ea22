/*
 * Shows one scale reading that arrives as a hex string extra, lets the user pick which stored user
 * it belongs to, and saves it. onCreate parses the frame into a Records object, fills in derived
 * numeric fields, BMI and the change from that group's last record, then starts a background
 * ProgressThread. That thread loads the users for the scale type, and findHandler binds them to
 * the list on the UI thread. Tapping a user sets clickUser and lastRecod, which the save button
 * then uses to attach, recompute, persist and broadcast the record before returning to
 * MainActivity.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easyhomescale.es.system.R;
import com.dornenex.es.adapter.UserAdaptor;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.TimeService;
import com.dornenex.es.service.UserService;
import com.dornenex.es.util.StringUtils;
import com.dornenex.es.util.UtilTooth;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DataDealActivity extends Activity {

	private UserService uservice;
	/**
	 * Previous record for the same scale type and group. It is set while parsing and replaced
	 * whenever a user is tapped, and it drives the weight difference stored on save.
	 */
	private Records lastRecod;
	private Records recod;
	private UserAdaptor userAdaptor;
	/**
	 * User chosen in the list. While it is null the save button does nothing.
	 */
	private UserModel clickUser;
	private List<UserModel> usList;
	private ListView lv ;
	private ArrayList<HashMap<String, String>> list;
	private SimpleAdapter mSimpleAdapter;
	/**
	 * Highest group in use for the scale type, filled in by ProgressThread. It stays -1 until the
	 * thread finishes, so addNewUser passes that check before loading completes.
	 */
	private int maxGroup = -1;
	private String addGroup="";
	private RecordService recordService;
	public static final int FIND_ATION = 1;

	Button unitBtn = null;
	TextView tv_weightkg= null;

	private TextView dateView;
	private TextView scaleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
			
		metrics = this.getResources().getDisplayMetrics();
		UtilConstants.deviceWidth = metrics.widthPixels;
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// A wider-than-tall screen counts as landscape. The result goes into the shared
		// MainActivity.isV flag that other screens read.
		if (width > height) {
			MainActivity.isV = false;
		} else {
			MainActivity.isV = true;
		}
		
		// Tablets follow the user's rotation and get a layout that matches the current shape.
		// Phones are locked to portrait with the portrait layout.
		if(MainActivity.isPad)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			 if (MainActivity.isV) {
				 setContentView(R.layout.activity_data_deal);
			 }
			 else
			 {
				 setContentView(R.layout.activity_data_deal_land);
			 }
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_data_deal);	
		}

		// Marks a reading as in progress. backToMain and onDestroy clear it again.
		TimeService.setIsdoing(true);
		
		String duedate = this.getIntent().getExtras().getString("duedate");

		// Must come after setContentView so the views can be found, and before parsing, because
		// the parsing code uses recordService.
		getInitView();

		// 48-char hex frame prefixed with "ffff"
		if (duedate != null && duedate.startsWith("ffffc") && duedate.length() == 48) {
			Log.e("test", "**********1");
			recod = new Records();
			// The 48-character frame holds the same fields as the 32-character frame below, with
			// the scale type 4 characters later and the body fields from character 20 on instead
			// of 4, a shift of 16.
			recod.setScaleType(duedate.substring(4, 6));
			recod.setUgroup("P" + StringUtils.hexToTen(duedate.substring(7, 8)));
			recod.setLevel("" + StringUtils.hexToTen(duedate.substring(6, 7)));
			// One byte carries both sex and age. Padding to 8 characters keeps the top bit at
			// index 0. For example, a 5-character result 11111 becomes 00011111, giving sex 0 and
			// age binaryToTen of 0011111, which is 31.
			String biary = StringUtils.hexToBirary(duedate.substring(20, 22));
			if(biary.length() < 8)
			{
				for(int i=biary.length();i<8;i++)
				{
					biary="0"+biary;
				}
			}
			recod.setSex(biary.substring(0,1));
			recod.setsAge("" + StringUtils.binaryToTen(biary.substring(1)));
			recod.setsHeight("" + StringUtils.hexToTen(duedate.substring(22, 24)));
			// Four hex digits give tenths. For example 02BC is 700, which is stored as the string
			// 70.0.
			recod.setSweight("" + StringUtils.hexToTen(duedate.substring(24, 28))*0.1);
			recod.setSbodyfat(""
					+ StringUtils.hexToTen(duedate.substring(28, 32))*0.1);
			recod.setSbone("" + StringUtils.hexToTen(duedate.substring(32, 34))*0.1);
			recod.setSmuscle("" + StringUtils.hexToTen(duedate.substring(34, 38))*0.1);
			recod.setSvisceralfat(""
					+ StringUtils.hexToTen(duedate.substring(38, 40)));
			recod.setSbodywater("" + StringUtils.hexToTen(duedate.substring(40, 44))*0.1);
			recod.setSbmr(""
					+ StringUtils.hexToTen(duedate.substring(44, 48))*1);
			
			// Each numeric R field is parsed from its S string and falls back to 0 when the string
			// is not a number. Weight is then rounded per scale type below.
			recod.setRbmi(StringUtils.isNumber(recod.getSbmi()) ? Float.parseFloat(recod
					.getSbmi()) : 0);
			recod.setRbmr(StringUtils.isNumber(recod.getSbmr()) ? Integer.parseInt(recod
					.getSbmr()) : 0);
			recod.setRbodyfat(StringUtils.isNumber(recod.getSbodyfat()) ? Float
					.parseFloat(recod.getSbodyfat()) : 0);
			recod.setRbodywater(StringUtils.isNumber(recod.getSbodywater()) ? Float
					.parseFloat(recod.getSbodywater()) : 0);
			recod.setRbone(StringUtils.isNumber(recod.getSbone()) ? Float
					.parseFloat(recod.getSbone()) : 0);
			recod.setRmuscle(StringUtils.isNumber(recod.getSmuscle()) ? Float
					.parseFloat(recod.getSmuscle()) : 0);
			recod.setRvisceralfat(StringUtils.isNumber(recod.getSvisceralfat()) ? Integer
					.parseInt(recod.getSvisceralfat()) : 0);
			recod.setRweight(StringUtils.isNumber(recod.getSweight()) ? Float
					.parseFloat(recod.getSweight()) : 0);
			
			
			recod.setRbmr(StringUtils.isNumber(recod.getSbmr()) ? Integer.parseInt(recod.getSbmr()) / 1 : 0);
			recod.setRbodyfat(StringUtils.isNumber(recod.getSbodyfat()) ? Float
					.parseFloat(recod.getSbodyfat()) : 0);
			recod.setRbodywater(StringUtils.isNumber(recod.getSbodywater()) ? Float
					.parseFloat(recod.getSbodywater()) : 0);
			recod.setRbone(StringUtils.isNumber(recod.getSbone()) ? Float
					.parseFloat(recod.getSbone()) : 0);
			recod.setRmuscle(StringUtils.isNumber(recod.getSmuscle()) ? Float
					.parseFloat(recod.getSmuscle()) : 0);
			recod.setRvisceralfat(StringUtils.isNumber(recod.getSvisceralfat()) ? Integer
					.parseInt(recod.getSvisceralfat()) / 1 : 0);
			recod.setRweight(StringUtils.isNumber(recod.getSweight()) ? Float
					.parseFloat(recod.getSweight()) : 0);
			
			// For the baby scale the parsed weight is scaled down once more. For example, a value
			// of 700 becomes 70.0 when parsed, 7.0 here, and is then passed through myround2.
			// Other scales go through myround.
			if(UtilConstants.BABY_SCALE.equals(recod.getScaleType()))
			{	
				recod.setRweight(UtilTooth.myround2((float)(recod.getRweight()*0.1)));
			}
			else
			{
				recod.setRweight(UtilTooth.myround(recod.getRweight()));
			}

			// BMI is computed only when the height is numeric and not 0. The height is divided by
			// 100, so 170 becomes 1.7 before it goes to countBMI.
			if (StringUtils.isNumber(recod.getsHeight()) && !"0".equals(recod.getsHeight())) {
				recod.setSbmi(UtilTooth.countBMI(recod.getRweight(), Float.parseFloat(recod.getsHeight()) / 100));
			}		
			if(StringUtils.isNumber(recod.getSbmi()))
			{
				recod.setRbmi(UtilTooth.myround(Float.parseFloat(recod.getSbmi())));
			}
			
			// Any lookup failure is ignored, which leaves the compare value unset and lastRecod as
			// it was.
			try {
				lastRecod = recordService
						.findLastRecordsByScaleType(recod.getScaleType(), recod.getUgroup());
				if (lastRecod != null) {
					recod.setCompareRecord(""+UtilTooth.myround(recod.getRweight() - lastRecod.getRweight()));
				} else {
					recod.setCompareRecord("0.0");
				}
			} catch (Exception e) {

			}
						
			setWeightDate(recod);
			// Loads the users for this scale type off the UI thread. The list fills in once
			// findHandler receives FIND_ATION.
			new ProgressThread(findHandler, usList, recod.getScaleType()).start();
		// 32-char hex frame starting with the scale type
		} else if (duedate != null && duedate.startsWith("c") && duedate.length() == 32) {
			Log.e("test", "**********2");
			recod = new Records();
			recod.setScaleType(duedate.substring(0, 2));
			recod.setUgroup("P" + StringUtils.hexToTen(duedate.substring(3, 4)));
			recod.setLevel("" + StringUtils.hexToTen(duedate.substring(2, 3)));
			String biary = StringUtils.hexToBirary(duedate.substring(4, 6));
			if(biary.length() < 8)
			{
				for(int i=biary.length();i<8;i++)
				{
					biary="0"+biary;
				}
			}
			recod.setSex(biary.substring(0,1));
			recod.setsAge("" + StringUtils.binaryToTen(biary.substring(1)));
			recod.setsHeight("" + StringUtils.hexToTen(duedate.substring(6, 8)));
			recod.setSweight("" + StringUtils.hexToTen(duedate.substring(8, 12))*0.1);
			recod.setSbodyfat(""
					+ StringUtils.hexToTen(duedate.substring(12, 16))*0.1);
			recod.setSbone("" + StringUtils.hexToTen(duedate.substring(16, 18))*0.1);
			recod.setSmuscle("" + StringUtils.hexToTen(duedate.substring(18, 22))*0.1);
			recod.setSvisceralfat(""
					+ StringUtils.hexToTen(duedate.substring(22, 24)));
			recod.setSbodywater("" + StringUtils.hexToTen(duedate.substring(24, 28))*0.1);
			recod.setSbmr(""
					+ StringUtils.hexToTen(duedate.substring(28, 32))*1);
			recod.setRbmr(StringUtils.isNumber(recod.getSbmr()) ? Integer.parseInt(recod
					.getSbmr()) / 1 : 0);
			
			recod.setRbodyfat(StringUtils.isNumber(recod.getSbodyfat()) ? Float
					.parseFloat(recod.getSbodyfat()) : 0);
			recod.setRbodywater(StringUtils.isNumber(recod.getSbodywater()) ? Float
					.parseFloat(recod.getSbodywater()) : 0);
			recod.setRbone(StringUtils.isNumber(recod.getSbone()) ? Float
					.parseFloat(recod.getSbone()) : 0);
			recod.setRmuscle(StringUtils.isNumber(recod.getSmuscle()) ? Float
					.parseFloat(recod.getSmuscle()) : 0);
			recod.setRvisceralfat(StringUtils.isNumber(recod.getSvisceralfat()) ? Integer
					.parseInt(recod.getSvisceralfat()) / 1 : 0);
			recod.setRweight(StringUtils.isNumber(recod.getSweight()) ? Float
					.parseFloat(recod.getSweight()) : 0);
			
			if(UtilConstants.BABY_SCALE.equals(recod.getScaleType()))
			{
				recod.setRweight(UtilTooth.myround2((float)(recod.getRweight()*0.1)));
			}
			else
			{
				recod.setRweight(UtilTooth.myround(recod.getRweight()));
			}

			if (StringUtils.isNumber(recod.getsHeight()) && !"0".equals(recod.getsHeight())) {
				recod.setSbmi(UtilTooth.countBMI(recod.getRweight(), Float.parseFloat(recod.getsHeight()) / 100));
			}
			if(StringUtils.isNumber(recod.getSbmi()))
			{
				recod.setRbmi(UtilTooth.myround(Float.parseFloat(recod.getSbmi())));
			}
			
			try {
				lastRecod = recordService
						.findLastRecordsByScaleType(recod.getScaleType(), recod.getUgroup());
				if (lastRecod != null) {
					recod.setCompareRecord(""+UtilTooth.myround(recod.getRweight() - lastRecod.getRweight()));
					Log.e("test","<<<<<<<<"+recod.getRweight()+"-"+lastRecod.getRweight()+"="+recod.getCompareRecord());
				} else {
					recod.setCompareRecord("0.0");
				}
			} catch (Exception e) {

			}
						
			setWeightDate(recod);
			new ProgressThread(findHandler, usList, recod.getScaleType()).start();	
		}
		
		// Registered for the whole life of the activity and unregistered in onDestroy. Each DATA
		// broadcast reloads the user list.
		setScaleTypeView(recod.getScaleType());
		IntentFilter intentFilter = new IntentFilter("android.intent.action.DATA");
		registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * Shows the weight in the unit held in UtilConstants.CHOICE_KG and labels the unit button to
	 * match. Both views are null-checked because this can run before or without them. In lb and st
	 * modes a baby-scale weight uses the lb:oz string from kgToLbForScaleBaby.
	 */
	public void setWeightDate(Records record) {
		if(tv_weightkg!=null)
		tv_weightkg.setTextSize(50.0F);
		if (UtilConstants.CHOICE_KG == UtilConstants.UNIT_KG) {
			if(unitBtn!=null)
			unitBtn.setText(R.string.kg_danwei);
			if(tv_weightkg!=null)
			tv_weightkg.setText("" + record.getRweight());
		} else if ((UtilConstants.CHOICE_KG == UtilConstants.UNIT_LB)
				|| (UtilConstants.CHOICE_KG == UtilConstants.UNIT_FATLB)) {
			if (record.getScaleType().equals(UtilConstants.BABY_SCALE)) {
				if(tv_weightkg!=null){
					String wg = UtilTooth.kgToLbForScaleBaby(record.getRweight());
					if(wg != null && wg.indexOf(":")>0){
						// Splits an lb:oz string on its first colon and adds the unit labels from
						// resources. For example 15:4 becomes 15, the lb label, a colon, 4 and the
						// oz label. A string with no colon after its first character is shown
						// unchanged.
						wg = wg.substring(0,wg.indexOf(":")) + getText(R.string.lb_danwei)+":"+wg.substring(wg.indexOf(":")+1, wg.length())+getText(R.string.oz_danwei);
						tv_weightkg.setText(wg);
					}else{
						tv_weightkg.setText(wg);
					}
				}
				if(unitBtn!=null)
				unitBtn.setText(R.string.lboz_danwei);
				
			} else {
				if(tv_weightkg!=null)
				tv_weightkg.setText(UtilTooth.kgToLB(record.getRweight()));
				if(unitBtn!=null)
				unitBtn.setText(R.string.lb_danwei);
			}
		} else if (UtilConstants.CHOICE_KG == UtilConstants.UNIT_ST) {
			if (record.getScaleType().equals(UtilConstants.BABY_SCALE)) {
				if(tv_weightkg!=null){
					String wg = UtilTooth.kgToLbForScaleBaby(record.getRweight());
					if(wg != null && wg.indexOf(":")>0){
						// In stone mode the baby value uses literal lb and oz labels, and the text
						// is shrunk from 50 to 40 so the longer string fits.
						wg = wg.substring(0,wg.indexOf(":")) + "lb"+":"+wg.substring(wg.indexOf(":")+1, wg.length())+"oz";
						tv_weightkg.setText(wg);
						if(tv_weightkg!=null)
						tv_weightkg.setTextSize(40);
					}else{
						tv_weightkg.setText(wg);
					}
				}
				if(unitBtn!=null)
				unitBtn.setText(R.string.lboz_danwei);
				
			} else {
				if(tv_weightkg!=null)
				tv_weightkg.setText(UtilTooth.kgToStLb(record.getRweight()));
				if(unitBtn!=null)
				unitBtn.setText(R.string.stlb_danwei);
			}
		}
    }

	public void addNewUser(View v) {
		// New users are allowed only while the group count is below MAX_GROUP. The scale type,
		// current max group and the group suggested by getAddUserGroup are passed on to
		// UserAddActivity.
		if (maxGroup < UtilConstants.MAX_GROUP) {

			if (v instanceof Button) {
				Intent intent = new Intent();
				intent.putExtra("scaletype", recod==null?"":recod.getScaleType());
				intent.putExtra("group", maxGroup);
				intent.putExtra("addgroup", addGroup);
				intent.setClass(this, UserAddActivity.class);
				startActivity(intent);
			}

		} else {
			Toast.makeText(getApplicationContext(), "User is too many", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Brings an existing MainActivity to the front instead of stacking a new one, clears the
	 * in-progress flag and closes this screen.
	 */
	private void backToMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		TimeService.setIsdoing(false);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * Maps the two-letter scale type to a label, ignoring case. Any other value leaves the label
	 * as it was.
	 */
	void setScaleTypeView(String scale){
		if(scale!=null){
			if ( "CF".equalsIgnoreCase(scale) ) {
				scaleView.setText(R.string.fatscale);
			}
			else if ("CE".equalsIgnoreCase(scale)) {
				scaleView.setText(R.string.bathroomscale);
			}
			else if ("CB".equalsIgnoreCase(scale)) {
				scaleView.setText(R.string.babyscale);
			}		
		}	
	}
	
	public void saveOrCancle(View v) {
		switch (v.getId()) {
		case R.id.cancle_btn:
			backToMain();
			break;
		case R.id.save_btn:
			try{
				// Saving needs both a selected user and a parsed record. Otherwise the click only
				// breaks out of the switch.
				if(clickUser!=null&&recod!=null){
					// The chosen user's group, id, level and sex replace the values decoded from
					// the frame.
					recod.setUgroup(clickUser.getGroup());
					recod.setUseId(clickUser.getId());
					recod.setLevel(clickUser.getLevel());
					recod.setSex(clickUser.getSex());
					
					if (lastRecod != null&&recod.getSweight()!=null&& StringUtils.isNumber(recod.getSweight())) {
						// Unlike the rounded difference computed in onCreate, this one is stored
						// unrounded and uses the weight as it stands before the recomputation
						// below.
						recod.setCompareRecord(""+(recod.getRweight() - lastRecod.getRweight()));
						Log.e("test","<<<<<<<<"+recod.getRweight()+"-"+lastRecod.getRweight()+"="+recod.getCompareRecord());
					} else {
						recod.setCompareRecord("0.0");
					}
					

					recod.setRbmr(StringUtils.isNumber(recod.getSbmr()) ? Integer.parseInt(recod
							.getSbmr()) / 1 : 0);
					recod.setRbodyfat(StringUtils.isNumber(recod.getSbodyfat()) ? Float
							.parseFloat(recod.getSbodyfat()) : 0);
					recod.setRbodywater(StringUtils.isNumber(recod.getSbodywater()) ? Float
							.parseFloat(recod.getSbodywater()) : 0);
					recod.setRbone(StringUtils.isNumber(recod.getSbone()) ? Float
							.parseFloat(recod.getSbone()) : 0);
					recod.setRmuscle(StringUtils.isNumber(recod.getSmuscle()) ? Float
							.parseFloat(recod.getSmuscle()) : 0);
					recod.setRvisceralfat(StringUtils.isNumber(recod.getSvisceralfat()) ? Integer
							.parseInt(recod.getSvisceralfat()) : 0);
					// Weight is parsed again from the unchanged string, so the baby-scale
					// scale-down below is applied once and not on top of the earlier one.
					recod.setRweight(StringUtils.isNumber(recod.getSweight()) ? Float
							.parseFloat(recod.getSweight()) : 0);
					
					if(UtilConstants.BABY_SCALE.equals(recod.getScaleType()))
					{	
						recod.setRweight(UtilTooth.myround2((float)(recod.getRweight()*0.1)));
					}
					else
					{
						recod.setRweight(UtilTooth.myround(recod.getRweight()));
					}
					
					if (StringUtils.isNumber(recod.getsHeight()) && !"0".equals(recod.getsHeight())) {
						recod.setSbmi(UtilTooth.countBMI(recod.getRweight(), Float.parseFloat(recod.getsHeight()) / 100));
					}							
					if(StringUtils.isNumber(recod.getSbmi()))
					{
						// Here the BMI is stored as parsed, without the myround step used during
						// parsing.
						recod.setRbmi(Float.parseFloat(recod.getSbmi()));
					}
					

					recordService.save(recod);
										
					// Hands the saved record to listeners of MAINREFRESH. The UtilConstants fields
					// then record the scale type and group the main screen should jump to.
					Intent intent1 = new Intent("android.intent.action.MAINREFRESH");
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("freshrecord", recod);
					intent1.putExtras(mBundle);
					sendBroadcast(intent1);
					
					UtilConstants.isJump  = true;
					UtilConstants.sType =	recod.getScaleType();
					UtilConstants.uGroup = recod.getUgroup();
					
					backToMain();
				}				
			}
			catch (Exception e) {				
				// Any failure during update, save or broadcast only shows this message and keeps
				// the screen open.
				Toast.makeText(this,"Record save faile", Toast.LENGTH_SHORT).show();
			}				
			break;
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
									
				// Marks the row as selected and redraws the list before reading the tapped user.
				userAdaptor.setSelectedPosition(position);
				userAdaptor.notifyDataSetInvalidated();
				
				clickUser = (UserModel) parent.getItemAtPosition(position);
				// The last record is looked up by the tapped user's scale type and group. If this
				// fails, lastRecod becomes null and a later save stores 0.0 as the difference.
				lastRecod = recordService.findLastRecordsByScaleType(clickUser.getScaleType(), clickUser.getGroup());
			} catch (Exception e) {
				lastRecod = null;
			}
		}
	};
	
	void getInitView()
	{
		recordService = new RecordService(this);
    	uservice = new UserService(this);    	
    	unitBtn = (Button) findViewById(R.id.unit_btn); 
    	tv_weightkg = (TextView) findViewById(R.id.tv_dealweight); 
    	scaleView = (TextView) findViewById(R.id.tv_scaletype);
    	dateView = (TextView) findViewById(R.id.textView3);
    	// The date label shows the current time in StringUtils format 5.
    	dateView.setText(StringUtils.getDateString(new Date(System.currentTimeMillis()), 5));
    	lv = (ListView) findViewById(R.id.adduser_list);
    	lv.setSelector(R.drawable.listview_bg);
    	lv.setOnItemClickListener(itemClickListener);
    	list = new ArrayList<HashMap<String, String>>();   
    	
    	unitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Bathroom scales cycle kg, lb, st and back to kg. Every other scale toggles
            	// between kg and FATLB. Any unrecognised unit returns to kg.
            	if(recod.getScaleType().equals(UtilConstants.BATHROOM_SCALE))
            	{
            		if(UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_KG))
                	{
                		UtilConstants.CHOICE_KG = UtilConstants.UNIT_LB;
                	}
                	else if(UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_LB))
                	{
                		UtilConstants.CHOICE_KG = UtilConstants.UNIT_ST;
                	}
                	else
                	{
                		UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
                	}
            	}
            	else
            	{
            		if(UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_KG))
                	{
                		UtilConstants.CHOICE_KG = UtilConstants.UNIT_FATLB;
                	}
                	else
                	{
                		UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
                	}
            	}
            	
            	setWeightDate(recod);
            }
        });
	}

	/**
	 * Background loader for the user data of one scale type. It writes maxGroup, addGroup and
	 * usList on the activity and then posts FIND_ATION to the handler so the list is bound on the
	 * UI thread.
	 */
	private class ProgressThread extends Thread {
		private List<UserModel> data;
		private String scale="";
		private Handler handler;

		public ProgressThread(Handler handler, List<UserModel> data,String scale) {
			this.handler = handler;
			this.data = data;
			this.scale = scale;
		}

		@Override
		public void run() {
			try {
				maxGroup = uservice.getMaxGroup(scale);
				addGroup = uservice.getAddUserGroup(scale);
				usList = uservice.getAllUserByScaleType(scale);

			} catch (Exception e) {

			}
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", FIND_ATION);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	private final Handler findHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int state = b.getInt("state");
			switch (state) {
			case FIND_ATION:
				try {
					// An empty or null user list clears the adapter, so no user can be selected.
					if (usList != null && usList.size() > 0) {
						userAdaptor = new UserAdaptor(getApplicationContext(),usList, R.layout.userview_item);
						lv.setAdapter(userAdaptor);
					} else {
						lv.setAdapter(null);
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};	
	
	BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {  			
        	// Reloads the users for the current scale type whenever a DATA broadcast arrives.
        	new ProgressThread(findHandler, usList,recod.getScaleType()).start();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.data_deal, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Clears the in-progress flag even when the screen closes without backToMain, and removes
		// the receiver registered in onCreate.
		TimeService.setIsdoing(false);
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
