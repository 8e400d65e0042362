/*
 * Builds the rows of the navigation drawer list. Position 0 is a header showing the default portal
 * and department with survey counts, and every other position shows a title and icon from its
 * NavigationDrawerItem. The header reads its data from PrefDataUtils each time it is bound, not
 * from the item list, and in shared mode it shrinks to a department prompt. Taps on header areas
 * go to the hosting SurveyListActivity, taken from the constructor's context, to filter surveys,
 * open settings or show the portal list.
 */
package com.zoho.survey.adapter.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.survey.R;
import com.zoho.survey.activity.survey.SurveyListActivity;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.fragment.NavigationDrawerFragment;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.common.PrefDataUtils;
import com.zoho.survey.util.common.StringUtils;
import com.zoho.survey.util.custom.NavigationDrawerItem;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class NavDrawerItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    List<NavigationDrawerItem> data = Collections.emptyList();
    NavigationDrawerFragment.FragmentDrawerListener drawerListener;
    private Context context;

    /**
     * View type of ordinary rows; navDrawPortal marks the header row.
     */
    private final int navDrawOthers = 0;
    private final int navDrawPortal = 1;
    private final int navSettings = 2;

    /**
     * data may be null, in which case getItemCount reports no rows; the header's click handlers
     * only act when context is a SurveyListActivity.
     */
    public NavDrawerItemsAdapter(Context context, List<NavigationDrawerItem> data, NavigationDrawerFragment.FragmentDrawerListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        drawerListener = listener;
    }

    public void setDrawerListener(NavigationDrawerFragment.FragmentDrawerListener listener) {
        drawerListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vHolder = null;
        try {
            // Any view type other than navDrawOthers gets the header layout.
            if (viewType == navDrawOthers) {
                View itemView = inflater.inflate(R.layout.nav_drawer_gen_items, parent, false);
                vHolder = new NavDrawerItemViewHolder(itemView);
            } else {
                View itemView = inflater.inflate(R.layout.nav_drawer_portal_dep_selected, parent, false);
                vHolder = new NavDrawerPortalViewHolder(itemView);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return vHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // The header takes position 0 of data, so the entry at index 0 is never shown as a
            // title and icon; the header's content comes from preferences instead.
            NavigationDrawerItem current = data.get(position);
            if (holder instanceof NavDrawerItemViewHolder) {
                NavDrawerItemViewHolder itemHolder = (NavDrawerItemViewHolder) holder;
                setNavDrawItems(current, itemHolder);
            } else {
                NavDrawerPortalViewHolder itemHolder = (NavDrawerPortalViewHolder) holder;
                setNavDrawPortals(itemHolder);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public void setNavDrawItems(NavigationDrawerItem current, NavDrawerItemViewHolder holder) {
        try {
            holder.title.setText(StringUtils.decodeSpecialChars(current.getTitle()));
            holder.icon.setImageResource(current.getIconRId());
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static class NavDrawerItemViewHolder extends RecyclerView.ViewHolder {
        CustomTextView title;
        ImageView icon;

        public NavDrawerItemViewHolder(View itemView) {
            super(itemView);
            try {
                title = itemView.findViewById(R.id.nav_item_title);
                icon = itemView.findViewById(R.id.nav_item_icon);

            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }
    }

    /**
     * Puts the header in shared mode; it is read when the header is bound, so a change shows only
     * after that row is bound again.
     */
    boolean isSharedClicked=false;

    public void setSharedClicked(boolean sharedClicked) {
        isSharedClicked = sharedClicked;
    }

    public void setNavDrawPortals(NavDrawerPortalViewHolder holder) {
        try {
            // Shared mode shows only the department prompt and hides the settings icon, the portal
            // details and the counts.
            if(isSharedClicked){
                holder.selectDeptView.setVisibility(View.VISIBLE);
                holder.settingsIcon.setVisibility(View.GONE);
                holder.portalGroup.setVisibility(View.GONE);
                holder.navDashboardLayout.setVisibility(View.GONE);
            }else {
                // Either stored object may be null; the names then show empty and the counts are
                // left as they were.
                JSONObject portalObject = PrefDataUtils.getDefaultPortal();
                JSONObject defDeptObject = PrefDataUtils.getDefaultDepartment();
                holder.portalName.setText(StringUtils.decodeSpecialChars(
                        portalObject != null ? portalObject.optString("portalName", "") : ""));
                holder.departmentName.setText(StringUtils.decodeSpecialChars(
                        defDeptObject != null ? defDeptObject.optString("name", "") : ""));
                if (portalObject != null && defDeptObject != null) {
                    // Missing count keys count as zero. E.g. published 3, draft 1 and closed 2
                    // give a total of 6 with the plural total label and the singular draft label;
                    // closed surveys have no count of their own.
                    int publishedCount = defDeptObject.has("publishedSurveyCount")
                            ? defDeptObject.getInt("publishedSurveyCount") : 0;
                    int draftCount = defDeptObject.has("draftSurveyCount")
                            ? defDeptObject.getInt("draftSurveyCount") : 0;
                    int totalCount = publishedCount + draftCount +
                            (defDeptObject.has("closedSurveyCount") ? defDeptObject.getInt("closedSurveyCount") : 0);

                    holder.allCount.setText(StringUtils.checkCountForThousand(totalCount));
                    holder.publishedCount.setText(StringUtils.checkCountForThousand(publishedCount));
                    holder.draftsCount.setText(StringUtils.checkCountForThousand(draftCount));
                    holder.allCountTitle.setText(context.getResources().getString(totalCount == 1
                            ? R.string.total_survey : R.string.total_surveys));
                    holder.draftsTitle.setText(context.getResources().getString(draftCount == 1
                            ? R.string.draft_singular : R.string.draft_plural));
                }
                // If reading a count throws, these visibility changes are skipped and the header
                // keeps its previous visibility.
                holder.selectDeptView.setVisibility(View.GONE);
                holder.settingsIcon.setVisibility(View.VISIBLE);
                holder.portalGroup.setVisibility(View.VISIBLE);
                holder.navDashboardLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        // A separate try, so listeners are still attached when filling the header fails.
        try {
            setListeners(holder);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Each count area's view tag is parsed as the filter number; a missing or non-numeric tag
     * throws, which is logged and leaves the drawer open. A context of another type also throws
     * here and nothing happens.
     */
    public View.OnClickListener applyFilterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                SurveyListActivity surveyListActivity = (SurveyListActivity) context;
                // The filter is skipped only while the list is both refreshing and shared, but the
                // drawer is closed either way.
                if(!(surveyListActivity.getRefreshing() && surveyListActivity.getIsShared()))
                    ((SurveyListActivity) context).setFilterBy(Integer.parseInt(v.getTag() + ""));
                    surveyListActivity.closeNavDrawer();
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }
    };

    /**
     * Checks the context type first, so in another activity a tap does nothing; settings are not
     * opened during a refresh.
     */
    public View.OnClickListener showSettingsLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (context instanceof SurveyListActivity) {
                    SurveyListActivity surveyListActivity = (SurveyListActivity) context;
                    if(!surveyListActivity.getRefreshing()) surveyListActivity.showSettings();
                }
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }
    };

    /**
     * Unlike the settings handler it casts without checking, so a context of another type throws
     * and only the log records it; it is ignored while refreshing.
     */
    public View.OnClickListener showPortalList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                SurveyListActivity surveyListActivity = (SurveyListActivity) context;
                if(!surveyListActivity.getRefreshing()) surveyListActivity.showPortalList();
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }
    };

    /**
     * The shared-mode prompt and the portal and department area both open the portal list; the
     * three count areas share the filter handler, which tells them apart by view tag.
     */
    public void setListeners(NavDrawerPortalViewHolder holder) {
        try {
            holder.selectDeptView.setOnClickListener(showPortalList);
            holder.portDeptLayout.setOnClickListener(showPortalList);
            holder.totalLayout.setOnClickListener(applyFilterListener);
            holder.publishedLayout.setOnClickListener(applyFilterListener);
            holder.draftsLayout.setOnClickListener(applyFilterListener);
            holder.settingsIcon.setOnClickListener(showSettingsLis);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null list reports no rows.
            return data!=null?data.size():0;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header; all others are ordinary items, whatever data holds.
        return position == 0 ? navDrawPortal : navDrawOthers;
    }

    /**
     * Holds the header's views, looked up once when the header is inflated and reused each time it
     * is bound again.
     */
    public static class NavDrawerPortalViewHolder extends RecyclerView.ViewHolder {

        ImageView settingsIcon, portal_list_icon, icon;
        CustomTextView portalName, departmentName, publishedCount, draftsCount, allCount, draftsTitle, allCountTitle, selectDeptView;
        View navDashboardLayout, totalLayout, publishedLayout, draftsLayout, portDeptLayout;
        Group portalGroup;

        public NavDrawerPortalViewHolder(View itemView) {
            super(itemView);
            try {
                portalGroup = itemView.findViewById(R.id.portal_group);
                settingsIcon = itemView.findViewById(R.id.settings_icon);
                selectDeptView = itemView.findViewById(R.id.select_department_view);
                portDeptLayout = itemView.findViewById(R.id.portal_dept_layout);
                totalLayout = itemView.findViewById(R.id.total_layout);
                publishedLayout = itemView.findViewById(R.id.published_layout);
                draftsLayout = itemView.findViewById(R.id.drafts_layout);
                portalName = itemView.findViewById(R.id.selected_portal);
                departmentName = itemView.findViewById(R.id.selected_department);
                navDashboardLayout = itemView.findViewById(R.id.nav_drawer_dashboard_layout);

                allCount = itemView.findViewById(R.id.all_survey_count);
                allCountTitle = itemView.findViewById(R.id.all_survey_text);
                publishedCount = itemView.findViewById(R.id.published_count);
                draftsCount = itemView.findViewById(R.id.drafts_count);
                draftsTitle = itemView.findViewById(R.id.drafts_text);
                icon = itemView.findViewById(R.id.nav_item_icon);

            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }
    }
}
