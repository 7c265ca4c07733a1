/*
 * Plain stand-in for the chart library, written for this app's calls only.
 * How the whole chart looks: one series renderer per series, the visible X and Y ranges and
 * the background colour. The other setters only store their value; nothing draws from them.
 * An axis bound is unset while it is NaN, and the view then uses the data's own bound.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

    private volatile double xAxisMin = Double.NaN;
    private volatile double xAxisMax = Double.NaN;
    private volatile double yAxisMin = Double.NaN;
    private volatile double yAxisMax = Double.NaN;

    private volatile boolean backgroundColorSet = false;
    private volatile int backgroundColor;

    private float axisTitleTextSize;
    private float chartTitleTextSize;
    private float labelsTextSize;
    private float legendTextSize;
    private float pointSize;
    private boolean showAxes;
    private boolean showGrid;
    private boolean showLegend;
    private boolean fitLegend;
    private boolean antialiasing;
    private int marginsColor;
    private int gridColor;
    private int yLabelsPadding;
    private int[] margins;
    private boolean zoomXEnabled;
    private boolean zoomYEnabled;
    private boolean panXEnabled;
    private boolean panYEnabled;

    public synchronized void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public synchronized void removeAllRenderers() {
        renderers.clear();
    }

    public synchronized int getSeriesRendererCount() {
        return renderers.size();
    }

    public synchronized SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    /**
     * Setting the colour also switches the background on here, unlike AChartEngine, where the
     * colour is drawn only after setApplyBackgroundColor(true).
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundColorSet = true;
    }

    public boolean isBackgroundColorSet() {
        return backgroundColorSet;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setShowAxes(boolean show) {
        showAxes = show;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setFitLegend(boolean fit) {
        fitLegend = fit;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setYLabelsPadding(int padding) {
        yLabelsPadding = padding;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomXEnabled = x;
        zoomYEnabled = y;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }
}
