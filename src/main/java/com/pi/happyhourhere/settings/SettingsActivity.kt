/*
 * Lets the user edit the search filters (location, start time, start date and end date) and save
 * them to HappyHourPrefs. The fields start from the stored prefs and are replaced by saved
 * instance state when the activity is recreated. After that, the pickers, the clear buttons and
 * the Places autocomplete result change only these fields and the matching views.
 * applySettingsChange is the only place that writes back to HappyHourPrefs, and it runs only after
 * the start date has been checked to be no later than the end date.
 */
package com.pi.happyhourhere.settings

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.pi.general.show
import com.pi.happyhourhere.AbstractBaseAppCompatActivity
import com.pi.happyhourhere.HappyHourPrefs
import com.pi.happyhourhere.R
import com.pi.happyhourhere.analytics.Analytics
import com.pi.happyhourhere.setOrDelete
import kotlinx.android.synthetic.main.activity_settings.*
import org.joda.time.LocalDate
import org.joda.time.LocalTime

class SettingsActivity : AbstractBaseAppCompatActivity() {
    /**
     * LatLng(0.0, 0.0) stands for "no location". Stored lat/lng are read only when searchAddress
     * is set, so the address flag decides whether a location exists.
     */
    private var searchLatLng: LatLng = if (HappyHourPrefs.searchAddress.isSet()) LatLng(HappyHourPrefs.searchLat.get(), HappyHourPrefs.searchLng.get()) else LatLng(0.0, 0.0)
    private var searchAddress: String? = if (HappyHourPrefs.searchAddress.isSet()) HappyHourPrefs.searchAddress.get() else null
    private var startSearchTime: LocalTime? = if (HappyHourPrefs.startSearchTime.isSet()) HappyHourPrefs.startSearchTime.get() else null
    private var startSearchDate: LocalDate? = if (HappyHourPrefs.startSearchDate.isSet()) HappyHourPrefs.startSearchDate.get() else null
    private var endSearchDate: LocalDate? = if (HappyHourPrefs.endSearchDate.isSet()) HappyHourPrefs.endSearchDate.get() else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Instance state replaces the pref-based values so that edits not yet applied survive
        // recreation. Null fields are never written to the bundle, so their absent keys read back
        // as null here.
        savedInstanceState?.let {
            searchLatLng = it.getParcelable(EXTRA_LAT_LNG) ?: LatLng(0.0, 0.0)
            searchAddress = it.getString(EXTRA_ADDRESS)
            startSearchTime = it.getSerializable(EXTRA_START_SEARCH_TIME) as LocalTime?
            startSearchDate = it.getSerializable(EXTRA_START_SEARCH_DATE) as LocalDate?
            endSearchDate = it.getSerializable(EXTRA_END_SEARCH_DATE) as LocalDate?
        }

        setupClicks()
        // Runs after restoring state so the labels and clear buttons match the restored values and
        // not the stored prefs.
        initView()

        reportScreenViewToAnalytics()
    }

    /**
     * The branch ends with Unit so both branches of this expression body have the Unit type that
     * super.onActivityResult returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = when (requestCode) {
        LOCATION_REQUEST_CODE -> {
            when (resultCode) {
                // User picked a location.
                Activity.RESULT_OK -> {
                    // Only LAT_LNG and NAME were requested in openPlacesSearch, so those are the
                    // fields read here.
                    val place = Autocomplete.getPlaceFromIntent(data!!)
                    searchLatLng = place.latLng ?: LatLng(0.0, 0.0)
                    searchAddress = place.name.toString()
                    etSearch.setText(searchAddress)
                    ivClearLocation.show()
                }

                // User entered an error.
                AutocompleteActivity.RESULT_ERROR -> {
                    // The error intent may be null, and then the generic location error string is
                    // shown.
                    val status = data?.let { Autocomplete.getStatusFromIntent(data) }
                    showError(status?.statusMessage ?: getString(R.string.error_location), null)
                }

                // User canceled while choosing a location.
                Activity.RESULT_CANCELED -> {
                }
            }
            Unit
        }
        else -> super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Nullable values are stored only when set, which lets onCreate tell cleared values apart
        // by their missing keys.
        outState?.putParcelable(EXTRA_LAT_LNG, searchLatLng)
        searchAddress?.let { outState?.putString(EXTRA_ADDRESS, it) }
        startSearchDate?.let { outState?.putSerializable(EXTRA_START_SEARCH_DATE, it) }
        startSearchTime?.let { outState?.putSerializable(EXTRA_START_SEARCH_TIME, it) }
        endSearchDate?.let { outState?.putSerializable(EXTRA_END_SEARCH_DATE, it) }
        super.onSaveInstanceState(outState)
    }

    override fun getScreenNameForAnalytics() = Analytics.SETTINGS

    private fun setupClicks() {
        ivSetStartTime.setOnClickListener { openTimePickerDialog() }
        tvSetStartTime.setOnClickListener { openTimePickerDialog() }
        ivSetStartDate.setOnClickListener { openDatePickerDialog(startDate = true) }
        tvSetStartDate.setOnClickListener { openDatePickerDialog(startDate = true) }
        ivSetEndDate.setOnClickListener { openDatePickerDialog(startDate = false) }
        tvSetEndDate.setOnClickListener { openDatePickerDialog(startDate = false) }
        ivClearStartDate.setOnClickListener { clearDate(startDate = true) }
        ivClearEndDate.setOnClickListener { clearDate(startDate = false) }
        ivClearStartTime.setOnClickListener { clearTime() }
        ivClearLocation.setOnClickListener { clearLocation() }
        bApply.setOnClickListener { applySettingsChange() }
        etSearch.setOnClickListener { openPlacesSearch() }
    }

    private fun initView() {
        // Each clear button is shown only when its value exists. INVISIBLE keeps the button's
        // layout space, so the rows don't shift.
        ivClearLocation.toggleSearchVisibility(searchAddress != null)
        ivClearStartDate.toggleSearchVisibility(startSearchDate != null)
        ivClearEndDate.toggleSearchVisibility(endSearchDate != null)
        ivClearStartTime.toggleSearchVisibility(startSearchTime != null)
        searchAddress?.let { etSearch.setText(it) }
        startSearchDate?.let { tvSetStartDate.text = it.toString(DATE_FORMAT) }
        startSearchTime?.let { tvSetStartTime.text = it.toString(TIME_FORMAT) }
        endSearchDate?.let { tvSetEndDate.text = it.toString(DATE_FORMAT) }
    }

    private fun openDatePickerDialog(startDate: Boolean) {
        var initialDate = LocalDate()
        // Seeds the dialog from the stored pref, not from startSearchDate or endSearchDate. A date
        // picked but not applied is therefore not where the dialog reopens.
        if (HappyHourPrefs.startSearchDate.isSet() && startDate || HappyHourPrefs.endSearchDate.isSet() && !startDate) {
            val date: LocalDate = if (startDate) HappyHourPrefs.startSearchDate.get() else HappyHourPrefs.endSearchDate.get()
            // Copies the stored year, month and day onto today's date. If nothing is stored, the
            // dialog opens on today.
            initialDate = initialDate.withYear(date.year).withMonthOfYear(date.monthOfYear).withDayOfMonth(date.dayOfMonth)
        }

        // DatePickerDialog months run 0 to 11 and Joda months run 1 to 12. A stored March (3) is
        // passed as 2, and saveDatePickerDate adds 1 back.
        DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            saveDatePickerDate(year, month, dayOfMonth, startDate)
        }, initialDate.year, initialDate.monthOfYear - 1, initialDate.dayOfMonth).show()
    }

    private fun openTimePickerDialog() {
        var initialTime = LocalTime()
        if (HappyHourPrefs.startSearchTime.isSet()) {
            val time: LocalTime = HappyHourPrefs.startSearchTime.get()
            initialTime = initialTime.withHourOfDay(time.hourOfDay).withMinuteOfHour(time.minuteOfHour)
        }

        TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hourOfDay: Int, minuteOfHour: Int ->
            saveTimePickerTime(hourOfDay, minuteOfHour)
        }, initialTime.hourOfDay, initialTime.minuteOfHour, false).show()
    }

    private fun saveDatePickerDate(year: Int, month: Int, dayOfMonth: Int, startDate: Boolean) {
        // The picker's zero-based month is shifted back, so a picked month of 11 becomes December
        // (12).
        val pickedDate = LocalDate(year, month + 1, dayOfMonth)

        if (startDate) {
            startSearchDate = pickedDate
            tvSetStartDate.text = pickedDate.toString(DATE_FORMAT)
            ivClearStartDate.visibility = View.VISIBLE
        } else {
            endSearchDate = pickedDate
            tvSetEndDate.text = pickedDate.toString(DATE_FORMAT)
            ivClearEndDate.visibility = View.VISIBLE
        }

        // Setting RESULT_OK now means that leaving with Back after a pick still returns OK to the
        // caller, even though nothing was written to prefs.
        setResult(Activity.RESULT_OK)
    }

    private fun saveTimePickerTime(hour: Int, minute: Int) {
        // Seconds and millis are zero, so only hour and minute are kept.
        val pickedTime = LocalTime(hour, minute)

        startSearchTime = pickedTime
        tvSetStartTime.text = pickedTime.toString(TIME_FORMAT)
        ivClearStartTime.visibility = View.VISIBLE

        setResult(Activity.RESULT_OK)
    }

    private fun clearDate(startDate: Boolean) {
        if (startDate) {
            startSearchDate = null
            // Restores the placeholder prompt that is shown when no start date is set.
            tvSetStartDate.setText(R.string.settings_set_start_date)
            ivClearStartDate.visibility = View.INVISIBLE
        } else {
            endSearchDate = null
            tvSetEndDate.setText(R.string.settings_set_end_date)
            ivClearEndDate.visibility = View.INVISIBLE
        }

        setResult(Activity.RESULT_OK)
    }

    private fun clearTime() {
        startSearchTime = null
        tvSetStartTime.setText(R.string.settings_set_start_time)
        ivClearStartTime.visibility = View.INVISIBLE
        setResult(Activity.RESULT_OK)
    }

    /**
     * Resets the location to the same "no location" state as the initializer: 0,0 with a null
     * address.
     */
    private fun clearLocation() {
        searchLatLng = LatLng(0.0, 0.0)
        searchAddress = null
        etSearch.text?.clear()
        ivClearLocation.visibility = View.INVISIBLE
    }

    private fun applySettingsChange() {
        val end = endSearchDate
        val start = startSearchDate
        // Rejects a start date strictly after the end date. Equal dates pass because isAfter is
        // strict. For example, start Mar 5 and end Mar 4 shows the toast, and nothing is saved.
        if (end != null && start != null && start.isAfter(end)) {
            Toast.makeText(this@SettingsActivity, getString(R.string.error_end_after_start), Toast.LENGTH_LONG).show()
            return
        }

        // Each nullable filter goes to setOrDelete with its current value, null included. Lat and
        // lng are always written, so a cleared location is stored as 0,0 next to whatever
        // setOrDelete does with a null address.
        HappyHourPrefs.startSearchTime.setOrDelete(startSearchTime)
        HappyHourPrefs.startSearchDate.setOrDelete(startSearchDate)
        HappyHourPrefs.endSearchDate.setOrDelete(endSearchDate)
        HappyHourPrefs.searchAddress.setOrDelete(searchAddress)
        HappyHourPrefs.searchLat.set(searchLatLng.latitude)
        HappyHourPrefs.searchLng.set(searchLatLng.longitude)

        // Returns OK with an empty Intent, then closes the screen.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    private fun openPlacesSearch() {
        // Set the fields to specify which types of place data to return after the user has made a selection.
        val fields = listOf(Place.Field.LAT_LNG, Place.Field.NAME)

        // Start the autocomplete intent.
        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(this)
        // The result comes back through onActivityResult under LOCATION_REQUEST_CODE.
        startActivityForResult(intent, LOCATION_REQUEST_CODE)
    }

    companion object {
        /**
         * Matched in onActivityResult to tell the Places result apart from other results.
         */
        private const val LOCATION_REQUEST_CODE = 1
        /**
         * Joda patterns for the labels. With an English locale, 17:30 renders as "5:30 PM". Dates
         * show the short weekday, the full month name and a two-digit day.
         */
        private const val TIME_FORMAT = "h:mm a"
        private const val DATE_FORMAT = "E, MMMM dd"

        /**
         * Bundle keys used only by onSaveInstanceState and the restore step in onCreate.
         */
        private const val EXTRA_LAT_LNG = "EXTRA_LAT_LNG"
        private const val EXTRA_ADDRESS = "EXTRA_ADDRESS"
        private const val EXTRA_START_SEARCH_TIME = "EXTRA_START_SEARCH_TIME"
        private const val EXTRA_START_SEARCH_DATE = "EXTRA_START_SEARCH_DATE"
        private const val EXTRA_END_SEARCH_DATE = "EXTRA_END_SEARCH_DATE"
    }
}

/**
 * Uses INVISIBLE rather than GONE for hidden views, so they keep their layout space.
 */
fun View.toggleSearchVisibility(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}
