/*
 * Holds one user profile, with fields that mirror the users table's columns: group, sex, level,
 * height, age, scale type, preferred unit and photo path. The group text and number go together,
 * so group "P3" carries number 3. It is Serializable, so a whole profile can be written out or
 * handed over as one object.
 */
package com.dornenex.es.entity;

import java.io.Serializable;

/**
 * 用户
 *
 */
public class UserModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	/** 组号 "P"+数字 */
	private String group;
	private String userName;
	/** 性别：1 男，0 女 */
	private String sex;
	/** 级别：0 普通，1 业余，2 专业 */
	private String level;
	private String uniqueID;
	/** 身高 cm */
	private float bheigth;
	/**
	 * Age is split into whole years plus extra months, so 3 years 6 months is ageYear 3 and
	 * ageMonth 6.
	 */
	private int ageYear;
	private int ageMonth;
	private String scaleType;
	/** 组号的数字 */
	private int number;
	/** 单位 */
	private String danwei;
	/** 头像路径 */
	private String per_photo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	/**
	 * Height in centimetres as a float, for example 175.5; it stays 0 until set.
	 */
	public float getBheigth() {
		return bheigth;
	}

	public void setBheigth(float bheigth) {
		this.bheigth = bheigth;
	}

	public int getAgeYear() {
		return ageYear;
	}

	public void setAgeYear(int ageYear) {
		this.ageYear = ageYear;
	}

	public int getAgeMonth() {
		return ageMonth;
	}

	public void setAgeMonth(int ageMonth) {
		this.ageMonth = ageMonth;
	}

	public String getScaleType() {
		return scaleType;
	}

	public void setScaleType(String scaleType) {
		this.scaleType = scaleType;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getDanwei() {
		return danwei;
	}

	public void setDanwei(String danwei) {
		this.danwei = danwei;
	}

	public String getPer_photo() {
		return per_photo;
	}

	public void setPer_photo(String per_photo) {
		this.per_photo = per_photo;
	}

}
