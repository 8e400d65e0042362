/*
 * Lists translated languages, each with a checkbox, after a select-all row at adapter position 0,
 * so every adapter position is one ahead of its langList index. Selection state lives in each
 * LangInfo.isSelected and is only read here. Taps are reported through onItemClick: a language row
 * passes its LangInfo with false, and the select-all row passes null with the inverse of
 * isSelectAllEnabled.
 */
package com.zoho.survey.adapter.survey

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.zoho.survey.R
import com.zoho.survey.activity.model.LangInfo
import com.zoho.survey.util.Volley.getStringFromResource

class ZSTranslatedLangAdapter(val context: Context, val langList: ArrayList<LangInfo>) : RecyclerView.Adapter<ZSTranslatedLangAdapter.LangViewHolder>() {
    
    /**
     * Recomputed only when row 0 binds, so a tap on row 0 uses the value from its latest bind.
     */
    var isSelectAllEnabled: Boolean =false
    var onItemClick : ((LangInfo?,Boolean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZSTranslatedLangAdapter.LangViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.translated_list_item, parent, false)
        return LangViewHolder(view)
    }

    // First row is the "select all" entry
    override fun getItemCount(): Int {
        return langList.size + 1
    }

    override fun onBindViewHolder(holder: LangViewHolder, position: Int) {
        if (position == 0) {
            isSelectAllEnabled = false
            // True when every language is selected, and also for an empty list, since 0 equals 0;
            // with 3 languages and 2 selected it stays false.
            if (langList.filter { it.isSelected }.size == langList.size) {
                isSelectAllEnabled = true
            }
            holder.setSelectAll()
        } else {
            val langInfo = langList[position - 1]
            holder.setData(langInfo)
        }

    }

    inner class LangViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // Position is read at tap time, so it follows the holder's current place in the
                // list.
                if (adapterPosition == 0) {
                    onItemClick?.invoke(null,!isSelectAllEnabled)
                } else if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClick?.invoke(langList[adapterPosition - 1],false)
                }

            }
        }

        fun setData(langInfo: LangInfo) {
            val langTextView = itemView.findViewById<TextView>(R.id.langTextView)
            langTextView.text = langInfo.langName
            itemView.findViewById<ImageView>(R.id.check_box_img).run {
                if (langInfo.isSelected) {
                    setImageResource(R.drawable.tickbox_active_)
                } else {
                    setImageResource(R.drawable.tickbox_normal_)
                }
            }
            // Set on every bind because both row kinds share one layout and holders are reused
            // between them; row 0 uses the bold font.
            langTextView.typeface = ResourcesCompat.getFont(context, com.zoho.accounts.zohoaccounts.R.font.roboto)

        }


        fun setSelectAll() {
            itemView.findViewById<ImageView>(R.id.check_box_img).run {
                if (isSelectAllEnabled) {
                    setImageResource(R.drawable.tickbox_active_)
                } else {
                    setImageResource(R.drawable.tickbox_normal_)
                }
            }
            val langTextView = itemView.findViewById<TextView>(R.id.langTextView)
            langTextView.text = getStringFromResource(R.string.select_all)
            langTextView.typeface = ResourcesCompat.getFont(context, com.zoho.accounts.zohoaccounts.R.font.roboto_bold)

        }


    }

}
