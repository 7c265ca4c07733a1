/*
 * Singleton that builds and drives an AChartEngine time chart of received data frames. initialize
 * creates a series renderer and an empty TimeSeries for each CGraphElement, both at the element's
 * index in list_series, plus the chart view. updateRxData then adds a point to each series for
 * every frame, converting sensor readings to Fahrenheit when the session setting asks for it, and
 * slides the x-axis window to follow the current time. The zoom and move methods resize or shift
 * that window. setRenderer swaps in a new element list and reuses the series whose names match.
 * initialize must run first, because renderer, dataset and chart_view start as null.
 */
package com.lge.refsvc.item;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lge.refsvc.R;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CGraphManager {

    private static CGraphManager current = null;
    /**
     * Static and overwritten on every getInstance call, even when the instance already exists, so
     * resources and session settings come from the most recent caller's context.
     */
    private static Context context;
    public long LOG_SPL_TIME;
    public long MAX_LOG_COUNT = 2000;
    /**
     * Times are in milliseconds: SAMPLING_TIME is one second, MIN_TIME_GAP ten minutes and
     * MAX_TIME_GAP 1800000 × 10 = 18,000,000 ms, which is five hours.
     */
    public long SAMPLING_TIME = 1000;
    public long MIN_TIME_GAP = 600000;
    public long MAX_TIME_GAP = 1800000 * 10;
    public boolean Initialized = false;
    /**
     * Fallback series colours, used when an element carries no colour of its own.
     */
    public int[] series_colors = new int[]{Color.RED, 0xff006400, 0xff0000ff, 0xffdc143c, 0xff00ff00,
            0xff1e90ff, 0xff4b0082, 0xff32cd32, 0xff483d8b, Color.BLACK};
    private List<CGraphElement> list_series;
    private XYMultipleSeriesRenderer renderer = null;
    private XYMultipleSeriesDataset dataset = null;
    private GraphicalView chart_view = null;
    private XMessageHandler handler = null;
    /**
     * While this is true, updateRxData still adds points but skips the window slide and the
     * repaint, so updates between CRITICAL_SECTION_START and CRITICAL_SECTION_END appear only
     * after RefreshChart or a later update. It is a plain flag, not a lock.
     */
    private boolean critical_section = false;

    public static CGraphManager getInstance(Context args_context) {

        context = args_context;
        if (current == null) {
            current = new CGraphManager();
        }
        return current;
    }

    public void CRITICAL_SECTION_START() {
        critical_section = true;
    }

    public void CRITICAL_SECTION_END() {
        critical_section = false;
    }

    /**
     * Replaces any earlier chart state. The first window runs from now to ten minutes ahead, and
     * the series stay empty until initGraphData or setData fill them.
     */
    public void initialize(List<CGraphElement> list_series, List<Date> list_date, List<byte[]> list_data) {
        this.list_series = list_series;

        renderer = generateRenderer(list_series);
        dataset = generateDataset(list_series, list_date, list_data);
        chart_view = ChartFactory.getTimeChartView(context, dataset, renderer, "HH:mm:ss");

        handler = new XMessageHandler();
        renderer.setXAxisMin(System.currentTimeMillis());
        renderer.setXAxisMax(System.currentTimeMillis() + 600000);

        Initialized = true;
    }

    public int getColor(int color) {
        try {
            // The alpha byte is masked off and the colour is parsed back from "#RRGGBB", so the
            // result is opaque: 0x80FF0000 becomes "#FF0000" and then 0xFFFF0000.
            String hexColor = String.format("#%06X", (0xFFFFFF & color));
            return Color.parseColor(hexColor);
        } catch (Exception e) {
            DebugLog.e(e);
            return Color.WHITE;
        }
    }

    public GraphicalView getGraphicalView() {

        return chart_view;

    }


    public void zoomIn() {
        long axisX_min = (long) renderer.getXAxisMin();
        long axisX_max = (long) renderer.getXAxisMax();
        long len = axisX_max - axisX_min;
        // Removing a quarter of the width from each side halves the window around its centre, so
        // 20 minutes becomes the middle 10.
        long fourth = len / 4;

        axisX_max -= fourth;
        axisX_min += fourth;

        /* Zoom Limit */
        if (MIN_TIME_GAP >= len) {
            // The limit is checked against the width before zooming: a 12-minute window still
            // halves to 6 minutes, while one of 10 minutes or less is left unchanged.
            return;
        }

        renderer.setXAxisMax(axisX_max);
        renderer.setXAxisMin(axisX_min);

        chart_view.repaint();
    }

    public void zoomOut() {
        long axisX_min = (long) renderer.getXAxisMin();
        long axisX_max = (long) renderer.getXAxisMax();
        long len = axisX_max - axisX_min;

        // Only the right edge moves, by twice the width, so the window triples: 10 minutes becomes
        // 30, with the left edge fixed.
        axisX_max += (len * 2);

        /* Zoom Limit */
        if (MAX_TIME_GAP <= len) {
            // Widening is refused once the current window is five hours or more, while a 4-hour
            // window can still grow to 12 hours.
            return;
        }

        renderer.setXAxisMax(axisX_max);
        renderer.setXAxisMin(axisX_min);

        chart_view.repaint();
    }

    public void ZoomFull() {
        // Only the first series sets the range; updateRxData gives every series the same
        // timestamps.
        XYSeries current_series = dataset.getSeriesAt(0);

        renderer.setXAxisMax(current_series.getMaxX());
        renderer.setXAxisMin(current_series.getMinX());

        chart_view.repaint();
    }

    public void MovePre() {
        long dataMin = (long) (dataset.getSeriesAt(0).getMinX());
        long axisX_min = (long) renderer.getXAxisMin();
        long axisX_max = (long) renderer.getXAxisMax();
        long len = axisX_max - axisX_min;

        axisX_max -= len;
        axisX_min -= len;

        // Steps back one full width, clamped at the first series' earliest point. With data from
        // 100, the window 150–250 would move to 50–150, and is clamped to 100–200 with its width
        // kept.
        if (axisX_min < dataMin) {
            axisX_max = dataMin + len;
            axisX_min = dataMin;
        }

        renderer.setXAxisMax(axisX_max);
        renderer.setXAxisMin(axisX_min);

        chart_view.repaint();
    }

    public void MoveNext() {
        long dataMax = (long) (dataset.getSeriesAt(0).getMaxX());
        long axisX_min = (long) renderer.getXAxisMin();
        long axisX_max = (long) renderer.getXAxisMax();
        long len = axisX_max - axisX_min;

        axisX_max += len;
        axisX_min += len;

        // Mirrors MovePre: a window that would run past the latest point is pulled back to end on
        // it, with its width kept.
        if (axisX_max > dataMax) {
            axisX_min = dataMax - len;
            axisX_max = dataMax;
        }

        renderer.setXAxisMax(axisX_max);
        renderer.setXAxisMin(axisX_min);

        chart_view.repaint();
    }

    /**
     * Synchronized on the manager, so a replayed frame from DrawSeriesAsyncTask and a live frame
     * cannot interleave. Each frame adds at most one point to each series, and all those points
     * share one date.
     */
    public synchronized void updateRxData(byte[] data, Date date) {

        for (int i = 0; i < list_series.size(); i++) {

            // A failure on one series, such as a value that is not a number, is logged and skips
            // only that series' point for this frame.
            try {
                CGraphElement element = list_series.get(i);
                XYSeries current_series = dataset.getSeriesAt(i);

                // A null date is replaced with the current time on the first series, and that same
                // date is reused for the others.
                if (date == null) {
                    date = new Date(System.currentTimeMillis());
                }

                String str_data = element.GetValue(data, context);

                double dat_dble = Double.parseDouble(str_data);

                if (element.ElementType.equals("PTC_TYPE_SENSOR")) {
                    SessionManager session = new SessionManager(context);
                    String temp_type = session.getTemperature();

                    // A temperature setting of "false" selects Fahrenheit, so 21.3 °C becomes
                    // 70.34 and is rounded by "#.#" to 70.3. Locale.US keeps the decimal separator
                    // a '.', which Double.parseDouble needs.
                    if (temp_type.equals("false")) {
                        DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                        dat_dble = (dat_dble * 1.8) + 32;
                        dat_dble = Double.parseDouble(format.format(dat_dble));
                    }
                }

                ((TimeSeries) current_series).add(
                        date,
                        dat_dble
                );
            } catch (Exception e) {
                DebugLog.e(e);
            }


        }

        // When the flag is set, the new points are already in the dataset, but the view shows them
        // only after RefreshChart or a later update.
        if (!critical_section) {
            update_chartview();
            chart_view.repaint();
        }
    }

    public void RefreshChart() {
        update_chartview();
        chart_view.repaint();
    }

    /**
     * Keeps the window on live data. When the current time has passed the right edge, and ending
     * the window at the current time moves its left edge forward by at most 2000 ms, the window
     * slides and keeps its width.
     */
    private void update_chartview() {
        long axisX_min = (long) renderer.getXAxisMin();
        long axisX_max = (long) renderer.getXAxisMax();
        long len = axisX_max - axisX_min;

        long curTime = System.currentTimeMillis();
        long new_axisX_min = curTime - len;

		/* This condition follow the Zoom interval */
        if ((curTime > axisX_max) && ((new_axisX_min - axisX_min) <= 2000)) {
            // For a window of 10:00:00–10:10:00 at 10:10:01, the step is 1000 ms, so the window
            // slides. After panning back an hour the step is far larger, and the window stays
            // where the user left it.
            renderer.setXAxisMax(curTime);
            renderer.setXAxisMin(new_axisX_min);
        }
    }

    public void SetXAxis(Date actual_start, Date actual_end) {
        // Resets the window to run from now to ten minutes ahead, as initialize does.
        renderer.setXAxisMin(System.currentTimeMillis());
        renderer.setXAxisMax(System.currentTimeMillis() + 600000);
    }

    private XYMultipleSeriesRenderer generateRenderer(List<CGraphElement> listSeries) {
        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer xyRenderer = null;
        // getDp returns its argument unchanged, so these are the raw pixel sizes of the dimension
        // resources.
        mRenderer.setAxisTitleTextSize(getDp(context.getResources().getDimensionPixelSize(R.dimen.text_size_ss)));

        mRenderer.setChartTitleTextSize(0);
        mRenderer.setLabelsTextSize(getDp(context.getResources().getDimensionPixelSize(R.dimen.text_size_ss)));
        mRenderer.setLegendTextSize(getDp(context.getResources().getDimensionPixelSize(R.dimen.text_size_s)));
        mRenderer.setPointSize(10);
        mRenderer.setShowAxes(true);
        mRenderer.setShowGrid(true);
        mRenderer.setShowLegend(true);
        mRenderer.setBackgroundColor(Color.WHITE);
        mRenderer.setMarginsColor(Color.WHITE);
        mRenderer.setZoomEnabled(true, true);
        mRenderer.setPanEnabled(true, true);
        mRenderer.setGridColor(Color.LTGRAY);
        mRenderer.setYLabelsPadding(30);
        mRenderer.setMargins(new int[]{getDp(context.getResources().getDimensionPixelSize(R.dimen.graph_margin_s)),
                getDp(context.getResources().getDimensionPixelSize(R.dimen.graph_margin_m)),
                getDp(context.getResources().getDimensionPixelSize(R.dimen.graph_margin_m)),
                getDp(context.getResources().getDimensionPixelSize(R.dimen.graph_margin_s))});
        mRenderer.setAntialiasing(true);
        SessionManager session = new SessionManager(context);
        // The Fahrenheit range -31..95 matches -35..35 °C.
        int yMin = -35;
        int yMax = 35;

        // The same session setting that drives the Fahrenheit conversion in updateRxData chooses
        // the y range here.
        String temp_type = session.getTemperature();

        if (temp_type.equals("false")) {
            yMin = -31;
            yMax = 95;
        }

        mRenderer.setYAxisMin(yMin);
        mRenderer.setYAxisMax(yMax);
        mRenderer.setFitLegend(true);

        mRenderer.removeAllRenderers();
        Random randomGenerator = new Random();

        // Renderer i belongs to element i, matching the series order of generateDataset. An empty
        // weight or distance is written back into the element so the CGraphElement getters can
        // parse it later.
        for (int i = 0; i < listSeries.size(); i++) {
            xyRenderer = new XYSeriesRenderer();

            CGraphElement el = listSeries.get(i);
            String color = el.ElementColor;

            String weight = el.ElementWeight;
            String distance = el.ElementDistance;

            if (color == null || color.equals("")) {
                // nextInt(9) picks only from the first nine entries. The pick is kept in the
                // element, so the graph menu and the value list show the colour drawn.
                int picked = series_colors[randomGenerator.nextInt(9)];
                el.ElementColor = String.valueOf(picked);
                xyRenderer.setColor(picked);
            } else {
                xyRenderer.setColor(Integer
                        .parseInt(color));
            }

            xyRenderer.setLineWidth(4.0f);
            if (weight == null || weight.equals("")) {
                el.ElementWeight = "1";
            }
            if (distance == null || distance.equals("")) {
                el.ElementDistance = "0";
            }
            mRenderer.addSeriesRenderer(xyRenderer);
        }

        return mRenderer;
    }

    private XYMultipleSeriesDataset generateDataset(List<CGraphElement> listSeries, List<Date> listTS, List<byte[]> listData) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        TimeSeries serie = null;
        dataset.clear();
        CGraphElement element = null;

        for (int i = 0; i < listSeries.size(); i++) {
            element = listSeries.get(i);
            // The series title is the element name, which setRenderer later matches when it reuses
            // a series.
            serie = new TimeSeries(element.ElementName);
            dataset.addSeries(serie);

        }

        return dataset;
    }

    /**
     * Rebuilds the chart for a new element list and keeps the data already drawn. It sets the
     * current series and renderers aside by index and clears both collections. Each new element
     * then either takes back the series whose title equals its name, with its points and renderer,
     * or gets a new renderer and a series loaded by setData. Series whose names are not in the new
     * list are dropped.
     */
    public void setRenderer(List<CGraphElement> listSeries, List<Date> listDate, List<byte[]> listData) {
        this.list_series = listSeries;

        List<XYSeries> tempSeries = new ArrayList<XYSeries>();
        List<SimpleSeriesRenderer> tempRenderers = new ArrayList<SimpleSeriesRenderer>();
        SimpleSeriesRenderer renderer;
        int i = 0;
        for (i = 0; i < dataset.getSeriesCount(); i++) {
            tempSeries.add(dataset.getSeriesAt(i));
            tempRenderers.add(this.renderer.getSeriesRendererAt(i));
        }

        this.renderer.removeAllRenderers();
        dataset.clear();

        for (i = 0; i < listSeries.size(); i++) {
            CGraphElement el = listSeries.get(i);
            boolean existElement = false;
            String dataElement = el.ElementName;
            XYSeries tSerie = null;
            for (int j = 0; j < tempSeries.size(); j++) {
                tSerie = tempSeries.get(j);
                // The first old series with a matching title is taken, and only its colour is set
                // again; its line width and other renderer settings stay as they were.
                if (tSerie.getTitle().equals(dataElement)) {
                    renderer = tempRenderers.get(j);
                    String colorStr = el.ElementColor;
                    String distanceStr = el.ElementDistance;
                    String weightStr = el.ElementWeight;

                    // Color
                    if (colorStr == null || colorStr.equals("")) {
                        // The fallback colour is chosen by list position, not taken at random; the
                        // ten colours repeat past the tenth element.
                        renderer.setColor(series_colors[i % series_colors.length]);
                    } else {
                        renderer.setColor(Integer.parseInt(colorStr));
                    }
                    // Distance
                    if (distanceStr == null || distanceStr.equals("")) {
                        el.ElementDistance = "0";
                    }

                    // Weight
                    if (weightStr == null || weightStr.equals("")) {
                        el.ElementWeight = "1";
                    }

                    // The renderer and the series are added in the same step, so index i stays
                    // paired in both collections.
                    this.renderer.addSeriesRenderer(renderer);
                    dataset.addSeries(tSerie);
                    existElement = true;
                    break;
                }
            }

            if (!existElement) {
                String colorStr = el.ElementColor;
                String distanceStr = el.ElementDistance;
                String weightStr = el.ElementWeight;

                XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
                // Color
                if (colorStr == null || colorStr.equals("")) {
                    xyRenderer.setColor(series_colors[i % series_colors.length]);
                } else {
                    xyRenderer.setColor(Integer.parseInt(colorStr));
                }
                // Distance
                if (distanceStr == null || distanceStr.equals("")) {
                    el.ElementDistance = "0";
                }

                // Weight
                if (weightStr == null || weightStr.equals("")) {
                    el.ElementWeight = "1";
                }

                xyRenderer.setLineWidth(4.0f);

                this.renderer.addSeriesRenderer(xyRenderer);
                TimeSeries serie = new TimeSeries(el.ElementName);
                // listDate and listData are read only for elements that have no series yet.
                setData(el, serie, listDate, listData);
                dataset.addSeries(serie);
            }
        }
    }

    private long get_axisX_gap() {


        long axisX_max = (long) renderer.getXAxisMax();
        long axisX_min = (long) renderer.getXAxisMin();

        // Gives the window width in seconds, which is then divided by MAX_LOG_COUNT into
        // LOG_SPL_TIME with integer division: a 10-minute window gives 600, and 600 / 2000 = 0.
        long ret = (axisX_max - axisX_min) / SAMPLING_TIME;

        LOG_SPL_TIME = ret / MAX_LOG_COUNT;

        return ret;
    }

    private boolean is_inner_cur_axisX() {


        if (0 == dataset.getSeries().length) {
            return false;
        }

        long axisX_max = (long) renderer.getXAxisMax();
        long axisX_min = (long) renderer.getXAxisMin();

        // True only when the first series' latest x lies strictly inside the window; a point
        // exactly on an edge counts as outside.
        long dataSet_lastPos = (long) dataset.getSeriesAt(0).getMaxX();

        if ((dataSet_lastPos > axisX_min) && (dataSet_lastPos < axisX_max)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * list_date and list_data are paired by index, and list_data must hold at least as many
     * entries. The first unparsable value stops the load, and points added before it are kept.
     * Sensor values are converted as updateRxData converts them. DebugLog is switched off globally
     * for the load and back on in both paths.
     */
    public void setData(CGraphElement element, TimeSeries serie, List<Date> list_date, List<byte[]> list_data) {
        try {
            DebugLog.DEBUG_LOG_ENABLE = false;
            // Clearing first makes a reload replace the series' points instead of adding to them.
            serie.clear();
            // The setting and the format are the same for every point of the series.
            boolean fahrenheit = element.ElementType.equals("PTC_TYPE_SENSOR") && new SessionManager(context).getTemperature().equals("false");
            DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

            int data_size = list_date.size();
            for (int j = 0; j < data_size; j++) {
                byte[] data = list_data.get(j);
                String str_data = element.GetValue(data, context);

                double dbl_data = Double.parseDouble(str_data);
                if (fahrenheit) {
                    dbl_data = Double.parseDouble(format.format((dbl_data * 1.8) + 32));
                }

                serie.add(list_date.get(j), dbl_data);

            }
            DebugLog.DEBUG_LOG_ENABLE = true;
        } catch (Exception e) {
            DebugLog.DEBUG_LOG_ENABLE = true;
            DebugLog.e(e);
        }
    }

    /**
     * The lists go to the task as dates first and data second, the reverse of this method's
     * parameter order, which is how doInBackground reads them.
     */
    public void initGraphData(List<byte[]> list_data, List<Date> list_date) {
        (new DrawSeriesAsyncTask()).execute(list_date, list_data);

    }

    private int getDp(int size) {
        return size;
    }

    public class DrawSeriesAsyncTask extends
            AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected synchronized Object doInBackground(Object... params) {
            try {
                List<Date> list_date = (List<Date>) params[0];
                List<byte[]> list_data = (List<byte[]>) params[1];

                // Frames are fed from the last index to the first, each through updateRxData with
                // its own date.
                for (int i = list_date.size() - 1; i >= 0; i--) {

                    // onProgressUpdate is called directly rather than through publishProgress, so
                    // updateRxData and the repaint run on the background thread.
                    onProgressUpdate(list_data.get(i), list_date.get(i));

                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected synchronized void onProgressUpdate(Object... params) {
            super.onProgressUpdate(params);

            // Logging is switched off around each replayed point; updateRxData catches its own
            // per-series errors before the flag is turned back on.
            DebugLog.DEBUG_LOG_ENABLE = false;
            updateRxData((byte[]) params[0], (Date) params[1]);
            DebugLog.DEBUG_LOG_ENABLE = true;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Repaints the chart on any message it receives; initialize creates the instance.
     */
    class XMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            chart_view.repaint();
        }
    }
}
