/*
 * Formats y-axis values with thousands grouping and one decimal place, and drops the decimal on
 * long results.
 */
package com.zoho.survey.util.MpAndroidChart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.zoho.survey.util.common.LoggerUtil;

import java.text.DecimalFormat;

public class CustomYAxisValueFormatter implements IAxisValueFormatter {

    private DecimalFormat mFormat;

    public CustomYAxisValueFormatter() {
        try{
            // The pattern prints exactly one fraction digit and at least one integer digit, e.g.
            // 12.34 gives "12.3" and 0 gives "0.0".
            mFormat = new DecimalFormat("###,###,###,##0.0");
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // 999999 gives "999,999.0", which is 9 characters, so its decimal stays.
        String yVal = mFormat.format(value);
        try{
            // Drop the decimal when longer than 9 characters, so 1234567 formats as "1,234,567.0" and shows as "1,234,567".
            if (yVal.length() > 9)
                return yVal.substring(0, yVal.length() - 2);
        } catch (Exception e){
            return "";
        }
        return yVal;
    }
}
