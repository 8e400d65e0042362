/*
 * Shows a toolbar and a continue view; tapping continue opens the survey list with this screen's
 * intent extras copied over, then finishes this screen. Back does not close it: it sends the user
 * to the home screen. The menu offers logout and the same home action.
 */
package com.zoho.survey.activity;

import res.AnimIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import com.zoho.survey.activity.BaseActivity;

import session.SessionHelper;

import app.logging.LogUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.zoho.survey.activity.survey.SurveyListActivity;
import com.zoho.survey.customview.view.CustomTextView;

/**
 * Screen for new users.
 */
public class NewUserActivity extends BaseActivity {

    public Toolbar toolbar;
    public CustomTextView continueView;

    /**
     * Every tap goes to openSurveyList; any error is logged and the screen stays open.
     */
    public View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
               openSurveyList();
            } catch (Exception e) {
               LogUtils.logException(e);
            }
        }
    };

   /**
    * The up arrow is turned off, so the screen is left only through continue, back or the menu.
    */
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

   public void setupViews() {
      try {
         setupToolbar();
         continueView = findViewById(ViewIds.continueView);
         continueView.setOnClickListener(continueClickListener);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * putExtras copies every extra from the launching intent. finish runs before the transition is
    * overridden, so back from the survey list does not return here.
    */
   public void openSurveyList() {
      try {
         Intent intent = new Intent(this,SurveyListActivity.class);
         intent.putExtras(getIntent());
         startActivity(intent);
         finish();
         overridePendingTransition(AnimIds.activity_open_translate,AnimIds.activity_close_scale);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * Starts the home screen as a new task and does not call super, so this activity stays where it
    * is in its own task.
    */
   @Override
   public void onBackPressed() {
      try {
         Intent intent = new Intent(Intent.ACTION_MAIN);
         intent.addCategory(Intent.CATEGORY_HOME);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(intent);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * The layout must be set first, because setupViews looks its views up by id.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      try {
         setContentView(LayoutIds.activity_zolistorg);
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

   /**
    * Logout and home return true. Any other item, and any error, falls through to the superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      try {
         if (item.getItemId() == ViewIds.logoutTxt) {
            SessionHelper.sessionManager.logout(this);
            return true;
         } else if (item.getItemId() == ViewIds.homeTxt) {
            onBackPressed();
            return true;
         }
      } catch (Exception e) {
         LogUtils.logException(e);
      }
      return super.onOptionsItemSelected(item);
   }

}
