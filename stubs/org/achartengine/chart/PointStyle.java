// Stand-in for AChartEngine's PointStyle (the library is not served): the point marks the app asks for.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
