/*
 * Plain stand-in for the chart library, written for this app's calls only.
 * Draws the background colour, if the renderer has one, and for each series of the dataset a
 * polyline in the colour of the renderer's series renderer at the same index. Points map over
 * the renderer's X and Y ranges where set, else over the data's own minimum and maximum.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * No touch zoom or pan here, unlike AChartEngine's GraphicalView, which handles them when the
 * renderer enables them.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Asks for a redraw; safe to call from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /**
     * Draws only the background and one line per series, with no axes, labels, grid, legend,
     * margins or point markers, unlike AChartEngine, whose chart draws these as the renderer sets
     * them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer.isBackgroundColorSet()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }

        XYSeries[] series = dataset.getSeries();
        double[] dataRange = dataRange(series);
        double minX = orElse(renderer.getXAxisMin(), dataRange[0]);
        double maxX = orElse(renderer.getXAxisMax(), dataRange[1]);
        double minY = orElse(renderer.getYAxisMin(), dataRange[2]);
        double maxY = orElse(renderer.getYAxisMax(), dataRange[3]);
        if (Double.isNaN(minX) || Double.isNaN(maxX) || Double.isNaN(minY) || Double.isNaN(maxY)) {
            return;
        }
        double spanX = maxX > minX ? maxX - minX : 1;
        double spanY = maxY > minY ? maxY - minY : 1;
        float width = getWidth();
        float height = getHeight();

        for (int i = 0; i < series.length; i++) {
            SimpleSeriesRenderer seriesRenderer = rendererAt(i);
            if (seriesRenderer == null) {
                continue;
            }
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer instanceof XYSeriesRenderer
                    ? ((XYSeriesRenderer) seriesRenderer).getLineWidth() : 1f);

            path.reset();
            synchronized (series[i]) {
                int count = series[i].getItemCount();
                for (int j = 0; j < count; j++) {
                    float x = (float) ((series[i].getX(j) - minX) / spanX * width);
                    float y = (float) (height - (series[i].getY(j) - minY) / spanY * height);
                    if (j == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
            }
            canvas.drawPath(path, paint);
        }
    }

    private SimpleSeriesRenderer rendererAt(int index) {
        synchronized (renderer) {
            return index < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(index) : null;
        }
    }

    /** Minimum x, maximum x, minimum y and maximum y over all series; NaN where there is no point. */
    private static double[] dataRange(XYSeries[] series) {
        double[] range = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
        for (XYSeries item : series) {
            synchronized (item) {
                if (item.getItemCount() == 0) {
                    continue;
                }
                range[0] = min(range[0], item.getMinX());
                range[1] = max(range[1], item.getMaxX());
                range[2] = min(range[2], item.getMinY());
                range[3] = max(range[3], item.getMaxY());
            }
        }
        return range;
    }

    private static double orElse(double value, double fallback) {
        return Double.isNaN(value) ? fallback : value;
    }

    private static double min(double a, double b) {
        return Double.isNaN(a) ? b : Math.min(a, b);
    }

    private static double max(double a, double b) {
        return Double.isNaN(a) ? b : Math.max(a, b);
    }
}
