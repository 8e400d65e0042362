/*
 * BaseAdapter for popup option lists where each item is a string resource ID; every row shows the
 * resolved text, an optional icon looked up in OPTIONS_ICON_LIST, a tick for the selected
 * position, a grey tint for the disabled position and a divider except after the last row. Two
 * layouts are used: the trash layout only when R.string.trash is the final item, the normal layout
 * otherwise. Recycled views are told apart by the holder class stored in their tag, because
 * BaseAdapter reports a single view type and ListView may hand back either layout. Text containing
 * "(" is split into a larger main part and a smaller, differently coloured part.
 */
package com.zoho.survey.adapter.popup;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zoho.survey.R;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.common.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class OptionArrayAdapter extends BaseAdapter {

	/**
	 * Maps an option's string resource ID to its icon drawable; options with no entry show no
	 * icon. Lookups only use containsKey and get, so insertion order does not affect rendering.
	 */
	public static final LinkedHashMap<Integer, Integer> OPTIONS_ICON_LIST = new LinkedHashMap<Integer, Integer>() {{
		put(R.string.share_report, R.drawable.ic_share);
		put(R.string.schedule_report, R.drawable.ic_schedule);
		put(R.string.title_activity_shared_reports, R.drawable.ic_share);
		put(R.string.title_activity_scheduled_reports, R.drawable.ic_schedule);
		put(R.string.delete_response, R.drawable.ic_delete);
		put(R.string.edit_report, R.drawable.ic_edit);

		//Questions
		put(R.string.qt_mul_choice_one_ans, R.drawable.ic_mul_choice_one_ans);
		put(R.string.qt_mul_choice_mul_ans, R.drawable.ic_mul_choice_many_ans);
		put(R.string.qt_dropdown, R.drawable.ic_dropdown);
		put(R.string.qt_image_type, R.drawable.ic_image_type_qn);
		put(R.string.qt_rating_scale, R.drawable.ic_rating_scale);
		put(R.string.qt_star_rating, R.drawable.ic_star_rating);
		put(R.string.qt_nps, R.drawable.ic_nps);
		put(R.string.qt_slider_scale, R.drawable.ic_slider);
		put(R.string.qt_ranking, R.drawable.ic_ranking);
		put(R.string.qt_matrix_choice_one_ans, R.drawable.ic_matrix_choice_one_ans);
		put(R.string.qt_matrix_choice_mul_ans, R.drawable.ic_matrix_choice_many_ans);
		put(R.string.qt_matrix_rating_scale, R.drawable.ic_matrix_rating_scale);
		put(R.string.qt_matrix_star_rating, R.drawable.ic_matrix_star_rating);
		put(R.string.qt_matrix_dropdown,R.drawable.ic_matrix_dropdown);
		put(R.string.qt_single_line, R.drawable.ic_single_line);
		put(R.string.qt_multiple_lines, R.drawable.ic_multiple_lines);
		put(R.string.qt_numeric, R.drawable.ic_numeric);
		put(R.string.qt_email, R.drawable.ic_email);
		put(R.string.qt_full_name, R.drawable.ic_full_name);
		put(R.string.qt_contact_information, R.drawable.ic_contact_information);
		put(R.string.qt_calendar, R.drawable.ic_calender);
		put(R.string.qt_signature, R.drawable.ic_signature);
		put(R.string.qt_file_upload, R.drawable.ic_file_upload);
		put(R.string.qt_heading_desc, R.drawable.ic_text_field_head_desc);

		// The trash string also gets an icon here; getView gives it the special layout only when
		// it is last.
		put(R.string.trash, R.drawable.ic_delete);
	}};

	LayoutInflater inflater;
	List<Integer> values;
	Context context;
	boolean canShowIcon;
	/**
	 * Positions, not resource IDs; -1 for disabledIndex marks nothing as disabled.
	 */
	int selectedIndex;
	int disabledIndex = -1;

	public OptionArrayAdapter(Context context, List<Integer> values, boolean canShowIcon, int selectedIndex, int disabledIndex) {
		try {
			this.context = context;
			this.values = values;
			this.canShowIcon = canShowIcon;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.selectedIndex = selectedIndex;
			this.disabledIndex = disabledIndex;
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
	}

	/**
	 * Defaults to no icons, position 0 ticked and nothing disabled, so a list of three options
	 * shows the tick on the first.
	 */
	public OptionArrayAdapter(Context context, List<Integer> values) {
		this(context,values,false,0,-1);
	}

	@Override
	public int getCount() {
		try {
			if(values != null)
				return values.size();
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
		return 0;
	}

	/**
	 * Both return placeholders; callers have to map a clicked position through the list they
	 * passed in.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		try {
			PopupTrashedQnViewHolder trashedQnViewHolder;
			PopupItemViewHolder viewHolder;
			// Trash in any other position falls through to the normal layout and still gets the
			// delete icon from the map.
			if(values.get(position) == R.string.trash && position == getCount()-1) {
				// A PopupTrashedQnViewHolder is also a PopupItemViewHolder, so the test must look
				// for the subclass exactly: trash rows need a trash holder, and normal rows must
				// not reuse a trash view.
				if (convertView == null || !(convertView.getTag() instanceof PopupTrashedQnViewHolder)) {
					trashedQnViewHolder = new PopupTrashedQnViewHolder();
					convertView = inflater.inflate(R.layout.option_item_trash_qn_listview, viewGroup, false);
					initTrashedQnView(trashedQnViewHolder, convertView, viewGroup);
				} else {
					trashedQnViewHolder = (PopupTrashedQnViewHolder) convertView.getTag();
				}
				setTrashedQnsView(trashedQnViewHolder, position);
			} else {
				if (convertView == null || convertView.getTag() instanceof PopupTrashedQnViewHolder) {
					viewHolder = new PopupItemViewHolder();
					convertView = inflater.inflate(R.layout.option_item_adapter, viewGroup, false);
					initView(viewHolder, convertView, viewGroup);
				} else {
					viewHolder = (PopupItemViewHolder) convertView.getTag();
				}
				setValues(viewHolder, position);
			}
		} catch (ClassCastException cce) {
			LoggerUtil.logException(cce);
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
		return convertView;
	}

	/**
	 * Caches the child views in the holder and stores the holder as the view's tag, which getView
	 * reads on reuse.
	 */
	void initView(PopupItemViewHolder viewHolder, View convertView, ViewGroup viewGroup) {
		try {
			viewHolder.optionItemLayout = convertView.findViewById(R.id.option_item_adapter_layout);
			viewHolder.textView = convertView.findViewById(R.id.option_text);
			viewHolder.optionIcon = convertView.findViewById(R.id.icon_more_img);
			viewHolder.optionDivider = convertView.findViewById(R.id.option_line);
			viewHolder.optionSelectedIcon = convertView.findViewById(R.id.icon_selected_img);
			convertView.setTag(viewHolder);
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
	}

	void initTrashedQnView(PopupTrashedQnViewHolder viewHolder, View convertView, ViewGroup viewGroup) {
		try {
			// Fills the shared fields first so setValues works on trash rows as on normal ones.
			initView(viewHolder, convertView, viewGroup);
			viewHolder.trashItemParent = convertView.findViewById(R.id.option_trashed_qns_layout);
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
	}

	/**
	 * setValues must run before the tint, because it clears the icon's colour filter and would
	 * wipe a tint applied earlier.
	 */
	public void setTrashedQnsView(PopupTrashedQnViewHolder trashedQnViewHolder, int position) {
		try {
			trashedQnViewHolder.trashItemParent.setClickable(false);
			setValues(trashedQnViewHolder, position);
			trashedQnViewHolder.optionIcon.setColorFilter(ContextCompat.getColor(context, R.color.trashed_qns_icon_popup_tint), PorterDuff.Mode.SRC_IN);
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
	}

	public void setValues(PopupItemViewHolder viewHolder, int position) {
		try {
			int value = values.get(position);
			// -1 stands for no icon and later hides the icon view.
			int iconId = OPTIONS_ICON_LIST.containsKey(value) ? OPTIONS_ICON_LIST.get(value) : -1;
			viewHolder.textView.setText(getPopupItemText(StringUtils.decodeSpecialChars(context.getResources().getString(value))));
			// A recycled view may still carry the disabled or trash tint from its last use, so the
			// filter is reset before deciding again.
			viewHolder.optionIcon.clearColorFilter();
			// Disabled is checked first, so if both indexes are 2, row 2 is greyed and shows no
			// tick.
			if (position == disabledIndex) {
				viewHolder.textView.setTextColor(context.getResources().getColor(R.color.popup_disabled_option));
				viewHolder.optionSelectedIcon.setVisibility(View.GONE);
				viewHolder.optionIcon.setColorFilter(context.getResources().getColor(R.color.popup_disabled_option), PorterDuff.Mode.SRC_IN);
			} else if (position == selectedIndex) {
				viewHolder.textView.setTextColor(context.getResources().getColor(R.color.black));
				viewHolder.optionSelectedIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.textView.setTextColor(context.getResources().getColor(R.color.popup_item_font));
				viewHolder.optionSelectedIcon.setVisibility(View.GONE);
			}
			// An icon shows only when icons are enabled for this adapter and the option has a map
			// entry.
			if (canShowIcon && iconId != -1) {
				viewHolder.optionIcon.setVisibility(View.VISIBLE);
				viewHolder.optionIcon.setImageResource(iconId);
			} else {
				viewHolder.optionIcon.setVisibility(View.GONE);
			}
			// The last row has no divider under it.
			viewHolder.optionDivider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
	}

	/**
	 * Only non-empty text with "(" is split into spans; anything else is returned unchanged.
	 */
	public CharSequence getPopupItemText(String text){
		try {
			if (!StringUtils.isEmpty(text) && text.contains("(")) {
				return getQnTypeSpan(text);
			}
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
		return text;
	}

	/**
	 * Splits at the first "(": for "Abc (xyz)" the index is 4, the main part is "Abc " and the sub
	 * part "(xyz)", joined with one more space into "Abc  (xyz)". Each part is decoded again, gets
	 * its own pixel size and colour, and the original text comes back if anything fails.
	 */
	public CharSequence getQnTypeSpan(String text) {
		try {
			int qnSubTextStartIndex = text.indexOf("(");
			String qnMainText = StringUtils.decodeSpecialChars(text.substring(0,qnSubTextStartIndex));
			String qnSubText = StringUtils.decodeSpecialChars(text.substring(qnSubTextStartIndex));
			//converting sp to pixels for adding text based on sp insead of pixel
			int popupItemsFontSize = context.getResources().getDimensionPixelSize(R.dimen.popup_item_font);
			int popupItemsDescFontSize = context.getResources().getDimensionPixelSize(R.dimen.popup_item_desc_font);

			Spannable qnMainTextSpan = new SpannableString(qnMainText);
			qnMainTextSpan.setSpan(new AbsoluteSizeSpan(popupItemsFontSize), 0, qnMainText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			qnMainTextSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.popup_item_font)), 0, qnMainText.length(), 0);

			Spannable qnSubTextSpan = new SpannableString(qnSubText);
			qnSubTextSpan.setSpan(new AbsoluteSizeSpan(popupItemsDescFontSize), 0, qnSubText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			qnSubTextSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.popup_item_desc_font)), 0, qnSubTextSpan.length(), 0);

			return TextUtils.concat(qnMainTextSpan, " ", qnSubTextSpan);
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
		return text;
	}

	/**
	 * Extends the normal holder so setValues and initView accept both row types.
	 */
	class PopupTrashedQnViewHolder extends PopupItemViewHolder {
		View trashItemParent;
	}

	class PopupItemViewHolder {
		CustomTextView textView;
		ImageView optionIcon;
		ImageView optionSelectedIcon;
		View optionItemLayout;
		View optionDivider;
	}
}
