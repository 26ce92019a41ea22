/*
 * Runs the database-backed services inside Robolectric's Android environment. It checks device
 * names kept by address, the XML form of a device list, email recipients, user group slots, and
 * weighing records with their time stamps, order and BMI. Each test builds its own service on the
 * application context. Small helpers turn lists into strings so whole results can be compared in
 * one assertion.
 */
package com.dornenex.es.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.BlueDevice;
import com.dornenex.es.entity.Email;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.util.UtilTooth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataServicesTest {
	/**
	 * RuntimeEnvironment supplies the application context the services use to open their
	 * databases.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void scaleDevicesAreRemembered() throws Exception {
		BlueDeviceService service = new BlueDeviceService(context);
		service.save(new BlueDevice("00:11:22:33:AA:BB", "Electronic Scale"));
		service.save(new BlueDevice("00:11:22:33:AA:CC", "Other"));
		service.update(new BlueDevice("00:11:22:33:AA:CC", "Kitchen"));
		// update replaces the name stored for a matching address.
		assertEquals("[00:11:22:33:AA:BB=Electronic Scale, 00:11:22:33:AA:CC=Kitchen]", names(service.getAllDatas()));

		// Saving an address already stored keeps the first name, and delete matches on the address
		// alone, as the null name shows.
		service.save(new BlueDevice("00:11:22:33:AA:BB", "Again"));
		service.delete(new BlueDevice("00:11:22:33:AA:CC", null));
		assertEquals("[00:11:22:33:AA:BB=Electronic Scale]", names(service.getAllDatas()));
	}

	@Test
	public void deviceListIsWrittenAndReadAsXml() throws Exception {
		List<BlueDevice> devices = Arrays.asList(new BlueDevice("00:11:22:33:AA:BB", "Electronic Scale"),
				new BlueDevice("00:11:22:33:AA:CC", "Kitchen"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Both the stream writer and writeXML must produce text that getDevices parses back into
		// the same addresses and names.
		BlueToothDeviceService.save(devices, out);
		String xml = BlueToothDeviceService.writeXML(devices, new StringWriter());

		assertEquals(names(devices), names(BlueToothDeviceService.getDevices(new ByteArrayInputStream(out.toByteArray()))));
		assertEquals(names(devices), names(BlueToothDeviceService.getDevices(new ByteArrayInputStream(xml.getBytes("UTF-8")))));
	}

	@Test
	public void emailRecipientsAreKeptNewestFirst() throws Exception {
		EmailService service = new EmailService(context);
		service.save(new Email("Ann", "ann@example.com"));
		service.save(new Email("Bob", "bob@example.com"));
		// A recipient without an address is not stored, so three saves leave two, listed newest
		// first.
		service.save(new Email("Nobody", null));

		List<Email> all = service.getAll();
		assertEquals(2, all.size());
		assertEquals("bob@example.com", all.get(0).getEmail());
		assertEquals("ann@example.com", all.get(1).getEmail());

		// Deleting the newest entry, Bob, by its id leaves only Ann.
		service.delete(all.get(0).getId());
		all = service.getAll();
		assertEquals(1, all.size());
		assertEquals("Ann", all.get(0).getName());
	}

	@Test
	public void usersOfAScaleTakeTheFirstFreeGroup() throws Exception {
		UserService service = new UserService(context);
		// With no users on the scale, the highest group is 0 and the first free slot is P1.
		assertEquals(0, service.getMaxGroup(UtilConstants.BODY_SCALE));
		assertEquals("P1", service.getAddUserGroup(UtilConstants.BODY_SCALE));

		UserModel ann = user("Ann", "P1", UtilConstants.BODY_SCALE);
		UserModel bob = user("Bob", "P2", UtilConstants.BODY_SCALE);
		service.save(ann);
		service.save(bob);
		// Cid takes P1 on another scale, which must not change the body scale's counts or free
		// slots.
		service.save(user("Cid", "P1", UtilConstants.BATHROOM_SCALE));

		assertEquals("Ann", service.find(ann.getId()).getUserName());
		assertEquals(170f, service.find(ann.getId()).getBheigth(), 0f);
		assertEquals("Bob", service.findUserByGroupAndScale("P2", UtilConstants.BODY_SCALE).getUserName());
		assertNull(service.findUserByGroupAndScale("P2", UtilConstants.BATHROOM_SCALE));
		assertEquals(2, service.getAllUserByScaleType(UtilConstants.BODY_SCALE).size());
		assertEquals(2, service.getMaxGroup(UtilConstants.BODY_SCALE));
		// P1 and P2 are taken, so P3 is next.
		assertEquals("P3", service.getAddUserGroup(UtilConstants.BODY_SCALE));

		service.delete(ann.getId());
		// Deleting Ann frees P1, which comes before P3.
		assertEquals("P1", service.getAddUserGroup(UtilConstants.BODY_SCALE));
		bob.setUserName("Robert");
		bob.setGroup("P0");
		service.update(bob);
		UserModel found = service.find(bob.getId());
		assertEquals("Robert", found.getUserName());
		// number was never set on Bob, so it reads back as 0.
		assertEquals(0, found.getNumber());
		// Bob now sits in P0, which ranks as MAX_GROUP.
		assertEquals(UtilConstants.MAX_GROUP, service.getMaxGroup(UtilConstants.BODY_SCALE));
		assertEquals(1, service.getAllUserByScaleType(UtilConstants.BATHROOM_SCALE).size());
	}

	@Test
	public void recordsOfAUserAreStampedListedAndDeleted() throws Exception {
		RecordService service = new RecordService(context);
		// Cut to whole seconds because stored times keep only seconds, so a stamp from this same
		// second must not look earlier.
		Date before = new Date(System.currentTimeMillis() / 1000 * 1000);
		Records first = record("P2", 70.0f);
		Records second = record("P2", 71.5f);
		Records third = record("P2", 69.0f);
		service.save(first);
		service.save(second);
		service.save(third);
		service.save(record("P3", 50.0f));

		Date stamped = UtilTooth.stringToTime(third.getRecordTime());
		// The test never sets a time, so save must stamp it with the current time.
		assertTrue(!stamped.before(before) && !stamped.after(new Date()));
		assertEquals(69.0f, service.findLastRecordsByScaleType(UtilConstants.BODY_SCALE, "P2").getRweight(), 0f);
		// The last two records come back oldest first.
		assertEquals("[71.5, 69.0]", weights(service.findLastTowRecordsByScaleType(UtilConstants.BODY_SCALE, "P2")));
		// The plain list is oldest first and the Desc list the reverse; 170 is the height used for
		// BMI.
		assertEquals("[70.0, 71.5, 69.0]", weights(service.getAllDatasByScaleAndGroup(UtilConstants.BODY_SCALE, "P2", 170)));
		List<Records> desc = service.getAllDatasByScaleAndGroupDesc(UtilConstants.BODY_SCALE, "P2", 170);
		assertEquals("[69.0, 71.5, 70.0]", weights(desc));
		// 69.0 kg at height 170 gives 69 / 1.7² = 23.875, rounded to 23.9.
		assertEquals(23.9f, desc.get(0).getRbmi(), 0f);

		service.updatePhoto(second.getId(), "/sdcard/p.jpg");
		service.delete(first);
		List<Records> left = service.getAllDatasByScaleAndGroup(UtilConstants.BODY_SCALE, "P2", 0);
		assertEquals("[71.5, 69.0]", weights(left));
		// left.get(0) is the 71.5 kg record, the one that received the photo path.
		assertEquals("/sdcard/p.jpg", left.get(0).getRphoto());

		service.deleteByUserAndScale("P2", UtilConstants.BODY_SCALE);
		assertNull(service.findLastRecordsByScaleType(UtilConstants.BODY_SCALE, "P2"));
		// Deletion is limited to group P2 on the body scale, so P3's record remains.
		assertEquals(1, service.getAllDatasByScaleAndGroup(UtilConstants.BODY_SCALE, "P3", 0).size());
	}

	private static UserModel user(String name, String group, String scale) {
		UserModel u = new UserModel();
		u.setUserName(name);
		u.setGroup(group);
		u.setScaleType(scale);
		// Every test user gets height 170, which the find check reads back.
		u.setBheigth(170f);
		return u;
	}

	private static Records record(String group, float kg) {
		Records r = new Records();
		r.setScaleType(UtilConstants.BODY_SCALE);
		r.setUgroup(group);
		r.setRweight(kg);
		return r;
	}

	private static String weights(List<Records> records) {
		List<Float> w = new ArrayList<Float>();
		for (Records r : records) {
			w.add(r.getRweight());
		}
		// List.toString prints floats as, for example, "[70.0, 71.5]", the form the assertions
		// compare against.
		return w.toString();
	}

	private static String names(List<BlueDevice> devices) {
		List<String> s = new ArrayList<String>();
		for (BlueDevice d : devices) {
			// Each device becomes "address=name", so a list compares as one string.
			s.add(d.getUuid() + "=" + d.getDeviceName());
		}
		return s.toString();
	}
}
