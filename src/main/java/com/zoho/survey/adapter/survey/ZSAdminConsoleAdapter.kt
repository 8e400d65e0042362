/*
 * Feeds a pager with two lists of offline survey responses: position 0 shows stored responses and
 * any other position shows trashed ones, both read through ZSOfflineDataStorageManager for the
 * bundle's "uniqueId". The adapter keeps a reference to each tab's fragment so updateViews can
 * refresh it later.
 */
package com.zoho.survey.adapter.survey

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zoho.survey.fragment.survey.ZSOfflineResponseListFragment
import com.zoho.survey.util.common.ZSOfflineDataStorageManager

class ZSAdminConsoleAdapter(
    private val context: Context, fm: FragmentManager,
    internal var totalTabs: Int, val bundle: Bundle
) : FragmentPagerAdapter(fm) {
    var responsleListFragment: ZSOfflineResponseListFragment? = null
    var responsleTrashedFragment: ZSOfflineResponseListFragment? = null

    override fun getItem(position: Int): Fragment {

        // A missing "uniqueId" does not throw, because toString on a null String? yields the text
        // "null".
        val uniqueId = bundle.getString("uniqueId").toString()
        val surveyOfflineDataStoreMgr =
            ZSOfflineDataStorageManager(context, uniqueId, false)

        if (position == 0) {
            responsleListFragment = ZSOfflineResponseListFragment(false)
            responsleListFragment!!.responseListArr = surveyOfflineDataStoreMgr.getRespArrList()
            responsleListFragment?.bundle = bundle
            return responsleListFragment!!
        } else {
            responsleTrashedFragment = ZSOfflineResponseListFragment(true)
            responsleTrashedFragment!!.responseListArr = surveyOfflineDataStoreMgr.getRespArrList(true)
            responsleTrashedFragment?.bundle = bundle
            return responsleTrashedFragment!!
        }

    }

    override fun getCount(): Int {
        return totalTabs
    }

    /**
     * The base adapter can hand back a fragment restored by the FragmentManager without calling
     * getItem, so the stored references are refreshed here as well.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is ZSOfflineResponseListFragment) {
            // Any position other than 0 counts as the trashed tab, the same split getItem uses.
            if (position == 0) responsleListFragment = fragment else responsleTrashedFragment = fragment
        }
        return fragment
    }

    /**
     * Does nothing for a tab whose fragment has not been built or restored yet.
     */
    fun updateViews(position: Int) {
        if (position == 0) {
            responsleListFragment?.updateViews()
        } else
            responsleTrashedFragment?.updateViews()
    }
}
