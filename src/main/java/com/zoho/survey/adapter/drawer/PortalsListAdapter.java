/*
 * RecyclerView adapter that draws one row per portal in a JSON array, each row being a portal
 * title followed by that portal's departments, all inflated fresh into a LinearLayout on every
 * bind. Tapping a department runs changeDept, which clears the old marker, looks up the portal and
 * department through the tags set on the title views, saves both with PrefDataUtils, marks the
 * tapped row and asks the SurveyListActivity host to hide the list and close the drawer.
 * defaultDepartment is shared state: binding reads it to decide which row is marked, and
 * changeDept reads it before replacing it, so it must be set before the first bind. While
 * isSharedClicked is true no department is shown as selected.
 */
package com.zoho.survey.adapter.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.survey.R;
import com.zoho.survey.activity.survey.SurveyListActivity;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.fragment.NavigationDrawerFragment;
import com.zoho.survey.util.common.JSONUtils;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.common.PrefDataUtils;
import com.zoho.survey.util.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, setDeptSelected hides the marker for every department, whatever canShow says.
     */
    boolean isSharedClicked = false;
    JSONArray portalList = new JSONArray();
    /**
     * The selected portal and department; the department's groupUniqueId is matched against row
     * tags both when drawing rows and when finding the old row to unmark.
     */
    private JSONObject defaultDepartment, defaultPortal;
    NavigationDrawerFragment.FragmentDrawerListener drawerListener;
    /**
     * The RecyclerView showing this adapter, searched by tag in unSelectOldDept.
     */
    RecyclerView portDeptRV;

    public PortalsListAdapter(Context context, JSONArray portalList,NavigationDrawerFragment.FragmentDrawerListener drawerListener,RecyclerView portDeptRV) {
        try{
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.portalList = portalList;
            this.drawerListener = drawerListener;
            this.portDeptRV = portDeptRV;
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    public void setSharedClicked(boolean sharedClicked){
        isSharedClicked = sharedClicked;
    }

    /**
     * Order matters: unSelectOldDept has to run while defaultDepartment still holds the old
     * department, because it finds the old row by that department's id. Both containers carry
     * String tags from addPortal and addDepartments (portalId and groupUniqueId), and the context
     * must be a SurveyListActivity or the cast fails and the change is only logged.
     */
    public void changeDept(LinearLayout portalContainer,LinearLayout departmentContainer){
        try{
            ((SurveyListActivity)context).setPreviewPos(0);
            // Clears the old marker before the defaults are replaced.
            unSelectOldDept();
            defaultPortal = JSONUtils.findPortalObject(portalList,portalContainer.getTag() + "");
            defaultDepartment = JSONUtils.findDepartmentObject(defaultPortal,departmentContainer.getTag() + "");
            PrefDataUtils.saveDefaultPortal(defaultPortal);
            PrefDataUtils.saveDefaultDepartment(defaultDepartment);
            // Marks the tapped row directly, since the adapter is not notified and rows are not
            // rebound here.
            setDeptSelected(departmentContainer.findViewById(R.id.selected_department_image),
                    (CustomTextView)  departmentContainer.findViewById(R.id.department_name), true);
            ((SurveyListActivity)context).hidePortalList();
            ((SurveyListActivity)context).closeNavDrawer();
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * findViewWithTag only searches views now attached under portDeptRV; if none carries the old
     * id it yields null and the resulting exception is just logged, leaving the later rebind to
     * draw the markers from defaultDepartment.
     */
    public void unSelectOldDept(){
        try{
            View oldDepartment = portDeptRV.findViewWithTag(defaultDepartment.getString("groupUniqueId"));
            setDeptSelected(oldDepartment.findViewById(R.id.selected_department_image),
                    (CustomTextView)  oldDepartment.findViewById(R.id.department_name), false);
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Shows the marker and the selected colour only when canShow is true and isSharedClicked is
     * false; otherwise it uses INVISIBLE, which keeps the row's layout space, and the subheading
     * colour.
     */
    public void setDeptSelected(View selectedView,CustomTextView textView,boolean canShow){
        try{
            if(isSharedClicked||!canShow)
            {
                selectedView.setVisibility(View.INVISIBLE);
                textView.setTextColor(context.getResources().getColor(R.color.drawer_item_subheading));
            } else {
                selectedView.setVisibility(View.VISIBLE);
                textView.setTextColor(context.getResources().getColor(R.color.drawer_item_selected));
            }
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    public JSONArray getPortalList(){
        return portalList;
    }

    /**
     * Only swaps the reference; rows change once the RecyclerView is notified or rebound.
     */
    public void setPortalList(JSONArray portalList){
        try{
            this.portalList = portalList;
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Affects only rows bound afterwards; rows already on screen keep their marker until rebound
     * or changed by changeDept.
     */
    public void setDefaultDepartment(JSONObject department){
        defaultDepartment = department;
    }

    public void setDefaultPortal(JSONObject portal) {
        defaultPortal = portal;
    }

    /**
     * Holds the container into which the portal title and its department rows are added at each
     * bind.
     */
    public static class PortalViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout portalsDeptLayout;
        public PortalViewHolder(View v) {
            super(v);
            try {
                portalsDeptLayout = v.findViewById(R.id.portal_dept_list);
            }catch (Exception e){
                LoggerUtil.logException(e);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Passing the parent with attachToRoot false gives the row RecyclerView layout params
            // without adding it to the parent.
            View v = inflater.inflate(R.layout.nav_drawer_portal_dept_list, parent, false);
            PortalViewHolder viewHolder = new PortalViewHolder(v);
            return viewHolder;
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            final PortalViewHolder portalViewHolder = (PortalViewHolder)holder;
            // Adapter position is the index into portalList.
            populatePortDeptList(portalList.getJSONObject(position), portalViewHolder);
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Returns the title view even if filling it failed, so addDepartments still gets a view to
     * pass to click handlers; null comes back only when inflation itself fails.
     */
    public LinearLayout addPortal(JSONObject portalObj,final PortalViewHolder holder){
        try {
            LinearLayout portalTitle = (LinearLayout) inflater.inflate(R.layout.nav_drawer_portal_list_title, null, false);
            try {
                CustomTextView mPortalText = portalTitle.findViewById(R.id.portal_name);
                mPortalText.setText(StringUtils.decodeSpecialChars(portalObj.optString("portalName", "")));
                // changeDept finds the portal by this tag; if portalId is missing getString throws
                // here and the title is returned without being added to the layout.
                portalTitle.setTag(portalObj.getString("portalId"));
                holder.portalsDeptLayout.addView(portalTitle);
            } catch (Exception e){
                LoggerUtil.logException(e);
            }
            return portalTitle;
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return null;
    }

    /**
     * Adds one clickable row per entry of the portal's "departments" array, in array order, below
     * the title.
     */
    public void addDepartments(final LinearLayout portalTitle,final JSONObject portalObj,final PortalViewHolder holder){
        try {
            JSONArray mJSONArray = portalObj.getJSONArray("departments");
            for(int k = 0; k < mJSONArray.length(); k++){
                JSONObject dept = mJSONArray.getJSONObject(k);
                final LinearLayout deptTitle = (LinearLayout) inflater.inflate(R.layout.nav_drawer_dep_list_title, null, false);
                // changeDept and unSelectOldDept both find this row through its groupUniqueId tag.
                deptTitle.setTag(dept.getString("groupUniqueId"));
                // The listener keeps this portal's title and this row, so a tap knows both the
                // portal and the department.
                deptTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            changeDept(portalTitle, deptTitle);
                        } catch (Exception e){
                            LoggerUtil.logException(e);
                        }
                    }
                });
                CustomTextView deptNameText = deptTitle.findViewById(R.id.department_name);
                deptNameText.setText(StringUtils.decodeSpecialChars(dept.optString("name", "")));
                // Only the row whose tag equals defaultDepartment's groupUniqueId is marked: with
                // default "g2" and departments g1, g2, g3, only g2 gets the marker.
                // defaultDepartment must be set before binding, as getString on it is called for
                // every row.
                setDeptSelected(deptTitle.findViewById(R.id.selected_department_image),
                        deptNameText,deptTitle.getTag().equals(defaultDepartment.getString("groupUniqueId")));
                holder.portalsDeptLayout.addView(deptTitle);
            }
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    public void populatePortDeptList(JSONObject portalObj, final PortalViewHolder holder){
        try {
            // Needed because holders are recycled; without it a reused row would keep the previous
            // portal's views and append the new ones below them.
            holder.portalsDeptLayout.removeAllViews();
            LinearLayout portalTitle = addPortal(portalObj,holder);
            addDepartments(portalTitle,portalObj,holder);
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        try{
            // A null list counts as zero rows.
            return getPortalList() != null ? getPortalList().length(): 0;
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return 0;
    }

}
