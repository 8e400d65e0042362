/*
 * Supplies a Spinner with string rows, with separate layouts for the closed spinner and for the
 * open dropdown list. getView fills the closed spinner through initPromptView, and getDropDownView
 * fills each dropdown row through initView. A dropdown row shows a check icon when its position
 * equals the spinner's current selection, and it hides its divider line on the last row. Every
 * row's text goes through StringUtils.decodeSpecialChars. Any exception while filling a row is
 * logged, and the convertView is returned as it stands, which can be null if inflation failed.
 */
package com.zoho.survey.adapter.spinner;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zoho.survey.R;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.util.common.CommonUIOperations;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.common.StringUtils;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String>{
	Spinner spinner;
	/**
	 * When true, position 0 is treated as a prompt row that never shows the check icon, even when
	 * it is the selected item.
	 */
	boolean isPrompt = false;
	/**
	 * Read only by initPromptView, where it switches the closed spinner's text to the bform font
	 * size; it is changed through setBFormSpinner.
	 */
	boolean isBFormSpinner=false;
	/**
	 * With this constructor spinner stays null, so no dropdown row ever shows the selected icon.
	 */
	public CustomArrayAdapter(final Context context, final int textViewResourceId, final List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	public CustomArrayAdapter(final Context context, final int textViewResourceId, final List<String> objects, Spinner spinner, boolean isPrompt) {
		super(context, textViewResourceId, objects);
		this.spinner = spinner;
		this.isPrompt = isPrompt;
	}

	public CustomArrayAdapter(final Context context, final int textViewResourceId, final List<String> objects, Spinner spinner) {
		super(context, textViewResourceId, objects);
		this.spinner = spinner;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		return initPromptView(position, convertView);
	}

	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		return initView(position, convertView, true);
	}

	private View initView(final int position, View convertView, boolean isDropDown) {
		try {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.qn_cond_popup_item, null);
			} 
			CustomTextView optionText = (CustomTextView) convertView.findViewById(R.id.option_text);
			optionText.setText(StringUtils.decodeSpecialChars(getItem(position)));
			optionText.setTextColor(getContext().getResources().getColor(R.color.default_text));
			ImageView selectedIcon = (ImageView) convertView.findViewById(R.id.icon_selected_img);
			if( (position == 0) && isPrompt){
				selectedIcon.setVisibility(View.GONE);
			}
			else{
				// Reads the spinner's selection each time a row is drawn, so the check follows the
				// current choice without the adapter tracking it.
				selectedIcon.setVisibility(spinner != null && spinner.getSelectedItemPosition() == position ? View.VISIBLE : View.GONE);
			}
			// Hides the divider only on the final row; for example, with a count of 4, position 3
			// satisfies 3 >= 3, so its line is GONE.
			convertView.findViewById(R.id.option_line).setVisibility(position >= getCount()-1 ? View.GONE : View.VISIBLE);
		}catch(Exception e){
			LoggerUtil.logException(e);
		}
		return convertView;
	}

	private View initPromptView(final int position, View convertView) {
		try {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.qn_cond_prompt_item, null);
			} 
			TextView optionText = (TextView) convertView.findViewById(R.id.option_text);
			optionText.setText(StringUtils.decodeSpecialChars(getItem(position)));
			optionText.setTextColor(getContext().getResources().getColor(R.color.default_text));
			if (isBFormSpinner()) {
				// The dimension is read in pixels, converted to dp, and then applied with
				// COMPLEX_UNIT_DIP, so the text ends up at the dimension's own size.
				optionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						CommonUIOperations.convertPxToDp(getContext(), getContext().getResources().getDimension(R.dimen.bform_small_sub_title_font)));
			}
		}catch(Exception e){
			LoggerUtil.logException(e);
		}
		return convertView;
	}

	public boolean isBFormSpinner() {
		return isBFormSpinner;
	}

	public void setBFormSpinner(boolean isBFormSpinner) {
		this.isBFormSpinner = isBFormSpinner;
	}
}
