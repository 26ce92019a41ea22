// Stand-in for AChartEngine's ChartFactory (the library is not served): builds the time chart view of the
// changed library's call, a GraphicalView that draws the dataset as a plain line chart.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/**
	 * isWeight: the chart shows weights (the changed library labelled them in XYChart.weightType's unit;
	 * the stand-in draws the values as given). format: SimpleDateFormat pattern of the time labels, or null
	 * for one chosen by the span shown. callback: told the date level on each touch, may be null.
	 */
	public static GraphicalView getTimeChartView(Context context, boolean isWeight,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format,
			TimeChart.DateChangeCallback callback) {
		return new GraphicalView(context, dataset, renderer, format, callback);
	}
}
