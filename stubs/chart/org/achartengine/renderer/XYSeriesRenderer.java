/*
 * Plain stand-in for the chart library, written for this app's calls only.
 * How one line series looks: its colour and the width of its line.
 */
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private volatile float lineWidth = 1f;

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
