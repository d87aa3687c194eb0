/*
 * Shows one card per HappyHour from a list it holds: each holder inflates a cell layout, and each
 * bind fills it in. Binding loads the business image through Glide, writes the name, address, time
 * range and a one-decimal distance from the given user location, and sets the amenity icons from
 * the happy hour's flags. A tap opens the details screen with the happy hour as an extra and a
 * shared-element transition on the background image. The activity is held only weakly, so the time
 * text and taps depend on it still being reachable.
 */
package com.pi.happyhourhere.main

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView

import com.bugsnag.android.Bugsnag
import com.pi.general.toggleVisibility
import com.pi.happyhourhere.GlideApp
import com.pi.happyhourhere.GlideRequest
import com.pi.happyhourhere.R
import com.pi.happyhourhere.details.HappyHourDetailsActivity
import com.pi.happyhourhere.models.HappyHour

import java.lang.ref.WeakReference
import java.util.ArrayList

class HappyHourAdapter(
        context: Activity,
        private val happyHours: ArrayList<HappyHour>,
        private val userLocation: Location
) : RecyclerView.Adapter<HappyHourAdapter.HappyHourViewHolder>() {

    /**
     * Holding the activity weakly keeps the adapter from keeping it alive; when get() returns
     * null, the time text is set to null and taps do nothing.
     */
    private val context = WeakReference<Activity>(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HappyHourViewHolder {
        return HappyHourViewHolder(parent)
    }

    override fun getItemCount() = happyHours.size

    override fun onBindViewHolder(holder: HappyHourViewHolder, position: Int) {
        // The position comes from RecyclerView and stays below getItemCount(), so the list must
        // not change without notifying the adapter.
        val happyHour = happyHours[position]

        with(holder) {
            bindViewHolder(happyHour)
        }
    }

    inner class HappyHourViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_happy_hour, parent, false)) {

        fun bindViewHolder(happyHour: HappyHour) {
            // The same drawable id is the placeholder while loading and the image on failure, so a
            // card whose image URL fails still shows a background.
            val requestBuilder: GlideRequest<Drawable> = GlideApp.with(itemView)
                    .load(happyHour.business.imageUrl)
                    .placeholder(happyHour.backgroundImageId)
                    .error(happyHour.backgroundImageId)
                    .centerCrop()

            requestBuilder.into(itemView.findViewById<AppCompatImageView>(R.id.ivBackground))

            itemView.findViewById<AppCompatTextView>(R.id.tvBusinessName).text = happyHour.business.name
            itemView.findViewById<AppCompatTextView>(R.id.tvAddress).text = happyHour.business.address
            itemView.findViewById<AppCompatTextView>(R.id.tvHappyHourName).text = happyHour.name
            itemView.findViewById<AppCompatTextView>(R.id.tvTime).text = context.get()?.getString(R.string.list_time, happyHour.startTime, happyHour.endTime)
            // Formats with one decimal in the default locale, e.g. 2.345 becomes "2.3".
            itemView.findViewById<AppCompatTextView>(R.id.tvDistance).text = String.format("%.1f", happyHour.getDistance(userLocation))
            itemView.findViewById<AppCompatImageView>(R.id.ivDrink).toggleVisibility(happyHour.drinks)
            itemView.findViewById<AppCompatImageView>(R.id.ivFood).toggleVisibility(happyHour.food)
            itemView.findViewById<AppCompatImageView>(R.id.ivMusic).toggleVisibility(happyHour.music)
            itemView.findViewById<AppCompatImageView>(R.id.ivPatio).toggleVisibility(happyHour.patio)

            // The listener is replaced on every bind, so it always refers to the happy hour now
            // shown in this holder.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    context.get()?.let {
                        Bugsnag.leaveBreadcrumb("Details for HH: ${happyHour.id}")

                        val intent = Intent(it, HappyHourDetailsActivity::class.java)
                                .putExtra(HappyHourDetailsActivity.EXTRA_HAPPY_HOUR, happyHour)

                        // Pairs this card's background image with the named transition so the
                        // details screen can animate from it.
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                it,
                                itemView.findViewById<AppCompatImageView>(R.id.ivBackground),
                                it.getString(R.string.transition_happy_hour_details))

                        it.startActivity(intent, options.toBundle())
                    }
                }
            })
        }
    }
}
