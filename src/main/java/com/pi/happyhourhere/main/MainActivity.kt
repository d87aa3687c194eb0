/*
 * Shows a list of happy hours around a location and refreshes it from the network. The location
 * comes from a search address stored in HappyHourPrefs when one is set. Otherwise it comes from a
 * single device fix, taken after the fine-location permission is granted. getHappyHours sends that
 * location, a start time, a date window and the optional search query to the API. It then stores
 * the result and rebuilds the list through setupList. The list, location and query survive
 * recreation through the saved instance state, and every subscription is tied to onStopDisposable
 * so stopping the activity cancels it.
 */
package com.pi.happyhourhere.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.location.LocationRequest
import com.pi.general.SimpleDialogFragment
import com.pi.general.rx.disposeWith
import com.pi.happyhourhere.AbstractBaseAppCompatActivity
import com.pi.happyhourhere.HappyHourPrefs
import com.pi.happyhourhere.R
import com.pi.happyhourhere.RxLocationManager
import com.pi.happyhourhere.analytics.Analytics
import com.pi.happyhourhere.models.HappyHour
import com.pi.happyhourhere.network.NetworkInstance
import com.pi.happyhourhere.settings.SettingsActivity
import com.pi.happyhourhere.utils.getSearchEndDate
import com.pi.happyhourhere.utils.getSearchStartDate
import com.pi.happyhourhere.utils.getSearchStartTime
import com.pi.views.recyclerview.DividerItemDecoration
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import timber.log.Timber

class MainActivity : AbstractBaseAppCompatActivity() {

    private var query: String? = null
    /**
     * Null means nothing has been loaded yet, which makes onStart fetch. An empty list instead
     * shows tvEmpty.
     */
    private var happyHours: ArrayList<HappyHour>? = null
    private var userLocation: Location? = null
    /**
     * Created once in onCreate and only cleared in onStop. clear() disposes the current
     * subscriptions but leaves the container usable, so later subscriptions after a restart can
     * still be added.
     */
    private var onStopDisposable: CompositeDisposable? = null
    /**
     * Kept apart from onStopDisposable so getHappyHours can cancel just the previous API call.
     */
    private var happyHoursRequest: Disposable? = null

    companion object {
        private const val REQUEST_CODE_LOCATION_SETTINGS = 1
        private const val REQUEST_CODE_APP_SETTINGS = 2
        /**
         * Milliseconds, passed to Handler.postDelayed by DelayedQueryTextListener.
         */
        private const val SEARCH_TEXT_DELAY: Long = 750
        private const val KEY_HAPPY_HOURS = "key.happyHours"
        private const val KEY_LOCATION = "key.location"
        private const val KEY_QUERY = "key.query"

        /**
         * Patterns given to toString of the search start time and of the start and end dates in
         * getHappyHours.
         */
        private const val TIME_FORMAT = "HH:mm:ss"
        private const val DATE_FORMAT = "y-MM-dd"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        onStopDisposable = CompositeDisposable()

        //recover state or get the users location
        if (savedInstanceState != null) {
            // Each key is written only when its value was non-null, so any of these may come back
            // null.
            happyHours = savedInstanceState.getParcelableArrayList(KEY_HAPPY_HOURS)
            userLocation = savedInstanceState.getParcelable(KEY_LOCATION)
            query = savedInstanceState.getString(KEY_QUERY)

            //restore the search text without submitting it
            etSearch.setQuery(query, false)

            // Rebuilds the list from restored data without a request. It does nothing unless both
            // the list and the location were restored.
            setupList()
        }

        // A pull to refresh reruns the whole chain: stored address or permission, then location,
        // then API.
        srlHappyHours.setOnRefreshListener { getLocationPermissionsOrStoredLocation() }
        etSearch.setOnQueryTextListener(DelayedQueryTextListener())
        ivSettings.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS)
        }

        //the search view's own close button does not trigger a cleared search, so handle it here
        val closeButton = etSearch.findViewById<View>(R.id.search_close_btn) as? ImageView
        closeButton?.setOnClickListener {
            etSearch.clearFocus()
            clearSearch()
        }

        reportScreenViewToAnalytics()
    }

    override fun onStart() {
        super.onStart()

        // After a restore with both values present, no request is made. On a first launch both are
        // null, so the list loads.
        if (happyHours == null || userLocation == null) {
            getLocationPermissionsOrStoredLocation()
        }
    }

    override fun onResume() {
        super.onResume()

        etSearch.clearFocus()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        // Only non-null values are saved, which matches the nullable reads in onCreate.
        happyHours?.let { outState?.putParcelableArrayList(KEY_HAPPY_HOURS, it) }
        userLocation?.let { outState?.putParcelable(KEY_LOCATION, it) }
        query?.let { outState?.putString(KEY_QUERY, it) }
    }

    override fun onStop() {
        super.onStop()

        // Cancels any pending permission request, location fix or API call. The location chain's
        // doOnDispose then hides the refresh indicator.
        onStopDisposable?.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_LOCATION_SETTINGS, REQUEST_CODE_APP_SETTINGS -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Reloads only on RESULT_OK. The reload is posted to the main looper, so it
                    // runs after onActivityResult returns instead of inside it.
                    Handler().post { getLocationPermissionsOrStoredLocation() }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun getLocationPermissionsOrStoredLocation() {
        // A stored address always wins over the device location, and in that case no permission is
        // asked for.
        if (HappyHourPrefs.searchAddress.isSet()) {
            // Builds a Location holding only the stored latitude and longitude, so the fetch and
            // the adapter can treat it like a device fix.
            userLocation = Location("")
            userLocation?.latitude = HappyHourPrefs.searchLat.get()
            userLocation?.longitude = HappyHourPrefs.searchLng.get()

            getHappyHours(userLocation!!)
        } else {
            // firstOrError takes the first emitted grant result. An error in the permission stream
            // is handled the same as a denial.
            RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .firstOrError()
                .subscribeBy(
                    onError = {
                        Timber.e(it)
                        onPermissionNotGranted()
                    },
                    onSuccess = {
                        if (it) getLocation() else onPermissionNotGranted()
                    }
                )
                .disposeWith(onStopDisposable)
        }
    }

    private fun getLocation() {
        // When location services are off, a dialog offers to open the system settings instead of
        // requesting a fix.
        if (RxLocationManager.areLocationsEnabled(this)) {
            // Asks for high-accuracy updates with no interval, but firstOrError keeps only the
            // first fix.
            val locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(0)

            // On success the indicator is left on; getHappyHours turns it off in its doFinally.
            RxLocationManager.INSTANCE
                .location()
                .updates(locationRequest)
                .firstOrError()
                .doOnSubscribe { srlHappyHours.isRefreshing = true }
                .doOnDispose { srlHappyHours.isRefreshing = false }
                .subscribeBy(
                    onError = {
                        srlHappyHours.isRefreshing = false
                        Timber.e(it)
                        showError(R.string.error_location)
                        setListEmpty(true)
                    },
                    onSuccess = {
                        userLocation = it
                        getHappyHours(it)
                    }
                )
                .disposeWith(onStopDisposable)
        } else {
            // Turns off any indicator a pull to refresh may have started, because no request
            // follows.
            srlHappyHours.isRefreshing = false
            val dialogFragment = SimpleDialogFragment()
            dialogFragment.getDialogBuilder(this)
                .setMessage(R.string.error_location_not_available)
                .setPositiveButton(android.R.string.ok) { _, _ -> openLocationSettings() }
                .setNegativeButton(android.R.string.cancel, null)
            dialogFragment.show(supportFragmentManager, "LOCATION_SETTINGS_ERROR")
        }
    }

    private fun onPermissionNotGranted() {
        // A pull to refresh has shown the indicator; with no location nothing loads.
        srlHappyHours.isRefreshing = false
        // Explains the permission only when Android reports that a rationale should be shown, for
        // example after an earlier denial. Otherwise the user is left with the empty screen.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            val dialogFragment = SimpleDialogFragment()
            dialogFragment.getDialogBuilder(this)
                .setMessage(R.string.error_location_permission)
                .setPositiveButton(android.R.string.ok, null)
            dialogFragment.show(supportFragmentManager, "LOCATION_ERROR")
        }
    }

    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_SETTINGS)
        // The result returns to onActivityResult under REQUEST_CODE_LOCATION_SETTINGS and reloads
        // on RESULT_OK.
        startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS)
    }

    private fun getHappyHours(location: Location) {
        // A request still under way is cancelled, so its answer cannot replace the newer one's.
        happyHoursRequest?.dispose()
        // The disposable is also added to onStopDisposable, so both a newer search and onStop can
        // cancel it.
        happyHoursRequest = NetworkInstance.API
            .getHappyHours(
                location.latitude,
                location.longitude,
                getSearchStartTime().toString(TIME_FORMAT),
                getSearchStartDate().toString(DATE_FORMAT),
                getSearchEndDate().toString(DATE_FORMAT),
                query)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { srlHappyHours.isRefreshing = true }
            .doFinally {
                // doFinally runs after success, error or disposal, so the indicator always stops
                // and the location title is set even when the request fails.
                srlHappyHours.isRefreshing = false
                setLocationTitle()
            }
            .map { it.data.happyHours }
            .subscribeBy(
                onError = { showError(it) },
                onSuccess = {
                    happyHours = it
                    setupList()
                }
            )
            .disposeWith(onStopDisposable)
    }

    private fun setupList() {
        // Needs both a loaded list and a location, because the adapter is built with the user's
        // location. If either is null, the view is left unchanged.
        happyHours?.let {
            userLocation?.let { userLocation ->
                setListEmpty(it.isEmpty())

                val happyHourAdapter = HappyHourAdapter(this, it, userLocation)
                // A new adapter and layout manager replace the old ones on every call, instead of
                // updating the existing adapter.
                rvHappyHours.layoutManager = LinearLayoutManager(this)
                //the list is set up again after every search, so add the divider only once
                if (rvHappyHours.itemDecorationCount == 0) {
                    rvHappyHours.addItemDecoration(DividerItemDecoration(this, R.drawable.divider))
                }
                rvHappyHours.adapter = happyHourAdapter
            }
        }
    }

    private fun setListEmpty(empty: Boolean) {
        tvEmpty.visibility = if (empty) View.VISIBLE else View.GONE
        rvHappyHours.visibility = if (empty) View.GONE else View.VISIBLE
    }

    /**
     * The query is stored first, so the location chain started for a null location still sends it
     * once a location arrives.
     */
    private fun searchHappyHours(newQuery: String?) {
        query = newQuery

        // The location is copied to a local val so the null check holds for the whole branch.
        val location = userLocation
        if (location == null) {
            getLocationPermissionsOrStoredLocation()
        } else {
            getHappyHours(location)
        }
    }

    private fun clearSearch() {
        etSearch.setQuery("", false)

        // Refetches only when a query was active. Clearing an already empty search makes no
        // request.
        if (query != null) {
            searchHappyHours(null)
        }
    }

    private fun setLocationTitle() {
        // Set location title
        tvLocation.text = if (HappyHourPrefs.searchAddress.isSet())
            HappyHourPrefs.searchAddress.get()
        else
            getString(R.string.list_your_location)
    }

    override fun getScreenNameForAnalytics(): String? {
        return Analytics.HAPPY_HOUR_LIST
    }

    /**
     * Listener for the search view that delays the search until the user stops typing
     */
    inner class DelayedQueryTextListener : SearchView.OnQueryTextListener {

        /**
         * Created when the listener is built on the main thread in onCreate, so the delayed
         * searches run on the main thread.
         */
        private val handler = Handler()
        private var runnable: Runnable? = null

        override fun onQueryTextSubmit(query: String?): Boolean {
            // Cancels any pending delayed search so the submitted text is not searched a second
            // time when the timer fires.
            handler.removeCallbacks(runnable)
            runnable = null

            executeSearch(query)

            etSearch.clearFocus()

            return true
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            // Each text change restarts the timer. Typing "bar" quickly and then pausing sends one
            // request, for "bar", 750 ms after the last key.
            handler.removeCallbacks(runnable)

            runnable = object : Runnable {
                override fun run() {
                    executeSearch(newText)
                }
            }

            handler.postDelayed(runnable, SEARCH_TEXT_DELAY)

            return true
        }

        /**
         * Null input is ignored, empty input clears the search, and any other text becomes the new
         * query.
         */
        private fun executeSearch(input: String?) {
            input?.let {
                if (it.isNotEmpty()) {
                    searchHappyHours(it)
                } else {
                    clearSearch()
                }
            }
        }
    }
}
