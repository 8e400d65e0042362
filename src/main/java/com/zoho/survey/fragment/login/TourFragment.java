/*
 * Shows an onboarding tour as swipeable pages, with a row of dot indicators and sign-in and
 * sign-up buttons. onCreateView inflates the layout, then initViewPager builds the adapter and
 * fills it with one TourItemFragment per image in SurveyConstants.ONBOARD_IMAGES_LIST, paired by
 * index with the tour_descriptions string array. initValues then sizes the dot array from the
 * adapter count, and addAllDotImages creates the dots, so these three calls must run in that
 * order. When a page is selected, that page rebinds its views, the dots are reset so only its dot
 * is lit, and an analytics event records its position. Either button opens AuthenticationActivity
 * with an "action" extra of "login" or "signUp".
 */
package com.zoho.survey.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.login.AuthenticationActivity;
import com.zoho.survey.constants.SurveyConstants;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.util.common.JAnalyticsUtil;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.common.LoginUtils;
import com.zoho.survey.util.common.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourFragment extends Fragment {

    View tourLayout;
    ViewPager viewPager;
    PagerAdapter adapter;
    CustomTextView signInBtn, signUpBtn;
    LinearLayout sliderDotsPanel;
    /**
     * Number of tour pages, copied from the adapter count in initValues; it sizes tourDotImages
     * and bounds both dot loops.
     */
    private int tourScreensCount;
    /**
     * One dot per page, where the index matches the page position; filled in addAllDotImages.
     */
    private ImageView[] tourDotImages;


    ViewPager.OnPageChangeListener tourScreenChangeLis = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            try {
                // Rebinds the selected page's image and text from its arguments; this does nothing
                // if that page's views are not yet created.
                adapter.getItem(i).updateValue();
                // Clearing every dot first leaves exactly one active dot, the one at index i.
                inActivateAllDots();
                setActiveDot(tourDotImages[i]);
                addOnBoardingScreenJAEvent(i);
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            //DO nothing
        }
    };

    /**
     * Sends the page index as a string under "On Boarding"/"Login"; for example, the third page
     * gives position "2".
     */
    void addOnBoardingScreenJAEvent(int position){
        try {
            HashMap eventVal = new HashMap();
            eventVal.put("position", position + "");
            JAnalyticsUtil.trackEvent("On Boarding", "Login", eventVal);
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            UIUtils.changeStatusBarColor(getActivity(), R.color.black);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    void inActivateAllDots() {
        try {
            for (int i = 0; i < tourScreensCount; i++) {
                setInActiveDot(tourDotImages[i]);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }


    /**
     * Opens AuthenticationActivity with action "login"; signUpLis below differs only in passing
     * "signUp".
     */
    View.OnClickListener signInLis = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                intent.putExtra("action", "login");
                startActivity(intent);
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }
    };
    View.OnClickListener signUpLis = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                intent.putExtra("action", "signUp");
                startActivity(intent);
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A failure to change the locale is logged, and creation still goes on to super.onCreate.
        try {
            LoginUtils loginUtils = new LoginUtils(getActivity());
            loginUtils.changeAppLocale("en");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If any step throws, the exception is logged and the partly set-up layout is still
            // returned, which is null if inflation itself failed.
            tourLayout = inflater.inflate(R.layout.tour_main_layout, container, false);
            initViewPager();
            initValues();
            addAllDotImages();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return tourLayout;
    }

    void initValues() {
        try {
            // For example, four tour images give four pages and an array of four empty dot slots
            // for addAllDotImages to fill.
            tourScreensCount = adapter.getCount();
            tourDotImages = new ImageView[tourScreensCount];
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    void addAllDotImages() {
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so neighbouring dots end up 16 px apart.
            params.setMargins(8, 0, 8, 0);

            for (int i = 0; i < tourScreensCount; i++) {
                tourDotImages[i] = new ImageView(getActivity());
                setInActiveDot(tourDotImages[i]);
                sliderDotsPanel.addView(tourDotImages[i], params);
            }
            // The first dot starts active to match page 0, which the pager shows first; with zero
            // pages this index throws and is logged.
            setActiveDot(tourDotImages[0]);

        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    void initViewPager() {
        try {
            viewPager = (ViewPager) tourLayout.findViewById(R.id.tour_view_pager);
            sliderDotsPanel = (LinearLayout) tourLayout.findViewById(R.id.slider_dots);
            signInBtn = (CustomTextView) tourLayout.findViewById(R.id.sign_in_btn);
            signUpBtn = (CustomTextView) tourLayout.findViewById(R.id.sign_up_btn);

            // The child fragment manager makes the pages children of this fragment.
            adapter = new PagerAdapter(getChildFragmentManager());
            // Pages are added before setAdapter, so the pager reads the full count when the
            // adapter is attached.
            addTourItems();
            viewPager.setAdapter(adapter);
            // Setting the limit to the page count keeps every page created and retained, not only
            // the neighbours of the current one.
            viewPager.setOffscreenPageLimit(adapter.getCount());
            viewPager.addOnPageChangeListener(tourScreenChangeLis);
            signUpBtn.setOnClickListener(signUpLis);
            signInBtn.setOnClickListener(signInLis);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }


    void setActiveDot(ImageView tourDot) {
        try {
            // The drawable is loaded through the context from ZSurveyDelegate.getInstance() rather
            // than through the fragment's activity.
            tourDot.setImageDrawable(ContextCompat.getDrawable(ZSurveyDelegate.getInstance(), R.drawable.active_dot));
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    void setInActiveDot(ImageView tourDot) {
        try {
            tourDot.setImageDrawable(ContextCompat.getDrawable(ZSurveyDelegate.getInstance(), R.drawable.inactive_dot));
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }


    /**
     * The title is always null, so getPageTitle returns null for every page.
     */
    private void addTourItemFragment(Bundle bundle) {
        try {
            TourItemFragment tourItemFragment = new TourItemFragment();
            tourItemFragment.setArguments(bundle);
            adapter.addFragment(tourItemFragment, null);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * These keys must match the ones TourItemFragment.updateValue reads back.
     */
    private void addTourItemScreen(int drawableId, String description) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("tourDesc", description);
            bundle.putInt("tourDrawable", drawableId);
            addTourItemFragment(bundle);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    private void addTourItems() {
        try {
            String[] descList = getResources().getStringArray(R.array.tour_descriptions);
            // The image list sets the page count; if the description array is shorter, descList[i]
            // throws, the exception is logged and the remaining pages are not added.
            for (int i = 0; i < SurveyConstants.ONBOARD_IMAGES_LIST.size(); i++) {
                addTourItemScreen(SurveyConstants.ONBOARD_IMAGES_LIST.get(i), descList[i]);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }


    /**
     * Keeps pages in insertion order, so the page at position i is mFragmentList.get(i);
     * mFragmentTitleList is a parallel list of titles.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        private List<TourItemFragment> mFragmentList;
        private List<String> mFragmentTitleList;

        public PagerAdapter(FragmentManager manager) {
            super(manager);
            try {
                mFragmentList = new ArrayList<>();
                mFragmentTitleList = new ArrayList<>();
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }

        @Override
        public TourItemFragment getItem(int position) {
            try {
                return mFragmentList.get(position);
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
            return null;
        }

        @Override
        public int getCount() {
            try {
                return mFragmentList != null ? mFragmentList.size() : 0;
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
            return 0;
        }

        public void addFragment(Fragment fragment, String title) {
            try {
                // The cast accepts only TourItemFragment; any other type throws before the title
                // is added, so the two lists stay the same length.
                mFragmentList.add((TourItemFragment) fragment);
                mFragmentTitleList.add(title);
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // Any failure is logged and null is returned as the page object.
                return super.instantiateItem(container, position);
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                return mFragmentTitleList.get(position);
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
            return null;
        }
    }

}
