// Stand-in for AChartEngine's XYSeriesRenderer (the library is not served): keeps how one series is drawn
// (line colour and width, point marks, fill below the line, value labels).
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Holds one series' drawing settings, which GraphicalView reads on each draw. The point style
 * starts null here, so no point marks are drawn unless one is set; AChartEngine starts with
 * PointStyle.POINT.
 */
public class XYSeriesRenderer {
	private int color = Color.BLUE;
	private float lineWidth = 1;
	private PointStyle pointStyle;
	private boolean fillBelowLine;
	private int fillBelowLineColor = Color.TRANSPARENT;
	private boolean fillPoints;
	private boolean displayChartValues;
	private float chartValuesTextSize = 10;

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setFillBelowLine(boolean fill) {
		this.fillBelowLine = fill;
	}

	public void setFillBelowLineColor(int color) {
		this.fillBelowLineColor = color;
	}

	public void setFillPoints(boolean fill) {
		this.fillPoints = fill;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}

	public void setChartValuesTextSize(float textSize) {
		this.chartValuesTextSize = textSize;
	}

	public int getColor() {
		return color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public boolean isFillBelowLine() {
		return fillBelowLine;
	}

	public int getFillBelowLineColor() {
		return fillBelowLineColor;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}
}
