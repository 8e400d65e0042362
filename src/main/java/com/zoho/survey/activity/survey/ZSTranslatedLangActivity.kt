/*
 * Shows a list of languages handed over in the launching intent, lets the user check or uncheck
 * them, and returns the result when the apply action is chosen. The list and an id both come from
 * intent extras in onCreate, after the views are set up. Row taps change the isSelected flags on
 * langList. On apply, saveSelectedLanguages writes the checked codes under a key built from
 * uniqueId, then the whole list, flags included, goes back to the caller.
 */
package com.zoho.survey.activity.survey

import com.zoho.survey.R
import com.zoho.survey.activity.BaseActivity
import com.zoho.survey.activity.model.LangInfo as LanguageInfo
import app.analytics.ViewInsets
import app.ui.LanguageListAdapter
import app.logging.LogUtils
import com.zoho.survey.util.custom.PreferenceManager
import androidx.appcompat.widget.Toolbar
import androidx.activity.enableEdgeToEdge
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.zoho.survey.customview.view.CustomTextView
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

 class ZSTranslatedLangActivity: BaseActivity() {
     /**
      * Starts empty and is replaced only when the intent has extras. The selection listener and
      * saveSelectedLanguages both read these same entries.
      */
     private var langList: ArrayList<LanguageInfo> = arrayListOf()
     /**
      * Used only as the suffix of the preference key, so each id keeps its own saved selection.
      */
     private var uniqueId: String = ""
     lateinit var titleView: CustomTextView
     lateinit var appBarLayout: AppBarLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translated_lang_list)
        initViews()
        val rootRec = findViewById<RecyclerView>(R.id.langList)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rootRec.layoutManager = layoutManager
        // Without extras, the list stays empty and nothing is shown.
        intent.extras?.let {
            langList = it.getSerializable("translatedLangArr") as ArrayList<LanguageInfo>
            uniqueId = it.getString("uniqueId","") ?: ""
        }
        val langAdapter = LanguageListAdapter(this,langList)
        rootRec.adapter = langAdapter
        // A null item means the "select all" toggle: apply the selection to every language
        langAdapter.setSelectionListener { item, selection ->
            if(item == null){
                langList.forEach {
                    it.isSelected = selection
                }
            } else {
                // A single row is inverted from its current state, and the selection argument is
                // ignored.
                item.isSelected = !item.isSelected
            }
            // Redraws every row, because the select-all branch may have changed all of them.
            langAdapter.notifyDataSetChanged()
        }
    }

    private fun initViews() {
        try {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = resources.getString(R.string.change_language)
            titleView = findViewById(R.id.title)

            setSupportActionBar(toolbar)
            // A missing action bar throws here, and the catch below logs it instead of crashing.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)


            appBarLayout = findViewById(R.id.appBarLayout)
            ViewInsets.addTopPadding(appBarLayout)
            appBarLayout.elevation = 0f
        }catch (e: Exception){
            LogUtils.logException(e)
        }
    }

    private fun saveSelectedLanguages() {
        val storageKey = "selectedLang_$uniqueId"
        val selectedLanguages: ArrayList<String> = arrayListOf()
        langList.forEach {
            // Only an explicit true counts, so entries that are false, or null if the type allows
            // it, are left out.
            if (it.isSelected == true) {
                selectedLanguages.add(it.code)
            }
        }
        // Stores only the codes of checked languages as a JSON array, for example
        // ["fr","de"], or "[]" when none are checked. ZSOfflineSettings restores the
        // selection by matching these codes.
        val jsonString = Gson().toJson(selectedLanguages)
        PreferenceManager.preferencePutString(storageKey, jsonString)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try{
            menuInflater.inflate(R.menu.menu_bar_toolbar, menu )
        } catch (e: Exception){
            LogUtils.logException(e)
            menuInflater.inflate(R.menu.menu_bar_toolbar, menu )
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            when (item.itemId) {
                android.R.id.home -> {
                    goToPreviousActivity()
                }

                // The selection is saved before the result is set and the screen finishes, so the
                // stored codes match the returned list.
                R.id.apply_translation -> {
                    saveSelectedLanguages()
                    val returnIntent = Intent()
                    val bundle = Bundle()
                    // The returned list includes unchecked entries, so the caller gets every
                    // language with its isSelected flag.
                    bundle.putSerializable("translatedLangArr",langList)
                    returnIntent.putExtras(bundle)
                    setResult(RESULT_OK, returnIntent)
                    finish()
                }
            }
        }catch (e: Exception){
            LogUtils.logException(e)
        }
        // Even handled items still return the superclass result.
        return super.onOptionsItemSelected(item)
    }
}
