/*
 * Stacks a regular Toolbar with a second search Toolbar that holds a SearchView. The search bar is
 * revealed and hidden with a circular animation anchored at the right-hand action button. Title,
 * subtitle, colours and hint come from XML attributes, applied after the views are inflated.
 * Opening, typing, submitting and closing are relayed to one optional SearchQueryListener, and
 * text changes are reported only when the text differs ignoring case. openSearch and closeSearch
 * are the public entry points, and collapsing the search menu item also hides the bar.
 */
package com.zoho.survey.util.ToolBar;

import res.DimenRes;
import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.ThemeAttrs;
import res.ViewIds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

public class SearchToolbar extends FrameLayout implements TextWatcher {

    private String title, subtitle, hint;
    private int titleColor, subtitleColor;
    private int backgroundColor;
    private Toolbar searchToolbar, toolbar;
    private EditText searchEditText;
    private MenuItem searchMenuItem;
    /**
     * Last query reported; compared ignoring case, so typing "Foo" after "foo" sends no change.
     */
    private String query = "";
    /**
     * Expansion is always allowed. Collapse, whether from back or from closeSearch, runs the hide
     * animation, so this listener is one of the paths that closes the bar.
     */
    private MenuItem.OnActionExpandListener actionExpandListener = new MenuItem.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            hideSearchToolbar();
            return true;
        }
    };
    private SearchQueryListener searchQueryListener;

    public SearchToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before readAttributes, which writes into the inflated toolbar and edit
     * text.
     */
    public SearchToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        readAttributes(attrs);
    }

    /**
     * Reads the SearchToolbar styleable, with white as the default for every colour. Subtitle and
     * hint are applied only when non-empty, so XML without them keeps the views' defaults. recycle
     * must stay last, since the array cannot be read after it.
     */
    private void readAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, ThemeAttrs.SearchToolbar);
        title = typedArray.getString(ThemeAttrs.SearchToolbar_title);
        titleColor = typedArray.getColor(ThemeAttrs.SearchToolbar_titleTextColor, Color.WHITE);
        subtitle = typedArray.getString(ThemeAttrs.SearchToolbar_subtitle);
        subtitleColor = typedArray.getColor(ThemeAttrs.SearchToolbar_subtitleTextColor, Color.WHITE);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(titleColor);
        if (!TextUtils.isEmpty(subtitle)) {
            toolbar.setSubtitle(subtitle);
            toolbar.setSubtitleTextColor(subtitleColor);
        }
        hint = typedArray.getString(ThemeAttrs.SearchToolbar_searchHint);
        if (!TextUtils.isEmpty(hint)) {
            searchEditText.setHint(hint);
        }
        backgroundColor = typedArray.getColor(ThemeAttrs.SearchToolbar_searchBackgroundColor, Color.WHITE);

        searchToolbar.setBackgroundColor(backgroundColor);
        typedArray.recycle();
    }

    // Circular reveal centred on the action button at the toolbar's right end
    private void animateSearchToolbar(final boolean show) {
        // Example: a 1080 px toolbar with a 112 px action button gives a centre x of 1080 - 56 =
        // 1024; the same value serves as the full radius, which reaches the left edge.
        int right = toolbar.getWidth() - getResources().getDimensionPixelSize(DimenRes.action_button_width) / 2;
        int top = toolbar.getHeight() / 2;
        Animator animator;
        // Showing grows the radius from 0 to right; hiding shrinks it back to 0.
        if (show) {
            animator = ViewAnimationUtils.createCircularReveal(searchToolbar, right, top, 0.0f, right);
        } else {
            animator = ViewAnimationUtils.createCircularReveal(searchToolbar, right, top, right, 0.0f);
        }
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the hide path acts at the end, making the bar invisible once the circle has
                // shrunk; the show path set VISIBLE before starting so the reveal can be seen.
                if (!show) {
                    super.onAnimationEnd(animation);
                    searchToolbarOf(SearchToolbar.this).setVisibility(INVISIBLE);
                }
            }
        });
        // Listeners hear opened or closed when the animation starts, not when it ends.
        if (show) {
            searchToolbar.setVisibility(VISIBLE);
            notifySearchOpened();
        } else {
            notifySearchClosed();
        }
        animator.start();
    }

    public void setSearchTextColor(int color) {
        searchEditText.setTextColor(color);
    }

    public void setSearchHint(String hint) {
        searchEditText.setHint(hint);
    }

    public void setSearchHintColor(int color) {
        searchEditText.setHintTextColor(color);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!query.equalsIgnoreCase(s.toString())) {
            query = s.toString();
            notifyQueryChanged(query);
        }
    }

    private void hideSearchToolbar() {
        animateSearchToolbar(false);
    }

    private void showSearchToolbar() {
        animateSearchToolbar(true);
    }

    private void notifySearchClosed() {
        if (null != searchQueryListener) {
            searchQueryListener.onSearchClosed();
        }
    }

    private void notifySearchOpened() {
        if (null != searchQueryListener) {
            searchQueryListener.onSearchOpened();
        }
    }

    private void notifyQueryChanged(String query) {
        if (null != searchQueryListener) {
            searchQueryListener.onQueryChanged(query);
        }
    }

    private void notifyQuerySubmitted(String query) {
        if (null != searchQueryListener) {
            searchQueryListener.onQuerySubmitted(query);
        }
    }

    /**
     * Inflates the layout into this frame, wires the search menu's SearchView, replaces its close
     * icon and registers this view as the text watcher. The navigation button hides the bar
     * directly and leaves the menu item expanded.
     */
    private void initViews() {
        View.inflate(getContext(), LayoutIds.view_search_toolbar, this);
        toolbar = findViewById(ViewIds.toolbar);
        searchToolbar = findViewById(ViewIds.search_toolbar);
        searchToolbar.inflateMenu(MenuIds.menu_search);
        searchToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchToolbar();
            }
        });
        searchMenuItem = searchToolbar.getMenu().findItem(ViewIds.action_search);
        searchMenuItem.setOnActionExpandListener(actionExpandListener);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSubmitButtonEnabled(false);
        ImageView closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeButton.setImageResource(DrawableIds.search_close_icon);
        searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.addTextChangedListener(this);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    notifyQuerySubmitted(searchEditTextOf(SearchToolbar.this).getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    public void setSupportActionBar(AppCompatActivity activity) {
        activity.setSupportActionBar(this.toolbar);
    }

    /**
     * Starts the reveal, then expands the action view; always returns true.
     */
    public boolean openSearch() {
        showSearchToolbar();
        searchMenuItem.expandActionView();
        return true;
    }

    /**
     * When the bar is visible, an expanded item is collapsed and the expand listener hides the
     * bar; otherwise the bar is hidden directly. The return value tells whether anything was
     * closed.
     */
    public boolean closeSearch() {
        if (searchToolbar.getVisibility() == VISIBLE) {
            if (searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.collapseActionView();
            } else {
                hideSearchToolbar();
            }
            return true;
        }
        return false;
    }

    public void setTitleTextColor(int color) {
        toolbar.setTitleTextColor(color);
    }

    public void setTitle(String title) {
        this.toolbar.setTitle(title);
        this.toolbar.invalidate();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Static accessors used from the anonymous listener classes to reach this instance's views.
     */
    private static Toolbar searchToolbarOf(SearchToolbar searchToolbar) {
        return searchToolbar.searchToolbar;
    }

    private static EditText searchEditTextOf(SearchToolbar searchToolbar) {
        return searchToolbar.searchEditText;
    }

    @Override
    protected void onDetachedFromWindow() {
        searchEditText.removeTextChangedListener(this);
        super.onDetachedFromWindow();
    }

    public Toolbar getSearchToolbar() {
        return searchToolbar;
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops all callbacks.
     */
    public void setOnSearchQueryChangedListener(SearchQueryListener searchQueryListener) {
        this.searchQueryListener = searchQueryListener;
    }

    public interface SearchQueryListener {

        void onSearchOpened();

        void onQueryChanged(String query);

        void onQuerySubmitted(String query);

        void onSearchClosed();
    }
}
