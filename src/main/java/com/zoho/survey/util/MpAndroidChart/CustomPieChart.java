/*
 * Builds a pie chart in a supplied PieChart from parallel lists of option names and response
 * counts. Each constructor copies the lists, makes sure a color palette exists, then calls
 * setPieChart, which applies display settings and calls addPieData to make one slice per count and
 * redraw. Slice i takes color i of optionColors. Each method logs and swallows its own exceptions,
 * so a failure leaves the chart partly set up instead of propagating.
 */
package com.zoho.survey.util.MpAndroidChart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.zoho.survey.R;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.custom.CircularArrayList;

import java.util.ArrayList;

public class CustomPieChart {

    /**
     * The chart receives these values once, in the constructor; the boolean ones default to false,
     * which turns off highlighting, the hole, the legend, value labels, slice text and rotation.
     */
    int sliceSpace = 0;
    int selectionShift = 0;
    boolean usePercentValues;
    boolean isHighlightEnabled;
    boolean isDrawHoleEnabled;
    boolean isLegendEnabled;
    boolean drawValues;
    boolean isRotationEnabled;
    boolean drawSliceText;
    int rotationAngle = 0;
    int transparentCircleColor = Color.WHITE;
    int valueTextColor = Color.BLUE;
    String descriptionText = "";
    float transparentCircleRadius = 100f;
    float valueTextSize = 11f;

    CircularArrayList<Integer> optionColors = new CircularArrayList<Integer>();
    PieChart pieChart;
    Context context;

    private ArrayList<String> xDataOptions = new ArrayList<String>();
    private ArrayList<String> yDataPercentCount = new ArrayList<String>();
    private ArrayList<Float> yDataResponseCount = new ArrayList<Float>();

    /*
        xDataOptions = list of options
        yDataResponseCount = list of response count
        yDataPercentCount = list of percent count
    */
    public CustomPieChart(Context context, PieChart pieChart, ArrayList<String> xDataOptions, ArrayList<Float> yDataResponseCount, ArrayList<String> yDataPercentCount) {
        // The lists are copied so later caller changes don't reach the chart, and colors are
        // filled before setPieChart because addPieData reads them.
        try{
            this.pieChart = pieChart;
            this.context = context;
            this.xDataOptions = new ArrayList<String>(xDataOptions);
            this.yDataResponseCount = new ArrayList<Float>(yDataResponseCount);
            this.yDataPercentCount = new ArrayList<String>(yDataPercentCount);
            setPieChartColors();
            setPieChart();
        } catch (Exception exc) {
            LoggerUtil.logException(exc);
        }
    }

    /*
        xDataOptions = list of options
        yDataResponseCount = list of response count
        yDataPercentCount = list of percent count
        optionColors = array list of color codes of the respective options
    */
    public CustomPieChart(Context context, PieChart pieChart, ArrayList<String> xDataOptions, ArrayList<Float> yDataResponseCount, ArrayList<String> yDataPercentCount, CircularArrayList<Integer> optionColors) {
        try{
            this.pieChart = pieChart;
            this.context = context;
            this.xDataOptions = new ArrayList<String>(xDataOptions);
            this.yDataResponseCount = new ArrayList<Float>(yDataResponseCount);
            this.yDataPercentCount = new ArrayList<String>(yDataPercentCount);
            // The caller's color list is kept by reference, so if it is empty, setPieChartColors
            // fills that same list in place with the default palette.
            this.optionColors = optionColors;
            setPieChartColors();
            setPieChart();
        } catch (Exception exc) {
            LoggerUtil.logException(exc);
        }
    }

    private void addPieData(){
        try{
            ArrayList<PieEntry> yEntries = new ArrayList<>();

            // One slice per count, sized by the value getYDataPercent returns for that index,
            // which is the raw response count.
            for (int count = 0; count < this.yDataResponseCount.size(); count++){
                yEntries.add(new PieEntry(getYDataPercent(count), count));
            }

            ArrayList<String> xEntries = new ArrayList<>();
            // Null names pass through unchanged, and names over 7 characters keep their first 4
            // plus "...", e.g. "Excellent" becomes "Exce..." while "Average" stays whole.
            for (int count = 0; count < this.xDataOptions.size(); count++) {
                String option = this.getXDataOptions(count);
                // Shorten long option names
                if (option != null && option.length() > 7)
                    option = option.substring(0, 4) + "...";
                xEntries.add(option);
            }

            PieDataSet pieDataSet = new PieDataSet(yEntries, "");
            pieDataSet.setSliceSpace(sliceSpace);
            pieDataSet.setHighlightEnabled(isHighlightEnabled);
            pieDataSet.setDrawValues(drawValues);
            pieDataSet.setSelectionShift(selectionShift);
            // Colors apply in order, and MPAndroidChart repeats them when there are more slices
            // than colors.
            pieDataSet.setColors(optionColors);

            PieData pieData = new PieData(pieDataSet);
            // PercentFormatter adds a percent sign to each value label, and those labels show only
            // when drawValues is true.
            pieData.setValueFormatter(new PercentFormatter());
            pieData.setValueTextColor(valueTextColor);
            pieData.setValueTextSize(valueTextSize);

            pieChart.setData(pieData);
            // Clears any selection left from earlier data before the redraw.
            pieChart.highlightValues(null);
            pieChart.invalidate();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    private void setPieChart() {
        try{
            Description description = new Description();
            description.setText(descriptionText);
            description.setEnabled(false);
            pieChart.setDescription(description);
            pieChart.setUsePercentValues(usePercentValues);
            pieChart.setHighlightPerTapEnabled(isHighlightEnabled);
            pieChart.setDrawHoleEnabled(isDrawHoleEnabled);
            pieChart.setTransparentCircleColor(transparentCircleColor);
            pieChart.setDrawSliceText(drawSliceText);
            pieChart.setTransparentCircleRadius(transparentCircleRadius);
            pieChart.setRotationEnabled(isRotationEnabled);
            pieChart.setRotationAngle(rotationAngle);
            Legend legend = pieChart.getLegend();
            legend.setEnabled(isLegendEnabled);
            pieChart.setTouchEnabled(true);
            addPieData();
        } catch (Exception exc) {
            LoggerUtil.logException(exc);
        }
    }

    /**
     * Returns the count at an index, or -1 when the lookup fails; a null count in the list also
     * gives -1, because unboxing it throws inside the try.
     */
    public float getYDataPercent(int index) {
        try {
            return this.yDataResponseCount.get(index);
        } catch (ArrayIndexOutOfBoundsException b) {
            LoggerUtil.logException(b);
        } catch (Exception exc) {
            LoggerUtil.logException(exc);
        }
        return -1;
    }

    /**
     * Returns the option name at an index, or logs the failure and returns null.
     */
    public String getXDataOptions(int index) {
        try {
            return this.xDataOptions.get(index);
        } catch (ArrayIndexOutOfBoundsException b){
            LoggerUtil.logException(b);
        } catch (Exception exc) {
            LoggerUtil.logException(exc);
        }
        return null;
    }

    /**
     * Fills from the color resource only when the list is empty, so a palette passed to the second
     * constructor is kept and repeated calls add nothing.
     */
    public void setPieChartColors(){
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

    public CircularArrayList<Integer> getPieChartColors(){
        return this.optionColors;
    }

    /**
     * Returns 0 when the lookup fails, and 0 is the fully transparent color int on Android.
     */
    public int getPieChartColorAtIndex(int index){
        try{
            return this.getPieChartColors().get(index);
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return 0;
    }

}
