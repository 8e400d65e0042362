/*
 * Draws a single-series line chart into a supplied LineChart from parallel lists of row labels and
 * response counts. The constructor copies the lists and loads the one line color. It then calls
 * setLineChart, which sets up the description, legend, touch behaviour and both axes, and finally
 * calls addLineData to build the data set and redraw. Point i and x-axis label i share the same
 * integer index. Each method catches and logs its own exceptions, so a failure leaves the chart
 * partly configured instead of throwing to the caller.
 */
package com.zoho.survey.util.MpAndroidChart;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zoho.survey.R;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.custom.CircularArrayList;

import java.util.ArrayList;

public class CustomLineChart {

    /**
     * The chart receives these values only while the constructor runs setLineChart and
     * addLineData, so changing a field afterward does not reach the chart.
     */
    String descriptionText = "";
    String noDataText = "";
    boolean isLegendEnabled;
    boolean isLegendWordWrapEnabled = true;
    boolean isDrawCircleHoleEnabled;
    boolean isDrawValuesEnabled;
    boolean isDrawGridBackgroundEnabled;
    boolean is_Vert_Highlight_Enabled;
    boolean is_Hori_Highlight_Enabled;
    boolean is_Highlight_Enabled;
    boolean isPinchZoomEnabled;
    boolean isDoubleTapToZoomEnabled;
    boolean isTouchEnabled = true;
    boolean isDragEnabled;
    boolean isScaleEnabled;
    boolean isAvoidFirstLastClippingEnabled = true;
    int lineDataSetAlpha = 65;
    Float lineWidth = 2f;
    boolean isdrawCirclesEnabled;

    /**
     * After setLineChartColors this holds a single color, and addLineData reads index 0 of it for
     * the line.
     */
    CircularArrayList<Integer> optionColors = new CircularArrayList<Integer>();
    LineChart lineChart;
    Context context;

    private ArrayList<String> xDataRowNames = new ArrayList<String>();
    ArrayList<Float> yDataResponseCount = new ArrayList<Float>();
    private ArrayList<String> yDataPercentCount = new ArrayList<String>();
    /*
        xDataRowNames = list of questions
        yDataResponseCount = list of response count
        yDataPercentCount = list of percent count
    */
    public CustomLineChart(Context context, LineChart lineChart, ArrayList<String> xDataRowNames, ArrayList<Float> yDataResponseCount, ArrayList<String> yDataPercentCount) {
        // Colors must be loaded before setLineChart, because addLineData reads color 0; if that
        // lookup fails, the exception is logged and no data is set.
        try{
            this.lineChart = lineChart;
            this.context = context;
            // Copying means later changes the caller makes to its own lists do not alter this
            // chart's data or axis labels.
            this.xDataRowNames = new ArrayList<>(xDataRowNames);
            this.yDataResponseCount = new ArrayList<Float>(yDataResponseCount);
            this.yDataPercentCount = new ArrayList<String>(yDataPercentCount);
            setLineChartColors();
            setLineChart();
        } catch (Exception exc) {
            LoggerUtil.logException(exc);
        }
    }

    private void addLineData(){
        try{
            ArrayList<Entry> yEntries = new ArrayList<>();
            // Each count becomes a point whose x is its list index, e.g. counts [4, 7, 2] give
            // points (0,4), (1,7) and (2,2), and the x-axis formatter maps those indexes back to
            // row names.
            for (int count = 0; count < this.yDataResponseCount.size(); count++) {
                yEntries.add(new Entry(count, this.yDataResponseCount.get(count)));
            }
            // The label is empty, and with isLegendEnabled false by default no legend entry shows
            // it.
            LineDataSet lineDataSet = new LineDataSet(yEntries, "");
            lineDataSet.disableDashedLine();
            lineDataSet.setColor(getLineChartColors().get(0));
            lineDataSet.setLineWidth(lineWidth);
            lineDataSet.setDrawValues(isDrawValuesEnabled);
            lineDataSet.setDrawCircleHole(isDrawCircleHoleEnabled);
            lineDataSet.setDrawCircles(isdrawCirclesEnabled);
            lineDataSet.setFillAlpha(lineDataSetAlpha);
            lineDataSet.setDrawHorizontalHighlightIndicator(is_Hori_Highlight_Enabled);
            lineDataSet.setDrawVerticalHighlightIndicator(is_Vert_Highlight_Enabled);

            ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
            lineDataSets.add(lineDataSet);

            LineData lineData = new LineData(lineDataSets);

            // setData replaces any earlier data, and invalidate forces the redraw that makes the
            // new points appear.
            lineChart.setData(lineData);
            lineChart.invalidate();
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    // Line chart uses only the first report color
    public void setLineChartColors(){
        try{
            // Clearing first keeps repeated calls from appending more colors, so index 0 stays the
            // first entry of the color resource.
            optionColors.clear();
            optionColors.add(context.getResources().getIntArray(R.array.chartsColorsReport)[0]);
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    public CircularArrayList<Integer> getLineChartColors() {
        return optionColors;
    }

    private void setLineChart() {
        try{

            Description description = new Description();
            description.setText(descriptionText);
            // Disabled, so descriptionText never appears on the chart.
            description.setEnabled(false);
            lineChart.setDescription(description);
            lineChart.setNoDataText(noDataText);

            Legend legend = lineChart.getLegend();
            legend.setEnabled(isLegendEnabled);
            legend.setFormSize(context.getResources().getDimension(R.dimen.legend_square_size));
            legend.setTextSize(context.getResources().getDimension(R.dimen.legend_font));
            legend.setWordWrapEnabled(isLegendWordWrapEnabled);
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            legend.setYOffset(3f);
            legend.setXOffset(3f);
            legend.setXEntrySpace(20);
            legend.setYEntrySpace(20);

            // Passing null clears any selection left over from earlier data.
            lineChart.highlightValues(null);
            lineChart.setDrawGridBackground(isDrawGridBackgroundEnabled);
            lineChart.setHighlightPerTapEnabled(is_Highlight_Enabled);
            lineChart.setHighlightPerDragEnabled(is_Highlight_Enabled);
            lineChart.setPinchZoom(isPinchZoomEnabled);
            lineChart.setDoubleTapToZoomEnabled(isDoubleTapToZoomEnabled);
            lineChart.setTouchEnabled(isTouchEnabled);
            lineChart.setDragEnabled(isDragEnabled);
            lineChart.setScaleEnabled(isScaleEnabled);

            YAxis leftAxis = lineChart.getAxisLeft();
            // Only the left axis shows values, and it starts at zero so counts are drawn from a
            // zero baseline.
            lineChart.getAxisRight().setEnabled(false);
            leftAxis.removeAllLimitLines();
            leftAxis.setDrawLabels(true);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setStartAtZero(true);
            leftAxis.setDrawGridLines(false);
            leftAxis.setValueFormatter(new CustomYAxisValueFormatter());

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);
            // A step of 1 keeps x labels on whole indexes; because the formatter truncates the
            // value to an int, fractional steps would repeat the same row name.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new CustomXAxisValueFormatter(this.xDataRowNames));
            xAxis.setYOffset(5f);
            xAxis.setAvoidFirstLastClipping(isAvoidFirstLastClippingEnabled);

            // Data is added last, once the axes and formatters are in place.
            addLineData();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Returns the count at an x index; if the lookup throws, for example on an index outside the
     * list, the exception is logged and null is returned.
     */
    public Float getYDataResponse(int xAxisValue) {
        try {
            return this.yDataResponseCount.get(xAxisValue);
        }catch (ArrayIndexOutOfBoundsException aos){
            LoggerUtil.logException(aos);
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return null;
    }

    /**
     * Returns the row name at an index, or logs the failure and returns null.
     */
    public String getXDataOptions(int xIndex) {
        try {
            return this.xDataRowNames.get(xIndex);
        } catch (ArrayIndexOutOfBoundsException b) {
            LoggerUtil.logException(b);
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return null;
    }
}
