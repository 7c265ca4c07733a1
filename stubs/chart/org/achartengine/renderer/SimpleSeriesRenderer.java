/*
 * Plain stand-in for the chart library, written for this app's calls only.
 * How one series looks: its line colour.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private volatile int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
