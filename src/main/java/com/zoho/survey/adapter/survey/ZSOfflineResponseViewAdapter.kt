/*
 * Shows stored offline survey responses as a list, one row per JSONObject, each labelled with its
 * number and completion time and carrying a three-item popup menu. onBindViewHolder hands each
 * response to its holder, which builds the popup when the row button is tapped and tags every menu
 * item with a ResponseInfo. One shared click listener reads that tag and chooses an action from
 * the option index and the trash flag: open ZSIndividualRespActivity, open ZSLiveFormActivity in
 * edit mode, or call ZSOfflineDataStorageManager to restore, delete or trash. The adapter's Bundle
 * is shared by all rows and written to before each launch, and after a storage change the holder
 * asks listFragment to update its views.
 */
package com.zoho.survey.adapter.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zoho.survey.R
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.activity.BaseActivity
import com.zoho.survey.activity.survey.SurveyAppLogger
import com.zoho.survey.activity.survey.ZSIndividualRespActivity
import com.zoho.survey.activity.survey.ZSLiveFormActivity
import com.zoho.survey.customview.view.CustomTextView
import com.zoho.survey.fragment.survey.ZSOfflineResponseListFragment
import com.zoho.survey.util.Volley.getStringFromResource
import com.zoho.survey.util.common.LoggerUtil
import com.zoho.survey.util.common.NetworkUtils
import com.zoho.survey.util.common.PopupUtils
import com.zoho.survey.util.common.ToastUtils
import com.zoho.survey.util.common.ZSOfflineDataStorageManager

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

/**
 * responseArrList gives one row per element, bundle is read for "uniqueId" and forwarded with
 * every launched intent, and isTrashed picks the trash-list menu for all rows.
 */
class ZSOfflineResponseViewAdapter(var responseArrList: ArrayList<JSONObject>, var bundle: Bundle, var isTrashed: Boolean) : RecyclerView.Adapter<ZSOfflineResponseViewAdapter.ResponseViewHolder>() {
	var context: Context? = null
	var listFragment:ZSOfflineResponseListFragment? = null
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResponseViewHolder {
		val view:View =LayoutInflater.from(parent.context).inflate(R.layout.response_list_cell,parent,false)
		// Overwritten each time a holder is created, so this stays null until the first row view
		// is inflated.
		context = parent.context
		return ResponseViewHolder(view, parent.context,isTrashed);
	}

	override fun getItemCount(): Int {
		return responseArrList.size
	}

	override fun onBindViewHolder(holder: ResponseViewHolder, position: Int) {
		val responseBean = responseArrList[position]
		holder.setData(responseBean,bundle,position)

	}

	/**
	 * Keeps its own isTrashed and context copies; isTrashed is taken from the constructor argument
	 * in init.
	 */
	inner class ResponseViewHolder(itemView: View, context: Context, isTrashed: Boolean) : RecyclerView.ViewHolder(itemView) {
		var popupWindow: PopupWindow? = null
		var popUpView: View? = null
		var moreOptListParent: LinearLayout? = null
		/**
		 * Index 0 is the position of the view label in the menu built below.
		 */
		var viewOption = 0
			private set
		var isTrashed: Boolean = false
		var itemView: View = itemView
		var context: Context = context
		// Edit (active list) and Restore (trash list) share the second menu slot
		val editOption = 1
		val restoreOption = 1
		val deleteOption = 2

		/**
		 * Shared by all three menu items; the tapped view's ResponseInfo tag tells which row and
		 * which option.
		 */
		private val onMoreOptionTapped = View.OnClickListener { v ->
			try {
				hidePopupWindow()
				val responseInfo: ResponseInfo = v.tag as ResponseInfo
				val uniqueId = bundle?.getString("uniqueId").toString()
				// View is tested before the scheduled-upload check, so a response can be opened
				// while an upload is pending, but only with a network connection.
				if (responseInfo.optIndex == viewOption) {
					if (!NetworkUtils.haveNetworkConnection(context)) {
						ToastUtils.showToastMsg(getStringFromResource(R.string.no_network))
						return@OnClickListener
					}
					val intent = Intent(context, ZSIndividualRespActivity::class.java)
					// Writes into the adapter-wide Bundle, so keys put here stay set for intents
					// launched by later taps on any row.
					bundle?.putInt("editIndex", responseInfo.position)
					if (isTrashed) {
						bundle?.putBoolean("isTrashed",true)
					} else {
						bundle?.putBoolean("isTrashed",false)
					}

					intent.putExtras(bundle)

					context.startActivity(intent)
					(context as BaseActivity).overridePendingTransition(R.anim.summary_slide_in_right_to_left, R.anim.hold)
				} else if (ZSurveyDelegate.getInstance().isResponseUploadScheduledForUniqueID(uniqueId)){
					ToastUtils.showToastMsg(getStringFromResource(R.string.restrict_operation))
				} else if (responseInfo.optIndex == this.editOption && !isTrashed) {
					val intent = Intent(context, ZSLiveFormActivity::class.java)
					bundle?.putBoolean("isEditMode", true)
					bundle?.putInt("editIndex", responseInfo.position)
					intent.putExtras(bundle)
					context.startActivity(intent)
					(context as BaseActivity).overridePendingTransition(R.anim.summary_slide_in_right_to_left, R.anim.hold)

				} else if (responseInfo.optIndex == this.restoreOption && isTrashed) {
					SurveyAppLogger.log(context,uniqueId,"response_restored")
					// A storage manager is built per tap for the current uniqueId, and the list is
					// refreshed after each change.
					val offlineDataStorageManager = ZSOfflineDataStorageManager(context,uniqueId,false,0)
					offlineDataStorageManager.restoreResponse(responseInfo.postionIndex)
					refreshRecycleView()
				} else if (responseInfo.optIndex == this.deleteOption && !isTrashed) {
					SurveyAppLogger.log(context,uniqueId,"response_trashed")
					val offlineDataStorageManager = ZSOfflineDataStorageManager(context,uniqueId,false,0)
					offlineDataStorageManager.deleteResponse(responseInfo.postionIndex)
					refreshRecycleView()
				} else if (responseInfo.optIndex == this.deleteOption && isTrashed) {
					SurveyAppLogger.log(context,uniqueId,"response_deleted")
					val offlineDataStorageManager = ZSOfflineDataStorageManager(context,uniqueId,false,0)

					offlineDataStorageManager.trashResponse(responseInfo.postionIndex)
					refreshRecycleView()
				}
			} catch (e: Exception) {
				// Failures such as the tag or context casts are only logged, and the popup has
				// already been dismissed.
				LoggerUtil.logException(e)
			}
		}
		fun setData(dataSource: JSONObject, bundle: Bundle, position: Int) {
			// Rows are numbered from one, so position 0 reads as the resp_cap string followed by "
			// 1".
			itemView.findViewById<TextView>(R.id.responseName).text = getStringFromResource(R.string.resp_cap) +" "+ (position + 1)
			val responseDetails = itemView.findViewById<CustomTextView>(R.id.responseDetails)
			// endtime must be a numeric string of epoch milliseconds; toLong throws otherwise and
			// setData does not catch it.
			val text = dataSource.getString("endtime")
			val millisecond = text.toLong()
			// Formats with the device's default locale and time zone.
			val dateString = SimpleDateFormat("MMM dd, yyyy HH:mm:ss").format(Date(millisecond))
			responseDetails.text = getStringFromResource(R.string.completed_on) +" "+ dateString
			itemView.findViewById<Button>(R.id.response_count_btn).setOnClickListener({ v ->
				setMoreOptPopupView(v, position)
			})

		}
		fun setMoreOptPopupView(v: View?, position: Int) {
			try {
				// A null view makes the !! throw, which is logged, and no popup is shown.
				setMoreOptPopupWindow(v!!, position)
				PopupUtils.showPopupWithoutListAtLoc(context as Activity, v, popupWindow, popUpView, false, false, false)
			} catch (e: Exception) {
				LoggerUtil.logException(e)
			}
		}


		fun setMoreOptPopupWindow(view: View, position: Int) {
			try {
				// Dismisses any earlier popup before its references are replaced, so only the
				// newest popup is tracked.
				hidePopupWindow()
				popUpView = LayoutInflater.from(context).inflate(R.layout.pre_defined_popup_small, null)
				moreOptListParent = (popUpView?.findViewById<View?>(R.id.predefined_choices_list_parent) as LinearLayout?)
				moreOptListParent?.removeAllViews()
				val respMoreOptArr = ArrayList<String>()

				if (!isTrashed) {
					respMoreOptArr.add(getStringFromResource(R.string.view))
					respMoreOptArr.add(getStringFromResource(R.string.edit))
					respMoreOptArr.add(getStringFromResource(R.string.delete))
				} else {
					respMoreOptArr.add(getStringFromResource(R.string.view))
					respMoreOptArr.add(getStringFromResource(R.string.restore))
					respMoreOptArr.add(getStringFromResource(R.string.delete))
				}
				// Index i must line up with viewOption (0), editOption or restoreOption (1) and
				// deleteOption (2), so the label order above cannot change on its own.
				for (i in 0..2) {
					addMoreOptPopupItem(moreOptListParent!!, ResponseInfo(position,i), respMoreOptArr[i], onMoreOptionTapped)
				}
				// The window wraps popUpView only after all items have been added to it.
				popupWindow = PopupUtils.getPopupWindowWrapped(context, popUpView)
			} catch (e: Exception) {
				LoggerUtil.logException(e)
			}
		}

		fun refreshRecycleView() {
			// Does nothing while listFragment is null.
			listFragment?.updateViews()
		}

		private fun addMoreOptPopupItem(moreOptListParent: LinearLayout, respInfo: ResponseInfo, optionTitle: String, popupItemClickLis: View.OnClickListener) {
			try {
				val sectionItemView = LayoutInflater.from(context).inflate(R.layout.bform_more_popup_item_layout, null)
				// The tag is how the shared listener learns the row and option.
				sectionItemView.setTag(respInfo)
				sectionItemView.setOnClickListener(popupItemClickLis)
				(sectionItemView.findViewById<View>(R.id.section_item_title) as CustomTextView).setText(optionTitle)
				sectionItemView.findViewById<View>(R.id.section_divider)
				moreOptListParent.addView(sectionItemView)
			} catch (e: java.lang.Exception) {
				LoggerUtil.logException(e)
			}
		}
		private fun hidePopupWindow() {
			try {
				PopupUtils.dismissPopUpWindow(popupWindow)
			} catch (e: java.lang.Exception) {
				LoggerUtil.logException(e)
			}
		}



		init {
			this.isTrashed = isTrashed
		}
	}
}
