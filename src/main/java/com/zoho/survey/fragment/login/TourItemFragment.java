/*
 * Displays one tour page, an image and a description taken from the fragment's arguments under
 * "tourDrawable" and "tourDesc". onCreateView inflates the layout, looks up both views and binds
 * them through updateValue, which TourFragment also calls when this page is selected.
 */
package com.zoho.survey.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zoho.survey.R;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.util.common.LoggerUtil;

public class TourItemFragment extends Fragment {
    ImageView imageView;
    CustomTextView textDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tour_item_layout, container, false);
        try {
            initViews(view);
            updateValue();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return view;
    }

    void initViews(View view) {
        try {
            imageView = (ImageView) view.findViewById(R.id.imageView);
            textDesc = (CustomTextView) view.findViewById(R.id.text_desc);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public void updateValue(){
        try {
            Bundle args = getArguments();
            // Binding is skipped until initViews has found both views, so a call made before
            // onCreateView does nothing.
            if (imageView != null && textDesc != null) {
                // If no arguments were set, args is null; the resulting exception is logged.
                imageView.setImageResource(args.getInt("tourDrawable"));
                textDesc.setText(args.getString("tourDesc"));
            }
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }
}
