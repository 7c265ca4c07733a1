/*
 * Plain stand-in for the chart library, written for this app's calls only.
 * Builds the view that draws a time chart.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    private ChartFactory() {
    }

    /** The format is for time labels, which this stand-in does not draw, so it is not kept. */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        // No check that dataset and renderer are non-null with equal series counts, unlike
        // AChartEngine, which throws IllegalArgumentException.
        return new GraphicalView(context, dataset, renderer);
    }
}
