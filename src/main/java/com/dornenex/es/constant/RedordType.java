/*
 * Enumerates the kinds of saved measurement records, pairing each with a display key string and an
 * Android string resource id used for its label.
 */
package com.dornenex.es.constant;

import com.easyhomescale.es.system.R;

/**
 * 保存数据记录的类型
 *
 */
public enum RedordType {
	WEIGHT("Weight",R.string.weight), 
	BMI("BMI",R.string.bmi),
	BONE("Bone",R.string.bone), 
	BODYFAT("BodyFat",R.string.bodyfat),
	MUSCLEMASS("MuscleMass",R.string.musclemass),
	BODYWATER("BodyWater",R.string.bodywater),
	VISCERALFAT("VisceralFat",R.string.visceralfat),
	BMR("BMR",R.string.bmr);

	/**
	 * Arguments come as key then resource id, the reverse of the field declaration order below.
	 */
	private RedordType(String value,int id) {
		this.id=id;
		this.value=value;
	}
	
	private int id;
	
	private String value;
	
	
	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	
	
	
}
