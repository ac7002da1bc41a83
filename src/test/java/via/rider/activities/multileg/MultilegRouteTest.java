/*
 * Tests MultilegRouteViewModel against the server and MultilegAdapter against the route it
 * returns. route() sets the route id and then observes its details: loading flags and errors go
 * into events, and the parsed response goes into a one-slot array that the caller waits on. row()
 * builds and binds an adapter row the way a RecyclerView would, and t() reads a child of it as
 * null when hidden, "" when visible but not text, or its text otherwise. Expected times are
 * formatted with time() in a fixed time zone so they can be compared with what the rows show.
 */
package via.rider.activities.multileg;

import static org.junit.Assert.*;
import static via.rider.TestSupport.*;

import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sarasota.florida.R;
import via.rider.frontend.entity.multileg.*;
import via.rider.frontend.response.*;
import via.rider.infra.frontend.error.APIError;

@RunWith(RobolectricTestRunner.class)
public class MultilegRouteTest {
    AppCompatActivity act;
    MultilegRouteViewModel vm = new MultilegRouteViewModel();
    List<Object> events = new ArrayList<>();
    MultilegAdapter a = new MultilegAdapter(null);
    FrameLayout parent;

    @Before
    public void setUp() throws Exception {
        startServer();
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        parent = new FrameLayout(act);
    }

    /**
     * Returns at once with an empty slot, which the view model fills later, so callers must await
     * r[0]. Loading states and errors share the events list, which keeps their relative order
     * checkable.
     */
    MultilegRouteResponse[] route(String id, Long ticket) {
        MultilegRouteResponse[] r = {null};
        vm.setRouteId(id);
        vm.observeRouteDetails(DEMO_RIDER, ticket, null, act, events::add, x -> r[0] = x, events::add, null);
        return r;
    }

    /**
     * Makes a new holder for each call, using the view type of that position, so rows do not share
     * state.
     */
    View row(int pos) {
        var h = a.onCreateViewHolder(parent, a.getItemViewType(pos));
        a.onBindViewHolder(h, pos);
        return h.itemView;
    }

    static String t(View row, int id) {
        View v = row.findViewById(id);
        return v.getVisibility() != View.VISIBLE ? null : v instanceof TextView ? ((TextView) v).getText() + "" : "";
    }

    static MultilegPriceItem i(String l, String p) {
        return new MultilegPriceItem(l, p, null);
    }

    /**
     * Top margin of the bottom container, which the holder sets from what the row shows: 0 on the
     * walking row, 8 on the bus row.
     */
    static int top(View row) {
        return ((MarginLayoutParams) row.findViewById(R.id.llBottomContainer).getLayoutParams()).topMargin;
    }

    /**
     * SHORT style in the default locale, with the same fixed zone for every expected time, so the
     * result does not depend on the machine's zone.
     */
    static String time(MultilegLegTime time) {
        DateFormat f = DateFormat.getTimeInstance(DateFormat.SHORT);
        f.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return f.format(new Date(time.getTimestamp()));
    }

    @Test // job 1: route details loaded with loading states; a failure reaches the error listener
    public void loadsRouteDetails() {
        MultilegRouteResponse[] r = route("route-1", null);
        assertTrue(await(() -> r[0] != null));
        assertEquals(List.of(true, false), events);
        events.clear();
        // A failing route still reports loading true and then false before the APIError, so
        // loading always ends before the error arrives.
        route("route-9", null);
        assertTrue(await(() -> events.size() == 3));
        assertEquals(List.of(true, false), events.subList(0, 2));
        assertTrue(events.get(2) instanceof APIError);
    }

    @Test // job 2: the stand-in's walking, bus and via legs and three prices shown by the adapter
    public void showsRoute() {
        // Ticket 301 makes the public-transport price covered by a pass. Positions 0 to 2 are the
        // walking, bus and via legs and position 3 is the price row; the last leg's arrow is
        // hidden.
        MultilegRouteResponse[] r = route("route-1", 301L);
        assertTrue(await(() -> r[0] != null));
        a.setRoute(r[0]);
        List<MultilegLeg> legs = r[0].getLegs();
        View walk = row(0), bus = row(1), p = row(3);
        assertEquals("", t(walk, R.id.ivRouteLegIndicatorArrow));
        assertEquals("Walk 300 m north on Lemon Ave", t(walk, R.id.tvInstructions));
        assertEquals("L1", t(walk, R.id.tvRouteWalkingLegId));
        assertNull(t(walk, R.id.tvRouteLegId));
        assertNull(t(walk, R.id.tvRouteLegPrice));
        assertNull(t(walk, R.id.tvRouteLegPickupTimeTitle));
        assertEquals(time(legs.get(0).getDepartureTime()), t(walk, R.id.tvRouteLegPickupTime));
        assertEquals(0, top(walk));
        assertEquals("L2", t(bus, R.id.tvRouteLegId));
        assertEquals("$1.25", t(bus, R.id.tvRouteLegPrice));
        assertEquals("17", t(bus, R.id.tvRouteLegLineTitle));
        assertEquals("Departs", t(bus, R.id.tvRouteLegPickupTimeTitle));
        assertEquals(time(legs.get(1).getArrivalTime()), t(bus, R.id.tvRouteLegDropoffTime));
        assertEquals(8, top(bus));
        assertNull(t(row(2), R.id.ivRouteLegIndicatorArrow));
        View total = p.findViewById(R.id.llTotalPrice), pt = p.findViewById(R.id.llPublicTransportPrice);
        assertEquals("Total", t(total, R.id.tvPriceTitle));
        assertEquals("$3.00", t(total, R.id.tvPriceSubtitle));
        // Only the total's subtitle uses the 18-unit size; the other price entries use a different
        // size.
        assertEquals(18f, ((TextView) total.findViewById(R.id.tvPriceSubtitle)).getTextSize(), 0);
        assertEquals("$0.00", t(pt, R.id.tvPriceSubtitle));
        assertEquals("Covered by your Day pass", t(pt, R.id.tvPriceDescription));
        assertNotEquals(18f, ((TextView) pt.findViewById(R.id.tvPriceSubtitle)).getTextSize(), 0);
        assertEquals("$3.00", t(p.findViewById(R.id.llViaPrice), R.id.tvPriceSubtitle));
        assertEquals(r[0].getDisclaimer(), t(p, R.id.tvDisclaimer));
    }

    @Test // job 3: ticket heartbeat answered; a failure is only logged
    public void sendsHeartBeat() {
        HeartBeatResponse[] r = {null};
        // A known ticket returns the ride's heartbeat. Unknown ticket 999 fails, and the failure
        // only reaches the log under the view model's tag, while the listener is never called.
        vm.sendHeartBeat(DEMO_RIDER, 301L, 9001L, act, x -> r[0] = x);
        assertTrue(await(() -> r[0] != null));
        assertEquals(9001L, (long) r[0].getCurrentRideDetails().getRideId());
        r[0] = null;
        vm.sendHeartBeat(DEMO_RIDER, 999L, null, act, x -> r[0] = x);
        assertTrue(await(() -> !ShadowLog.getLogsForTag("MultilegRouteViewModel").isEmpty()));
        assertNull(r[0]);
    }

    @Test // leg row: null arrow flag and time without timestamp hidden, title kept; margin from price alone
    public void legHolderRules() {
        // View type 0 is a leg row and 1 a price row. setArrowVisible(null) hides the arrow even
        // after true, and a time without a timestamp is hidden while its title stays visible.
        MultilegLegViewHolder h = (MultilegLegViewHolder) a.onCreateViewHolder(parent, 0);
        View v = h.itemView;
        h.setArrowVisible(true);
        h.setArrowVisible(null);
        h.setPickupTime(new MultilegLegTime(null, null), "Departs");
        assertNull(t(v, R.id.ivRouteLegIndicatorArrow));
        assertNull(t(v, R.id.tvRouteLegPickupTime));
        assertEquals("Departs", t(v, R.id.tvRouteLegPickupTimeTitle));
        h.getLineAndDestination().setVisibility(View.GONE);
        h.getServiceName().setVisibility(View.GONE);
        // With the line and service name hidden, a price alone is enough to give the margin of 8.
        h.setPrice("$2.00");
        h.updateBottomMargin();
        assertEquals(8, top(v));
    }

    @Test // price row: entry without label or price hidden, no description hidden, empty list ignored
    public void priceHolderRules() {
        MultilegPriceViewHolder h = (MultilegPriceViewHolder) a.onCreateViewHolder(parent, 1);
        View v = h.itemView;
        h.bindPrices(List.of(i("Total", "$5.00"), i("Bus", "$2.00"), i("Via", "$3.00")));
        h.bindPrices(List.of(i("Total", "$5.00"), i(null, "$2.00"), i("Via", "")));
        h.bindPrices(List.of());
        assertEquals("$5.00", t(v.findViewById(R.id.llTotalPrice), R.id.tvPriceSubtitle));
        assertNull(t(v.findViewById(R.id.llTotalPrice), R.id.tvPriceDescription));
        assertNull(t(v, R.id.llPublicTransportPrice));
        assertNull(t(v, R.id.llViaPrice));
    }
}
