// Stand-in for AChartEngine's TimeSeries (the library is not served): keeps its title and its
// (time, value) points in the order they are added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
	private final String title;
	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public synchronized void add(Date x, double value) {
		xs.add((double) x.getTime());
		ys.add(value);
	}

	public synchronized int getItemCount() {
		return xs.size();
	}

	/** The point's time in milliseconds. */
	public synchronized double getX(int index) {
		return xs.get(index);
	}

	public synchronized double getY(int index) {
		return ys.get(index);
	}
}
