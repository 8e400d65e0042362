/*
 * Lists one survey's offline-stored responses, or its trash, and starts uploading them. Responses
 * are read from ZSOfflineDataStorageManager under the bundle's "uniqueId". updateLayout switches
 * between an empty placeholder, the list, and a pending-upload banner, based on the response count
 * and on whether ZSurveyDelegate reports a pending task for that id. A click on upload opens an
 * info or warning dialog, then a confirm dialog, and ResponseActionCallback enqueues the upload.
 * ViewRefreshCallback then reloads the list or resets the view. setBundle must run before
 * onViewCreated for an adapter to be built.
 */
package survey.offline

import res.ViewIds
import res.LayoutIds
import res.StringIds

import com.zoho.survey.activity.BaseActivity

import app.analytics.ViewInsets

import app.ui.ResponseListAdapter

import listener.ActionResultListener

import listener.ResponseListener

import com.zoho.survey.util.common.ZSOfflineDataStorageManager
import app.logging.ConfirmDialog
import app.logging.ViewUtils
import app.logging.NetworkChecker
import app.logging.PowerSaveHelper
import app.logging.ToastHelper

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

import com.zoho.survey.ZSurveyDelegate

import org.json.JSONObject

/**
 * When trash is true, the fragment reads, displays and lays out the survey's trashed responses
 * instead of its pending ones.
 */
class OfflineResponsesFragment(
    var trash: Boolean = false
) : Fragment() {

    private var recyclerView: RecyclerView? = null
    private var args: Bundle? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    private var rootView: View? = null
    /**
     * The list the adapter shows; its size alone decides between the empty placeholder and the
     * list in updateLayout.
     */
    private var responses = arrayListOf<JSONObject>()

    fun setBundle(bundle: Bundle?) {
        this.args = bundle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system recreates gets its flag, bundle and responses back from the saved
        // state.
        if (savedInstanceState != null) {
            trash = savedInstanceState.getBoolean("trash")
            args = savedInstanceState.getBundle("args")
            // If args or the key is missing, toString() turns the id into the text "null". This
            // path passes trash to getRespArrList, whereas reloadResponses adds a suffix to the id
            // instead.
            responses = ZSOfflineDataStorageManager(requireContext(), args?.getString("uniqueId").toString(), false, 0).getRespArrList(trash)
        }
    }

    /**
     * Only the flag and bundle are saved; responses are read again from storage in onCreate rather
     * than put into the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("trash", trash)
        outState.putBundle("args", args)
    }

    /**
     * Replaces the list reference only; the adapter sees it once it is rebuilt in onViewCreated or
     * reloadResponses.
     */
    fun setResponses(responses: ArrayList<JSONObject>) {
        this.responses = responses
    }

    /**
     * Reads the list from storage again and puts a new adapter on the RecyclerView. It needs an
     * attached context and a created view, because rootView is dereferenced.
     */
    fun reloadResponses() {
        var uniqueId = args?.getString("uniqueId").toString();
        // For example, id "abc" becomes "abc_trash" in trash mode.
        if (trash)
            // Trashed responses live under their own id, so the same ZSOfflineDataStorageManager call reads the
            // trash list.
            uniqueId += "_trash";
        responses =
            ZSOfflineDataStorageManager(context!!, uniqueId, false, 0).getRespArrList()
        // A new adapter is built so it carries the current list, bundle and trash flag; with no
        // bundle, the previous adapter is reused.
        args?.let {
            adapter = ResponseListAdapter(responses, it, trash);
        }

        (adapter as ResponseListAdapter).apply {
            listener = this@OfflineResponsesFragment
            responses = this@OfflineResponsesFragment.responses
        }
        recyclerView?.adapter = adapter
        // Run after swapping the list, so the empty and pending states match the new count before
        // the adapter is notified.
        updateLayout(rootView!!)
        adapter?.notifyDataSetChanged()
    }


    /**
     * Inflates the layout, caches the list view and root view, and sets the initial visibility
     * from whatever responses are already held.
     */
    override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
              ): View
              {
                val view = inflater.inflate(
                        LayoutIds.fragmentOfflineResponses,
                        container, false
                      )
                recyclerView = view.findViewById<RecyclerView>(
                                   ViewIds.list
                               )
                rootView = view
                updateLayout(view)
                // Must come after rootView is assigned, because applyWindowInsets finds the
                // responses holder through it.
                applyWindowInsets()
                return view
              }

    /**
     * Attaches a vertical linear layout manager and an adapter over the current responses, with
     * this fragment as the adapter's listener.
     */
    override fun onViewCreated(
                view: View,
                savedInstanceState: Bundle?
              )
              {
                super.onViewCreated(
                        view, savedInstanceState
                      )

                // Set the adapter
                if (recyclerView != null) {
                  // set layout manager
                  recyclerView!!.layoutManager =
                      LinearLayoutManager(
                          activity
                      )
                  args?.let {
                    recyclerView!!.adapter =
                        ResponseListAdapter(
                            responses, it, trash
                        )
                  }

                  (recyclerView!!.adapter!! as ResponseListAdapter).listener =
                      this
                }
              }

    /**
     * Recomputes visibility, margins and upload-button state from the response count and the
     * upload task state, and rebinds the refresh and upload listeners. It is safe to call
     * repeatedly.
     */
    fun updateLayout(view: View) {
        val noSurveyResponseHolder: RelativeLayout? =
            view.findViewById<RelativeLayout>(ViewIds.noSurveyResponseHolder)
        val surveyResponsesHolder = view.findViewById<ConstraintLayout>(ViewIds.surveyResponsesHolder)!!
        val noInternetLayout =
            view.findViewById<LinearLayout>(ViewIds.noInternetLayout)!!
        val refresh = view.findViewById<SwipeRefreshLayout>(ViewIds.refresh)!!;
        // The spinner is cleared at once because reloadResponses reads storage synchronously.
        refresh.setOnRefreshListener {
            refresh.isRefreshing = false;
            reloadResponses();
        }
        // fails fast when the list view is missing from the layout
        view.findViewById<View>(ViewIds.list) as RecyclerView

        // This params object is mutated in the branches below and also captured by the upload
        // callbacks, so later resets change the same instance.
        var holderlayoutParams = (view.findViewById<SwipeRefreshLayout>(ViewIds.refresh)
            .layoutParams as ConstraintLayout.LayoutParams)
        var btnUpload = view.findViewById<Button>(ViewIds.btnUpload)!!
        // Baseline top margin, applied first so each call starts from the same value before the
        // branches override it.
        holderlayoutParams.topMargin = 180;
        view.findViewById<SwipeRefreshLayout>(ViewIds.refresh).layoutParams = holderlayoutParams

        // With no responses, only the placeholder shows and the banner is hidden whatever the task
        // state.
        if (responses.size == 0) {
            noSurveyResponseHolder?.visibility = View.VISIBLE
            surveyResponsesHolder.visibility = View.GONE
            noInternetLayout.visibility = View.GONE
        } else {
            noSurveyResponseHolder?.visibility = View.GONE
            surveyResponsesHolder.visibility = View.VISIBLE
            val uniqueId = args?.getString("uniqueId").toString();
            // While an upload for this id is queued, the banner shows, upload is disabled and the
            // list moves down. Phone: list 290, banner 188 at height 100. Tablet: list 185, banner
            // 110.
            if (ZSurveyDelegate.getInstance().isTaskPending(uniqueId)) {
                noInternetLayout.visibility = View.VISIBLE
                btnUpload.isEnabled = false
                holderlayoutParams.topMargin = 250;

                if (ViewUtils.isTablet(context)) {
                    holderlayoutParams.topMargin = 185;
                    val noInternetLayoutLayoutParams =
                        view.findViewById<LinearLayout>(ViewIds.noInternetLayout)
                            .layoutParams as ConstraintLayout.LayoutParams
                    noInternetLayoutLayoutParams.topMargin = 110;
                    view.findViewById<LinearLayout>(ViewIds.noInternetLayout).layoutParams =
                        noInternetLayoutLayoutParams
                } else {
                    holderlayoutParams.topMargin = 290;
                    val noInternetLayoutLayoutParams =
                        view.findViewById<LinearLayout>(ViewIds.noInternetLayout)
                            .layoutParams as ConstraintLayout.LayoutParams
                    noInternetLayoutLayoutParams.topMargin = 188;
                    val nInternetparams = noInternetLayout.layoutParams
                    nInternetparams.height = 100
                    noInternetLayout.setLayoutParams(nInternetparams);
                    view.findViewById<LinearLayout>(ViewIds.noInternetLayout).layoutParams =
                        noInternetLayoutLayoutParams
                }
                view.findViewById<SwipeRefreshLayout>(ViewIds.refresh).layoutParams =
                    holderlayoutParams
            } else {
                // No pending upload: banner hidden, upload re-enabled, list top margin 110 on
                // tablet or 170 on phone.
                noInternetLayout.visibility = View.GONE
                if(ViewUtils.isTablet(context)) {
                    holderlayoutParams.topMargin = 110;
                }else{
                    holderlayoutParams.topMargin = 170;
                }

                btnUpload.isEnabled = true;
            }
        }
        // In trash mode, the list's bottom margin is dropped to 0 and the params are reapplied.
        if (trash) {
            holderlayoutParams.bottomMargin = 0;
            view.findViewById<SwipeRefreshLayout>(ViewIds.refresh).layoutParams = holderlayoutParams
        }
        btnUpload.setOnClickListener {
            val popUpCallBack = object : ActionResultListener {
                override fun onActionResult(
                    status: Boolean,
                    actionTag: String
                ) {
                    // Only a positive answer to the info dialog, matched by its tag, leads on to
                    // the actual upload confirmation.
                    if (actionTag == "uploadResponseInfoMsg" && status) {
                        val uploadCallBack = ResponseActionCallback(
                            this@OfflineResponsesFragment, view, holderlayoutParams
                        )
                        val uniqueId = args?.getString("uniqueId", "")
                        val confirmDialog = ConfirmDialog(
                            context!!, uniqueId!!, "uploadResponses", uploadCallBack
                        )
                        confirmDialog.showConfirmation(
                            getString(StringIds.confirmUploadTitle),
                            getString(StringIds.confirmUploadMessage)
                        )
                    }
                }

            }
            val uniqueId = args?.getString("uniqueId", "")
            // A second tap during a queued upload only shows a toast.
            if (ZSurveyDelegate.getInstance().isTaskPending(uniqueId)) {
                ToastHelper.showToast(
                    StringIds.uploadInProgress
                )
            } else {
                val confirmDialog = ConfirmDialog(
                    context!!, uniqueId!!, "uploadResponseInfoMsg", popUpCallBack
                )
                var message = getString(StringIds.uploadInfoMessage)
                // With the network unrestricted and power saving off, a plain info dialog is
                // shown; otherwise the warning text is added after a blank line and a warning
                // dialog is used.
                if (!NetworkChecker.isRestricted(context as BaseActivity) && !PowerSaveHelper.isPowerSaveOn(
                        context as BaseActivity
                    )
                ) {
                    var title = getString(StringIds.uploadInfoTitle)
                    confirmDialog.showInfo(
                        title, message
                    )
                    (context as BaseActivity).hideProgress()
                    // Returns early after hiding progress itself, so hideProgress runs once on
                    // either path.
                    return@setOnClickListener
                } else {
                    message = "$message\n\n"
                    message = message + getString(StringIds.uploadInfoWarning)
                    var title = getString(StringIds.uploadInfoTitle)
                    confirmDialog.showWarning(
                        title, message
                    )
                }
            }
            (context as BaseActivity).hideProgress()
        }
    }

    fun getBundle(): Bundle? {
        return args
    }

    /**
     * Restores the idle state after a declined or failed upload: banner hidden, upload enabled,
     * baseline margin set on the shared params, and a failure toast.
     */
    fun resetUploadState(
        holderlayoutParams: ConstraintLayout.LayoutParams,
        view: View
    ) {
        val noInternetLayout =
            view.findViewById<LinearLayout>(ViewIds.noInternetLayout)!!
        val btnUpload = view.findViewById<Button>(ViewIds.btnUpload)!!
        holderlayoutParams.topMargin = 180;
        (context as BaseActivity).hideProgress()
        noInternetLayout.visibility = View.GONE
        btnUpload.isEnabled = true
        ToastHelper.showToastText(getString(StringIds.uploadFailed))
    }

    /**
     * Receives the confirm dialog's answer. On yes, it enqueues the upload under the bundle's
     * uniqueId and surveyId and calls updateLayout so the pending banner appears. On no, it resets
     * the upload state.
     */
    class ResponseActionCallback(
        private val fragment: OfflineResponsesFragment,
        private val view: View,
        private val layoutParams: ConstraintLayout.LayoutParams
    ) : ActionResultListener {

        override fun onActionResult(
            status: Boolean, actionTag: String
        ) {
            if (status) {
                val popUpCallBack = ViewRefreshCallback(fragment, layoutParams, view)
                (fragment.context as BaseActivity).hideProgress()
                ZSurveyDelegate.getInstance().enqueueTask(
                    fragment.getBundle()?.getString("uniqueId").toString(),
                    fragment.getBundle()?.getString("surveyId").toString(),
                    popUpCallBack, false
                )
                fragment.updateLayout(view)
            } else {
                fragment.resetUploadState(layoutParams, view)
            }
        }

        /**
         * Receives the upload's outcome. It checks fragment.context first, since the fragment may
         * have been detached by then. On success it reloads the list; on failure it resets the
         * upload state.
         */
        class ViewRefreshCallback(
            private val fragment: OfflineResponsesFragment,
            private val layoutParams: ConstraintLayout.LayoutParams,
            private val view: View
        ) : ResponseListener {
            override fun onResult(success: Boolean) {
                if (success) {
                    if (fragment.context != null) {
                        (fragment.context as BaseActivity).hideProgress()
                        fragment.reloadResponses()
                    }

                } else if (fragment.context != null) {
                    fragment.resetUploadState(layoutParams, view)
                }
            }

        }
    }

    /**
     * Adds bottom padding to the responses holder through ViewInsets; rootView must already be
     * set.
     */
    private fun applyWindowInsets() {
        val rootView = rootView?.findViewById<ConstraintLayout>(ViewIds.surveyResponsesHolder)
        ViewInsets.addBottomPadding(rootView!!)
    }
}
