// Stand-in for AChartEngine's XYChart (the library is not served): only the shared weight unit the
// changed library carried (1 kg, 2 lb, 3 and 4 st:lb, 5 lb:oz), set by the chart screens and read back by them.
package org.achartengine.chart;

public class XYChart {
	public static int weightType = 1;
}
