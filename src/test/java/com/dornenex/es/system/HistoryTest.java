/*
 * Robolectric tests that drive DetailsActivity against the app's real user and record storage.
 * setUp resets the static unit, layout and cache fields the screen reads, then saves one
 * body-scale user in group P1 with three records. Each test launches the screen with the same
 * extras through open() and drains the main looper. It then acts through views, touch events on
 * the chart, dialogs and activity results. Finally it checks the stored records, the chart's
 * current series selection or the intents the screen started.
 */
package com.dornenex.es.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenex.es.adapter.RecordDetailAdaptor;
import com.dornenex.es.cache.CacheHelper;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.UserService;
import com.dornenex.es.util.Image;
import com.dornenex.es.util.StringUtils;
import com.dornenex.es.util.UtilTooth;
import com.easyhomescale.es.system.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** History (DetailsActivity): chart, selection, details pages and list, delete, photo, sync. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * Robolectric's application context; both services are built on it in setUp, so every test
	 * reads and writes the same test storage.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	RecordService records;
	UserService users;
	UserModel user;

	@Before
	public void setUp() throws Exception {
		// These statics are read by the activities and may still hold an earlier test's values, so
		// each test starts in kilograms on the phone layout.
		UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
		MainActivity.isPad = false;
		// Clearing both record caches keeps record lists from an earlier test out of this one's
		// assertions.
		CacheHelper.recordList = null;
		CacheHelper.recordListDesc = null;
		records = new RecordService(app);
		users = new UserService(app);
		user = new UserModel();
		user.setGroup("P1");
		user.setUserName("Ann");
		user.setSex("0");
		user.setLevel("0");
		user.setBheigth(170);
		user.setAgeYear(30);
		user.setScaleType(UtilConstants.BODY_SCALE);
		// The user is saved before its records because each record takes user.getId(), which the
		// tests read after save.
		users.save(user);
		// oldest first: 60, 70, 80 kg with body fat 20, 22, 24
		for (int i = 0; i < 3; i++) {
			Records r = new Records();
			r.setUseId(user.getId());
			r.setScaleType(UtilConstants.BODY_SCALE);
			r.setUgroup("P1");
			r.setRweight(60 + 10 * i);
			r.setRbodyfat(20 + 2 * i);
			records.save(r);
		}
	}

	/**
	 * The records of group P1 on the body scale, oldest first: index 2 is the 80 kg record with 24
	 * body fat. The third argument is the user's height of 170.
	 */
	List<Records> saved() throws Exception {
		return records.getAllDatasByScaleAndGroup(UtilConstants.BODY_SCALE, "P1", 170);
	}

	/** opened as RecordTypesActivity opens it */
	DetailsActivity open(int type) {
		// type picks the reading the chart plots: these tests show type 0 plotting weight and type
		// 2 plotting body fat. setup() runs create, start and resume before idle() drains the
		// queued work.
		Intent i = new Intent(app, DetailsActivity.class).putExtra("userid", user.getId())
				.putExtra("usergroup", "P1").putExtra("scaletype", UtilConstants.BODY_SCALE).putExtra("type", type);
		DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, i).setup().get();
		idle();
		return a;
	}

	static void idle() {
		// Runs every task queued on the main looper, so work the screen posts has finished before
		// a test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static GraphicalView chart(Activity a) {
		// The chart is expected to be the first child of chart_container.
		return (GraphicalView) ((LinearLayout) a.findViewById(R.id.chart_container)).getChildAt(0);
	}

	/** taps the chart at its top: the highest point */
	static void tapTop(Activity a) {
		// x is half the width and y is 0, the top edge, so the tap lands on the highest plotted
		// point: the 80 kg record. A DOWN followed by an UP 50 ms later forms a tap.
		GraphicalView c = chart(a);
		long t = SystemClock.uptimeMillis();
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.getWidth() / 2f, 0, 0));
		c.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c.getWidth() / 2f, 0, 0));
		idle();
	}

	@Test
	public void chartShowsChosenReadingOfEveryRecord() {
		GraphicalView c = chart(open(2));
		// Points are indexed newest first, so selection 0 is the newest body fat reading of 24.
		float[] newestFirst = { 24, 22, 20 };
		for (int i = 0; i < 3; i++) {
			c.setSeriesSelection(i);
			assertEquals(newestFirst[i], c.getCurrentSeriesAndPoint().getValue(), 0.001);
		}
		// With only three points, index 3 selects nothing and the selection is null.
		c.setSeriesSelection(3);
		assertNull(c.getCurrentSeriesAndPoint());
	}

	@Test
	public void chartOpensWhereTheDecimalSeparatorIsAComma() {
		// The default locale is restored in finally, so later tests don't run with German number
		// formatting.
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// Germany writes decimals with a comma. The test passes only if the chart still builds
			// and its newest point, 80 kg, equals the kgToLBOZ_F conversion.
			UtilConstants.CHOICE_KG = UtilConstants.UNIT_FATLB;
			GraphicalView c = chart(open(0));
			c.setSeriesSelection(0);
			assertEquals(UtilTooth.kgToLBOZ_F(80), c.getCurrentSeriesAndPoint().getValue(), 0.001);
		} finally {
			Locale.setDefault(old);
		}
	}

	@Test
	public void tappingPointSelectsItsRecordInTheUnit() throws Exception {
		// In pounds the tapped 80 kg point is expected as kgToLB_F(80) rounded to 2 places, and
		// the date label shows that record's time in format 5.
		UtilConstants.CHOICE_KG = UtilConstants.UNIT_LB;
		DetailsActivity a = open(0);
		tapTop(a);
		Records heaviest = saved().get(2);
		assertEquals(UtilTooth.round(UtilTooth.kgToLB_F(80), 2), chart(a).getCurrentSeriesAndPoint().getValue(), 0.001);
		assertEquals(StringUtils.getDateString(UtilTooth.stringToTime(heaviest.getRecordTime()), 5),
				((TextView) a.findViewById(R.id.tv_date)).getText().toString());
		// Switching to the list keeps the tapped record selected: its row position 2 matches its
		// index in saved().
		click(a, R.id.delist_btn);
		RecordDetailAdaptor list = (RecordDetailAdaptor) ((ListView) a.findViewById(R.id.detailist_contains)).getAdapter();
		assertEquals(2, list.selectedPosition);
	}

	@Test
	public void detailPagesAndListShowEveryRecord() throws Exception {
		DetailsActivity a = open(0);
		List<Records> all = saved();
		click(a, R.id.details_btn);
		ViewPager pager = (ViewPager) a.findViewById(R.id.gvp_contains);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// The pager holds two pages beyond the records, so record i sits on page i + 1 and the
		// last record is on page 3.
		assertEquals(all.size() + 2, pager.getAdapter().getCount());
		for (int i = 0; i < all.size(); i++) {
			View page = (View) pager.getAdapter().instantiateItem(pager, i + 1);
			assertEquals(all.get(i).getId(), ((Records) page.getTag()).getId());
			assertEquals("" + all.get(i).getRweight(), ((TextView) page.findViewById(R.id.tvdetail_weight)).getText().toString());
		}
		// paging to a record selects its point on the chart
		pager.setCurrentItem(3);
		idle();
		assertEquals(80, chart(a).getCurrentSeriesAndPoint().getValue(), 0.001);
		click(a, R.id.delist_btn);
		ListView lv = (ListView) a.findViewById(R.id.detailist_contains);
		assertEquals(View.VISIBLE, lv.getVisibility());
		// The list has one row per record, in the same oldest-first order as saved().
		assertEquals(all.size(), lv.getAdapter().getCount());
		for (int i = 0; i < all.size(); i++) {
			assertEquals(all.get(i).getId(), ((Records) lv.getAdapter().getItem(i)).getId());
		}
		// leaving the list hides it
		click(a, R.id.graph_btn);
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void deletingSelectedRecordRemovesOnlyIt() throws Exception {
		DetailsActivity a = open(0);
		// The tap selects the 80 kg record. The delete button only opens a dialog, and confirm()
		// presses its positive button.
		tapTop(a);
		int id80 = saved().get(2).getId();
		click(a, R.id.delate_graph_btn);
		confirm();
		List<Records> left = saved();
		assertEquals(2, left.size());
		for (Records r : left) {
			assertNotEquals(id80, r.getId());
		}
	}

	@Test
	public void cameraPictureIsStoredAsSelectedRecordsPhoto() throws Exception {
		// Registers Media under the MediaStore authority, so the screen's calls to the media
		// provider reach it in the test.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		DetailsActivity a = open(0);
		tapTop(a);
		click(a, R.id.camera_btn);
		// The camera button must start an ACTION_IMAGE_CAPTURE for a result. The test then writes
		// three bytes to randomImg, the path the screen keeps for the picture.
		ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		FileOutputStream out = new FileOutputStream(new File(a.randomImg));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		// A RESULT_OK with no data intent stores randomImg as the photo of the selected 80 kg
		// record only; the oldest record's photo stays null.
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		List<Records> all = saved();
		assertNull(all.get(0).getRphoto());
		assertEquals(a.randomImg, all.get(2).getRphoto());
		// the screen's records are reloaded
		for (int i = 0; i < 50 && CacheHelper.recordList.get(2).getRphoto() == null; i++) {
			Thread.sleep(100);
		}
		idle();
		assertEquals(a.randomImg, CacheHelper.recordList.get(2).getRphoto());
	}

	/** the device's media provider: Android (app target < 30) has it scan the camera's output file */
	public static class Media extends ContentProvider {
		/**
		 * Returning true marks the provider as started.
		 */
		public boolean onCreate() { return true; }
		/**
		 * Any method is answered with a Bundle whose EXTRA_STREAM is a file Uri for the path
		 * passed in.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		/**
		 * The remaining operations do nothing: queries and inserts return null, deletes and
		 * updates return 0.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void photoPageShowsSelectedWeightInStone() throws Exception {
		// A 4x4 bitmap is written to a file and attached to the 80 kg record before the screen
		// opens, so the photo button has a picture to show for the tapped record.
		UtilConstants.CHOICE_KG = UtilConstants.UNIT_ST;
		String photo = new File(app.getFilesDir(), "p.jpg").getPath();
		Image.bitmap2File(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), photo);
		records.updatePhoto(saved().get(2).getId(), photo);
		DetailsActivity a = open(0);
		tapTop(a);
		click(a, R.id.photo_btn);
		// In stone the weight label is the two parts returned by kgToStLbForScaleFat2(80), joined
		// by a space.
		String[] st = UtilTooth.kgToStLbForScaleFat2(80);
		assertEquals(st[0] + " " + st[1], ((TextView) a.findViewById(R.id.tv_data_weight)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_data_weight_unit).getVisibility());
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void deleteAllAndUserSettingsDeleteAskThenRemoveOnlyThisUsersRecords() throws Exception {
		// A record in group P2 with no user id. It must survive both deletions below.
		Records other = new Records();
		other.setScaleType(UtilConstants.BODY_SCALE);
		other.setUgroup("P2");
		other.setRweight(50);
		records.save(other);

		DetailsActivity a = open(0);
		click(a, R.id.delate_all_graph_btn);
		// Pressing delete-all only asks: all three records remain until the dialog is confirmed.
		assertEquals(3, saved().size());
		confirm();
		assertTrue(saved().isEmpty());
		assertTrue(a.isFinishing());
		// The P2 query passes a height of 0.
		assertEquals(1, records.getAllDatasByScaleAndGroup(UtilConstants.BODY_SCALE, "P2", 0).size());

		// UserSettingActivity's delete button answers 2
		records.save(other);
		other.setUgroup("P1");
		records.save(other);
		a = open(0);
		click(a, R.id.btn_yourname);
		ShadowActivity.IntentForResult set = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(UserSettingActivity.class.getName(), set.intent.getComponent().getClassName());
		// Result code 2 with an empty intent makes the screen ask first. The user still exists
		// until the dialog is confirmed.
		shadowOf(a).receiveResult(set.intent, 2, new Intent());
		assertNotNull(users.find(user.getId()));
		confirm();
		assertNull(users.find(user.getId()));
		assertTrue(saved().isEmpty());
		assertEquals(2, records.getAllDatasByScaleAndGroup(UtilConstants.BODY_SCALE, "P2", 0).size());
		assertTrue(a.isFinishing());
	}

	@Test
	public void syncButtonOpensSync() {
		DetailsActivity a = open(0);
		// The sync button starts SyncActivity.
		click(a, R.id.sync_btn);
		assertEquals(SyncActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
