/*
 * Lists the guest user's saved surveys, reading them from SurveyStore on every count and bind, and
 * gives each row an options popup. Binding reads the row's name and uniqueId from the stored list,
 * asks ZSOfflineDataStorageManager for that survey's pending response count and picks one of two
 * row layouts by device type. Tapping the options button builds a fresh popup whose rows carry a
 * ResponseInfo tag. The shared click listener reads that tag, reloads the survey at that position
 * and runs Edit (a URL dialog that refreshes the adapter) or Delete (a confirmation that either
 * removes the survey and its files or, when responses remain, opens ZSAdminConsoleActivity). The
 * hosting context must be an Activity, a BaseActivity and, for deletion, a ZSGuestUserActivity,
 * because the holder casts it to each.
 */
package app.ui

import res.AnimIds
import res.LayoutIds
import res.StringIds
import res.ViewIds
import com.zoho.survey.activity.BaseActivity
import listener.ActionResultListener
import callbacks.RefreshListener
import com.zoho.survey.adapter.survey.ResponseInfo
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.analytics.LogCleaner
import app.analytics.SurveyUrlDialog
import app.logging.ConfirmDialog
import app.logging.LogUtils
import app.logging.PopupHelper
import app.logging.SurveyStore
import app.logging.ViewUtils
import app.survey.network.StringResources
import com.zoho.survey.activity.survey.ZSAdminConsoleActivity
import com.zoho.survey.activity.survey.ZSGuestUserActivity
import com.zoho.survey.activity.survey.ZSLiveFormActivity
import com.zoho.survey.customview.view.CustomTextView
import com.zoho.survey.util.common.ZSOfflineDataStorageManager
import java.io.File

/**
 * RecyclerView adapter for the guest user's saved surveys list.
 *
 * Displays each survey with its pending response count and an options menu
 * for editing or deleting the survey.
 */
class GuestSurveyAdapter(
    private val context: Context,
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<GuestSurveyAdapter.GuestSurveyViewHolder>() {

    /**
     * getItemCount and bindSurvey both call loadSurveyList each time instead of caching a list, so
     * the row count and row contents follow whatever is currently saved, and notifyDataSetChanged
     * is enough to pick up changes written through another SurveyStore.
     */
    private var surveyStore: SurveyStore = SurveyStore()

    /** Callback interface for item click events. */
    interface ItemClickListener {
        // Receives the holder's bindingAdapterPosition, which is an index into the list loaded
        // from SurveyStore.
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuestSurveyViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutIds.guest_survey_item, parent, false)
        return GuestSurveyViewHolder(view, context)
    }

    override fun onBindViewHolder(holder: GuestSurveyViewHolder, position: Int) {
        bindSurvey(holder, position)
    }

    override fun getItemCount(): Int = surveyStore.loadSurveyList().size

    /**
     * The name and uniqueId come from the list loaded at bind time, so they match the stored order
     * at that moment.
     */
    private fun bindSurvey(holder: GuestSurveyViewHolder, position: Int) {
        val surveys = surveyStore.loadSurveyList()
        val refName = surveys[position].getString("survey_ref_name")
        val uniqueId = surveys[position].getString("uniqueId")
        holder.bindView(refName, position, uniqueId)
    }

    /**
     * ViewHolder for a single guest survey row.
     */
    inner class GuestSurveyViewHolder(itemView: View, private val context: Context) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * popupWindow and rootView are replaced on every buildOptionsPopup and read by
         * showOptionsPopup and dismissPopup, so each holder keeps at most one popup open.
         */
        private var popupWindow: PopupWindow? = null
        private var rootView: View? = null
        private var optionsLayout: LinearLayout? = null

        /**
         * These codes equal the row index that buildOptionsPopup gives each option: the Edit row
         * (0) maps to actionEdit and the Delete row (1) maps to actionDelete.
         */
        private var actionEdit = 0
        private val actionDelete = 1
        private val actionAutoUpload = 2
        private val actionLiveForm = 3

        /**
         * A second store instance, separate from the adapter's, that the click listener and
         * removeResponse use to load and save the same survey list.
         */
        private val responseStore = SurveyStore()

        /**
         * uniqueId and surveyUrl are not set by bindView; optionsClickListener copies them from
         * the clicked row, and attachExtras and the delete callbacks then read them.
         */
        var uniqueId = ""
        private var surveyUrl = ""
        private var refName = ""

        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition is -1 (RecyclerView.NO_POSITION) while the holder is not
                // bound to a row, for example during removal, so the click is dropped then.
                if (bindingAdapterPosition >= 0) {
                    itemClickListener.onItemClick(bindingAdapterPosition)
                }
            }
        }

        /**
         * Every option row in the popup shares this listener, and the tag set in addOptionItem
         * tells it which survey position and action code were picked. Any exception, such as a bad
         * tag or a position past the end of the reloaded list, is logged instead of thrown.
         */
        private val optionsClickListener = View.OnClickListener { v ->
            try {
                // Closing the popup first keeps it from staying on screen over the dialog or
                // activity that the chosen action opens.
                dismissPopup()
                val responseInfo = v.tag as ResponseInfo
                val surveys = responseStore.loadSurveyList()

                // These fields must be set before the branches below, because attachExtras and the
                // delete callbacks read them.
                uniqueId = surveys[responseInfo.position].getString("uniqueId")
                surveyUrl = surveys[responseInfo.position].getString("survey_url")
                refName = surveys[responseInfo.position].getString("survey_ref_name")

                when (responseInfo.action) {
                    actionEdit -> {
                        // When the dialog invokes this listener, notifyDataSetChanged makes the
                        // outer adapter reload the stored list, so an edited survey shows its new
                        // values.
                        val listener = object : RefreshListener {
                            override fun onRefresh() {
                                this@GuestSurveyAdapter.notifyDataSetChanged()
                            }
                        }
                        SurveyUrlDialog(context, true, listener).showSurveyDialog(responseInfo.position)
                    }

                    actionDelete -> {
                        // The delete confirmation appears only when both counts are zero. For
                        // example, 0 pending and 0 trashed shows it, while 2 pending or 1 trashed
                        // shows the pending-responses alert instead.
                        val fds = ZSOfflineDataStorageManager(context, uniqueId, false, 0)
                        val pendingCount = fds.getNumberOfResponses()
                        val failedCount = fds.getNumberOfTrashedResponses()

                        if (pendingCount == 0 && failedCount == 0) {
                            val deleteConfirmListener = object : ActionResultListener {
                                override fun onActionResult(status: Boolean, from: String) {
                                    if (status) {
                                        // Removes the list entry first, then the survey's logs,
                                        // then its offline_<uniqueId> folder under filesDir.
                                        // deleteRecursively also clears a folder that still has
                                        // files in it.
                                        removeResponse(responseInfo)
                                        LogCleaner.deleteSurveyLogs(context, uniqueId)
                                        val offlineResponse =
                                            java.io.File(context.filesDir, "offline_$uniqueId")
                                        if (offlineResponse.exists()) {
                                            offlineResponse.deleteRecursively()
                                        }
                                    }
                                }
                            }
                            val confirmDialog = ConfirmDialog(context, null, "confirmDeleteGuestSurvey", deleteConfirmListener)
                            confirmDialog.showConfirm(
                                context.getString(StringIds.delete),
                                context.getString(StringIds.delete_survey_confirmation)
                            )
                        } else {
                            // Confirming this alert deletes nothing; it opens
                            // ZSAdminConsoleActivity for the survey through openLiveForm.
                            val pendingSurveyListener = object : ActionResultListener {
                                override fun onActionResult(status: Boolean, from: String) {
                                    if (status) {
                                        openLiveForm()
                                    }
                                }
                            }
                            val confirmDialog = ConfirmDialog(context, null, "deleteGuestSurvey", pendingSurveyListener)
                            confirmDialog.showConfirm(
                                context.getString(StringIds.delete),
                                context.getString(StringIds.pending_responses_alert)
                            )
                        }
                    }

                    actionAutoUpload -> {
                        val passwordListener = object : ActionResultListener {
                            override fun onActionResult(status: Boolean, from: String) {
                                if (from == "getPassForAutoUpload") {
                                    if (status) {
                                        val liveFormIntent = Intent(context, ZSLiveFormActivity::class.java)
                                        val modifiedIntent = attachExtras(liveFormIntent)
                                        (context as BaseActivity).startActivityForResult(modifiedIntent, 1)
                                        (context as BaseActivity).overridePendingTransition(
                                            AnimIds.enter,
                                            AnimIds.exit
                                        )
                                    }
                                    (context as BaseActivity).hideProgress()
                                }
                            }
                        }
                        val confirmDialog = ConfirmDialog(context, uniqueId, "getPassForAutoUpload", passwordListener)
                        confirmDialog.showPrompt(
                            context.getString(StringIds.auto_upload_password_title),
                            context.getString(StringIds.auto_upload_password_message)
                        )
                    }

                    actionLiveForm -> {
                        openLiveForm()
                    }
                }
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }

        /**
         * Inflates one option row with a null parent and tags it with responseInfo, so the shared
         * listener can read the row position and action code. It then appends the row to
         * optionsLayout. If inflation fails, the error is logged and that row is left out.
         */
        fun addOptionItem(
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

        /**
         * Removes the entry at the given position from the stored list and saves the list back. It
         * then asks the hosting ZSGuestUserActivity to refresh, so the context must be that
         * activity or the cast throws.
         */
        fun removeResponse(responseInfo: ResponseInfo) {
            val surveyList = responseStore.loadSurveyList()
            surveyList.removeAt(responseInfo.position)
            responseStore.saveSurveyList(surveyList)

            val guestUserActivity = context as ZSGuestUserActivity
            guestUserActivity.refreshSurveyList()
        }

        fun dismissPopup() {
            try {
                PopupHelper.dismissPopup(popupWindow)
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }

        /**
         * Writes surveyUrl and uniqueId, as last copied by optionsClickListener, into the given
         * intent and returns that same instance.
         */
        fun attachExtras(i: Intent): Intent {
            i.putExtra("live_form_url", surveyUrl)
            i.putExtra("uniqueId", uniqueId)
            return i
        }

        /**
         * Looks up the default views first. On non-tablets it shows ios_view and points the three
         * view references at their IOS-suffixed copies, so the text and listener set below go to
         * whichever layout is visible.
         */
        fun bindView(refName: String, position: Int, uniqueId: String) {
            var surveyRefName = itemView.findViewById<TextView>(ViewIds.surveyRefName)

            // Opens a storage manager for this survey's uniqueId on every bind, only to count its
            // stored responses.
            val formDataSender = ZSOfflineDataStorageManager(context, uniqueId, false, 0)
            val pendingResponseCount = formDataSender.getNumberOfResponses()

            var optionBtn = itemView.findViewById<Button>(ViewIds.optionButton)
            var totalResponses = itemView.findViewById<TextView>(ViewIds.totalResponses)

            val androidLayout = itemView.findViewById<ConstraintLayout>(ViewIds.androidView)
            val iosLayout = itemView.findViewById<ConstraintLayout>(ViewIds.ios_view)

            if (!ViewUtils.isTablet(context)) {
                androidLayout.visibility = View.GONE
                iosLayout.visibility = View.VISIBLE

                surveyRefName = itemView.findViewById(ViewIds.surveyRefNameIOS)
                optionBtn = itemView.findViewById(ViewIds.optionButtonIOS)
                totalResponses = itemView.findViewById(ViewIds.totalIOSResponses)
            } else {
                androidLayout.visibility = View.VISIBLE
                iosLayout.visibility = View.GONE
            }

            surveyRefName.text = refName
            // position is captured at bind time; a row that is bound again gets a new listener
            // with its new position.
            optionBtn.setOnClickListener {
                showOptionsPopup(it, position)
            }

            // Hidden first because holders are recycled: a row that showed a count earlier would
            // otherwise keep showing it when its new survey has none.
            totalResponses.visibility = View.GONE

            if (pendingResponseCount > 0) {
                totalResponses.visibility = View.VISIBLE
                var pendingResponseCountString = pendingResponseCount.toString()
                // Only a count of exactly one uses the singular text. For example, 1 gives "1 "
                // plus pending_response, and 3 gives "3 " plus pending_responses.
                val str = if (pendingResponseCount == 1) {
                    StringResources.getStringResource(StringIds.pending_response)
                } else {
                    StringResources.getStringResource(StringIds.pending_responses)
                }
                pendingResponseCountString += " $str"
                totalResponses.text = pendingResponseCountString
            }
        }

        /**
         * Rebuilds the popup on every tap and shows it anchored to the tapped button; the cast
         * requires the context to be an Activity.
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

        /**
         * Any earlier popup is dismissed before rootView and popupWindow are replaced, because the
         * old reference is lost after that.
         */
        fun buildOptionsPopup(v: View, position: Int) {
            try {
                dismissPopup()
                rootView = LayoutInflater.from(context).inflate(LayoutIds.options_popup, null)
                optionsLayout = rootView?.findViewById<LinearLayout>(ViewIds.optionsLayout)

                optionsLayout?.removeAllViews()

                val itemNames = ArrayList<String>()
                itemNames.add(StringResources.getStringResource(StringIds.edit))
                itemNames.add(StringResources.getStringResource(StringIds.delete))

                // The loop index becomes the action code, so row 0 is Edit and row 1 is Delete.
                // The range must match the two names added above.
                for (i in 0..1) {
                    val responseInfo = ResponseInfo(position, i)
                    addOptionItem(optionsLayout!!, responseInfo, itemNames[i], optionsClickListener)
                }

                popupWindow = PopupHelper.createWrapContentPopup(context, rootView)
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }

        /**
         * Starts ZSAdminConsoleActivity with request code 1 and the extras from attachExtras, so
         * it relies on optionsClickListener having already set surveyUrl and uniqueId.
         */
        fun openLiveForm() {
            val liveFormIntent = Intent(context, ZSAdminConsoleActivity::class.java)
            val modifiedIntent = attachExtras(liveFormIntent)
            (context as BaseActivity).startActivityForResult(modifiedIntent, 1)
            (context as BaseActivity).overridePendingTransition(AnimIds.enter, AnimIds.exit)
        }
    }
}
