/*
 * Tests the e-mail export screen. Recipients are added through the name and address fields,
 * checked, then stored and listed. Tapping a listed recipient writes the records held in
 * CacheHelper.recordList to a text file and starts a chooser for an ACTION_SEND carrying that
 * file. setUp opens the e-mail panel and clears both the cached records and the export file, so
 * each test starts empty.
 */
package com.dornenex.es.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dornenex.es.cache.CacheHelper;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Email;
import com.dornenex.es.entity.Records;
import com.dornenex.es.service.EmailService;
import com.easyhomescale.es.system.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** E-mail export (SyncActivity) as DetailsActivity's sync button opens it. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The export writes this file. Deleting it before and after each test means its presence
	 * proves this test's export.
	 */
	final File export = new File("/mnt/sdcard/HealthScale/temp.txt");
	SyncActivity a;
	ListView list;

	@Before
	public void setUp() {
		// recordList is static and holds what the export writes, so it is cleared to keep records
		// from another test out.
		CacheHelper.recordList = null;
		export.delete();
		a = Robolectric.buildActivity(SyncActivity.class, new Intent(app, SyncActivity.class)).setup().get();
		list = (ListView) a.findViewById(R.id.lv_sync_emails);
		// Tapping the e-mail option shows the panel that holds the fields and the list used below.
		a.findViewById(R.id.tv_sync_email).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_sync_email).getVisibility());
	}

	@After
	public void tearDown() {
		export.delete();
	}

	void add(String name, String email) {
		((EditText) a.findViewById(R.id.et_sync_name)).setText(name);
		((EditText) a.findViewById(R.id.et_sync_email)).setText(email);
		a.findViewById(R.id.btn_sync_add).performClick();
	}

	@Test
	public void addingAGoodRecipientListsIt() {
		add("Ann", "ann.lee@example.com");
		assertEquals(1, list.getAdapter().getCount());
		Email e = (Email) list.getAdapter().getItem(0);
		assertEquals("Ann", e.getName());
		assertEquals("ann.lee@example.com", e.getEmail());
	}

	@Test
	public void emptyNameEmptyOrBadAddressAddsNothing() {
		// Each case holds a name, an address and the expected toast: empty name, empty address, an
		// address without a dot after the at sign, and one with a space and no at sign.
		String[][] cases = { { "", "ann@example.com", "N-ame is null!" }, { "Ann", "", "E-mail is null!" },
				{ "Ann", "ann@example", "E-mail format error!" }, { "Ann", "ann example.com", "E-mail format error!" } };
		for (String[] c : cases) {
			add(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// No rejected case reaches the list or EmailService's store.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(new EmailService(app).getAll().isEmpty());
	}

	@Test
	public void tappingARecipientExportsTheRecordsAndMailsThem() throws Exception {
		List<Records> recs = new ArrayList<Records>();
		for (float kg : new float[] { 70.5f, 71.5f }) {
			Records r = new Records();
			r.setScaleType(UtilConstants.BODY_SCALE);
			r.setRweight(kg);
			r.setRecordTime("2024-05-0" + recs.size() + " 08:00:00");
			recs.add(r);
		}
		// DetailsActivity has the records on screen; RecordTypesActivity made the folder
		CacheHelper.recordList = recs;
		// initDir makes the folder the export file is written into.
		UtilConstants.initDir();
		add("Bob", "bob@example.com");
		add("Ann", "ann@example.com");

		// Bob was added first and sits at position 1, so his address alone is the one mailed.
		list.performItemClick(null, 1, 1);
		String text = new String(Files.readAllBytes(export.toPath()), "UTF-8");
		// Passing the file text as the message shows what was written if the check fails.
		assertTrue(text, text.contains(recs.get(0).toString()) && text.contains(recs.get(1).toString()));
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "bob@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(Uri.fromFile(export), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
