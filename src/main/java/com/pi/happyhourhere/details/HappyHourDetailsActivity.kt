/*
 * Shows one happy hour passed in through the launching Intent: business details, amenity icons, a
 * header image and a food or drinks menu list. onCreate must wire the click listeners before it
 * simulates a tab click, since the tab handlers both mark the selected button and rebuild the
 * list. The drinks button's selected state is the only UI state saved across recreation. Tapping
 * the phone, address or invite controls hands off to the dialer, a maps link, or a date then time
 * picker that ends in an SMS invite.
 */
package com.pi.happyhourhere.details

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pi.general.toggleVisibility
import com.pi.happyhourhere.AbstractBaseAppCompatActivity
import com.pi.happyhourhere.GlideApp
import com.pi.happyhourhere.R
import com.pi.happyhourhere.analytics.Analytics
import com.pi.happyhourhere.analytics.AnalyticsManager
import com.pi.happyhourhere.models.HappyHour
import com.pi.happyhourhere.models.MenuCategory
import com.pi.happyhourhere.utils.composeSmsMessage
import com.pi.happyhourhere.utils.getGooglePlaceLink
import com.pi.happyhourhere.utils.TimeUtils
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime

class HappyHourDetailsActivity : AbstractBaseAppCompatActivity() {

    companion object {

        const val EXTRA_HAPPY_HOUR = "extra.happyHour"

        private const val KEY_DRINKS_SELECTED = "key.drinksSelected"
    }

    /**
     * Set from the Intent extra in onCreate; every other method reads it, so none may run before
     * that assignment.
     */
    lateinit var happyHour: HappyHour

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)

        happyHour = intent.getParcelableExtra(EXTRA_HAPPY_HOUR)

        // Must come before the callOnClick calls below, because callOnClick only runs a listener
        // that is already attached.
        initClicks()
        initView()

        // A saved value wins after recreation; on first launch the drinks tab is chosen whenever a
        // drinks menu exists, otherwise the food tab.
        val isDrinksMenuSelected = savedInstanceState?.getBoolean(KEY_DRINKS_SELECTED) ?: happyHour.hasDrinksMenu()

        if (isDrinksMenuSelected) {
            findViewById<AppCompatButton>(R.id.bDrinks).callOnClick()
        } else {
            findViewById<AppCompatButton>(R.id.bFood).callOnClick()
        }

        reportScreenViewToAnalytics()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Only the drinks button is stored; false restores the food tab.
        outState?.putBoolean(KEY_DRINKS_SELECTED, findViewById<AppCompatButton>(R.id.bDrinks).isSelected)
    }

    private fun initClicks() {
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<AppCompatButton>(R.id.bDrinks).setOnClickListener { setDrinksSelected() }
        findViewById<AppCompatButton>(R.id.bFood).setOnClickListener { setFoodSelected() }
        findViewById<AppCompatTextView>(R.id.tvPhone).setOnClickListener { openDialer() }
        findViewById<AppCompatTextView>(R.id.tvAddress).setOnClickListener { openDirections() }
        findViewById<AppCompatButton>(R.id.bInviteFriends).setOnClickListener { openDatePickerDialog() }
    }

    private fun initView() {
        // A null description shows as empty text rather than the string "null".
        findViewById<AppCompatTextView>(R.id.tvDescription).text = happyHour.business.description ?: ""
        findViewById<AppCompatTextView>(R.id.tvBusinessName).text = happyHour.business.name
        findViewById<AppCompatTextView>(R.id.tvAddress).text = happyHour.business.address
        findViewById<AppCompatTextView>(R.id.tvTime).text = getString(R.string.list_time, happyHour.startTime, happyHour.endTime)
        val phone = findViewById<AppCompatTextView>(R.id.tvPhone)
        phone.text = happyHour.business.phone

        // Each tab button is shown only when its menu exists, and each icon only when its flag is
        // set.
        findViewById<AppCompatButton>(R.id.bFood).toggleVisibility(happyHour.hasFoodMenu())
        findViewById<AppCompatButton>(R.id.bDrinks).toggleVisibility(happyHour.hasDrinksMenu())
        findViewById<AppCompatImageView>(R.id.ivDrink).toggleVisibility(happyHour.drinks)
        findViewById<AppCompatImageView>(R.id.ivFood).toggleVisibility(happyHour.food)
        findViewById<AppCompatImageView>(R.id.ivMusic).toggleVisibility(happyHour.music)
        findViewById<AppCompatImageView>(R.id.ivPatio).toggleVisibility(happyHour.patio)

        // The bundled background image fills the header while the remote image loads and replaces
        // it if loading fails.
        GlideApp.with(this)
            .load(happyHour.business.imageUrl)
            .placeholder(happyHour.backgroundImageId)
            .error(happyHour.backgroundImageId)
            .centerCrop()
            .into(findViewById<AppCompatImageView>(R.id.ivHeader))

        val menuList = findViewById<RecyclerView>(R.id.rvMenu)
        // Added once here rather than on each tab switch, so dividers do not stack up as
        // decorations.
        menuList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    private fun setDrinksSelected() {
        val listHeader = findViewById<AppCompatTextView>(R.id.tvListHeader)
        listHeader.setText(R.string.details_drinks)
        // The two buttons are kept mutually exclusive, which onSaveInstanceState relies on.
        findViewById<AppCompatButton>(R.id.bDrinks).isSelected = true
        findViewById<AppCompatButton>(R.id.bFood).isSelected = false

        setupMenuItemList(MenuCategory.DRINK)
    }

    private fun setFoodSelected() {
        val listHeader = findViewById<AppCompatTextView>(R.id.tvListHeader)
        listHeader.setText(R.string.details_food)
        findViewById<AppCompatButton>(R.id.bFood).isSelected = true
        findViewById<AppCompatButton>(R.id.bDrinks).isSelected = false

        setupMenuItemList(MenuCategory.FOOD)
    }

    private fun setupMenuItemList(category: MenuCategory) {
        // Items are filtered by category, and a fresh adapter and layout manager replace the old
        // ones on every tab switch.
        val menuItems = happyHour.menu.items
        val filteredItems = menuItems.filter { it.category == category }
        val adapter = MenuAdapter(filteredItems)
        val menuList = findViewById<RecyclerView>(R.id.rvMenu)
        menuList.layoutManager = LinearLayoutManager(this)
        menuList.adapter = adapter
        // Fires on every switch, including the automatic one made in onCreate.
        sendActionToAnalytics(category)
    }

    private fun openDialer() {
        // ACTION_DIAL only pre-fills the dialer and does not place the call.
        startActivity(Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:${happyHour.business.phone}")))
    }

    private fun openDirections() {
        val destinationLatitude = happyHour.business.latitude
        val destinationLongitude = happyHour.business.longitude
        // The destination is given as raw coordinates, e.g. 40.7 and -74.0 become
        // daddr=40.7,-74.0.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=$destinationLatitude,$destinationLongitude")))
    }

    private fun openDatePickerDialog() {
        val today = LocalDate.now()
        // The platform picker uses zero-based months while Joda's are one-based, so March comes
        // back as 2 and becomes LocalDate(year, 3, day).
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth -> openTimePickerDialog(LocalDate(year, month + 1, dayOfMonth)) }
        // Opens on today's date, shifting Joda's month down by one for the picker.
        DatePickerDialog(this, R.style.datepicker, dateSetListener, today.year, today.monthOfYear - 1, today.dayOfMonth).show()
    }

    private fun openTimePickerDialog(selectedDate: LocalDate) {
        val startTime = TimeUtils.parseTime(happyHour.startTime)
        // Starts at the happy hour's parsed start time in 12-hour mode; the chosen time is joined
        // to the picked date as a DateTime in the default time zone.
        TimePickerDialog(this, R.style.datepicker, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute -> composeFriendInviteMessage(selectedDate.toDateTime(LocalTime(hourOfDay, minute))) }, startTime.hourOfDay, startTime.minuteOfHour, false).show()
    }

    override fun getScreenNameForAnalytics(): String? {
        // Joins the screen constant, business name and happy hour name with " - ".
        return "${Analytics.HAPPY_HOUR_DETAILS} - ${happyHour.business.name} - ${happyHour.name}"
    }

    private fun sendActionToAnalytics(menuCategory: MenuCategory) {
        val businessName = happyHour.business.name
        val happyHourName = happyHour.name
        // Any category other than FOOD is reported as "Drink".
        val menuText = when (menuCategory) {
            MenuCategory.FOOD -> "Food"
            else -> "Drink"
        }
        AnalyticsManager.getInstance()?.reportAction(businessName, menuText, happyHourName)
    }
    
    private fun composeFriendInviteMessage(time: DateTime) {
        val appLink = getString(R.string.app_store_link)
        val name = happyHour.business.name
        val address = happyHour.business.address
        val mapsLink = getGooglePlaceLink(happyHour.business.latitude, happyHour.business.longitude)
        // The time is formatted as abbreviated month, day, year, then 12-hour time with an AM/PM
        // marker.
        val body = getString(R.string.details_invite_message, appLink, name, address, mapsLink, time.toString("MMM d, yyyy h:mm a"))
        composeSmsMessage(this, body)
    }
}
