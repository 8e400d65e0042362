/*
 * UI and system helpers used across screens: shared touch and key listeners, dp conversion,
 * resource lookup by name, and colors from the theme saved in preferences. It also covers
 * notifications, the soft keyboard, swipe-to-refresh setup, dialogs, dial and mail intents, and
 * copying user fields into ZSurveyDelegate's static fields. Each helper logs exceptions and falls
 * back to -1, false or no action. getThemeColor feeds the swipe-refresh and dialog button colors.
 */
package app.logging;

import static app.logging.LogUtils.logException;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zoho.survey.ZSurveyDelegate;

import org.json.JSONObject;

import com.zoho.survey.util.custom.PreferenceManager;
import com.zoho.survey.R;

import config.RegionHelper;
import res.ThemeAttrs;

public abstract class ViewUtils
{

	/**
	 * Returns false, so the touch still reaches the view's normal handling after
	 * focusable-in-touch-mode is switched on.
	 */
	public static View.OnTouchListener focusTouchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			try
			{
				v.setFocusableInTouchMode(true);
			}
			catch(Exception e)
			{
				logException(e);
			}
			return false;
		}

	};
	
	/**
	 * Returning true on ACTION_DOWN for Enter or D-pad center consumes those presses, so the view
	 * never handles them. Key-up events and other keys pass through.
	 */
	public static View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			try
			{
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))
					{
						return true;
					}
				}
			}
			catch (Exception e)
			{
				logException(e);
			}
			return false;
		}
	};
	
	public static void clearSpinner(Spinner spinner)
	{
	}
	
	public static float getDensity(final Context activity) {
		try
		{
			return activity.getResources().getDisplayMetrics().density;
		}
		catch (Exception e)
		{
			logException(e);
			return 1f;
		}
	}
	
	/**
	 * The added 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28. A
	 * null d throws and gives -1. A density lookup that fails counts as 1.
	 */
	public static int dpToPx(final Context activity, final Float d) {
		try
		{
			return (int) (d * getDensity(activity) + 0.5);
		}
		catch (Exception e)
		{
			logException(e);
			return -1;
		}
	}

	/**
	 * getIdentifier returns 0 when no resource has that name. -1 comes only from an exception.
	 */
	public static int getResourceId(final ZSurveyDelegate zsurvey,final  String nameText, final String defType) {

		try{
			return zsurvey.getResources().getIdentifier(nameText, defType, zsurvey.getPackageName());
		}catch(Exception e)
		{
			logException(e);
			return -1;
		}

	}

	/**
	* Copy text to clipboard
	* 
	* @param activity
	* @param textToCopy
	*            Text to copy to clipboard
	*/
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(final Context activity, final String textToCopy) {
		Exception exception = null;
		try {
			final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			final ClipData clip = ClipData.newPlainText("copiedText", textToCopy);
			clipboard.setPrimaryClip(clip);
		} catch (final Exception e) {
			exception = e;
		}
		if (exception != null) {
			logException(exception);
		}
	}
	
	/**
	 * attrId is used as an index into ThemeAttrs.themeAttrs, not as an attribute id. The style is
	 * the fixed prefix plus the "currentTheme" preference, which defaults to "Red". The fallback
	 * -1 is the same int as opaque white.
	 */
	public static int getThemeColor(ZSurveyDelegate zsurvey, int attrId)
	{
		try
		{	
			TypedArray typedArray = zsurvey.obtainStyledAttributes(ViewUtils.getResourceId(zsurvey, "ZohoSurveyTheme_" + PreferenceManager.preferenceGetString("currentTheme", "Red"), "style"), ThemeAttrs.themeAttrs);
			try
			{
				return typedArray.getColor(attrId, -1);
			}
			finally
			{
				// Recycling in finally releases the TypedArray even when getColor throws.
				typedArray.recycle();
			}
		}
		catch (Exception e)
		{
			logException(e);
		}
		return -1;
	}
	
	public static void cancelNotification(int id)
	{
		try
		{
			// Cancels both id and id + 1.
			NotificationManager notificationManager = (NotificationManager) ZSurveyDelegate.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(id);
			notificationManager.cancel(id + 1);
		}
		catch (Exception e)
		{
			logException(e);
		}
	}
	
	public static void hideKeyboard(Context context)
	{
		try
		{
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// context must be an Activity. Any other Context throws ClassCastException, which is
			// logged.
			if (((Activity) context).getCurrentFocus() != null)
			{
				if (((Activity) context).getCurrentFocus().getWindowToken() != null)
				{
					inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
				}
			}
		}
		catch (Exception exp)
		{
			logException(exp);
		}
	}
	
	public static void setupSwipeRefresh(Context context, SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener onRefreshListener)	
	{
		if(swipeRefreshLayout != null)
		{
			try
			{

				// The spinner cycles through light blue, the theme's refresh color, orange and
				// green, in that order.
				swipeRefreshLayout.setColorSchemeColors(context.getResources()
						.getColor(R.color.ui_light_blue_color),
						ViewUtils.getThemeColor((ZSurveyDelegate) context.getApplicationContext(), ThemeAttrs.refreshColor),
						context.getResources().getColor(R.color.ui_orange_color),
						context.getResources().getColor(R.color.ui_green_color));
				swipeRefreshLayout.setProgressBackgroundColorSchemeColor(context
						.getResources().getColor(R.color.ui_background_color));
				swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
				swipeRefreshLayout.setEnabled(true);
				swipeRefreshLayout.setDistanceToTriggerSync(RegionHelper.SWIPE_REFRESH_DISTANCE);
			}
			catch(Exception e)
			{
				logException(e);
			}
		}
	}
	
	/**
	 * Reads the isTab boolean resource. A failed lookup returns false, which makes isPhone return
	 * true.
	 */
	public static boolean isTablet(Context context)
	{
		try
		{
			return context.getResources().getBoolean(R.bool.isTab);
		}
		catch(Exception e)
		{
			logException(e);
		}
		return false;
	}

	/**
	 * True on phones, that is whenever the isTab flag read by isTablet is false.
	 */
	public static boolean isPhone(Context context)
	{
		return !isTablet(context);
	}
	
	public static void setUserDetails(JSONObject zuser, Activity current)
	{
		if (zuser != null)
		{
			try
			{
				// The returned instance is not used.
				ZSurveyDelegate.getInstance();
				ZSurveyDelegate.email = zuser.optString("email", "");
				ZSurveyDelegate.userZuid = zuser.getString("user_zuid");
				ZSurveyDelegate.avatarUrl = zuser.getString("avatar");

				ZSurveyDelegate.userName = ZSurveyDelegate.email.contains("@") ? ZSurveyDelegate.email.substring(0, ZSurveyDelegate.email.indexOf("@")) : "";
			}
			catch (Exception ex)
			{
				logException(ex);
			}
		}
	}
	
	public static void dialPhone(Activity activity, String phNumber)
	{
		try 
		{
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			dialIntent.setData(Uri.parse("tel:" + phNumber));
			activity.startActivity(dialIntent);
		}
		catch (Exception e)
		{
			logException(e);
		}
	}
	
	public static void sendEmail(Activity activity, String emailId)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + emailId));
			activity.startActivity(Intent.createChooser(intent,  activity.getResources().getString(R.string.chat_send_email_txt)));
		}
		catch (Exception e)
		{
			logException(e);
		}
	}

	public static void scrollToPosition(Activity activity, final LinearLayoutManager manager, final int index)
	{
		try
		{
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run()
				{
					try
					{
						manager.scrollToPositionWithOffset(index, 0);
					}
					catch (Exception e)
					{
						logException(e);
					}
				}
			});
		}
		catch (Exception e)
		{
			logException(e);
		}
	}
	
    /**
     * Button colors are set after show(), because AlertDialog creates its buttons only when shown
     * and getButton returns null before that.
     */
    public static void showAlert(Activity activity, String title, String message, String positiveLabel, DialogInterface.OnClickListener activityCallback)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(positiveLabel, activityCallback);
			AlertDialog dialog = builder.create();
			dialog.show();

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ViewUtils.getThemeColor(ZSurveyDelegate.getInstance(), ThemeAttrs.buttonColor));
		}
		catch (Exception e) {
			logException(e);
		}
	}
    
    public static void showConfirmDialog(Activity activity, String title, String message, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener onPositiveButtonListener, DialogInterface.OnClickListener onNegativeButtonListener)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(positiveButtonText, onPositiveButtonListener);
			builder.setNegativeButton(negativeButtonText, onNegativeButtonListener);
			AlertDialog dialog = builder.create();
			dialog.show();

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ViewUtils.getThemeColor(ZSurveyDelegate.getInstance(), ThemeAttrs.buttonColor));
			// The negative button uses a fixed red, while the positive button follows the theme.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.ui_red_color));
		}
		catch (Exception e)
		{
			logException(e);
		}
	}

    public static void showKeyboard(EditText editText) {
        try
        {
            // Uses the application context rather than the EditText's own context. SHOW_IMPLICIT
            // lets the system decline to show the keyboard.
            InputMethodManager imm = (InputMethodManager) ZSurveyDelegate.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        catch (Exception e)
        {
            logException(e);
        }
    }
	
    /**
     * An interrupt ends the sleep early and is swallowed. When InterruptedException is thrown, the
     * thread's interrupt flag is already cleared.
     */
    public static void sleepQuietly(long durationInMillis)
	{
		try
		{
			Thread.sleep(durationInMillis);
		}
		catch(InterruptedException interruptedException)
		{
			// Do Nothing
		}
		catch (Exception e) {
			logException(e);
		}
	}
}
