/*
 * Covers the screens for choosing a scale and a connection mode and for adding, editing and
 * deleting users. Each test checks what a screen stores through UserService and the "lefuconfig"
 * preferences and which screen it opens next. Helpers build activities from Intents, click and
 * then run the main looper, and read the next started Intent. setUp resets the static unit, scale
 * and reload flags these screens read and set, and pagesBack plays home, the user pages and Back
 * in the order Android would.
 */
package com.dornenex.es.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.UserService;
import com.dornenex.es.util.SharedPreferencesUtil;
import com.easyhomescale.es.system.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Users: choose the scale and the connection mode, add, edit and delete a user. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
	final Application app = RuntimeEnvironment.getApplication();
	UserService users;

	@Before
	public void setUp() {
		// A fresh SharedPreferencesUtil on this application, which pref reads through.
		UtilConstants.su = new SharedPreferencesUtil(app);
		UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
		UtilConstants.CURRENT_SCALE = UtilConstants.BODY_SCALE;
		UtilConstants.isJump = UtilConstants.isReLoad = RecordTypesActivity.isReLoad = false;
		users = new UserService(app);
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Running the looper after each click completes any work the click posted before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	Object pref(String key) {
		// Reads a key from the "lefuconfig" preferences as a String; the tests take null to mean
		// the key was never written.
		return UtilConstants.su.readbackUp("lefuconfig", key, String.class);
	}

	/** the started Intent, checked to open cls */
	static Intent next(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Builds the Intent the add form expects, with the scale type under "scaletype" and the group
	 * under "addgroup".
	 */
	Intent addIntent(String scale, String group) {
		return new Intent(app, UserAddActivity.class).putExtra("scaletype", scale).putExtra("addgroup", group);
	}

	UserAddActivity fill(String scale, String name, String height, String age) {
		// The form always opens for group P2, and the later lookups by P2 depend on that.
		UserAddActivity a = start(UserAddActivity.class, addIntent(scale, "P2"));
		type(a, R.id.username_edit, name);
		type(a, R.id.userheight_edit, height);
		type(a, R.id.userage_edit, age);
		return a;
	}

	@Test
	public void chooseScale() throws Exception {
		// With CURRENT_SCALE on the bathroom scale and nothing tapped, confirming opens
		// SureSelectActivity and stores no scale.
		UtilConstants.CURRENT_SCALE = UtilConstants.BATHROOM_SCALE;
		SelectESActivity a = start(SelectESActivity.class, null);
		click(a, R.id.sure_btn);
		Intent sure = next(a, SureSelectActivity.class);
		assertNull(pref("scale"));
		SureSelectActivity s = start(SureSelectActivity.class, sure);
		// The save button and the cancel button of SureSelectActivity each finish it; a second
		// instance is built from the same Intent to try cancel.
		click(s, R.id.save_databtn);
		assertTrue(s.isFinishing());
		s = start(SureSelectActivity.class, sure);
		click(s, R.id.cancle_datacbtn);
		assertTrue(s.isFinishing());

		// Tapping the body-fat image and confirming stores "cf" and sets CURRENT_SCALE. The add
		// form then opens for group P1, because no cf user exists yet.
		click(a, R.id.fat_imageView);
		click(a, R.id.sure_btn);
		assertEquals("cf", pref("scale"));
		assertEquals("cf", UtilConstants.CURRENT_SCALE);
		Intent add = next(a, UserAddActivity.class);
		assertEquals("cf", add.getStringExtra("scaletype"));
		UserAddActivity u = start(UserAddActivity.class, add);
		assertEquals("P1", ((TextView) u.findViewById(R.id.tv_ugroup)).getText().toString());
	}

	@Test
	public void chooseConnectionMode() {
		SelectBluetoothActivity a = start(SelectBluetoothActivity.class, null);
		// Saving before a mode is picked shows the toast, stores nothing and opens nothing.
		click(a, R.id.saveImageView);
		assertEquals("请选择连接模式", ShadowToast.getTextOfLatestToast());
		assertNull(pref("bluetooth_type"));
		assertNull(shadowOf(a).getNextStartedActivity());

		click(a, R.id.btImageView);
		click(a, R.id.saveImageView);
		// After BT is picked, saving stores "BT" and opens the add form for cf, group P1.
		assertEquals("BT", pref("bluetooth_type"));
		Intent add = next(a, UserAddActivity.class);
		assertEquals("cf", add.getStringExtra("scaletype"));
		assertEquals("P1", add.getStringExtra("addgroup"));

		a = start(SelectBluetoothActivity.class, null);
		ImageView bt = a.findViewById(R.id.btImageView), ble = a.findViewById(R.id.bleImageView);
		// plain is read before the tap, so the chosen colour can be compared with it.
		int plain = colour(ble);
		click(a, R.id.bleImageView);
		// the modes show as opaque shapes of their own colours, the chosen one apart from its plain look
		assertTrue(ble.getWidth() > 0 && Color.alpha(plain) == 255);
		assertNotEquals(plain, colour(ble));
		assertNotEquals(colour(bt), colour(ble));
		click(a, R.id.saveImageView);
		assertEquals("BLE", pref("bluetooth_type")); // as settings reads it
	}

	static int colour(ImageView v) {
		// Returns the fill colour of the ImageView's GradientDrawable. The cast fails the test if
		// the mode images are not such shapes.
		return ((GradientDrawable) v.getDrawable()).getColor().getDefaultColor();
	}

	@Test
	public void addBodyFatUser() throws Exception {
		UserAddActivity a = fill("cf", "Tom", "175", "40");
		click(a, R.id.sex_female);
		click(a, R.id.amateur_btn);
		click(a, R.id.ordinary_btn);
		click(a, R.id.save_btn);
		UserModel u = users.findUserByGroupAndScale("P2", "cf");
		assertEquals("Tom", u.getUserName());
		assertEquals("0", u.getSex());
		assertEquals("0", u.getLevel());
		assertEquals(175f, u.getBheigth(), 0.01f);
		assertEquals(40, u.getAgeYear());
		assertTrue(a.isFinishing());
		// isJump and uGroup P2 are what home reads on resume to open the new user's pages, as
		// StartTest checks.
		assertTrue(UtilConstants.isJump);
		assertEquals("P2", UtilConstants.uGroup);
	}

	@Test
	public void addBabyUser() throws Exception {
		UserAddActivity a = fill("cb", "Bob", "60", "2");
		// The baby scale type cb shows a months field beside the years field, and both values are
		// stored.
		assertEquals(View.VISIBLE, a.findViewById(R.id.userage_monthedit).getVisibility());
		type(a, R.id.userage_monthedit, "5");
		click(a, R.id.save_btn);
		UserModel u = users.findUserByGroupAndScale("P2", "cb");
		assertEquals("Bob", u.getUserName());
		assertEquals(60f, u.getBheigth(), 0.01f);
		assertEquals(2, u.getAgeYear());
		assertEquals(5, u.getAgeMonth());
	}

	@Test
	public void addUserRejectsMissingFields() throws Exception {
		// The cases are an empty name, a 23-character name, an empty height and an empty age. The
		// fourth entry is the name of the string resource whose text the toast must show.
		String[][] cases = { { "", "170", "30", "name_error" }, { "12345678901234567890123", "170", "30", "name_error" },
				{ "Tom", "", "30", "inputheight_waring" }, { "Tom", "170", "", "inputage_waring" } };
		for (String[] c : cases) {
			UserAddActivity a = fill("cf", c[0], c[1], c[2]);
			click(a, R.id.save_btn);
			// getIdentifier turns the resource name into its id, so the expected text comes from
			// the app's own strings.
			int msg = app.getResources().getIdentifier(c[3], "string", app.getPackageName());
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], app.getString(msg), ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
		// baby scale: years and months both empty
		UserAddActivity a = fill("cb", "Bob", "60", "");
		type(a, R.id.userage_monthedit, "");
		click(a, R.id.save_btn);
		assertEquals(app.getString(R.string.inputage_babywaring), ShadowToast.getTextOfLatestToast());
		// No rejected form stored a user on either scale.
		assertTrue(users.getAllUserByScaleType("cf").isEmpty());
		assertTrue(users.getAllUserByScaleType("cb").isEmpty());
	}

	@Test
	public void addUserInFeetAndInches() throws Exception {
		// With pounds chosen, height is asked in feet and inches: 5 goes in the first field and 7
		// in the second, and 67 in × 2.54 = 170.18 cm.
		UtilConstants.CHOICE_KG = UtilConstants.UNIT_LB;
		UserAddActivity a = fill("cf", "Tom", "5", "30");
		assertEquals(View.VISIBLE, a.findViewById(R.id.userheight_edit2).getVisibility());
		assertEquals(app.getString(R.string.ftin_danwei), ((TextView) a.findViewById(R.id.textView3)).getText().toString());
		type(a, R.id.userheight_edit2, "7");
		click(a, R.id.profess_btn);
		click(a, R.id.save_btn);
		UserModel u = users.findUserByGroupAndScale("P2", "cf");
		assertEquals(170f, u.getBheigth(), 0.5f); // 5'7" = 170.2 cm
		assertEquals("2", u.getLevel());
	}

	@Test
	public void chooseScaleForNewUser() throws Exception {
		// Cancel with no user stored shows the toast and opens nothing. Once a user exists, cancel
		// goes home and finishes.
		AddUserSelScareActivity a = start(AddUserSelScareActivity.class, null);
		click(a, R.id.userCancel);
		assertEquals("Please Add a User!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// The body_imageView choice is stored as "ce" and opens the add form for group P1.
		click(a, R.id.body_imageView);
		click(a, R.id.userSave);
		assertEquals("ce", UtilConstants.CURRENT_SCALE);
		assertEquals("ce", pref("scale"));
		Intent add = next(a, UserAddActivity.class);
		assertEquals("ce", add.getStringExtra("scaletype"));
		assertEquals("P1", add.getStringExtra("addgroup"));

		UserModel u = new UserModel();
		u.setGroup("P1");
		u.setUserName("Ann");
		u.setScaleType("ce");
		users.save(u);
		a = start(AddUserSelScareActivity.class, null);
		click(a, R.id.userCancel);
		next(a, MainActivity.class);
		assertTrue(a.isFinishing());
	}

	/**
	 * Stores a cf user in P1 with every field set; the tests find it again through u.getId().
	 */
	UserModel saveUser() throws Exception {
		UserModel u = new UserModel();
		u.setGroup("P1");
		u.setUserName("Ann");
		u.setSex("0");
		u.setLevel("1");
		u.setBheigth(160);
		u.setAgeYear(30);
		u.setScaleType("cf");
		users.save(u);
		return u;
	}

	/** as RecordTypesActivity's settings opens it */
	UserSettingActivity settings(UserModel u) {
		// The model travels as a Serializable under "usersetting".
		Bundle b = new Bundle();
		b.putSerializable("usersetting", u);
		return start(UserSettingActivity.class, new Intent(app, UserSettingActivity.class).putExtras(b));
	}

	@Test
	public void editUser() throws Exception {
		UserModel u = saveUser();
		UserSettingActivity a = settings(u);
		assertEquals("Ann", ((EditText) a.findViewById(R.id.username_edit)).getText().toString());
		type(a, R.id.username_edit, "Anna");
		type(a, R.id.userheight_edit, "165");
		type(a, R.id.userage_edit, "31");
		click(a, R.id.sex_male);
		click(a, R.id.profess_btn);
		click(a, R.id.save_btn);
		UserModel s = users.find(u.getId());
		assertEquals("Anna", s.getUserName());
		assertEquals("1", s.getSex());
		assertEquals("2", s.getLevel());
		assertEquals(165f, s.getBheigth(), 0.01f);
		assertEquals(31, s.getAgeYear());
		// Saving returns result code 0 with the new name under "ucname", then finishes.
		assertEquals(0, shadowOf(a).getResultCode());
		assertEquals("Anna", shadowOf(a).getResultIntent().getStringExtra("ucname"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void editUserRejectsBadNameAndDeletes() throws Exception {
		UserModel u = saveUser();
		// An empty name and a 23-character one are each refused with name_error; the screen stays
		// open and the stored name stays Ann.
		for (String name : new String[] { "", "12345678901234567890123" }) {
			UserSettingActivity a = settings(u);
			type(a, R.id.username_edit, name);
			click(a, R.id.save_btn);
			assertEquals(app.getString(R.string.name_error), ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
		assertEquals("Ann", users.find(u.getId()).getUserName());

		UserSettingActivity a = settings(u);
		// Delete ends the screen with result code 2.
		click(a, R.id.fat_del_btn);
		assertEquals(2, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void editUserThatCannotBeSavedStaysOpen() throws Exception {
		UserModel u = saveUser();
		// Switching the stored user to cb makes the settings screen show the months field.
		u.setScaleType("cb");
		users.update(u);
		UserSettingActivity a = settings(u);
		type(a, R.id.userage_monthedit, "99999999999"); // more months than an int holds
		click(a, R.id.save_btn);
		// Integer.MAX_VALUE, 2147483647, has 10 digits, so these 11 digits cannot be held as an
		// int and the save is refused with data_error.
		assertEquals(app.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/** home taps its first row and gets back what the pages return on Back */
	static RecordTypesActivity pagesBack(ActivityController<MainActivity> home, Runnable meanwhile) {
		((ListView) home.get().findViewById(R.id.main_user_list)).performItemClick(null, 0, 0);
		// The row tap must start RecordTypesActivity, and its Intent builds the pages screen.
		Intent open = next(home.get(), RecordTypesActivity.class);
		ActivityController<RecordTypesActivity> pages = Robolectric.buildActivity(RecordTypesActivity.class, open).setup();
		// meanwhile runs while the pages are open; the pause and resume that follow let the pages
		// react to it before Back.
		meanwhile.run();
		pages.pause().resume();
		// Back is sent as a key event, so the pages set their result as they would for a real Back
		// press.
		pages.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.pause();
		// Home is paused, handed the pages' result code and Intent, then resumed, the order in
		// which Android delivers onActivityResult before onResume.
		shadowOf(home.get()).receiveResult(open, shadowOf(pages.get()).getResultCode(), shadowOf(pages.get()).getResultIntent());
		home.resume();
		return pages.get();
	}

	@Test
	public void homeListsTheNewNameAfterAnEdit() throws Exception {
		UserModel u = saveUser();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// The rename is made on the settings screen opened while the pages are up, and home's
		// first row must show it after Back.
		pagesBack(home, () -> {
			UserSettingActivity a = settings(u);
			type(a, R.id.username_edit, "Hugh");
			click(a, R.id.save_btn);
		});
		ListView list = home.get().findViewById(R.id.main_user_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Hugh", ((TextView) row.findViewById(R.id.textView_username)).getText().toString());
	}

	@Test
	public void backFromPagesStaysHomeAfterAHistoryDelete() throws Exception {
		saveUser();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// With RecordTypesActivity.isReLoad set, the return to home must not open another screen.
		pagesBack(home, () -> RecordTypesActivity.isReLoad = true); // as the history's delete leaves it
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}
}
