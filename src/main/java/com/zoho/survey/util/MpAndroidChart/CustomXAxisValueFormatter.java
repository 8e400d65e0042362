/*
 * Turns an x-axis value into a short label by using it as an index into the given list, so chart x
 * positions must be list indexes.
 */
package com.zoho.survey.util.MpAndroidChart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;

import java.util.ArrayList;
import java.util.List;

public class CustomXAxisValueFormatter implements IAxisValueFormatter {


    List<String> labels =  new ArrayList<String>();

    public CustomXAxisValueFormatter(List<String> labels){
        this.labels = labels;
    }


    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String label = "";
        try{
            // The cast truncates, so 2.9 reads label 2. An out-of-range index or a null label ends
            // in the catch and gives an empty string.
            label = labels.get((int) value);
            if(label.length() == 0)
                label = ZSurveyDelegate.getContext().getResources().getString(R.string.default_image_prefix)+value;
            // Example: "Satisfied" becomes "Sati...".
            if(label != null && label.length() > 7)
                label = label.substring(0,4)+"...";
        } catch (Exception e){
            return "";
        }
        return label;
    }

}
