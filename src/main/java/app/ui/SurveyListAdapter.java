/*
 * Drives a survey list RecyclerView from a list whose entries are survey JSONObjects or null
 * placeholders. A null entry in a list of more than one element is a loading footer. A lone null
 * entry is the empty state, shown as a button or a message depending on the activity's search,
 * status and tablet state. getItemViewType picks the row kind, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder dispatches on the holder's class to fill it. Survey rows
 * keep their position as a view tag that the shared click listener parses back to open that
 * survey's settings through the activity.
 */
package app.ui;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.logging.LogUtils;
import app.logging.StringUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.survey.activity.survey.SurveyListActivity;
import com.zoho.survey.customview.view.CustomButton;
import com.zoho.survey.customview.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SurveyListAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType. TYPE_TEXT has no case of its own in
     * onCreateViewHolder and is served by its default branch.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_SHARED_ITEM = 1;
    private final int TYPE_PROGRESS = 2;
    private final int TYPE_TEXT = 3;
    private final int TYPE_BUTTON = 4;

    /**
     * Entries are JSONObject surveys or null placeholders. The constructor and setSurveys keep the
     * caller's list by reference without notifying, so refresh has to follow a swap.
     */
    private List surveys = new ArrayList<>();
    private LayoutInflater inflater;
    private String searchQuery, sortKey;
    private SurveyListActivity activity;
    private FragmentManager fragmentManager;
    private boolean sharedMode = false;
    private String emptyMessage;
    /**
     * -1 matches no adapter position, so no row is activated until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private boolean hasMore = false;

    // ViewHolder for a survey item
    public static class SurveyViewHolder extends RecyclerView.ViewHolder {
        public Guideline guideline;
        public View container;
        public CustomTextView name, modifiedDate, lastResponse, responseCount, ownerName;
        public Group statsGroup;

        /**
         * The sharedMode value given here decides whether ownerName is looked up, so a holder
         * keeps the mode that was current when it was created.
         */
        public SurveyViewHolder(View itemView, boolean sharedMode) {
            super(itemView);
            bindViews(itemView, sharedMode);
        }

        public void bindViews(View view, boolean sharedMode) {
            try {
                guideline = view.findViewById(ViewIds.guideline);
                container = view.findViewById(ViewIds.surveyContainer);
                statsGroup = view.findViewById(ViewIds.statsGroup);
                name = view.findViewById(ViewIds.surveyName);
                modifiedDate = view.findViewById(ViewIds.modifiedDate);
                lastResponse = view.findViewById(ViewIds.lastResponseDate);
                responseCount = view.findViewById(ViewIds.responseCount);
                // ownerName stays null outside shared mode; bindSurveyItem reads it only when
                // sharedMode is true.
                if (sharedMode) {
                    ownerName = view.findViewById(ViewIds.ownerName);
                }
            } catch (Exception ex) {
                // A failed lookup is logged and the holder is still created, with the remaining
                // fields possibly null.
                LogUtils.logException(ex);
            }
        }
    }

    // ViewHolder for Loading Progress Indicator
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            try {
                progressBar = itemView.findViewById(ViewIds.progressBar);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    // ViewHolder for Button (Displayed when the Survey List is Empty)
    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        public CustomButton button;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            try {
                button = itemView.findViewById(ViewIds.emptyButton);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    // ViewHolder for Text (Displayed when the Survey List is Empty)
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public CustomTextView label;

        public TextViewHolder(View itemView) {
            super(itemView);
            try {
                label = itemView.findViewById(ViewIds.emptyText);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    // Constructor
    public SurveyListAdapter(SurveyListActivity activity, String sortKey, String searchQuery, List surveys, boolean isShared, FragmentManager fragmentManager) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.surveys = surveys;
        this.searchQuery = searchQuery;
        this.sortKey = sortKey;
        this.sharedMode = isShared;
        this.fragmentManager = fragmentManager;
        this.emptyMessage = activity.getResources().getString(StringIds.emptyMessage);
    }

    // Refresh the RecyclerView (Ensuring notifyDataSetChanged is Only Called on Main Thread)
    public void refresh() {
        try {
            // Posting to the main looper lets refresh be called from any thread, but the
            // notification then runs later on the UI thread, not before refresh returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.logException(ex);
            // If the post itself fails, the adapter is notified directly on the calling thread.
            notifyDataSetChanged();
        }
    }

    // Notify the Adapter that an Item has been Inserted (Ensuring Operation is Only Done on Main Thread)
    public void onItemInserted(final int position) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        // position is captured when onItemInserted is called, so it must still be
                        // a valid index when the posted task runs.
                        notifyItemInserted(position);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.logException(ex);
            // The single-item event could not be posted, so a full data-set change is sent
            // instead.
            notifyDataSetChanged();
        }
    }

    // Notify the Adapter that an Item has been Removed (Ensuring Operation is Only Done on Main Thread)
    public void onItemRemoved(final int position) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        // As with insertion, the index is the one passed in, and it is applied
                        // only when the main thread runs this task.
                        notifyItemRemoved(position);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.logException(ex);
            notifyDataSetChanged();
        }
    }

    // Set the Search Query
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    // Bind Logic for ButtonViewHolder (Views, Listeners)
    public void bindButtonHolder(ButtonViewHolder holder) {
        try {
            // emptyClickListener has an empty onClick, so the button currently reacts to taps
            // without doing anything.
            holder.button.setOnClickListener(emptyClickListener);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    // Listener for the ButtonViewHolder (Displayed when the Survey List is Empty)
    public View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No action on click
        }
    };

    // Set the Empty Message
    public void setEmptyMessage(int stringResource) {
        // The resource is resolved at once, and the new text appears only when a text row is next
        // bound.
        emptyMessage = activity.getResources().getString(stringResource);
    }

    // Shared Mode
    public void setShared(boolean isShared) {
        // Nothing is redrawn here. The new mode affects view types and holders only when the
        // RecyclerView next asks for them, for example after refresh.
        sharedMode = isShared;
    }

    // Get the Total Number of Items
    @Override
    public int getItemCount() {
        // A null list gives zero rows, so getItemViewType is never asked for a position in that
        // case.
        return surveys != null ? surveys.size() : 0;
    }

    // Get Item View (Data) Type for the Given Position
    @Override
    public int getItemViewType(int position) {
        try {
            // A real survey row uses the shared layout or the own-survey layout depending on
            // sharedMode.
            if (surveys.get(position) != null) {
                return sharedMode ? TYPE_SHARED_ITEM : TYPE_ITEM;
            }
            // Example: for [survey, survey, null], position 2 becomes the loading footer, while
            // [null] falls through to the empty-state checks below.
            if (surveys.size() > 1) {
                return TYPE_PROGRESS;
            }
            // The button is chosen only outside shared mode, with blank search text and status
            // "all". onCreateViewHolder applies further checks and may still give a text row.
            if (!sharedMode && StringUtils.isBlank(activity.getSearchQuery()) && activity.getSelectedStatus().equalsIgnoreCase("all")) {
                return TYPE_BUTTON;
            }
            return TYPE_TEXT;
        } catch (Exception ex) {
            // Any failure, such as a position beyond the list, falls back to the plain text row.
            LogUtils.logException(ex);
        }
        return TYPE_TEXT;
    }

    // Set the Sort Key
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    // Set the Selected Position
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    // Bind Logic for SurveyViewHolder (Views, Listeners, Others)
    public void bindSurveyItem(JSONObject surveyJSON, SurveyViewHolder holder, int position) {
        try {
            // Set guideline percent for constraint layout from resources
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.guideline.getLayoutParams();
            // guidePercent is parsed from a string resource, so that resource must hold a decimal
            // number. Otherwise the NumberFormatException is caught below and the row is hidden.
            params.guidePercent = Float.parseFloat(activity.getResources().getString(StringIds.guidelinePercent));
            holder.guideline.setLayoutParams(params);

            // Set data to the views of survey viewHolder
            holder.container.setTag(surveyJSON.optString(!sharedMode ? "id" : "shareUniqueId",""));
            // The tag ends up holding the Integer position, which itemClickListener turns back
            // into an int with Integer.parseInt.
            holder.container.setTag(position);
            String searchQuery = activity.getSearchQuery();
            String surveyName = StringUtils.unescapeHtml(surveyJSON.optString("name",""));
            if (StringUtils.isBlank(searchQuery)) {
                holder.name.setText(surveyName);
            } else {
                // highlightMatches may return null, in which case the plain unescaped name is
                // shown.
                CharSequence highlightedText = StringUtils.highlightMatches(surveyName,searchQuery);
                holder.name.setText(highlightedText != null ? highlightedText : surveyName);
            }
            // Only the first 12 characters of modifiedDate are kept. A missing key or a shorter
            // value throws, which hides the row through the catch below.
            String modifiedDate = surveyJSON.getString("modifiedDate").substring(0,12), lastResDate = surveyJSON.has("lastResDate") ? surveyJSON.getString("lastResDate") : null;
            // A missing key, the literal text "null" and an empty string are all treated as no
            // last response, which hides that label further down.
            if (lastResDate != null && !lastResDate.equals("null") && !lastResDate.equals("")) {
                lastResDate = lastResDate.substring(0,12);
            } else {
                lastResDate = null;
            }
            holder.modifiedDate.setText(activity.getResources().getString(StringIds.modifiedLabel) + ": " + modifiedDate);
            holder.container.setOnClickListener(itemClickListener);
            // status must be present or the row is hidden. "design" surveys show neither the stats
            // group nor the last response line.
            if (!surveyJSON.getString("status").equals("design")) {
                String resCount = surveyJSON.optString("resCount", "0");
                // Counts of four or more characters are replaced: exactly "1000" shows one string
                // resource, while a value such as "2500" shows the other, and "999" is shown as
                // is.
                if (resCount.length() >= 4) {
                    resCount = resCount.equals("1000") ? activity.getResources().getString(StringIds.responseCountLimit) : activity.getResources().getString(StringIds.responseCountAboveLimit);
                }
                holder.responseCount.setText(resCount);
                // lastResDate can be null at this point, but the visibility line below hides the
                // label in that case.
                holder.lastResponse.setText(activity.getResources().getString(StringIds.lastResponseLabel) + " " + lastResDate);
                holder.statsGroup.setVisibility(View.VISIBLE);
                holder.lastResponse.setVisibility(lastResDate != null ? View.VISIBLE : View.GONE);
            } else {
                holder.statsGroup.setVisibility(View.GONE);
                holder.lastResponse.setVisibility(View.GONE);
            }
            if (sharedMode) {
                // ownerName must exist in the JSON in shared mode. Otherwise the exception hides
                // the whole row.
                holder.ownerName.setText(surveyJSON.getString("ownername"));
            }
            // The activated state marks the highlighted row. setSelectedPosition does not notify,
            // so a refresh is needed to move the highlight.
            holder.container.setActivated(position == selectedPosition);
            holder.container.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // Any failure while filling the row hides its container, so partly filled data is not
            // shown.
            LogUtils.logException(ex);
            holder.container.setVisibility(View.GONE);
        }
    }

    // Listener for the SurveyViewHolder (Opens the Survey Settings)
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                // Clicks are dropped while the activity reports a refresh in progress.
                if (activity.isRefreshing()) {
                    return;
                }
                // The tag is the position set in bindSurveyItem. A tag that does not parse as an
                // integer throws and is only logged.
                int position = Integer.parseInt((view.getTag()).toString());
                activity.openSurveySettings(position);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    // Set the Survey List Data to List Adapter
    public void setSurveys(List data) {
        this.surveys = data;
    }

    // Bind Logic for SurveyViewHolder, TextViewHolder, ButtonViewHolder and ProgressViewHolder (Views, Data)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Dispatch goes by holder class rather than view type. A survey row assumes its list
            // entry is a JSONObject, and a failed cast is logged.
            if (holder instanceof SurveyViewHolder) {
                    try {
                        bindSurveyItem((JSONObject) surveys.get(position), (SurveyViewHolder) holder, position);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
            } else  if (holder instanceof ProgressViewHolder) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            } else if (holder instanceof ButtonViewHolder) {
                // Only attaches the click listener, since the button's text comes from its layout.
                bindButtonHolder((ButtonViewHolder) holder);
            } else if (holder instanceof TextViewHolder) {
                ((TextViewHolder) holder).label.setText(emptyMessage);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    // Creates a new view holder for item views and returns as per the viewType
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            // TYPE_ITEM and TYPE_SHARED_ITEM both build a SurveyViewHolder, from different
            // layouts, and the current sharedMode decides whether ownerName is looked up.
            case TYPE_ITEM:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.surveyItem, parent, false);
                viewHolder = new SurveyViewHolder(itemView, sharedMode);
                break;
            case TYPE_PROGRESS:
                View progressItem = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.progressItem, parent, false);
                viewHolder = new ProgressViewHolder(progressItem);
                break;
            case TYPE_BUTTON:
                // Button is shown only in tablet mode, without an active search and with the "all" status.
                if (activity.isTabletMode() && !activity.isSearchActive() && activity.getSelectedStatus().equalsIgnoreCase("all")) {
                    View buttonItem = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.emptyButtonItem, parent, false);
                    viewHolder = new ButtonViewHolder(buttonItem);
                } else {
                    // Outside the stricter tablet conditions, a TYPE_BUTTON request yields a
                    // TextViewHolder, which onBindViewHolder fills with emptyMessage.
                    View empty = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.emptyTextItem, parent, false);
                    viewHolder = new TextViewHolder(empty);
                }
                break;
            case TYPE_SHARED_ITEM:
                View surveyItem = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.sharedSurveyItem, parent, false);
                viewHolder = new SurveyViewHolder(surveyItem, sharedMode);
                break;
            default:
                // The default branch also covers TYPE_TEXT, which has no case of its own.
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.emptyTextItem, parent, false);
                viewHolder = new TextViewHolder(defaultView);
                break;
        }
        return viewHolder;
    }
}
