/*
 * Lists one survey's offline responses, in either the active or the trashed view, from a
 * JSONObject list supplied by the caller. Each row shows its one-based number and a formatted end
 * time, and its options button builds a three-row popup whose tags carry the row position and an
 * action code. The shared click listener interprets that code according to the trashed flag. View
 * opens ZSIndividualRespActivity and Edit opens ZSLiveFormActivity in edit mode. Restore and
 * Delete change storage through ZSOfflineDataStorageManager, log the action and ask the listener
 * fragment to reload. Every row shares the passed Bundle, which is written into before each
 * launch.
 */
package app.ui

import res.AnimIds
import res.LayoutIds
import res.StringIds
import res.ViewIds
import com.zoho.survey.activity.BaseActivity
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
import app.analytics.SurveyLogger
import app.logging.LogUtils
import app.logging.NetworkChecker
import app.logging.PopupHelper
import app.logging.ToastHelper
import app.survey.network.StringResources
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.adapter.survey.ResponseInfo
import com.zoho.survey.activity.survey.ZSIndividualRespActivity
import com.zoho.survey.activity.survey.ZSLiveFormActivity
import com.zoho.survey.customview.view.CustomTextView
import com.zoho.survey.util.common.ZSOfflineDataStorageManager
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject
import survey.offline.OfflineResponsesFragment

/**
 * RecyclerView adapter for displaying individual responses in the offline responses list.
 *
 * Supports both active and trashed response views. Displays serial number and
 * end date for each response, with an options menu for view, edit, trash, restore and delete actions.
 */
class ResponseListAdapter(
    var responses: ArrayList<JSONObject>,
    val bundle: Bundle,
    private var trashed: Boolean
) : RecyclerView.Adapter<ResponseListAdapter.ResponseViewHolder>() {

    private var context: Context? = null
    /**
     * When set, reloadResponses is called after each restore or delete. While it is null, those
     * storage changes are still made, but the shown rows are not reloaded.
     */
    var listener: OfflineResponsesFragment? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResponseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.response_item, parent, false)
        context = parent.context
        // Each holder copies the adapter's trashed flag when it is created.
        return ResponseViewHolder(view, parent.context, trashed)
    }

    override fun onBindViewHolder(holder: ResponseViewHolder, position: Int) {
        bindResponse(holder, position)
    }

    override fun getItemCount(): Int = responses.size

    private fun bindResponse(holder: ResponseViewHolder, position: Int) {
        val item = responses[position]
        holder.bindResponse(item, bundle, position)
    }

    /**
     * ViewHolder for a single response item.
     */
    inner class ResponseViewHolder(
        itemView: View,
        private val context: Context,
        var trashed: Boolean
    ) : RecyclerView.ViewHolder(itemView) {

        private var popupWindow: PopupWindow? = null
        private var rootView: View? = null
        private var optionsLayout: LinearLayout? = null

        /**
         * Action codes equal the popup row index. 0 is View in both views. 1 means Edit in the
         * active view and Restore in the trashed view, which is why actionEdit and actionRestore
         * share the value and the listener also checks trashed. 2 is Delete.
         */
        private var actionView = 0
        private val actionEdit = 1
        private val actionRestore = 1
        private val actionDelete = 2

        private val optionsClickListener = View.OnClickListener { v ->
            try {
                dismissPopup()
                val responseInfo = v.tag as ResponseInfo
                // Read from the shared bundle, so every row acts on the same survey. If the key is
                // missing, Kotlin's toString on null yields the text "null".
                val uniqueId = bundle.getString("uniqueId").toString()

                // View is checked first, so it still works while an upload is pending. Without a
                // network connection it shows a toast and returns early.
                if (responseInfo.action == actionView) {
                    if (!NetworkChecker.isNetworkAvailable(context)) {
                        ToastHelper.showToastText(StringResources.getStringResource(StringIds.no_network))
                        return@OnClickListener
                    }
                    val intent = Intent(context, ZSIndividualRespActivity::class.java)
                    // These keys go into the shared bundle itself, so they stay there for later
                    // launches from any row until they are overwritten.
                    bundle.putInt("editIndex", responseInfo.responseIndex)
                    if (trashed) {
                        bundle.putBoolean("isTrashed", true)
                    } else {
                        bundle.putBoolean("isTrashed", false)
                    }
                    intent.putExtras(bundle)
                    context.startActivity(intent)
                    (context as BaseActivity).overridePendingTransition(AnimIds.enter, AnimIds.exit)
                } else if (ZSurveyDelegate.getInstance().isTaskPending(uniqueId)) {
                    // Every action other than viewing is blocked while the survey is uploading
                    ToastHelper.showToastText(StringResources.getStringResource(StringIds.upload_in_progress))
                } else if (responseInfo.action == actionEdit && !trashed) {
                    val editIntent = Intent(context, ZSLiveFormActivity::class.java)
                    // isEditMode is not cleared afterwards, so it stays in the shared bundle for
                    // later launches.
                    bundle.putBoolean("isEditMode", true)
                    bundle.putInt("editIndex", responseInfo.responseIndex)
                    editIntent.putExtras(bundle)
                    context.startActivity(editIntent)
                    (context as BaseActivity).overridePendingTransition(AnimIds.enter, AnimIds.exit)
                } else if (responseInfo.action == actionRestore && trashed) {
                    // Storage calls use responseInfo.position, which is the adapter row, while the
                    // View and Edit launches pass responseIndex. After each change, reloadList
                    // asks the fragment to refresh.
                    SurveyLogger.appendLog(context, uniqueId, "response_restored")
                    ZSOfflineDataStorageManager(context, uniqueId, false, 0).restoreResponse(responseInfo.position)
                    reloadList()
                } else if (responseInfo.action == actionDelete && !trashed) {
                    // In the active view, Delete logs response_trashed and calls deleteResponse.
                    // In the trashed view, Delete logs response_deleted and calls trashResponse.
                    SurveyLogger.appendLog(context, uniqueId, "response_trashed")
                    ZSOfflineDataStorageManager(context, uniqueId, false, 0).deleteResponse(responseInfo.position)
                    reloadList()
                } else if (responseInfo.action == actionDelete && trashed) {
                    SurveyLogger.appendLog(context, uniqueId, "response_deleted")
                    ZSOfflineDataStorageManager(context, uniqueId, false, 0).trashResponse(responseInfo.position)
                    reloadList()
                }
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }

        /**
         * Tags each inflated row with its ResponseInfo so the one shared listener can tell the
         * rows apart. Errors are logged and that row is left out.
         */
        private fun addOptionItem(
            optionsLayout: LinearLayout,
            responseInfo: ResponseInfo,
            optionName: String,
            clickListener: View.OnClickListener
        ) {
            try {
                val optionItem = LayoutInflater.from(context).inflate(LayoutIds.option_item, null)
                optionItem.tag = responseInfo
                optionItem.setOnClickListener(clickListener)

                val optionNameView = optionItem.findViewById<View>(ViewIds.optionName) as CustomTextView
                optionNameView.text = optionName

                optionItem.findViewById<View>(ViewIds.separatorView)
                optionsLayout.addView(optionItem)
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }

        private fun dismissPopup() {
            try {
                PopupHelper.dismissPopup(popupWindow)
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }

        fun reloadList() {
            listener?.reloadResponses()
        }

        fun bindResponse(response: JSONObject, bundle: Bundle, position: Int) {
            val serialView = itemView.findViewById<TextView>(ViewIds.sno)
            // The number is position + 1, so the first row shows the response string followed by
            // 1. It follows list order only.
            serialView.text = "${StringResources.getStringResource(StringIds.response)} ${position + 1}"

            val dateTxt = itemView.findViewById<CustomTextView>(ViewIds.endDate)
            // endtime must be a string of epoch milliseconds. toLong throws on anything else, and
            // this method has no catch, so a bad value makes the bind fail.
            val endDateStr = response.getString("endtime")
            val endDate = Date(endDateStr.toLong())
            // The pattern is applied with the device's default locale and time zone, so month
            // names and hours can differ between devices.
            val dateFormatter = SimpleDateFormat("MMM dd, yyyy HH:mm:ss")
            val endDateFormatted = dateFormatter.format(endDate)

            dateTxt.text = "${StringResources.getStringResource(StringIds.end_time)} $endDateFormatted"

            val optionBtn = itemView.findViewById<Button>(ViewIds.responseOptionButton)
            optionBtn.setOnClickListener {
                showOptionsPopup(it, position)
            }
        }

        /**
         * The cast needs an Activity context. Failures while building or showing the popup are
         * logged.
         */
        fun showOptionsPopup(v: View, position: Int) {
            try {
                buildOptionsPopup(v, position)
                PopupHelper.showPopupAnchored(
                    context as Activity,
                    v, popupWindow, rootView,
                    false, false, false
                )
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }

        fun buildOptionsPopup(v: View, position: Int) {
            try {
                // Dismissing the old popup first keeps only one popup open per holder before its
                // references are replaced.
                dismissPopup()
                rootView = LayoutInflater.from(context).inflate(LayoutIds.options_popup, null)
                optionsLayout = rootView?.findViewById<LinearLayout>(ViewIds.optionsLayout)
                optionsLayout?.removeAllViews()

                val itemNames = java.util.ArrayList<String>()

                // Both lists hold three names in the same slots, so the loop below can use the
                // fixed indices 0 to 2 as action codes.
                if (!trashed) {
                    itemNames.add(StringResources.getStringResource(StringIds.view))
                    itemNames.add(StringResources.getStringResource(StringIds.edit))
                    itemNames.add(StringResources.getStringResource(StringIds.delete))
                } else {
                    itemNames.add(StringResources.getStringResource(StringIds.view))
                    itemNames.add(StringResources.getStringResource(StringIds.restore))
                    itemNames.add(StringResources.getStringResource(StringIds.delete))
                }

                for (i in 0..2) {
                    val responseInfo = ResponseInfo(position, i)
                    addOptionItem(optionsLayout!!, responseInfo, itemNames[i], optionsClickListener)
                }

                popupWindow = PopupHelper.createWrapContentPopup(context, rootView)
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }
    }
}
