/*
 * Robolectric tests for the settings screen UserDetailInfoActivity, opened as open() sets it up:
 * CURRENT_USER plus the user's last record, and for InfoActivity. Rows that open dialogs are
 * driven by choose(), which taps a row, presses a dialog button and checks that the dialog closed.
 * Choices are checked in the "lefuconfig" shared preferences and in the matching UtilConstants
 * statics. Exports and the share action are checked through the written file, toasts and the
 * started intent.
 */
package com.dornenex.es.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ImageView;

import com.dornenex.es.cache.CacheHelper;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.UserService;
import com.easyhomescale.es.system.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Settings (UserDetailInfoActivity) as MainActivity opens it, and InfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	final Application app = RuntimeEnvironment.getApplication();
	UserService users;
	RecordService records;

	@Before
	public void setUp() {
		// Static state reset so each test starts with no user, on the body scale, in kilograms and
		// with the S Health switch off.
		UtilConstants.CURRENT_USER = null;
		UtilConstants.CURRENT_SCALE = UtilConstants.BODY_SCALE;
		UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
		UtilConstants.SHEALTH_SWITCH = 0;
		CacheHelper.recordListDesc = null;
		users = new UserService(app);
		records = new RecordService(app);
	}

	UserModel user(String name, String scale, String group) throws Exception {
		UserModel u = new UserModel();
		u.setUserName(name);
		u.setScaleType(scale);
		u.setGroup(group);
		// The number is parsed from the group after its first character, so "P3" gives 3. A group
		// without digits there would throw NumberFormatException.
		u.setNumber(Integer.parseInt(group.substring(1)));
		u.setBheigth(170);
		users.save(u);
		return u;
	}

	Records record(UserModel u, float kg) throws Exception {
		Records r = new Records();
		r.setUseId(u.getId());
		r.setScaleType(u.getScaleType());
		r.setUgroup(u.getGroup());
		r.setRweight(kg);
		records.save(r);
		return r;
	}

	/** MainActivity's settings button: the current user and its last record as com.record */
	UserDetailInfoActivity open(UserModel u) throws Exception {
		// The same object is stored, not a copy read back from storage.
		UtilConstants.CURRENT_USER = u;
		Intent i = new Intent(app, UserDetailInfoActivity.class);
		// Passed even when the user has no record yet, as in the first export case.
		i.putExtra("com.record", records.findLastRecordsByScaleType(u.getScaleType(), u.getGroup()));
		return Robolectric.buildActivity(UserDetailInfoActivity.class, i).setup().get();
	}

	/** taps a row, then a button of the dialog it opens */
	static void choose(UserDetailInfoActivity a, int row, int button) {
		a.findViewById(row).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(button).performClick();
		// Each dialog button must close its dialog.
		assertFalse(d.isShowing());
	}

	SharedPreferences prefs() {
		// The preferences file the screen writes its choices to.
		return app.getSharedPreferences("lefuconfig", Context.MODE_PRIVATE);
	}

	@Test
	public void unitDialogSavesKgLbOrSt() throws Exception {
		UserDetailInfoActivity a = open(user("Ann", "cf", "P1"));
		int[] buttons = { R.id.lb_button, R.id.st_button, R.id.kg_button };
		String[] units = { UtilConstants.UNIT_LB, UtilConstants.UNIT_ST, UtilConstants.UNIT_KG };
		for (int i = 0; i < 3; i++) {
			choose(a, R.id.unit_layout, buttons[i]);
			assertEquals(units[i], prefs().getString("unit", null));
			// assertSame holds only if CHOICE_KG is set to the very constant object, not just an
			// equal string.
			assertSame(units[i], UtilConstants.CHOICE_KG);
		}
	}

	@Test
	public void saveWritesEveryRecordOfTheUserOrSaysThereAreNone() throws Exception {
		// Storage is marked mounted so the export can write. Bob's 99.5 kg record belongs to
		// another user and must never be exported.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File txt = new File(Environment.getExternalStorageDirectory(), "myrecords.txt");
		UserModel ann = user("Ann", "cf", "P1");
		record(user("Bob", "cf", "P2"), 99.5f);

		choose(open(ann), R.id.save_layout, R.id.txt_button);
		// With no records for Ann the screen only shows a toast, and no file is written.
		assertEquals("No records to save.", ShadowToast.getTextOfLatestToast());
		assertFalse(txt.exists());

		record(ann, 70.5f);
		record(ann, 71.5f);
		choose(open(ann), R.id.save_layout, R.id.txt_button);
		String text = new String(Files.readAllBytes(txt.toPath()), "UTF-8");
		// The text is passed as the failure message, so a failing run prints what was written.
		assertTrue(text, text.contains("Weight:70.5Kg") && text.contains("Weight:71.5Kg"));
		assertFalse(text.contains("99.5"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("save successfully"));
	}

	@Test
	public void shareSendsTheRecordAsText() throws Exception {
		UserModel ann = user("Ann", "cf", "P1");
		record(ann, 70.5f);
		UserDetailInfoActivity a = open(ann);
		a.findViewById(R.id.share_layout).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text starts with the user's name and a space.
		assertTrue(text, text.startsWith("Ann ") && text.contains("Weight:70.5Kg"));
	}

	@Test
	public void scaleDialogMovesTheUserToTheOtherScaleUnderItsFirstFreeGroup() throws Exception {
		// Ann holds P3 and Bob P1 on the body-fat scale "cf". On the empty bathroom scale "ce" Ann
		// gets P1, and the new scale is also stored in CURRENT_SCALE and the preferences.
		UserModel ann = user("Ann", "cf", "P3");
		user("Bob", "cf", "P1");
		UserDetailInfoActivity a = open(ann);

		choose(a, R.id.scale_layout, R.id.bathroom_button);
		UserModel moved = users.find(ann.getId());
		assertEquals("ce", moved.getScaleType());
		assertEquals("P1", moved.getGroup());
		assertEquals("ce", UtilConstants.CURRENT_SCALE);
		assertEquals("ce", prefs().getString("scale", null));

		// back on the body-fat scale P1 is Bob's: Ann gets P2
		choose(a, R.id.scale_layout, R.id.bodyfat_button);
		moved = users.find(ann.getId());
		assertEquals("cf", moved.getScaleType());
		assertEquals("P2", moved.getGroup());
	}

	@Test
	public void sHealthRowTurnsTheSwitchOnAndOff() throws Exception {
		UserModel ann = user("Ann", "cf", "P1");
		UserDetailInfoActivity a = open(ann);
		// The switch image is checked by the drawable resource it was created from.
		ImageView sw = (ImageView) a.findViewById(R.id.shealth_switch);

		a.findViewById(R.id.shealth_layout).performClick();
		assertEquals(1, prefs().getInt("shealthswitch", -1));
		assertEquals(1, UtilConstants.SHEALTH_SWITCH);
		assertEquals(R.drawable.switch_on, shadowOf(sw.getDrawable()).getCreatedFromResId());

		// a new settings screen shows it on
		UserDetailInfoActivity b = open(ann);
		sw = (ImageView) b.findViewById(R.id.shealth_switch);
		assertEquals(R.drawable.switch_on, shadowOf(sw.getDrawable()).getCreatedFromResId());

		b.findViewById(R.id.shealth_layout).performClick();
		assertEquals(0, prefs().getInt("shealthswitch", -1));
		assertEquals(0, UtilConstants.SHEALTH_SWITCH);
		assertEquals(R.drawable.switch_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rowsOpenAddUserHelpAndHome() throws Exception {
		// Bob holds P1 and Ann P2, so the add-user screen is offered group P3 on scale "cf".
		user("Bob", "cf", "P1");
		UserDetailInfoActivity a = open(user("Ann", "cf", "P2"));

		a.findViewById(R.id.info_layout).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(UserAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("cf", add.getStringExtra("scaletype"));
		assertEquals("P3", add.getStringExtra("addgroup"));

		a.findViewById(R.id.about_layout).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getBooleanExtra("IsHelp", false));

		a.findViewById(R.id.home_img_btn).performClick();
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The home button also finishes the settings screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void infoShowsHelpOrTheReadingsExplained() {
		// IsHelp true shows the help text, and false shows the readings text.
		String[] texts = { app.getString(R.string.info_help_text), app.getString(R.string.info_readings_text) };
		boolean[] isHelp = { true, false };
		for (int i = 0; i < 2; i++) {
			Intent in = new Intent(app, InfoActivity.class).putExtra("IsHelp", isHelp[i]);
			InfoActivity a = Robolectric.buildActivity(InfoActivity.class, in).setup().get();
			assertEquals(texts[i], ((android.widget.TextView) a.findViewById(R.id.info_content_tv)).getText().toString());
		}
	}
}
