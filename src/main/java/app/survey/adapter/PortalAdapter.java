/*
 * Renders a list of portals as drawer rows and tracks which department is selected. Each row is a
 * portal header followed by one clickable row per department. Binding a row clears its container,
 * adds the header tagged with the portal id, then adds each department tagged with its
 * groupUniqueId and highlights the one that matches selectedDepartment. A department click clears
 * the old highlight, looks up the new portal and department from the tags, stores them as defaults
 * in PreferenceStore, and asks the hosting SurveyListActivity to refresh and close the drawer.
 * Binding and clicking share selectedDepartment and disabled, so selectedDepartment must be set
 * before rows are bound.
 */
package app.survey.adapter;

import res.ColorRes;
import res.ViewIds;
import res.LayoutIds;

import app.logging.JsonUtils;
import app.logging.LogUtils;
import app.logging.PreferenceStore;
import app.logging.StringUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.survey.activity.survey.SurveyListActivity;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.fragment.NavigationDrawerFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalAdapter extends RecyclerView.Adapter {
    public Context context;
    public LayoutInflater inflater;
    public RecyclerView recyclerView;
    public NavigationDrawerFragment.ItemSelectionListener drawerListener;
    /**
     * When true, highlightDepartment draws every department as unselected, whatever
     * selectedDepartment holds.
     */
    public boolean disabled = false;
    /**
     * Starts as an empty array so getItemCount returns 0 before data arrives. The constructor and
     * setPortals may replace it with null, which getItemCount also counts as 0.
     */
    public JSONArray portals = new JSONArray();
    /**
     * Binding compares its groupUniqueId with each department row's tag, and clearSelection uses
     * it to find the previously highlighted row.
     */
    public JSONObject selectedDepartment;
    public JSONObject selectedPortal;

    /**
     * Only swaps the reference and does not notify the adapter, so the caller must trigger a
     * redraw.
     */
    public void setPortals(JSONArray portals) {
        try {
            this.portals = portals;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public static class PortalViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;

        public PortalViewHolder(View itemView) {
            super(itemView);
            try {
                // Holds the portal header and its department rows, rebuilt on every bind.
                container = itemView.findViewById(ViewIds.portals_container);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    public PortalAdapter(Context context, JSONArray portals, NavigationDrawerFragment.ItemSelectionListener drawerCallback, RecyclerView recyclerView) {
        try {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.portals = portals;
            this.drawerListener = drawerCallback;
            this.recyclerView = recyclerView;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        try {
            return (getPortals() != null ? getPortals().length() : 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // One portal object per position. If the entry is not an object, the exception is
            // logged and the recycled holder keeps its previous content.
            JSONObject portal = portals.getJSONObject(position);
            PortalViewHolder portalViewHolder = (PortalViewHolder) holder;
            bindPortal(portal, portalViewHolder);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder item = null;
        try {
            // If inflation fails, the exception is only logged and null is returned.
            view = inflater.inflate(LayoutIds.portal_item, parent, false);
            item = new PortalViewHolder(view);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return item;
    }

    public void bindPortal(JSONObject portal, PortalViewHolder holder) {
        try {
            // A recycled holder still holds the views of the portal it last showed, so they are
            // removed before the header and departments are added again.
            holder.container.removeAllViews();
            LinearLayout portalLayout = createPortalLayout(portal, holder);
            // createPortalLayout has already added the header to the container, so the departments
            // appear below it.
            addDepartments(portalLayout, portal, holder);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void addDepartments(final LinearLayout portalLayout, JSONObject portal, PortalViewHolder holder) {
        try {
            // A portal without a departments array throws here and shows only its header.
            JSONArray departments = portal.getJSONArray("departments");
            for (int i = 0; i < departments.length(); i++) {
                JSONObject department = departments.getJSONObject(i);
                final LinearLayout departmentLayout = (LinearLayout) inflater.inflate(LayoutIds.department_item, null, false);
                // The groupUniqueId tag is used below to test selection, and clearSelection uses
                // it to find this row again.
                departmentLayout.setTag(department.getString("groupUniqueId"));
                departmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // portalLayout is captured so the click knows which portal the
                            // department belongs to.
                            selectDepartment(portalLayout, departmentLayout);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
                CustomTextView departmentName = departmentLayout.findViewById(ViewIds.name_view);
                String name = department.optString("name", "");
                departmentName.setText(StringUtils.unescapeHtml(name));
                View view = departmentLayout.findViewById(ViewIds.img_selected);
                // Requires selectedDepartment to be set. If it is null, the exception ends the
                // loop before this row is added, so no department rows appear.
                boolean isSelected = departmentLayout.getTag().equals(selectedDepartment.getString("groupUniqueId"));
                highlightDepartment(view, departmentName, isSelected);
                holder.container.addView(departmentLayout);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public LinearLayout createPortalLayout(JSONObject portal, PortalViewHolder holder) {
        LinearLayout portalLayout = null;
        try {
            portalLayout = (LinearLayout) inflater.inflate(LayoutIds.portal_header_item, null, false);
            try {
                CustomTextView portalName = portalLayout.findViewById(ViewIds.portal_title_view);
                String name = portal.optString("portalName", "");
                portalName.setText(StringUtils.unescapeHtml(name));
                // selectDepartment reads this portalId tag back to look the portal up in portals.
                portalLayout.setTag(portal.getString("portalId"));
                holder.container.addView(portalLayout);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // May be null if inflation failed. addDepartments still adds the departments, because it
        // uses portalLayout only inside the click handler.
        return portalLayout;
    }


    public void selectDepartment(LinearLayout portalLayout, LinearLayout departmentLayout) {
        try {
            ((SurveyListActivity) context).setSelectedPosition(0);
            // Must run before selectedDepartment is replaced, because clearSelection finds the old
            // row by the old groupUniqueId.
            clearSelection();
            // The view tags are turned into strings and resolved through JsonUtils against
            // portals, so the objects stored below come from the data, not from the views.
            selectedPortal = JsonUtils.findPortal(portals, portalLayout.getTag() + "");
            selectedDepartment = JsonUtils.findDepartment(selectedPortal, departmentLayout.getTag() + "");
            // SurveyListAdapter.bindSummary reads these stored defaults to fill in its summary
            // row.
            PreferenceStore.setDefaultPortal(selectedPortal);
            PreferenceStore.setDefaultDepartment(selectedDepartment);
            View view = departmentLayout.findViewById(ViewIds.img_selected);
            highlightDepartment(view, (CustomTextView) departmentLayout.findViewById(ViewIds.name_view), true);
            ((SurveyListActivity) context).refreshPortalList();
            ((SurveyListActivity) context).dismissDrawerMenu();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void highlightDepartment(View view, CustomTextView departmentName, boolean isSelected) {
        try {
            // disabled overrides isSelected, so a disabled adapter never shows a selection mark.
            if (disabled || !isSelected) {
                view.setVisibility(View.INVISIBLE);
                departmentName.setTextColor(context.getResources().getColor(ColorRes.default_text_color));
            } else {
                view.setVisibility(View.VISIBLE);
                departmentName.setTextColor(context.getResources().getColor(ColorRes.selected_text_color));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public JSONArray getPortals() {
        return portals;
    }

    public void setSelectedDepartment(JSONObject department) {
        selectedDepartment = department;
    }

    public void setSelectedPortal(JSONObject portal) {
        selectedPortal = portal;
    }

    public void clearSelection() {
        try {
            // findViewWithTag returns the first view in the RecyclerView's tree whose tag equals
            // the old groupUniqueId. If nothing was selected or that row is not attached, the
            // lookup throws and is only logged. Rows bound later still take their highlight from
            // selectedDepartment.
            View oldSelection = recyclerView.findViewWithTag(selectedDepartment.getString("groupUniqueId"));
            View view = oldSelection.findViewById(ViewIds.img_selected);
            CustomTextView departmentName = oldSelection.findViewById(ViewIds.name_view);
            highlightDepartment(view, departmentName, false);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
