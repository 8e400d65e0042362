/*
 * Shows a list of languages as RecyclerView rows, where row 0 is an "all languages" row and each
 * later row shows one entry of langList. Rows never change a language's selection themselves. A
 * click calls selectionListener with the clicked LangInfo and false, or with null and the inverse
 * of allSelected for row 0, so any change to isSelected has to be made on the listener's side and
 * the rows rebound to show it. allSelected is recomputed only when row 0 is bound, so it reflects
 * the list as of that bind.
 */
package app.ui;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.zoho.survey.activity.model.LangInfo;

import app.survey.network.StringResources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.survey.R;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> {
    /**
     * True when every language was selected at the last bind of row 0. An empty langList also
     * counts as all selected, since 0 selected equals 0 total.
     */
    private boolean allSelected;
    /**
     * Receives (language, flag) on each click, with a null language for row 0. While it is null,
     * clicks do nothing.
     */
    private Function2<? super LangInfo, ? super Boolean, Unit> selectionListener;
    private final Context context;
    /**
     * Held by reference from the constructor, and row i + 1 shows element i, so edits to this list
     * show up on the next rebind.
     */
    private final ArrayList<LangInfo> langList;

    public final class LanguageViewHolder extends RecyclerView.ViewHolder {
        public LanguageViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            LanguageViewHolder holder = this;
            // The lambda captures the holder and the enclosing adapter, so the static handler
            // reads the adapter position at click time rather than at creation.
            itemView.setOnClickListener(view -> handleClick(holder, LanguageListAdapter.this, view));
        }

        // Position 0 toggles all languages; other positions report the clicked language
        public static final void handleClick(LanguageViewHolder holder, LanguageListAdapter adapter, View view) {
            Intrinsics.checkNotNullParameter(holder, "this$0");
            Intrinsics.checkNotNullParameter(adapter, "this$1");
            // Example: clicking row 0 while allSelected is false sends (null, true), and clicking
            // row 3 sends (langList.get(2), false).
            if (holder.getAdapterPosition() == 0) {
                Function2 selectionListener = adapter.getSelectionListener();
                if (selectionListener != null) {
                    selectionListener.invoke((Object) null, Boolean.valueOf(!adapter.getAllSelected()));
                    return;
                }
                return;
            }
            Function2 selectionListener = adapter.getSelectionListener();
            // NO_POSITION (-1) occurs while a row is being removed or before layout, and skipping
            // it avoids reading langList at index -2.
            if (selectionListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                selectionListener.invoke(adapter.getLangList().get(holder.getAdapterPosition() - 1), false);
            }
        }

        /**
         * The font is set on every bind because a recycled view may have last shown row 0, which
         * uses the bold font.
         */
        public final void bindLanguage(LangInfo langInfo) {
            Intrinsics.checkNotNullParameter(langInfo, "langInfo");
            View nameView = this.itemView.findViewById(ViewIds.languageName);
            Intrinsics.checkNotNullExpressionValue(nameView, "findViewById(...)");
            TextView textView = (TextView) nameView;
            textView.setText(langInfo.getName());
            View checkView = this.itemView.findViewById(ViewIds.languageCheck);
            Intrinsics.checkNotNullExpressionValue(checkView, "findViewById(...)");
            ImageView checkIcon = (ImageView) checkView;
            if (langInfo.isSelected()) {
                checkIcon.setImageResource(DrawableIds.checkedIcon);
            } else {
                checkIcon.setImageResource(DrawableIds.uncheckedIcon);
            }
            textView.setTypeface(ResourcesCompat.getFont(LanguageListAdapter.this.getContext(), R.font.roboto));
        }

        /**
         * The check icon follows allSelected as last computed in onBindViewHolder, so this must
         * only be called from there, after that recount.
         */
        public final void bindAllItem() {
            View checkView = this.itemView.findViewById(ViewIds.languageCheck);
            Intrinsics.checkNotNullExpressionValue(checkView, "findViewById(...)");
            ImageView checkIcon = (ImageView) checkView;
            if (LanguageListAdapter.this.getAllSelected()) {
                checkIcon.setImageResource(DrawableIds.checkedIcon);
            } else {
                checkIcon.setImageResource(DrawableIds.uncheckedIcon);
            }
            View nameView = this.itemView.findViewById(ViewIds.languageName);
            Intrinsics.checkNotNullExpressionValue(nameView, "findViewById(...)");
            TextView textView = (TextView) nameView;
            textView.setText(StringResources.getStringResource(StringIds.allLanguages));
            textView.setTypeface(ResourcesCompat.getFont(LanguageListAdapter.this.getContext(), R.font.roboto_bold));
        }
    }

    public LanguageListAdapter(Context context, ArrayList<LangInfo> langList) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(langList, "langList");
        this.context = context;
        this.langList = langList;
    }

    public final Context getContext() {
        return this.context;
    }

    public final ArrayList<LangInfo> getLangList() {
        return this.langList;
    }

    public final Function2<? super LangInfo, ? super Boolean, Unit> getSelectionListener() {
        return this.selectionListener;
    }

    public final void setSelectionListener(Function2<? super LangInfo, ? super Boolean, Unit> function2) {
        this.selectionListener = function2;
    }

    public final boolean getAllSelected() {
        return this.allSelected;
    }

    // Position 0 is the "all" item; languages follow from position 1
    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int index) {
        // Binding row 0 recounts the selected languages before drawing, so the "all" check
        // reflects langList at that moment.
        Intrinsics.checkNotNullParameter(holder, "holder");
        if (index == 0) {
            this.allSelected = false;
            Iterable<LangInfo> languages = this.langList;
            Intrinsics.checkNotNull(languages);
            Collection<LangInfo> selected = new ArrayList<>();
            for (LangInfo language : languages) {
                if (language.isSelected()) {
                    selected.add(language);
                }
            }
            // Example: with 3 languages and 3 selected, allSelected becomes true, while with 2
            // selected it stays false from the reset above.
            if (selected.size() == this.langList.size()) {
                this.allSelected = true;
            }
            holder.bindAllItem();
            return;
        }
        // Shifted by one because row 0 is the "all" row, so index 1 maps to langList element 0.
        LangInfo selectedObj = this.langList.get(index - 1);
        Intrinsics.checkNotNullExpressionValue(selectedObj, "get(...)");
        holder.bindLanguage(selectedObj);
    }

    @Override
    public int getItemCount() {
        // One extra row for the "all" item, so an empty language list still shows that one row.
        return this.langList.size() + 1;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated with attachToRoot false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(this.context).inflate(LayoutIds.languageItem, parent, false);
        Intrinsics.checkNotNull(view);
        return new LanguageViewHolder(view);
    }
}
