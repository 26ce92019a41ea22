/*
 * Robolectric tests for RecordTypesActivity, the pager of reading charts, and for the older record
 * screens DetailShowActivity, DetailListActivity, RecordDetailsActivity and
 * DetailListItemActivity. Helpers save users and records through the real services. pages() needs
 * CURRENT_USER set before the screen is built, and older() needs CacheHelper.recordList filled
 * before launch. Reading pages are found by their tag through pagesByTag, and charts are checked
 * through their SeriesSelection. Dialogs are answered by button, and list reloads done off the
 * main thread are awaited by polling.
 */
package com.dornenex.es.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenex.es.cache.CacheHelper;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.UserService;
import com.easyhomescale.es.system.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The reading pages (RecordTypesActivity) and the older history screens. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	final Application app = RuntimeEnvironment.getApplication();
	final UserService users = new UserService(app);
	final RecordService records = new RecordService(app);
	/**
	 * The body-fat scale type used by most tests.
	 */
	static final String BODY = UtilConstants.BODY_SCALE;

	@Before
	public void setUp() {
		// Static state the activities read and write, reset so no test sees another's unit, user,
		// reload flags, group or cached records.
		UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
		UtilConstants.CURRENT_SCALE = BODY;
		UtilConstants.CURRENT_USER = null;
		UtilConstants.isReLoad = UtilConstants.isJump = false;
		UtilConstants.uGroup = null;
		RecordTypesActivity.isReLoad = false;
		MainActivity.isPad = false;
		CacheHelper.recordList = null;
	}

	UserModel user(String scale, String group) throws Exception {
		UserModel u = new UserModel();
		// The name ends with the group, so a screen title shows which user was loaded: group P1
		// gives "AnnP1".
		u.setUserName("Ann" + group);
		u.setGroup(group);
		u.setScaleType(scale);
		u.setSex("0");
		u.setLevel("0");
		u.setAgeYear(30);
		u.setBheigth(170);
		users.save(u);
		return u;
	}

	/**
	 * Only the weight varies. Bone 3.1, fat 20.5, muscle 40.2, water 55.3, visceral fat 7 and BMR
	 * 1600 are the values the chart pages are expected to show.
	 */
	Records record(UserModel u, float kg) throws Exception {
		Records r = new Records();
		r.setUseId(u.getId());
		r.setScaleType(u.getScaleType());
		r.setUgroup(u.getGroup());
		r.setRweight(kg);
		r.setRbone(3.1f);
		r.setRbodyfat(20.5f);
		r.setRmuscle(40.2f);
		r.setRbodywater(55.3f);
		r.setRvisceralfat(7);
		r.setRbmr(1600);
		records.save(r);
		return r;
	}

	List<Records> stored(UserModel u) throws Exception {
		// The stored records matching the user's scale, group and height.
		return records.getAllDatasByScaleAndGroup(u.getScaleType(), u.getGroup(), u.getBheigth());
	}

	/** as MainActivity opens it: CURRENT_USER set, the user's last record */
	RecordTypesActivity pages(UserModel u, Records last) throws Exception {
		// The user is read back from storage, so a name changed by users.update is the one the
		// screen sees.
		UtilConstants.CURRENT_USER = users.find(u.getId());
		return Robolectric.buildActivity(RecordTypesActivity.class,
				new Intent(app, RecordTypesActivity.class).putExtra("record", last)).setup().get();
	}

	/** opened with userid, usergroup, scaletype, the records in CacheHelper as DetailsActivity leaves them */
	<T extends Activity> T older(Class<T> c, UserModel u) throws Exception {
		// The records are cached first because these screens are opened after DetailsActivity has
		// filled CacheHelper.
		CacheHelper.recordList = stored(u);
		return Robolectric.buildActivity(c, new Intent(app, c).putExtra("userid", u.getId())
				.putExtra("usergroup", u.getGroup()).putExtra("scaletype", u.getScaleType())).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** the list reloads on a message from another thread */
	static void awaitCount(ListView lv, int n) throws InterruptedException {
		// Polls up to 100 times at 20 ms, about 2 s, draining the looper each time. The closing
		// assert reports the count actually reached.
		for (int i = 0; i < 100 && lv.getAdapter().getCount() != n; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(n, lv.getAdapter().getCount());
	}

	/** the reading pages by their tag (the reading), blank first and last pages left out */
	static Map<Integer, View> pagesByTag(ViewPager pager) {
		// A TreeMap keeps the tags in ascending order, so keySet prints as "[0, 6]". Each page is
		// made current without animation so the pager creates its view, and only children carrying
		// a tag are kept.
		Map<Integer, View> m = new TreeMap<Integer, View>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				Object tag = pager.getChildAt(c).getTag();
				if (tag != null) {
					m.put((Integer) tag, pager.getChildAt(c));
				}
			}
		}
		return m;
	}

	static GraphicalView chart(View page) {
		// The chart is expected to be the first child of the page's scaletype_choice container.
		return (GraphicalView) ((ViewGroup) page.findViewById(R.id.scaletype_choice)).getChildAt(0);
	}

	@Test
	public void bodyFatUserGetsEightChartedPagesAndTapOpensDetails() throws Exception {
		UserModel u = user(BODY, "P1");
		record(u, 70f);
		Records last = record(u, 71f);
		record(user(BODY, "P2"), 90f);
		RecordTypesActivity a = pages(u, last);
		assertEquals("AnnP1", ((TextView) a.findViewById(R.id.textView_title)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.vptype_contains);
		// Ten pages are the eight readings plus the two blank ones. The P2 user's 90 kg record
		// does not appear.
		assertEquals(10, pager.getAdapter().getCount());
		Map<Integer, View> pages = pagesByTag(pager);
		// weight, bone, fat, muscle, water, visceral fat, BMI, BMR: the newest of the two readings is selected
		double[] newest = { 71, 3.1, 20.5, 40.2, 55.3, 7, 24.6, 1600 };
		assertEquals(8, pages.size());
		for (int tag = 0; tag < 8; tag++) {
			SeriesSelection s = chart(pages.get(tag)).getCurrentSeriesAndPoint();
			// Point index 1 is the second, newer of the two records on every page.
			assertEquals(1, s.getPointIndex());
			assertEquals(newest[tag], s.getValue(), 0.001);
		}
		// the BMR axis starts just below the readings
		Field renderer = GraphicalView.class.getDeclaredField("renderer");
		renderer.setAccessible(true);
		assertEquals(1590, ((XYMultipleSeriesRenderer) renderer.get(chart(pages.get(7)))).getYAxisMin(), 0.001);
		// Tapping the bone page (tag 1) opens DetailsActivity with type 1 and the user's id, group
		// and scale. Tapping the chart on page 5 sends type 5.
		pages.get(1).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("type", -1));
		assertEquals(u.getId(), i.getIntExtra("userid", -1));
		assertEquals("P1", i.getStringExtra("usergroup"));
		assertEquals(BODY, i.getStringExtra("scaletype"));
		chart(pages.get(5)).performClick();
		assertEquals(5, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));
	}

	@Test
	public void bathroomUserGetsWeightAndBmi() throws Exception {
		UserModel u = user(UtilConstants.BATHROOM_SCALE, "P1");
		record(u, 80f);
		RecordTypesActivity a = pages(u, record(u, 81f));
		ViewPager pager = (ViewPager) a.findViewById(R.id.vptype_contains);
		// Four pages are the two bathroom readings plus the two blank ones. Only tags 0 (weight)
		// and 6 (BMI) are present.
		assertEquals(4, pager.getAdapter().getCount());
		Map<Integer, View> pages = pagesByTag(pager);
		assertEquals("[0, 6]", pages.keySet().toString());
		assertEquals(81, chart(pages.get(0)).getCurrentSeriesAndPoint().getValue(), 0.001);
	}

	@Test
	public void weightPageFollowsTheChosenUnitOtherPagesDoNot() throws Exception {
		UserModel u = user(BODY, "P1");
		Records last = record(u, 71f);
		// Each row holds a unit, the weight page's label in that unit and the newest weight
		// charted in it: 71 kg is about 156.53 lb. The bone page stays 3.1 in every unit.
		String[][] units = { { UtilConstants.UNIT_LB, "Weight(lb)", "156.53" },
				{ UtilConstants.UNIT_ST, "Weight(st:lb)", "11.18" } };
		for (String[] unit : units) {
			UtilConstants.CHOICE_KG = unit[0];
			Map<Integer, View> pages = pagesByTag((ViewPager) pages(u, last).findViewById(R.id.vptype_contains));
			assertEquals(8, pages.size());
			assertEquals(unit[1], ((TextView) pages.get(0).findViewById(R.id.scaletype_text)).getText().toString());
			assertEquals(Double.parseDouble(unit[2]), chart(pages.get(0)).getCurrentSeriesAndPoint().getValue(), 0.001);
			assertEquals(3.1, chart(pages.get(1)).getCurrentSeriesAndPoint().getValue(), 0.001);
		}
	}

	@Test
	public void deleteAllAsksThenRemovesThatUsersRecordsOnThatScale() throws Exception {
		UserModel u = user(BODY, "P1");
		UserModel other = user(BODY, "P2");
		record(other, 90f);
		RecordTypesActivity a = pages(u, record(u, 70f));
		// The first delete-all is answered with the negative button and keeps the record. The
		// second, confirmed, removes only this user's records and finishes the screen with
		// isReLoad, isJump and uGroup "P1" set.
		click(a, R.id.delate_all_btn);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, stored(u).size());
		click(a, R.id.delate_all_btn);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(stored(u).isEmpty());
		assertEquals(1, stored(other).size());
		assertTrue(a.isFinishing());
		assertTrue(UtilConstants.isReLoad && UtilConstants.isJump);
		assertEquals("P1", UtilConstants.uGroup);
	}

	@Test
	public void deleteFromUserSettingAsksThenDeletesUserAndRecords() throws Exception {
		UserModel u = user(BODY, "P1");
		RecordTypesActivity a = pages(u, record(u, 70f));
		click(a, R.id.setting_btn);
		Intent setting = shadowOf(a).getNextStartedActivity();
		assertEquals(UserSettingActivity.class.getName(), setting.getComponent().getClassName());
		assertEquals(u.getId(), ((UserModel) setting.getSerializableExtra("usersetting")).getId());
		// Result code 2 from the settings screen opens a confirmation. The user stays until the
		// positive button deletes it together with its records.
		shadowOf(a).receiveResult(setting, 2, new Intent());
		idle();
		assertNotNull(users.find(u.getId()));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(users.find(u.getId()));
		assertTrue(stored(u).isEmpty());
		assertTrue(a.isFinishing());
	}

	@Test
	public void pagesOpenWhenTheRecordsNameAGoneUser() throws Exception {
		// The record's user is deleted and a new user, renamed Bob, is saved in the same group.
		// The pages must still open, titled "Bob", with all eight readings.
		UserModel gone = user(BODY, "P1");
		Records last = record(gone, 70f);
		users.delete(gone.getId());
		UserModel u = user(BODY, "P1");
		u.setUserName("Bob");
		users.update(u);
		RecordTypesActivity a = pages(u, last);
		assertEquals("Bob", ((TextView) a.findViewById(R.id.textView_title)).getText().toString());
		assertEquals(8, pagesByTag((ViewPager) a.findViewById(R.id.vptype_contains)).size());
	}

	@Test
	public void detailShowPagesTheRecords() throws Exception {
		UserModel u = user(BODY, "P1");
		record(u, 70f);
		record(u, 71f);
		DetailShowActivity a = older(DetailShowActivity.class, u);
		ViewPager pager = (ViewPager) a.findViewById(R.id.gvp_contains);
		// Two records plus the blank first and last pages make four, and the pager starts on item
		// 1, the oldest record. Item 2 shows cached record 1, the 71 kg one, found by its Records
		// tag.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, a.findViewById(R.id.details_btn).getVisibility());
		pager.setCurrentItem(2, false);
		idle();
		View shown = pager.findViewWithTag(CacheHelper.recordList.get(1));
		assertEquals("71.0", ((TextView) shown.findViewById(R.id.tvdetail_weight)).getText().toString());
	}

	@Test
	public void detailListDeletesTheSelectedOneOrAll() throws Exception {
		UserModel u = user(BODY, "P1");
		Records first = record(u, 70f);
		record(u, 71f);
		DetailListActivity a = older(DetailListActivity.class, u);
		ListView lv = (ListView) a.findViewById(R.id.detailist_contains);
		assertEquals(2, lv.getAdapter().getCount());
		click(a, R.id.delate_graph_btn);
		answer(DialogInterface.BUTTON_POSITIVE);
		// nothing selected: warned, nothing deleted
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("select"));
		assertEquals(2, stored(u).size());
		// Row 0 is the 70 kg record. After it is deleted the list reloads on another thread, so
		// awaitCount waits for one row.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		click(a, R.id.delate_graph_btn);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, stored(u).size());
		assertNotEquals(first.getId(), stored(u).get(0).getId());
		awaitCount(lv, 1);
		click(a, R.id.delate_all_graph_btn);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(stored(u).isEmpty());
		awaitCount(lv, 0);
	}

	@Test
	public void recordDetailsChartsTheRecordsAndDeletesTheTouchedOneOrAll() throws Exception {
		UserModel u = user(BODY, "P1");
		record(u, 70f);
		record(u, 71f);
		record(u, 72f);
		RecordDetailsActivity a = older(RecordDetailsActivity.class, u);
		GraphicalView g = (GraphicalView) ((ViewGroup) a.findViewById(R.id.chart_container)).getChildAt(0);
		// a touch at the top right picks the newest and heaviest
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, g.getWidth(), 0, 0));
		g.performClick();
		assertEquals(2, g.getCurrentSeriesAndPoint().getPointIndex());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": 72"));
		click(a, R.id.delate_graph_btn);
		// Deleting the touched record leaves 70 and 71 kg and the screen open. Deleting all
		// empties storage and finishes the screen.
		answer(DialogInterface.BUTTON_POSITIVE);
		List<Records> left = stored(u);
		assertEquals(2, left.size());
		assertEquals(71f, left.get(1).getRweight(), 0.01);
		assertFalse(a.isFinishing());
		click(a, R.id.delate_all_graph_btn);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(stored(u).isEmpty());
		assertTrue(a.isFinishing());
	}

	@Test
	public void detailListItemShowsTheRecordInTheChosenUnit() throws Exception {
		UserModel u = user(BODY, "P1");
		// CURRENT_USER is set before the screen is built. Each row holds a unit and the weight
		// text expected for 70 kg in it, while the bone text stays "3.1".
		UtilConstants.CURRENT_USER = users.find(u.getId());
		Records r = record(u, 70f);
		String[][] units = { { UtilConstants.UNIT_KG, "70.0" }, { UtilConstants.UNIT_LB, "154.4" },
				{ UtilConstants.UNIT_ST, "11:0 1/2" } };
		for (String[] unit : units) {
			UtilConstants.CHOICE_KG = unit[0];
			DetailListItemActivity a = Robolectric.buildActivity(DetailListItemActivity.class,
					new Intent(app, DetailListItemActivity.class).putExtra("record", r)).setup().get();
			assertEquals(unit[1], ((TextView) a.findViewById(R.id.tvdetail_weight)).getText().toString());
			assertEquals("3.1", ((TextView) a.findViewById(R.id.tvdetail_bone)).getText().toString());
		}
	}
}
