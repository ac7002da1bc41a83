/*
 * Binds one leg of a multi-leg route to a RecyclerView row, looking up its child views once in
 * init and keeping them. A few setters format and show or hide the arrow, price, and pickup and
 * dropoff times directly. The other views are handed out through getters so the caller fills them
 * itself. updateBottomMargin reads the visibility of the price, line-and-destination and
 * service-name views, so it gives the right spacing only when called after those views have been
 * set for the current leg.
 */
package via.rider.activities.multileg

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import sarasota.florida.R

import via.rider.components.CustomTextView
import via.rider.frontend.entity.multileg.MultilegLegTime
import via.rider.util.DateTimeFormatUtils
import via.rider.util.TextFormatter

class MultilegLegViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val routeLegArrow: ImageView
    private val routeLegIcon: ImageView
    private val instructions: CustomTextView
    private val routeLegTitle: CustomTextView
    private val legSecInstructions: CustomTextView
    private val routeLegId: CustomTextView
    private val serviceName: CustomTextView
    private val boundDestination: CustomTextView
    private val price: CustomTextView
    private val pickupTimeTitle: CustomTextView
    private val pickupTime: CustomTextView
    private val dropoffTimeTitle: CustomTextView
    private val dropoffTime: CustomTextView
    private val verticalLineView: MultilegVerticalLineView
    private val verticalLineIcon: ImageView
    private val lineAndDestination: View
    private val routeLineBadge: MultilegRouteLineBadgeView
    private val routeLineImage: ImageView
    private val bottomDivider: ViewGroup
    private val gapView: View
    private val bottomContainer: View
    private val walkingLegId: TextView

    /**
     * Each lookup runs once per holder, so a recycled row reuses these references instead of
     * searching the view tree on every bind; every ID must exist in the inflated layout with a
     * matching view type.
     */
    init {
        routeLegArrow = itemView.findViewById(R.id.ivRouteLegIndicatorArrow)
        routeLegIcon = itemView.findViewById(R.id.ivRouteLegIcon)
        instructions = itemView.findViewById(R.id.tvInstructions)
        routeLegTitle = itemView.findViewById(R.id.tvRouteLegTitle)
        legSecInstructions = itemView.findViewById(R.id.tvLegSecInstructions)
        routeLegId = itemView.findViewById(R.id.tvRouteLegId)
        serviceName = itemView.findViewById(R.id.tvServiceName)
        boundDestination = itemView.findViewById(R.id.tvRouteLegLineBoundDestination)
        price = itemView.findViewById(R.id.tvRouteLegPrice)
        pickupTimeTitle = itemView.findViewById(R.id.tvRouteLegPickupTimeTitle)
        pickupTime = itemView.findViewById(R.id.tvRouteLegPickupTime)
        dropoffTimeTitle = itemView.findViewById(R.id.tvRouteLegDropoffTimeTitle)
        dropoffTime = itemView.findViewById(R.id.tvRouteLegDropoffTime)
        verticalLineView = itemView.findViewById(R.id.multilegVerticalLineView)
        verticalLineIcon = itemView.findViewById(R.id.multilegVerticalLineIcon)
        lineAndDestination = itemView.findViewById<LinearLayout>(R.id.llLineAndDestination)
        routeLineBadge = itemView.findViewById(R.id.tvRouteLegLineTitle)
        routeLineImage = itemView.findViewById(R.id.tvRouteLegLineImage)
        bottomDivider = itemView.findViewById<LinearLayout>(R.id.llBottomDivider)
        gapView = itemView.findViewById(R.id.gapView)
        bottomContainer = itemView.findViewById<LinearLayout>(R.id.llBottomContainer)
        walkingLegId = itemView.findViewById<CustomTextView>(R.id.tvRouteWalkingLegId)
    }

    fun setArrowVisible(isVisible: Boolean?) {
        // A null flag is treated like false, so the arrow is removed from layout (GONE) unless it
        // is explicitly true.
        routeLegArrow.visibility = if (isVisible == true) View.VISIBLE else View.GONE
    }

    fun setPrice(priceText: String?) {
        TextFormatter.setTextOrHide(priceText, price)
    }

    fun setPickupTime(departureTime: MultilegLegTime?, timeString: String?) {
        // The time view is hidden when there is no leg time or its timestamp is null. The title is
        // set separately below, so a title can still show without a time next to it.
        if (departureTime?.timestamp == null) {
            pickupTime.visibility = View.GONE
        } else {
            // The timestamp is formatted with the leg's own timezone value rather than being left
            // to a default.
            TextFormatter.setTextOrHide(
                DateTimeFormatUtils.timestampToTime(departureTime.timestamp!!, departureTime.timezone),
                pickupTime
            )
        }

        TextFormatter.setTextOrHide(timeString, pickupTimeTitle)
    }

    fun setDropoffTime(departureTime: MultilegLegTime?, timeString: String?) {
        // Mirrors setPickupTime, but works on the dropoff time and dropoff title views.
        if (departureTime?.timestamp == null) {
            dropoffTime.visibility = View.GONE
        } else {
            TextFormatter.setTextOrHide(
                DateTimeFormatUtils.timestampToTime(departureTime.timestamp!!, departureTime.timezone),
                dropoffTime
            )
        }

        TextFormatter.setTextOrHide(timeString, dropoffTimeTitle)
    }

    /**
     * These getters hand out the cached views for the caller to fill. A change made through them
     * to line-and-destination or service-name visibility needs a later updateBottomMargin call to
     * fix the spacing.
     */
    fun getVerticalLineView(): MultilegVerticalLineView {
        return verticalLineView
    }

    fun getInstructions(): CustomTextView {
        return instructions
    }

    fun getLegSecInstructions(): CustomTextView {
        return legSecInstructions
    }

    fun getBoundDestination(): CustomTextView {
        return boundDestination
    }

    fun getServiceName(): CustomTextView {
        return serviceName
    }

    fun getRouteLegTitle(): CustomTextView {
        return routeLegTitle
    }

    fun getRouteLegId(): CustomTextView {
        return routeLegId
    }

    fun getWalkingLegId(): TextView {
        return walkingLegId
    }

    fun getRouteLegIcon(): ImageView {
        return routeLegIcon
    }

    fun getVerticalLineIcon(): ImageView {
        return verticalLineIcon
    }

    fun getLineAndDestination(): View {
        return lineAndDestination
    }

    fun getRouteLineBadge(): MultilegRouteLineBadgeView {
        return routeLineBadge
    }

    fun getRouteLegImage(): ImageView {
        return routeLineImage
    }

    fun getBottomDivider(): ViewGroup {
        return bottomDivider
    }

    fun getGapView(): View {
        return gapView
    }

    fun updateBottomMargin() {
        val params = bottomContainer.layoutParams as ViewGroup.MarginLayoutParams

        // The container gets the dimension-resource top margin only when at least one of the three
        // views is VISIBLE, and INVISIBLE counts as hidden. For example, a leg whose price, line
        // and service name are all GONE gets a top margin of 0, so no empty gap sits above the
        // bottom container.
        val newTopMargin = if (price.visibility == View.VISIBLE ||
            lineAndDestination.visibility == View.VISIBLE ||
            serviceName.visibility == View.VISIBLE
        ) {
            bottomContainer.resources.getDimensionPixelSize(R.dimen.multi_leg_list_item_bottom_container_top_margin)
        } else {
            0
        }

        // Only the top margin changes, and the left, right and bottom margins are carried over.
        // Assigning layoutParams back makes the view request a new layout, which changing the
        // existing params object alone would not do.
        params.setMargins(params.leftMargin, newTopMargin, params.rightMargin, params.bottomMargin)
        bottomContainer.layoutParams = params
    }
}
