/*
 * Feeds a RecyclerView with one row per leg of a multileg route, then a single price row, all read
 * from the MultilegRouteResponse held in route. getItemCount, getItemViewType and onBindViewHolder
 * all work from the same leg list, so the price row always sits at index legs.size(). bindLeg
 * fills a leg row's texts, times, price and line colour. It is also told whether the leg is the
 * last one, so the connectors below that row are hidden. setRoute swaps the response and redraws
 * every row.
 */
package via.rider.activities.multileg;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import sarasota.florida.R;

import via.rider.frontend.entity.multileg.MultilegLeg;
import via.rider.frontend.entity.multileg.MultilegLegType;
import via.rider.frontend.response.MultilegRouteResponse;
import via.rider.util.TextFormatter;

/** Lists the legs of a route, then a row with its prices and disclaimer. */
public class MultilegAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LEG = 0;
    private static final int TYPE_PRICE = 1;
    private static final int WALKING_LINE_COLOR = Color.GRAY;

    /**
     * Null until a route is given; a null route yields zero rows, so the price branch of
     * onBindViewHolder never reads it while null.
     */
    private MultilegRouteResponse route;

    public MultilegAdapter(MultilegRouteResponse route) {
        this.route = route;
    }

    public void setRoute(MultilegRouteResponse route) {
        this.route = route;
        // Rebinds all rows, since both the leg count and the position of the price row can change
        // with a new route.
        notifyDataSetChanged();
    }

    private List<MultilegLeg> getLegs() {
        // A null route or null legs act as an empty list, so a route with no legs still shows its
        // price row.
        return route == null || route.getLegs() == null ? Collections.emptyList() : route.getLegs();
    }

    @Override
    public int getItemCount() {
        // Legs plus one price row, e.g. 3 legs give 4 rows at positions 0 to 3, with position 3
        // holding the prices.
        return route == null ? 0 : getLegs().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getLegs().size() ? TYPE_LEG : TYPE_PRICE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LEG) {
            return new MultilegLegViewHolder(inflater.inflate(R.layout.multileg_leg_item, parent, false));
        }
        return new MultilegPriceViewHolder(inflater.inflate(R.layout.multileg_price_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MultilegLegViewHolder) {
            // lastLeg is true only at the final leg position, e.g. position 2 when there are 3
            // legs.
            bindLeg((MultilegLegViewHolder) holder, getLegs().get(position), position == getLegs().size() - 1);
        } else {
            MultilegPriceViewHolder priceViewHolder = (MultilegPriceViewHolder) holder;
            priceViewHolder.bindPrices(route.getPrices());
            priceViewHolder.setDisclaimer(route.getDisclaimer());
        }
    }

    private void bindLeg(MultilegLegViewHolder holder, MultilegLeg leg, boolean lastLeg) {
        boolean walking = leg.getType() == MultilegLegType.WALKING;
        // Walking legs are always grey; other legs use their own colour string.
        int lineColor = walking ? WALKING_LINE_COLOR : parseLineColor(holder.itemView, leg.getLineColor());

        holder.setArrowVisible(!lastLeg);
        TextFormatter.setTextOrHide(leg.getTitle(), holder.getRouteLegTitle());
        TextFormatter.setTextOrHide(leg.getInstructions(), holder.getInstructions());
        TextFormatter.setTextOrHide(leg.getSecondaryInstructions(), holder.getLegSecInstructions());
        // The leg id goes to one of two fields chosen by leg type, and the other field is given
        // null.
        TextFormatter.setTextOrHide(walking ? leg.getLegId() : null, holder.getWalkingLegId());
        TextFormatter.setTextOrHide(walking ? null : leg.getLegId(), holder.getRouteLegId());
        TextFormatter.setTextOrHide(leg.getServiceName(), holder.getServiceName());

        holder.getRouteLineBadge().setLine(leg.getLineName(), lineColor);
        TextFormatter.setTextOrHide(leg.getBoundDestination(), holder.getBoundDestination());
        // The leg image is hidden on every bind, so a recycled row never keeps one.
        holder.getRouteLegImage().setVisibility(View.GONE);
        // The line-and-destination group is hidden only when both the line name and the bound
        // destination are empty.
        holder.getLineAndDestination().setVisibility(
                TextUtils.isEmpty(leg.getLineName()) && TextUtils.isEmpty(leg.getBoundDestination())
                        ? View.GONE : View.VISIBLE);

        holder.setPrice(leg.getPrice());
        holder.setPickupTime(leg.getDepartureTime(), leg.getPickupTimeTitle());
        holder.setDropoffTime(leg.getArrivalTime(), leg.getDropoffTimeTitle());

        holder.getVerticalLineView().setLine(lineColor, walking);
        holder.getVerticalLineIcon().setColorFilter(lineColor);
        // The divider and gap below a leg are dropped on the last leg, where the price row comes
        // next.
        holder.getBottomDivider().setVisibility(lastLeg ? View.GONE : View.VISIBLE);
        holder.getGapView().setVisibility(lastLeg ? View.GONE : View.VISIBLE);
        holder.updateBottomMargin();
    }

    private static int parseLineColor(View view, String lineColor) {
        // An empty colour falls back to the theme's colorPrimary. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException for a string it cannot parse,
        // such as one with no leading # that is not a known colour name.
        return TextUtils.isEmpty(lineColor)
                ? ContextCompat.getColor(view.getContext(), R.color.colorPrimary)
                : Color.parseColor(lineColor);
    }

    public static class MultilegBaseViewHolder extends RecyclerView.ViewHolder {
        public MultilegBaseViewHolder(View view) {
            super(view);
        }
    }
}
