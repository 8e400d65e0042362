/*
 * Lists the data centers from IAMConfig in a bottom sheet, passes the tapped one to a listener,
 * then dismisses itself. It must be built through newInstance, which puts urlFor into the
 * arguments that onCreate reads back and sets the web-view flag, selection mode and token callback
 * as fields. Every dismissal, whether from a tap, a cancel or onPause, runs onDismiss. That
 * reports a cancelled selection to the callback and finishes the host activity unless the sheet
 * was launched from a web view.
 */
package com.zoho.accounts.zohoaccounts

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import y4.f_2

internal class DCSwitchBottomSheet : BottomSheetDialogFragment() {

    /**
     * This stays null until setOnItemClickListener is called; a tap still marks the selection and
     * dismisses the sheet either way.
     */
    private var onItemClick: ((ZIAMLoginModel) -> Unit)? = null
    private var launchedFromWebView = false
    private var urlFor = -1
    private var isDcSelection = false
    /**
     * This is set before the listener runs and before dismiss, so onDismiss can tell a pick from a
     * cancel.
     */
    private var isItemSelected = false
    private var iamTokenCallback: IAMTokenCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        urlFor = arguments?.getInt("com.zoho.accounts.url_for") ?: -1
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dc_switch_bottomsheet, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewItems)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // A urlFor of 1 narrows the list to data centers that support sign-up; any other value,
        // including the -1 default, keeps all of them.
        var supportedDCs = IAMConfig.getInstance().supportedDCs
        if (1 == urlFor) {
            // keep only the DCs that support sign-up
            supportedDCs = supportedDCs.filter { it.isSignUpSupported }
        }

        recyclerView.adapter = ItemAdapter(
            supportedDCs,
            urlFor,
            isDcSelection,
            onClick = { selected ->
                isItemSelected = true
                onItemClick?.invoke(selected)
                dismiss()
            })

        return view
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Closing without a pick counts as a failure for the token callback only in selection
        // mode.
        if (isDcSelection && !isItemSelected) {
            iamTokenCallback?.onTokenFetchFailed(IAMErrorCodes.user_cancelled_dc_selection)
        }
        if (!launchedFromWebView) activity?.finish()
    }

    /**
     * Leaving the screen dismisses the sheet, which runs onDismiss and so counts as a cancel when
     * nothing was picked; the state-loss variant lets the dismissal go through after the state has
     * been saved.
     */
    override fun onPause() {
        super.onPause()
        dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()

        // This runs on every start, and nothing is configured when the dialog has no such view.
        dialog?.findViewById<View>(f_2.f)?.let {
            val behavior = BottomSheetBehavior.from(it)

            behavior.W0(3)

            behavior.V0(true)
            behavior.L0(true)
        }
    }

    fun setOnItemClickListener(listener: (ZIAMLoginModel) -> Unit) {
        onItemClick = listener
    }

    companion object {
        fun newInstance(
            urlFor: Int,
            launchedFromWebView: Boolean = false,
            isDcSelection: Boolean = false,
            iamTokenCallback: IAMTokenCallback? = null
        ): DCSwitchBottomSheet {
            val fragment = DCSwitchBottomSheet()
            val args = Bundle().apply {
                putInt("com.zoho.accounts.url_for", urlFor)
            }
            fragment.arguments = args
            fragment.launchedFromWebView = launchedFromWebView
            fragment.isDcSelection = isDcSelection
            fragment.iamTokenCallback = iamTokenCallback
            return fragment
        }
    }

    // Adapter Class
    class ItemAdapter(
        private val items: List<ZIAMLoginModel>,
        private val urlFor: Int,
        private val isDcSelection: Boolean,
        private val onClick: (ZIAMLoginModel) -> Unit
    ) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
        /**
         * This is read once when the adapter is built; outside selection mode, rows whose data
         * center equals it get the check mark.
         */
        val currentRegion = IAMConfig.getInstance().currentZIAMModel.ziamdc

        class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textView: TextView = view.findViewById(R.id.textItem)
            val rootView: LinearLayout = view.findViewById(R.id.itemRoot)
            val ivSelection: ImageView = view.findViewById(R.id.iv_selection)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.dc_switch_item, parent, false)
            return ItemViewHolder(view)
        }

        /**
         * Outside selection mode, the current region shows the check and gets no click listener,
         * so it cannot be picked again; in selection mode every row is clickable and unchecked.
         * For example, with three items where the second is the current region and isDcSelection
         * is false, only rows one and three respond to taps.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]
            holder.textView.text = item.ziamdc.getDisplayName(holder.itemView.context)
            if (!isDcSelection && item.ziamdc == currentRegion) {
                holder.ivSelection.visibility = View.VISIBLE
            } else {
                holder.ivSelection.visibility = View.GONE
                holder.rootView.setOnClickListener {
                    onClick(item)
                }
            }
        }

        override fun getItemCount(): Int = items.size
    }

}
