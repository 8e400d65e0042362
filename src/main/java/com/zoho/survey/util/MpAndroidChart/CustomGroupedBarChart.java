/*
 * Configures a supplied BarChart as a grouped bar chart: one dataset per column label, each
 * holding a value for every row, drawn side by side within each row's group. The constructors copy
 * the row, label and value lists. setBarChart then derives the bar width from the label count,
 * styles the legend and axes, and calls addBarData, which builds the datasets and hands them to
 * groupAllData to position the groups. The width, space and flag fields are read during
 * construction only. Exceptions at every level are logged instead of thrown.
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
import java.util.List;

public class CustomGroupedBarChart {
    BarChart barChart;
    Context context;

    /**
     * Unset booleans default to false, so highlighting, grid background, legend, zoom gestures and
     * dragging all start off.
     */
    boolean is_BarDataSet_HighlightEnabled, isDrawGridBackgroundEnabled,isLegendEnabled, isDoubleTapToZoomEnabled
            , isPinchZoomEnabled,isDragEnabled;

    String descriptionText = "", noDataText = "";
    boolean isLegendWordWrapEnabled = true;
    int barDataSetHighLightAlpha = 30;
    /**
     * groupSpace and barSpace are fractions of each 1-unit group on the x-axis; barWidth starts at
     * 0 and is computed in setBarChart before any data is built.
     */
    float dy= 0.0f, groupSpace = 0.08f, barSpace = 0.03f, barWidth = 0;


    CircularArrayList<Integer> optionColors = new CircularArrayList<Integer>();
    /**
     * The outer index is the column, that is the dataset, and the inner index is the row, so value
     * [i][k] is the bar for column i in row k.
     */
    ArrayList<ArrayList<Float>> yDataResponseCount= new ArrayList<>();
    private ArrayList<String> xDataRowNames = new ArrayList<String>();
    /**
     * One label per dataset; addBarData reads label i for dataset i, so this list needs at least
     * as many entries as yDataResponseCount has columns, or the failure is logged and no data is
     * set.
     */
    private ArrayList<String> stackLabelColNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> yDataPercentCount = new ArrayList<>();

    /**
     * Copies the lists, fills default colours, then builds the chart; colours must exist before
     * setBarChart because each dataset takes one.
     */
    public CustomGroupedBarChart(Context c,BarChart chart ,ArrayList<String> xAxis,
            ArrayList<String> labels,ArrayList<ArrayList<Float>> yAxisResp,ArrayList<ArrayList<String>> yAxisPercent) {
        try {
            barChart = chart;
            context = c;
            xDataRowNames = new ArrayList<>(xAxis);
            stackLabelColNames = new ArrayList<>(labels);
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
     * Keeps the supplied colour list by reference and uses it as given, without calling
     * setBarChartColors.
     */
    public CustomGroupedBarChart(Context c,BarChart chart ,ArrayList<String> xAxis,
            ArrayList<String> labels,ArrayList<ArrayList<Float>> yAxisResp,ArrayList<ArrayList<String>> yAxisPercent,CircularArrayList<Integer> colors) {
        try {
            barChart = chart;
            context = c;
            xDataRowNames = new ArrayList<>(xAxis);
            stackLabelColNames = new ArrayList<>(labels);
            yDataResponseCount = new ArrayList<>(yAxisResp);
            yDataPercentCount = new ArrayList<>(yAxisPercent);
            optionColors = colors;
            setBarChart();
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Builds one BarDataSet per column with entries at x = row index k. With 2 columns and 3 rows
     * this gives two datasets of three entries each, which groupBars later arranges as 3 groups of
     * 2 bars.
     */
    private void addBarData(){
        try {
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

            for (int i = 0; i < yDataResponseCount.size(); i++) {

                List<BarEntry> yVals = new ArrayList<BarEntry>();

                for (int k = 0; k < yDataResponseCount.get(i).size(); k++) {
                    yVals.add(new BarEntry(k, yDataResponseCount.get(i).get(k)));
                }
                BarDataSet barDataSet = new BarDataSet(yVals, stackLabelColNames.get(i));
                // Each column gets one colour, picked from optionColors by column index.
                barDataSet.setColor(optionColors.get(i));
                barDataSet.setHighlightEnabled(is_BarDataSet_HighlightEnabled);
                barDataSet.setHighLightAlpha(barDataSetHighLightAlpha);
                dataSets.add(barDataSet);
            }

            BarData data = new BarData(dataSets);
            // setData comes before the bar width is set on the same data object, but the width is
            // still in place before groupAllData, which uses it to lay out the bars.
            barChart.setData(data);
            data.setDrawValues(false);
            data.setValueTextSize(10f);
            data.setBarWidth(barWidth);

            // Grouping must follow setData because groupBars acts on the chart's current data and
            // moves entries off their row-index x values into grouped positions.
            groupAllData(data);
            barChart.moveViewToX(0);
            barChart.setFitBars(true);
            barChart.invalidate();
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Sets the x-axis maximum to the total width of all row groups, then groups the bars starting
     * at x = 0, the axis minimum set in setBarChart.
     */
    public void groupAllData(BarData data){
        try {
            float groupSpace = this.groupSpace;
            float barSpace = this.barSpace;
            // Group width = sets × (barWidth + barSpace) + groupSpace. With n sets that works out
            // to 1, so 4 rows give an axis maximum of 4. The 0
            // matches the fromX passed to groupBars.
            this.barChart.getXAxis().setAxisMaximum(data.getGroupWidth(groupSpace, barSpace) * xDataRowNames.size() + 0);
            // groupBars starts group g at g times the group width; with setCenterAxisLabels(true),
            // each row label is centred under its group.
            this.barChart.groupBars(0f, groupSpace, barSpace);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    private void setBarChart(){
        try {
            int groupCount = stackLabelColNames.size(); // number of bars in each group
            float groupSpace = this.groupSpace;
            // For 3 column labels: (1 − 0.08) / 3 − 0.03 ≈ 0.2767. With no labels, the float
            // division yields Infinity instead of throwing.
            barWidth = (1f - groupSpace) / groupCount - this.barSpace;

            //Description
            Description description = new Description();
            description.setText(descriptionText);
            description.setEnabled(false);
            barChart.setDescription(description);

            barChart.setNoDataText(noDataText);

            //Legend
            Legend l = barChart.getLegend();
            l.setEnabled(isLegendEnabled);
            l.setFormSize(context.getResources().getDimension(R.dimen.legend_square_size));
            l.setTextSize(context.getResources().getDimension(R.dimen.legend_font));
            l.setWordWrapEnabled(isLegendWordWrapEnabled);
            l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            // Legend entries get 15 units of spacing in both directions so the column labels stay
            // apart.
            l.setYOffset(2f);
            l.setXEntrySpace(15f);
            l.setYEntrySpace(15f);

            barChart.setHighlightPerTapEnabled(is_BarDataSet_HighlightEnabled);

            // disable scaling
            barChart.setScaleEnabled(false);
            // Dragging is set separately from scaling, which is off; isDragEnabled starts false.
            barChart.setDragEnabled(isDragEnabled);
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
            leftAxisLeft.setDrawAxisLine(true);
            leftAxisLeft.setDrawGridLines(false);
            leftAxisLeft.setValueFormatter(new CustomYAxisValueFormatter());
            leftAxisLeft.setXOffset(10f);
            // A zero floor makes every bar start at the baseline.
            leftAxisLeft.setAxisMinimum(0f);


            //x axis
            XAxis xAxis = barChart.getXAxis();
            // Labels are centred between axis positions so each one falls in the middle of its
            // grouped row rather than at its left edge.
            xAxis.setCenterAxisLabels(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            xAxis.setYOffset(5f);
            xAxis.setValueFormatter(new CustomXAxisValueFormatter(xDataRowNames));
            xAxis.setAvoidFirstLastClipping(false);
            xAxis.setGranularity(1f);
            // The minimum of 0 matches the fromX used by groupBars; the maximum is set later in
            // groupAllData, once the group width is known.
            xAxis.setAxisMinimum(0f);
            addBarData();
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Returns the whole list of row values for column index, or null after logging when the index
     * is out of range.
     */
    public ArrayList<Float> getYDataResponse(int index) {
        try {
            return yDataResponseCount.get(index);
        }catch (ArrayIndexOutOfBoundsException e) {
            LoggerUtil.logException(e);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return null;
    }

    /**
     * Returns the row label at index, or null after logging when the index is out of range.
     */
    public String getXDataOptions(int index) {
        try {
            return xDataRowNames.get(index);
        }catch (ArrayIndexOutOfBoundsException e) {
            LoggerUtil.logException(e);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return null;
    }
    /**
     * Adds the resource colours only if optionColors is empty; only the first constructor calls
     * this.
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
    public CircularArrayList<Integer> getBarChartColors(){
        return optionColors;
    }
    /**
     * Returns the colour for a column position, or 0, a fully transparent ARGB value, after
     * logging any failure.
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

    public float getDy() {
        return dy;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }

}
