/*
 * Shows the signed-in user's surveys, either the owned surveys of one portal and department
 * filtered by status and search text, or the shared surveys. The portal list is fetched on first
 * resume and cached in PreferenceStore, then handlePortalList picks the saved or first portal and
 * department and fills the list. Survey pages are requested through ApiRequestSender with this
 * activity as the callback, and results are appended to surveyItems, the one list handed to
 * SurveyListAdapter. That list is also saved to PreferenceStore so it can be read back when
 * offline. Static fields (activityContext, toolbar, menu items) are set in onCreate, initToolbar
 * and onCreateOptionsMenu, and the static helpers depend on them being set first.
 */
package com.zoho.survey.activity.survey;

import res.AnimRes;
import res.ArrayRes;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ThemeAttrs;
import res.ViewIds;

import app.analytics.EncryptionHelper;
import app.analytics.InsetPadding;
import app.analytics.SecurityTokens;

import config.ApiConfig;
import config.RegionHelper;

import com.zoho.survey.customview.view.CustomProgressDialog;

import listener.ActionResultListener;
import listener.DoneCallback;

import app.survey.network.ApiRequestSender;
import app.survey.network.StringResources;
import app.survey.network.SurveyRequestCallbacks;
import app.survey.network.UrlBuilder;

import app.logging.CommonParams;
import app.logging.ConfirmDialog;
import app.logging.ConnectionChecker;
import app.logging.JsonUtils;
import app.logging.LogUtils;
import app.logging.NetworkChecker;
import app.logging.PopupHelper;
import app.logging.PreferenceStore;
import app.logging.ScreenTracker;
import app.logging.SnackbarHelper;
import app.logging.StringUtils;
import app.logging.ToastHelper;
import app.logging.ViewUtils;

import recycler.PagingState;

import com.zoho.survey.activity.BaseActivity;

import session.SessionHelper;

import app.ui.SurveyListAdapter;

import feedback.FeedbackHelper;

import androidx.activity.EdgeToEdge;

import androidx.appcompat.app.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.NewUserActivity;
import com.zoho.survey.activity.NewUserActivity1;
import com.zoho.survey.activity.WebViewActivity;
import com.zoho.survey.customview.view.CustomButton;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.fragment.NavigationDrawerFragment;
import com.zoho.survey.util.ToolBar.SearchToolbar;
import com.zoho.survey.constants.APIConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyListActivity extends BaseActivity implements SurveyRequestCallbacks, NavigationDrawerFragment.ItemSelectionListener, SearchToolbar.SearchQueryListener {
  public ConstraintLayout contentLayout;
  public SwipeRefreshLayout swipeRefreshLayout;
  public NavigationDrawerFragment navigationDrawerFragment;
  public CustomProgressDialog loadingDialog;
  public PagingState pagingState;
  /**
   * Static so the static helpers and the drawer setup can reach it; assigned in initViews.
   */
  public static DrawerLayout drawerLayout;
  public RecyclerView recyclerView;
  public View navigationAnchorView;
  public ViewStub noResultsStub, noSurveysStub;
  public CustomTextView emptyTextView;
  public CustomButton actionButton;
  /**
   * Static toolbar taken from searchToolbar in initToolbar; applyToolbarColor recolours it, so it
   * must be set before onStart runs applyDisplayStyle.
   */
  public static Toolbar toolbar;
  public SearchToolbar searchToolbar;
  /**
   * Assigned each time onCreateOptionsMenu rebuilds the menu; updateMenuItems later changes their
   * visibility from a delayed runnable.
   */
  public static MenuItem searchMenuItem, sortMenuItem, offlineSettingsMenuItem;
  public static Menu optionsMenu;
  public PopupWindow popupWindow;
  public View popupContentView;
  public LinearLayoutManager layoutManager;
  public SurveyListAdapter surveyAdapter;

  /**
   * Set to this activity at the start of onCreate; initRecyclerView, updateToolbarTitle and the
   * static helpers read it, so it must be assigned before they run.
   */
  public static Context activityContext;

  /**
   * True while a next-page request is in flight; onApiCallFailure uses it to show a toast and keep
   * the list instead of showing the empty view.
   */
  public boolean loadingMore = false;
  /**
   * Last orientation passed to applyOrientation, compared with Configuration.ORIENTATION_* to
   * choose between phone-style and tablet-landscape behaviour.
   */
  public int orientation;
  /**
   * Passed to the URL builders as the list position to fetch; onApiCallSuccess sets it.
   */
  public int pageNumber = 1;
  public int lastPageCount = 0;
  public int lastResultCount = 0;
  /**
   * Row highlighted in the adapter; setSelectedPosition clears the old highlight before storing a
   * new value.
   */
  public int selectedPosition = 0;
  public boolean tabletMode = false;
  /**
   * Lets onResume load the portals and register the connectivity callback only on the first
   * resume.
   */
  public boolean firstResume = true;
  public boolean sharedSurveys = false;
  public boolean searchActive = false;
  /**
   * Only set through setHasPendingRefresh; onBackPressed and onActivityResult read it to decide
   * whether to pop the back stack or reload.
   */
  public boolean hasPendingRefresh = false;
  /**
   * Set when the last page came back full (10 items), which lets the scroll listener request the
   * next page.
   */
  public boolean hasMorePages = false;
  public String departmentId = null;
  public String portalId = null;
  public String searchQuery = null;

  /**
   * Holds JSONObject surveys plus null placeholders: a trailing null is the loading row after a
   * full page, and a lone null stands for an empty list. Replaced or changed in place and then
   * given to the adapter through setSurveys.
   */
  public List surveyItems = new ArrayList();
  /**
   * Status keys in the same order as the status_labels array, so one index picks both the key and
   * its toolbar label; index 0, "all", is the default filter.
   */
  public List statusFilters = new ArrayList(Arrays.asList(new String[]{"all", "published", "draft", "closed"}));
  /**
   * Starts null; handlePortalList sets it to "all" when no refresh is running, and
   * onFilterSelected sets it to the chosen filter.
   */
  public String selectedStatus;
  /**
   * Registered with refreshCallback on the first onResume and unregistered in onDestroy.
   */
  public ConnectionChecker connectivityMonitor = new ConnectionChecker(this);


  public boolean isSearchActive() {
    return searchActive;
  }

  public String getSearchQuery() {
    return searchQuery;
  }

  public void setTabletMode(boolean tablet) {
    this.tabletMode = tablet;
  }


  /**
   * Without both a portal and a department ID nothing is requested and only the loading dialog is
   * dismissed. Otherwise the request is tagged "surveyList", so its outcome comes back through
   * onApiCallSuccess, onApiCallFailure, onNoNetworkFound or onFeatureRestricted.
   */
  public void loadSurveys(boolean shared) {
    try {
      if (this.portalId == null || this.departmentId == null) {
        dismissLoading(0);
      } else {
        new ApiRequestSender().sendRequest(APIConstants.JSON_ARRAY_REQUEST, 0, buildSurveyUrl(shared), "surveyList", null, null, this);
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * URL choice in priority order: shared mode gets the shared list with only the page position;
   * then the "trashed" status; then a non-blank search query with the status; otherwise the status
   * filter alone. Any exception, for example from a null status, is logged and the method returns
   * null.
   */
  public String buildSurveyUrl(boolean shared) {
    String trashedSurveysUrl;
    try {
      if (shared) {
        trashedSurveysUrl = UrlBuilder.INSTANCE.getSharedSurveysUrl(getPageNumber());
      } else {
        String selectedStatus2 = getSelectedStatus();
        if (selectedStatus2.equalsIgnoreCase("trashed")) {
          trashedSurveysUrl = UrlBuilder.INSTANCE.getTrashedSurveysUrl(this.portalId, this.departmentId, getPageNumber());
        } else if (!StringUtils.isBlank(getSearchQuery())) {
          trashedSurveysUrl = UrlBuilder.INSTANCE.getSearchSurveysUrl(this.portalId, this.departmentId, getPageNumber(), selectedStatus2, getSearchQuery());
        } else {
          trashedSurveysUrl = UrlBuilder.INSTANCE.getFilteredSurveysUrl(this.portalId, this.departmentId, getPageNumber(), selectedStatus2);
        }
      }
      return trashedSurveysUrl;
    } catch (Exception e2) {
      LogUtils.logException(e2);
      return null;
    }
  }

  public void refreshPortalList() {
    try {
      // Rebuilds from the cached portal array, and the current connectivity state decides whether
      // the cached survey list or a network reload is used.
      handlePortalList(PreferenceStore.getPortals(), NetworkChecker.isConnected(activityContext));
      this.navigationDrawerFragment.showContent();
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Sizes the content for the current orientation, clears any adapter highlight and makes the
   * content visible.
   */
  public void resetListLayout() {
    try {
      // Match-parent both ways, except the fixed 400 dp column on tablets in landscape.
      ViewGroup.LayoutParams layoutParams = this.contentLayout.getLayoutParams();
      layoutParams.width = this.orientation == Configuration.ORIENTATION_LANDSCAPE && isTabletMode() ? ViewUtils.dpToPx(activityContext, Float.valueOf(400.0F)) : ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      setSelectedPosition(0);
      setAdapterSelection(getSelectedPosition(), false);
      // Passing false shows contentLayout (the parameter means "hidden") and re-evaluates whether
      // pull-to-refresh is allowed.
      setContentVisible(false);
      this.contentLayout.setLayoutParams(layoutParams);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Resets the paging state for a fresh screen; shared mode is on only when the launching intent
   * carries "isShared" set to true.
   */
  public void initFromIntent() {
    try {
      Intent intent = getIntent();
      this.pagingState = new PagingState();
      setHasMorePages(false);
      this.surveyItems = new ArrayList();
      setSharedMode(intent != null && intent.hasExtra("isShared") && intent.getBooleanExtra("isShared", false));
      setPageNumber(1);
      setSearchQuery(null);
      setSearchActive(false);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void openFeedbackScreen() {
    try {
      // Feedback opens 100 ms later, after the drawer-close and status-bar calls made by
      // onItemSelected.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          try {
            FeedbackHelper.INSTANCE.openFeedback(SurveyListActivity.this);
          } catch (Exception e) {
           LogUtils.logException(e);
          }
        }
      }, 100);
    } catch (Exception e) {
    LogUtils.logException(e);
    }
  }

  public void initViews() {
    try {
      // The toolbar must exist before the drawer setup below, which is given the static toolbar.
      initToolbar();
      Intent intent = getIntent();
      if (intent != null) {
        setSharedMode(intent.getBooleanExtra("isShared", false));
      }
      this.noResultsStub = findViewById(ViewIds.noResultsStub);
      this.emptyTextView = findViewById(ViewIds.emptyText);
      this.noSurveysStub = findViewById(ViewIds.noSurveysStub);
      // contentLayout is looked up before initRecyclerView because that method may resize it for
      // tablet landscape.
      this.contentLayout = findViewById(ViewIds.contentLayout);
      // Inflated at once so actionButton can be wired, then set GONE. Later setVisibility
      // calls on this stub apply to the inflated view. noResultsStub is inflated by its first
      // VISIBLE call instead.
      View inflate = this.noSurveysStub.inflate();
      inflate.setVisibility(View.GONE);
      this.actionButton = inflate.findViewById(ViewIds.actionButton);
      // The button in the no-surveys view opens the rate-app dialog.
      this.actionButton.setOnClickListener(this.rateAppListener);
      initRecyclerView();
      this.swipeRefreshLayout = findViewById(ViewIds.swipeRefresh);
      // Pull-to-refresh runs refreshListener, which starts the timed startRefresh sequence.
      ViewUtils.setupSwipeRefresh(getApplicationContext(), this.swipeRefreshLayout, this.refreshListener);
      this.navigationAnchorView = findViewById(ViewIds.drawerFragment);
      drawerLayout = findViewById(ViewIds.drawerLayout);
      this.navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(ViewIds.drawerFragment);
      this.navigationDrawerFragment.setupDrawer(ViewIds.drawerFragment, drawerLayout, toolbar);
      this.navigationDrawerFragment.setItemListener(this);
      this.navigationDrawerFragment.setDrawerView(this.navigationAnchorView);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void openHelp() {
    try {
      openWebPage("survey/help/android.html");
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Edge-to-edge is enabled in onCreate, so the top view and the bottom of the list get system-bar
   * inset padding to keep content clear of the bars.
   */
  public void initBannerAds() {
    InsetPadding.applyTopPadding(findViewById(ViewIds.topInsetView));
    InsetPadding.applyBottomPadding(findViewById(ViewIds.recyclerView));
  }

  /**
   * When showing, pull-to-refresh is enabled only when the first visible row is 0 or no row is
   * visible (-1), so pulling works only at the top.
   */
  public void setContentVisible(boolean hidden) {
    try {
      if (hidden) {
        this.contentLayout.setVisibility(View.GONE);
      } else {
        setRefreshEnabled(getFirstVisiblePosition() < 1);
        this.contentLayout.setVisibility(View.VISIBLE);
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * If there is no support action bar, requireNonNull throws, the outer catch logs it and the
   * static toolbar stays unassigned.
   */
  public void initToolbar() {
    try {
      this.searchToolbar = findViewById(ViewIds.searchToolbar);
      this.searchToolbar.setTitle("");
      this.searchToolbar.setSupportActionBar(this);
      this.searchToolbar.setOnSearchQueryChangedListener(this);
      this.searchToolbar.setSearchHint(getResources().getString(StringIds.searchHint));
      ActionBar supportActionBar = getSupportActionBar();
      Objects.requireNonNull(supportActionBar);
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      toolbar = this.searchToolbar.getToolbar();
      try {
        // Sets the "all" title at start; its own try keeps a failure here from skipping the rest
        // of the setup.
        updateToolbarTitle(0);
      } catch (Exception e2) {
        LogUtils.logException(e2);
      }
    } catch (Exception e3) {
      LogUtils.logException(e3);
    }
  }

  public void initRecyclerView() {
    try {
      this.recyclerView = findViewById(ViewIds.recyclerView);
      // Hidden until setupOrientation has applied the layout for the current orientation.
      this.recyclerView.setVisibility(View.GONE);
      this.recyclerView.setHasFixedSize(true);
      // Drops any paging listener; onApiCallSuccess adds recyclerScrollListener only after real
      // data arrives.
      this.recyclerView.clearOnScrollListeners();
      this.layoutManager = new LinearLayoutManager(getApplicationContext());
      this.recyclerView.setLayoutManager(this.layoutManager);
      configureRecyclerLayout();
      this.recyclerView.setItemAnimator(new DefaultItemAnimator());
      // Tablets in landscape show the list in a fixed-width column
      if (activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isTabletMode()) {
        // 400 dp wide and match-parent tall.
        ViewGroup.LayoutParams layoutParams = this.contentLayout.getLayoutParams();
        layoutParams.width = ViewUtils.dpToPx(activityContext, Float.valueOf(400.0F));
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.contentLayout.setLayoutParams(layoutParams);
      }
      // The adapter is built with whatever IDs are set now, which are null during onCreate; later
      // loads pass the IDs through its setters.
      this.surveyAdapter = new SurveyListAdapter(this, this.portalId, this.departmentId, this.surveyItems, this.sharedSurveys, getSupportFragmentManager());
      this.recyclerView.setAdapter(this.surveyAdapter);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * The no-results view is used on phones, while a search is active, or when a status other than
   * "all" is selected. Only a tablet showing all surveys without a search gets the no-surveys view
   * with its rate button. Exceptions here are swallowed without logging.
   */
  public void showEmptyMessage(String message) {
    try {
      if (!isTabletMode() || this.searchActive || !"all".equals(getSelectedStatus()) && getSelectedStatus() != null) {
        this.noResultsStub.setVisibility(View.VISIBLE);
      } else {
        this.noSurveysStub.setVisibility(View.VISIBLE);
      }
      ToastHelper.showToastText(message);
      setRefreshEnabled(getFirstVisiblePosition() < 1);
      dismissLoading(0);
    } catch (Exception unused) {
    }
  }

  public DoneCallback refreshCallback = new DoneCallback() {
    @Override
    public void onDone() {
    }
  };

  /**
   * Runs on the UI thread so it can be called from any thread; invalidating makes the system call
   * onCreateOptionsMenu again.
   */
  public void refreshOptionsMenu() {
    try {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            SurveyListActivity.this.invalidateOptionsMenu();
          } catch (Exception e2) {
            LogUtils.logException(e2);
          }
        }
      });
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void openNavigationDrawer() {
    this.navigationDrawerFragment.showProgress();
  }

  public boolean hasPendingRefresh() {
    return this.hasPendingRefresh;
  }

  public void openPrivacy() {
    try {
      openWebPage("privacy.html");
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Only resets the status bar colour; casts activityContext to Activity.
   */
  public static void dismissPopups() {
    try {
      ScreenTracker.changeStatusBarColor((Activity) activityContext);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public static void applyToolbarColor() {
    try {
      setToolbarColor(toolbar);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public static void setToolbarColor(Toolbar toolbar2) {
    try {
      // Resolves colorPrimary through the application context cast to ZSurveyDelegate; if the cast
      // fails the exception is logged and the colour stays unchanged.
      toolbar2.setBackgroundColor(ViewUtils.getThemeColor((ZSurveyDelegate) activityContext.getApplicationContext(), ThemeAttrs.colorPrimary));
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public boolean isDrawerOpen() {
    try {
      // Returns false when the drawer fragment is missing or throws, so onBackPressed moves on to
      // its later cases.
      return this.navigationDrawerFragment.isDrawerOpen();
    } catch (Exception e2) {
      LogUtils.logException(e2);
      return false;
    }
  }

  public void closeDrawer() {
    this.navigationDrawerFragment.showError();
  }

  public boolean isTabletMode() {
    return this.tabletMode;
  }

  /**
   * Only "design" and "closed" produce a dialog; any other status shows nothing. A positive answer
   * opens the app's store listing through the market scheme, falling back to the web listing when
   * no activity handles that scheme.
   */
  public void showStatusMessage(String status) {
    final ActionResultListener actionResultListener = new ActionResultListener() {
      @Override
      public void onActionResult(boolean z, String str) {
        if (z) {
          try {
            SurveyListActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.app")));
          } catch (ActivityNotFoundException unused) {
            SurveyListActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
          }
        }
      }
    };
    if (status.equals("design")) {
      new ConfirmDialog(this, null, "surveyNotPublished", actionResultListener).showMessage("", getString(StringIds.surveyNotPublished));
    } else if (status.equals("closed")) {
      new ConfirmDialog(this, null, "surveyClosed", actionResultListener).showMessage("", getString(StringIds.surveyClosed));
    }
  }

  public final void reloadFirstPage() {
    try {
      // The dialog object is created only when no swipe refresh is running and none exists yet; an
      // existing dialog is reused.
      if (!isRefreshing() && this.loadingDialog == null) {
        this.loadingDialog = new CustomProgressDialog(this);
      }
      // Always restarts at page 1, which makes onApiCallSuccess replace the list.
      setPageNumber(1);
      loadSurveys(isShared());
      // Pull-to-refresh stays enabled only when the list is at its top.
      setRefreshEnabled(getFirstVisiblePosition() < 1);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Does nothing for the trashed list. A survey in "design" or "closed" state that is not locked
   * only gets the status dialog. A locked survey on a FREE or BASIC plan gets the plan-limit
   * dialog. For example, status "closed", lock "locked", plan "FREE" passes the first check and is
   * stopped by the second. Any missing key makes getString throw, and the catch ends the method
   * without opening anything.
   */
  public void openSurveySettings(int i2) {
    try {
      if (!getSelectedStatus().equals("trashed")) {
        buildSurveyBundle(i2);
        setAdapterSelection(i2, true);
        String string = ((JSONObject) this.surveyItems.get(i2)).getString("status");
        String string2 = ((JSONObject) this.surveyItems.get(i2)).getString("id");
        String string3 = ((JSONObject) this.surveyItems.get(i2)).getString("name");
        String string4 = ((JSONObject) this.surveyItems.get(i2)).getString("surveyLockStatus");
        if (string.equals("design") || string.equals("closed")) {
          if (!string4.equals("locked")) {
            showStatusMessage(string);
            return;
          }
        }
        Boolean bool = Boolean.TRUE;
        String optString = PreferenceStore.getSubscriptionInfo(this.portalId).optString("plan_name");
        if ((optString.equals("FREE") || optString.equals("BASIC")) && string4.equals("locked")) {
          bool = Boolean.FALSE;
        }
        if (!bool.booleanValue()) {
          new ConfirmDialog(this, "", "", null).showInfo(getString(StringIds.planLimitTitle), getString(StringIds.planLimitMessage));
          return;
        }
        Intent intent = new Intent(this, ZSOfflineSettings.class);
        intent.putExtra("portalId", this.portalId);
        intent.putExtra("departmentId", this.departmentId);
        intent.putExtra("isShared", isShared());
        intent.putExtra("surveyId", string2);
        if (isShared()) {
          intent.putExtra("shareUniqueId", ((JSONObject) this.surveyItems.get(i2)).getString("shareUniqueId"));
        }
        intent.putExtra("surveyName", string3);
        // Extras from the launching intent are copied last, so any with the same key replace the
        // values put above.
        intent.putExtras(getIntent());
        // Request code 2 falls into the general branch of onActivityResult: the list is reset on
        // RESULT_OK unless a refresh is pending.
        startActivityForResult(intent, 2);
        overridePendingTransition(AnimRes.enter_anim, AnimRes.exit_anim);
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void openNewUser() {
    try {
      Intent intent = new Intent(this, NewUserActivity.class);
      intent.putExtras(getIntent());
      startActivity(intent);
      overridePendingTransition(AnimRes.enter_anim, AnimRes.exit_anim);
      // This screen finishes so it leaves the back stack once the new-user screen opens.
      finish();
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void handleBackResult() {
    try {
      // In portrait or on a phone the back step runs before the refresh; in tablet landscape only
      // the refresh runs.
      if (this.orientation == Configuration.ORIENTATION_PORTRAIT || !isTabletMode()) {
        try {
          onBackPressed();
        } catch (Exception e2) {
          LogUtils.logException(e2);
        }
      }
      startRefresh();
    } catch (Exception e3) {
      LogUtils.logException(e3);
    }
  }

  public void searchSurveys(String query) {
    try {
      setSelectedPosition(0);
      setSearchActive(true);
      setSearchQuery(query);
      // Online, this reloads page 1 with the search URL; offline, it filters the cached list by
      // name.
      populateSurveyList(NetworkChecker.isConnected(getApplicationContext()));
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Switches to shared mode and hides the sort and offline-settings items. The first
   * populateSurveyList(false) always shows the cached shared list at once; the second one starts a
   * network reload of page 1 only when online is true.
   */
  public void reloadSurveys(boolean online) {
    try {
      setSharedMode(true);
      updateMenuItems(false);
      setSelectedPosition(0);
      setSearchActive(false);
      setSearchQuery(null);
      updateToolbarTitle(0);
      populateSurveyList(false);
      populateSurveyList(online);
      this.navigationDrawerFragment.setItemsEnabled(true);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void populateSurveyList(boolean online) {
    try {
      // The cache path is taken when offline, or in shared mode with a non-blank query: the shared
      // URL carries only the page position, so shared searches are done locally.
      if (!online || (isShared() && !StringUtils.isBlank(getSearchQuery()))) {
        List list;
        if (isShared()) {
          list = PreferenceStore.getSharedSurveyList();
        } else {
          list = PreferenceStore.getOwnedSurveyList(this.portalId, this.departmentId, getSelectedStatus(), null);
        }
        if (list == null) {
          list = new ArrayList();
        }
        if (getSearchQuery() != null) {
          // The name filter runs over a copy, so the cached list itself is not changed.
          list = new ArrayList(JsonUtils.filterList(list, "name", getSearchQuery()));
        }
        if (this.loadingDialog == null) {
          this.loadingDialog = new CustomProgressDialog(this);
        }
        if (list.size() == 0) {
          // An empty result becomes a single null entry, the same placeholder for "no surveys"
          // that onApiCallSuccess uses.
          list.add(null);
        }
        this.surveyAdapter.setShared(isShared());
        this.surveyItems = new ArrayList(list);
        this.surveyAdapter.setSortKey(this.portalId);
        this.surveyAdapter.setSearchQuery(this.departmentId);
        this.surveyAdapter.setSurveys(this.surveyItems);
        this.surveyAdapter.refresh();
        // Cached lists are shown in full, so the paging listener is removed to keep scrolling from
        // requesting more pages.
        this.recyclerView.clearOnScrollListeners();
        dismissLoading(0);
        return;
      }
      // Online with no local-only search: start over from page 1 on the network.
      reloadFirstPage();
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void openNewPortalScreen() {
    try {
      Intent intent = new Intent(this, NewUserActivity1.class);
      intent.putExtra("portalId", this.portalId);
      intent.putExtra("departmentId", this.departmentId);
      intent.putExtra("isShared", isShared());
      intent.putExtras(getIntent());
      // Request code 3: in onActivityResult, RESULT_OK reloads the list and any other result
      // finishes this activity.
      startActivityForResult(intent, 3);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void openWebPage(final String path) {
    try {
      // Opens 100 ms later. The URL is ApiConfig.baseUrl plus path, and the help title is used for
      // every page; the view is tracked before the web screen starts.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          try {
            String url = ApiConfig.baseUrl + path;
            String title = SurveyListActivity.this.getResources().getString(StringIds.helpTitle);
            Intent intent = new Intent(SurveyListActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            SurveyListActivity.this.trackWebView(title, url);
            SurveyListActivity.this.startActivity(intent);
            SurveyListActivity.this.overridePendingTransition(AnimRes.back_enter_anim, AnimRes.exit_anim);
          } catch (Exception e) {
            LogUtils.logException(e);
          }
        }
      }, 100);
    } catch (Exception e) {
      LogUtils.logException(e);
    }
  }

  /**
   * The list reset runs at once; the spinner stops and the touch listener added by refreshListener
   * is removed 2 s later.
   */
  public void finishRefresh() {
    try {
      resetSurveyList();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          try {
            SurveyListActivity.this.swipeRefreshLayout.setRefreshing(false);
            SurveyListActivity.this.recyclerView.removeOnItemTouchListener(SurveyListActivity.this.pagingState);
          } catch (Exception e2) {
            LogUtils.logException(e2);
          }
        }
      }, 2000);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Clears the search and re-enables the drawer. Owned mode reloads portals, and the portal
   * response repopulates the list through handlePortalList; shared mode reloads the shared list as
   * online.
   */
  public void resetSurveyList() {
    try {
      setHasMorePages(false);
      setSearchQuery(null);
      this.searchToolbar.closeSearch();
      this.navigationDrawerFragment.setItemsEnabled(true);
      if (!isShared()) {
        updateMenuItems(true);
        loadPortals();
      } else {
        updateMenuItems(false);
        reloadSurveys(true);
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * The spinner shows at once and finishRefresh runs after 1 s, whose own 2 s delay gives about 3
   * s before the spinner stops.
   */
  public void startRefresh() {
    try {
      if (!this.swipeRefreshLayout.isRefreshing()) {
        this.swipeRefreshLayout.setRefreshing(true);
      }
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          try {
            SurveyListActivity.this.finishRefresh();
          } catch (Exception e) {
            LogUtils.logException(e);
          }
        }
      }, 1000);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Saves surveyItems as it stands; onApiCallSuccess calls this after appending a page and before
   * adding the trailing loading row.
   */
  public void persistSurveyList() {
    try {
      if (!this.sharedSurveys) {
        PreferenceStore.setOwnedSurveyList(this.surveyItems, this.portalId, this.departmentId, getSelectedStatus(), getSearchQuery());
      } else {
        PreferenceStore.setSharedSurveyList(this.surveyItems);
      }
    } catch (Exception e) {
      LogUtils.logException(e);
    }
  }

  public void configureRecyclerLayout() {
    try {
      ViewUtils.scrollToPosition(this, layoutManager, 0);
    } catch (Exception e) {
      LogUtils.logException(e);
    }
  }

  public void applySearch(String query) {
    try {
      searchSurveys(query);
      configureRecyclerLayout();
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Returns -1 when the status is null or not one of the four filters (for example "trashed"); the
   * sort popup gets this as its checked row.
   */
  public int getStatusIndex() {
    try {
      return this.statusFilters.indexOf(getSelectedStatus());
    } catch (Exception e2) {
      LogUtils.logException(e2);
      return 0;
    }
  }

  @Override
  public void onNoNetworkFound(String requestTag) {
    // A survey-list failure shows a plain snackbar; a portal-list failure shows one whose retry
    // runs startRefresh; other tags show nothing.
    if (!requestTag.equals("surveyList")) {
      if (requestTag.equals("portalList")) {
        SnackbarHelper.showRetrySnackbar(this, this.contentLayout, this.retryListener);
      }
    } else {
      SnackbarHelper.showDefaultSnackbar(this, this.contentLayout);
    }
  }


  public void setHasMorePages(boolean hasMore) {
    this.hasMorePages = hasMore;
  }

  @Override
  public void onApiCallTerminated(String requestTag) {
  }

  public void setDepartmentId(String departmentId) {
    this.departmentId = departmentId;
  }

  public void trackLogOut() {
    try {
      CommonParams.addUserAndDeviceParams("Log Out", "Navigation Drawer", new HashMap());
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void setHasPendingRefresh(boolean pending) {
    this.hasPendingRefresh = pending;
  }

  public void trackWebView(String title, String url) {
    try {
      HashMap hashMap = new HashMap();
      hashMap.put("url", url);
      hashMap.put("title", title);
      CommonParams.addUserAndDeviceParams("Navigation Drawer Web View", "Navigation Drawer", hashMap);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void applyDepartment(JSONObject portal, JSONObject savedDepartment, boolean online) {
    try {
      // If no department is resolved, getString throws, and departmentId and the drawer are left
      // unchanged.
      JSONObject department = resolveDepartment(portal, savedDepartment, online);
      setDepartmentId(department.getString("groupUniqueId"));
      this.navigationDrawerFragment.showSelectedDepartment(department);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void appendSurveys(JSONArray surveys) {
    try {
      // A non-object element makes getJSONObject throw; items added before it stay in the list.
      for (int i2 = 0; i2 < surveys.length(); i2++) {
        this.surveyItems.add(surveys.getJSONObject(i2));
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public JSONObject applyPortal(JSONArray portals, JSONObject savedPortal, boolean online) {
    try {
      // A null from resolvePortal makes getString throw, so the catch returns savedPortal without
      // updating portalId or the drawer.
      JSONObject portal = resolvePortal(portals, savedPortal, online);
      setPortalId(portal.getString("portalId"));
      this.navigationDrawerFragment.showSelectedPortal(portal);
      return portal;
    } catch (Exception e2) {
      LogUtils.logException(e2);
      return savedPortal;
    }
  }

  @Override
  public void onApiCallSuccess(String requestTag, Object response) {
    // 65535 means no known tag; c2 becomes 0 only when the tag equals "surveyList" and 1 only when
    // it equals "portalList", because each hash check is followed by an equals check.
    char c2 = 65535;
    try {
      int hashCode = requestTag.hashCode();
      if (hashCode != -674197736) {
        if (hashCode == 268605226 && requestTag.equals("portalList")) {
          c2 = 1;
        }
      } else if (requestTag.equals("surveyList")) {
        c2 = 0;
      }
      if (c2 != 0) {
        if (c2 == 1) {
          JSONArray portals = (JSONArray) response;
          // The fresh portal list is cached first so refreshPortalList and later offline starts
          // can use it.
          PreferenceStore.setPortals(portals);
          handlePortalList(portals, true);
        }
      } else {
        try {
          this.noResultsStub.setVisibility(View.GONE);
          this.noSurveysStub.setVisibility(View.GONE);
          this.loadingMore = false;
          JSONArray surveys = (JSONArray) response;
          // On later pages the trailing null loading row from the previous page is removed before
          // the new page is appended.
          if (getPageNumber() > 1 && this.surveyItems.size() > 0) {
            List list = this.surveyItems;
            if (list.get(list.size() - 1) == null) {
              List list2 = this.surveyItems;
              list2.remove(list2.size() - 1);
              this.surveyAdapter.setSurveys(this.surveyItems);
              this.surveyAdapter.onItemRemoved(this.surveyItems.size());
            }
          }
          // Page 1 replaces the list: the adapter gets the current mode and IDs and the shared
          // list is cleared in place.
          if (getPageNumber() == 1) {
            this.surveyAdapter.setShared(this.sharedSurveys);
            this.surveyAdapter.setSortKey(this.portalId);
            this.surveyAdapter.setSearchQuery(this.departmentId);
            this.surveyItems.clear();
            this.surveyAdapter.setSurveys(this.surveyItems);
            this.surveyAdapter.refresh();
          }
          appendSurveys(surveys);
          this.surveyAdapter.setSurveys(this.surveyItems);
          this.surveyAdapter.onItemInserted(this.surveyItems.size());
          // The saved copy includes this page but not the loading row added below.
          persistSurveyList();
          if (getPageNumber() == 1) {
            try {
              setSelectedPosition(0);
              // After a fresh first page the highlight is cleared and the content layout is shown
              // at its orientation size.
              resetListLayout();
            } catch (Exception e2) {
              LogUtils.logException(e2);
            }
          }
          // Next request position: a first page of 10 gives 11; after the second page of 10, with
          // the loading row removed first, it gives 21.
          setPageNumber(this.surveyItems.size() + 1);
          // A full page means more may follow; a null entry marks the loading row
          if (surveys.length() == 10) {
            this.surveyItems.add(null);
            this.surveyAdapter.setSurveys(this.surveyItems);
            this.surveyAdapter.onItemInserted(this.surveyItems.size());
            setHasMorePages(true);
          } else {
            setHasMorePages(false);
            // An empty first page leaves one null placeholder in the list.
            if (this.surveyItems.size() == 0) {
              this.surveyItems.add(null);
            }
          }
          this.recyclerView.clearOnScrollListeners();
          // Paging is re-enabled only after real data arrives, replacing any listener already
          // attached.
          this.recyclerView.addOnScrollListener(this.recyclerScrollListener);
          // Checked again because the list contents changed.
          setRefreshEnabled(getFirstVisiblePosition() < 1);
          dismissLoading(0);
        } catch (Exception e3) {
          LogUtils.logException(e3);
        }
      }
    } catch (Exception unused) {
    }
  }

  public void onFilterSelected(int index) {
    try {
      // Filter changes are ignored while a swipe refresh is running.
      if (!isRefreshing()) {
        // Picking the current filter only rewrites the title.
        if (this.statusFilters.indexOf(getSelectedStatus()) != index) {
          updateToolbarTitle(index);
          setSelectedStatus((String) this.statusFilters.get(index));
          // With a new status, the list is reloaded from the network or filtered from the cache.
          populateSurveyList(NetworkChecker.isConnected(activityContext));
        } else {
          updateToolbarTitle(index);
        }
        // Any filter other than "all" shows an undo snackbar whose action, resetFilterListener,
        // selects index 0. For example, index 2 selects "draft", titles the toolbar with label 2
        // and offers the undo.
        if (index != 0) {
          String str2 = "<font color=\"#bbeef0\">" + activityContext.getResources().getString(StringIds.filterPrefix) + " </font><font color=\"#ffffff\">" + activityContext.getResources().getStringArray(ArrayRes.status_labels)[index] + " </font>";
          SnackbarHelper.showSnackbarWithAction(activityContext, this.contentLayout, str2, getResources().getString(StringIds.undo), this.resetFilterListener);
        }
      }
    } catch (Exception unused) {
      // Any failure, such as an index outside statusFilters, falls back to "all".
      setSelectedStatus((String) this.statusFilters.get(0));
    }
  }

  public void updateMenuItems(boolean visible) {
    try {
      // Visibility is written 500 ms later, after refreshOptionsMenu below has queued a menu
      // rebuild in which onCreateOptionsMenu sets sort visibility from isShared alone.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          try {
            SurveyListActivity.sortMenuItem.setVisible(visible);
            // The offline-settings item can be visible only on tablets.
            SurveyListActivity.offlineSettingsMenuItem.setVisible(SurveyListActivity.this.isTabletMode() && visible);
          } catch (Exception e) {
            LogUtils.logException(e);
          }
        }
      }, 500);
      refreshOptionsMenu();
    } catch (Exception e) {
      LogUtils.logException(e);
    }
  }

  public void setSelectedStatus(String status) {
    try {
      this.selectedStatus = status;
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void setAdapterSelection(int position, boolean selected) {
    try {
      // false sets the adapter selection to -1, which clears any highlight whatever position is
      // passed.
      if (selected) {
        this.surveyAdapter.setSelectedPosition(position);
        this.surveyAdapter.refresh();
      } else {
        this.surveyAdapter.setSelectedPosition(-1);
        this.surveyAdapter.refresh();
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void loadFirstDepartment() {
    try {
      // Uses the first department of the saved default portal. If there are none, or reading them
      // fails, null is stored and shown as the default department and departmentId keeps its old
      // value.
      JSONObject defaultPortal = PreferenceStore.getDefaultPortal();
      if (defaultPortal != null) {
        JSONObject jSONObject = null;
        try {
          if (defaultPortal.has("departments") && defaultPortal.getJSONArray("departments").length() > 0) {
            jSONObject = defaultPortal.getJSONArray("departments").getJSONObject(0);
            setDepartmentId(jSONObject.getString("groupUniqueId"));
          }
        } catch (Exception e2) {
          LogUtils.logException(e2);
        }
        PreferenceStore.setDefaultDepartment(jSONObject);
        this.navigationDrawerFragment.showSelectedDepartment(jSONObject);
      }
    } catch (Exception e3) {
      LogUtils.logException(e3);
    }
  }

  @Override
  public void onItemSelected(View view, int position) {
    try {
      // The last drawer entry logs out; its index follows the size of RegionHelper.NAV_DRAWER_ICONS.
      // Otherwise 1 opens shared surveys unless refreshing, 2 feedback, 3 help and 4 privacy. 0
      // only tracks and closes the drawer.
      if (position == RegionHelper.NAV_DRAWER_ICONS.size() - 1) {
        trackLogOut();
        SessionHelper.sessionManager.logout(this);
      } else {
        // Every entry except logout first restores the status bar colour and closes the drawer
        // before its own action.
        ScreenTracker.changeStatusBarColor(this);
        dismissDrawerMenu();
        if (position != 0) {
          if (position != 1) {
            if (position != 2) {
              if (position != 3) {
                if (position == 4) {
                  openPrivacy();
                }
              } else {
                openHelp();
              }
            } else {
              openFeedbackScreen();
            }
          } else if (!this.swipeRefreshLayout.isRefreshing()) {
            reloadSurveys(NetworkChecker.isConnected(this));
          }
        }
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void updateToolbarTitle(int statusIndex) {
    try {
      if (this.searchToolbar != null) {
        // Shared mode uses a fixed title. Otherwise it is the status label at statusIndex plus a
        // suffix. An out-of-range index throws and leaves the title unchanged.
        this.searchToolbar.setTitle(isShared() ? activityContext.getResources().getString(StringIds.sharedSurveysTitle) : activityContext.getResources().getStringArray(ArrayRes.status_labels)[statusIndex] + activityContext.getResources().getString(StringIds.surveysTitleSuffix));
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void loadFirstPortal() {
    try {
      // Picks the first cached portal. With an empty array, or a null one that makes length()
      // throw inside the inner try, null is stored and shown as the default portal and portalId
      // stays as it was.
      JSONArray portals = PreferenceStore.getPortals();
      JSONObject jSONObject = null;
      try {
        if (portals.length() > 0) {
          jSONObject = portals.getJSONObject(0);
          setPortalId(jSONObject.getString("portalId"));
        }
      } catch (Exception e2) {
        LogUtils.logException(e2);
      }
      PreferenceStore.setDefaultPortal(jSONObject);
      this.navigationDrawerFragment.showSelectedPortal(jSONObject);
    } catch (Exception e3) {
      LogUtils.logException(e3);
    }
  }

  @Override
  public void onPermissionDenied(String requestTag) {
  }

  /**
   * Offline, the saved department is kept. Online, the match found by groupUniqueId in the fresh
   * portal is stored and returned whenever it is null or a different object from the saved one. A
   * saved department without groupUniqueId throws, and the saved value is returned.
   */
  public JSONObject resolveDepartment(JSONObject portal, JSONObject savedDepartment, boolean online) {
    if (online) {
      try {
        JSONObject found = JsonUtils.findDepartment(portal, savedDepartment.getString("groupUniqueId"));
        if (found == null || found != savedDepartment) {
          PreferenceStore.setDefaultDepartment(found);
          return found;
        }
      } catch (Exception e2) {
        LogUtils.logException(e2);
      }
    }
    return savedDepartment;
  }

  public void loadDefaults() {
    try {
      // The portal is chosen first because loadFirstDepartment reads departments from the default
      // portal it stores.
      loadFirstPortal();
      loadFirstDepartment();
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  @Override
  public void onQuerySubmitted(String query) {
    try {
      applySearch(query);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Offline, the saved portal is kept. Online, the match found by portalId in the fresh array is
   * stored as the default and returned whenever it is null or a different object from the saved
   * one; only the same instance keeps savedPortal.
   */
  public JSONObject resolvePortal(JSONArray portals, JSONObject savedPortal, boolean online) {
    if (online) {
      try {
        JSONObject found = JsonUtils.findPortal(portals, savedPortal.getString("portalId"));
        if (found == null || found != savedPortal) {
          PreferenceStore.setDefaultPortal(found);
          return found;
        }
      } catch (Exception e2) {
        LogUtils.logException(e2);
      }
    }
    return savedPortal;
  }

  public void setupOrientation() {
    try {
      applyOrientation(activityContext.getResources().getConfiguration().orientation);
      // Reveals the list hidden in initRecyclerView, now that the layout matches the orientation.
      this.recyclerView.setVisibility(View.VISIBLE);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * True between onSearchOpened and onSearchClosed. While set, the sort popup is blocked and back
   * closes the search.
   */
  public boolean searchOpened = false;

  @Override
  public void onSearchClosed() {
    this.searchOpened = false;
    try {
      // An applied non-empty query is dropped by reloading with no query; an empty but non-null
      // query is only reset to null without a reload.
      String str2 = this.searchQuery;
      if (str2 == null || str2.length() <= 0) {
        String str3 = this.searchQuery;
        if (str3 != null) {
          setSearchQuery(null);
        }
      } else {
        applySearch(null);
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
    // Pull-to-refresh comes back once search closes, whatever the list position.
    setRefreshEnabled(true);
  }

  public void dismissDrawerMenu() {
    try {
      this.navigationDrawerFragment.closeDrawer();
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void setSharedMode(boolean shared) {
    try {
      this.sharedSurveys = shared;
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  @Override
  public void onApiCallInitiated(String requestTag) {
  }

  public void dismissLoading(int delayMs) {
    try {
      Dialog dialog = this.loadingDialog;
      // Only a dialog that is showing and still has a window is dismissed. delayMs is the delay in
      // milliseconds, and the dismissal runs on the UI thread.
      if (dialog != null && dialog.isShowing() && this.loadingDialog.getWindow() != null) {
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            SurveyListActivity.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  SurveyListActivity.this.loadingDialog.dismiss();
                } catch (Exception e) {
                  LogUtils.logException(e);
                }
              }
            });
          }
        }, delayMs);
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }

  public int getPageNumber() {
    return this.pageNumber;
  }

  @Override
  public void onSearchOpened() {
    this.searchOpened = true;
    // Pull-to-refresh is off while the search field is open.
    setRefreshEnabled(false);
  }

  public boolean hasMorePages() {
    return this.hasMorePages;
  }

  public void detectTablet() {
    try {
      setTabletMode(ViewUtils.isTablet(this));
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }


  /**
   * Typing alone never searches; only clearing the field after a query was applied reloads the
   * unfiltered list. Searches run on submit through onQuerySubmitted.
   */
  @Override
  public void onQueryChanged(String query) {
    try {
      if (StringUtils.isBlank(query) && !StringUtils.isBlank(getSearchQuery())) {
        applySearch(null);
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public String getSelectedStatus() {
    return this.selectedStatus;
  }

  public void applyOrientation(int orientation) {
    try {
      this.orientation = orientation;
      // Resizes and shows the content for the new orientation and clears the highlight.
      resetListLayout();
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public int getOrientation() {
    return this.orientation;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Code 0 always runs handleBackResult, whatever the result. Code 3 resets on RESULT_OK and
    // otherwise finishes. Every other code, such as 2, resets on RESULT_OK unless a refresh is
    // pending.
    if (requestCode != 0) {
      if (requestCode != 3) {
        try {
          if (resultCode == Activity.RESULT_OK && !hasPendingRefresh()) {
            resetSurveyList();
          }
        } catch (Exception e2) {
          LogUtils.logException(e2);
        }
      } else {
        try {
          if (resultCode == Activity.RESULT_OK) {
            resetSurveyList();
          } else {
            finish();
          }
        } catch (Exception e3) {
          LogUtils.logException(e3);
        }
      }
    } else {
      try {
        handleBackResult();
      } catch (Exception e4) {
        LogUtils.logException(e4);
      }
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed() {
    try {
      // In priority order: a pending refresh outside tablet landscape clears the selection, shows
      // the list and pops the back stack; then an open search closes; then an open drawer closes;
      // then, with no back stack or in tablet landscape, the activity finishes; otherwise one
      // back-stack entry is popped.
      if (this.hasPendingRefresh && (getOrientation() == Configuration.ORIENTATION_PORTRAIT || !isTabletMode())) {
        setHasPendingRefresh(false);
          setSelectedPosition(0);
          setContentVisible(false);
        getSupportFragmentManager().popBackStack();
      } else if (this.searchOpened) {
        this.searchToolbar.closeSearch();
      } else if (isDrawerOpen()) {
        dismissDrawerMenu();
      } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 || (getOrientation() == Configuration.ORIENTATION_LANDSCAPE && isTabletMode())) {
        finish();
      } else {
        getSupportFragmentManager().popBackStack();
      }
      // Re-checked after every back action, because each one can change what is on screen.
      setRefreshEnabled(getFirstVisiblePosition() < 1);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    try {
      // Relays out for the new orientation; a showing sort popup is closed and built again by
      // showSortPopup so it matches the new configuration.
      applyOrientation(configuration.orientation);
      PopupWindow popupWindow2 = this.popupWindow;
      if (popupWindow2 != null && popupWindow2.isShowing()) {
        PopupHelper.dismissPopup(this.popupWindow);
        showSortPopup(sortMenuItem);
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    try {
      // Clears the "offlineSurveysModifiedTime" preferences file each time the activity is
      // created.
      getSharedPreferences("offlineSurveysModifiedTime", MODE_PRIVATE).edit().clear().apply();
      EdgeToEdge.enable(this);
      setContentView(LayoutIds.survey_list_layout);
      // Must precede detectTablet and initViews, which read activityContext through
      // initRecyclerView and updateToolbarTitle.
      activityContext = this;
      detectTablet();
      initFromIntent();
      initViews();
      initBannerAds();
      // Runs after initViews because it resizes contentLayout and reveals recyclerView, both found
      // there.
      setupOrientation();
      setRefreshEnabled(true);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    try {
      // Cleared first so rebuilds triggered by refreshOptionsMenu do not add the items twice.
      menu.clear();
      getMenuInflater().inflate(MenuIds.menu_survey_list, menu);
      optionsMenu = menu;
      sortMenuItem = menu.findItem(ViewIds.action_sort);
      // Sort and search are hidden in shared mode.
      sortMenuItem.setVisible(!isShared());
      searchMenuItem = menu.findItem(ViewIds.action_search);
      searchMenuItem.setVisible(!isShared());
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
    return super.onCreateOptionsMenu(menu);
  }


  @Override
  public void onDestroy() {
    try {
      // The dialog is dismissed directly here as well, since dismissLoading only posts a delayed
      // dismissal that could run after destruction.
      if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
        this.loadingDialog.dismiss();
      }
      dismissLoading(0);
      // Unregisters the monitor registered on first resume.
      this.connectivityMonitor.unregister();
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    try {
      if (menuItem.getItemId() == ViewIds.action_back) {
        onBackPressed();
        return true;
      } else if (menuItem.getItemId() == ViewIds.action_sort) {
        showSortPopup(menuItem);
        return true;
      } else if (menuItem.getItemId() == ViewIds.action_search) {
        // Search has no return here, so it falls through to the superclass result.
        this.searchToolbar.openSearch();
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
    return super.onOptionsItemSelected(menuItem);
  }


  @Override
  public void onResume() {
    super.onResume();
    try {
      // Portals load only on the first resume; later resumes keep the list as it is.
      if (this.firstResume) {
        this.firstResume = false;
        setRefreshEnabled(getFirstVisiblePosition() < 1);
        loadPortals();
        this.connectivityMonitor.register(this.refreshCallback);
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    try {
      // Runs on every start, so the status bar and toolbar colours are reapplied after returning
      // from other screens.
      applyDisplayStyle();
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }


  public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View view, boolean z) {
      boolean z2 = false;
      try {
        if (z) {
          SurveyListActivity.this.setRefreshEnabled(false);
        } else {
          SurveyListActivity surveyListActivity = SurveyListActivity.this;
          if (surveyListActivity.getFirstVisiblePosition() < 1) {
            z2 = true;
          }
          surveyListActivity.setRefreshEnabled(z2);
        }
      } catch (Exception e2) {
        LogUtils.logException(e2);
      }
    }
  };


  public RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i2) {
      super.onScrollStateChanged(recyclerView, i2);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int i2, int i3) {
      try {
        // Pull-to-refresh follows the scroll position and is enabled only at the top.
        SurveyListActivity.this.setRefreshEnabled(SurveyListActivity.this.getFirstVisiblePosition() < 1);
        // Request the next page once the list is scrolled close to its end
        if (SurveyListActivity.this.hasMorePages() && SurveyListActivity.this.getFirstVisiblePosition() >= SurveyListActivity.this.surveyItems.size() - 11) {
          // Cleared before the request so further scroll events cannot start a second load for the
          // same page; onApiCallSuccess sets it again only when a full page arrives, and a failed
          // next-page request sets it again so the next scroll retries that page. The 11 covers
          // one page of 10 plus the null loading row: with 21 entries the next page is requested
          // once the first visible position reaches 10.
          SurveyListActivity.this.setHasMorePages(false);
          SurveyListActivity.this.loadingMore = true;
          SurveyListActivity.this.loadSurveys(SurveyListActivity.this.isShared());
        }
      } catch (Exception e2) {
        LogUtils.logException(e2);
      }
    }
  };
  /**
   * pagingState is added as a touch listener while the refresh runs; finishRefresh removes it 2 s
   * after its reset.
   */
  public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
      try {
        SurveyListActivity.this.recyclerView.addOnItemTouchListener(SurveyListActivity.this.pagingState);
        SurveyListActivity.this.startRefresh();
      } catch (Exception e2) {
        LogUtils.logException(e2);
      }
    }
  };
  /**
   * Closes the popup first, then treats the clicked row index as an index into statusFilters.
   */
  public AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i2, long j2) {
      try {
        if (SurveyListActivity.this.getPopupWindow() != null && SurveyListActivity.this.getPopupWindow().isShowing()) {
          SurveyListActivity.this.getPopupWindow().dismiss();
        }
        SurveyListActivity.this.onFilterSelected(i2);
      } catch (Exception e2) {
        LogUtils.logException(e2);
      }
    }
  };
  /**
   * Undo action for the filter snackbar: goes back to "all".
   */
  public View.OnClickListener resetFilterListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      try {
        SurveyListActivity.this.onFilterSelected(0);
      } catch (Exception e2) {
        LogUtils.logException(e2);
      }
    }
  };

  /**
   * Retry for a failed portal-list load: runs the same timed refresh as a pull.
   */
  public View.OnClickListener retryListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      try {
        SurveyListActivity.this.startRefresh();
      } catch (Exception e2) {
        LogUtils.logException(e2);
      }
    }
  };

  /**
   * Action of the no-surveys button: shows the rate-app dialog, and a positive answer opens the
   * store listing the same way showStatusMessage does.
   */
  public View.OnClickListener rateAppListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      final ActionResultListener actionResultListener = new ActionResultListener() {
        @Override
        public void onActionResult(boolean z, String str) {
          if (z) {
            try {
              SurveyListActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.app")));
            } catch (ActivityNotFoundException unused) {
              SurveyListActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
            }
          }
        }
      };
      try {
        new ConfirmDialog(activityContext, null, "surveyClosed", actionResultListener).showMessage("", SurveyListActivity.this.getString(StringIds.rateAppMessage));
      } catch (Exception e2) {
        LogUtils.logException(e2);
      }
    }
  };

  /**
   * Static, so it relies on activityContext and toolbar, both set during onCreate, which runs
   * before onStart calls this.
   */
  public static void applyDisplayStyle() {
    try {
      dismissPopups();
      applyToolbarColor();
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Returns -1 when there is no recycler view or when the layout manager finds no visible row;
   * callers test "< 1", so an empty list counts as being at the top.
   */
  public int getFirstVisiblePosition() {
    try {
      if (this.recyclerView != null) {
        return this.layoutManager.findFirstVisibleItemPosition();
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
    return -1;
  }

  @Override
  public void onShowOfflineData(String requestTag) {
    // Only the survey-list tag is handled: the adapter shows the empty-list message.
    if (requestTag.equals("surveyList")) {
      this.surveyAdapter.setEmptyMessage(StringIds.emptyListMessage);
      this.surveyAdapter.refresh();
    }
  }

  public void showSortPopup(MenuItem menuItem) {
    try {
      // The popup opens only in owned mode, with no refresh running and search closed. It lists
      // four sort labels, checks the row at getStatusIndex, and is anchored to the sort action
      // view.
      if (menuItem != null && !isShared() && !this.swipeRefreshLayout.isRefreshing() && !this.searchOpened) {
        List popupOptions = new ArrayList();
        popupOptions.add(Integer.valueOf(StringIds.sortByDate));
        popupOptions.add(Integer.valueOf(StringIds.sortByName));
        popupOptions.add(Integer.valueOf(StringIds.sortByStatus));
        popupOptions.add(Integer.valueOf(StringIds.sortByResponses));
        ImageView imageView = new ImageView(this);
        imageView.setTag(0);
        // A new popup is created each time, which onConfigurationChanged relies on to rebuild it.
        createPopup();
        PopupHelper.showListPopup(this, imageView, getPopupWindow(), this.popupContentView, popupOptions, findViewById(ViewIds.action_sort), this.popupItemClickListener, false, getStatusIndex(), -1);
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public boolean isShared() {
    return this.sharedSurveys;
  }

  public void setPortalId(String portalId) {
    this.portalId = portalId;
  }

  @Override
  public void onFeatureRestricted(String requestTag) {
    try {
      int hashCode = requestTag.hashCode();
      char c2 = 65535;
      if (hashCode != -674197736) {
        if (hashCode == 268605226 && requestTag.equals("portalList")) {
          c2 = 1;
        }
      } else if (requestTag.equals("surveyList")) {
        c2 = 0;
      }
      // Survey-list tag only. The trailing loading row is dropped first. An empty list is then
      // filled from the cache (a lone null when the cache is empty too) and paging stops. A list
      // that still has items shows the empty-search message instead. Exceptions are swallowed
      // without logging.
      if (c2 == 0) {
        this.surveyAdapter.setShared(this.sharedSurveys);
        this.surveyAdapter.setSortKey(this.portalId);
        this.surveyAdapter.setSearchQuery(this.departmentId);
        this.surveyAdapter.notifyDataSetChanged();
        if (this.surveyItems.size() > 0) {
          List list = this.surveyItems;
          if (list.get(list.size() - 1) == null) {
            List list2 = this.surveyItems;
            list2.remove(list2.size() - 1);
            this.surveyAdapter.setSurveys(this.surveyItems);
            this.surveyAdapter.onItemRemoved(this.surveyItems.size());
          }
        }
        if (this.surveyItems.size() == 0) {
          List list3;
          if (this.sharedSurveys) {
            list3 = PreferenceStore.getSharedSurveyList();
          } else {
            // Unlike populateSurveyList, the cache is read here with the current search query.
            list3 = PreferenceStore.getOwnedSurveyList(this.portalId, this.departmentId, getSelectedStatus(), getSearchQuery());
          }
          if (list3 == null) {
            list3 = new ArrayList();
          }
          if (list3.size() == 0) {
            list3.add(null);
          } else {
            setSelectedPosition(0);
            resetListLayout();
          }
          this.surveyItems = new ArrayList(list3);
          this.surveyAdapter.setSurveys(this.surveyItems);
          this.surveyAdapter.refresh();
          this.recyclerView.clearOnScrollListeners();
          dismissLoading(0);
          return;
        }
        showEmptyMessage(StringResources.getStringResource(StringIds.emptySearchMessage));
      }
    } catch (Exception unused) {
    }
  }

  public void createPopup() {
    try {
      this.popupContentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.sort_popup_layout, null, false);
      this.popupWindow = PopupHelper.createFullWidthPopup(this, this.popupContentView);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public void setSelectedPosition(int position) {
    try {
      // Clears the old highlight in the adapter before the new position is stored.
      setAdapterSelection(getSelectedPosition(), false);
      this.selectedPosition = position;
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  @Override
  public void onApiCallFailure(String requestTag, boolean isUnknownError, String message) {
    try {
      int hashCode = requestTag.hashCode();
      char c2 = 65535;
      if (hashCode != -674197736) {
        if (hashCode == 268605226 && requestTag.equals("portalList")) {
          c2 = 1;
        }
      } else if (requestTag.equals("surveyList")) {
        c2 = 0;
      }
      // Portal-list failure: the empty text shows the empty-list string when the message equals
      // it, and the request-failed string otherwise. Survey-list failure: a next-page failure only
      // toasts and re-arms paging, and a first-page failure shows the empty view. Exceptions are
      // swallowed.
      if (c2 != 0) {
        if (c2 == 1) {
          this.loadingDialog.dismiss();
          if (message.equalsIgnoreCase(StringResources.getStringResource(StringIds.emptyListMessage))) {
            this.emptyTextView.setText(StringIds.emptyListMessage);
          } else {
            this.emptyTextView.setText(StringIds.requestFailedMessage);
          }
          this.noResultsStub.setVisibility(View.VISIBLE);
          dismissLoading(0);
        }
      } else if (this.loadingMore) {
        this.loadingMore = false;
        setHasMorePages(true);
        ToastHelper.showToastText(message);
        setRefreshEnabled(getFirstVisiblePosition() < 1);
        dismissLoading(0);
      } else {
        showEmptyMessage(message);
      }
    } catch (Exception unused) {
    }
  }

  public PopupWindow getPopupWindow() {
    return this.popupWindow;
  }

  /**
   * Does nothing before initViews has found the refresh layout.
   */
  public void setRefreshEnabled(boolean enabled) {
    try {
      if (this.swipeRefreshLayout != null) {
        this.swipeRefreshLayout.setEnabled(enabled);
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public String getPortalId() {
    return this.portalId;
  }

  public void setSearchActive(boolean active) {
    this.searchActive = active;
  }

  public void loadPortals() {
    try {
      // The portal response arrives in onApiCallSuccess, which caches the portals and passes them
      // to handlePortalList.
      if (this.loadingDialog == null) {
        this.loadingDialog = new CustomProgressDialog(this);
      }
      // Clears any highlighted row before reloading.
      setSelectedPosition(0);
      new ApiRequestSender().sendRequest(APIConstants.JSON_ARRAY_REQUEST, 0, UrlBuilder.INSTANCE.getPortalsUrl(), "portalList", null, null, this);
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  /**
   * Trims the query and caps it at 100 characters: "  tea  " becomes "tea", and a 150-character
   * query keeps its first 100. A blank query becomes "" rather than null.
   */
  public void setSearchQuery(String query) {
    try {
      if (query != null) {
        query = query.trim();
        if (query.length() > 100) {
          query = query.substring(0, 100);
        }
      }
      this.searchQuery = query;
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public int getSelectedPosition() {
    return this.selectedPosition;
  }

  /**
   * A saved default department is checked against the fresh portal; without one, the portal's
   * first department is used.
   */
  public void applyPortalSelection(JSONObject portal, boolean online) {
    try {
      JSONObject defaultDepartment = PreferenceStore.getDefaultDepartment();
      if (defaultDepartment != null) {
        applyDepartment(portal, defaultDepartment, online);
      } else {
        loadFirstDepartment();
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public boolean isRefreshing() {
    try {
      if (this.swipeRefreshLayout != null) {
        return this.swipeRefreshLayout.isRefreshing();
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
    return false;
  }

  /**
   * A non-empty list switches to owned mode and clears the search. The status and title are reset
   * to "all" only when no refresh is running, so a refresh keeps the current filter. The drawer
   * shows the portals, the portal and department are resolved, and the list is filled. An empty
   * list sends tablets to the new-portal screen and phones to the new-user screen.
   */
  public void handlePortalList(JSONArray portals, boolean online) {
    try {
      if (portals.length() > 0) {
        setSharedMode(false);
        updateMenuItems(true);
        setSearchActive(false);
        setSearchQuery(null);
        if (!isRefreshing()) {
          updateToolbarTitle(0);
          setSelectedStatus((String) this.statusFilters.get(0));
        }
        this.navigationDrawerFragment.showPortals(portals);
        applySurveyMetadata(portals, online);
        this.navigationDrawerFragment.loadSubscription();
        populateSurveyList(online);
      } else if (isTabletMode()) {
        openNewPortalScreen();
      } else {
        openNewUser();
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

  public Bundle buildSurveyBundle(int position) {
    try {
      JSONObject jSONObject = (JSONObject) this.surveyItems.get(position);
      Bundle bundle = new Bundle();
      // Shared surveys are identified by shareUniqueId and owned ones by id. Missing keys give ""
      // or 0, and a null list entry throws, which makes the method return null.
      bundle.putString("surveyId", !this.sharedSurveys ? jSONObject.optString("id", "") : jSONObject.optString("shareUniqueId", ""));
      bundle.putString("previewSurveyId", jSONObject.optString("id", ""));
      bundle.putString("surveyName", jSONObject.optString("name", ""));
      bundle.putString("departmentId", this.departmentId);
      bundle.putString("portalId", this.portalId);
      bundle.putBoolean("isShared", isShared());
      bundle.putInt("resCount", jSONObject.optInt("resCount", 0));
      bundle.putInt("position", position);
      return bundle;
    } catch (Exception e2) {
      LogUtils.logException(e2);
      return null;
    }
  }

  public void applySurveyMetadata(JSONArray portals, boolean online) {
    try {
      // With a saved default portal, it is checked against the fresh list and the result's
      // portalId and encryptedPortal flag go to SecurityTokens and EncryptionHelper. Without one,
      // loadDefaults picks the first portal and department, and only the first branch updates
      // those two helpers.
      JSONObject defaultPortal = PreferenceStore.getDefaultPortal();
      if (defaultPortal != null) {
        JSONObject applyPortal = applyPortal(portals, defaultPortal, online);
        applyPortalSelection(applyPortal, online);
        SecurityTokens.setPortalId(applyPortal.optString("portalId", ""));
        EncryptionHelper.setEncryptedPortal(applyPortal.optBoolean("encryptedPortal", false));
      } else {
        loadDefaults();
      }
    } catch (Exception e2) {
      LogUtils.logException(e2);
    }
  }

}
