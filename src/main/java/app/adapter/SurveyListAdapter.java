/*
 * Backs a list view whose rows are string resource ids. Each row shows the resolved text, an
 * optional icon looked up in a static id-to-drawable map, and highlighting for a selected or
 * checked position. getView chooses between a plain row layout and a footer layout and reuses the
 * recycled view when its tag holds a matching holder. It finds the views once per new layout and
 * binds them on every call. Labels containing "(" are split into a large title and a smaller,
 * differently colored detail. Every method catches and logs its own exceptions, so a failure
 * leaves a partly bound row instead of stopping the list.
 */
package app.adapter;

import androidx.core.content.ContextCompat;
import app.logging.LogUtils;
import app.logging.StringUtils;
import res.ColorRes;
import res.DimenRes;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zoho.survey.customview.view.CustomTextView;

import java.util.LinkedHashMap;
import java.util.List;

public class SurveyListAdapter extends BaseAdapter {
   public Context context;
   /**
    * Position that shows the check mark; when selectedPosition names the same row, the selected
    * styling wins and the check stays hidden.
    */
   public int checkedPosition;
   /**
    * Raw list of Integer string resource ids; bindItem and getView cast each entry, so any other
    * element type fails the cast and leaves the row unbound.
    */
   public List items;
   public LayoutInflater inflater;
   /**
    * Maps a string resource id to the drawable shown beside it; ids absent from it get no icon.
    * Filled once in the static block.
    */
   public static final LinkedHashMap iconMap;
   public boolean showIcons;
   public int selectedPosition = -1;

   public SurveyListAdapter(Context context, List items, boolean showIcons, int checkedPosition, int selectedPosition) {
      try {
         this.context = context;
         this.items = items;
         this.showIcons = showIcons;
         // Fetched once here and reused by getView for every row it has to inflate.
         this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         this.checkedPosition = checkedPosition;
         this.selectedPosition = selectedPosition;
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * Returns the label unchanged unless it is non-blank and contains "(", in which case
    * buildStyledLabel adds spans; on any exception the plain label comes back, so callers always
    * get displayable text.
    */
   public CharSequence formatLabel(String label) {
      try {
         if (!StringUtils.isBlank(label) && label.contains("(")) {
            CharSequence styled = this.buildStyledLabel(label);
            return styled;
         }

         return label;
      } catch (Exception e) {
         LogUtils.logException(e);
         return label;
      }
   }

   // Splits the label at the first "(" and styles the two parts separately.
   public CharSequence buildStyledLabel(String label) {
      try {
         // For "Limits (Pro)" the index is 7, giving title "Limits " and detail "(Pro)", so the
         // detail keeps its bracket; formatLabel only calls this when a "(" exists.
         int bracketIndex = label.indexOf("(");
         String title = StringUtils.unescapeHtml(label.substring(0, bracketIndex));
         String detail = StringUtils.unescapeHtml(label.substring(bracketIndex));
         // Sizes are read in pixels from dimension resources and applied as absolute sizes, so the
         // two parts keep fixed sizes whatever the text view's own size is.
         int titleSize = this.context.getResources().getDimensionPixelSize(DimenRes.list_text_size);
         int detailSize = this.context.getResources().getDimensionPixelSize(DimenRes.list_subtext_size);
         SpannableString titleSpan = new SpannableString(title);
         titleSpan.setSpan(new AbsoluteSizeSpan(titleSize), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
         titleSpan.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(ColorRes.list_text)), 0, title.length(), 0);
         SpannableString detailSpan = new SpannableString(detail);
         detailSpan.setSpan(new AbsoluteSizeSpan(detailSize), 0, detail.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
         detailSpan.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(ColorRes.list_subtext)), 0, detailSpan.length(), 0);
         // The two styled parts are joined with a single space between them; on failure the
         // unstyled label is returned.
         return TextUtils.concat(titleSpan, " ", detailSpan);
      } catch (Exception e) {
         LogUtils.logException(e);
         return label;
      }
   }

   /**
    * The footer holder is a subclass, so the shared row views are found first and then the
    * footer-only container; findItemViews also stores the holder as the view's tag.
    */
   public void findFooterViews(FooterViewHolder holder, View view, ViewGroup parent) {
      try {
         this.findItemViews(holder, view, parent);
         holder.container = view.findViewById(ViewIds.footer_container);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   public void findItemViews(ItemViewHolder holder, View view, ViewGroup parent) {
      try {
         holder.row = view.findViewById(ViewIds.container);
         holder.title = view.findViewById(ViewIds.text);
         holder.icon = view.findViewById(ViewIds.logo);
         holder.separator = view.findViewById(ViewIds.listseparator);
         holder.check = view.findViewById(ViewIds.logocheck);
         // Storing the holder as the tag is what lets getView recognize this view and reuse it
         // later.
         view.setTag(holder);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   public void bindFooter(FooterViewHolder holder, int position) {
      try {
         holder.container.setClickable(false);
         this.bindItem(holder, position);
         // bindItem clears the icon's color filter, so the footer tint has to be set after it or
         // it would be wiped.
         holder.icon.setColorFilter(ContextCompat.getColor(this.context, ColorRes.footer_icon), PorterDuff.Mode.SRC_IN);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   public void bindItem(ItemViewHolder holder, int position) {
      try {
         // Each item is a string resource id that doubles as the key into iconMap; -1 marks a
         // missing icon for the check below.
         Integer key = (Integer)this.items.get(position);
         int stringId = key;
         LinkedHashMap icons = iconMap;
         int iconId;
         if (icons.containsKey(key)) {
            iconId = (Integer)icons.get(key);
         } else {
            iconId = -1;
         }

         // The resource string is HTML-unescaped before formatLabel decides whether to split and
         // style it.
         holder.title.setText(this.formatLabel(StringUtils.unescapeHtml(this.context.getResources().getString(stringId))));
         int selected = this.selectedPosition;
         // Clearing first keeps a recycled view from carrying over the selected-row tint.
         holder.icon.clearColorFilter();
         // Selection is tested before the checked position, so a row that is both gets the
         // selected color and no check mark.
         if (position == selected) {
            holder.title.setTextColor(this.context.getResources().getColor(ColorRes.selected_text));
            holder.check.setVisibility(View.GONE);
            holder.icon.setColorFilter(this.context.getResources().getColor(ColorRes.selected_text), PorterDuff.Mode.SRC_IN);
         } else if (position == this.checkedPosition) {
            holder.title.setTextColor(this.context.getResources().getColor(ColorRes.checked_text));
            holder.check.setVisibility(View.VISIBLE);
         } else {
            holder.title.setTextColor(this.context.getResources().getColor(ColorRes.list_text));
            holder.check.setVisibility(View.GONE);
         }

         // The icon appears only when icons are enabled for this adapter and the id has an entry
         // in iconMap.
         if (this.showIcons && iconId != -1) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(iconId);
         } else {
            holder.icon.setVisibility(View.GONE);
         }

         // Only the last row hides its separator; with 5 items, only position 4 has none.
         holder.separator.setVisibility(position == this.getCount() - 1 ? View.GONE : View.VISIBLE);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   @Override
   public int getCount() {
      // A null list counts as empty, and any exception also yields 0 rows.
      int empty = 0;

      try {
         List items = this.items;
         return items != null ? items.size() : empty;
      } catch (Exception e) {
         LogUtils.logException(e);
         return 0;
      }
   }

   @Override
   public Object getItem(int position) {
      return null;
   }

   @Override
   public long getItemId(int position) {
      return 0L;
   }

   @Override
   public View getView(int position, View view, ViewGroup parent) {
      try {
         // The footer layout is used only when the row is the last one and its id is
         // StringIds.signature; that id anywhere else renders as a plain row.
         if (((Integer)this.items.get(position)).intValue() == StringIds.signature && position == this.getCount() - 1) {
            FooterViewHolder holder;
            // A recycled view is reused only if its tag holds a footer holder; otherwise a fresh
            // footer layout is inflated, so the holder's fields match the views present.
            if (view != null && view.getTag() instanceof FooterViewHolder) {
               holder = (FooterViewHolder)view.getTag();
            } else {
               holder = new FooterViewHolder();
               view = this.inflater.inflate(LayoutIds.list_footer_item, parent, false);
               this.findFooterViews(holder, view, parent);
            }

            this.bindFooter(holder, position);
         } else {
            ItemViewHolder holder;
            // FooterViewHolder extends ItemViewHolder, so footer holders are excluded explicitly;
            // reusing one here would bind a plain row into a footer layout.
            if (view != null && !(view.getTag() instanceof FooterViewHolder)) {
               holder = (ItemViewHolder)view.getTag();
            } else {
               holder = new ItemViewHolder();
               view = this.inflater.inflate(LayoutIds.list_item, parent, false);
               this.findItemViews(holder, view, parent);
            }

            this.bindItem(holder, position);
         }
      } catch (ClassCastException e) {
         LogUtils.logException(e);
      } catch (Exception e) {
         LogUtils.logException(e);
      }

      // Returns the view that was passed in or the newly inflated one, even if binding threw
      // partway through.
      return view;
   }

   static {
      // An anonymous LinkedHashMap subclass filled in its instance initializer; lookups go by key,
      // and a repeated key would keep only its last value.
      iconMap = new LinkedHashMap() {
         {
            this.put(StringIds.request_sample_survey, DrawableIds.selector_offline_survey);
            this.put(StringIds.sample_startmsg, DrawableIds.selector_online_survey);
            this.put(StringIds.alt_request_sample_survey, DrawableIds.selector_offline_survey);
            this.put(StringIds.alt_sample_startmsg, DrawableIds.selector_online_survey);
            this.put(StringIds.policy_vat, DrawableIds.ic_policy);
            this.put(StringIds.send_report, DrawableIds.ic_send_report);
            this.put(StringIds.web, DrawableIds.ic_web);
            this.put(StringIds.warn, DrawableIds.ic_warn_on);
            this.put(StringIds.mark_current_location, DrawableIds.ic_current_location);
            this.put(StringIds.locations, DrawableIds.ic_location);
            this.put(StringIds.mandatory, DrawableIds.ic_mandatory);
            this.put(StringIds.hide_options, DrawableIds.ic_hide_options);
            this.put(StringIds.Layout, DrawableIds.ic_layout);
            this.put(StringIds.set_answer_key, DrawableIds.ic_potential_score);
            this.put(StringIds.Date_Format, DrawableIds.ic_date_format);
            this.put(StringIds.choice, DrawableIds.ic_file_upload);
            this.put(StringIds.customer_details, DrawableIds.ic_customer_details);
            this.put(StringIds.captcha, DrawableIds.ic_captcha);
            this.put(StringIds.star, DrawableIds.ic_star);
            this.put(StringIds.reset, DrawableIds.ic_reset);
            this.put(StringIds.edittext_append_num, DrawableIds.ic_add_question_text);
            this.put(StringIds.GPS_coordinates, DrawableIds.ic_total_score);
            this.put(StringIds.visits_limit, DrawableIds.ic_visits_limit);
            this.put(StringIds.num_of_people, DrawableIds.ic_entries_limit);
            this.put(StringIds.entries_limit, DrawableIds.ic_limits_on);
            this.put(StringIds.response_limit, DrawableIds.ic_response_limit);
            this.put(StringIds.Answer_Key_Status, DrawableIds.ic_conditional);
            this.put(StringIds.edittext_append_text, DrawableIds.ic_append_text);
            this.put(StringIds.match_the_column, DrawableIds.ic_matrix);
            this.put(StringIds.phone, DrawableIds.ic_phone_on);
            // signature is also the id that getView turns into a footer row, where bindFooter then
            // tints this icon.
            this.put(StringIds.signature, DrawableIds.ic_policy);
         }
      };
   }

   public class ItemViewHolder {
      public CustomTextView title;
      public ImageView icon;
      public ImageView check;
      public View separator;
      public View row;
   }

   /**
    * Adds the footer's outer container to the shared row views, so footer rows can go through
    * bindItem unchanged.
    */
   public class FooterViewHolder extends ItemViewHolder {
      public View container;
   }
}
