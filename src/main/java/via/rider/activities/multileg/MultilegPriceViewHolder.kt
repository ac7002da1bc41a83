/*
 * Fills the price summary row of a multi-leg list with up to three labelled prices and an optional
 * disclaimer. bindPrices matches each price item to a fixed container by its position in the list.
 * It shows an item only when both its label and its price are present, and it styles the first
 * item as the total.
 */
package via.rider.activities.multileg

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import sarasota.florida.R

import via.rider.components.CustomTextView
import via.rider.frontend.entity.multileg.MultilegPriceItem
import via.rider.util.TextFormatter

class MultilegPriceViewHolder(view: View) : MultilegAdapter.MultilegBaseViewHolder(view) {
    private val totalPriceContainer: ViewGroup
    private val publicTransportPriceContainer: ViewGroup
    private val viaPriceContainer: ViewGroup
    private val disclaimerView: TextView

    init {
        totalPriceContainer = view.findViewById(R.id.llTotalPrice)
        publicTransportPriceContainer = view.findViewById(R.id.llPublicTransportPrice)
        viaPriceContainer = view.findViewById(R.id.llViaPrice)
        disclaimerView = view.findViewById<CustomTextView>(R.id.tvDisclaimer)
    }

    fun bindPrices(prices: List<MultilegPriceItem>?) {
        // Position decides the slot: index 0 goes to the total container, 1 to the public
        // transport container and 2 to viaPriceContainer, so the list may hold at most three
        // items.
        val views = listOf(
            totalPriceContainer, publicTransportPriceContainer, viaPriceContainer
        )

        // A null or empty list returns early and leaves every container as it already was.
        // Containers past the end of the list are also left untouched.
        if (prices.isNullOrEmpty()) {
            return
        }

        prices.forEachIndexed { i, item ->
            val view = views[i]
            if (!item.label.isNullOrEmpty() && !item.price.isNullOrEmpty()) {
                view.visibility = View.VISIBLE
                val titleText = view.findViewById<TextView>(R.id.tvPriceTitle)
                val priceText = view.findViewById<CustomTextView>(R.id.tvPriceSubtitle)
                val description = view.findViewById<CustomTextView>(R.id.tvPriceDescription)
                titleText.text = item.label
                priceText.text = item.price

                // Both branches set the style and the typeface, so a recycled holder never carries
                // the total's bold look over to a regular price. The typeface call comes after the
                // text appearance, which may itself change the font.
                if (i == 0) {
                    //This is the total price, we need to make it have different font
                    TextViewCompat.setTextAppearance(priceText, R.style.multi_leg_list_total_price_text_style)
                    priceText.setTypefaceByName(priceText.context.getString(R.string.typeface_bold))
                } else {
                    TextViewCompat.setTextAppearance(priceText, R.style.multi_leg_list_price_text_style)
                    priceText.setTypefaceByName(priceText.context.getString(R.string.typeface_regular))
                }

                TextFormatter.setTextOrHide(item.description, description)
            } else {
                view.visibility = View.GONE
            }
        }
    }

    fun setDisclaimer(disclaimer: String?) {
        TextFormatter.setTextOrHide(disclaimer, disclaimerView)
    }
}
