package helpers;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.onboarding.TourPageFragment;

/**
 * Pager over the tour pages, filled with addFragment before it is attached to the ViewPager.
 */
public class TourPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public TourPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public int pageCount() {
        return fragments.size();
    }

    /** The page at position, or null when it is not a tour page or out of range. */
    public TourPageFragment getTourPage(int position) {
        if (position < 0 || position >= fragments.size() || !(fragments.get(position) instanceof TourPageFragment)) {
            return null;
        }
        return (TourPageFragment) fragments.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
