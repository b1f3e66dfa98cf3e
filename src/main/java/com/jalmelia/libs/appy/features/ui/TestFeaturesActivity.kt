/*
 * Lists every test feature as a switch. The screen observes TestFeatureProvider's feature/value
 * pairs and rebuilds the list on each emission. It starts a fetch of those pairs on the IO
 * dispatcher and writes each switch change back on the IO dispatcher.
 */
package com.jalmelia.libs.appy.features.ui

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.common.screenIntent
import com.jalmelia.libs.appy.features.provider.TestFeatureProvider
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Debug screen: every feature of TestFeatureProvider with a switch holding its test value.
 */
class TestFeaturesActivity : AbsActivity() {

    private lateinit var featureList: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_features)
        AppActionBarHelper.setCustomSupportToolbar(this)
        AppActionBarHelper.showCustomToolbarBackButton(this, AppActionBarHelper.ToolbarBackButtonStyle.BACK, android.graphics.Color.WHITE)
        AppActionBarHelper.setCustomToolbarTitle(this, getString(R.string.test_features_title), null)
        featureList = findViewById<LinearLayout>(R.id.testFeaturesList)!!

        TestFeatureProvider.featureValuePairs.observe(this, Observer { pairs ->
            featureList.removeAllViews()
            // Each emission clears the list first, so switches are not duplicated; a null list
            // leaves it empty.
            pairs?.forEach { (feature, value) ->
                featureList.addView(SwitchCompat(this).apply {
                    text = feature.description
                    // The checked state is set before the listener is attached, so building the
                    // switch does not write the value back.
                    isChecked = value
                    setOnCheckedChangeListener { _, isChecked ->
                        lifecycleScope.launch(Dispatchers.IO) { TestFeatureProvider.updateTestValue(feature, isChecked) }
                    }
                })
            }
        })
        // The fetch runs off the main thread; the switches appear only when featureValuePairs
        // emits.
        lifecycleScope.launch(Dispatchers.IO) { TestFeatureProvider.fetchFeatureValuePairs() }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(context.screenIntent(TestFeaturesActivity::class.java))
        }
    }
}
