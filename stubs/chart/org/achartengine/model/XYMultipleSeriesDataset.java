/*
 * Plain stand-in for the chart library, written for this app's calls only.
 * An ordered list of series; the series at index i is drawn with the renderer's series
 * renderer at the same index.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries item) {
        series.add(item);
    }

    public synchronized void clear() {
        series.clear();
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    /** A copy of the current list, safe to walk while other threads change the dataset. */
    public synchronized XYSeries[] getSeries() {
        return series.toArray(new XYSeries[series.size()]);
    }
}
