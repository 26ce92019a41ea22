/*
 * Runs the app's start-up, home list and scale link under Robolectric. setUp resets the static
 * flags in UtilConstants, BluetoolUtil and TimeService that the screens share, and the helpers
 * save users, run the main looper, poll for background work and launch the manifest's launcher.
 * Tests chain screens by taking each activity's next started Intent and building the target
 * activity from it, so the extras passed between screens are checked as they travel. Scale frames
 * are hex strings, either written as bytes into the shadow RFCOMM socket or handed straight to
 * DataDealActivity and Exit as the "duedate" extra.
 */
package com.dornenex.es.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
import com.dornenex.es.util.UtilTooth;
import com.easyhomescale.es.system.R;

import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The start, the home and the scale connection (Robolectric's Bluetooth shadows are the scale). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static final String CF = "cf129eaa02bc00f01c020b09022605dc"; // body fat, level 1, P2, man of 30, 170 cm, 70.0 kg
	/**
	 * 48 hex digits, 24 bytes: CF.substring(4) drops the leading cf12, and the prefix puts ffff,
	 * cf12 and twelve zeros before CF's remaining 28 digits. The tests expect this longer frame to
	 * reach Exit and to match a stored user.
	 */
	static final String CF48 = "ffffcf12000000000000" + CF.substring(4);
	static final String CE = "ce0100aa02bc00000000000000000000"; // bathroom, P1, 70.0 kg

	final Application app = RuntimeEnvironment.getApplication();
	UserService users;
	RecordService records;
	BluetoothDevice scale;
	/**
	 * The poll lambdas assign the started Intent here; a lambda cannot reassign a local, so this
	 * is a field.
	 */
	Intent next;

	@Before
	public void setUp() {
		// Statics outlive any one activity and may keep their values from an earlier test, so each
		// flag the screens read is put back to a known start. A null CURRENT_USER means no user is
		// picked yet.
		UtilConstants.CURRENT_SCALE = UtilConstants.BATHROOM_SCALE;
		UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
		UtilConstants.isReLoad = UtilConstants.isJump = MainActivity.DEL_POINT = false;
		UtilConstants.CURRENT_USER = null;
		TimeService.setIsdoing(false);
		// With these cleared, a test that builds MainActivity sees the chat service that
		// MainActivity created, and the scan test can check that lastDevice stays null for a
		// device that is not the scale.
		BluetoolUtil.mChatService = null;
		BluetoolUtil.lastDevice = null;
		users = new UserService(app);
		records = new RecordService(app);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is enabled and the remote device is named, because the scan test expects a
		// device with this name to be connected while one named Phone is passed over.
		shadowOf(adapter).setEnabled(true);
		scale = adapter.getRemoteDevice("00:11:22:33:AA:BB");
		shadowOf(scale).setName("Electronic Scale");
	}

	/**
	 * Saves a user and reads it back by group and scale type, so the returned model carries what
	 * the store filled in, such as the id the tests compare against.
	 */
	UserModel user(String scaleType, String group, String name) throws Exception {
		UserModel u = new UserModel();
		u.setScaleType(scaleType);
		u.setGroup(group);
		u.setUserName(name);
		users.save(u);
		return users.findUserByGroupAndScale(group, scaleType);
	}

	/**
	 * Runs every task queued on the main looper, so handler messages and broadcasts posted there
	 * take effect before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls done every 10 ms and fails with "timed out" on the 501st check (i = 500), after about
	 * five seconds. It serves work that finishes on other threads, such as the chat service's
	 * connection.
	 */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(10);
		}
	}

	/**
	 * Returns the class name of the component an Intent targets. A null Intent or an implicit one
	 * throws NullPointerException, which fails the test.
	 */
	static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Starts the manifest's launcher as Android would and prints the screen it opened. */
	Intent launch() throws Exception {
		// Resolving ACTION_MAIN with CATEGORY_LAUNCHER in this package finds whichever launcher
		// the manifest declares, so the test never names it.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		// setup() runs create, start and resume, and the launcher picks the screen to open during
		// those steps; that screen is read back on the next line.
		Activity start = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
		Intent opened = shadowOf(start).getNextStartedActivity();
		System.out.println(launcher + " opened " + started(opened));
		return opened;
	}

	@Test
	public void firstStartSelectsScaleElseHomeListsUsers() throws Exception {
		// With no scale stored yet, start-up goes to the scale choice.
		assertEquals(SelectESActivity.class.getName(), started(launch()));

		UtilConstants.su.editSharedPreferences("lefuconfig", "scale", "ce");
		// new String gives a distinct instance, so the assertSame below holds only if start-up
		// maps the stored text onto the UNIT_ST constant instead of keeping the string it read.
		UtilConstants.su.editSharedPreferences("lefuconfig", "unit", new String("st"));
		user("ce", "P1", "Ann");
		user("cf", "P1", "Bob");
		// Ann is on the ce scale and Bob on cf; with ce stored as the scale, the home list must
		// show only Ann.
		next = launch();
		assertEquals(MainActivity.class.getName(), started(next));
		assertSame(UtilConstants.UNIT_ST, UtilConstants.CHOICE_KG);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = main.findViewById(R.id.main_user_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ann", ((TextView) row.findViewById(R.id.textView_username)).getText().toString());
		// the connection is set up: chat service, scan service, repeating alarm
		assertNotNull(BluetoolUtil.mChatService);
		assertEquals(ScaneBluetoothService.class.getName(), started(shadowOf(main).getNextStartedService()));
		// The same scan service is also kept in UtilConstants.serveIntent.
		assertEquals(ScaneBluetoothService.class.getName(), started(UtilConstants.serveIntent));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// A one-shot alarm has interval 0, so a positive interval shows the alarm repeats.
		assertTrue(alarm.interval > 0);
		assertEquals(AlarmReceiver.class.getName(), started(shadowOf(alarm.operation).getSavedIntent()));
	}

	@Test
	public void firstRunEndsOnHomeWithTheNewUsersPages() throws Exception {
		// The launch with nothing stored opens SelectESActivity, which is built from that Intent.
		// Choosing the body-fat image and confirming starts two screens.
		SelectESActivity select = Robolectric.buildActivity(SelectESActivity.class, launch()).setup().get();
		select.findViewById(R.id.fat_imageView).performClick();
		select.findViewById(R.id.sure_btn).performClick();
		Intent add = shadowOf(select).getNextStartedActivity(); // the last started, on top
		Intent home = shadowOf(select).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started(home)); // under the form
		// Both the choice screen and the LoadingActivity instance held in its static field are
		// finishing.
		assertTrue(select.isFinishing() && LoadingActivity.loadingActivity.isFinishing());

		UserAddActivity form = Robolectric.buildActivity(UserAddActivity.class, add).setup().get();
		((TextView) form.findViewById(R.id.username_edit)).setText("Ann");
		((TextView) form.findViewById(R.id.userheight_edit)).setText("170");
		((TextView) form.findViewById(R.id.userage_edit)).setText("30");
		form.findViewById(R.id.save_btn).performClick();
		// Running the looper after the save completes anything the save queued before home reads
		// the users.
		idle();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// Home, opened with the Intent from the choice screen, goes straight to the pages of the
		// only user, whose record carries group P1.
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordTypesActivity.class.getName(), started(next));
		assertEquals("P1", ((Records) next.getSerializableExtra("record")).getUgroup());
	}

	@Test
	public void settingsBeforeAnyTapHaveTheFirstUser() throws Exception {
		// Two ce users exist and no row is tapped, so the settings screen must pass the first
		// user, Ann, as the ItemID from its home button.
		UserModel ann = user("ce", "P1", "Ann");
		user("ce", "P2", "Bob");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_setting_btn).performClick();
		UserDetailInfoActivity settings = Robolectric.buildActivity(UserDetailInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.home_img_btn).performClick();
		assertEquals(ann.getId(), shadowOf(settings).getNextStartedActivity().getIntExtra("ItemID", 0));
	}

	@Test
	public void homeOpensUserPagesAndReloads() throws Exception {
		UserModel ann = user("ce", "P1", "Ann");
		Records r = new Records();
		r.setScaleType("ce");
		r.setUgroup("P1");
		r.setUseId(ann.getId());
		r.setRweight(70f);
		records.save(r);
		// The controller is kept so the test can pause and resume the same home screen to trigger
		// its reload checks.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		ListView list = main.findViewById(R.id.main_user_list);

		// A tap on row 0 opens RecordTypesActivity with a Records extra for Ann and makes her
		// CURRENT_USER.
		list.performItemClick(null, 0, 0);
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordTypesActivity.class.getName(), started(next));
		assertEquals(ann.getId(), ((Records) next.getSerializableExtra("record")).getUseId());
		assertEquals("Ann", UtilConstants.CURRENT_USER.getUserName());

		main.findViewById(R.id.main_setting_btn).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(UserDetailInfoActivity.class.getName(), started(next));
		// Settings receives Ann's saved record under "com.record"; its 70 kg weight is the one
		// saved above.
		assertEquals(70f, ((Records) next.getSerializableExtra("com.record")).getRweight(), 0.01);
		main.findViewById(R.id.main_adduser_btn).performClick();
		assertEquals(AddUserSelScareActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));

		// Three things make home reload: the MAINREFRESH broadcast, isReLoad on resume, and
		// DEL_POINT on resume. Each step adds one user and expects the count to grow by one,
		// giving 2, then 3, then 4.
		user("ce", "P2", "Cid");
		app.sendBroadcast(new Intent("android.intent.action.MAINREFRESH"));
		idle();
		assertEquals(2, list.getAdapter().getCount());
		user("ce", "P3", "Dan");
		UtilConstants.isReLoad = true;
		c.pause().resume();
		assertEquals(3, list.getAdapter().getCount());
		user("ce", "P4", "Eve");
		MainActivity.DEL_POINT = true;
		c.pause().resume();
		assertEquals(4, list.getAdapter().getCount());

		// With isJump set, the next resume opens the pages of the user named by sType and uGroup
		// (here Cid in P2) and clears isJump, so a later resume stays home.
		UtilConstants.isJump = true;
		UtilConstants.sType = "ce";
		UtilConstants.uGroup = "P2";
		c.pause().resume();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordTypesActivity.class.getName(), started(next));
		assertEquals("Cid", UtilConstants.CURRENT_USER.getUserName());
		assertFalse(UtilConstants.isJump);
	}

	@Test
	public void scanAndAlarmConnectTheScale() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:AA:CC");
		shadowOf(phone).setName("Phone");
		// No MainActivity is built in this test, so the chat service is created here on a
		// main-looper handler.
		BluetoolUtil.mChatService = new BluetoothChatService(app, new Handler(Looper.getMainLooper()));
		// create and startCommand run the scan service so that it handles the ACTION_FOUND
		// broadcasts below.
		Robolectric.buildService(ScaneBluetoothService.class).create().startCommand(0, 1);

		// A found device named Phone sets no lastDevice and leaves the chat service in STATE_NONE.
		// The device named Electronic Scale becomes lastDevice and gets connected.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
		idle();
		assertNull(BluetoolUtil.lastDevice);
		assertEquals(BluetoothChatService.STATE_NONE, BluetoolUtil.mChatService.getState());
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scale));
		idle();
		assertEquals(scale, BluetoolUtil.lastDevice);
		// Connecting finishes on another thread, so the state is polled until STATE_CONNECTED.
		waitFor(() -> BluetoolUtil.mChatService.getState() == BluetoothChatService.STATE_CONNECTED);

		// A fresh chat service starts again from STATE_NONE, so the second wait shows that
		// AlarmReceiver made its own connection to the scale out of the bonded phone and scale.
		// BluetoolUtil.mBluetoothAdapter is set to the adapter whose bonded set is defined next.
		BluetoolUtil.mChatService = new BluetoothChatService(app, new Handler(Looper.getMainLooper()));
		BluetoolUtil.mBluetoothAdapter = adapter;
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(phone, scale)));
		new AlarmReceiver().onReceive(app, new Intent());
		waitFor(() -> BluetoolUtil.mChatService.getState() == BluetoothChatService.STATE_CONNECTED);
	}

	@Test
	public void framesFromTheScaleOpenTheirScreen() throws Exception {
		// Building MainActivity creates the chat service used here, as the first test checks.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		BluetoolUtil.mChatService.connect(scale, true);
		waitFor(() -> BluetoolUtil.mChatService.getState() == BluetoothChatService.STATE_CONNECTED);
		// Bytes written to this feeder arrive as input on the scale's socket, which the connected
		// chat service reads.
		OutputStream feed = shadowOf(scale.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();

		// "1ff00" + CE is 37 hex digits, and BigInteger.toByteArray returns 19 bytes: 0x01 from
		// the extra 1, then ff, 00 and CE's 16 bytes, so offset 1 and length 18 write exactly
		// those. Without the leading 1, a set top bit would add a 0x00 sign byte and leading zero
		// bytes would be dropped, so the array length would vary.
		feed.write(new BigInteger("1ff00" + CE, 16).toByteArray(), 1, 18); // two stray bytes, then the frame
		// Each poll runs the main looper, where the frame arrives as a message, and keeps the
		// first started Intent in next.
		waitFor(() -> { idle(); return (next = shadowOf(main).getNextStartedActivity()) != null; });
		assertEquals(DataDealActivity.class.getName(), started(next));
		assertEquals(CE, next.getStringExtra("duedate"));

		// a measurement screen is open: the next frame opens nothing
		feed.write(new BigInteger("1" + CF, 16).toByteArray(), 1, 16);
		// Waiting until the main looper has a message queued shows the second frame arrived before
		// the check that it opened nothing.
		waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());

		// Clearing TimeService's isdoing flag lets the next frame open a screen again.
		TimeService.setIsdoing(false);
		// As above, "1" + CF48 gives 25 bytes whose first, 0x01, is skipped, writing CF48's 24
		// bytes.
		feed.write(new BigInteger("1" + CF48, 16).toByteArray(), 1, 24);
		waitFor(() -> { idle(); return (next = shadowOf(main).getNextStartedActivity()) != null; });
		// The 24-byte frame goes to Exit rather than DataDealActivity, with its hex text passed on
		// unchanged.
		assertEquals(Exit.class.getName(), started(next));
		assertEquals(CF48, next.getStringExtra("duedate"));
	}

	@Test
	public void bathroomFrameIsSavedForThePickedUser() throws Exception {
		UserModel ann = user("ce", "P1", "Ann");
		// The CE frame is handed straight to DataDealActivity as the duedate extra, the way the
		// scale path delivers it.
		DataDealActivity deal = Robolectric.buildActivity(DataDealActivity.class,
				new Intent().putExtra("duedate", CE)).setup().get();
		ListView list = deal.findViewById(R.id.adduser_list);
		// The user list is filled after setup, so the looper is run until the adapter is set.
		waitFor(() -> { idle(); return list.getAdapter() != null; });
		assertEquals(1, list.getAdapter().getCount());
		TextView weight = deal.findViewById(R.id.tv_dealweight);
		Button unit = deal.findViewById(R.id.unit_btn);
		assertEquals("70.0", weight.getText().toString());
		// Each tap moves the unit from kg to lb to st:lb and back to kg, recomputing the 70.0 kg
		// weight with UtilTooth.
		unit.performClick();
		assertEquals(UtilTooth.kgToLB(70f) + " lb", weight.getText() + " " + unit.getText());
		unit.performClick();
		assertEquals(UtilTooth.kgToStLb(70f) + " st:lb", weight.getText() + " " + unit.getText());
		unit.performClick();
		assertEquals("70.0 kg", weight.getText() + " " + unit.getText());

		deal.findViewById(R.id.save_btn).performClick(); // no user picked
		assertNull(records.findLastRecordsByScaleType("ce", "P1"));
		assertFalse(deal.isFinishing());

		deal.findViewById(R.id.adduser_btn).performClick();
		next = shadowOf(deal).getNextStartedActivity();
		assertEquals(UserAddActivity.class.getName(), started(next));
		assertEquals("ce", next.getStringExtra("scaletype"));
		// Ann holds P1, so the add-user form is offered the next group, P2.
		assertEquals("P2", next.getStringExtra("addgroup"));

		// Row 0 is Ann, and the tap passes the row's own view as a real click would. Saving then
		// stores the 70 kg record under her id, opens home and finishes the screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		deal.findViewById(R.id.save_btn).performClick();
		Records saved = records.findLastRecordsByScaleType("ce", "P1");
		assertEquals(ann.getId(), saved.getUseId());
		assertEquals(70f, saved.getRweight(), 0.01);
		assertEquals(MainActivity.class.getName(), started(shadowOf(deal).getNextStartedActivity()));
		assertTrue(deal.isFinishing());
	}

	@Test
	public void bodyFatFrameShowsProfileAndSavesUserAndRecord() throws Exception {
		// CF is handed straight to Exit, which fills the group, height and age fields from the
		// frame.
		Exit exit = Robolectric.buildActivity(Exit.class, new Intent().putExtra("duedate", CF)).setup().get();
		assertEquals("P2", text(exit, R.id.fat_group_tv));
		assertEquals("170", text(exit, R.id.fat_height_edit));
		assertEquals("30", text(exit, R.id.fat_age_edit));
		((TextView) exit.findViewById(R.id.fat_username_edit)).setText("Ann");
		exit.findViewById(R.id.fat_save_btn).performClick();

		UserModel ann = users.findUserByGroupAndScale("P2", "cf");
		// Sex and level are both stored as 1, matching the man at level 1 in CF's comment.
		assertEquals("Ann 1 1", ann.getUserName() + " " + ann.getSex() + " " + ann.getLevel());
		Records saved = records.findLastRecordsByScaleType("cf", "P2");
		assertEquals(ann.getId(), saved.getUseId());
		assertEquals(70f, saved.getRweight(), 0.01);
		assertEquals(MainActivity.class.getName(), started(shadowOf(exit).getNextStartedActivity()));
	}

	@Test
	public void longFrameFindsTheKnownUserAndCancelStoresNothing() throws Exception {
		// Bob is already stored as cf in P2, the group the frame names, so Exit fills his name in.
		UserModel bob = user("cf", "P2", "Bob");
		Exit exit = Robolectric.buildActivity(Exit.class, new Intent().putExtra("duedate", CF48)).setup().get();
		assertEquals("Bob", text(exit, R.id.fat_username_edit));
		// Cancel stores no record and clears TimeService's isdoing flag.
		exit.findViewById(R.id.fat_cancle_btn).performClick();
		assertNull(records.findLastRecordsByScaleType("cf", "P2"));
		assertFalse(TimeService.isIsdoing());

		exit = Robolectric.buildActivity(Exit.class, new Intent().putExtra("duedate", CF48)).setup().get();
		((TextView) exit.findViewById(R.id.fat_username_edit)).setText("Robert");
		// Saving under a new name renames Bob rather than adding a user: there is still one cf
		// user, now Robert, and the record goes to his id.
		exit.findViewById(R.id.fat_save_btn).performClick();
		assertEquals(1, users.getAllUserByScaleType("cf").size());
		assertEquals("Robert", users.find(bob.getId()).getUserName());
		assertEquals(bob.getId(), records.findLastRecordsByScaleType("cf", "P2").getUseId());
	}

	@Test
	public void unreadableFrameClosesExit() {
		// Given only a four-character frame, Exit finishes itself during setup.
		Exit exit = Robolectric.buildActivity(Exit.class, new Intent().putExtra("duedate", "cf12")).setup().get();
		assertTrue(exit.isFinishing());
	}

	@Test
	public void babyFrameShowsTheMonthField() throws Exception {
		// Replacing CF's leading cf with cb keeps the rest of the frame, and Exit then shows the
		// month field.
		Exit exit = Robolectric.buildActivity(Exit.class, new Intent().putExtra("duedate", "cb" + CF.substring(2))).setup().get();
		assertEquals(View.VISIBLE, exit.findViewById(R.id.userage_monthedit).getVisibility());
	}

	/**
	 * Returns a TextView's text as a String, so assertEquals compares contents.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
