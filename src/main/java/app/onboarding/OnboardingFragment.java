/*
 * Builds a swipeable tour: a ViewPager of TourPageFragment pages with a row of indicator dots,
 * plus login and sign-up buttons. Each page pairs the image at index i of
 * RegionHelper.ONBOARD_IMAGES_LIST with the tour_descriptions string at index i. onCreateView must
 * run initViews, then countPages, then createDots, because the dot array is sized from the
 * adapter's page count. Selecting a page repopulates it, moves the highlighted dot and logs the
 * position. Both buttons start AuthenticationActivity and differ only in the "action" extra.
 */
package app.onboarding;

import res.ArrayRes;
import res.ColorRes;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import app.logging.CommonParams;
import app.logging.LocaleManager;
import app.logging.LogUtils;
import app.logging.ScreenTracker;

import config.RegionHelper;
import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.login.AuthenticationActivity;
import com.zoho.survey.customview.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Onboarding screen showing a swipeable tour of app features.
 * Includes page indicators (dots) and navigation to login/signup.
 */
public class OnboardingFragment extends Fragment {
    public int pageCount;
    /**
     * Holds one dot per page, indexed by page position; countPages sizes it.
     */
    public ImageView[] dots;
    public ViewPager viewPager;
    public TourPagerAdapter adapter;
    public LinearLayout dotsContainer;
    public View rootView;
    public CustomTextView loginButton, signUpButton;

    // ViewPager page change listener - updates dots on page change
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Refreshes the page's image and text; populate does nothing if that page's views
                // are not bound yet.
                adapter.getItem(position).populate();
                resetDots();
                // Safe to index by position because the array length equals the adapter count, for
                // example indexes 0 to 3 for four pages.
                setActiveDot(dots[position]);
                logPageSelected(position);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            LocaleManager userSession = new LocaleManager(getActivity());
            // The locale is forced to "en" before super.onCreate, so views created afterwards use
            // it.
            userSession.setAppLocale("en");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(LayoutIds.fragment_onboarding, container, false);
            initViews();
            countPages();
            createDots();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            ScreenTracker.changeStatusBarColor(getActivity(), ColorRes.survey_primary_color);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void initViews() {
        try {
            viewPager = rootView.findViewById(ViewIds.viewpager);
            dotsContainer = rootView.findViewById(ViewIds.dots_linear_layout);
            loginButton = rootView.findViewById(ViewIds.log_in);
            signUpButton = rootView.findViewById(ViewIds.sign_up);
            // Child fragment manager, because the pages are nested inside this fragment.
            adapter = new TourPagerAdapter(getChildFragmentManager());
            // Pages are added before setAdapter so the pager sees the full count on its first
            // layout.
            addTourPages();
            viewPager.setAdapter(adapter);
            // With the limit equal to the page count, every page stays attached once created, so
            // the pages' views are not destroyed while swiping.
            viewPager.setOffscreenPageLimit(adapter.getCount());
            viewPager.addOnPageChangeListener(pageChangeListener);
            signUpButton.setOnClickListener(signUpClickListener);
            loginButton.setOnClickListener(loginClickListener);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Adds one indicator dot per page and highlights the first one.
     */
    public void createDots() {
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Margins are in pixels: 8 on the left and right of each dot, none vertically.
            params.setMargins(8, 0, 8, 0);

            for (int i = 0; i < pageCount; i++) {
                dots[i] = new ImageView(getActivity());
                setInactiveDot(dots[i]);
                dotsContainer.addView(dots[i], params);
            }
            // The first dot is highlighted because the pager starts at page 0. With zero pages,
            // this index fails and the failure is only logged.
            setActiveDot(dots[0]);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void resetDots() {
        try {
            for (int i = 0; i < pageCount; i++) {
                setInactiveDot(dots[i]);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void countPages() {
        try {
            // Depends on initViews having created the adapter; otherwise the failure is logged and
            // dots stays null.
            pageCount = adapter.getCount();
            dots = new ImageView[pageCount];
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void addTourPage(int imageId, String description) {
        try {
            Bundle arguments = new Bundle();
            // These keys are the ones TourPageFragment.populate reads.
            arguments.putString("tourDesc", description);
            arguments.putInt("tourDrawable", imageId);
            addPageFragment(arguments);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void addPageFragment(Bundle arguments) {
        try {
            TourPageFragment fragment = new TourPageFragment();
            fragment.setArguments(arguments);
            // Pages carry no title, so getPageTitle yields null for each one.
            adapter.addFragment(fragment, null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void addTourPages() {
        try {
            String[] descriptions = getResources().getStringArray(ArrayRes.tour_descriptions);
            // The loop runs over the image list. If there are fewer descriptions, the first
            // missing index throws, the loop stops, and the earlier pages remain. For example, 4
            // images with 3 descriptions give 3 pages.
            for (int i = 0; i < RegionHelper.ONBOARD_IMAGES_LIST.size(); i++) {
                addTourPage(RegionHelper.ONBOARD_IMAGES_LIST.get(i), descriptions[i]);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                intent.putExtra("action", "login");
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    public View.OnClickListener signUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                intent.putExtra("action", "signUp");
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    public void logPageSelected(int position) {
        try {
            HashMap<String, String> localeParams = new HashMap<>();
            // Logged as a zero-based position string, so the first page is "0".
            localeParams.put("position", "" + position);
            CommonParams.addUserAndDeviceParams("On Boarding", "Login", localeParams);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setActiveDot(ImageView imageView) {
        try {
            // The delegate instance is used as the context for resolving the drawable.
            imageView.setImageDrawable(ContextCompat.getDrawable(ZSurveyDelegate.getInstance(), DrawableIds.active_dot));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setInactiveDot(ImageView imageView) {
        try {
            imageView.setImageDrawable(ContextCompat.getDrawable(ZSurveyDelegate.getInstance(), DrawableIds.tour_inactive_dot));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Keeps fragments and titles as parallel lists, so the same index refers to the same page in
     * both.
     */
    public class TourPagerAdapter extends FragmentPagerAdapter {
        public List<TourPageFragment> fragments;
        public List<String> titles;

        public TourPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            try {
                this.fragments = new ArrayList<>();
                this.titles = new ArrayList<>();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        public void addFragment(Fragment fragment, String title) {
            try {
                // A non-TourPageFragment fails the cast before either list changes, so the two
                // lists stay aligned.
                fragments.add((TourPageFragment) fragment);
                titles.add(title);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public int getCount() {
            try {
                return fragments != null ? fragments.size() : 0;
            } catch (Exception e) {
                LogUtils.logException(e);
                return 0;
            }
        }

        @Override
        public TourPageFragment getItem(int position) {
            try {
                // An out-of-range position is logged and yields null.
                return fragments.get(position);
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                return titles.get(position);
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // Creation failures are logged and yield null instead of propagating to the pager.
                return super.instantiateItem(container, position);
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }
    }
}
