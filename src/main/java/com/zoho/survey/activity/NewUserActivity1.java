/*
 * Shows a pull-to-refresh screen with a done button, used to hand a result back to the activity
 * that started it. Pulling to refresh finishes with RESULT_OK. Back and the home menu item finish
 * with RESULT_CANCELED. A result arriving for request code 3 is passed on as this screen's own
 * result. The refresh spinner is cleared on timers after the finish call.
 */
package com.zoho.survey.activity;

import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import com.zoho.survey.activity.BaseActivity;

import session.SessionHelper;

import app.logging.LogUtils;
import app.logging.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class NewUserActivity1 extends BaseActivity {

    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public Button doneButton;

    public View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * finishWithResult runs at once. The spinner is hidden by a nested delay of 1000 ms followed
     * by 500 ms, so about 1.5 s after the pull. Each Handler is created on the main thread and
     * posts to that thread's looper.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            try {
                finishWithResult();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        swipeRefreshLayout.setRefreshing(false);
                                    } catch (Exception e) {
                                        LogUtils.logException(e);
                                    }
                                }
                            }, 500);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }, 1000);
            } catch (Exception e) {
               LogUtils.logException(e);
            }
        }
    };

   public void setupToolbar() {
      try {
         toolbar = findViewById(ViewIds.toolbar);
         toolbar.setTitle(this.getResources().getString(StringIds.orgActivityTitle));
         setSupportActionBar(toolbar);
         getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * The refresh listener is handed to ViewUtils.setupSwipeRefresh rather than set on the layout
    * here.
    */
   public void setupViews() {
      try {
         setupToolbar();
         swipeRefreshLayout = findViewById(ViewIds.refreshView);
         ViewUtils.setupSwipeRefresh(this, swipeRefreshLayout, refreshListener);
         doneButton = findViewById(ViewIds.buttonDone);
         doneButton.setOnClickListener(emptyClickListener);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * Returns RESULT_OK with an empty intent that carries no extras.
    */
   public void finishWithResult() {
      try {
         Intent returnIntent = new Intent();
         setResult(Activity.RESULT_OK, returnIntent);
         finish();
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // For request code 3, the child's result code becomes this screen's result and the screen
      // finishes. A new empty intent is sent, so the child's extras are not passed on.
      if (requestCode == 3) {
         Intent returnIntent = new Intent();
         setResult(resultCode,returnIntent);
         finish();
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Does not call super; the screen closes through finish with RESULT_CANCELED.
    */
   @Override
   public void onBackPressed() {
      try {
         Intent returnIntent = new Intent();
         setResult(Activity.RESULT_CANCELED, returnIntent);
         finish();
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      try {
         setContentView(LayoutIds.activity_pullorlist);
         setupViews();
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      try {
         getMenuInflater().inflate(MenuIds.zsref, menu);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      try {
         // The up button goes back like the home item, but it does not return true, so the
         // superclass also receives the item.
         if (item.getItemId() == android.R.id.home) {
            onBackPressed();
         } else if (item.getItemId() == ViewIds.homeTxt) {
            onBackPressed();
            return true;
         } else if (item.getItemId() == ViewIds.logoutTxt) {
            SessionHelper.sessionManager.logout(this);
            return true;
         }
      } catch (Exception e) {
         LogUtils.logException(e);
      }
      return super.onOptionsItemSelected(item);
   }

}
