/*
 * Shows the offline survey responses stored under the bundle's "uniqueId", either the active set
 * or the trashed set, in a pull-to-refresh list with an upload button. ZSOfflineDataStorageManager
 * supplies the JSON objects in responseListArr, a ZSOfflineResponseViewAdapter renders them, and
 * configureFragment switches between the empty view and the list and sets margins by whether
 * ZSurveyDelegate reports an upload as scheduled. An upload runs through an info popup, then a
 * password popup, then startResponseUploading, whose listener either reloads through updateViews
 * or resets the screen through handleFailure. The bundle must be set before the view is created,
 * because the adapter casts need an adapter to exist.
 */
package com.zoho.survey.fragment.survey

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zoho.survey.R
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.activity.BaseActivity
import com.zoho.survey.adapter.survey.ZSOfflineResponseViewAdapter
import com.zoho.survey.util.Callback.ZSPopUpListener
import com.zoho.survey.util.Callback.volley.ZSRespUploadListerner
import com.zoho.survey.util.common.CommonUIOperations
import com.zoho.survey.util.common.NetworkUtils
import com.zoho.survey.util.common.PowerUtils
import com.zoho.survey.util.common.ToastUtils
import com.zoho.survey.util.common.ZSOfflineDataStorageManager
import com.zoho.survey.util.common.ZSPasswordPopUpManager

import org.json.JSONObject

/**
 * isTrashed picks the trashed list, adds the "_trash" storage suffix in updateViews and removes
 * the list's bottom margin.
 */
class ZSOfflineResponseListFragment(var isTrashed: Boolean = false) : Fragment() {

	private var recyclerView: RecyclerView? = null

	var bundle : Bundle? = null

	private var layoutManager: RecyclerView.LayoutManager? = null

	private var adapter: RecyclerView.Adapter<ZSOfflineResponseViewAdapter.ResponseViewHolder>? = null

	var mainView : View? = null

	/**
	 * configureFragment reads the size of this list to choose the empty state. updateViews
	 * replaces the list rather than changing it, so the adapter is handed each new list.
	 */
	var responseListArr = ArrayList<JSONObject>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A fragment the system recreates gets its flag, bundle and list back from the saved state.
		if (savedInstanceState != null) {
			isTrashed = savedInstanceState.getBoolean("isTrashed")
			bundle = savedInstanceState.getBundle("bundle")
			// This restore path keeps the plain uniqueId and passes isTrashed to getRespArrList,
			// while updateViews puts the trash choice into the storage key instead.
			responseListArr = ZSOfflineDataStorageManager(context!!, bundle?.getString("uniqueId").toString(), false, 0).getRespArrList(isTrashed)
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putBoolean("isTrashed", isTrashed)
		// The flag and bundle are saved so that onCreate can reload the same list after the
		// fragment is recreated.
		outState.putBundle("bundle", bundle)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view : View = inflater.inflate(R.layout.response_list_view_layout, container, false)
		recyclerView = view.findViewById(R.id.response_list_recycler_view)
		mainView = view
		// This runs before onViewCreated attaches the layout manager and adapter, so the first
		// layout reflects whatever responseListArr holds at this point.
		configureFragment(mainView!!)
		return mainView
	}

	fun updateViews(){
		// A null bundle or a missing key makes this the text "null", because toString is called on
		// a nullable String.
		var uniqueID : String = bundle?.getString("uniqueId").toString()
		if(isTrashed){
			// For example, "abc" becomes "abc_trash".
			uniqueID = uniqueID + "_trash"
		}
		val sharedPref = ZSOfflineDataStorageManager(context!!, uniqueID, false, 0)
		responseListArr = sharedPref.getRespArrList()
		if (this.bundle != null) {
			// Without a bundle, the previous adapter is kept and only handed the new list.
			adapter = ZSOfflineResponseViewAdapter(responseListArr, bundle!!, isTrashed)
		}
		(adapter as ZSOfflineResponseViewAdapter).setListFragment(this)
		(adapter as ZSOfflineResponseViewAdapter).setResponseArrList(responseListArr)
		recyclerView?.adapter = adapter
		// The layout runs again so the empty state and margins match the reloaded list. This also
		// installs the refresh and upload listeners again.
		configureFragment(mainView!!)
		adapter?.notifyDataSetChanged()
	}

	override fun onViewCreated(itemView: View, savedInstanceState: Bundle?) {
		super.onViewCreated(itemView, savedInstanceState)
		recyclerView?.let {
			it.layoutManager = LinearLayoutManager(activity)
			if (this.bundle != null) {
				it.adapter = ZSOfflineResponseViewAdapter(responseListArr, bundle!!, isTrashed)
			}
			(it.adapter as ZSOfflineResponseViewAdapter).setListFragment(this)
		}
	}

	fun configureFragment(itemView : View) {
		val uploadViewNoResp = itemView.findViewById<RelativeLayout>(R.id.noRespView)
		val recyclerViewContainer: ConstraintLayout = itemView.findViewById(R.id.recyclerContainerLayout)
		val uploadInfoLayout: LinearLayout = itemView.findViewById(R.id.uploadInfoView)
		val swipeToRefreshLayout: SwipeRefreshLayout = itemView.findViewById(R.id.swipeToRefreshLayout)

		swipeToRefreshLayout.setOnRefreshListener {
			swipeToRefreshLayout.isRefreshing = false
			updateViews()
		}

		val recyclerView : RecyclerView = itemView.findViewById(R.id.response_list_recycler_view)
		val swipeRefreshLayoutParams = itemView.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout).layoutParams as ConstraintLayout.LayoutParams
		val uploadBtn: Button = itemView.findViewById(R.id.uploadRespBtn)
		// The base top margin is 180. A scheduled upload on a phone gives 290, with the info view
		// at top margin 188 and height 100. On a tablet it gives 185, with the info view at 110.
		// With nothing scheduled, a tablet gets 110 and a phone gets 170.
		val statusBarHeight = 112 + 68
		val mTopPadding = statusBarHeight
		swipeRefreshLayoutParams.topMargin = mTopPadding
		itemView.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout).layoutParams = swipeRefreshLayoutParams
		// An empty list shows only noRespView, and the upload banner stays hidden.
		if(responseListArr.size == 0) {
			uploadViewNoResp?.visibility = View.VISIBLE
			recyclerViewContainer.visibility = View.GONE
			uploadInfoLayout.visibility = View.GONE
		} else {
			uploadViewNoResp?.visibility = View.GONE
			recyclerViewContainer.visibility = View.VISIBLE
			var uniqueID : String = bundle?.getString("uniqueId").toString()

			// While an upload is scheduled, the upload button is disabled and the banner is shown.
			if(ZSurveyDelegate.getInstance().isResponseUploadScheduledForUniqueID(uniqueID)){
				// Push the list down so the upload info banner stays visible above it
				uploadInfoLayout.visibility = View.VISIBLE
				uploadBtn.isEnabled = false
				swipeRefreshLayoutParams.topMargin = mTopPadding + 70
				if(!CommonUIOperations.isTablet(context)) {
					swipeRefreshLayoutParams.topMargin = mTopPadding + 110
					val uploadInfoLayoutParams = itemView.findViewById<View>(R.id.uploadInfoView).layoutParams as ConstraintLayout.LayoutParams
					uploadInfoLayoutParams.topMargin = 20 + 168
					val infoHeightParams = uploadInfoLayout.layoutParams
					infoHeightParams.height = 100
					uploadInfoLayout.layoutParams = infoHeightParams
					itemView.findViewById<View>(R.id.uploadInfoView).layoutParams = uploadInfoLayoutParams
				} else {
					swipeRefreshLayoutParams.topMargin = mTopPadding + 5
					val uploadInfoLayoutParams = itemView.findViewById<View>(R.id.uploadInfoView).layoutParams as ConstraintLayout.LayoutParams
					uploadInfoLayoutParams.topMargin = 40 + 70
					itemView.findViewById<View>(R.id.uploadInfoView).layoutParams = uploadInfoLayoutParams
				}
				itemView.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout).layoutParams = swipeRefreshLayoutParams
			} else {
				uploadInfoLayout.visibility = View.GONE
				if(CommonUIOperations.isTablet(context)) {
					swipeRefreshLayoutParams.topMargin = mTopPadding - 70
				} else {
					swipeRefreshLayoutParams.topMargin = mTopPadding - 10
				}
				uploadBtn.isEnabled = true
			}
		}

		// Only the trashed view drops the bottom margin; otherwise it stays as the layout defines
		// it.
		if (isTrashed) {
			swipeRefreshLayoutParams.bottomMargin = 0
			itemView.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout).layoutParams = swipeRefreshLayoutParams
		}

		// Once the upload info message is confirmed, ask for the offline password before uploading
		val popUpCallback = object : ZSPopUpListener {
			override fun onCompletion(status: Boolean, actionTag: String) {
				// This acts only on a positive answer from the popup tagged
				// "uploadResponseInfoMsg", which is the tag the upload button uses.
				if (actionTag == "uploadResponseInfoMsg" && status) {
					val passWordPopUp = ZSPasswordPopUpManager(context!!, bundle?.getString("uniqueId", "") as String, "uploadResponses", object : ZSPopUpListener {
						override fun onCompletion(status: Boolean, actionTag: String) {
							if (status) {
								val listerner = object : ZSRespUploadListerner {
									override fun onCompletion(status: Boolean) {
										if (status) {
											// A null context means the fragment has been detached,
											// so the UI update is skipped.
											if (context != null) {
												(context as BaseActivity).hideProgressDialog()
												updateViews()
											}
										} else if (context != null) {
											handleFailure(swipeRefreshLayoutParams, itemView)
										}
									}
								}
								(context as BaseActivity).hideProgressDialog()
								ZSurveyDelegate.getInstance().startResponseUploading(bundle?.getString("uniqueId").toString(), bundle?.getString("surveyId").toString(), listerner, false)
								// The layout is rebuilt right away so it reflects the scheduled
								// state that ZSurveyDelegate now reports.
								configureFragment(itemView)
							} else {
								handleFailure(swipeRefreshLayoutParams, itemView)
							}
						}
					})
					// The password popup calls the inner listener, and only a true status starts
					// the upload.
					passWordPopUp.showPasswordPopUp(getString(R.string.authenticate), getString(R.string.enter_offline_pass))
				}
			}
		}
		uploadBtn.setOnClickListener { view ->
			val uniqueID : String? = bundle?.getString("uniqueId", "")
			// A second tap while an upload is scheduled shows a toast and opens no popup.
			if(ZSurveyDelegate.getInstance().isResponseUploadScheduledForUniqueID(uniqueID)) {
				ToastUtils.showToast(R.string.response_already_scheduled)
			} else {
				val passWordPopUp = ZSPasswordPopUpManager(context!!, uniqueID!!, "uploadResponseInfoMsg", popUpCallback)
				val uploadInfoMsg = getString(R.string.upload_info_msg)
				// If data saver or power saver is on, a two-button popup appends the extra
				// message; otherwise one button is enough.
				if(!NetworkUtils.isDataSaverEnabled((context as BaseActivity)) && !PowerUtils.isPowerSaverModeEnabled((context as BaseActivity))){
					passWordPopUp.showSingleBtnPopUp(getString(R.string.upload_info_title), uploadInfoMsg)
				} else {
					passWordPopUp.showTwoBtnPopUp(getString(R.string.upload_info_title), uploadInfoMsg + "\n\n" + getString(R.string.upload_info_msg1))
				}
			}
			(context as BaseActivity).hideProgressDialog()
		}
	}

	/**
	 * After a failed upload or a rejected password, this restores the base top margin of 180,
	 * hides the banner, enables the button again and reports the error.
	 */
	fun handleFailure(swipeRefreshLayoutParams : ConstraintLayout.LayoutParams, itemView: View) {
		val uploadInfoLayout: LinearLayout = itemView.findViewById(R.id.uploadInfoView)
		val uploadBtn: Button = itemView.findViewById(R.id.uploadRespBtn)
		swipeRefreshLayoutParams.topMargin = 112+68
		(context as BaseActivity).hideProgressDialog()
		uploadInfoLayout.visibility = View.GONE
		uploadBtn.isEnabled = true
		ToastUtils.showToastMsg(getString(R.string.response_upload_error))
	}
}
