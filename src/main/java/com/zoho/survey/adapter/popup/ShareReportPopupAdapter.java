/*
 * BaseAdapter for a popup list of JSON objects, each showing its "name" and ticked when its "id"
 * equals selectedId. When isAligned is set, rows are sorted into three kinds: row 0 is the default
 * kind, rows whose id is "-1" are section titles drawn in a faded colour on a heading background,
 * and the rest are indented further. Without isAligned every row is the default kind. All rows
 * share one layout; the kind only changes colour, padding and background.
 */
package com.zoho.survey.adapter.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zoho.survey.R;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.util.common.CommonUIOperations;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.common.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class ShareReportPopupAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<JSONObject> values;
	Context context;
	/**
	 * Compared with each row's id string; a null selectedId matches no row.
	 */
	String selectedId;
	boolean isAligned;

	public ShareReportPopupAdapter(Context context, List<JSONObject> values, String selectedId,boolean isAligned) {
		try {
			this.context = context;
			this.values = values;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.selectedId = selectedId;
			this.isAligned = isAligned;
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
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

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * Row kinds returned by getItemViewType and read back by setValues and setPadding.
	 */
	private final int zs_DEF = 0;
	private final int zs_TITLE = 1;
	private final int zs_OTHERS = 2;

	/**
	 * Position 0 is the default kind even if its id is "-1"; the id test applies from position 1
	 * on.
	 */
	@Override
	public int getItemViewType(int position) {
		try {
			if (isAligned) {
				if (position == 0) {
					return zs_DEF;
				} else if (values.get(position).optString("id", "").equals("-1")) {
					return zs_TITLE;
				} else {
					return zs_OTHERS;
				}
			}
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
		// Also reached when isAligned is false or the lookup throws, so such rows use the default
		// kind.
		return zs_DEF;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		try {
			PopupViewHolder viewHolder;
			// Only one layout is used, so any non-null convertView holds a PopupViewHolder in its
			// tag.
			if (convertView == null){
				viewHolder = new PopupViewHolder();
				convertView = inflater.inflate(R.layout.option_item_adapter, viewGroup, false);
				viewHolder.itemParentLayout = convertView.findViewById(R.id.option_item_adapter_layout);
				viewHolder.textView = convertView.findViewById(R.id.option_text);
				viewHolder.optionIcon = convertView.findViewById(R.id.icon_more_img);
				viewHolder.optionDivider = convertView.findViewById(R.id.option_line);
				viewHolder.optionSelectedIcon = convertView.findViewById(R.id.icon_selected_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PopupViewHolder) convertView.getTag();
			}
			setValues(viewHolder, position);
		} catch (Exception e) {
			LoggerUtil.logException(e);
			convertView = null;
		}
		return convertView;
	}

	class PopupViewHolder {
		CustomTextView textView;
		ImageView optionIcon;
		ImageView optionSelectedIcon;
		View itemParentLayout;
		View optionDivider;
	}

	public void setValues(PopupViewHolder viewHolder, int position) {
		try {
			JSONObject shareObj = values.get(position);
			viewHolder.textView.setText(StringUtils.decodeSpecialChars(shareObj.optString("name", "")));
			// The selected row's black colour and tick win over the faded title colour.
			if (shareObj.optString("id", "").equals(selectedId)) {
				viewHolder.textView.setTextColor(context.getResources().getColor(R.color.black));
				viewHolder.optionSelectedIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.textView.setTextColor(context.getResources().getColor(getItemViewType(position) == zs_TITLE ? R.color.popup_fade_font : R.color.popup_item_font));
				viewHolder.optionSelectedIcon.setVisibility(View.GONE);
			}
			// Rows of this popup never show an option icon.
			viewHolder.optionIcon.setVisibility(View.GONE);
			viewHolder.optionDivider.setVisibility(position == getCount()-1 ? View.GONE : View.VISIBLE);
			setPadding(viewHolder.itemParentLayout,viewHolder.textView,position);
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
	}

	/**
	 * Start padding sets the indent for each kind: 15dp for default rows with 20dp top and bottom,
	 * 30dp for other rows with the same top and bottom, and 15dp with 10dp top and bottom for
	 * titles. Values are converted from dp to pixels on every call.
	 */
	void setPadding(View itemParentLayout, CustomTextView name, int position) {
		try {
			int bPadding = CommonUIOperations.convertDpToPx(context, 20f);
			int tPadding = CommonUIOperations.convertDpToPx(context, 20f);
			int sPadding = CommonUIOperations.convertDpToPx(context, 15f);
			int sPadding1 = CommonUIOperations.convertDpToPx(context, 30f);
			int sPadding2 = CommonUIOperations.convertDpToPx(context, 10f);
			int itemViewType = getItemViewType(position);
			// Clears a background a recycled title view may still carry before this row's kind is
			// applied.
			itemParentLayout.setBackgroundResource(0);
			if (itemViewType == zs_TITLE) {
				name.setPadding(sPadding, sPadding2, 0, sPadding2);
				// The drawable set two lines below replaces this colour as the title's background.
				itemParentLayout.setBackgroundColor(context.getResources().getColor(R.color.popup_heading_bg));
				itemParentLayout.setClickable(false);
				itemParentLayout.setBackground(context.getResources().getDrawable(R.drawable.popup_title_faded_bg));
			} else if (itemViewType == zs_DEF) {
				name.setPadding(sPadding, tPadding, 0, bPadding);
			} else if (itemViewType == zs_OTHERS) {
				name.setPadding(sPadding1, tPadding, 0, bPadding);

			}
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
	}
}
