/*
 * Feeds a ViewPager from a list of TourPageFragment pages, which are appended through addFragment;
 * getCount and getItem read that list directly. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only
 * the page currently shown is resumed.
 */
package helpers

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.onboarding.TourPageFragment
import com.zoho.survey.util.common.LoggerUtil

class TourPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val mFragmentList = ArrayList<TourPageFragment>()

    /**
     * A pass-through to the base class that adds no behavior, like instantiateItem below.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    /**
     * Throws for an out-of-range position, unlike getTourPage, which returns null.
     */
    override fun getItem(position: Int): TourPageFragment {
        return mFragmentList[position]
    }

    /**
     * A fragment that is not a TourPageFragment is logged and left out. Adding after the adapter
     * is attached needs notifyDataSetChanged.
     */
    fun addFragment(fragment: Fragment) {
        try {
            mFragmentList.add(fragment as TourPageFragment)
        } catch (e: Exception) {
            LoggerUtil.logException(e)
        }
    }

    /**
     * Returns the same value as getCount.
     */
    fun pageCount(): Int = count

    /**
     * Null when the position is out of range.
     */
    fun getTourPage(position: Int): TourPageFragment? = mFragmentList.getOrNull(position)

    /**
     * No page titles are provided.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return null
    }

}
