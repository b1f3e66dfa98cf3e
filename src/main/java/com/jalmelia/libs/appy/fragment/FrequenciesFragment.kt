/*
 * Shows Frequency items as markers on a Google map, focuses on the one nearest the user, and lets
 * the user search a place by name to move the camera. Data arrives through updateUiFromData and
 * the map arrives separately through onMapReady. Both paths call updateViews, which returns early
 * until the map and a context exist. A search geocodes on a background coroutine, records any
 * failure in searchException, then returns to the main thread to move the map or show an alert.
 * userMarker and closestDistance keep the nearest marker across calls.
 */
package com.jalmelia.libs.appy.fragment

import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.fragment.base.AbsResourceFragment
import com.jalmelia.libs.appy.helper.AlertDialogHelper
import com.jalmelia.libs.appy.helper.LocationHelper
import com.jalmelia.libs.appy.helper.MapHelper
import com.jalmelia.libs.appy.viewmodel.AbsResourceViewModel
import com.jalmelia.libs.appy.viewmodel.FrequenciesViewModel
import com.jalmelia.libs.itineris.model.Frequency
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FrequenciesFragment : AbsResourceFragment<List<Frequency>>(), OnMapReadyCallback, TextView.OnEditorActionListener {
    private var map: GoogleMap? = null
    private var frequencies: List<Frequency>? = null
    private var userMarker: Marker? = null
    /**
     * Distance from the reference location to userMarker. The 0.0 start is never compared against,
     * because the first marker is taken while userMarker is still null.
     */
    private var closestDistance = 0.0
    /**
     * Written by the background geocoding call and read afterwards on the main thread. A
     * successful lookup resets it to null so an earlier failure does not affect the next search.
     */
    private var searchException: Exception? = null
    /**
     * Reads the "title" put in the arguments by newInstance, or returns null when the fragment has
     * no arguments.
     */
    override fun getTitle(): String? =
        if (arguments != null) {
            requireArguments().getString("title")
        } else null

    override fun getResourceViewModelImpl(): AbsResourceViewModel<List<Frequency>>? {
        return ViewModelProviders.of(this).get(FrequenciesViewModel::class.java)
    }

    /**
     * Keeps the list so onMapReady can draw it if the map was not ready when the data came in.
     */
    override fun updateUiFromData(data: List<Frequency>) {
        super.updateUiFromData(data)
        frequencies = data
        updateViews(data)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.frequencies_map, container, false)
        setupViews(rootView)
        return rootView
    }

    /**
     * The info window adapter is set only when both the activity and the map exist. Frequencies
     * loaded before the map was ready are drawn here.
     */
    override fun onMapReady(map: GoogleMap?) {
        this.map = map
        val activity: Activity? = activity
        val currentMap = map
        if (activity != null && currentMap != null) {
            currentMap.setInfoWindowAdapter(FrequencyBaseInfoWindowAdapter(activity))
        }
        if (frequencies != null) {
            updateViews(frequencies!!)
        }
    }

    /**
     * Acts only on the IME search action with non-empty text and returns true to consume it. Any
     * other action returns false so the editor's default handling goes on.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val searchText = v?.text.toString()
        val activity: FragmentActivity? = activity
        if (activity != null && actionId == EditorInfo.IME_ACTION_SEARCH && "" != searchText) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v?.windowToken, 0)
            val geocoder = Geocoder(activity)
            // Geocoding blocks, so it runs on Dispatchers.Default. The scope is the activity's, so
            // the work is tied to the activity's lifecycle, not the fragment's.
            activity.lifecycleScope.launch(Dispatchers.Default) {
                var addresses = retrieveAddresses(geocoder, searchText)
                withContext(Dispatchers.Main) {
                    manageAddressesReturned(activity, addresses)
                }
            }
            return true
        }
        return false
    }

    @WorkerThread
    private fun retrieveAddresses(geocoder: Geocoder, searchText: String): List<Address>? {
        var addresses: List<Address>? = null
        try {
            // Asks for at most one match. If the call throws, addresses stays null and the
            // exception is kept for manageAddressesReturned.
            addresses = geocoder.getFromLocationName(searchText, 1)
            searchException = null
        } catch (exception: Exception) {
            searchException = exception
        }
        return addresses
    }

    private fun manageAddressesReturned(activity: Activity,
                                        addresses: List<Address>?) {
        // A stored exception is checked first. The message "grpc failed" gives the no-internet
        // alert and any other message gives service-unavailable. Otherwise a non-empty list moves
        // the map and a null or empty list shows place-not-found.
        if (searchException != null) {
            if ("grpc failed" == searchException!!.message) {
                internetNotAvailableErrorMessage(activity)
            } else {
                serviceNotAvailableErrorMessage(activity)
            }
        } else if (addresses != null && addresses.isNotEmpty()) {
            moveMapToFirstAddress(addresses)
        } else if (addresses == null || addresses.isEmpty()) {
            showPlaceNotFoundAlert(activity)
        } else {
            internetNotAvailableErrorMessage(activity)
        }
    }

    @UiThread
    private fun moveMapToFirstAddress(addresses: List<Address>?) {
        if (addresses != null && addresses.isNotEmpty()) {
            val address = addresses[0]
            // Only the first address is used, shown at defaultZoom (12).
            map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(address.latitude, address.longitude),
                defaultZoom.toFloat()))
        }
    }

    @UiThread
    private fun showPlaceNotFoundAlert(activity: Activity) {
        AlertDialogHelper.displayAlertWithPositiveButton(activity, R.string.frequency_place_not_found_title, R.string.frequency_place_not_found)
    }

    @UiThread
    private fun serviceNotAvailableErrorMessage(activity: Activity) {
        AlertDialogHelper.displayAlertWithPositiveButton(activity, R.string.frequency_service_unavailable_title, R.string.frequency_service_unavailable)
    }

    @UiThread
    private fun internetNotAvailableErrorMessage(activity: Activity) {
        AlertDialogHelper.displayAlertWithPositiveButton(activity, R.string.frequency_cannot_search_title,
            R.string.frequency_cannot_search)
    }

    private fun setupViews(rootView: View) {
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        mapFragment?.getMapAsync(this)
        val searchEditText = rootView.findViewById<EditText>(R.id.search)
        searchEditText?.setOnEditorActionListener(this)
        requestActionBarUpdate(getTitle(), true)
    }

    private fun updateViews(frequencies: List<Frequency?>) {
        var myLocation: Location?
        val context: Context? = context
        // Markers cannot be added until the map exists, and the location lookup needs a context.
        if (context == null || map == null) {
            return
        }
        myLocation = LocationHelper.getLastKnownLocation(context)
        // Fall back to Paris when no location is known
        if (myLocation == null) {
            // The provider name is only the PARIS_LOCATION label. The coordinates are set on the
            // next lines.
            myLocation = Location(PARIS_LOCATION)
            myLocation.latitude = parisLatitude
            myLocation.longitude = parisLongitude
        }
        // Each frequency adds a marker and competes to be the nearest one. The camera then centers
        // on the winner.
        for (f in frequencies) {
            manipulateFrequency(f, map, myLocation)
        }
        centerMapOnUserMarker()
    }

    private fun manipulateFrequency(f: Frequency?, map: GoogleMap?, myLocation: Location) {
        // The list element must not be null or these calls throw. A marker is added only when both
        // the town and the value are non-null.
        val city = f!!.getTownFrequency()
        val frequency = f!!.getValueFrequency()
        val latitude = f!!.getLatitude()
        val longitude = f!!.getLongitude()
        if (city != null && frequency != null) {
            val marker = map?.addMarker(MapHelper.buildMarker(city, frequency, latitude, longitude))
            val currentDistance = MapHelper.distanceToMarker(myLocation, marker)
            // Example: the first marker at distance 3.2 is taken because userMarker is null. A
            // later one at 1.5 replaces it, and one at 4.0 does not.
            if (userMarker == null || currentDistance < closestDistance) {
                closestDistance = currentDistance
                userMarker = marker
            }
        }
    }

    /**
     * Centers the camera on the nearest marker and opens its info window, which is built by
     * FrequencyBaseInfoWindowAdapter.
     */
    private fun centerMapOnUserMarker() {
        if (userMarker != null) {
            val markerLatitude = userMarker!!.position.latitude
            val markerLongitude = userMarker!!.position.longitude
            val markerLatLng = LatLng(markerLatitude, markerLongitude)
            map?.animateCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng, defaultZoom.toFloat()))
            userMarker!!.showInfoWindow()
        }
    }

    /**
     * Builds the whole info window from the marker's title (city) and snippet (frequency value).
     * When either is missing or empty, getInfoWindow returns null and getInfoContents also returns
     * null, so the map shows its default window.
     */
    private inner class FrequencyBaseInfoWindowAdapter(
        private val activity: Activity) :
        GoogleMap.InfoWindowAdapter {
        override fun getInfoWindow(marker: Marker?): View? {
            var view: View? = null
            if (marker != null
                && marker.snippet != null
                && marker.title != null
                && "" != marker.title
                && "" != marker.snippet
            ) {
                // Inflated with no parent because the map renders the returned view itself.
                view = activity.layoutInflater.inflate(R.layout.frequency_map_item, null)
                val city = view.findViewById<TextView>(R.id.city)
                val frequency = view.findViewById<TextView>(R.id.value)
                city.text = marker.title
                frequency.text = marker.snippet
                frequency.setBackgroundResource(color)
            }
            return view
        }

        override fun getInfoContents(marker: Marker): View? {
            return null
        }

        @get:ColorRes
        val color: Int
            get() = R.color.frequencies_color
    }

    companion object {
        private const val PARIS_LOCATION = "PARIS LOCATION"
        private const val defaultZoom = 12
        private const val parisLatitude = 48.856638
        private const val parisLongitude = 2.352241
        /**
         * Always stores the title key, even when it is null, in which case getTitle returns null.
         */
        fun newInstance(title: String? = null): FrequenciesFragment {
            val fragment = FrequenciesFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }
}
