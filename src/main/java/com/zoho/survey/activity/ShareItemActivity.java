/*
 * Shows the link of a survey or report, taken from the launching intent, with actions to copy it,
 * open it in a browser or send it through a share chooser. onCreate reads the extras before
 * building views, because the views use the URL, the name and the canShowShare and isReport flags.
 * When the item was just published, a bottom bar is shown, faded out, and the content is slid up
 * to cover its space. Every exit goes through finishWithResult, which returns RESULT_CANCELED,
 * carries surveyId back when it was given, and plays a closing transition.
 */
package com.zoho.survey.activity;

import res.ColorIds;
import res.DimenIds;
import res.AnimIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import com.zoho.survey.activity.BaseActivity;

import app.logging.LogUtils;
import app.logging.SnackbarHelper;
import app.logging.StringUtils;
import app.logging.ViewUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.customview.view.CustomTextView;

/**
 * This activity is used to copy the link of a specific survey/report and share it to other apps.
 */

public class ShareItemActivity extends BaseActivity {

    public Toolbar toolbar;

    /**
     * These defaults apply when the matching intent extra is missing.
     */
    public boolean isJustPublished = false, canShowShare = true, isReport = false;
    /**
     * uniqueUrl comes from the "uniqueURL" extra and is null if that extra is missing.
     */
    public String uniqueUrl, surveyName = "";
    public Intent shareIntent;

    public ScrollView scrollView;
    public CustomTextView titleView, descriptionView, copyLinkView, shareLinkView, openLinkView, shareButton;
    public LinearLayout hiddenBottomBar, slidingLayout, paddedLayout;

    /**
     * Bound to both the link text and the share-link text, so tapping either one copies the URL.
     * The confirmation snackbar is anchored on the scroll view.
     */
    public View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                ViewUtils.copyToClipboard(ShareItemActivity.this, uniqueUrl);
                SnackbarHelper.showSnackbar(ShareItemActivity.this, scrollView, getResources().getString(StringIds.copied_to_clipboard));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * The view is made unclickable before the browser starts, so repeated taps cannot open more
     * pages; onResume makes it clickable again. A null URL makes Uri.parse throw, and the error is
     * logged.
     */
    public View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                view.setClickable(false);
                ViewUtils.hideKeyboard(ShareItemActivity.this);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uniqueUrl));
                startActivity(browserIntent);
            } catch (Exception e) {
               LogUtils.logException(e);
            }
        }
    };

    /**
     * Sends the URL as plain text through a titled chooser. The button is disabled on tap and
     * enabled again in onResume.
     */
    public View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           try {
                view.setClickable(false);
                Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
                intent.setType("text/plain");  //No I18N
                intent.putExtra(Intent.EXTRA_TEXT, uniqueUrl);
                startActivity(Intent.createChooser(intent, getResources().getString(StringIds.shareUsing)));
          } catch (Exception e) {
               LogUtils.logException(e);
            }
        }
    };


   public void setupToolbar() {
    try {
       toolbar = findViewById(ViewIds.toolbar);
       // The name is shown with HTML entities unescaped.
       toolbar.setTitle(StringUtils.unescapeHtml(surveyName));
       setSupportActionBar(toolbar);
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    } catch (Exception e) {
       LogUtils.logException(e);
    }
   }

   /**
    * Reads the extras with their defaults: canShowShare true, isJustPublished and isReport false,
    * and null strings when a string extra is absent.
    */
   public void readIntentExtras() {
      try {
         Intent intent = getIntent();
         canShowShare = intent.getBooleanExtra("canShowShare", true);
         isJustPublished = intent.getBooleanExtra("isJustPublished", false);
         isReport = intent.getBooleanExtra("isReport", false);
         surveyName = intent.getStringExtra("surveyName"); //No I18N
         uniqueUrl = intent.getStringExtra("uniqueURL"); //No I18N
      } catch (Exception e) {
        LogUtils.logException(e);
      }
   }

   public void createShareIntent() {
      try {
         shareIntent = new Intent();
         shareIntent.setAction(Intent.ACTION_SEND);
         shareIntent.setType("text/plain");  //No I18N
         shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * Expects readIntentExtras to have run, because it shows uniqueUrl and reads canShowShare and
    * isReport. The bottom bar starts hidden; only onCreate shows it, for a just-published item.
    */
   public void setupViews() {
      try {
         setupToolbar();
         scrollView = findViewById(ViewIds.scrollView);
         titleView = findViewById(ViewIds.titleView);
         descriptionView = findViewById(ViewIds.descView);
         copyLinkView = findViewById(ViewIds.copyTextView);
         copyLinkView.setText(uniqueUrl);
         copyLinkView.setOnClickListener(copyClickListener);
         shareLinkView = findViewById(ViewIds.shareTextView);
         shareLinkView.setOnClickListener(copyClickListener);
         hiddenBottomBar = findViewById(ViewIds.linearLayoutBottom);
         hiddenBottomBar.setVisibility(View.GONE);
         slidingLayout = findViewById(ViewIds.linearLayout);
         paddedLayout = findViewById(ViewIds.linearLayoutPadded);
         openLinkView = findViewById(ViewIds.openTextView);
         openLinkView.setOnClickListener(openClickListener);
         shareButton = findViewById(ViewIds.shareButton);
         shareButton.setOnClickListener(shareClickListener);
         shareButton.setVisibility(canShowShare ? View.VISIBLE : View.GONE);
         // The _dark colour is used when ViewUtils.isTablet(this) returns true.
         scrollView.setBackgroundColor(getResources().getColor(ViewUtils.isTablet(this) ? ColorIds.bg_secondary_color_dark : ColorIds.bg_secondary_color));
         // Reports get centred report wording and an open-report label; surveys get left-aligned
         // survey wording.
         if (isReport) {
            titleView.setText(getResources().getString(StringIds.reportShareTitle));
            titleView.setGravity(Gravity.CENTER);
            descriptionView.setText(getResources().getString(StringIds.reportShareDescription));
            descriptionView.setGravity(Gravity.CENTER);
            openLinkView.setText(getResources().getString(StringIds.openReport));
         } else {
            titleView.setText(getResources().getString(StringIds.shareActivityTitle));
            titleView.setGravity(Gravity.LEFT);
            descriptionView.setText(getResources().getString(StringIds.shareDescription));
            descriptionView.setGravity(Gravity.LEFT);
            openLinkView.setText(getResources().getString(StringIds.openurl));
         }
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * The result is always RESULT_CANCELED, and surveyId is copied only when the launching intent
    * has it. The transition is overridden after finish so that it applies to this close.
    */
   public void finishWithResult() {
      try {
         Intent returnIntent = new Intent();
         Intent intent = getIntent();
         if (intent.hasExtra("surveyId")) {
            returnIntent.putExtra("surveyId",intent.getStringExtra("surveyId"));
         }
         setResult(Activity.RESULT_CANCELED, returnIntent);
         finish();
         overridePendingTransition(AnimIds.activity_close_scale, AnimIds.top_to_bottom_translate);
      } catch (Exception e) {
        LogUtils.logException(e);
      }
   }

   /**
    * Fades the bar to alpha 0 over 1000 ms. When the fade starts, it waits 500 ms, then slides
    * slidingLayout up over 1000 ms by the bar's bottom edge plus its bottom margin. When the slide
    * ends, it adds that negative amount to paddedLayout's bottom padding and raises its elevation.
    */
   public void animateBottomBar() {
      try {
         hiddenBottomBar.animate().alpha(0).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
               try {
                  new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        try {
                           // Measured when the runnable runs, after layout has given the bar its
                           // position. For example, a bottom of 200 px and a margin of 16 px give
                           // -216, so the layout moves up 216 px and the bottom padding shrinks by
                           // 216 px. The cast needs the bar's parent to be a LinearLayout.
                           final int slideValue = ((-1) * hiddenBottomBar.getBottom()) - (((LinearLayout.LayoutParams) hiddenBottomBar.getLayoutParams()).bottomMargin);
                           slidingLayout.animate().translationYBy(slideValue).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                              @Override
                              public void onAnimationEnd(Animator animation) {
                                 try {
                                    super.onAnimationEnd(animation);
                                    paddedLayout.setPadding(paddedLayout.getPaddingLeft(), paddedLayout.getPaddingTop(), paddedLayout.getPaddingRight(), paddedLayout.getPaddingBottom() + slideValue);
                                    paddedLayout.setElevation(ViewUtils.dpToPx(ZSurveyDelegate.getInstance(), getResources().getDimension(DimenIds.hovering)));
                                 } catch (Exception e) {
                                    LogUtils.logException(e);
                                 }
                              }
                           });
                        } catch (Exception e) {
                           LogUtils.logException(e);
                        }
                     }
                  }, 500);
               } catch (Exception e) {
                  LogUtils.logException(e);
               }
            }
         });
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      try {
         finishWithResult();
      } catch (Exception e) {
        LogUtils.logException(e);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(LayoutIds.activity_share);
      try {
         readIntentExtras();
         setupViews();
         createShareIntent();
         // The bar must be made visible again, because setupViews hid it, before its fade can be
         // seen.
         if (isJustPublished) {
            hiddenBottomBar.setVisibility(View.VISIBLE);
            animateBottomBar();
         }
      } catch (Exception e) {
         LogUtils.logException(e);
       }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      try {
         getMenuInflater().inflate(MenuIds.zsshare, menu);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
      // Always returns true, so the share menu is always shown.
      return true;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   /**
    * Home and the home item finish the screen and still reach the superclass afterwards. Other
    * items go straight to the superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      try {
         if (item.getItemId() == android.R.id.home) {
            finishWithResult();
         } else if (item.getItemId() == ViewIds.homeTxt) {
            finishWithResult();
         } else {
            return super.onOptionsItemSelected(item);
         }
      } catch (Exception e) {
         LogUtils.logException(e);
      }
      return super.onOptionsItemSelected(item);
   }

   /**
    * Makes the open and share views clickable again after the user returns from the browser or the
    * chooser, and hides the keyboard.
    */
   @Override
   public void onResume() {
      try {
         ViewUtils.hideKeyboard(this);
         openLinkView.setClickable(true);
         shareButton.setClickable(true);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
      super.onResume();
   }

   @Override
   public void onStart() {
      super.onStart();
   }


}
