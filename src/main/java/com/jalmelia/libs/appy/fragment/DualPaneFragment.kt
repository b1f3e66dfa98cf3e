/*
 * Shows two child screens side by side, built from a menu item that has exactly two sub items.
 * newInstance stores the item in the arguments. onCreateView reads it back, checks the sub items,
 * and builds one child fragment per pane through FragmentFactory. It then places the children into
 * the two pane containers with transactions on the activity's fragment manager. After creation,
 * visibility changes are passed down to both children, and configuration changes move the vertical
 * guideline to a new split ratio.
 */
package com.jalmelia.libs.appy.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.fragment.base.AbsFragment
import com.jalmelia.libs.appy.fragment.factory.FragmentFactory
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.model.config.MenuItem

class DualPaneFragment : AbsFragment() {
    override fun getTitle(): String? {
        // The safe cast makes the title null when the argument is missing or holds another type.
        return (arguments?.getSerializable("menu_item") as? MenuItem)?.homeTitle
    }

    companion object {
        /**
         * Stores the item under "menu_item", the key that getTitle and onCreateView read back, so
         * fragments built without this method fail in onCreateView.
         */
        fun newInstance(multiPaneMenuItem: MenuItem): DualPaneFragment {
            return DualPaneFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("menu_item", multiPaneMenuItem)
                }
            }
        }
    }

    /**
     * Both are set only by createFragments and stay null if there is no activity or the factory
     * returns something that is not an AbsFragment.
     */
    private var firstFragment: AbsFragment? = null
    private var secondFragment: AbsFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val root = inflater.inflate(R.layout.fragment_dual_pane, container, false)

        val menuItem: MenuItem? = arguments?.getSerializable("menu_item") as MenuItem?
        var firstPaneMenuItem: MenuItem? = null
        var secondPaneMenuItem: MenuItem? = null
        val childItems = menuItem?.subItems
        // A dual pane item must have exactly two sub items, one per pane
        if (menuItem != null && childItems != null && childItems.size == 2) {
            firstPaneMenuItem = childItems[0]
            secondPaneMenuItem = childItems[1]
        }

        // For example, an item with three sub items skips the assignment above and leaves both
        // panes null, so it ends here.
        if (firstPaneMenuItem == null || secondPaneMenuItem == null) {
            throw IllegalArgumentException("Invalid dual pane item!")
        }

        createFragments(firstPaneMenuItem, secondPaneMenuItem)
        applyFragmentsToLayout()

        // Success is reported as soon as the transactions are queued, without waiting for the
        // children to load.
        updateLoadingStatus(Status.SUCCESS)

        return root
    }

    /**
     * Both children follow the host's visibility, the second pane before the first.
     */
    override fun onRealVisibilityChanged(isNowVisible: Boolean) {
        super.onRealVisibilityChanged(isNowVisible)
        secondFragment?.onRealVisibilityChanged(isNowVisible)
        firstFragment?.onRealVisibilityChanged(isNowVisible)
    }

    /**
     * Only the second pane gets isMultiPaneSecondaryFragment. Both are marked nested and part of a
     * multi-pane layout.
     */
    private fun createFragments(primary: MenuItem?, secondary: MenuItem?) {
        activity?.let {
            if (primary != null) {
                val fragment = FragmentFactory.createFragmentFromMenuItem(it, primary)
                if (fragment is AbsFragment) {
                    fragment.isInMultiPaneFragment = true
                    fragment.isNested = true
                    firstFragment = fragment
                }
            }

            if (secondary != null) {
                val fragment = FragmentFactory.createFragmentFromMenuItem(it, secondary)
                if (fragment is AbsFragment) {
                    fragment.isInMultiPaneFragment = true
                    fragment.isMultiPaneSecondaryFragment = true
                    fragment.isNested = true
                    secondFragment = fragment
                }
            }
        }
    }

    private fun applyFragmentsToLayout() {
        // A commit after the state is saved throws IllegalStateException, so the panes stay
        // unattached in that case.
        if (isStateSaved) {
            return
        }

        // The replace uses the activity's fragment manager, not this fragment's child manager, and
        // commit runs asynchronously.
        activity?.let {
            firstFragment?.let { current ->
                it.supportFragmentManager.beginTransaction()
                    .replace(R.id.dualPaneFirstFragment, current)
                    .commit()
            }

            secondFragment?.let { current ->
                it.supportFragmentManager.beginTransaction()
                    .replace(R.id.dualPaneSecondFragment, current)
                    .commit()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Returns early if the view is not created yet or the layout has no guideline.
        val root = view ?: return
        val guideline = root.findViewById<Guideline?>(R.id.dualPaneVerticalGuideline) ?: return
        val params = guideline.layoutParams as ConstraintLayout.LayoutParams
        params.guidePercent = configProvider.getDualPaneSplitRatio(root.context)
        // Assigning the params back applies the new guidePercent to the layout.
        guideline.layoutParams = params

    }
}
