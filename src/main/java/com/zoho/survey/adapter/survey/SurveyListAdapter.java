/*
 * Drives a RecyclerView of surveys for either the owned tab or the shared tab, with each item held
 * as a JSONObject. A null entry in the list is a marker rather than a survey: it becomes a loading
 * row when other items exist, and an empty-state row when it is the only entry. getItemViewType
 * picks one of five view types, onCreateViewHolder turns the type into a layout and holder class,
 * and onBindViewHolder fills that holder by its class. The list reference is the caller's own
 * object, so the caller changes it and then calls one of the notify methods, which post the change
 * to the main looper. Tapping a survey row passes its position to the activity, unless the
 * activity is refreshing.
 */
package com.zoho.survey.adapter.survey;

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

import com.zoho.survey.R;
import com.zoho.survey.activity.survey.SurveyListActivity;
import com.zoho.survey.customview.view.CustomButton;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SurveyListAdapter extends RecyclerView.Adapter {

    public SurveyListActivity activity; 
    private String portalId;
    private String departmentId;
    private String mErrorMessage;
    /**
     * -1 means no row is drawn as activated; setSelectedIndex changes it, and setSurveyListData
     * compares each bound position against it.
     */
    private int selectedIndex = -1;
    private boolean isShared = false;
	private boolean isSearchMode = false;
    /**
     * Holds the same List object passed in, not a copy; null entries stand for the progress or
     * empty rows.
     */
    public List<JSONObject> surveyListResponse = new ArrayList<JSONObject>();
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int zs_VIEW_OWNED_SURVEY = 0, zs_VIEW_SHARED_SURVEY = 1, zs_VIEW_PROGRESS = 2,
                      zs_VIEW_EMPTY = 3, zs_OWNED_ITEMS_EMPTY = 4;
	
	public LayoutInflater inflater;
	FragmentManager fragmentManager;
	public class ProgressViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;
	
	
		public ProgressViewHolder(View v) {
			super(v);
			try{
					progressBar = (ProgressBar) v.findViewById(R.id.progressBarLoading);
					}catch(Exception e){
						LoggerUtil.logException(e);
					}
			
	
		}
	}
	
	public class EmptySurveyListHolder extends RecyclerView.ViewHolder {
		public CustomTextView emptySurveyList;
	
		public EmptySurveyListHolder(View v) {
			super(v);
			try{
				emptySurveyList=(CustomTextView)v.findViewById(R.id.empty_survey_list);
			}catch(Exception e){
				LoggerUtil.logException(e);	
			}
	         				
		}
	}
	
	public class EmptyOwnedItemsListHolder extends RecyclerView.ViewHolder {
	    public CustomButton createSurveyButton;
	    
	    public EmptyOwnedItemsListHolder(View v) {
			super(v);
			try{
				createSurveyButton=(CustomButton)v.findViewById(R.id.create_survey_button);
			}catch(Exception e){
				LoggerUtil.logException(e);
			}
		}
	}
	public static class SurveyDetailsViewHolder extends RecyclerView.ViewHolder {
		Guideline guideline;
		View individualSurvey;
		Group responseDetailsPublished;
		CustomTextView  sharedBy;
		CustomTextView surveyName, modifiedDate, lastResponseDate;
		CustomTextView responses, responseCount, unPublished;
		
	
		/**
		 * When isShared is false, sharedBy is never looked up and stays null; setSurveyListData
		 * writes to it only when the adapter's isShared is true.
		 */
		public SurveyDetailsViewHolder(View v, boolean isShared) {
			super(v);
			initializeViewHolder(v, isShared);
	          				
		}
		
		public void initializeViewHolder(View v, boolean isShared){
			try{
				guideline = (Guideline) v.findViewById(R.id.vertical_guideline);
				individualSurvey = v.findViewById(R.id.individual_survey);
				responseDetailsPublished = (Group) v.findViewById(R.id.response_details_published);
				surveyName = (CustomTextView) v.findViewById(R.id.survey_name);
				modifiedDate = (CustomTextView) v.findViewById(R.id.created_date);
				lastResponseDate = (CustomTextView) v.findViewById(R.id.last_response_date);
				if(isShared){
					sharedBy = (CustomTextView) v.findViewById(R.id.shared_by_name);
				}
			}catch(Exception e){
				LoggerUtil.logException(e);
			}
			
		}
	}

	/**
	 * Posts notifyItemInserted to the main looper, so callers off the UI thread can use it. If
	 * building or posting the Handler throws, it logs the error and calls notifyDataSetChanged
	 * directly on the calling thread.
	 */
	public void notifyItemInsertedWithHandler(final int position) {
		try {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					try {
						notifyItemInserted(position);
					} catch (Exception e) {
						LoggerUtil.logException(e);
					}
				}
			});
			return;
		}
		catch (Exception e) {
			LoggerUtil.logException(e);
			notifyDataSetChanged();
		}
	}

	/**
	 * Same main-looper posting as notifyItemInsertedWithHandler, but refreshes every row.
	 */
	public void notifyDataSetChangedWithHandler() {
		try {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					try {
						notifyDataSetChanged();
					} catch (Exception e) {
						LoggerUtil.logException(e);
					}
				}
			});
			return;
		} catch (Exception e) {
			LoggerUtil.logException(e);
			notifyDataSetChanged();
		}
	}

	/**
	 * Posts notifyItemRemoved to the main thread, with the same fallback to a full refresh if
	 * posting fails.
	 */
	public void notifyItemRemovedWithHandler(final int position) {
		try {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					try {
						notifyItemRemoved(position);
					} catch (Exception e) {
						LoggerUtil.logException(e);
					}
				}
			});
			return;
		}
		catch (Exception e) {
			LoggerUtil.logException(e);
			notifyDataSetChanged();
		}
	}
	

	public SurveyListAdapter(SurveyListActivity context,String portalId, String departmentId, List<JSONObject> o, boolean isShared, FragmentManager fragmentManager) {
		super();	
		// Copy the info to our local variables
		this.activity = context;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.surveyListResponse = o;
        this.departmentId = departmentId;
        this.portalId = portalId;
        this.isShared = isShared;
        this.fragmentManager = fragmentManager;
		// Default text for the generic empty row; setErrorMessage swaps it for another string
		// resource.
		this.mErrorMessage = activity.getResources().getString(R.string.blank_survey);
        }
	
    
	View.OnClickListener createSurveyClickLis = new View.OnClickListener(){
		public void onClick(View v) {
		}
	};

	@Override
	public int getItemCount() {
		
		// A null list yields zero rows rather than an exception.
		return surveyListResponse != null ? surveyListResponse.size() : 0;
		
	}

	View.OnClickListener indSurveyClickLis = new View.OnClickListener(){
		public void onClick(View v) {
			try {
				// While the activity reports it is refreshing, taps are ignored. Otherwise the
				// view's tag, which setSurveyListData sets to the row position, is parsed back to
				// an int.
				if(!activity.getRefreshing()){
					activity.showSurveyInfo(Integer.parseInt(v.getTag().toString()));
				}
			} catch (Exception e) {
				LoggerUtil.logException(e);
			}
		}
	};

	@Override
	public int getItemViewType(int position) {
		// EMPTY is also the result if the lookup throws, for example for a position outside the
		// list.
		int viewType = zs_VIEW_EMPTY;
		try {
			if (surveyListResponse.get(position) != null) {
				if (!isShared) {
					// implies only owned tab
					viewType = zs_VIEW_OWNED_SURVEY;
				} else {
					// implies only shared tab
					viewType = zs_VIEW_SHARED_SURVEY;
				}
			} else if (surveyListResponse.size() > 1) {
				// A null among other entries is a trailing loading row; for example, 20 surveys
				// plus one null gives a progress row at position 20.
				viewType = zs_VIEW_PROGRESS;
			} else {
				// A lone null entry shows the generic empty row on the shared tab, when a search
				// string is set, or when the filter is not "all". Only the unfiltered owned tab
				// gets the owned-items-empty type.
				if (isShared || (!StringUtils.isEmpty(activity.getSearchString())) || !activity.getFilterBy().equalsIgnoreCase("all")) {
					viewType = zs_VIEW_EMPTY;
				} else {
					viewType = zs_OWNED_ITEMS_EMPTY;
				}

			}
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}
		return viewType;
}
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		try {
			// Dispatches by holder class rather than by view type, because the OWNED_ITEMS_EMPTY
			// type can produce either holder class.
			if (holder instanceof SurveyDetailsViewHolder) {
				try {
					setSurveyListData(surveyListResponse.get(position), (SurveyDetailsViewHolder)holder, position);
				} catch (Exception e) {
					LoggerUtil.logException(e);
				}
            } else if (holder instanceof ProgressViewHolder) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            } else if(holder instanceof EmptyOwnedItemsListHolder){
                setEmptyOwnedItems((EmptyOwnedItemsListHolder)holder);
			} else if (holder instanceof EmptySurveyListHolder){
					((EmptySurveyListHolder)holder).emptySurveyList.setText(mErrorMessage);
			}
	    } catch (Exception e) {
			LoggerUtil.logException(e);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder;
	    switch (viewType) {
	      case zs_VIEW_OWNED_SURVEY:
	    	  View v1 = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.survey_list_owned_items, parent, false);
	    	  	// Owned and shared rows share one holder class but inflate different layouts;
	    	  	// isShared decides whether the shared-by field is looked up.
	    	  	holder = new SurveyDetailsViewHolder(v1, isShared);
                break;
	      case zs_VIEW_SHARED_SURVEY:
	    	  View v4 = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.survey_list_shared_items, parent, false);
	    	  	holder = new SurveyDetailsViewHolder(v4, isShared);
                break;

	      case zs_VIEW_PROGRESS:
	    	  View v2 = LayoutInflater
	    	  	.from(parent.getContext())
	    	  	.inflate(R.layout.view_more_text_responses, parent, false);
	    	  	holder = new ProgressViewHolder(v2);
                break;

	      case zs_VIEW_EMPTY:
	    	  View v = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.empty_survey_list, parent, false);
	    	  	holder = new EmptySurveyListHolder(v);
	    	  	break;

	      case zs_OWNED_ITEMS_EMPTY:
	    	  // The new-user layout with its create button is used only on tablets, outside search
	    	  // mode, and with filter "all". Otherwise a generic empty holder is built, which
	    	  // onBindViewHolder fills with mErrorMessage.
	    	  if(activity.isTablet() && !activity.getSearchMode() && activity.getFilterBy().equalsIgnoreCase("all")){  
    		  		View v5 = LayoutInflater.from(parent.getContext())
    		  				.inflate(R.layout.new_user_layout_1, parent, false);
    		  		holder = new EmptyOwnedItemsListHolder(v5);
    	  	} else{
    	  			View v6 = LayoutInflater
				  			.from(parent.getContext())
				  			.inflate(R.layout.empty_survey_list, parent, false);
				  			holder = new EmptySurveyListHolder(v6);
    	  		} 
	    	  	break;

	      default:
	    	  View v3 = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.empty_survey_list, parent, false);
	    	  	holder = new EmptySurveyListHolder(v3);
	    }

	    return holder;

	    }
	
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	/**
	 * Only replaces the reference; the caller must still call one of the notify methods for the
	 * list to redraw.
	 */
	public void setSurveyListResponse(List<JSONObject> o) {
		this.surveyListResponse = o;
	}

	
	public boolean getIsShared() {
		return isShared;
	}

	/**
	 * Affects view types and bindings from then on; holders already created keep the layout they
	 * were built with.
	 */
	public void setIsShared(boolean isShared) {
		this.isShared = isShared;
	}

	public void setErrorMessage(int key) {
		this.mErrorMessage = activity.getResources().getString(key);
	}

	public void setEmptyOwnedItems(EmptyOwnedItemsListHolder holder) {
		try {
			holder.createSurveyButton.setOnClickListener(createSurveyClickLis);
		} catch (Exception e) {
			LoggerUtil.logException(e);
		}

	}
	public void setSurveyListData(JSONObject surveyListItem, SurveyDetailsViewHolder holder, int position) {
		try {
			// Visibility is restored first, because a recycled holder may have been hidden by an
			// earlier failed bind in the catch block below.
			holder.individualSurvey.setVisibility(View.VISIBLE);
		    ConstraintLayout.LayoutParams params  = (ConstraintLayout.LayoutParams) holder.guideline.getLayoutParams();
			// The guideline's position comes from a string resource parsed as a float, so it can
			// vary by resource configuration.
			params.guidePercent = Float.parseFloat(activity.getResources().getString(R.string.sur_list_div_guide_percent));
			holder.guideline.setLayoutParams(params);
            holder.individualSurvey.setTag(surveyListItem.optString(isShared ? "shareUniqueId":"id", ""));
            // This second setTag replaces the id set just before it, so the tag ends up as the
            // Integer position that indSurveyClickLis parses.
            holder.individualSurvey.setTag(position);
			String searchString = activity.getSearchString();
			String name = StringUtils.decodeSpecialChars(surveyListItem.optString("name", ""));
			if (StringUtils.isEmpty(searchString)) {
				holder.surveyName.setText(name);
			}
            else {
				// With a search string active, matches in the name are highlighted; if
				// highlightString returns null, the plain decoded name is used.
				CharSequence spanNameOfSurvey = StringUtils.highlightString(name, searchString);
				if (spanNameOfSurvey != null) {
					holder.surveyName.setText(spanNameOfSurvey);
				}
				else {
					holder.surveyName.setText(name);
				}
            }
			String modifiedDate = surveyListItem.getString("modifiedDate");
			// Keeps the first 12 characters. A missing or shorter modifiedDate throws, and the
			// catch block then hides the row.
			String actualModifiedDate = modifiedDate.substring(0, 12);
			String lastResponseDate = null;
			if (surveyListItem.has("lastResDate")){
				lastResponseDate = surveyListItem.getString("lastResDate");
			}
			String actualLstResDate = lastResponseDate;
			// lastResDate counts as absent when the key is missing, holds the literal text "null",
			// or is empty; actualLstResDate is then null, and the last-response line is hidden
			// below.
			if (lastResponseDate != null && !lastResponseDate.equals("null") && !lastResponseDate.equals("")) {
				actualLstResDate = lastResponseDate.substring(0, 12);
			} else{
				actualLstResDate = null;
			}
			holder.modifiedDate.setText(activity.getResources().getString(R.string.last_modified_on) + ": " + actualModifiedDate);
			holder.individualSurvey.setOnClickListener(indSurveyClickLis);
			// Any status other than "design" shows the response details. A missing status key
			// throws JSONException, which hides the row.
			if(!surveyListItem.getString("status").equals("design")){
				String responseCount = surveyListItem.optString("resCount", "0");
				// Counts of four or more characters are replaced by a resource string: "1000" maps
				// to one_thousand, and any other, such as "1500", maps to one_thousand_plus.
				if (responseCount.length() >= 4) {
					responseCount = responseCount.equals("1000") ? activity.getResources().getString(R.string.one_thousand) : activity.getResources().getString(R.string.one_thousand_plus);
				}
				String lastResponseTxt = activity.getResources().getString(R.string.last_response_on_prefix) + " " + actualLstResDate;
				holder.lastResponseDate.setText(lastResponseTxt);
				holder.responseDetailsPublished.setVisibility(View.VISIBLE);
				holder.lastResponseDate.setVisibility(actualLstResDate != null ? View.VISIBLE : View.GONE);
			}else{
				holder.responseDetailsPublished.setVisibility(View.GONE);
				holder.lastResponseDate.setVisibility(View.GONE);
			}
			if(isShared){
				// A shared row needs "ownername"; getString throws if it is absent, and the row is
				// then hidden.
				holder.sharedBy.setText(surveyListItem.getString("ownername"));
			}
			// Marks only the row whose position matches selectedIndex as activated, so every
			// rebind clears stale highlights.
			holder.individualSurvey.setActivated(position == selectedIndex ? true:false);
		}catch (Exception e) {
			LoggerUtil.logException(e);
			// Any failure while binding hides the whole row instead of showing partial data.
			holder.individualSurvey.setVisibility(View.GONE);
		}
	}

    public String getPortalId() {
        return portalId;
    }

    public void setPortalId(String portalId) {
        this.portalId = portalId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }
}
