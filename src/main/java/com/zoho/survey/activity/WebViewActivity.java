package com.zoho.survey.activity;

import res.AnimIds;
import res.LayoutIds;
import res.ViewIds;

import app.logging.LogUtils;
import app.logging.NetworkChecker;
import app.logging.StringUtils;
import app.logging.SurveyHelper;
import app.logging.ToastHelper;
import app.logging.CookieUtils;
import app.logging.ViewUtils;
import app.analytics.InsetPadding;
import account.AccountHelper;
import callbacks.ActivityCallbacks;
import webview.ZWebChromeClient;
import webview.ZWebViewClient;
import androidx.activity.EdgeToEdge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.login.AuthenticationActivity;

import com.zoho.survey.activity.BaseActivity;

/**
 * WebViewActivity hosts a WebView that loads the given URL. It handles the
 * login redirect, cookie syncing, and title display.
 *
 * Lifecycle:
 *   1. onCreate  -> init, check auth, bind views, read intent, load URL
 *   2. onResume  -> stopSync cookies
 */
@SuppressLint("NewApi")
public class WebViewActivity extends BaseActivity {

    // --- Views ---
    public Toolbar toolbar;
    /**
     * Views stay null until bindViews runs in onCreate. Every method that uses them catches the
     * resulting exception and only logs it.
     */
    public WebView webView;
    public View errorView;
    public View emptyView;
    public ProgressBar progressBar;

    // --- State ---
    public ZSurveyDelegate delegate = null;
    /** The URL of the last loadPage call; retry reloads it, not pageUrl. */
    public String currentUrl = "";

    // --- Intent extras ---
    public String pageTitle = null;
    public String pageUrl = null;
    public String errorMessage = null;

    // --- Listeners ---

    /**
     * Retry button: hides error view, shows loading indicator, and
     * reloads the page after a short delay.
     */
    public final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The error view is hidden and the spinner shown at once on tap. The reload runs
                // later on another thread, so this handler never blocks the UI thread.
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                scheduleReload();
            } catch (Exception exception) {
                LogUtils.logException(exception);
            }
        }
    };

    public ActivityCallbacks activityCallbacks = new ActivityCallbacks() {};

    /**
     * Sends the user to AuthenticationActivity and closes the calling activity
     * when no user is signed in.
     */
    public static void redirectToLoginIfNeeded(Context context, Intent intent) {
		try {
			// The context must be an Activity. Otherwise the casts below throw, the exception is
			// only logged, and no redirect happens.
			if (!AccountHelper.isSignedIn(ZSurveyDelegate.getAppContext())) {
				Intent loginIntent = new Intent(context, AuthenticationActivity.class);
				// The action extra is written into the caller's intent itself before all its
				// extras are copied. The login intent then carries the original extras plus action
				// and shouldCallIntentBack.
				intent.putExtra("action", "login");
				loginIntent.putExtras(intent);
				loginIntent.putExtra("shouldCallIntentBack", true);
				((Activity) context).startActivityForResult(loginIntent, 10);
				((Activity) context).finish();
			}
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    /**
     * Loads a URL when the network is available, otherwise shows the error view.
     *
     * @param url        the URL to load
     * @param sourceType caller tag (e.g. "web", "signin")
     */
    public final void loadPage(final String url, String sourceType) {
		try{
			currentUrl = url;
			// Availability is checked on every load. When offline, the error view is shown, and
			// tapping it retries through retryClickListener.
			if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
				errorView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);

				// Cookies are prepared before loadUrl so the first request already carries the
				// session cookie. configureWebView attaches fresh client instances on every load.
				syncCookies(url);
				configureWebView();
				webView.loadUrl(url);
			}
			else {
				errorView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
			}
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    /**
     * Enables JavaScript and DOM storage and attaches the WebView clients.
     */
    public void configureWebView() {
		try {
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);

			webView.setWebViewClient(new ZWebViewClient(this));
			webView.setWebChromeClient(new ZWebChromeClient());
			webView.requestFocus(View.FOCUS_DOWN);

			SurveyHelper.applyUserAgent(webView,settings );
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    /**
     * Resets the WebView's cookie state and sets the session cookie
     * for the given URL.
     */
    public void syncCookies(String url) {
		try {
			// Session and expired cookies from earlier loads are cleared before the new session
			// cookie is written. Syncing started here is stopped in onResume.
			CookieSyncManager.createInstance(getApplicationContext()).startSync();
			CookieManager COOKIE_MANAGER = CookieManager.getInstance();
			COOKIE_MANAGER.removeSessionCookie();
			COOKIE_MANAGER.removeExpiredCookie();

			COOKIE_MANAGER.setAcceptCookie(true);
			COOKIE_MANAGER.setAcceptThirdPartyCookies(webView, true);

			// A null or empty URL still resets cookie state but sets no session cookie.
			if (url != null && url.length() > 0) {
				CookieUtils.setSessionCookie(url,COOKIE_MANAGER);
			}

			AccountHelper.isSignedIn(ZSurveyDelegate.getAppContext());
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    /**
     * Reads the URL and title from the launching intent extras.
     */
    public void readIntentExtras() {
		try {
			// This must run before onResume, because CookieSyncManager.getInstance() throws
			// IllegalStateException when createInstance was never called.
			CookieSyncManager.createInstance(this);

			Intent intent = getIntent();
			// Either extra may be null. A null url only shows a toast, and a null title keeps the
			// toolbar hidden.
			pageUrl = intent.getStringExtra("url");
			pageTitle = intent.getStringExtra("title");

			// This reads pageTitle and the toolbar, so it must follow bindViews and the extras
			// above.
			setupToolbar();
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    /**
     * Finds all views declared in the layout XML.
     */
    public void bindViews() {
		try {
			toolbar = findViewById(ViewIds.toolbar);
			webView = findViewById(ViewIds.web_view);
			errorView = findViewById(ViewIds.error_layout);
			progressBar = findViewById(ViewIds.progress_bar);
			emptyView = findViewById(ViewIds.empty_layout);

			setSupportActionBar(toolbar);
			// Hidden by default; setupToolbar shows it only when a title was supplied.
			toolbar.setVisibility(View.GONE);
			// The whole error layout acts as the retry button.
			errorView.setOnClickListener(retryClickListener);
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    /**
     * Loads the initial URL from the intent extra. Shows a toast
     * if no URL was provided.
     */
    public void loadInitialUrl() {
		try {
			if (pageUrl != null) {
				loadPage(pageUrl, "web");
			} else {
				ToastHelper.showToastText( "No URL to load");
			}
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    /**
     * Hides the keyboard, calls super onBackPressed, and applies
     * the slide-out transition.
     */
    public void finishWithTransition() {
		try {
			ViewUtils.hideKeyboard(this);
			// This calls super directly because this class's onBackPressed calls this method;
			// going through the override would recurse. The transition is applied after the finish
			// request.
			super.onBackPressed();
			overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    /**
     * Reloads the current URL on the UI thread.
     */
    public void reloadAfterSignin() {
		try {
			// loadPage changes view visibility, and this is reached from the background thread in
			// scheduleReload, so the work is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						loadPage(currentUrl, "signin");
					}
					catch (Exception innerException) {
						LogUtils.logException(innerException);
					}
				}
			});
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    // --- Toolbar ---

    /**
     * Configures the toolbar with the page title and applies
     * top padding for edge-to-edge.
     */
    public void setupToolbar() {
		try {
			if (pageTitle != null) {
				getSupportActionBar().setTitle(StringUtils.unescapeHtml(pageTitle));
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				toolbar.setVisibility(View.VISIBLE);
				// Top inset padding is applied only when the toolbar becomes visible.
				InsetPadding.applyTopPadding(toolbar);
			}
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    // --- Timing ---

    /**
     * Waits briefly on a background thread, then calls reloadAfterSignin().
     */
    public void scheduleReload() {
		try {
			// Each tap starts a new thread that sleeps 200 ms off the UI thread. Repeated taps
			// queue repeated reloads.
			new Thread() {
				@Override
				public void run() {
					try {
						ViewUtils.sleepQuietly(200L);
						reloadAfterSignin();
					}
					catch (Exception exception) {
						LogUtils.logException(exception);
					}
				}
			}.start();
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    // --- Lifecycle: onActivityResult ---

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
    }

    // --- Lifecycle: onBackPressed ---

    /**
     * Delegates back navigation to finishWithTransition().
     */
    @Override
    public void onBackPressed() {
		try {
			finishWithTransition();
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    // --- Lifecycle: onCreate ---

    /**
     * Initializes the activity: sets layout, checks auth,
     * binds views, reads intent, loads the URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		EdgeToEdge.enable(this);
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activity_web_view);

		try {
			// The application object must be a ZSurveyDelegate. A failed cast is logged and skips
			// every remaining step of onCreate.
			delegate = (ZSurveyDelegate) getApplicationContext();
			// Returning from here does not stop onCreate. Binding and loading still run after
			// finish().
			redirectToLoginIfNeeded(this, getIntent());
			// Order matters: views first, then extras (setupToolbar needs the toolbar), then the
			// load (needs pageUrl).
			bindViews();
			readIntentExtras();
			loadInitialUrl();
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    // --- Lifecycle: onCreateOptionsMenu ---

    /**
     * Returns the super class's menu (no custom menu items).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
    }

    // --- Lifecycle: onOptionsItemSelected ---

    /**
     * Handles the toolbar home/up button. Falls back to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			// Only the home/up item is handled here. Other items, or an exception, fall through to
			// super.
			if (itemId == android.R.id.home) {
				finishWithTransition();
				return true;
			}
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
		return super.onOptionsItemSelected(item);
    }

    // --- Lifecycle: onPause ---

    @Override
    public void onPause() {
		super.onPause();
    }

    // --- Lifecycle: onRestoreInstanceState ---

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
    }

    // --- Lifecycle: onResume ---

    /**
     * Stops cookie syncing before resuming.
     */
    @Override
    public void onResume() {
		try {
			// Exceptions are only logged, so super.onResume always runs.
			CookieSyncManager.getInstance().stopSync();
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
		super.onResume();
    }

    // --- Lifecycle: onSaveInstanceState ---

    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    }

    // --- Lifecycle: onStart ---

    /**
     * Registers this activity as the delegate's current activity.
     */
    @Override
    public void onStart() {
		super.onStart();
		try {
			// This runs in onStart, so the delegate points at this activity again each time it
			// becomes visible.
			ZSurveyDelegate.getInstance().setCurrentActivity(this);
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
    }

    // --- Lifecycle: onStop ---

    @Override
    public void onStop() {
		super.onStop();
    }
}
