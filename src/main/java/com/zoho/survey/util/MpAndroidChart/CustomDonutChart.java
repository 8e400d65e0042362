/*
 * Configures a supplied MPAndroidChart PieChart as a donut with one slice per response count and a
 * two-part centre text. Each constructor copies the option and value lists and loads default
 * colours from resources when the colour list is empty. It then runs setPieChart, which styles the
 * hole, rotation and legend, builds the centre text from totalResp, and ends with addPieData to
 * attach the slices and redraw. The flag and size fields are read only during construction.
 * Failures at every step are logged and swallowed rather than thrown.
 */
package com.zoho.survey.util.MpAndroidChart;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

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

public class CustomDonutChart {
    PieChart pieChart;
    Context context;

    /**
     * Unset booleans start false, so legend, highlighting, rotation, drawn values and percent mode
     * are off, while the hole and slice text start on.
     */
    boolean isLegendEnabled, isHighlightEnabled, isDrawHoleEnabled = true, drawSliceText = true, isRotationEnabled,
            drawValues, usePercentValues;
    /**
     * totalResp heads the centre text; the five-argument constructor leaves it empty, so only the
     * resource strings appear.
     */
    String totalResp = "", descriptionText ="";
    /**
     * sliceSpace and selectionShift of 0 give touching slices that do not move out when selected;
     * rotationAngle 0 starts the first slice at the chart's right edge.
     */
    int sliceSpace = 0, selectionShift = 0, rotationAngle = 0, transparentCircleColor = Color.WHITE,
            valueTextColor = Color.BLUE;
    /**
     * A transparent-circle radius of 100 is a percentage of the full radius, so it reaches past
     * the 85% hole set in setPieChart.
     */
    float transparentCircleRadius = 100f, valueTextSize = 9f;

    CircularArrayList<Integer> optionColors = new CircularArrayList<>();

    private ArrayList<String> xDataOptions = new ArrayList<String>();
    private ArrayList<String> yDataPercentCount=new ArrayList<String>();
    private ArrayList<Float> yDataResponseCount=new ArrayList<>();

    /**
     * Copies the lists so the chart does not follow later caller edits, and fills default colours
     * before setPieChart because addPieData assigns them to the dataset.
     */
    public CustomDonutChart(Context c,PieChart chart , ArrayList<String> xAxis,ArrayList<Float> yAxisResp,
                            ArrayList<String> yAxisPercent) {
        try {
            pieChart = chart;
            context = c;
            xDataOptions = new ArrayList<>(xAxis);
            yDataResponseCount = new ArrayList<>(yAxisResp);
            yDataPercentCount = new ArrayList<>(yAxisPercent);
            setPieChartColors();
            setPieChart();
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }
    /**
     * Also takes the colour list by reference and the total shown in the centre; an empty supplied
     * colour list is filled with defaults in place.
     */
    public CustomDonutChart(Context c,PieChart chart ,ArrayList<String> xAxis,
                            ArrayList<Float> yAxisResp,ArrayList<String> yAxisPercent,CircularArrayList<Integer> colors,String total) {
        try {
            pieChart = chart;
            context = c;
            xDataOptions = new ArrayList<>(xAxis);
            yDataResponseCount = new ArrayList<>(yAxisResp);
            yDataPercentCount = new ArrayList<>(yAxisPercent);
            optionColors = colors;
            totalResp = total;
            setPieChartColors();
            setPieChart();
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Each slice value is the raw response count from getYDataPercent, and the int index is boxed
     * and passed as the entry's data object rather than as a label.
     */
    private void addPieData() {
        try {
            ArrayList<PieEntry> yVals1 = new ArrayList<>();

            for (int i = 0; i < yDataResponseCount.size(); i++)
                yVals1.add(new PieEntry(getYDataPercent(i), i));

            ArrayList<String> xVals = new ArrayList<>();
            for (int i = 0; i < xDataOptions.size(); i++) {
                String trimOption = getXDataOptions(i);
                if (trimOption != null && trimOption.length() > 7) {
                    trimOption = trimOption.substring(0, 4) + "...";
                }
                xVals.add(trimOption);
            }

            PieDataSet dataSet = new PieDataSet(yVals1, "");

            dataSet.setSliceSpace(sliceSpace);
            dataSet.setHighlightEnabled(isHighlightEnabled);
            dataSet.setDrawValues(drawValues);
            dataSet.setSelectionShift(selectionShift);

            // The library reuses this list from the start when there are more slices than colours.
            dataSet.setColors(optionColors);

            PieData data = new PieData(dataSet);
            // PercentFormatter appends a percent sign to each drawn value; with drawValues false,
            // no values are drawn.
            data.setValueFormatter(new PercentFormatter());

            data.setValueTextColor(valueTextColor);
            data.setValueTextSize(valueTextSize);
            pieChart.setData(data);
            // Clearing highlights drops any selection left from earlier data before the redraw.
            pieChart.highlightValues(null);
            pieChart.invalidate();
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }
    /**
     * Sets the static appearance first, then the centre text, and only then attaches data through
     * addPieData.
     */
    private void setPieChart() {
        try {
            Description description = new Description();
            description.setText(descriptionText);
            description.setEnabled(false);
            pieChart.setDescription(description);

            //if enabled percentage values will be drawn
            pieChart.setUsePercentValues(usePercentValues);

            //enable highlight values in chart
            pieChart.setHighlightPerTapEnabled(isHighlightEnabled);

            //pie chart configuration
            pieChart.setDrawHoleEnabled(isDrawHoleEnabled);
            pieChart.setHoleColor(Color.WHITE);

            pieChart.setTransparentCircleColor(transparentCircleColor);
            pieChart.setDrawSliceText(drawSliceText);
            pieChart.setTransparentCircleRadius(transparentCircleRadius);
            pieChart.setRotationEnabled(isRotationEnabled);
            pieChart.setRotationAngle(rotationAngle);

            //Legend
            Legend l = pieChart.getLegend();
            l.setEnabled(isLegendEnabled);

            pieChart.setTouchEnabled(true);
            // The hole covers 85% of the radius, leaving a thin ring of slices with room for the
            // centre text.
            pieChart.setHoleRadius(85);

            // The centre shows the total, then the two resource strings on their own lines; each
            // newline counts in the span offsets below.
            String available = "\n" + context.getResources().getString(R.string.available) + "\n" + context.getResources().getString(R.string.responses_text);
            SpannableStringBuilder item = new SpannableStringBuilder(totalResp + available);
            RelativeSizeSpan availbleSizeSpan = new RelativeSizeSpan(2.35f);
            RelativeSizeSpan responseSizeSpan = new RelativeSizeSpan(1.1f);
            ForegroundColorSpan totalResponseforegroundColorSpan=new ForegroundColorSpan(Color.BLACK);
            ForegroundColorSpan avilforegroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.available_responses));
            // Spans split the text at totalResp.length(): for totalResp "120", characters 0 to 3
            // get 2.35× size in black, and the rest, from 3 to the end, gets 1.1× size in the
            // available_responses colour. With an empty total the first two spans cover nothing.
            item.setSpan(availbleSizeSpan, 0, totalResp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            item.setSpan(totalResponseforegroundColorSpan, 0, totalResp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            item.setSpan(responseSizeSpan,totalResp.length(),totalResp.length()+available.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            item.setSpan(avilforegroundColorSpan,totalResp.length(),totalResp.length()+available.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pieChart.setCenterText(item);

            addPieData();
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Returns the raw response count at index; an out-of-range index is logged and gives -1.
     */
    public float getYDataPercent(int index) {
        try {
            return yDataResponseCount.get(index);
        }catch (ArrayIndexOutOfBoundsException e) {
            LoggerUtil.logException(e);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return -1;
    }

    /**
     * Returns the option label at index, or null after logging when the index is out of range.
     */
    public String getXDataOptions(int index) {
        try {
            return xDataOptions.get(index);
        }catch (ArrayIndexOutOfBoundsException exceptionArray){
            LoggerUtil.logException(exceptionArray);
        }
        catch(Exception e){
            LoggerUtil.logException(e);
        }
        return null;
    }
    /**
     * Fills optionColors from the chartsColorsReport resource only when it is empty; a non-empty
     * list, including one passed to the constructor, is left as is.
     */
    public void setPieChartColors(){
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
    public CircularArrayList<Integer> getPieChartColors(){
        return optionColors;
    }
    /**
     * Returns the colour at position, or 0, a fully transparent ARGB value, after logging any
     * failure.
     */
    public int getPieChartColorAtIndex(int position){
        try {
            return getPieChartColors().get(position);
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
        return 0;
    }

}
