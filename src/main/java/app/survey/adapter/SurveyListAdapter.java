/*
 * Drives a drawer list whose first row summarises the default portal and department and whose
 * other rows are menu entries with a title and icon. getItemViewType picks the summary type only
 * for position 0, and onBindViewHolder dispatches on the class of holder that onCreateViewHolder
 * built for that type. The summary reads the defaults stored in PreferenceStore and fills in
 * survey counts, or shows a placeholder when showPlaceholder is set. Its clickable views share
 * three listeners. Each casts the context to SurveyListActivity and filters, closes or opens the
 * drawer, gated on whether the activity is refreshing.
 */
package app.survey.adapter;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.logging.LogUtils;
import app.logging.PreferenceStore;
import app.logging.StringUtils;

import model.DrawerMenuItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.survey.activity.survey.SurveyListActivity;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.fragment.NavigationDrawerFragment;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SurveyListAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns only viewTypeHeader or viewTypeItem. onCreateViewHolder builds the
     * summary holder for any value other than viewTypeItem.
     */
    public final int viewTypeItem = 0;
    public final int viewTypeHeader = 1;
    public final int viewTypeFooter = 2;
    public LayoutInflater inflater;
    public Context context;
    public List<DrawerMenuItem> items = Collections.emptyList();
    public NavigationDrawerFragment.ItemSelectionListener drawerListener;
    /**
     * When true, bindSummary shows the placeholder text instead of the logo, counts and footer.
     */
    public boolean showPlaceholder = false;

    public SurveyListAdapter(Context context, List<DrawerMenuItem> items, NavigationDrawerFragment.ItemSelectionListener drawerCallback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.drawerListener = drawerCallback;
    }

    public void setDrawerListener(NavigationDrawerFragment.ItemSelectionListener listener) {
        this.drawerListener = listener;
    }

    // The first row is the portal summary header, the rest are menu items
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return viewTypeHeader;
        else
            return viewTypeItem;
    }

    /**
     * If an id is missing from the layout, findViewById leaves that field null, and using it later
     * throws inside the caller's try block, where the exception is logged.
     */
    public static class SummaryViewHolder extends RecyclerView.ViewHolder {
        public Group countGroup;
        public ImageView logoView;
        public CustomTextView placeholderText;
        public View addSurveyCard;
        public View addSurveyButton;
        public View surveyRowA;
        public View surveyRowB;
        public CustomTextView portalNameView;
        public CustomTextView portalDescView;
        public View footerView;
        public CustomTextView publishedCountView;
        public CustomTextView draftLabel;
        public CustomTextView draftCountView;
        public CustomTextView closedCountView;
        public CustomTextView closedLabel;
        public ImageView statusIcon;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            try {
                // A constraint Group, so one visibility call shows or hides all the count views
                // together.
                countGroup = itemView.findViewById(ViewIds.list_count_group);
                logoView = itemView.findViewById(ViewIds.logo_image);
                placeholderText = itemView.findViewById(ViewIds.survey_list_placeholder_text);
                addSurveyCard = itemView.findViewById(ViewIds.add_new_survey_card);
                addSurveyButton = itemView.findViewById(ViewIds.tv_add_survey);
                surveyRowA = itemView.findViewById(ViewIds.iv_addbtn);
                surveyRowB = itemView.findViewById(ViewIds.arrow_img);
                portalNameView = itemView.findViewById(ViewIds.portal_name_view);
                portalDescView = itemView.findViewById(ViewIds.portal_desc_view);
                footerView = itemView.findViewById(ViewIds.lv_empty_view);
                publishedCountView = itemView.findViewById(ViewIds.portal_survey_value);
                draftLabel = itemView.findViewById(ViewIds.portal_survey_span);
                draftCountView = itemView.findViewById(ViewIds.portal_draft_value);
                closedCountView = itemView.findViewById(ViewIds.portal_closed_value);
                closedLabel = itemView.findViewById(ViewIds.portal_closed_span);
                statusIcon = itemView.findViewById(ViewIds.img_status_color);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CustomTextView title;
        public ImageView icon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            try {
                title = itemView.findViewById(ViewIds.list_col_nme);
                icon = itemView.findViewById(ViewIds.img_status_color);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public int getItemCount() {
        try {
            // The count equals items.size(), so the summary row at position 0 takes one of the
            // entries.
            return (items != null ? items.size() : 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // At position 0, items.get(0) is fetched but bindSummary does not use it, so the menu
            // rows show entries from index 1 on.
            DrawerMenuItem current = items.get(position);
            if (holder instanceof CategoryViewHolder) {
                bindCategory(current, (CategoryViewHolder) holder);
            } else {
                bindSummary((SummaryViewHolder) holder);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder item = null;
        try {
            // Every other view type, in practice only position 0, gets the summary layout.
            if (viewType == viewTypeItem) {
                view = inflater.inflate(LayoutIds.sub_row_item, parent, false);
                item = new CategoryViewHolder(view);
            } else {
                view = inflater.inflate(LayoutIds.portal_list_item, parent, false);
                item = new SummaryViewHolder(view);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // If inflation fails, the exception is only logged and null is returned.
        return item;
    }

    public void bindSummary(SummaryViewHolder holder) {
        try {
            if (showPlaceholder) {
                holder.placeholderText.setVisibility(View.VISIBLE);
                holder.logoView.setVisibility(View.GONE);
                holder.countGroup.setVisibility(View.GONE);
                holder.footerView.setVisibility(View.GONE);
            } else {
                // These are the defaults that PortalAdapter.selectDepartment stores when a
                // department is picked.
                JSONObject portal = PreferenceStore.getDefaultPortal();
                JSONObject department = PreferenceStore.getDefaultDepartment();
                // A missing portal or department shows an empty name instead of throwing.
                String portalName = portal != null ? portal.optString("portalName", "") : "";
                holder.portalNameView.setText(StringUtils.unescapeHtml(portalName));
                String deptName = department != null ? department.optString("name", "") : "";
                holder.portalDescView.setText(StringUtils.unescapeHtml(deptName));
                // Counts are written only when both defaults exist. Otherwise a recycled holder
                // keeps its earlier count texts.
                if (portal != null && department != null) {
                    // A missing count key counts as 0.
                    int published = department.has("publishedSurveyCount") ? department.getInt("publishedSurveyCount") : 0;
                    int drafts = department.has("draftSurveyCount") ? department.getInt("draftSurveyCount") : 0;
                    int closed = department.has("closedSurveyCount") ? department.getInt("closedSurveyCount") : 0;
                    // With 3 published, 1 draft and 2 closed, total is 6, and the three count
                    // views show 6, 3 and 1 in that order. The closed count appears only inside
                    // the total.
                    int total = published + drafts + closed;
                    holder.publishedCountView.setText(StringUtils.localizeNumber(total));
                    holder.draftCountView.setText(StringUtils.localizeNumber(published));
                    holder.closedCountView.setText(StringUtils.localizeNumber(drafts));
                    // The singular string is chosen only for exactly 1: a total of 1 gives
                    // survey_label_singular, while 0 or 2 give the plural. The second label
                    // follows the draft count the same way.
                    holder.draftLabel.setText(context.getResources().getString(total == 1 ? StringIds.survey_label_singular : StringIds.survey_label_plural));
                    holder.closedLabel.setText(context.getResources().getString(drafts == 1 ? StringIds.draft_label_singular : StringIds.draft_label_plural));
                }
                // Visibility is set back on every bind because a recycled holder may still be in
                // the placeholder state.
                holder.placeholderText.setVisibility(View.GONE);
                holder.logoView.setVisibility(View.VISIBLE);
                holder.countGroup.setVisibility(View.VISIBLE);
                holder.footerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // A separate try block, so listeners are still attached when filling in the content
        // failed.
        try {
            bindClickListeners(holder);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void bindClickListeners(SummaryViewHolder holder) {
        try {
            // The placeholder and the add card open the navigation drawer, the survey views apply
            // a filter, and the logo closes the drawer.
            holder.placeholderText.setOnClickListener(newSurveyClickListener);
            holder.addSurveyCard.setOnClickListener(newSurveyClickListener);
            holder.addSurveyButton.setOnClickListener(surveyClickListener);
            holder.surveyRowA.setOnClickListener(surveyClickListener);
            holder.surveyRowB.setOnClickListener(surveyClickListener);
            holder.logoView.setOnClickListener(portalClickListener);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void bindCategory(DrawerMenuItem item, CategoryViewHolder holder) {
        try {
            holder.title.setText(StringUtils.unescapeHtml(item.getTitle()));
            // The icon is a drawable resource id supplied by the menu item.
            holder.icon.setImageResource(item.getIconResId());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public View.OnClickListener surveyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                SurveyListActivity activity = (SurveyListActivity) context;
                // The filter is skipped only when the activity is both refreshing and shared. The
                // drawer menu is dismissed either way.
                if (!activity.isRefreshing() || !activity.isShared()) {
                    // The tag is turned into a string before parsing, so a String or Integer tag
                    // both work. A null or non-numeric tag throws, which also skips
                    // dismissDrawerMenu.
                    activity.onFilterSelected(Integer.parseInt("" + v.getTag()));
                }
                activity.dismissDrawerMenu();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    public View.OnClickListener portalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Checks the type before casting, unlike the other two listeners, which cast
                // directly and only log a ClassCastException.
                if (context instanceof SurveyListActivity) {
                    SurveyListActivity settingsActivity = (SurveyListActivity) context;
                    if (!settingsActivity.isRefreshing()) {
                        settingsActivity.closeDrawer();
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    public View.OnClickListener newSurveyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                SurveyListActivity surveyListActivity = (SurveyListActivity) context;
                // Opens the drawer only when the activity is not refreshing.
                if (!surveyListActivity.isRefreshing()) {
                    surveyListActivity.openNavigationDrawer();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Does not notify the adapter, so the change shows only when the summary row is next bound.
     */
    public void setShowPlaceholder(boolean showPlaceholder) {
        this.showPlaceholder = showPlaceholder;
    }
}
