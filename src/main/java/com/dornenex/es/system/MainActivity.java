/*
 * Lists the users of the current scale, keeps UtilConstants.CURRENT_USER pointing at one of them,
 * and opens a user's records page on a tap, or after a save or delete made elsewhere. onCreate
 * also creates the shared BluetoothChatService, starts ScaneBluetoothService and a repeating
 * alarm. Its Handler turns each received hex frame into a launch of DataDealActivity or Exit,
 * chosen by the scale code inside the frame. Other screens ask for a reload through static flags
 * read in onResume or through the MAINREFRESH broadcast.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easyhomescale.es.system.R;
import com.dornenex.es.adapter.UserAdaptor;
import com.dornenex.es.constant.BluetoolUtil;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.AlarmReceiver;
import com.dornenex.es.service.BluetoothChatService;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.ScaneBluetoothService;
import com.dornenex.es.service.TimeService;
import com.dornenex.es.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：当前秤的用户列表；连接秤，收到测量数据后打开处理页面
 */
public class MainActivity extends Activity {
	public static boolean isPad = false;
	public static boolean isV = true;
	/** 删除了数据，回到主页时要重新加载 */
	public static boolean DEL_POINT = false;

	private UserService uservice;
	private RecordService recordService;
	private ListView userList;
	private List<UserModel> users = new ArrayList<UserModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// A square screen counts as portrait, since the test is width <= height.
		isV = metrics.widthPixels <= metrics.heightPixels;
		isPad = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		setContentView(R.layout.activity_main);

		uservice = new UserService(this);
		recordService = new RecordService(this);
		userList = (ListView) findViewById(R.id.main_user_list);
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// users is the same list the adapter shows, so the tapped position indexes it
				// directly.
				UtilConstants.CURRENT_USER = users.get(position);
				openRecords(UtilConstants.CURRENT_USER);
			}
		});
		findViewById(R.id.main_setting_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, UserDetailInfoActivity.class);
				// The extra is null when there is no current user, when the user has no record
				// yet, or when the lookup fails.
				intent.putExtra("com.record", lastRecord(UtilConstants.CURRENT_USER));
				startActivity(intent);
			}
		});
		findViewById(R.id.main_adduser_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AddUserSelScareActivity.class));
			}
		});
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(refreshReceiver, new IntentFilter("android.intent.action.MAINREFRESH"));
		loadUsers();

		// 连接秤：扫描服务和定时重连
		BluetoolUtil.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The service posts its frames to mHandler, whose handleMessage below runs on the main
		// thread.
		BluetoolUtil.mChatService = new BluetoothChatService(this, mHandler);
		UtilConstants.serveIntent = new Intent(this, ScaneBluetoothService.class);
		startService(UtilConstants.serveIntent);
		PendingIntent alarm = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Fires AlarmReceiver now and every 10 seconds after; a matching PendingIntent makes a
		// later call replace this alarm rather than add a second one.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10 * 1000, alarm);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UtilConstants.isReLoad || DEL_POINT) {
			// Both flags are cleared before reloading so each request causes one reload.
			UtilConstants.isReLoad = false;
			DEL_POINT = false;
			loadUsers();
		}
		if (UtilConstants.isJump) {
			// 保存或删除后跳到那个用户的记录
			UtilConstants.isJump = false;
			// Lookup errors are swallowed, and the user list simply stays on screen.
			try {
				UserModel user = uservice.findUserByGroupAndScale(UtilConstants.uGroup, UtilConstants.sType);
				if (user != null) {
					UtilConstants.CURRENT_USER = user;
					openRecords(user);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	private void loadUsers() {
		try {
			users = uservice.getAllUserByScaleType(UtilConstants.CURRENT_SCALE);
		} catch (Exception e) {
			users = new ArrayList<UserModel>();
		}
		userList.setAdapter(new UserAdaptor(this, users, R.layout.userview_item));
		// 当前用户：点过的那个，否则列表第一个
		UserModel current = users.isEmpty() ? null : users.get(0);
		// Example: with users of ids 4 and 7 and a current user of id 7, current becomes the
		// freshly loaded id-7 object; if the old current user is not in this list, the first user
		// is chosen, and an empty list leaves it null.
		for (UserModel u : users) {
			if (UtilConstants.CURRENT_USER != null && u.getId() == UtilConstants.CURRENT_USER.getId()) {
				current = u;
			}
		}
		UtilConstants.CURRENT_USER = current;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 记录页返回（5）：留在列表，不再跳回记录页
		if (resultCode == 5) {
			UtilConstants.isJump = false;
		}
		UtilConstants.isReLoad = true; // onResume reloads the list
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Records lastRecord(UserModel user) {
		if (user == null) {
			return null;
		}
		try {
			return recordService.findLastRecordsByScaleType(user.getScaleType(), user.getGroup());
		} catch (Exception e) {
			return null;
		}
	}

	/** 打开用户的记录页（最后一条记录） */
	private void openRecords(UserModel user) {
		Records record = lastRecord(user);
		if (record == null) {
			// 还没有记录：带上用户
			record = new Records();
			record.setUseId(user.getId());
			record.setScaleType(user.getScaleType());
			record.setUgroup(user.getGroup());
		}
		Intent intent = new Intent(this, RecordTypesActivity.class);
		intent.putExtra("record", record);
		// Request code 0; a return with result code 5 is handled in onActivityResult.
		startActivityForResult(intent, 0);
	}

	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadUsers();
		}
	};

	/** 秤的数据：体脂秤和婴儿秤到 Exit，人体秤到 DataDealActivity */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Frames are dropped while TimeService reports work in progress; the flag is set just
			// before a page is launched, so later frames are dropped until the flag is cleared.
			if (msg.what != BluetoothChatService.MESSAGE_READ || TimeService.isIsdoing()) {
				return;
			}
			String readMessage = (String) msg.obj;
			// 24-byte frames start with "ffff" and carry the scale code in their third byte, while
			// 16-byte frames carry it in the first. Example: "ffffc5…" yields "c5" and "c3…"
			// yields "c3".
			String scale = readMessage.startsWith("ffff") ? readMessage.substring(4, 6) : readMessage.substring(0, 2);
			Intent intent = new Intent();
			if (UtilConstants.BATHROOM_SCALE.equals(scale)) {
				intent.setClass(MainActivity.this, DataDealActivity.class);
			} else if (UtilConstants.BODY_SCALE.equals(scale) || UtilConstants.BABY_SCALE.equals(scale)) {
				intent.setClass(MainActivity.this, Exit.class);
			} else {
				// An unknown scale code returns before the busy flag is set, so it does not block
				// later frames.
				return;
			}
			TimeService.setIsdoing(true);
			// The whole hex frame is passed on under the "duedate" extra.
			intent.putExtra("duedate", readMessage);
			startActivity(intent);
		}
	};
}
