// Stand-in for AChartEngine's XYMultipleSeriesRenderer (the library is not served): keeps the chart's
// settings and its series renderers. The getters are what GraphicalView reads to draw; zoom, pan, click,
// legend and chart-title settings are kept only (the stand-in view neither zooms nor pans).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Series renderers are kept in the order they are added, and GraphicalView pairs renderer i with
 * series i. Only the getters below affect drawing, so changing a setter that has no getter changes
 * nothing on screen.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	private float axisTitleTextSize = 12;
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private float pointSize = 3;
	private int xLabels = 5;
	private String xTitle = "";
	private String yTitle = "";
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private double zoomInLimitX;
	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private boolean applyBackgroundColor;
	private int marginsColor = Color.TRANSPARENT;
	private int backgroundColor = Color.BLACK;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private boolean clickEnabled;
	private int selectableBuffer = 15;
	private boolean showLegend = true;
	private boolean showAxes = true;
	private boolean showLabels = true;
	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void setAxisTitleTextSize(float textSize) {
		this.axisTitleTextSize = textSize;
	}

	public void setChartTitleTextSize(float textSize) {
		this.chartTitleTextSize = textSize;
	}

	public void setLabelsTextSize(float textSize) {
		this.labelsTextSize = textSize;
	}

	public void setLegendTextSize(float textSize) {
		this.legendTextSize = textSize;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setXTitle(String title) {
		this.xTitle = title;
	}

	public void setYTitle(String title) {
		this.yTitle = title;
	}

	public void setXLabelsAlign(Paint.Align align) {
		this.xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		this.zoomXEnabled = enabledX;
		this.zoomYEnabled = enabledY;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		this.panXEnabled = enabledX;
		this.panYEnabled = enabledY;
	}

	public void setPanEnabled(boolean enabled) {
		setPanEnabled(enabled, enabled);
	}

	public void setZoomInLimitX(double limit) {
		this.zoomInLimitX = limit;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	/** top, left, bottom, right, in pixels */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}

	/**
	 * AChartEngine uses this as the touch radius for hitting a point. In this stub it is stored
	 * and never read, so a touch selects the nearest point at any distance.
	 */
	public void setSelectableBuffer(int buffer) {
		this.selectableBuffer = buffer;
	}

	public void setShowLegend(boolean show) {
		this.showLegend = show;
	}

	public void setShowAxes(boolean show) {
		this.showAxes = show;
	}

	public void setShowLabels(boolean show) {
		this.showLabels = show;
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public float getPointSize() {
		return pointSize;
	}

	public int getXLabels() {
		return xLabels;
	}

	public String getXTitle() {
		return xTitle;
	}

	public String getYTitle() {
		return yTitle;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int[] getMargins() {
		return margins;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	/** NaN when not set: the view then takes the range from the data. */
	public double getXAxisMin() {
		return xAxisMin;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}
}
