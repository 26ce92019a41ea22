// Stand-in for AChartEngine's GraphicalView (the library is not served): an android View that draws the
// dataset as a plain line chart with the renderer's settings, and keeps the selected point (the one nearest
// the last touch, or the one set by setSeriesSelection). It neither zooms nor pans: the zoom flags are kept only.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every draw, touch and date-level query first reruns computeFrame, which rebuilds the plot
 * rectangle and shown ranges from the current size, margins and data, so the pixel mapping is
 * never stale. onDraw draws the background, axes, labels and series in that order. A touch down or
 * up picks the nearest point, and lifting the finger also reports the date level to the callback.
 * Unlike AChartEngine, a touch selects the nearest point of any series however far away it is,
 * with no selectableBuffer limit.
 */
public class GraphicalView extends View {
	public static boolean mZoomInEnable = true;
	public static boolean mZoomOutEnable = true;

	private static final double DAY = 24d * 60 * 60 * 1000;
	private static final int Y_LABELS = 5;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String format;
	private final TimeChart.DateChangeCallback callback;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DecimalFormat valueFormat = new DecimalFormat("0.##");

	private SeriesSelection selection;

	// the frame of the last layout: plot rectangle in pixels and the ranges shown
	private float left, top, right, bottom;
	private double minX, maxX, minY, maxY;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String format, TimeChart.DateChangeCallback callback) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = format;
		this.callback = callback;
	}

	/** Selects the point of that index in the first series; no selection when there is no such point. */
	public void setSeriesSelection(int pointIndex) {
		selection = null;
		if (dataset.getSeriesCount() > 0) {
			TimeSeries series = dataset.getSeriesAt(0);
			if (pointIndex >= 0 && pointIndex < series.getItemCount()) {
				selection = new SeriesSelection(0, pointIndex, series.getX(pointIndex),
						series.getY(pointIndex));
			}
		}
	}

	/** The selected point, or null when none. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		// AChartEngine works this out from the last touch and gives null when the touch misses
		// every point. Here it is whatever setSeriesSelection or the last touch stored, so it is
		// null only before any selection or when the dataset has no points.
		return selection;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			SeriesSelection nearest = nearestPoint(event.getX(), event.getY());
			if (nearest != null) {
				selection = nearest;
				invalidate();
			}
			if (action == MotionEvent.ACTION_UP && callback != null) {
				callback.dateChangeCallback(dateLevel());
			}
		}
		// lets View deliver the click to the OnClickListener; the chart takes the whole gesture
		super.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computeFrame();
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getMarginsColor());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		if (renderer.isShowAxes()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setColor(renderer.getAxesColor());
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}
		if (renderer.isShowLabels()) {
			drawLabels(canvas);
		}
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeriesRenderer r = s < renderer.getSeriesRendererCount()
					? renderer.getSeriesRendererAt(s) : new XYSeriesRenderer();
			drawSeries(canvas, s, dataset.getSeriesAt(s), r);
		}
	}

	private void drawSeries(Canvas canvas, int seriesIndex, TimeSeries series, XYSeriesRenderer r) {
		int count = series.getItemCount();
		if (count == 0) {
			return;
		}
		Path line = new Path();
		for (int i = 0; i < count; i++) {
			float px = toPixelX(series.getX(i));
			float py = toPixelY(series.getY(i));
			if (i == 0) {
				line.moveTo(px, py);
			} else {
				line.lineTo(px, py);
			}
		}
		if (r.isFillBelowLine()) {
			Path fill = new Path(line);
			fill.lineTo(toPixelX(series.getX(count - 1)), bottom);
			fill.lineTo(toPixelX(series.getX(0)), bottom);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(r.getFillBelowLineColor());
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r.getLineWidth());
		paint.setColor(r.getColor());
		canvas.drawPath(line, paint);

		float radius = renderer.getPointSize();
		for (int i = 0; i < count; i++) {
			float px = toPixelX(series.getX(i));
			float py = toPixelY(series.getY(i));
			paint.setColor(r.getColor());
			if (r.getPointStyle() != null) {
				paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				canvas.drawCircle(px, py, radius, paint);
			}
			if (selection != null && selection.getSeriesIndex() == seriesIndex
					&& selection.getPointIndex() == i) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				canvas.drawCircle(px, py, radius * 2, paint);
			}
			if (r.isDisplayChartValues()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(r.getChartValuesTextSize());
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(valueFormat.format(series.getY(i)), px, py - radius * 2 - 2, paint);
			}
		}
	}

	private void drawLabels(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(renderer.getLabelsTextSize());

		SimpleDateFormat dateFormat = new SimpleDateFormat(format != null ? format : defaultFormat(),
				Locale.getDefault());
		paint.setTextAlign(renderer.getXLabelsAlign());
		int xLabels = Math.max(renderer.getXLabels(), 1);
		for (int i = 0; i <= xLabels; i++) {
			double x = minX + (maxX - minX) * i / xLabels;
			canvas.drawText(dateFormat.format(new Date((long) x)), toPixelX(x), bottom - 4, paint);
		}
		paint.setTextAlign(renderer.getYLabelsAlign());
		for (int i = 0; i <= Y_LABELS; i++) {
			double y = minY + (maxY - minY) * i / Y_LABELS;
			canvas.drawText(valueFormat.format(y), left - 2, toPixelY(y), paint);
		}

		paint.setTextSize(renderer.getAxisTitleTextSize());
		if (renderer.getXTitle() != null && renderer.getXTitle().length() > 0) {
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(renderer.getXTitle(), (left + right) / 2, getHeight() - 2, paint);
		}
		if (renderer.getYTitle() != null && renderer.getYTitle().length() > 0) {
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(renderer.getYTitle(), left + 4, top + renderer.getAxisTitleTextSize(), paint);
		}
	}

	private String defaultFormat() {
		double span = maxX - minX;
		if (span <= 2 * DAY) {
			return "HH:mm";
		} else if (span <= 366 * DAY) {
			return "MM-dd";
		}
		return "yyyy-MM";
	}

	/** 0 a day or less shown, 1 a week, 2 a month, 3 three months, 4 a year, 5 more. */
	private int dateLevel() {
		computeFrame();
		double span = maxX - minX;
		if (span <= DAY) {
			return 0;
		} else if (span <= 7 * DAY) {
			return 1;
		} else if (span <= 31 * DAY) {
			return 2;
		} else if (span <= 92 * DAY) {
			return 3;
		} else if (span <= 366 * DAY) {
			return 4;
		}
		return 5;
	}

	/**
	 * Pixel distance, squared, over all series. An empty dataset gives null and leaves the old
	 * selection in place.
	 */
	private SeriesSelection nearestPoint(float x, float y) {
		computeFrame();
		SeriesSelection nearest = null;
		double best = Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double dx = toPixelX(series.getX(i)) - x;
				double dy = toPixelY(series.getY(i)) - y;
				double d = dx * dx + dy * dy;
				if (d < best) {
					best = d;
					nearest = new SeriesSelection(s, i, series.getX(i), series.getY(i));
				}
			}
		}
		return nearest;
	}

	/** The plot rectangle from the margins (top, left, bottom, right) and the ranges: the renderer's where set, else the data's. */
	private void computeFrame() {
		int[] m = renderer.getMargins();
		top = m != null && m.length > 0 ? m[0] : 0;
		left = m != null && m.length > 1 ? m[1] : 0;
		bottom = getHeight() - (m != null && m.length > 2 ? m[2] : 0);
		right = getWidth() - (m != null && m.length > 3 ? m[3] : 0);

		double dataMinX = Double.NaN, dataMaxX = Double.NaN, dataMinY = Double.NaN, dataMaxY = Double.NaN;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double px = series.getX(i);
				double py = series.getY(i);
				dataMinX = Double.isNaN(dataMinX) ? px : Math.min(dataMinX, px);
				dataMaxX = Double.isNaN(dataMaxX) ? px : Math.max(dataMaxX, px);
				dataMinY = Double.isNaN(dataMinY) ? py : Math.min(dataMinY, py);
				dataMaxY = Double.isNaN(dataMaxY) ? py : Math.max(dataMaxY, py);
			}
		}
		minX = pick(renderer.getXAxisMin(), dataMinX, 0);
		maxX = pick(renderer.getXAxisMax(), dataMaxX, 1);
		minY = pick(renderer.getYAxisMin(), dataMinY, 0);
		maxY = pick(renderer.getYAxisMax(), dataMaxY, 1);
		if (maxX <= minX) {
			minX -= 1;
			maxX = minX + 2;
		}
		if (maxY <= minY) {
			minY -= 1;
			maxY = minY + 2;
		}
	}

	private static double pick(double set, double data, double none) {
		if (!Double.isNaN(set)) {
			return set;
		}
		return Double.isNaN(data) ? none : data;
	}

	private float toPixelX(double x) {
		return (float) (left + (x - minX) / (maxX - minX) * (right - left));
	}

	private float toPixelY(double y) {
		return (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
	}
}
