package com.jalmelia.libs.appy.fragment.base

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import androidx.annotation.CallSuper
import androidx.annotation.ColorRes
import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.application.AbsAdjustProvider
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.application.AbsLibsProvider
import com.jalmelia.libs.appy.application.CrashlyticsProvider
import com.jalmelia.libs.appy.application.OutbrainProvider
import com.jalmelia.libs.appy.fragment.host.FragmentHost
import com.jalmelia.libs.appy.helper.ConnectivityHelper
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.utils.LoadingStatusManager
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.wavy.AudioHelper

/**
 * Base Fragment.
 */
abstract class AbsFragment : Fragment(), LoadingStatusManager, Loggable {

    var isInMultiPaneFragment: Boolean? = null
    var isMultiPaneSecondaryFragment: Boolean? = null
    var isNested: Boolean? = null
    var isTabFragment: Boolean? = null
    var isNonGridFragment: Boolean? = null
    var isReallyVisible = false
    protected var fragmentHost: FragmentHost? = null
        private set
    val fragmentLoadingStatus = MutableLiveData<Status>()

    // loading and error layout customization.
    open var enableLoadingViews = true
    var errorAndLoadingGravity = Gravity.CENTER

    //
    // ANDROID LIFECYCLE
    //

    init {
        // immediately set the loading status to LOADING
        fragmentLoadingStatus.value = Status.LOADING
    }

    override val loadingManagerLifeCycleOwner: AbsFragment
        get() = this

    override fun getLoadingStatus(): MutableLiveData<Status> {
        return fragmentLoadingStatus
    }

    override fun enableLoadingViews(value: Boolean) {
        this.enableLoadingViews = value
    }

    override fun updateLoadingStatus(status: Status) {
        clockLastRefreshTime()
        // postValue lets subclasses report status from a background thread. The refresh time is
        // clocked right away, before the value reaches observers.
        fragmentLoadingStatus.postValue(status)
    }

    @ColorRes
    open fun getBackgroundColorResId(): Int? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onRestoreRequests(savedInstanceState)
    }

    private var hasBeenVisible = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set background color according with subclass information
        context?.let { context ->
            val colorResId = getBackgroundColorResId()
            if (colorResId != null) {
                view.setBackgroundColor(ContextCompat.getColor(context, colorResId))
            }
        }

        // get the layout, use it to customize loading and error screens
        if (view is ConstraintLayout) {
            rootView = view
            prepareLoadingAndErrorView()
            bindLoadingAndErrorViewToStatus()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A context that is not a FragmentHost leaves the host null, and every host call below
        // then becomes a no-op.
        fragmentHost = context as? FragmentHost
    }

    override fun onDetach() {
        super.onDetach()

        fragmentHost = null
    }

    override fun onResume() {
        super.onResume()

        // notifies fragment is visible if necessary
        if (isNested != true && userVisibleHint && !isHidden) {
            onRealVisibilityChanged(true)
        }
    }

    override fun onPause() {
        super.onPause()

        // notifies fragment is hidden if necessary
        if (isNested != true && isReallyVisible) {
            onRealVisibilityChanged(false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveRequests(outState)
    }

    private val lifecycleObservers = ArrayList<LifecycleObserver>()

    override fun onDestroy() {
        super.onDestroy()

        // clean up lifecycleObservers
        lifecycleObservers.forEach { lifecycle.removeObserver(it) }
        lifecycleObservers.clear()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Nested fragments ignore the pager hint, so visibility for them must be driven by
        // onRealVisibilityChanged directly.
        if (isNested == true) {
            return
        }
        // notifies fragment visibility status
        when {
            // Acts only on a real change, so repeated hints with the same value send no duplicate
            // notifications.
            isVisibleToUser && !isReallyVisible -> onRealVisibilityChanged(true)
            !isVisibleToUser && isReallyVisible -> onRealVisibilityChanged(false)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isNested == true) {
            return
        }

        // notifies fragment visibility status
        when {
            hidden && isReallyVisible -> onRealVisibilityChanged(false)
            !hidden && !isReallyVisible -> onRealVisibilityChanged(true)
        }
    }

    //
    // FULL SCREEN REQUESTING
    //

    /**
     * Should this fragment use full screen mode?
     */
    private var isFullScreen: Boolean = false

    /**
     * Requests full screen mode.
     */
    open fun enterFragmentFullScreen() {
        isFullScreen = true
        // The flag is set even when no host is attached, so isFragmentInFullScreen reports the
        // request rather than the host's actual state.
        fragmentHost?.onRequestFullScreenOn(this)
    }

    /**
     * Canceling full screen mode request.
     */
    open fun exitFragmentFullScreen() {
        isFullScreen = false
        fragmentHost?.onRequestFullScreenOff(this)
    }

    /**
     * Returns if Fragment is in FSM.
     */
    fun isFragmentInFullScreen(): Boolean {
        return isFullScreen
    }

    val isFragmentInFullScreen: Boolean
        @JvmName("isFragmentInFullScreenValue") get() = isFragmentInFullScreen()

    /**
     * Checks if the host is currently at home.
     *
     * @return True if the host is in home.
     */
    fun isInHome(): Boolean {
        // False when there is no host.
        return fragmentHost?.isHostInHome() == true
    }

    /**
     * Register this fragment to have a [lifecycleObserver] be handled by this [lifecycle].
     *
     * @param lifecycleObserver LifecycleObserver that is added to the fragment's lifecycle.
     */
    protected fun registerFragmentLifecycleObserver(lifecycleObserver: LifecycleObserver) {
        lifecycle.addObserver(lifecycleObserver)
        lifecycleObservers.add(lifecycleObserver)
    }

    //
    // FRAGMENT LIFECYCLE HELPER
    //

    /**
     * Actually handle the visibility changes.
     */
    @CallSuper
    open fun onRealVisibilityChanged(isVisible: Boolean) {
        // Overrides must call super, because this flag is the only guard that prevents duplicate
        // notifications.
        isReallyVisible = isVisible

        if (isVisible) {
            notifyFragmentVisible()
            // A refresh is only attempted when the fragment becomes visible; becoming hidden never
            // refreshes.
            refreshIfNeeded()
        } else {
            notifyFragmentHidden()
        }
    }

    /**
     * Set last refresh time (current time) to manage refresh interval.
     */
    private fun clockLastRefreshTime() {
        lastRefreshTime = System.currentTimeMillis()
    }

    private fun notifyFirstFragmentVisible() {
        fragmentHost?.onFragmentFirstVisible(this)
    }

    /**
     * Notify Fragment is visible.
     */
    private fun notifyFragmentVisible() {
        // track screen as visible
        AudioHelper.notifyScreenIsVisible(this)

        fragmentHost?.onFragmentVisible(this)

        // check if it's the first time this fragment is visible
        if (!hasBeenVisible) {
            hasBeenVisible = true
            // notify the host
            notifyFirstFragmentVisible()
        }
    }

    /**
     * Notify Fragment is hidden.
     */
    private fun notifyFragmentHidden() {
        fragmentHost?.onFragmentHidden(this)
    }

    //
    // REFRESH
    //

    /**
     * Eventually refresh this Fragment with [refreshImpl]
     */
    private fun refreshIfNeeded() {
        if (mustRefresh()) {
            refreshImpl()
        }
    }

    /**
     * Refresh the data this Fragment displays.
     */
    open fun refreshImpl() {
        // to be overridden by subclasses
    }

    /**
     * Checks wether Fragment must be refreshed, if:
     * - device has connection
     * - [lastRefreshTime] has passed at least 10 minutes since last update or status is [fragmentLoadingStatus.value] = [Status.ERROR_CAN_RETRY].
     */
    private fun mustRefresh(): Boolean {
        // Without a context (not attached) this always answers false, so no refresh happens while
        // detached.
        context?.let {
            if (ConnectivityHelper.isConnected(it) &&
                    (fragmentLoadingStatus.value == Status.ERROR_CAN_RETRY ||
                            System.currentTimeMillis() - lastRefreshTime!! > REFRESH_INTERVAL)) {
                return true
            }
        }
        return false
    }


    //
    //region LOADING & ERROR UI CONTROL
    /**
     * High level loading and error.
     */
    private var loadingLayout: View? = null
    private var errorLayout: View? = null
    private var rootView: ConstraintLayout? = null

    /**
     * Layout params for loading and error views.
     */
    private var loadingLayoutParams: ViewGroup.LayoutParams? = null
    private var errorLayoutParams: ViewGroup.LayoutParams? = null

    /**
     * Reference to retry button in error layout.
     */
    private var retryAfterErrorButton: Button? = null

    /**
     * Inflate loading and error layouts, and set click listeners.
     */
    private fun prepareLoadingAndErrorView() {
        // cancel if feature is disabled
        if (!enableLoadingViews) {
            return
        }

        // Inflating with a null parent drops the layout's own root params, which is why explicit
        // params are built below.
        loadingLayout = layoutInflater.inflate(R.layout.loading_layout, null)
        errorLayout = layoutInflater.inflate(R.layout.error_layout, null)

        // TOP gravity wraps content and pads the loading view 30dp from the top. Any other gravity
        // makes both layouts fill the root.
        if (errorAndLoadingGravity == Gravity.TOP) {
            loadingLayoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                loadingLayout?.let {
                    val pixelsInDp = DimensionHelper.getPixelFromDp(it.context, 30.toFloat())
                    it.setPadding(it.paddingLeft, pixelsInDp, it.paddingRight, it.paddingBottom)
                }
            }
            errorLayoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        } else {
            loadingLayoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            errorLayoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }

        retryAfterErrorButton = errorLayout?.findViewById<Button>(R.id.retryBtn)
        // Retry goes through the same checks as becoming visible, so it does nothing while
        // offline. Because ERROR_CAN_RETRY always passes the time check, it refreshes whenever
        // there is a connection.
        retryAfterErrorButton?.setOnClickListener { refreshIfNeeded() }
    }

    /**
     * Observe status changes to react according with them.
     */
    override fun bindLoadingAndErrorViewToStatus() {
        // cancel if feature is disabled
        if (!enableLoadingViews) {
            return
        }

        // Observing with the fragment as owner keeps this binding until the fragment is destroyed,
        // not just until its view is.
        fragmentLoadingStatus.observe(this, Observer { status ->
            status?.let {
                when (it) {
                    Status.LOADING -> {
                        hideError()
                        showLoading()
                    }
                    Status.SUCCESS -> {
                        hideLoading()
                        showContent()
                    }
                    Status.ERROR_CAN_RETRY -> {
                        hideLoading()
                        showError(true)
                    }
                    Status.ERROR_BLOCKING -> {
                        hideLoading()
                        showError(false)
                    }
                }
            }
        })
    }

    /**
     * Show loading layout.
     */
    override fun showLoading() {
        // cancel if feature is disabled
        if (!enableLoadingViews) {
            return
        }

        // A view that already has a parent cannot be added again, so it is removed first. This
        // also keeps repeated LOADING updates from stacking copies.
        rootView?.removeView(loadingLayout)
        rootView?.addView(loadingLayout, loadingLayoutParams)
    }

    /**
     * Hide loading layout.
     */
    override fun hideLoading() {
        // cancel if feature is disabled
        if (!enableLoadingViews) {
            return
        }

        rootView?.removeView(loadingLayout)
    }

    /**
     * Show error layout.
     */
    override fun showError(enableRetry: Boolean) {
        // cancel if feature is disabled
        if (!enableLoadingViews) {
            return
        }

        // Same remove-then-add as showLoading, so repeated errors show a single error layout.
        rootView?.removeView(errorLayout)
        rootView?.addView(errorLayout, errorLayoutParams)

        retryAfterErrorButton?.apply {
            if (enableRetry) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Hide error layout.
     */
    override fun hideError() {
        // cancel if feature is disabled
        if (!enableLoadingViews) {
            return
        }

        rootView?.removeView(errorLayout)
    }
    //endregion

    //
    // APP BAR
    //

    /**
     * Get title of this fragment.
     */
    open fun getTitle(): String? {
        return null
    }

    /**
     * Requests the updating of the app bar.
     *
     * @param title the title if we want to display it
     * @param isLight whether the light app bar style is requested
     */
    @UiThread
    fun requestActionBarUpdate(title: String?, isLight: Boolean) {
        fragmentHost?.onRequestActionBarUpdate(title, isLight)
    }

    /**
     * Checks whether this Fragment is in an [active state]:
     * - is attached to an [Activity]
     * - is not detached
     * - is not being removed
     * - its activity is not finishing
     */
    fun isInActiveState(): Boolean {
        val activity = activity
        // The activity is read once, so the null check and the isFinishing check apply to the same
        // instance.
        if (activity == null || isDetached || isRemoving) {
            return false
        }
        if (activity.isFinishing) {
            return false
        }
        return true
    }

    /**
     * Checks whether a dialog can be displayed; it cannot:
     * - if the Fragment is [not in Active State]
     * - if the activity still has savedInstance
     */
    protected fun canShowDialog(): Boolean {
        if (!isInActiveState()) {
            return false
        }

        (activity as? AbsActivity)?.apply {
            // A non-AbsActivity host skips this check, so only the active-state check applies.
            if (hasSavedInstanceState()) {
                return false
            }
        }

        return true
    }

    //
    // MISC UTILS
    //

    private fun saveRequests(outState: Bundle) {
        // Null flags are skipped, so after restore they read back as false rather than null.
        isInMultiPaneFragment?.let {
            outState.putBoolean(IS_IN_MULTI_PANE, it)
        }

        isMultiPaneSecondaryFragment?.let {
            outState.putBoolean(IS_MULTI_PANE_SECONDARY, it)
        }

        isNested?.let {
            outState.putBoolean(IS_NESTED, it)
        }

        isTabFragment?.let {
            outState.putBoolean(IS_IN_TAB, it)
        }

        isNonGridFragment?.let {
            outState.putBoolean(IS_NON_GRID, it)
        }

        lastRefreshTime?.let {
            outState.putLong(LAST_REFRESH_TIME, it)
        }
    }

    /**
     * Runs in onCreate. A flag already set before that, for example by whoever created the
     * fragment, wins over the saved state. With a bundle, a flag that was never saved reads back
     * as false; without a bundle it stays null.
     */
    private fun onRestoreRequests(savedInstanceState: Bundle?) {
        if (isInMultiPaneFragment == null) {
            isInMultiPaneFragment = savedInstanceState?.getBoolean(IS_IN_MULTI_PANE)
        }

        if (isMultiPaneSecondaryFragment == null) {
            isMultiPaneSecondaryFragment = savedInstanceState?.getBoolean(IS_MULTI_PANE_SECONDARY)
        }

        if (isNested == null) {
            isNested = savedInstanceState?.getBoolean(IS_NESTED)
        }

        if (isTabFragment == null) {
            isTabFragment = savedInstanceState?.getBoolean(IS_IN_TAB)
        }

        if (isNonGridFragment == null) {
            isNonGridFragment = savedInstanceState?.getBoolean(IS_NON_GRID)
        }

        if (lastRefreshTime == null) {
            lastRefreshTime = savedInstanceState?.getLong(LAST_REFRESH_TIME)
        }
    }

    //
    // providers
    //

    protected val configProvider: AbsConfigProvider =
            AbsApplication.getAppInstance().configProvider
    protected val adjustProvider: AbsAdjustProvider =
            AbsApplication.getAppInstance().adjustProvider
    protected val libsProvider: AbsLibsProvider =
            AbsApplication.getAppInstance().libsProvider
    protected val crashlyticsProvider: CrashlyticsProvider =
            AbsApplication.getAppInstance().crashlyticsProvider
    protected val outbrainProvider: OutbrainProvider =
            AbsApplication.getAppInstance().outbrainProvider

    /**
     * Last time the loading status of this fragment was updated.
     */
    private var lastRefreshTime: Long? = 0

    companion object {

        private const val IS_IN_MULTI_PANE = "is_in_multi_pane"
        private const val IS_MULTI_PANE_SECONDARY = "is_mp_secondary"
        private const val IS_NESTED = "is_nested"
        private const val IS_IN_TAB = "is_in_tab"
        /**
         * Keys for the flags and refresh time that saveRequests writes and onRestoreRequests reads
         * back; they must stay stable across process recreation.
         */
        private const val IS_NON_GRID = "is_non_grid"
        private const val LAST_REFRESH_TIME = "last_refresh_time"

        //refresh interval set to 10 minutes
        private const val REFRESH_INTERVAL: Long = 600000
    }
}
