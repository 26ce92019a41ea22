/*
 * TextView that can show a value followed by a fraction, separated by one space.
 */
package com.dornenex.es.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示数值及其后的分数（如 st:lb 的 "1/2"）
 */
public class MyTextView2 extends TextView {

	/**
	 * The three constructors match TextView's, so the view can be built in code or inflated from
	 * layout XML.
	 */
	public MyTextView2(Context context) {
		super(context);
	}

	public MyTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 文本加上分数（分数为 null 时只显示文本）
	public void setTexts(String text, String fraction) {
		// For example, ("10", "1/2") shows "10 1/2".
		if (fraction != null) {
			setText(text + " " + fraction);
		} else {
			setText(text);
		}
	}
}
