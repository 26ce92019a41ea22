/*
 * Holds one weighing result, with each reading kept both as text and as a number, together with
 * who was measured and when. RecordService maps it to and from a row of the records table, column
 * by column, and toString turns it into one export line. It is Serializable with a fixed
 * serialVersionUID, so serialized copies stay compatible as long as the fields stay the same.
 */
package com.dornenex.es.entity;

import com.dornenex.es.constant.UtilConstants;

import java.io.Serializable;

/**
 * 一次测量的记录
 *
 */
public class Records implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Row id from the table's autoincrement key. RecordService.save sets it after the insert, and
	 * delete finds the row by it.
	 */
	private int id;
	/** 用户id */
	private int useId;
	/**
	 * One of the scale codes in UtilConstants, such as "cf". Queries filter on it, and toString
	 * compares it ignoring case.
	 */
	private String scaleType;
	/** 组号 "P"+数字 */
	private String ugroup;
	private String level;
	private String sex;
	/** 测量时的年龄 */
	private String sAge;
	/** 测量时的身高 cm */
	private String sHeight;
	/** 秤上读出的各项（字符串） */
	private String sweight;
	private String sbodyfat;
	private String sbone;
	private String smuscle;
	private String svisceralfat;
	private String sbodywater;
	private String sbmr;
	private String sbmi;
	/** 各项的数值：kg, %, kcal */
	private float rweight;
	/**
	 * rbmi and its text form sbmi are recomputed from rweight whenever RecordService reads with a
	 * height above 0. The new values replace the stored BMI on the returned object only.
	 */
	private float rbmi;
	private float rbodyfat;
	private float rbodywater;
	private float rbone;
	private float rmuscle;
	/**
	 * rbmr and rvisceralfat are whole numbers, stored in integer columns, unlike the other numeric
	 * readings.
	 */
	private int rbmr;
	private int rvisceralfat;
	/** 身体年龄 */
	private int bodyAge;
	/** 保存时间 yyyy-MM-dd HH:mm:ss */
	private String recordTime;
	/** 与上一条的体重差 */
	private String compareRecord;
	/** 照片路径 */
	private String rphoto;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Links the record to the measured user; the lookups in RecordService filter by scale and
	 * group, not by this id.
	 */
	public int getUseId() {
		return useId;
	}

	public void setUseId(int useId) {
		this.useId = useId;
	}

	public String getScaleType() {
		return scaleType;
	}

	public void setScaleType(String scaleType) {
		this.scaleType = scaleType;
	}

	public String getUgroup() {
		return ugroup;
	}

	public void setUgroup(String ugroup) {
		this.ugroup = ugroup;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getsAge() {
		return sAge;
	}

	public void setsAge(String sAge) {
		this.sAge = sAge;
	}

	public String getsHeight() {
		return sHeight;
	}

	public void setsHeight(String sHeight) {
		this.sHeight = sHeight;
	}

	public String getSweight() {
		return sweight;
	}

	public void setSweight(String sweight) {
		this.sweight = sweight;
	}

	public String getSbodyfat() {
		return sbodyfat;
	}

	public void setSbodyfat(String sbodyfat) {
		this.sbodyfat = sbodyfat;
	}

	public String getSbone() {
		return sbone;
	}

	public void setSbone(String sbone) {
		this.sbone = sbone;
	}

	public String getSmuscle() {
		return smuscle;
	}

	public void setSmuscle(String smuscle) {
		this.smuscle = smuscle;
	}

	public String getSvisceralfat() {
		return svisceralfat;
	}

	public void setSvisceralfat(String svisceralfat) {
		this.svisceralfat = svisceralfat;
	}

	public String getSbodywater() {
		return sbodywater;
	}

	public void setSbodywater(String sbodywater) {
		this.sbodywater = sbodywater;
	}

	public String getSbmr() {
		return sbmr;
	}

	public void setSbmr(String sbmr) {
		this.sbmr = sbmr;
	}

	public String getSbmi() {
		return sbmi;
	}

	public void setSbmi(String sbmi) {
		this.sbmi = sbmi;
	}

	public float getRweight() {
		return rweight;
	}

	public void setRweight(float rweight) {
		this.rweight = rweight;
	}

	public float getRbmi() {
		return rbmi;
	}

	public void setRbmi(float rbmi) {
		this.rbmi = rbmi;
	}

	public float getRbodyfat() {
		return rbodyfat;
	}

	public void setRbodyfat(float rbodyfat) {
		this.rbodyfat = rbodyfat;
	}

	public float getRbodywater() {
		return rbodywater;
	}

	public void setRbodywater(float rbodywater) {
		this.rbodywater = rbodywater;
	}

	public float getRbone() {
		return rbone;
	}

	public void setRbone(float rbone) {
		this.rbone = rbone;
	}

	public float getRmuscle() {
		return rmuscle;
	}

	public void setRmuscle(float rmuscle) {
		this.rmuscle = rmuscle;
	}

	public int getRbmr() {
		return rbmr;
	}

	public void setRbmr(int rbmr) {
		this.rbmr = rbmr;
	}

	public int getRvisceralfat() {
		return rvisceralfat;
	}

	public void setRvisceralfat(int rvisceralfat) {
		this.rvisceralfat = rvisceralfat;
	}

	public int getBodyAge() {
		return bodyAge;
	}

	public void setBodyAge(int bodyAge) {
		this.bodyAge = bodyAge;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getCompareRecord() {
		return compareRecord;
	}

	public void setCompareRecord(String compareRecord) {
		this.compareRecord = compareRecord;
	}

	public String getRphoto() {
		return rphoto;
	}

	public void setRphoto(String rphoto) {
		this.rphoto = rphoto;
	}

	/**
	 * 导出用的一行：时间与各项读数
	 */
	@Override
	public String toString() {
		// Every line starts with the time, the weight in kg and the BMI; the six body-composition
		// readings follow only for the body scale. For example, a bathroom-scale record with
		// rweight 70.5 and rbmi 23.0 gives "<time>  Weight: 70.5 kg  BMI: 23.0". A null recordTime
		// prints as "null".
		StringBuilder sb = new StringBuilder();
		sb.append(recordTime).append("  Weight: ").append(rweight).append(" kg");
		sb.append("  BMI: ").append(rbmi);
		// equalsIgnoreCase also accepts "CF", and a null scaleType gives false rather than an
		// exception.
		if (UtilConstants.BODY_SCALE.equalsIgnoreCase(scaleType)) {
			sb.append("  Body Fat: ").append(rbodyfat).append(" %");
			sb.append("  Body Water: ").append(rbodywater).append(" %");
			sb.append("  Muscle: ").append(rmuscle).append(" kg");
			sb.append("  Bone: ").append(rbone).append(" kg");
			sb.append("  Visceral Fat: ").append(rvisceralfat);
			sb.append("  BMR: ").append(rbmr).append(" kcal");
		}
		return sb.toString();
	}

}
