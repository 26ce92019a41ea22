// Stand-in for AChartEngine's TimeChart (the library is not served): only the callback of the changed
// library, told the date level (0 a day ... 5 more than a year) of the span the chart shows.
package org.achartengine.chart;

public class TimeChart {

	public interface DateChangeCallback {
		void dateChangeCallback(int level);
	}
}
