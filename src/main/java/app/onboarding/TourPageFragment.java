/*
 * Shows one tour image and its description, taken from the "tourDrawable" and "tourDesc"
 * arguments. onCreateView binds the views and then populates them. The pager host may call
 * populate again later; it does nothing until the views exist.
 */
package app.onboarding;

import res.LayoutIds;
import res.ViewIds;

import app.logging.LogUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zoho.survey.customview.view.CustomTextView;

/**
 * A single onboarding tour page displaying a feature image and description text.
 */
public class TourPageFragment extends Fragment {
    public ImageView imageView;
    public CustomTextView descriptionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.onboarding_viewpager, container, false);
        try {
            bindViews(rootView);
            populate();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return rootView;
    }

    public void bindViews(View view) {
        try {
            imageView = view.findViewById(ViewIds.onboard_image);
            descriptionText = view.findViewById(ViewIds.description_text);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void populate() {
        try {
            Bundle arguments = getArguments();
            // This guard lets the host call populate before onCreateView without failing.
            if (imageView == null || descriptionText == null) return;

            // A missing key yields 0 from getInt.
            int drawableId = arguments.getInt("tourDrawable");
            imageView.setImageResource(drawableId);

            String description = arguments.getString("tourDesc");
            descriptionText.setText(description);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
