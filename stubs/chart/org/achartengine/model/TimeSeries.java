/*
 * Plain stand-in for the chart library, written for this app's calls only.
 * A series whose x values are times, kept as milliseconds since the epoch.
 */
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    public void add(Date x, double y) {
        add((double) x.getTime(), y);
    }
}
