/*
 * Runs the navigation drawer: a menu list built from resource titles and region icons, a portal
 * and department list, a header with the user's name, email and avatar, and a plan section with
 * subscription and usage figures. When the host activity is created it sends two requests,
 * "userInfo" and "subscription". onApiCallSuccess saves each response to PreferenceStore and draws
 * it, and onApiCallFailure redraws from those saved copies. onCreate must fill the static menu
 * titles before onCreateView builds the menu adapter, and most other methods assume the views and
 * adapters from onCreateView exist. Opening the drawer turns off the host list's refresh, and
 * closing it turns refresh back on.
 */
package com.zoho.survey.fragment;

import res.ArrayRes;
import res.ColorRes;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import config.RegionHelper;

import model.ColorList;
import model.DrawerMenuItem;

import app.analytics.InsetPadding;
import app.logging.DateUtils;
import app.logging.ImageLoader;
import app.logging.LogUtils;
import app.logging.PreferenceStore;
import app.logging.SurveyHelper;
import app.logging.ToastHelper;
import app.logging.ViewUtils;
import app.survey.adapter.PortalAdapter;
import app.survey.adapter.SurveyListAdapter;
import app.survey.network.ApiRequestSender;
import app.survey.network.SurveyRequestCallbacks;
import app.survey.network.UrlBuilder;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.EdgeToEdge;

import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.survey.SurveyListActivity;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.constants.APIConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import debug.DebugLog;

/**
 * Most methods wrap their work in try/catch and only log failures, so calling them before
 * onCreateView, or after the fragment is detached, ends in a logged NullPointerException rather
 * than a crash, and the drawer keeps its previous state.
 */
public class NavigationDrawerFragment extends Fragment implements SurveyRequestCallbacks {
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public View drawerView;
    public RecyclerView menuRecycler;
    public SurveyListAdapter menuAdapter;
    public ItemSelectionListener itemListener;
    public RecyclerView portalRecycler;
    public PortalAdapter portalAdapter;
    public ImageView backButton;
    public ImageView menuButton;
    public LinearLayout progressLayout;
    public LinearLayout contentLayout;
    public View errorView;
    public Group usageGroup;
    public View planDetailsView;
    /**
     * These four lists run in parallel with two entries each, index 0 for used responses and index
     * 1 for available ones. They are refilled by updateLabels, updateCounts, updatePercentages and
     * updateColors, and this class only writes them.
     */
    public ArrayList labels = new ArrayList();
    public ArrayList counts = new ArrayList();
    public ArrayList percentages = new ArrayList();
    public ColorList colors = new ColorList();
    public ImageView avatarImage;
    public CustomTextView subtitleText;
    public CustomTextView titleText;
    /**
     * Static, so every instance shares it and it outlives the fragment. loadMenuTitles writes it
     * and getMenuItems reads it.
     */
    public static String[] menuTitles;
    public CustomTextView planNameText;
    public CustomTextView payPeriodText;
    public CustomTextView nextPaymentText;
    public CustomTextView availableCountText;
    public CustomTextView totalCountText;
    public CustomTextView adminNameText;

    /**
     * Retrieves a list of menu items for the navigation drawer.
     * The list contains instances of `MenuItemModel`, representing each menu item with a title and an icon.
     *
     */
    public static List getMenuItems() {

        List menuList = new ArrayList();
        try{

            // menuTitles is static and is filled by loadMenuTitles in onCreate; if it is still
            // null, the loop throws and an empty list is returned. Titles and
            // RegionHelper.NAV_DRAWER_ICONS are matched by index. If the icon list is shorter, the loop
            // stops and only the items built so far are returned.
            for(int i=0 ; i<menuTitles.length ; i++) {
                DrawerMenuItem menu = new DrawerMenuItem();
                menu.setTitle(menuTitles[i]);
                menu.setIconRes((Integer) RegionHelper.NAV_DRAWER_ICONS.get(i));

                menuList.add(menu);
            }
        }catch(Exception e){
            LogUtils.logException(e);
        }
        // Never null: on any failure the caller gets the items built so far, possibly none.
        return menuList;
    }

    /**
     * Returns `true` if the drawer is open.
     */
    public boolean isDrawerOpen() {
        // Stays false when setupDrawer has not run yet, because the NullPointerException from the
        // null drawerLayout is caught.
        boolean z = false;
        try{

            z = drawerLayout.isDrawerOpen(Gravity.START);
        }catch (Exception e) {
            LogUtils.logException(e);
        }
        return z;
    }

    /**
     * Get subscription information from the network.
     */
    public void loadSubscription() {
        try{

            // The cast throws if the host is not a SurveyListActivity or the fragment is detached;
            // the exception is logged and no request goes out. With no portal selected, nothing is
            // requested either.
            String portalId = ((SurveyListActivity)getActivity()).getPortalId();
            if(portalId != null){
                ApiRequestSender apiRequestSender = new ApiRequestSender();
                // The request type string must match a case in onApiCallSuccess and onApiCallFailure,
                // or the response has no effect.
                apiRequestSender.sendRequest(1003, 0, UrlBuilder.INSTANCE.getSubscriptionUrl(portalId), "subscription", null, null, this);
            }
        }catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Get user information from the network.
     */
    public void loadUserInfo() {
        try{

            ApiRequestSender apiRequestSender = new ApiRequestSender();
            // Unlike the subscription request this needs no portal, so it is always sent.
            // "userInfo" is the key that both result callbacks switch on.
            apiRequestSender.sendRequest(APIConstants.JSON_OBJECT_REQUEST, 0, UrlBuilder.INSTANCE.getUserInfosUrl(), "userInfo", null, null, this);
        }catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Parses an array of usage restrictions and updates the corresponding feature flags.
     * <p>
     * Each restriction contains a feature name (e.g., {@code CUSTOM_REPORT}, {@code SHARE_REPORT}) and an enabled status. The method checks which feature the restriction
     * corresponds to and updates the relevant static boolean flag (e.g., {@code customReportEnabled}, {@code shareReportEnabled})
     * based on whether the feature is enabled. The restriction for {@code MONTH_RESPONSE_LIMIT}
     * is returned, or an empty object if there is none.
     */
    public JSONObject parseRestrictions(JSONArray jsonArray) {
        // Starts as an empty object so the caller always gets a non-null result. showUsageCounts
        // then falls back to its purchasedCount for the total and 0 for available; for example
        // purchasedCount 500 gives used 500, available 0.
        JSONObject object = new JSONObject();

        try{

            // Flags are reset before the loop, so a feature missing from this response keeps
            // whatever resetRestrictions sets instead of a value from an earlier portal.
            ZSurveyDelegate.resetRestrictions();
            for(int i=0 ; i<jsonArray.length() ; i++){
                // This call sits outside the inner try: an element that is not an object jumps to
                // the outer catch and ends the loop, while the flags set so far stay.
                JSONObject restriction = jsonArray.getJSONObject(i);
                // A failure on one entry is logged and only that entry is skipped.
                try{

                    String featureName = restriction.optString("feature_name", "");
                    switch (featureName) {
                        case "MONTH_RESPONSE_LIMIT":
                            // If the array holds several MONTH_RESPONSE_LIMIT entries, the last
                            // one wins.
                            object = restriction;
                            break;
                        case "CUSTOM_REPORT":
                            // An entry without an "enabled" key counts as enabled, since each
                            // optBoolean defaults to true.
                            ZSurveyDelegate.customReportEnabled = restriction.optBoolean("enabled", true);
                            break;
                        case "SHARE_REPORT":
                            ZSurveyDelegate.shareReportEnabled = restriction.optBoolean("enabled", true);
                            break;
                        case "SCHEDULE_REPORT":
                            ZSurveyDelegate.scheduleReportEnabled = restriction.optBoolean("enabled", true);
                            break;
                        case "TREND_ANALYTIC":
                            ZSurveyDelegate.trendAnalyticEnabled = restriction.optBoolean("enabled", true);
                            break;
                        case "CROSS_TAB":
                            ZSurveyDelegate.crossTabEnabled = restriction.optBoolean("enabled", true);
                            break;
                        case "FILTER":
                            ZSurveyDelegate.filterEnabled = restriction.optBoolean("enabled", true);
                            break;
                        default:
                            break;
                    }
                } catch(Exception e){
                    LogUtils.logException(e);
                }
            }
        }catch(Exception e){
            LogUtils.logException(e);
        }
        return object;
    }

    /**
     * Set the drawer view.
     */
    public void setDrawerView(View view){
        // setupDrawer later overwrites this with the view it finds by id.
        drawerView = view;
    }

    /**
     * Marks the selected department in the portal list.
     */
    public void showSelectedDepartment(JSONObject jsonObject){
        try{

            // Like showSelectedPortal and showPortals, this leaves the state that
            // setItemsEnabled(false) sets: portal list enabled, placeholder hidden.
            portalAdapter.setSelectedDepartment(jsonObject);
            portalAdapter.setDisabled(false);
            portalAdapter.notifyDataSetChanged();
            menuAdapter.setShowPlaceholder(false);
            menuAdapter.notifyDataSetChanged();
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Marks the selected portal in the portal list.
     */
    public void showSelectedPortal(JSONObject jsonObject){
        try {

            // Each setter is followed by notifyDataSetChanged so the recycler rebinds with the new
            // selection.
            portalAdapter.setSelectedPortal(jsonObject);
            portalAdapter.setDisabled(false);
            portalAdapter.notifyDataSetChanged();
            menuAdapter.setShowPlaceholder(false);
            menuAdapter.notifyDataSetChanged();
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Set a listener to handle item selection events in the menu.
     */
    public void setItemListener(ItemSelectionListener itemListener){
        try{

            // The field is written first because touchListener reads it on every click. If
            // menuAdapter does not exist yet, the next line throws and is logged, but onCreateView
            // later passes this stored listener to both adapters. When this is called after
            // onCreateView, only menuAdapter gets the new listener; portalAdapter keeps the one it
            // was built with.
            this.itemListener = itemListener;

            menuAdapter.setDrawerListener(itemListener);
            menuAdapter.notifyDataSetChanged();
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Lists the portals and their departments.
     */
    public void showPortals(JSONArray jsonArray) {
        try{

            portalAdapter.setPortals(jsonArray);
            portalAdapter.setDisabled(false);
            portalAdapter.notifyDataSetChanged();
            menuAdapter.setShowPlaceholder(false);
            menuAdapter.notifyDataSetChanged();
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Enable or disable menu and restriction items based on need.
     */
    public void setItemsEnabled(boolean isEnabled){
        try{

            // One flag drives both adapters: true shows the menu placeholder and marks the portal
            // list disabled, and false does the reverse, which is the state that showPortals and
            // the two show-selected methods restore.
            menuAdapter.setShowPlaceholder(isEnabled);
            menuAdapter.notifyDataSetChanged();
            portalAdapter.setDisabled(isEnabled);
            portalAdapter.notifyDataSetChanged();
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Load menu titles from resources.
     */
    public void loadMenuTitles(){
        try{

            // Needs an attached activity for its resources. If it fails, menuTitles keeps its
            // earlier value, or stays null on first use, and getMenuItems then returns an empty
            // list.
            menuTitles = getActivity().getResources().getStringArray(ArrayRes.drawer_menu_titles);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Show usage counts in the usage section from a JSONObject.
     */
    public void showUsageCounts(JSONObject jsonObject, int purchasedCount) {
        try{

            // "total" and "available" are read as strings and parsed. A value that is not an
            // integer throws NumberFormatException, which is logged, and no usage view changes.
            // Example: total "1200", available "300" gives used 900, and the texts read "900" and
            // "300".
            int purchasedResponses = Integer.parseInt(jsonObject.optString("total", "" + purchasedCount));
            int remainingResponses = Integer.parseInt(jsonObject.optString("available", "0"));
            int usedResponses = purchasedResponses - remainingResponses;

            String formattedUsed = formatCount(usedResponses);
            String formattedTotal = formatCount(purchasedResponses);
            String formattedAvailable = formatCount(remainingResponses);

            // totalCountText receives the used figure.
            totalCountText.setText(formattedUsed);
            availableCountText.setText(formattedAvailable);

            // Both views are made visible here, which replaces the GONE that showPlanDetails sets
            // on usageGroup for non-monthly plans.
            planDetailsView.setVisibility(View.VISIBLE);
            usageGroup.setVisibility(View.VISIBLE);

            // Labels are filled first, then counts (which also fill the percentages), then colors,
            // so all four lists end up in the same used and available order.
            updateLabels();
            updateCounts(usedResponses, remainingResponses);
            updateColors();
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Shows plan details like plan name, admin name, and usage info.
     */
    public void showPlanDetails(JSONObject jsonObject){
        // A null argument leaves the whole section as it was, which is what happens when the
        // failure path passes a null stored copy.
        if(jsonObject != null){
            try{

                String planCode = jsonObject.optString("plan_name", "");
                String paymentPeriod = jsonObject.optString("payperiod", "");

                String adminName = "";
                try{

                    // The admin name comes from the stored default portal, not from this response.
                    // If it cannot be read, the name is left empty and the rest still runs.
                    JSONObject defaultPortal = PreferenceStore.getDefaultPortal();
                    adminName = defaultPortal.optString("adminName", "");
                }catch(Exception e){
                    LogUtils.logException(e);
                }

                adminNameText.setText(adminName);
                // Known plan codes map to string resources; any other code is shown as received.
                planNameText.setText(getPlanLabel(planCode));

                // Free plans show no payment period; all others get "(yearly)" or "(monthly)" text
                // from getPaymentPeriodLabel.
                if (planCode.equalsIgnoreCase("FREE")) {
                    payPeriodText.setVisibility(View.GONE);
                } else {
                    payPeriodText.setText(getPaymentPeriodLabel(paymentPeriod));
                    payPeriodText.setVisibility(View.VISIBLE);
                }

                long daysUntilPayment = DateUtils.getDaysFromToday(jsonObject.optString("next_payment_date", ""));
                // The next payment line appears only for a future date. A count of 0 or less hides
                // it.
                if (daysUntilPayment > 0) {
                    nextPaymentText.setText(getActivity().getResources().getString(StringIds.next_payment_label) + DateUtils.formatTimeAgo(daysUntilPayment));
                    nextPaymentText.setVisibility(View.VISIBLE);
                } else {
                    nextPaymentText.setVisibility(View.GONE);
                }
                // getJSONArray throws if "restrictions" is missing. The outer catch then leaves
                // the feature flags untouched and skips the usage visibility changes, while the
                // plan texts set above stay.
                JSONObject parseRestriction = parseRestrictions(jsonObject.getJSONArray("restrictions"));
                // The match is case-insensitive and by substring, so "MONTH" or "monthly" shows
                // the usage counts. Any other period shows the plan details without the usage
                // group.
                if (paymentPeriod.toUpperCase().contains("MONT")) {

                    showUsageCounts(parseRestriction, jsonObject.optInt("purchased_response_count", 0));
                } else {
                    planDetailsView.setVisibility(View.VISIBLE);
                    usageGroup.setVisibility(View.GONE);
                }
            }catch(Exception e){
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Set up the drawer toggle and listeners.
     */
    public void setupDrawer(int drawerViewId, DrawerLayout drawerLayout, Toolbar toolbar) {
        try{

            // Looks the view up in the activity, so drawerViewId must belong to the activity's
            // layout; a missing id gives null here.
            drawerView = getActivity().findViewById(drawerViewId);
            this.drawerLayout = drawerLayout;
            // The subclass adds side effects on open and close; the super calls keep the toggle
            // icon animating.
            drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, StringIds.navigation_drawer_open, StringIds.navigation_drawer_close) {

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    try{

                        // Both callbacks check the host type, so any other host just opens and
                        // closes the drawer with no refresh change.
                        if(getActivity() instanceof SurveyListActivity)
                            ((SurveyListActivity)getActivity()).setRefreshEnabled(false);
                    }catch(Exception e){
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    try{

                        if(getActivity() instanceof SurveyListActivity)
                            ((SurveyListActivity)getActivity()).setRefreshEnabled(true);

                        // Resets the drawer to its content view on close, so the next open does
                        // not show a progress or error state left from before.
                        showContent();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            };
            this.drawerLayout.addDrawerListener(drawerToggle);
            // Posting runs syncState after the current layout pass, so the toolbar icon matches
            // the drawer's actual state.
            this.drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    try{

                        drawerToggle.syncState();
                    }catch(Exception e){
                        LogUtils.logException(e);
                    }
                }
            });
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Show the user's name, details and avatar.
     */
    public void showUserDetails() {

        try{

            // Must run first: it fills the static userName, email and avatarUrl fields read on the
            // next lines.
            ZSurveyDelegate.loadUserDetails();
            titleText.setText(ZSurveyDelegate.userName);
            subtitleText.setText(ZSurveyDelegate.email);

            // The default avatar is passed for both image slots, so the header shows it whenever
            // the URL is empty or cannot be loaded.
            ImageLoader.displayImage(getActivity(), SurveyHelper.getTransformedUrl(ZSurveyDelegate.avatarUrl), avatarImage, DrawableIds.default_avatar, DrawableIds.default_avatar, null, true);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * This and the other empty callbacks leave the drawer unchanged for their events. Only a
     * success or a failure updates it.
     */
    @Override
    public void onNoNetworkFound(String requestType) {

    }

    @Override
    public void onApiCallTerminated(String requestType) {

    }

    //  Handles a response; the response is a JSON object.
    @Override
    public void onApiCallSuccess(String requestType, Object response) {

        try{

            // A response that is not a JSONObject throws here. Like any failure in this method, it
            // is logged and dropped.
            JSONObject jsonObject = (JSONObject) response;
            // The whole response body is logged under its request type.
            LogUtils.logLong(requestType, jsonObject.toString());
            switch (requestType){
                case "userInfo":
                    DebugLog.INSTANCE.log("User_Info", jsonObject.toString());
                    // Stored before it is drawn, so onApiCallFailure can redraw from it on a later
                    // failed request.
                    PreferenceStore.setUserInfo(jsonObject);
                    ViewUtils.setUserDetails(jsonObject,getActivity());
                    showUserDetails();
                    break;
                case "subscription": {
                    // Guards against a detached fragment or another host activity. In either case
                    // the subscription response is neither stored nor shown.
                    if(getActivity() != null && getActivity() instanceof SurveyListActivity){
                        String portalId = ((SurveyListActivity)getActivity()).getPortalId();
                        if(portalId != null){
                            // The response is stored under the portal id before it is shown;
                            // onApiCallFailure later redraws from this stored copy.
                            PreferenceStore.setSubscriptionInfo(portalId, jsonObject);
                            showPlanDetails(jsonObject);
                        }
                    }
                    break;
                }
            }
        } catch(Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void onPermissionDenied(String requestType) {

    }

    @Override
    public void onApiCallInitiated(String requestType) {

    }

    @Override
    public void onFeatureRestricted(String requestType) {

    }

    @Override
    public void onShowOfflineData(String requestType) {

    }

    //  Called when the activity is created. Load user info and subscription data from server.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requests go out here rather than in onCreate because loadSubscription casts the host
        // activity to read its portal id, and the responses are drawn into views that onCreateView
        // has already made.
        super.onActivityCreated(savedInstanceState);

        loadUserInfo();
        loadSubscription();
    }

    //  Called to do initial creation of the fragment.
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called on the host activity before super.onCreate. requireActivity throws if the
        // fragment is not attached, and that throw is not caught here.
        EdgeToEdge.enable(requireActivity());
        super.onCreate(savedInstanceState);
        try{

            // Titles must be loaded before onCreateView calls getMenuItems; otherwise the menu is
            // built empty.
            loadMenuTitles();
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    //  Called to have the fragment instantiate its user interface view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try{

            // Inflated with attachToRoot false, so the fragment manager attaches the returned view
            // itself.
            View layout = inflater.inflate(LayoutIds.fragment_navigation_drawer, container, false);
            backButton = layout.findViewById(ViewIds.back_button);
            // Both buttons share one listener that just switches back to the content view.
            backButton.setOnClickListener(menuClickListener);
            menuButton = layout.findViewById(ViewIds.menu_button);
            menuButton.setOnClickListener(menuClickListener);
            contentLayout = layout.findViewById(ViewIds.content_layout);
            progressLayout = layout.findViewById(ViewIds.progress_layout);
            // The progress and error views get top inset padding because edge-to-edge drawing lets
            // them sit under the status bar.
            InsetPadding.applyTopPadding(progressLayout);
            errorView = layout.findViewById(ViewIds.error_view);
            InsetPadding.applyTopPadding((errorView));
            usageGroup = layout.findViewById(ViewIds.usage_group);
            planDetailsView = layout.findViewById(ViewIds.plan_details);
            menuRecycler = layout.findViewById(ViewIds.menu_recycler);
            avatarImage = layout.findViewById(ViewIds.avatar_image);
            titleText = layout.findViewById(ViewIds.title_text);
            subtitleText = layout.findViewById(ViewIds.subtitle_text);
            // The portal list lives in the view with the restriction_recycler id.
            portalRecycler = layout.findViewById(ViewIds.restriction_recycler);
            planNameText = layout.findViewById(ViewIds.plan_name);
            payPeriodText = layout.findViewById(ViewIds.pay_period);
            nextPaymentText = layout.findViewById(ViewIds.next_payment);
            totalCountText = layout.findViewById(ViewIds.total_count);
            availableCountText = layout.findViewById(ViewIds.available_count);
            adminNameText = layout.findViewById(ViewIds.admin_name);

            // The adapter gets the titles loaded in onCreate and whatever itemListener is set now;
            // it is null unless setItemListener ran earlier.
            menuAdapter = new SurveyListAdapter(getActivity(), getMenuItems(), itemListener);
            menuRecycler.setAdapter(menuAdapter);
            menuRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Starts with an empty array; showPortals supplies the data later.
            portalAdapter = new PortalAdapter(getActivity(), new JSONArray(), itemListener, portalRecycler);
            portalRecycler.setAdapter(portalAdapter);
            portalRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Menu taps are read by touchListener, which decides per position whether to close the
            // drawer and notify itemListener.
            menuRecycler.addOnItemTouchListener(touchListener);
            return layout;
        }catch(Exception e){
            LogUtils.logException(e);
            // On failure the fragment has no view, and later calls that touch these fields throw
            // and are logged.
            return null;
        }
    }

    //  Shows the message as a toast and refreshes the drawer from stored data.
    @Override
    public void onApiCallFailure(String requestType, boolean isSuccess, String message) {
        try{

            // The message is shown as a toast for every failed request type, before the cached
            // redraw.
            ToastHelper.showToastText(message);
            switch (requestType){
                case "userInfo":{
                    DebugLog.INSTANCE.log("User_Info", message);
                    // Whatever isSuccess says, the drawer is redrawn from the copy that
                    // onApiCallSuccess stored on an earlier success.
                    JSONObject userObject = PreferenceStore.getUserInfo();
                    ViewUtils.setUserDetails(userObject,getActivity());
                    showUserDetails();
                    break;
                }
                case "subscription":{

                    if(getActivity() != null && getActivity() instanceof SurveyListActivity){
                        String portalId = ((SurveyListActivity)getActivity()).getPortalId();
                        if(portalId != null){
                            // Uses the same portal key the success path stored under, so a failure
                            // after switching portals shows that portal's last plan.
                            // showPlanDetails returns early when no copy is stored.
                            JSONObject planResponse = PreferenceStore.getSubscriptionInfo(portalId);
                            showPlanDetails(planResponse);
                        }

                    }
                    break;
                }
            }
        }catch(Exception e){
        }
    }

    //  Interface for detecting clicks.
    public interface ItemClickListener{
        /**
         * position comes from getChildAdapterPosition and can be RecyclerView.NO_POSITION (-1)
         * while the adapter is updating.
         */
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    //  Handle touch events for clicks.
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{
        /**
         * Used only to tell a completed single tap apart from scrolls and long presses.
         */
        public GestureDetector gestureDetector;
        public ItemClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener){

            try{

                this.listener = listener;
                gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Returning true makes the detector report the tap on the up event, which
                        // onInterceptTouchEvent turns into onItemClick.
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        try{

                            // Finds the row under the press point; a press between rows gives null
                            // and no callback.
                            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                            if(child != null && listener != null){
                                listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                            }
                        }catch(Exception ex){
                            LogUtils.logException(ex);
                        }
                    }
                });
            }catch(Exception e){
                LogUtils.logException(e);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            try{

                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // Short-circuit order matters: the detector only sees events that land on a row
                // while a listener exists, so gestures that start between rows never count as
                // taps.
                if(child != null && listener != null && gestureDetector.onTouchEvent(e)){
                    listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }catch(Exception ex){
                LogUtils.logException(ex);
            }

            // Always false, so the RecyclerView keeps its scrolling and rows still get their own
            // touches; clicks are observed here, not consumed.
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    }

    //  Receives navigation drawer item selections.
    public interface ItemSelectionListener{
        /**
         * Called by touchListener with the tapped menu position, which is never 0.
         */
        void onItemSelected(View view, int position);
    }

    //  Closes the drawer.
    public void closeDrawer() {
        try{

            // closeDrawers closes every drawer in the layout, not only the start one.
            drawerLayout.closeDrawers();
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    //  Map raw plan codes to user-friendly plan names.
    public String getPlanLabel(String planCode) {
        try{

            // The match ignores case. Example: "pro" returns the plan_pro string, while "BASIC"
            // matches nothing and is returned as "BASIC". A null code throws, is logged, and null
            // is returned.
            switch (planCode.toUpperCase()) {
                case "FREE":
                    return getActivity().getResources().getString(StringIds.plan_free);
                case "PRO":
                    return getActivity().getResources().getString(StringIds.plan_pro);
                case "STANDARD":
                    return getActivity().getResources().getString(StringIds.plan_standard);
                case "STANDARD_TRIAL":
                    return getActivity().getResources().getString(StringIds.plan_standard_trial);
                case "PREMIUM":
                    return getActivity().getResources().getString(StringIds.plan_premium);
                case "ENTERPRISE":
                    return getActivity().getResources().getString(StringIds.plan_enterprise);
                case "CRMPLUS":
                    return getActivity().getResources().getString(StringIds.plan_crm_plus);
                case "ZOHO_ONE_ENTERPRISE":
                    return getActivity().getResources().getString(StringIds.plan_one_enterprise);
                case "EDUCATION_DISCOUNT":
                    return getActivity().getResources().getString(StringIds.plan_education_discount);
            }
        }catch(Exception e){
            LogUtils.logException(e);
        }
        return planCode;
    }

    //  Get display text based on plan period.
    public String getPaymentPeriodLabel(String period) {
        try{

            // Anything other than "YEAR", including an empty period, gets the monthly label. The
            // empty string is returned only when this throws, such as for a null period.
            if(period.equalsIgnoreCase("YEAR")){
                return "(" + getResources().getString(StringIds.period_yearly) + ")";
            } else {
                return "(" + getResources().getString(StringIds.period_monthly) + ")";
            }
        }catch(Exception e){
            LogUtils.logException(e);
        }
        return "";
    }

    //  Formats a count, showing 10K or 10K+ from 10000 upwards.
    public String formatCount(int count) {
        try{

            // Examples: 9999 gives "9999", 10000 gives "10K", 10001 gives "10K+". Negative values,
            // such as a used count when available exceeds total, pass through as plain digits.
            return count < 10000 ? "" + count : "10K" + ((count == 10000) ? "" : "+");
        }catch(Exception e){
            LogUtils.logException(e);
            return "" + count;
        }
    }

    //  Refresh the used and remaining counts and their percentage labels.
    public void updateCounts(int usedCount, int remainingCount) {
        try{

            counts.clear();
            // Stored as boxed Floats in used and remaining order.
            counts.add((float)usedCount);
            counts.add((float)remainingCount);

            float usedPercentage = 0f;
            float remainingPercentage = 0f;
            // With a zero total both percentages stay 0, so the labels read "0.0 %" and nothing is
            // divided by zero. Example: used 1, remaining 3 gives "25.0 %" and "75.0 %"; the
            // labels are float strings with no rounding.
            int total = usedCount + remainingCount;
            if(total != 0){

                usedPercentage = (float)usedCount / total * 100;
                remainingPercentage = (float)remainingCount / total * 100;
            }
            String usedLabel = usedPercentage + " %";
            String remainingLabel = remainingPercentage + " %";

            updatePercentages(usedLabel, remainingLabel);
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    //  Refresh the percentage labels.
    public void updatePercentages(String usedLabel, String remainingLabel) {
        try{

            // Cleared first so repeated calls keep exactly two entries.
            percentages.clear();
            percentages.add(usedLabel);
            percentages.add(remainingLabel);
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    //  Refresh the usage colors.
    public void updateColors() {
        try{

            colors.clear();
            // Colors keep the same used and available order as labels and counts.
            colors.add(getActivity().getResources().getColor(ColorRes.color_used));
            colors.add(getActivity().getResources().getColor(ColorRes.color_available));
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    //  Refresh the usage labels.
    public void updateLabels() {
        try{

            labels.clear();
            labels.add(getResources().getString(StringIds.label_used));
            labels.add(getResources().getString(StringIds.label_available));

        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    //  Shows only the progress bar, hiding content and error views.
    public void showProgress() {
        try{

            // This method, showError and showContent each leave exactly one of the three views
            // visible.
            progressLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    //  Shows only the error view, hiding the content and progress views.
    public void showError() {
        try{

            errorView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Both the back and menu buttons use this listener, so either one clears a progress or error
     * state.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{

                showContent();
            }catch(Exception e){

                LogUtils.logException(e);
            }
        }
    };

    //  Shows the menu content and hides other views.
    public void showContent() {
        try{

            contentLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }catch(Exception e){

            LogUtils.logException(e);
        }
    }

    /**
     * Built as a field initializer, so its context and recycler arguments are taken when the
     * fragment is constructed; onCreateView only registers it on the menu list.
     */
    public RecyclerTouchListener touchListener = new RecyclerTouchListener(getActivity(), menuRecycler, new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try{

                // Position 0 does nothing. Position 2 notifies the listener but keeps the drawer
                // open. Any other position, such as 1 or 3, closes the drawer and then notifies.
                if (position != 0 && position != 2) {

                    closeDrawer();
                }if(position != 0){

                    // With no listener set this throws and is logged, after the drawer has already
                    // closed.
                    itemListener.onItemSelected(view, position);
                }
            }catch(Exception e){

                LogUtils.logException(e);
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    });

    public View.OnClickListener surveyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{

                // Only reloads the static user fields in ZSurveyDelegate; the header text is not
                // redrawn until showUserDetails runs.
                ZSurveyDelegate.loadUserDetails();
            }catch (Exception e){

                LogUtils.logException(e);
            }
        }
    };
}
