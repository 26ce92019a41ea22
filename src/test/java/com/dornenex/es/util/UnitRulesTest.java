/*
 * Tests the frame-decoding and unit-conversion helpers in StringUtils and UtilTooth, and how
 * SharedPreferencesUtil stores values. The Robolectric runner supplies the application context
 * that the preferences test needs. Float results are compared with zero tolerance, so any change
 * in rounding breaks these tests.
 */
package com.dornenex.es.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dornenex.es.constant.UtilConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {

	/** cf129eaa02bc00f01c020b09022605dc: 脂肪秤，级别 1，P2，30 岁男，170 cm，70.0 kg */
	@Test
	public void frameFieldsDecode() {
		String frame = "cf129eaa02bc00f01c020b09022605dc";
		// Characters 4–6 become eight bits. The top bit is the sex flag and the other seven bits
		// are the age: "10011110" gives "1" and 0011110 = 30.
		String sexAge = StringUtils.hexToBirary(frame.substring(4, 6));
		assertEquals("10011110", sexAge);
		assertEquals(UtilConstants.BODY_SCALE, frame.substring(0, 2));
		assertEquals(1, StringUtils.hexToTen(frame.substring(2, 3)));
		assertEquals("P2", "P" + StringUtils.hexToTen(frame.substring(3, 4)));
		assertEquals("1", sexAge.substring(0, 1));
		assertEquals(30, StringUtils.binaryToTen(sexAge.substring(1)));
		assertEquals(170, StringUtils.hexToTen(frame.substring(6, 8)));
		// Characters 8–12 hold the weight in tenths of a kilogram: 0x02bc = 700, and 700 × 0.1
		// rounds to 70.0.
		assertEquals(70.0f, UtilTooth.myround(StringUtils.hexToTen(frame.substring(8, 12)) * 0.1f), 0f);
	}

	@Test
	public void isNumberOnlyForDecimals() {
		assertFalse(StringUtils.isNumber(null));
		assertFalse(StringUtils.isNumber("abc"));
		assertTrue(StringUtils.isNumber("70.5"));
	}

	@Test
	public void bmiIsKgOverSquareMetres() {
		assertEquals("24.2", UtilTooth.countBMI(70.0f, 1.70f));
		assertEquals(24.2f, UtilTooth.countBMI2(70.0f, 1.70f), 0f);
		// A zero height must give 0 rather than infinity or NaN.
		assertEquals(0f, UtilTooth.countBMI2(70.0f, 0f), 0f);
	}

	@Test
	public void kgToPoundsStonesAndOunces() {
		assertEquals("154.3", UtilTooth.kgToLB(70.0f));
		// For the same 70 kg, the fat-scale variant gives 154.4 while kgToLB gives 154.3, so the
		// two methods are not interchangeable.
		assertEquals("154.4", UtilTooth.kgToLB_ForFatScale(70.0f));
		assertEquals("11:0.3", UtilTooth.kgToStLb(70.0f));
		assertArrayEquals(new String[] { "11:0", "1/2" }, UtilTooth.kgToStLbForScaleFat2(70.0f));
		// The second element is null when no half-pound fraction is shown.
		assertArrayEquals(new String[] { "11:4", null }, UtilTooth.kgToStLbForScaleFat2(71.7f));
		assertEquals(11.02f, UtilTooth.kgToStLb_B(70.0f), 0f);
		assertEquals("7:11.5", UtilTooth.kgToLbForScaleBaby(3.5f));
		assertEquals(7.72, UtilTooth.kgToLBOZ_F(3.5), 0);
	}

	@Test
	public void feetAndInchesToCmAndBack() {
		assertEquals(170f, UtilTooth.ft_in2CMArray(new String[] { "5", "7" }), 0f);
		// The foot and inch marks are stripped before the numbers are parsed.
		assertEquals(170f, UtilTooth.ft_in2CMArray(new String[] { "5'", "7\"" }), 0f);
		assertArrayEquals(new String[] { "5", "7" }, UtilTooth.cm2FT_INArray(170f));
		assertEquals("5'7\"", UtilTooth.cm2FT_IN(170f));
	}

	/** DataDealActivity 用 == 比较单位：读回的单位必须是常量本身 */
	@Test
	public void savedUnitReadsBackAsTheConstant() {
		SharedPreferencesUtil su = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		// A missing key reads back as null when asked for a String and as the given default when
		// asked for an int.
		assertNull(su.readbackUp("lefuconfig", "unit", String.class));
		assertEquals(0, su.readbackUp("lefuconfig", "shealthswitch", 0));

		// new String creates an equal but distinct instance. The assertSame below therefore proves
		// that the reader returns the constant itself, not the stored copy.
		su.editSharedPreferences("lefuconfig", "unit", new String(UtilConstants.UNIT_ST));
		su.editSharedPreferences("lefuconfig", "shealthswitch", 1);
		assertSame(UtilConstants.UNIT_ST, su.readbackUp("lefuconfig", "unit", String.class));
		assertEquals(1, su.readbackUp("lefuconfig", "shealthswitch", 0));
	}
}
