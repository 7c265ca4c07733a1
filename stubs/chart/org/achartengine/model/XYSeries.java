/*
 * Plain stand-in for the chart library, written for this app's calls only.
 * A titled list of (x, y) points. Frames arrive on worker threads while the view draws on
 * the UI thread, so every method locks the series; a reader that needs several calls to agree
 * (count, then each point) holds the series' own lock around them.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Protected here, so only subclasses and this package can add points, whereas AChartEngine's
     * XYSeries.add(double, double) is public.
     */
    protected synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public synchronized void clear() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    /** Smallest x, or NaN when the series is empty. */
    public synchronized double getMinX() {
        return extreme(0, true);
    }

    /** Largest x, or NaN when the series is empty. */
    public synchronized double getMaxX() {
        return extreme(0, false);
    }

    /** Smallest y, or NaN when the series is empty. */
    public synchronized double getMinY() {
        return extreme(1, true);
    }

    /** Largest y, or NaN when the series is empty. */
    public synchronized double getMaxY() {
        return extreme(1, false);
    }

    private double extreme(int axis, boolean min) {
        double result = Double.NaN;
        for (double[] point : points) {
            double value = point[axis];
            if (Double.isNaN(result) || (min ? value < result : value > result)) {
                result = value;
            }
        }
        return result;
    }
}
