/*
 * Configures a supplied MPAndroidChart BarChart as a single-series bar chart with one value per
 * category. Each constructor copies the label and value lists and fills the colour list from the
 * chartsColorsReport resource when that list is empty. It then runs setBarChart, which styles the
 * legend, axes and touch behaviour and ends by calling addBarData to build the one BarDataSet and
 * redraw. The boolean and text fields are read only during that constructor pass, so they act as
 * fixed settings. Every step catches and logs its own exceptions, so bad input leaves the chart
 * partly configured instead of throwing to the caller.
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

public class CustomBarChart {

    BarChart barChart;
    Context context;

    /**
     * Booleans without an initializer start false, so highlighting, legend, double-tap zoom and
     * grid background are off; only legend word wrap starts true. setBarChart reads these during
     * construction and is private, so changing a field later does not reconfigure the chart.
     */
    boolean is_BarDataSet_HighlightEnabled, isPinchZoomEnabled = false , isLegendEnabled, isDoubleTapToZoomEnabled,
            isDrawGridBackgroundEnabled, isLegendWordWrapEnabled = true;
    /**
     * Alpha of the highlight overlay on the 0–255 scale, about 12% opacity.
     */
    int barDataSetHighLightAlpha = 30;
    String descriptionText ="", noDataText ="";

    private ArrayList<String> xDataRowNames = new ArrayList<String>();
    private ArrayList<String> yDataPercentCount=new ArrayList<String>();
    /**
     * Colours applied to the bars in order; when this is empty at construction, setBarChartColors
     * fills it from resources.
     */
    CircularArrayList<Integer> optionColors = new CircularArrayList<>();

    ArrayList<Float> yDataResponseCount = new ArrayList<>();

    /**
     * Copies the three lists so later edits by the caller do not alter the chart. Default colours
     * are loaded before setBarChart because addBarData needs them to colour the bars. Any
     * exception, such as from a null list, is logged and leaves the object partly set up.
     */
    public CustomBarChart(Context c,BarChart chart ,ArrayList<String> xAxis,ArrayList<Float> yAxisResp,
                          ArrayList<String> yAxisPercent) {
        try {
            barChart = chart;
            context = c;
            xDataRowNames = new ArrayList<>(xAxis);
            yDataResponseCount = new ArrayList<>(yAxisResp);
            yDataPercentCount = new ArrayList<>(yAxisPercent);
            setBarChartColors();
            setBarChart();
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }
    /**
     * Works like the first constructor but keeps the caller's colour list by reference, so if that
     * list is empty, setBarChartColors adds the default colours into the caller's own object.
     */
    public CustomBarChart(Context c,BarChart chart ,ArrayList<String> xAxis,ArrayList<Float> yAxisResp,
                          ArrayList<String> yAxisPercent,CircularArrayList<Integer> colors) {
        try {
            barChart = chart;
            context = c;
            xDataRowNames = new ArrayList<>(xAxis);
            yDataResponseCount = new ArrayList<>(yAxisResp);
            yDataPercentCount = new ArrayList<>(yAxisPercent);
            optionColors = colors;
            setBarChartColors();
            setBarChart();
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }
    /**
     * Builds one entry per response count with x equal to its list index, so counts [5, 2, 8] give
     * bars at x = 0, 1, 2. The x-axis formatter built from xDataRowNames sees those same
     * positions, so labels line up with bars only when both lists share order.
     */
    private void addBarData(){
        try {
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

            for (int i = 0; i < yDataResponseCount.size(); i++) {
                yVals.add(new BarEntry(i, yDataResponseCount.get(i)));
            }

            // The single dataset gets an empty label, since there is only one series to show.
            BarDataSet barDataSet = new BarDataSet(yVals, "");
            barDataSet.setColors(optionColors);
            barDataSet.setHighlightEnabled(is_BarDataSet_HighlightEnabled);
            barDataSet.setHighLightAlpha(barDataSetHighLightAlpha);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(barDataSet);

            BarData data = new BarData(dataSets);
            // Value labels are hidden, so the text size set next has no visible effect unless
            // drawing is turned back on.
            data.setDrawValues(false);
            data.setValueTextSize(10f);
            // Each bar takes 0.4 of the 1-unit slot between x positions, leaving 0.6 as gap.
            data.setBarWidth(0.4f);

            barChart.setData(data);
            // setFitBars pads the x range by half a bar width on each side so the first and last
            // bars are not cut off; moveViewToX(0) then scrolls to the start before the redraw.
            barChart.setFitBars(true);
            barChart.moveViewToX(0);
            barChart.invalidate();
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Applies fixed styling before any data is attached; addBarData runs last so the formatters
     * and axis settings made here are in place when invalidate triggers the draw.
     */
    private void setBarChart(){
        try {
            // no description text
            Description description = new Description();
            description.setText(descriptionText);
            description.setEnabled(false);
            barChart.setDescription(description);

            barChart.setNoDataText(noDataText);

            //Legend
            Legend l = barChart.getLegend();
            l.setEnabled(isLegendEnabled);
            // getDimension returns the resource value already converted to pixels for the current
            // display.
            l.setFormSize(context.getResources().getDimension(R.dimen.legend_square_size));
            l.setTextSize(context.getResources().getDimension(R.dimen.legend_font));
            l.setWordWrapEnabled(isLegendWordWrapEnabled);
            l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            l.setYOffset(3f);

            // highlight on tap
            barChart.setHighlightPerTapEnabled(is_BarDataSet_HighlightEnabled);

            //disable scaling
            barChart.setScaleEnabled(false);

            // highlight on drag
            barChart.setHighlightPerDragEnabled(is_BarDataSet_HighlightEnabled);

            //zoom feature
            barChart.setDoubleTapToZoomEnabled(isDoubleTapToZoomEnabled);
            barChart.setPinchZoom(isPinchZoomEnabled);
            barChart.setDrawGridBackground(isDrawGridBackgroundEnabled);

            // no bar shadow
            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(false);
            barChart.getAxisRight().setEnabled(false);

            //Left axis
            YAxis leftAxisLeft = barChart.getAxisLeft();
            leftAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxisLeft.setDrawAxisLine(true);
            leftAxisLeft.setDrawGridLines(false);
            // Pinning the minimum at 0 makes every bar rise from the baseline even when all counts
            // are large.
            leftAxisLeft.setAxisMinimum(0f);
            leftAxisLeft.setValueFormatter(new CustomYAxisValueFormatter());
            barChart.getAxisRight().setEnabled(false);

            //x axis
            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setCenterAxisLabels(false);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            xAxis.setYOffset(5f);
            xAxis.setValueFormatter(new CustomXAxisValueFormatter(xDataRowNames));
            xAxis.setAvoidFirstLastClipping(false);
            // Granularity 1 stops the axis from placing labels between integer bar positions, so
            // each label index maps to one bar.
            xAxis.setGranularity(1f);
            // Minimum and maximum are left for the library to compute from the data, with the
            // fit-bars padding applied later in addBarData.
            xAxis.resetAxisMinimum();
            xAxis.resetAxisMaximum();

            addBarData();
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Returns the count at index; an out-of-range index is logged and yields null.
     */
    public Float getYDataResponse(int index) {
        try {
            return yDataResponseCount.get(index);
        }catch (ArrayIndexOutOfBoundsException arrayException)
        {
            LoggerUtil.logException(arrayException);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return null;
    }

    /**
     * Returns the category label at index, or null after logging when the index is out of range.
     */
    public String getXDataOptions(int index) {
        try {
            return xDataRowNames.get(index);
        }
        catch (ArrayIndexOutOfBoundsException exceptionArray){
            LoggerUtil.logException(exceptionArray);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return null;
    }

    public CircularArrayList<Integer> getBarChartColors(){
        return optionColors;
    }

    /**
     * Fills optionColors only when it is empty, so a non-empty list, including one passed to the
     * constructor, is left unchanged; the resource array's order becomes the bar colour order.
     */
    public void setBarChartColors(){
        try {
            if (optionColors.size() == 0) {
                int convertOptionColor[] = context.getResources().getIntArray(R.array.chartsColorsReport);
                for (int aConvertOptionColor : convertOptionColor) {
                    optionColors.add(aConvertOptionColor);
                }
            }

        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }
    /**
     * Returns the colour at position from optionColors; on any failure it logs and returns 0,
     * which as an ARGB int is fully transparent.
     */
    public int getBarChartColorAtIndex(int position){
        try{
            return getBarChartColors().get(position);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return 0;
    }
}
