/*
 * Supplies a ViewPager with offline response pages. Page 0 lists responses read with flag false,
 * and every other page lists those read with flag true, both through a storage manager keyed by
 * the bundle's uniqueId. The adapter keeps references to the two page fragments, captured both
 * when it creates them and when the pager restores existing ones, so resetFragment can ask a page
 * to reload its responses.
 */
package app.ui;

import com.zoho.survey.util.common.ZSOfflineDataStorageManager;
import survey.offline.OfflineResponsesFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class SurveyPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    /**
     * Fixed at construction. getItem maps position 0 to the first page and every other position to
     * the second.
     */
    private int count;
    private OfflineResponsesFragment firstFragment;
    private OfflineResponsesFragment secondFragment;
    private final Bundle args;

    public SurveyPagerAdapter(Context context, FragmentManager fm, int count, Bundle bundle) {
        super(fm);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        this.context = context;
        this.count = count;
        this.args = bundle;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = args;
        // args is checked non-null in the constructor. If the uniqueId key is absent,
        // String.valueOf turns the null into the text "null".
        String uniqueId = String.valueOf(bundle != null ? bundle.getString("uniqueId") : null);
        // A new manager is made on every getItem call. FragmentPagerAdapter calls getItem only
        // when no fragment already exists for that position.
        ZSOfflineDataStorageManager sender = new ZSOfflineDataStorageManager(context, uniqueId, false, 0);
        // Any position other than 0 builds a flag-true page, so a count above 2 would create
        // several such pages, each replacing secondFragment.
        if (position == 0) {
            firstFragment = new OfflineResponsesFragment(false);
            OfflineResponsesFragment fragment = firstFragment;
            if (fragment != null) {
                fragment.setResponses(sender.getRespArrList(false));
            }
            OfflineResponsesFragment target = firstFragment;
            if (target != null) {
                target.setBundle(args);
            }
            OfflineResponsesFragment result = firstFragment;
            Intrinsics.checkNotNull(result);
            return result;
        }
        this.secondFragment = new OfflineResponsesFragment(true);
        OfflineResponsesFragment fragment = this.secondFragment;
        if (fragment != null) {
            fragment.setResponses(sender.getRespArrList(true));
        }
        OfflineResponsesFragment target = this.secondFragment;
        if (target != null) {
            target.setBundle(args);
        }
        OfflineResponsesFragment result = this.secondFragment;
        Intrinsics.checkNotNull(result);
        return result;
    }

    /**
     * The pages the system restores after the activity is recreated are kept too, so that
     * resetFragment reloads them.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment already held by the FragmentManager for this position when
        // there is one, and calls getItem only otherwise, so both new and restored pages pass
        // through here.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof OfflineResponsesFragment) {
            if (position == 0) {
                firstFragment = (OfflineResponsesFragment) fragment;
            } else {
                secondFragment = (OfflineResponsesFragment) fragment;
            }
        }
        return fragment;
    }

    /**
     * Index 0 reloads the first page and any other index the second. It does nothing for a page
     * that has not been instantiated yet.
     */
    public final void resetFragment(int index) {
        if (index == 0) {
            OfflineResponsesFragment fragment = firstFragment;
            if (fragment != null) {
                fragment.reloadResponses();
            }
        } else {
            OfflineResponsesFragment fragment = secondFragment;
            if (fragment != null) {
                fragment.reloadResponses();
            }
        }
    }
}
