/*
 * Shows the analytics settings screen: a checkbox and three switches get their checked state, and
 * three groups get their visibility, from SettingViewModel through LiveData observers, and each
 * toggle is passed back to a view model setter. The view model is built by SettingViewModelFactory
 * around a SettingActionImpl, so its reads and writes end in the tracking and runtime settings.
 * Locale and theme are applied before super.onCreate, and the change listeners are attached only
 * after every observer is registered.
 */
package com.zoho.apptics.ui

import I4.j_2
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModelProvider
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.LocaleContextWrapper
import settings.SettingAction
import settings.SettingViewModelFactory
import tracking.TrackingSettings

internal class AppticsAnalyticsSettingsActivity : AppCompatActivity() {


    lateinit var viewModel: SettingViewModel
    /**
     * Each view is looked up by id on first use, so first access has to come after setContentView
     * in onCreate.
     */
    private val consentCheckBox by lazy {
        findViewById<AppCompatCheckBox>(R.id.apptics_analytics_pii_checkBox)
    }

    private val trackingSwitch by lazy {
        findViewById<SwitchCompat>(R.id.apptics_analytics_tracking_switch)
    }

    private val eventsSwitch by lazy {
        findViewById<SwitchCompat>(R.id.apptics_analytics_events_switch)
    }

    private val trackingGroup by lazy {
        findViewById<Group>(R.id.apptics_analytics_group_tracking)
    }

    private val crashGroup by lazy {
        findViewById<Group>(R.id.apptics_analytics_group_crash)
    }


    /**
     * Bound to the logger switch view; its state comes from settingLabel and its toggles go to
     * setTrackingEnabled.
     */
    private val crashSwitch by lazy {
        findViewById<SwitchCompat>(R.id.apptics_analytics_logger_switch)
    }

    private val eventsGroup by lazy {
        findViewById<Group>(R.id.apptics_analytics_group_events)
    }

    /**
     * Handed to the view model factory in onCreate, so reassigning it afterwards does not reach
     * the view model already created.
     */
    private var settingAction: SettingAction = SettingActionImpl()


    /**
     * The configuration locale is replaced only when AppticsModule reports a current locale;
     * otherwise the incoming configuration passes through unchanged.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        if (AppticsModule.getCurrentLocale() != null) {
            overrideConfiguration.locale = AppticsModule.getCurrentLocale()
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Runs before onCreate, so resources are resolved through the wrapped context before any view
     * is inflated.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // A nonzero getVersionCode value is used as the theme resource id; zero falls back to
        // AppticsFeedbackTheme and records in TrackingSettings that the theme is not customized.
        // Both branches set the theme before super.onCreate and setContentView inflate views.
        if(AppticsModule.getVersionCode() !=  0){
            setTheme(AppticsModule.getVersionCode())
            if(AppticsModule.isForeground){
                j_2.a(this)
            }
        }else{
            setTheme(R.style.AppticsFeedbackTheme)
            TrackingSettings.setThemeCustomized(false)
        }
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_apptics_analytics_settings)

        val viewModelFactory = SettingViewModelFactory(settingAction)
        // The provider returns the view model scoped to this activity and uses the factory only
        // when none exists yet, so a recreated activity keeps the earlier instance.
        viewModel = ViewModelProvider(this, viewModelFactory).get(SettingViewModel::class.java)
        val toolbar = findViewById<Toolbar>(R.id.apptics_analytics_toolbar)
        val navBackButton = findViewById<ImageView>(R.id.apptics_analytics_nav_back)
        val root = findViewById<View>(R.id.rootconstraint)

        TrackingSettings.prepare()
        WindowCompat.getInsetsController(
            window,
            root
        ).c(AppticsModule.getIsLightTheme())

        // On Android 10 and above the contrast scrim behind the navigation bar is switched off, so
        // the edge-to-edge content shows through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        // The root takes side and bottom padding from the navigation bar insets and the toolbar
        // takes top padding from the status bar inset, keeping content clear of the system bars;
        // both listeners pass the insets on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val paddingInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.updatePadding(left = paddingInsets.left, right = paddingInsets.right, bottom = paddingInsets.bottom)
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(toolbar){ v, insets ->
            val paddingInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            v.updatePadding(top = paddingInsets.top)
            insets
        }



        navBackButton.setOnClickListener { v -> closeOnClick(v) }

        setSupportActionBar(toolbar)
        // The action bar is non-null here only because setSupportActionBar ran just before;
        // without it the !! would throw.
        supportActionBar!!.u(false)

        // Every observer is tied to this activity's lifecycle, so updates arrive only while it is
        // started and stop when it is destroyed.
        viewModel.getUsageGroupVisible().observe(this, LiveDataObserver<Int>{ visibility: Int ->
            trackingGroup.visibility = visibility
        })

        viewModel.getPiiGroupVisible().observe(this, LiveDataObserver<Int>{ visibility: Int ->
            crashGroup.visibility = visibility
        })

        viewModel.getLabelGroupVisible().observe(this, LiveDataObserver<Int>{ visibility: Int ->
            eventsGroup.visibility = visibility
        })

        viewModel.getPiiConsent().observe(this, LiveDataObserver<Boolean>{ isChecked: Boolean ->
            consentCheckBox.isChecked = isChecked
        })

        viewModel.getUsageTracking().observe(this, LiveDataObserver<Boolean>{ isChecked: Boolean ->
            trackingSwitch.isChecked = isChecked
        })

        // The crash-tracking value drives eventsSwitch, while settingLabel drives crashSwitch.
        viewModel.getCrashTracking().observe(this, LiveDataObserver<Boolean>{ isChecked: Boolean ->
            eventsSwitch.isChecked = isChecked
        })

        viewModel.settingLabel.observe(this, LiveDataObserver<Boolean>{ isEnabled: Boolean ->
            crashSwitch.isChecked = isEnabled
        })

        // Setting isChecked from an observer also fires these listeners whenever the new value
        // differs from the current one, so such updates are written back to the view model.
        consentCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> onConsentCheckBoxToggled(buttonView, isChecked) }

        trackingSwitch.setOnCheckedChangeListener { buttonView, isChecked -> onTrackingSwitchToggled(buttonView, isChecked) }

        eventsSwitch.setOnCheckedChangeListener { buttonView, isChecked -> onEventsSwitchToggled(buttonView, isChecked) }

        crashSwitch.setOnCheckedChangeListener { buttonView, isChecked -> onCrashSwitchToggled(buttonView, isChecked) }
    }

    private fun closeOnClick(view: View) {
        finish()
    }

    /**
     * Each toggle handler forwards only the new checked state to its view model setter.
     */
    private fun onConsentCheckBoxToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        viewModel.setPiiConsent(isChecked)

    }

    private fun onTrackingSwitchToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        viewModel.setUsageTracking(isChecked)
    }

    private fun onEventsSwitchToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        viewModel.setCrashTracking(isChecked)
    }

    private fun onCrashSwitchToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        viewModel.setTrackingEnabled(isChecked)

    }

}
