/*
 * Builds a settings screen as a list of row wrappers and turns row taps into actions.
 * onViewCreated fills the adapter once with the rows from createWrappersImpl, then reports a
 * successful load. Link rows carry an Intent whose action string is the key that the click
 * listener from getRecyclerEventsListener switches on, while application rows carry a package
 * name. The API environment dialog saves the chosen environment and then restarts the app.
 * createWrappersImpl and the listener read recyclerView.context, so they need the lateinit
 * recyclerView to be assigned before they run.
 */
package com.jalmelia.libs.appy.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.features.ui.TestFeaturesActivity
import com.jalmelia.libs.appy.fragment.base.AbsFragment
import com.jalmelia.libs.appy.fragment.base.WrapperAdapterListFragment
import com.jalmelia.libs.appy.helper.EmailHelper
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.helper.ShareHelper
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.recycler.CustomSpanSizeLookup
import com.jalmelia.libs.appy.recycler.adapter.WrapperAdapter
import com.jalmelia.libs.appy.recycler.holder.SettingsApplicationHolder
import com.jalmelia.libs.appy.recycler.holder.SettingsLinkHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.SettingsApplicationWrapper
import com.jalmelia.libs.appy.recycler.wrapper.SettingsHeaderWrapper
import com.jalmelia.libs.appy.recycler.wrapper.SettingsLinkWrapper
import com.jalmelia.libs.appy.recycler.wrapper.SettingsPushAlertWrapper
import com.jalmelia.libs.appy.recycler.wrapper.SettingsSimpleInfoWrapper
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.vo.Status

import java.util.ArrayList
import java.util.Locale

/**
 * Fills the WrapperAdapterListFragment contract with lateinit fields, so reading any of them
 * before it is assigned throws UninitializedPropertyAccessException.
 */
class SettingsFragment : AbsFragment(), WrapperAdapterListFragment<Any?> {
    override lateinit var inflater: LayoutInflater
    override lateinit var recyclerViewContainer: View
    override lateinit var recyclerView: RecyclerView
    override lateinit var swipeRefreshLayout: SwipeRefreshLayout
    override lateinit var wrapperAdapter: WrapperAdapter<Any?>
    override lateinit var gridLayoutManager: GridLayoutManager
    override lateinit var customSpanSizeCustomizer: CustomSpanSizeLookup

    companion object {
        fun newInstance(): SettingsFragment =
            SettingsFragment()

        /**
         * Each action string is set as the Intent action of a link row in createWrappersImpl and
         * matched again in the click listener, so rows and handlers stay linked as long as both
         * places use these constants and the values stay distinct.
         */
        const val CONTACT_ACTION = "contactAction"
        const val RECOMMENDING_ACTION = "recommendAction"
        const val OPEN_STORE_ACTION = "openStoreAction"
        const val OPEN_ENVIRONMENT_API_ACTION = "envApiAction"
        const val OPEN_LEGALS_ACTION = "openLegalsAction"
        const val START_FEATURE_TEST_ACTIVITY = "featuresActivity"
        const val SHOW_PRIVACY_ACTION = "show_privacy"
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Sets the action bar title to the settings label before the list view is built.
        requestActionBarUpdate(getString(R.string.menu_settings), true)
        // Both AbsFragment and the interface supply onCreateView, so the call names the interface
        // version, which builds the list view.
        return super<WrapperAdapterListFragment>.onCreateView(
            layoutInflater,
            container,
            savedInstanceState
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces every row with the list from createWrappersImpl(null), whose argument is
        // ignored, then redraws the whole list.
        recyclerView.adapter.let {
            (it as WrapperAdapter<Any>).setWrappers(createWrappersImpl(null) as List<AbsWrapper<Any>>)
            recyclerView.adapter?.notifyDataSetChanged()
        }
        // The rows are built synchronously from resources and config, so the screen goes straight
        // to SUCCESS with no loading step.
        updateLoadingStatus(Status.SUCCESS)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Each parent gets its own configuration callback; the interface version takes no
        // argument.
        super<AbsFragment>.onConfigurationChanged(newConfig)
        super<WrapperAdapterListFragment>.onConfigurationChanged()
    }

    /**
     * Rows appear in the order they are added: notifications, about links, other applications,
     * more info, then the optional developer rows.
     */
    override fun createWrappersImpl(data: Any?): List<AbsWrapper<*>> {
        val wrappers = ArrayList<AbsWrapper<*>>()

        // Header
        wrappers.add(
            SettingsHeaderWrapper(
                resources.getString(R.string.settings_notifications).uppercase(
                    Locale.getDefault()
                )
            )
        )

        // Notifications toggle
        wrappers.add(SettingsPushAlertWrapper(resources.getString(R.string.settings_alert)))

        // Header
        wrappers.add(
            SettingsHeaderWrapper(
                resources.getString(R.string.settings_about).uppercase(
                    Locale.getDefault()
                )
            )
        )

        // Contact
        wrappers.add(SettingsLinkWrapper(
            Intent(CONTACT_ACTION).apply {
                // Each link row carries its label in the "businessObjectExtra" extra and its
                // behaviour in the Intent action.
                putExtra(
                    "businessObjectExtra",
                    resources.getString(R.string.settings_contact)
                )
            }
        ))

        // Legal
        wrappers.add(SettingsLinkWrapper(
            Intent(OPEN_LEGALS_ACTION).apply {
                putExtra(
                    "businessObjectExtra",
                    resources.getString(R.string.settings_legals)
                )
            }
        ))

        // Privacy
        wrappers.add(SettingsLinkWrapper(
            Intent(SHOW_PRIVACY_ACTION).apply {
                putExtra(
                    "businessObjectExtra",
                    resources.getString(R.string.settings_privacy)
                )
            }
        ))

        // Recommend
        wrappers.add(SettingsLinkWrapper(
            Intent(RECOMMENDING_ACTION).apply {
                putExtra(
                    "businessObjectExtra",
                    resources.getString(R.string.settings_recommend)
                )
            }
        ))

        // Rating
        wrappers.add(SettingsLinkWrapper(
            Intent(OPEN_STORE_ACTION).apply {
                putExtra(
                    "businessObjectExtra",
                    resources.getString(R.string.settings_rating)
                )
            }
        ))

        // Applications
        wrappers.add(
            SettingsHeaderWrapper(
                resources.getString(R.string.settings_applications).uppercase(
                    Locale.getDefault()
                )
            )
        )

        // Brands
        for (brand in configProvider.brandsAsPackageNames) {
            // Skips the running app's own package, so the list shows only the other brands; with
            // brands a, b, c and appPackageStr b, the rows are a and c. A package listed twice
            // would give two rows.
            if (brand != configProvider.appPackageStr) {
                wrappers.add(SettingsApplicationWrapper(brand))
            }
        }

        // More info
        wrappers.add(
            SettingsHeaderWrapper(
                resources.getString(R.string.settings_more_info).uppercase(
                    Locale.getDefault()
                )
            )
        )

        // Version
        wrappers.add(SettingsSimpleInfoWrapper(
                resources.getString(
                    R.string.settings_version,
                    AbsApplication.getAppInstance().configProvider.appVersionName
                )
            ))

        // Build
        wrappers.add(SettingsSimpleInfoWrapper(
                resources.getString(R.string.settings_build, AbsApplication.getAppInstance().configProvider.appVersionCode)
            ))

        // Custom API switch
        if (configProvider.isApiEnvSwitchEnabled(recyclerView.context)) {
            // The label shows the saved environment in parentheses, falling back to "Production"
            // when none is saved, e.g. "<label> (Production)".
            wrappers.add(SettingsLinkWrapper(
                Intent(OPEN_ENVIRONMENT_API_ACTION).apply {
                    putExtra(
                        "businessObjectExtra",
                        resources.getString(R.string.settings_environment_api) + " (" + PreferencesHelper.getApiEnvironment(
                            recyclerView.context,
                            "Production"
                        ) + ")"
                    )
                }
            ))
        }

        // Custom Features Activity provider
        if (configProvider.isTestFeaturesProviderEnabled(recyclerView.context)) {
            // Added only when the config provider enables test features for this context; its
            // label is a fixed string rather than a resource.
            wrappers.add(SettingsLinkWrapper(
                Intent(START_FEATURE_TEST_ACTIVITY).apply {
                    putExtra(
                        "businessObjectExtra",
                        "Activation/Désactivation des fonctionnalités"
                    )
                }
            ))
        }

        // The list is rebuilt in full on every call and holds no state between calls.
        return wrappers
    }

    override fun getRecyclerEventsListener(): RecyclerEventListener =
        object : RecyclerEventListener {
            // Chooses the behaviour by the type of holder that reported the tap; taps from any
            // other holder type are ignored.
            override fun onRecyclerItemClick(
                caller: Any,
                obj: Any,
                extras: Bundle?
            ) {
                if (caller is SettingsApplicationHolder) {
                    // For application rows the payload is the target package name; a payload of
                    // another type would throw ClassCastException here.
                    val packageName = obj as String

                    // Tries the app-specific URL first. If no installed activity can handle it,
                    // the catch opens the store URL for the same package.
                    try {
                        context?.startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    configProvider.getIntentApplicationUrl(packageName)
                                )
                            )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        Log.e(logTag(), "activity not found ", anfe)
                        context?.startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    configProvider.getStoreApplicationUrl(packageName)
                                )
                            )
                        )
                    }
                } else if (caller is SettingsLinkHolder) {
                    // Switches on the action set in createWrappersImpl; an action with no branch
                    // here does nothing.
                    when ((obj as Intent).action) {
                        OPEN_ENVIRONMENT_API_ACTION -> {
                            showApiEnvironmentDialog()
                        }

                        CONTACT_ACTION -> {
                            // Needs a host activity to launch the e-mail chooser; when the
                            // fragment is detached, the tap is ignored.
                            activity?.let {
                                EmailHelper.startSendCompleteEmailIntentChooser(it)
                            }

                        }

                        OPEN_STORE_ACTION -> {
                            // Uses the same app URL, then store URL, fallback as application rows,
                            // but for this app's own package, so the user can rate it.
                            val brandPackage = configProvider.appPackageStr
                            try {
                                recyclerView.context?.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW, Uri.parse(
                                            configProvider.getIntentApplicationUrl(
                                                brandPackage
                                            )
                                        )
                                    )
                                )
                            } catch (anfe: ActivityNotFoundException) {
                                Log.e(logTag(), "activity not found ", anfe)
                                recyclerView.context?.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW, Uri.parse(
                                            configProvider.getStoreApplicationUrl(
                                                brandPackage
                                            )
                                        )
                                    )
                                )
                            }
                        }

                        OPEN_LEGALS_ACTION -> {
                            // Opens the legal-notice URL from resources in Custom Tabs.
                            UrlHelper.openUrlInCustomTabs(
                                recyclerView.context, resources.getString(
                                    R.string.settings_mention_legal_url
                                )
                            )
                        }

                        SHOW_PRIVACY_ACTION -> {
                            (activity as? AbsActivity)?.let {
                                // Runs only when the host is an AbsActivity. Any Throwable is
                                // caught and logged, so a failure to open the privacy screen does
                                // not crash the settings screen.
                                try {
                                    it.startPrivacyActivityForResult(true)
                                } catch (e: Throwable) {
                                    Log.e(
                                        logTag(),
                                        "Failed to show privacy screen : ",
                                        e
                                    )
                                }
                            }
                        }

                        RECOMMENDING_ACTION -> {
                            // The chooser gets a title, a subject built from the app name, and a
                            // body built from the app name and the share link.
                            ShareHelper.startShareTextIntentChooser(
                                recyclerView.context,
                                getString(R.string.share_application_title),
                                getString(
                                    R.string.share_application_subject,
                                    getString(R.string.app_name)
                                ),
                                getString(
                                    R.string.share_application_text,
                                    getString(R.string.app_name),
                                    getString(R.string.share_smartlink)
                                )
                            )
                        }

                        START_FEATURE_TEST_ACTIVITY -> {
                            // Starts the feature toggle screen only while a context is available.
                            context?.let {
                                TestFeaturesActivity.start(it)
                            }
                        }
                    }
                }
            }
        }


    /**
     * Sets a fixed default background colour for this screen.
     */
    override fun getBackgroundColorResId(): Int? = R.color.background_color_default

    /**
     * Show Api environment choice
     */
    private fun showApiEnvironmentDialog() {
        // Builds a single-choice dialog listing every environment in AbsConfigProvider.API_ENVS.
        val builder: AlertDialog.Builder = AlertDialog.Builder(recyclerView.context)
        builder.setTitle(R.string.settings_environment_api_dialog_title)
        // Uses "Production" as the default here too, matching the row label built in
        // createWrappersImpl.
        val currentApiEnv: String = PreferencesHelper.getApiEnvironment(
            recyclerView.context,
            "Production"
        )
        val arrayAdapter = ArrayAdapter<String>(
            recyclerView.context!!,
            android.R.layout.select_dialog_singlechoice
        )
        // Stays at -1, which leaves no item checked, when the saved value matches no entry. If the
        // saved value equals API_ENVS[1], index becomes 1 and the second item is checked.
        var index = -1
        for (i in AbsConfigProvider.API_ENVS.indices) {
            val s = AbsConfigProvider.API_ENVS[i]
            arrayAdapter.add(s)
            if (currentApiEnv == s) {
                index = i
            }
        }
        // Cancel only closes the dialog and leaves the saved environment unchanged.
        builder.setNegativeButton(android.R.string.cancel) { dialog, which ->
            dialog.dismiss()
        }
        // Picking any item, even the one already checked, dismisses the dialog, saves the choice
        // and restarts the app.
        builder.setSingleChoiceItems(arrayAdapter, index) { dialog, which ->
            dialog.dismiss()
            // The choice is saved before killApp runs, so the restarted process reads the new
            // environment; reversing the order would lose the selection.
            PreferencesHelper.saveApiEnvironment(
                recyclerView.context,
                arrayAdapter.getItem(which)!!
            )
            // Restart the app so the newly selected environment is used
            AbsApplication.killApp(recyclerView.context, true)
        }
        // The dialog is not tied to fragment state, so a configuration change that recreates the
        // fragment can dismiss it.
        builder.show()
    }

}
