package com.dornenex.es.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 单位换算与取舍：kg、lb、st:lb、lb:oz、cm、ft'in、BMI
 *
 */
public class UtilTooth {
	/** 1 kg = 2.2046226 lb */
	private static final double LB_PER_KG = 2.2046226;
	/** 1 st = 14 lb，1 lb = 16 oz */
	private static final int LB_PER_ST = 14;
	private static final int OZ_PER_LB = 16;
	/** 1 in = 2.54 cm，1 ft = 12 in */
	private static final double CM_PER_IN = 2.54;
	private static final int IN_PER_FT = 12;
	/** 记录时间的格式 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 四舍五入到 scale 位小数 */
	public static double round(double v, int scale) {
		// BigDecimal cannot hold NaN or infinity, so those are returned unchanged.
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return v;
		}
		// Going through Double.toString rounds the decimal as written: 2.675 becomes 2.68, not the
		// 2.67 its binary value would give.
		return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** 一位小数 */
	public static float myround(float v) {
		return (float) round(exact(v), 1);
	}

	/** 两位小数 */
	public static float myround2(float v) {
		return (float) round(exact(v), 2);
	}

	/** float 按其十进制写法转 double，如 0.15f -> 0.15 */
	private static double exact(float v) {
		// Widening 0.15f directly gives 0.15000000596…, which would round wrongly at HALF_UP.
		return Double.parseDouble(Float.toString(v));
	}

	/** 数字字符串取一位小数，不是数字时为 "0.0" */
	public static String myroundString(String v) {
		try {
			double d = Double.parseDouble(v);
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return "0.0";
			}
			return "" + round(d, 1);
		} catch (Exception e) {
			return "0.0";
		}
	}

	/** 一位小数的字符串，如 "24.0" */
	public static String onePoint(float v) {
		return "" + round(exact(v), 1);
	}

	/** BMI = kg / m²，一位小数；身高为 0 时 "0.0" */
	public static String countBMI(float kg, float heightM) {
		return "" + countBMI2(kg, heightM);
	}

	public static float countBMI2(float kg, float heightM) {
		if (heightM <= 0) {
			return 0.0f;
		}
		// Computed in double: 69 kg at 1.70 m is 69 / 2.89 = 23.875, which rounds to 23.9.
		return (float) round(kg / ((double) heightM * heightM), 1);
	}

	/** kg 转 lb，一位小数 */
	public static String kgToLB(float kg) {
		return "" + round(kg * LB_PER_KG, 1);
	}

	/** kg 转 lb，不取舍 */
	public static float kgToLB_F(float kg) {
		return (float) (kg * LB_PER_KG);
	}

	/** 脂肪秤的 lb：按 0.2 lb 分度 */
	public static String kgToLB_ForFatScale(float kg) {
		// Rounds to the nearest 0.2 lb: 70 kg is 154.32 lb, times 5 is 771.6, rounded to 772,
		// divided by 5 gives 154.4.
		return "" + round(Math.round(kg * LB_PER_KG * 5) / 5.0, 1);
	}

	/** kg 转 "st:lb"，lb 一位小数，如 70kg -> "11:0.3" */
	public static String kgToStLb(float kg) {
		// Pounds are rounded first, so st:lb agrees with kgToLB. The final round removes noise
		// such as 0.30000000000001.
		double lb = round(kg * LB_PER_KG, 1);
		int st = (int) (lb / LB_PER_ST);
		return st + ":" + round(lb - st * LB_PER_ST, 1);
	}

	/**
	 * 脂肪秤的 st:lb，lb 按 1/2 分度：[0] 为 "st:lb"，[1] 为分数 "1/2"，整磅时为 null
	 */
	public static String[] kgToStLbForScaleFat2(float kg) {
		// Everything is counted in half pounds from one rounding, so the remainder is 0..27: 70 kg
		// is 309 halves, giving 11 st, 0 lb and 1/2.
		long halves = Math.round(kg * LB_PER_KG * 2);
		long st = halves / (LB_PER_ST * 2);
		long rest = halves % (LB_PER_ST * 2);
		return new String[] { st + ":" + rest / 2, rest % 2 == 1 ? "1/2" : null };
	}

	/** 脂肪秤的 st 数值（按 1/2 lb 取舍的磅数 / 14），两位小数，用于图表 */
	public static float kgToStLb_F(float kg) {
		double lb = Math.round(kg * LB_PER_KG * 2) / 2.0;
		return (float) round(lb / LB_PER_ST, 2);
	}

	/** 体重秤的 st 数值（按 0.1 lb 取舍的磅数 / 14），两位小数，用于图表 */
	public static float kgToStLb_B(float kg) {
		return (float) round(round(kg * LB_PER_KG, 1) / LB_PER_ST, 2);
	}

	/** 宝宝秤 kg 转 "lb:oz"，oz 一位小数，如 3.5kg -> "7:11.5" */
	public static String kgToLbForScaleBaby(float kg) {
		// Everything is counted in tenths of an ounce: 3.5 kg is 1235 tenths, giving 7 lb and 115
		// tenths, which is 11.5 oz. A whole ounce still prints ".0".
		long tenthOz = Math.round(kg * LB_PER_KG * OZ_PER_LB * 10);
		long lb = tenthOz / (OZ_PER_LB * 10);
		return lb + ":" + (tenthOz % (OZ_PER_LB * 10)) / 10.0;
	}

	/** 宝宝秤（存的是 kg）的 lb 数值：磅加盎司/16，盎司按 0.1 取舍，用于图表 */
	public static double kgToLBOZ_F(double kg) {
		long tenthOz = Math.round(kg * LB_PER_KG * OZ_PER_LB * 10);
		return round(tenthOz / (OZ_PER_LB * 10.0), 2);
	}

	/** cm 转 {ft, in}，按整英寸取舍 */
	public static String[] cm2FT_INArray(float cm) {
		// Rounded to whole inches before splitting, so in is 0..11: 170 cm is 66.9 in, rounded to
		// 67, which is 5'7".
		long in = Math.round(cm / CM_PER_IN);
		return new String[] { "" + in / IN_PER_FT, "" + in % IN_PER_FT };
	}

	/** cm 转 5'7" */
	public static String cm2FT_IN(float cm) {
		String[] ftIn = cm2FT_INArray(cm);
		return ftIn[0] + "'" + ftIn[1] + "\"";
	}

	/** {ft, in} 转 cm（取整）；可带 ' 和 "，空为 0 */
	public static float ft_in2CMArray(String[] ftIn) {
		double in = 0;
		if (ftIn != null && ftIn.length > 0) {
			in += number(ftIn[0]) * IN_PER_FT;
		}
		if (ftIn != null && ftIn.length > 1) {
			in += number(ftIn[1]);
		}
		// {"5'", "7\""} is 67 in, which is 170.18 cm and returns 170.
		return Math.round(in * CM_PER_IN);
	}

	private static double number(String s) {
		if (s == null) {
			return 0;
		}
		s = s.replace("'", "").replace("\"", "").trim();
		return StringUtils.isNumber(s) ? Double.parseDouble(s) : 0;
	}

	/** 记录时间转 Date，格式不对时为 null */
	public static Date stringToTime(String time) {
		if (time == null) {
			return null;
		}
		try {
			// A new formatter on every call, because SimpleDateFormat is not thread-safe.
			// Locale.US keeps the digits ASCII.
			return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Date 转记录时间，RecordService 保存时用 */
	public static String timeToString(Date date) {
		// The same pattern as stringToTime, so stored times parse back to whole seconds.
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
	}

}
