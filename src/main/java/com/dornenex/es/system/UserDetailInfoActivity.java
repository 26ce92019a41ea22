/*
 * Settings screen for the current user of a scale app. It shows the user's name and photo, and
 * sends each settings row to one of several actions: a profile editor, pop-up dialogs for unit,
 * saving to a file and scale type, a plain-text share, a help screen, an email composer, or a
 * toggle for syncing with the health data service. State is shared through static fields in
 * UtilConstants (current user, current scale, unit choice, sync switch, the preferences helper)
 * and through CacheHelper.recordListDesc, which onCreate fills and the save dialog reads. Dialog
 * buttons are handled by unitOnClickListener or imgOnClickListener, and each handler dismisses the
 * dialog field that the matching show method assigned. The health toggle turns off at once but
 * turns on only when the connection started by connectToShealth reports success.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easyhomescale.es.system.R;
import com.dornenex.es.cache.CacheHelper;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.constant.imageUtil;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.UserService;
import com.dornenex.es.util.FileUtils;
import com.dornenex.es.util.SharedPreferencesUtil;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserDetailInfoActivity extends Activity {
	private AlertDialog alertDialog;
	private AlertDialog savesAlertDialog;
	private AlertDialog shareAlertDialog;
	private AlertDialog scaleAlertDialog;
	private UserService uservice;

	/**
	 * Finds the clicked row by comparing object identity with the layout fields, so it only
	 * matches after initview has assigned them and setOnclik has attached this listener.
	 */
	View.OnClickListener itemOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == info_layout) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(UserDetailInfoActivity.this,
						UserAddActivity.class);
				intent.putExtra("scaletype", UtilConstants.CURRENT_SCALE);
				// If either group lookup throws, the exception is swallowed and UserAddActivity
				// still starts, just without the "addgroup" and "group" extras.
				try {
					intent.putExtra("addgroup", uservice.getAddUserGroup(UtilConstants.CURRENT_SCALE));
					intent.putExtra("group", uservice.getMaxGroup(UtilConstants.CURRENT_SCALE));
				} catch (Exception e) {
				}
				startActivity(intent);
			} else if (v == unit_layout) {
				showSetUnitDialog();// 设置单位
			} else if (v == save_layout) {
				showSaveasDialog();// 戴入到本地
			} else if (v == share_layout) {
				// Sharing needs the record passed in through the "com.record" extra; without it
				// this tap does nothing. The text is the user name, a space, then the record time
				// followed by labelled values, e.g. "Ann <time>Weight:60.5Kg,Body Water:55%,...".
				if (curRecord != null) {
					String strmsg = "";
					if (UtilConstants.CURRENT_USER != null) {
						strmsg += UtilConstants.CURRENT_USER.getUserName()
								+ " ";
					}
					if (curRecord != null) {
						strmsg += curRecord.getRecordTime() + "Weight:"
								+ curRecord.getRweight() + "Kg,Body Water:"
								+ curRecord.getRbodywater() + "%,Body Fat:"
								+ curRecord.getRbodyfat() + "%,Bone:"
								+ curRecord.getRbone() + "%,Visceral Fat:"
								+ curRecord.getRvisceralfat() + ",BMR:"
								+ curRecord.getRbmr() + "，Muscle Mass:"
								+ curRecord.getRmuscle() + "%";
					}
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, strmsg);
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
				}
			} else if (v == scale_layout) {
				showScaleDialog();// 选择秤型
			} else if (v == shealth_layout) {
				// Turning the switch off persists 0 and flips the icon right away. Turning it on
				// changes nothing here; the switch value and icon are set in
				// mConnectionListener.onConnected only after the connection succeeds.
				if (UtilConstants.SHEALTH_SWITCH == 1) {
					// 切换状态开关
					UtilConstants.su = new SharedPreferencesUtil(
							UserDetailInfoActivity.this);
					UtilConstants.su.editSharedPreferences("lefuconfig",
							"shealthswitch", 0);
					UtilConstants.SHEALTH_SWITCH = 0;
					shealth_switch.setImageResource(R.drawable.switch_off);
				} else {
					connectToShealth();// 开启shealth服务
				}

			} else if (v == about_layout) {
				// 调用帮助
				Intent intent = new Intent();
				intent.setClass(UserDetailInfoActivity.this,
						InfoActivity.class);
				intent.putExtra("IsHelp", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else if (v == linke_contract) {

				// The subject is built as "<email_subject>(<app_name>)", and the body is a single
				// space. The chooser lets the user pick the mail app.
				String title = getResources().getString(R.string.email_subject)
						+ "(" + getResources().getString(R.string.app_name)
						+ ")";
				String mybody = " ";
				Uri mybox = Uri.parse("mailto:support@scale-vendor.example");
				Intent mybody_intent = new Intent(Intent.ACTION_SENDTO, mybox);
				mybody_intent.putExtra(Intent.EXTRA_SUBJECT, title);
				mybody_intent.putExtra(Intent.EXTRA_TEXT, mybody);
				startActivity(Intent.createChooser(mybody_intent, title));

			}

		}
	};
	private RelativeLayout info_layout;
	private RelativeLayout unit_layout;
	private RelativeLayout save_layout;
	private RelativeLayout share_layout;
	private RelativeLayout scale_layout;
	private RelativeLayout shealth_layout;
	private RelativeLayout about_layout;
	private RelativeLayout linke_contract;
	private ImageView home_img_btn;
	private ImageView shealth_switch; // shealth同步开关
	private Button kg_btn;
	private Button lb_btn;
	private Button st_btn;
	private Button txt_btn;
	private Button close_btn;
	private Button weixin_btn;
	private Button xinlang_btn;
	private Button msg_btn;
	private Button bodyfat_btn;
	private Button bathroom_btn;
	// 头像
	private ImageView head_img;
	private TextView name_tv;
	private Records curRecord;
	private FileUtils fileutil = null;

	/**
	 * Persists the chosen unit under the "unit" key and mirrors it in UtilConstants.CHOICE_KG. It
	 * relies on alertDialog having been assigned by showSetUnitDialog and on UtilConstants.su
	 * having been set, which onCreate does.
	 */
	View.OnClickListener unitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.kg_button:
				UtilConstants.su.editSharedPreferences("lefuconfig", "unit",
						UtilConstants.UNIT_KG);
				UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
				alertDialog.dismiss();
				break;
			case R.id.st_button:
				UtilConstants.su.editSharedPreferences("lefuconfig", "unit",
						UtilConstants.UNIT_ST);
				UtilConstants.CHOICE_KG = UtilConstants.UNIT_ST;
				alertDialog.dismiss();
				break;
			case R.id.lb_button:
				UtilConstants.su.editSharedPreferences("lefuconfig", "unit",
						UtilConstants.UNIT_LB);
				UtilConstants.CHOICE_KG = UtilConstants.UNIT_LB;
				alertDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Shared by the home button and by the buttons of the save, scale and share dialogs. Each
	 * dialog case dismisses the dialog field that its show method assigned, so those cases run
	 * only after that dialog has been shown.
	 */
	View.OnClickListener imgOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.home_img_btn:
				home_img_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_id));
				// Both branches start MainActivity with the same extra and flag. The current user
				// must be non-null for getId. The activity then finishes.
				if (UtilConstants.BATHROOM_SCALE.equals(UtilConstants.CURRENT_SCALE)) {
					Intent intent1 = new Intent(UserDetailInfoActivity.this,
							MainActivity.class);
					intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent1.putExtra("ItemID", UtilConstants.CURRENT_USER.getId());
					startActivity(intent1);
				} else {
					Intent intent1 = new Intent(UserDetailInfoActivity.this,
							MainActivity.class);
					intent1.putExtra("ItemID", UtilConstants.CURRENT_USER.getId());
					intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent1);
				}
				finish();
				break;
			// 以下为保存文件到本地
			case R.id.txt_button:
				// 得到SD卡的状态
				if (!fileutil.hasSD()) {
					Toast.makeText(UserDetailInfoActivity.this,
							"No SDCard!", Toast.LENGTH_LONG).show();
					savesAlertDialog.dismiss();
					break;
				}
				if (CacheHelper.recordListDesc == null
						|| CacheHelper.recordListDesc.size() == 0) {
					Toast.makeText(UserDetailInfoActivity.this,
							"No records to save.", Toast.LENGTH_LONG).show();
					savesAlertDialog.dismiss();
					break;
				}
				// 在SD卡下创建一个txt文本
				try {
					// The text starts with a newline and adds one line per cached record, in cache
					// order. For example, two records give "\n<t1> Weight:..kg \n<t2> Weight:..kg
					// \n". The file is written in one call.
					fileutil.createSDFile("myrecords.txt");
					String stirngs = "\n";
					// 保存数据
					for (Records rec : CacheHelper.recordListDesc) {
						stirngs += rec.getRecordTime() + " Weight:"
								+ rec.getRweight() + "Kg,Body Water:"
								+ rec.getRbodywater() + "%,Body Fat:"
								+ rec.getRbodyfat() + "%,Bone:"
								+ rec.getRbone() + "kg,Visceral Fat:"
								+ rec.getRvisceralfat() + ",BMR:"
								+ rec.getRbmr() + "，Muscle Mass:"
								+ rec.getRmuscle() + "kg \n";

					}
					// 将这个字符串写到这个txt文件中去
					fileutil.writeSDFile(stirngs, "myrecords.txt");
					Toast.makeText(
							UserDetailInfoActivity.this,
							"myrecords.txt  save successfully,please check sdcard.",
							Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Toast.makeText(UserDetailInfoActivity.this,
							"Create file failed!", Toast.LENGTH_LONG).show();
				}
				// The dialog is dismissed whether the write succeeded or hit the IOException
				// branch.
				savesAlertDialog.dismiss();
				break;
			case R.id.close_button:
				savesAlertDialog.dismiss();
				break;
				
				
			// Moves the current user to the body scale. If loading that scale's users throws, the
			// case breaks and leaves the dialog open. With 10 or more users already there (size
			// above 9), it refuses with a toast. Otherwise it persists the scale choice before
			// searching for a group number.
			case R.id.bodyfat_button:
				List<UserModel> body = null;
				try {
					body = uservice.getAllDataByScaleType(UtilConstants.BODY_SCALE);
				} catch (Exception e1) {
					e1.printStackTrace();
					break;
				}
				System.out.println("用户个数"+body.size());
				if(body!= null && body.size() > 9) {
					Toast.makeText(UserDetailInfoActivity.this,
							"User group more than 10", Toast.LENGTH_LONG).show();
					break;
				}
				
				UtilConstants.su.editSharedPreferences("lefuconfig",
						"scale", UtilConstants.BODY_SCALE);
				UtilConstants.CURRENT_SCALE = UtilConstants.BODY_SCALE;
				
				try {
					int freeNumber = 1;
					List<Integer> list = new ArrayList<Integer>();
					for(UserModel element :body){
						list.add(element.getNumber());
					}
					// 找出第一个未被占用的组号，组号10记为0
					for(int i = 1;i<11;i++){
						if(list.contains(i)){
							continue;
						} else {
							freeNumber = i;
							if(freeNumber == 10){
								freeNumber = 0;
							}
							break;
						}
					}
					
					
					// The number, the "P"-prefixed group and the scale type are set on the shared
					// current user and then persisted by update. Any exception is only printed,
					// and the dialog is dismissed anyway.
					UtilConstants.CURRENT_USER.setNumber(freeNumber);
					UtilConstants.CURRENT_USER.setGroup("P" + freeNumber);
					UtilConstants.CURRENT_USER.setScaleType(UtilConstants.CURRENT_SCALE);
					uservice.update(UtilConstants.CURRENT_USER);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				scaleAlertDialog.dismiss();
				break;
			// Same flow as the body-scale case, but against the bathroom scale: limit check,
			// persist the scale, assign the first free group number, update the user.
			case R.id.bathroom_button:
				List<UserModel> body1 = null;
				try {
					body1 = uservice.getAllDataByScaleType(UtilConstants.BATHROOM_SCALE);
				} catch (Exception e1) {
					e1.printStackTrace();
					break;
				}
				if(body1!= null && body1.size() > 9) {
					Toast.makeText(UserDetailInfoActivity.this,
							"User group more than 10", Toast.LENGTH_LONG).show();
					break;
				}
				UtilConstants.su.editSharedPreferences("lefuconfig",
						"scale", UtilConstants.BATHROOM_SCALE);
				
				UtilConstants.CURRENT_SCALE = UtilConstants.BATHROOM_SCALE;
				
				try {
					int freeNumber = 1;
					List<Integer> list = new ArrayList<Integer>();
					for(UserModel element :body1){
						list.add(element.getNumber());
					}
					// 找出第一个未被占用的组号，组号10记为0
					for(int i = 1;i<11;i++){
						if(list.contains(i)){
							continue;
						} else {
							freeNumber = i;
							if(freeNumber == 10){
								freeNumber = 0;
							}
							break;
						}
					}
					
					
					UtilConstants.CURRENT_USER.setNumber(freeNumber);
					UtilConstants.CURRENT_USER.setGroup("P" + freeNumber);
					UtilConstants.CURRENT_USER.setScaleType(UtilConstants.CURRENT_SCALE);
					uservice.update(UtilConstants.CURRENT_USER);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				scaleAlertDialog.dismiss();
				break;
			// The three share-dialog buttons only close the dialog.
			case R.id.weixin_button:
				shareAlertDialog.dismiss();
				break;
			case R.id.xinlang_button:
				shareAlertDialog.dismiss();
				break;
			case R.id.msg_button:
				shareAlertDialog.dismiss();
				break;
			}

		}
	};

	// Shealth部分
	public static final String TAG = "UserDetailInfoActivity";
	// 数据来源类
	private HealthDataStore mStore;
	// 权限范围
	private Set<HealthPermissionManager.PermissionKey> mKeySet;
	/**
	 * Static reference to the latest instance, assigned in onCreate.
	 */
	public static UserDetailInfoActivity detailActivty = null;
	// Shealth服务连接回调
	private final HealthDataStore.ConnectionListener mConnectionListener = new HealthDataStore.ConnectionListener() {

		// On connection it persists switch value 1 and shows the on icon. It then checks the
		// permissions built in connectToShealth; any FALSE value means at least one key is not
		// granted, and all keys are requested, with the answer delivered to mPermissionListener. A
		// failure in this check is only logged.
		@Override
		public void onConnected() {
			Log.d(TAG, "Health data service 连接成功");
			// 切换状态开关
			UtilConstants.su = new SharedPreferencesUtil(
					UserDetailInfoActivity.this);
			UtilConstants.su.editSharedPreferences(
					"lefuconfig", "shealthswitch", 1);

			UtilConstants.SHEALTH_SWITCH = 1;
			if (UtilConstants.SHEALTH_SWITCH == 1) {
				shealth_switch.setImageResource(R.drawable.switch_on);
			}
			HealthPermissionManager pmsManager = new HealthPermissionManager(
					mStore);
			try {
				// Check whether the permissions that this application needs are
				// acquired
				Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = pmsManager
						.isPermissionAcquired(mKeySet);
				// 没有权限时，请求获得；
				if (resultMap.containsValue(Boolean.FALSE)) {
					// Request the permissions if they are not acquired
					pmsManager.requestPermissions(mKeySet).setResultListener(
							mPermissionListener);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getClass().getName() + " - " + e.getMessage());
				Log.e(TAG, "Permission setting fails.");
			}
		}

		@Override
		public void onConnectionFailed(HealthConnectionErrorResult error) {
			// On failure it only logs and shows a toast; the stored switch value and the icon keep
			// their previous state.
			Log.e(TAG, "连接失败:errorCode=" + error.getErrorCode());
			Toast.makeText(UserDetailInfoActivity.this,
					"Connect to Shealth fail!", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onDisconnected() {
			Log.d(TAG, "断开连接");
		}
	};

	// 权限请求结果
	private final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> mPermissionListener = new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {

		// Only logs whether every requested permission was granted; a refusal leaves the switch
		// on.
		@Override
		public void onResult(HealthPermissionManager.PermissionResult result) {
			Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result
					.getResultMap();

			if (resultMap.containsValue(Boolean.FALSE)) {
				// Requesting permission fails
				Log.e(TAG, "无权限");
			} else {
				Log.i(TAG, "有权限");
			}
		}
	};

	/**
	 * Order matters: the content view must be set before initview looks up views, initview must
	 * run before setOnclik attaches listeners, and the switch icon can only be updated once
	 * initview has found shealth_switch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uservice = new UserService(UserDetailInfoActivity.this);
		setContentView(R.layout.activity_user_detail_info);
		// Null when the intent lacks "com.record", which leaves the share row inert.
		curRecord = (Records) this.getIntent().getSerializableExtra(
				"com.record");
		// 当前用户的全部记录（保存到本地用）
		try {
			// Loads the current user's records by scale type, group and height. Any exception
			// leaves the cache null, which the save action treats as having no records. The
			// current user must be set before this screen opens.
			CacheHelper.recordListDesc = new RecordService(this).getAllDatasByScaleAndGroupDesc(
					UtilConstants.CURRENT_USER.getScaleType(), UtilConstants.CURRENT_USER.getGroup(),
					UtilConstants.CURRENT_USER.getBheigth());
		} catch (Exception e) {
			CacheHelper.recordListDesc = null;
		}
		initview();
		setOnclik();
		detailActivty = this;
		// 读取shealth开关状态
		UtilConstants.su = new SharedPreferencesUtil(UserDetailInfoActivity.this);
		// Reads the stored switch with a default of 0. Only value 1 changes the icon; otherwise
		// the icon is left as the layout defines it.
		UtilConstants.SHEALTH_SWITCH = (Integer) UtilConstants.su.readbackUp("lefuconfig",
				"shealthswitch", 0);

		if (UtilConstants.SHEALTH_SWITCH == 1) {
			shealth_switch.setImageResource(R.drawable.switch_on);
		}
	}

	/**
	 * Also creates fileutil, which the save action needs. The home button gets imgOnClickListener
	 * here rather than in setOnclik.
	 */
	private void initview() {

		fileutil = new FileUtils(this);
		info_layout = (RelativeLayout) findViewById(R.id.info_layout);
		unit_layout = (RelativeLayout) findViewById(R.id.unit_layout);
		save_layout = (RelativeLayout) findViewById(R.id.save_layout);
		share_layout = (RelativeLayout) findViewById(R.id.share_layout);
		scale_layout = (RelativeLayout) findViewById(R.id.scale_layout);
		shealth_layout = (RelativeLayout) findViewById(R.id.shealth_layout);
		about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		linke_contract = (RelativeLayout) findViewById(R.id.linke_contract);
		home_img_btn = (ImageView) findViewById(R.id.home_img_btn);
		home_img_btn.setOnClickListener(imgOnClickListener);

		shealth_switch = (ImageView) findViewById(R.id.shealth_switch);

		// 头像
		head_img = (ImageView) findViewById(R.id.reviseHead);
		name_tv = (TextView) findViewById(R.id.username_tv);
		if (UtilConstants.CURRENT_USER != null) {
			name_tv.setText(UtilConstants.CURRENT_USER.getUserName());
			// 修改用户头像
			if (UtilConstants.CURRENT_USER.getPer_photo() != null &&
					!"".equals(UtilConstants.CURRENT_USER.getPer_photo())
					&& !UtilConstants.CURRENT_USER.getPer_photo().equals("null")) {
				System.out.println("------------->>>>"+UtilConstants.CURRENT_USER.getPer_photo());
				Bitmap bitmap =imageUtil.getBitmapfromPath(UtilConstants.CURRENT_USER.getPer_photo());
				head_img.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Every settings row shares one listener, which tells rows apart by view identity.
	 */
	private void setOnclik() {
		linke_contract.setOnClickListener(itemOnClickListener);
		info_layout.setOnClickListener(itemOnClickListener);
		unit_layout.setOnClickListener(itemOnClickListener);
		save_layout.setOnClickListener(itemOnClickListener);
		share_layout.setOnClickListener(itemOnClickListener);
		scale_layout.setOnClickListener(itemOnClickListener);
		shealth_layout.setOnClickListener(itemOnClickListener);
		about_layout.setOnClickListener(itemOnClickListener);

	}

	/**
	 * 重写物理按键的方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press (repeat count 0). It starts MainActivity with request
		// code 99, finishes this screen and consumes the key; every other key goes to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if (UtilConstants.BATHROOM_SCALE.equals(UtilConstants.CURRENT_SCALE)) {
				Intent intent1 = new Intent(UserDetailInfoActivity.this,
						MainActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent1.putExtra("ItemID", UtilConstants.CURRENT_USER.getId());
				startActivityForResult(intent1, 99);
			} else {
				Intent intent1 = new Intent(UserDetailInfoActivity.this,
						MainActivity.class);
				intent1.putExtra("ItemID", UtilConstants.CURRENT_USER.getId());
				intent1.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivityForResult(intent1, 99);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置单位弹窗
	 */
	private void showSetUnitDialog() {
		// Each call inflates a fresh layout and builds a new dialog that replaces alertDialog. The
		// dialog sits at the bottom of the screen with the mystyle animation.
		LayoutInflater li = getLayoutInflater();
		View customLayout = li.inflate(R.layout.unitchoice,
				(ViewGroup) findViewById(R.id.customDialog));
		kg_btn = (Button) customLayout.findViewById(R.id.kg_button);
		st_btn = (Button) customLayout.findViewById(R.id.st_button);
		lb_btn = (Button) customLayout.findViewById(R.id.lb_button);
		kg_btn.setOnClickListener(unitOnClickListener);
		st_btn.setOnClickListener(unitOnClickListener);
		lb_btn.setOnClickListener(unitOnClickListener);

		alertDialog = new AlertDialog.Builder(this).setView(customLayout)
				.show();
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

	}

	/**
	 * 保存本地弹窗
	 */
	private void showSaveasDialog() {
		// Builds a new save dialog each time and stores it in savesAlertDialog, which the txt and
		// close cases of imgOnClickListener dismiss.
		LayoutInflater li = getLayoutInflater();
		View customLayout = li.inflate(R.layout.savesa,
				(ViewGroup) findViewById(R.id.customDialog));
		txt_btn = (Button) customLayout.findViewById(R.id.txt_button);
		close_btn = (Button) customLayout.findViewById(R.id.close_button);
		txt_btn.setOnClickListener(imgOnClickListener);
		close_btn.setOnClickListener(imgOnClickListener);

		savesAlertDialog = new AlertDialog.Builder(this).setView(customLayout)
				.show();
		Window window = savesAlertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

	}

	/**
	 * 分享弹窗
	 */
	private void showShareDialog() {
		// Builds the share dialog and stores it in shareAlertDialog; its three buttons only
		// dismiss it through imgOnClickListener.
		LayoutInflater li = getLayoutInflater();
		View customLayout = li.inflate(R.layout.share,
				(ViewGroup) findViewById(R.id.customDialog));
		weixin_btn = (Button) customLayout.findViewById(R.id.weixin_button);
		msg_btn = (Button) customLayout.findViewById(R.id.msg_button);
		xinlang_btn = (Button) customLayout.findViewById(R.id.xinlang_button);

		weixin_btn.setOnClickListener(imgOnClickListener);
		msg_btn.setOnClickListener(imgOnClickListener);
		xinlang_btn.setOnClickListener(imgOnClickListener);

		shareAlertDialog = new AlertDialog.Builder(this).setView(customLayout)
				.show();
		Window window = shareAlertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

	}

	/**
	 * 选择秤型弹窗
	 */
	private void showScaleDialog() {
		// Builds the scale-type dialog and stores it in scaleAlertDialog, which the body-scale and
		// bathroom-scale cases dismiss after a successful lookup.
		LayoutInflater li = getLayoutInflater();
		View customLayout = li.inflate(R.layout.scale_chioce,
				(ViewGroup) findViewById(R.id.customDialog));
		bodyfat_btn = (Button) customLayout.findViewById(R.id.bodyfat_button);
		bathroom_btn = (Button) customLayout.findViewById(R.id.bathroom_button);

		bodyfat_btn.setOnClickListener(imgOnClickListener);
		bathroom_btn.setOnClickListener(imgOnClickListener);

		scaleAlertDialog = new AlertDialog.Builder(this).setView(customLayout)
				.show();
		Window window = scaleAlertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

	}

	private void showSelectBlueTypeDialog() {
		// Preselects index 1 when the stored bluetooth_type is "BLE", and index 0 for anything
		// else, including a missing value. Choosing 0 stores "BT", any other choice stores "BLE",
		// and the dialog closes.
		int current = 0;
		String current_bluetooth_type = (String) UtilConstants.su.readbackUp("lefuconfig",
				"bluetooth_type", String.class);
		if ("BLE".equals(current_bluetooth_type)) {
			current = 1;
		}
		new AlertDialog.Builder(this)
				.setTitle("Please select a model")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[] { "BT", "BLE" }, current,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0)
									UtilConstants.su.editSharedPreferences("lefuconfig",
											"bluetooth_type", "BT");
								else
									UtilConstants.su.editSharedPreferences("lefuconfig",
											"bluetooth_type", "BLE");

								dialog.dismiss();
							}

						}).show();
	}

	/**
	 * Returning true makes the inflated menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_detail_info, menu);
		return true;
	}

	/**
	 * 连接shealth服务
	 */
	public void connectToShealth() {
		// 设置权限
		mKeySet = new HashSet<HealthPermissionManager.PermissionKey>();
		// Builds the write and read permission keys for the weight data type. mKeySet must be
		// filled before connecting because onConnected checks and requests exactly this set.
		// Initialisation errors are only printed. Each call creates a new HealthDataStore, and the
		// connection result arrives asynchronously in mConnectionListener.
		mKeySet.add(new HealthPermissionManager.PermissionKey(
				"com.samsung.health.weight",
				HealthPermissionManager.PermissionType.WRITE));
		mKeySet.add(new HealthPermissionManager.PermissionKey(
				"com.samsung.health.weight",
				HealthPermissionManager.PermissionType.READ));
		HealthDataService healthDataService = new HealthDataService();
		try {
			healthDataService.initialize(UserDetailInfoActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 创建 HealthDataStore 实例并连接服务
		mStore = new HealthDataStore(this, mConnectionListener);
		mStore.connectService();

	}
	
}
