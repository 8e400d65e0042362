/*
 * Draws one stacked bar per row in a supplied BarChart: row i becomes a bar at x = i, and its
 * segments are that row's response counts, one per column label. Each constructor copies the
 * lists; the first also loads the default palette. setBarChart then sets up the description,
 * legend, touch and axes, and calls addBarData to build a single stacked data set and redraw. Bar
 * positions and x-axis labels share row indexes, and segment colors come from the first n entries
 * of optionColors, where n is the number of column labels. Each method logs and swallows its own
 * exceptions.
 */
package com.zoho.survey.util.MpAndroidChart;

import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.zoho.survey.R;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.custom.CircularArrayList;

import java.util.ArrayList;

public class CustomStackedBarChart {

    /**
     * The chart receives these values once, during construction; the unset booleans default to
     * false, so drag, zoom, grid background and highlighting are off.
     */
    boolean isDrawGridBackgroundEnabled;
    boolean isDragEnabled;
    boolean is_BarDataSet_HighlightEnabled;
    boolean isPinchZoomEnabled;
    boolean isDoubleTapToZoomEnabled;
    boolean isLegendWordWrapEnabled = true;
    String descriptionText = "";
    String noDataText = "";
    boolean isLegendEnabled = false;
    /**
     * Highlight alpha uses the 0 to 255 scale, so 30 gives a faint overlay.
     */
    int barDataSetHighLightAlpha = 30;
    float dy = 0f;

    CircularArrayList<Integer> optionColors = new CircularArrayList<Integer>();
    BarChart barChart;
    Context context;

    private ArrayList<String> xDataRowNames = new ArrayList<String>();
    private ArrayList<String> stackLabelColNames = new ArrayList<String>();
    /**
     * The outer list holds rows and each inner list holds that row's count per column, e.g.
     * [[3,5],[1,0]] for two questions with two options.
     */
    ArrayList<ArrayList<Float>> yDataResponseCount = new ArrayList<ArrayList<Float>>();
    private ArrayList<ArrayList<String>> yDataPercentCount = new ArrayList<ArrayList<String>>();

    /*
        xDataRowNames = list of questions
        stackLabelColNames = list of options
        yDataResponseCount = list of response count
        yDataPercentCount = list of percent count
    */
    public CustomStackedBarChart(Context context, BarChart barChart, ArrayList<String> xDataRowNames, ArrayList<String> stackLabelColNames, ArrayList<ArrayList<Float>> yDataResponseCount, ArrayList<ArrayList<String>> yDataPercentCount) {
        // The copies are shallow: the outer lists are new, but the inner row lists are still the
        // caller's. Colors must be loaded before setBarChart, because addBarData reads them.
        try{
            this.barChart = barChart;
            this.context = context;
            this.xDataRowNames = new ArrayList<String>(xDataRowNames);
            this.stackLabelColNames = new ArrayList<String>(stackLabelColNames);
            this.yDataResponseCount = new ArrayList<ArrayList<Float>>(yDataResponseCount);
            this.yDataPercentCount = new ArrayList<ArrayList<String>>(yDataPercentCount);
            setBarChartColors();
            setBarChart();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /*
        xDataRowNames = list of questions
        stackLabelColNames = list of options
        yDataResponseCount = list of response count
        yDataPercentCount = list of percent count
        optionColors = array list of color codes of the respective options
    */
    public CustomStackedBarChart(Context context, BarChart barChart, ArrayList<String> xDataRowNames, ArrayList<String> stackLabelColNames, ArrayList<ArrayList<Float>> yDataResponseCount, ArrayList<ArrayList<String>> yDataPercentCount, CircularArrayList<Integer> optionColors) {
        try{
            this.barChart = barChart;
            this.context = context;
            this.xDataRowNames = new ArrayList<String>(xDataRowNames);
            this.stackLabelColNames = new ArrayList<String>(stackLabelColNames);
            this.yDataResponseCount = new ArrayList<ArrayList<Float>>(yDataResponseCount);
            this.yDataPercentCount = new ArrayList<ArrayList<String>>(yDataPercentCount);
            // The given palette is kept by reference and not topped up with defaults, so
            // addBarData takes its first stackLabelColNames.size() entries as they are.
            this.optionColors = optionColors;
            setBarChart();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    private void addBarData() {
        try{
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            // The labels are copied into an array because setStackLabels takes String[], and the
            // legend, when enabled, shows one entry per label.
            String[] colName = new String[stackLabelColNames.size()];
            for(int colCount = 0; colCount < stackLabelColNames.size(); colCount++)
                colName[colCount] = this.stackLabelColNames.get(colCount);

            // Each row becomes a BarEntry at x = rowCount with its counts as stack segments, e.g.
            // row [3,5] gives a bar of height 8 split 3 and 5. Each array is sized to its own row,
            // and a null count fails unboxing, which is caught below, so no data is set.
            for(int rowCount = 0; rowCount < this.yDataResponseCount.size(); rowCount++){
                float[] yVals = new float[this.yDataResponseCount.get(rowCount).size()];
                for(int colCount = 0; colCount < getYDataResponse(rowCount).size(); colCount++)
                    yVals[colCount] = this.getYDataResponse(rowCount).get(colCount);
                barEntries.add(new BarEntry(rowCount, yVals));
            }
            BarDataSet dataset = new BarDataSet(barEntries, "");
            dataset.setStackLabels(colName);
            dataset.setHighlightEnabled(is_BarDataSet_HighlightEnabled);
            dataset.setHighLightAlpha(barDataSetHighLightAlpha);
            // Segment j of every bar takes color j, so the colors follow the order of the column
            // labels.
            dataset.setColors(optionColors.subList(0, this.stackLabelColNames.size()));

            dataSets.add(dataset);

            BarData data = new BarData(dataSets);
            data.setDrawValues(false);
            data.setValueTextSize(10f);
            // With bars spaced 1 apart on x, a width of 0.4 leaves a 0.6 gap between neighbours.
            data.setBarWidth(0.4f);

            barChart.setData(data);
            // Scrolls the view to the first bar, and setFitBars widens the x range by half a bar
            // at each end so the outer bars are not clipped.
            barChart.moveViewToX(0);
            barChart.setFitBars(true);
            barChart.invalidate();
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    private void setBarChart() {
        try{
            Description description = new Description();
            description.setText(descriptionText);
            description.setEnabled(false);
            barChart.setDescription(description);
            barChart.setNoDataText(noDataText);

            Legend legend = barChart.getLegend();
            legend.setEnabled(isLegendEnabled);
            legend.setFormSize(context.getResources().getDimension(R.dimen.legend_square_size));
            legend.setTextSize(context.getResources().getDimension(R.dimen.legend_font));
            legend.setWordWrapEnabled(isLegendWordWrapEnabled);
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            legend.setYOffset(2f);
            legend.setXEntrySpace(15);
            legend.setYEntrySpace(15);

            barChart.setHighlightPerTapEnabled(is_BarDataSet_HighlightEnabled);
            // Scaling is switched off here whatever the zoom flags say.
            barChart.setScaleEnabled(false);
            barChart.setDragEnabled(isDragEnabled);
            barChart.setHighlightPerDragEnabled(is_BarDataSet_HighlightEnabled);
            barChart.setDoubleTapToZoomEnabled(isDoubleTapToZoomEnabled);
            barChart.setPinchZoom(isPinchZoomEnabled);
            barChart.setDrawGridBackground(isDrawGridBackgroundEnabled);
            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(false);
            barChart.getAxisRight().setEnabled(false);
            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setDrawAxisLine(true);
            leftAxis.setDrawGridLines(false);
            leftAxis.setValueFormatter(new CustomYAxisValueFormatter());
            leftAxis.setXOffset(10f);

            // Zero digit as starting point
            leftAxis.setAxisMinimum(0f);
            barChart.getAxisRight().setEnabled(false);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Labels sit at the bar positions, and granularity 1 gives each whole index one row
            // name from the formatter.
            xAxis.setCenterAxisLabels(false);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            xAxis.setYOffset(5f);
            xAxis.setValueFormatter(new CustomXAxisValueFormatter(this.xDataRowNames));
            xAxis.setAvoidFirstLastClipping(false);
            xAxis.setGranularity(1f);
            // Clearing any fixed range lets the chart compute the x range from the data, which
            // setFitBars then widens.
            xAxis.resetAxisMinimum();
            xAxis.resetAxisMaximum();

            addBarData();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Returns the row's inner list itself, which is the caller's list because the constructor copy
     * is shallow, or logs the failure and returns null.
     */
    public ArrayList<Float> getYDataResponse(int rowCount) {
        try {
            return this.yDataResponseCount.get(rowCount);
        }catch (ArrayIndexOutOfBoundsException aos){
            LoggerUtil.logException(aos);
        } catch (Exception exc) {
            LoggerUtil.logException(exc);
        }
        return null;
    }

    /**
     * Returns the row name at an index, or logs the failure and returns null.
     */
    public String getXDataOptions(int rowNo) {
        try {
            return this.xDataRowNames.get(rowNo);
        } catch (ArrayIndexOutOfBoundsException b){
            LoggerUtil.logException(b);
        } catch (Exception exc) {
            LoggerUtil.logException(exc);
        }
        return null;
    }

    /**
     * Fills from the color resource only when the list is empty, so repeated calls add nothing.
     */
    public void setBarChartColors(){
        try{
            if ( optionColors.size() == 0 ){
                for (int color : context.getResources().getIntArray(R.array.chartsColorsReport)) {
                    optionColors.add(color);
                }
            }
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    public CircularArrayList<Integer> getBarChartColors(){
        return this.optionColors;
    }

    /**
     * Returns 0, the transparent color int, when the lookup fails.
     */
    public int getBarChartColorAtIndex(int index){
        try{
            return this.getBarChartColors().get(index);
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return 0;
    }

    public float getDy() {
        return dy;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }
}
