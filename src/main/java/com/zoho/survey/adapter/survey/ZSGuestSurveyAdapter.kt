/*
 * Lists guest surveys from the list that ZSRespParser returns, showing each row's reference name
 * and, when responses are stored offline for it, a response count. Each row's more button builds a
 * popup whose items are tagged with a ResponseInfo holding the row position and option index.
 * Tapping an item reloads that survey's uniqueId, survey_url and name into holder fields, then
 * branches on the option index. Edit opens a reference-create popup and re-binds the list when it
 * finishes. Delete asks for confirmation, then either removes the survey, its log and its offline
 * folder, or opens the admin console when responses remain.
 */
package com.zoho.survey.adapter.survey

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
import com.zoho.survey.R
import com.zoho.survey.activity.BaseActivity
import com.zoho.survey.activity.survey.ZSAdminConsoleActivity
import com.zoho.survey.activity.survey.ZSGuestUserActivity
import com.zoho.survey.activity.survey.SurveyLogCleanup
import com.zoho.survey.activity.survey.ZSLiveFormActivity
import com.zoho.survey.activity.survey.ZSurveyReferenceCreateActivity
import com.zoho.survey.customview.view.CustomTextView
import com.zoho.survey.util.Callback.ZSPopUpListener
import com.zoho.survey.util.Callback.ZSurveyReferenceCreateListener
import com.zoho.survey.util.Volley.getStringFromResource
import com.zoho.survey.util.common.CommonUIOperations
import com.zoho.survey.util.common.LoggerUtil
import com.zoho.survey.util.common.PopupUtils
import com.zoho.survey.util.common.ZSOfflineDataStorageManager
import com.zoho.survey.util.common.ZSPasswordPopUpManager
import com.zoho.survey.util.common.ZSRespParser
import java.io.File

/**
 * The holder casts context to Activity, BaseActivity and ZSGuestUserActivity on different paths,
 * so those paths only work when context is an instance of all three.
 */
class ZSGuestSurveyAdapter(val context: Context, private val itemClickListener: ItemClickListener) : RecyclerView.Adapter<ZSGuestSurveyAdapter.SurveyViewHolder>() {

    /**
     * Row count and bound text come from this instance, while the holder reads survey fields from
     * its own ZSRespParser using the row position taken from here.
     */
    var respParser: ZSRespParser = ZSRespParser()

    interface ItemClickListener {
        fun onItemClick(position:Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.guest_survey_list_item, parent ,false)
        return SurveyViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        return respParser.getGuestSurveyInfoArrList().size
    }

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        val arrayList = respParser.getGuestSurveyInfoArrList()
        // Each entry needs survey_ref_name and uniqueId keys; the position is passed along so the
        // popup items can carry it in their tags.
        val surveyRefName = arrayList[position].getString("survey_ref_name")
        val uniqueId = arrayList[position].getString("uniqueId")
        holder.setData(surveyRefName,position,uniqueId)
    }

    /**
     * Inner so it can reach itemClickListener and the adapter's notifyDataSetChanged.
     */
    inner class SurveyViewHolder(itemView: View, var context: Context) : RecyclerView.ViewHolder(itemView) {

        var popupWindow: PopupWindow? = null
        var popUpView: View? = null
        var moreOptListParent: LinearLayout? = null

        /**
         * Option codes are compared with ResponseInfo.optIndex; edit and delete match the order of
         * the titles added in setMoreOptPopupWindow.
         */
        val editOption = 0
        val deleteOption = 1
        val accessSurvey = 2
        val uploadResponses = 3

        /**
         * These fields are overwritten on every option tap and read later by
         * populateValuesForIntent and the delete callbacks.
         */
        var respParser = ZSRespParser()
        var uniqueId : String =""
        var live_form_url : String =""
        var surveyName : String = ""

        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition is negative when the holder is not bound to an item, so
                // such clicks are ignored.
                if (bindingAdapterPosition>=0){
                    itemClickListener.onItemClick(bindingAdapterPosition)
                }
            }
        }

        fun setData(refName: String, position: Int, uniqueId: String) {

            // Counts the responses stored offline for this survey; it is re-read on every bind.
            val numberOfResponses = ZSOfflineDataStorageManager(context, uniqueId, false, 0).getNumberOfResponses()

            var surveyTextview  = itemView.findViewById<TextView>(R.id.surveyText);
           var  moreBtn =itemView.findViewById<Button>(R.id.moreBtn)
            var respView =itemView.findViewById<TextView>(R.id.respView)


            var  containerView  = itemView.findViewById<ConstraintLayout>(R.id.containerView);
            var m_container  = itemView.findViewById<ConstraintLayout>(R.id.m_containerView);


            // Phones switch to the m_-prefixed views inside m_containerView and tablets keep the
            // default ones; hiding the other container keeps only one layout visible.
            if(!CommonUIOperations.isTablet(context)){
                containerView.visibility = View.GONE
                m_container.visibility = View.VISIBLE
                surveyTextview = itemView.findViewById<TextView>(R.id.m_surveyText);
                moreBtn = itemView.findViewById<Button>(R.id.m_moreBtn)
                respView = itemView.findViewById<TextView>(R.id.m_respView);
            }else{
                containerView.visibility = View.VISIBLE
                m_container.visibility = View.GONE
            }
            surveyTextview.setText(refName)

            // Set again on each bind so the listener captures the position of the item now shown.
            moreBtn.setOnClickListener{
                setMoreOptPopupView(it, position);
            }
            // Reset first because holders are recycled; without it a count from an earlier row
            // could stay visible on a row with no responses.
            respView.visibility = View.GONE

            if (numberOfResponses > 0){

                respView.visibility = View.VISIBLE
              // For example, 1 gives "1 " plus response_text, and 3 gives "3 " plus
              // responses_text.
              var  repText = numberOfResponses.toString() + if(numberOfResponses == 1) " "+getStringFromResource(R.string.response_text) else " "+ getStringFromResource(R.string.responses_text)
                respView.text =repText

            }
        }

        /**
         * Builds the popup and then shows it at the button; a null view throws at the !! call,
         * which is logged, and nothing is shown.
         */
        fun setMoreOptPopupView(view: View?, position: Int) {
            try{
                setMoreOptPopupWindow(view!!, position);
                PopupUtils.showPopupWithoutListAtLoc(this.context as Activity, view, popupWindow, popUpView, false,
                    false, false);

            }catch (e : Exception){
              LoggerUtil.Companion.logException(e)
            }
        }



        fun setMoreOptPopupWindow(view: View, position : Int) {

        try {
            // Dismisses any popup still open before popupWindow and popUpView are replaced, so the
            // earlier one is not left on screen.
            hidePopupWindow();
            val inflater =   LayoutInflater.from(context);
            popUpView = inflater.inflate(R.layout.pre_defined_popup_small, null);

            moreOptListParent = popUpView?.findViewById(R.id.predefined_choices_list_parent)

            moreOptListParent?.removeAllViews();

            val moreOptionTitleIds = ArrayList<String>();
            moreOptionTitleIds.add(getStringFromResource(R.string.edit));
            moreOptionTitleIds.add(getStringFromResource(R.string.delete));

            // The inclusive range gives two items, i being 0 then 1, so each item's option index
            // matches its title and editOption or deleteOption.
            for (i in 0 .. 1) {
                val respInfo = ResponseInfo(position, i);
                // Setting Opt Popup Item
                addMoreOptPopupItem(moreOptListParent!!,
                    respInfo, moreOptionTitleIds.get(i), onMoreOptionTapped);
            }
            // The window is created only after the items are added to the inflated view.
            popupWindow = PopupUtils.getPopupWindowWrapped(context, popUpView)
        }catch (e : Exception) {
             LoggerUtil.Companion.logException(e)
        }
        }

        private fun addMoreOptPopupItem(moreOptListParent: LinearLayout,
                                        respInfo: ResponseInfo, optionTitle : String, popupItemClickLis : View.OnClickListener) {
            try {
                val moreOptPopupItemView = LayoutInflater.from(context).inflate(R.layout.bform_more_popup_item_layout, null);

                // The tag lets the single shared onMoreOptionTapped listener tell which row and
                // option was tapped.
                moreOptPopupItemView.setTag(respInfo);

                moreOptPopupItemView.setOnClickListener(popupItemClickLis);

                val itemNameTxt = moreOptPopupItemView
                    .findViewById<CustomTextView>(R.id.section_item_title);

                itemNameTxt.text = optionTitle;
                val itemDivider = moreOptPopupItemView
                    .findViewById<View>(R.id.section_divider);
                moreOptListParent.addView(moreOptPopupItemView);

            }catch (e : Exception){
                LoggerUtil.Companion.logException(e)
            }
        }

        private fun hidePopupWindow() {
            try{
                PopupUtils.dismissPopUpWindow(popupWindow);
            }catch (
                e : Exception
            ){
                LoggerUtil.Companion.logException(e)
            }

        }


        /**
         * One listener serves every item of this holder; it dismisses the popup, then reads the
         * row and option from the tapped view's tag.
         */
        private val onMoreOptionTapped = View.OnClickListener { v ->

            try {
                hidePopupWindow();
                val responseInformation: ResponseInfo = v.getTag() as ResponseInfo;

                val arrList = respParser.getGuestSurveyInfoArrList()
                // Stored in fields before branching because the intent extras and the delete
                // callbacks read them later, after the user answers a popup.
                uniqueId = arrList.get(responseInformation.postionIndex!!).getString("uniqueId") as String
                live_form_url = arrList.get(responseInformation.postionIndex!!).getString("survey_url") as String
                surveyName = arrList.get(responseInformation.postionIndex!!).getString("survey_ref_name") as String

                if (responseInformation.optIndex == editOption) {
                    val createSurveyListener = object : ZSurveyReferenceCreateListener {
                        override fun onCompletion() {
                            // Re-binds every row so an edited reference name is shown.
                            notifyDataSetChanged()
                        }
                    }
                    val createSurveyActivity = ZSurveyReferenceCreateActivity(context, true,createSurveyListener)
                    createSurveyActivity.showCreateSurveyPopUp(responseInformation.postionIndex)

                } else if (responseInformation.optIndex == deleteOption) {
                    val storageManager = ZSOfflineDataStorageManager(context, uniqueId, false, 0)
                    val numberOfResponses = storageManager.getNumberOfResponses()
                    val noOfTrashedInfo = storageManager.getNumberOfTrashedResponses()
                    // The survey is removed directly only when it has no responses and no trashed
                    // responses; otherwise the popup shows response_error and, on confirm, opens
                    // the admin console.
                    if (numberOfResponses == 0 && noOfTrashedInfo == 0) {
                        val lis = object : ZSPopUpListener {
                            override fun onCompletion(status: Boolean, actionTag: String) {
                                if (status) {
                                    // On confirm, the list entry is removed, then the survey log
                                    // is deleted, then the offline_ folder for uniqueId under
                                    // filesDir is deleted recursively when it exists.
                                    deleteGuestSurvey(responseInformation)
                                    SurveyLogCleanup.deleteSurveyLog(context,uniqueId)
                                    val directory = File(context.filesDir,"offline_$uniqueId")
                                    if (directory.exists()) {
                                        directory.deleteRecursively()
                                    }
                                }

                            }


                        }
                        val passwordManager = ZSPasswordPopUpManager(context, null, "confirmDeleteGuestSurvey",lis)
                        passwordManager.showTwoBtnPopUp(context.getString(R.string.delete), context.getString(R.string.confirm_delete))
                    } else {
                        val lis = object : ZSPopUpListener {
                            override fun onCompletion(status: Boolean, actionTag: String) {
                                if (status) {
                                    showAdminConsole()
                                }

                            }

                        }
                        val passwordManager = ZSPasswordPopUpManager(context, null, "deleteGuestSurvey", lis)
                        passwordManager.showTwoBtnPopUp(context.getString(R.string.delete), context.getString(R.string.response_error))
                    }

                } else if (responseInformation.optIndex == accessSurvey) {

                    val lis = object : ZSPopUpListener{
                        override fun onCompletion(status: Boolean, actionTag: String) {
                            // Acts only on the getPassForAutoUpload tag; the progress dialog is
                            // hidden whether or not the password check succeeded.
                            if (actionTag.equals("getPassForAutoUpload")){
                                if (status) {
                                    val intent = Intent(context, ZSLiveFormActivity::class.java)
                                    populateValuesForIntent(intent)
                                    (context as BaseActivity).startActivityForResult(intent, 1)
                                    (context as BaseActivity).overridePendingTransition(R.anim.summary_slide_in_right_to_left, R.anim.hold)
                                }
                                (context as BaseActivity).hideProgressDialog()

                            }
                        }

                    }
                    val passwordManager = ZSPasswordPopUpManager(context, uniqueId, "getPassForAutoUpload",lis)
                    passwordManager.showPasswordPopUp(context.getString(R.string.authenticate), context.getString(R.string.enter_offline_pass))

                } else if (responseInformation.optIndex == uploadResponses) {
                    //sync existing responses work
                    showAdminConsole()
                }

            }catch (e: Exception) {
                LoggerUtil.Companion.logException(e)
            }

        }

        fun showAdminConsole() {

                    // Request code 1 is used, and the intent carries the survey url and uniqueId
                    // taken from the last tapped option.
                    val intent = Intent(context, ZSAdminConsoleActivity::class.java)
                    populateValuesForIntent(intent)
                    (context as BaseActivity).startActivityForResult(intent, 1)
                    (context as BaseActivity).overridePendingTransition(R.anim.summary_slide_in_right_to_left, R.anim.hold)

        }

        /**
         * Removes the entry at the position captured when the popup was built, writes the
         * shortened list back through the parser, then asks the activity to refresh its views.
         */
        fun deleteGuestSurvey(responseInfo : ResponseInfo){

            var arrList = respParser.getGuestSurveyInfoArrList()

            arrList.removeAt(responseInfo.postionIndex!!)
            respParser.storeGuestSurveyInfoInArrList(arrList)
            (context as ZSGuestUserActivity).updateViews()
        }

        /**
         * Adds the survey url and uniqueId as extras and returns the same intent it was given.
         */
        fun populateValuesForIntent(intent: Intent): Intent {
            intent.putExtra("live_form_url",live_form_url);
            intent.putExtra("uniqueId",uniqueId);
            return intent
        }


    }
}
