/*
 * Tests TicketsViewModel.loadTickets through its ticketsResult LiveData. The observer appends to
 * seen LOADING, the list of ticket ids on SUCCESS, or the error itself on ERROR. load() waits
 * until two new entries arrive, LOADING followed by the outcome. at() turns an hour of one fixed
 * day in the New York zone into epoch millis, so results do not depend on the machine's zone.
 */
package via.rider.model.tickets;

import static org.junit.Assert.*;
import static via.rider.TestSupport.*;

import java.time.*;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.ticket.*;
import via.rider.frontend.error.AuthError;
import via.rider.infra.frontend.repository.core.Status;

@RunWith(RobolectricTestRunner.class)
public class TicketsViewModelTest {
    TicketsViewModel vm = new TicketsViewModel(RuntimeEnvironment.getApplication());
    List<Object> seen = new ArrayList<>();

    void load(RiderCredentials rider, long agency, String stop, int hour) {
        // The target is computed before the call, because each load adds exactly two entries.
        int n = seen.size() + 2;
        vm.loadTickets(rider, agency, new TicketLocation(stop, null, 0, 0), at(hour));
        assertTrue(await(() -> seen.size() == n));
    }

    long at(int hour) {
        return ZonedDateTime.of(2026, 12, 16, hour, 0, 0, 0, ZoneId.of("America/New_York")).toInstant().toEpochMilli();
    }

    @Test // job 4: LOADING then SUCCESS with the agency's tickets for place and time, or ERROR
    public void loadsTickets() throws Exception {
        startServer();
        // observeForever needs no lifecycle owner, so every value is recorded for the whole test.
        vm.getTicketsResult().observeForever(r -> seen.add(r.getStatus() == Status.SUCCESS
            ? vm.getTicketsResponseData().getTickets().stream().map(Ticket::getId).collect(Collectors.toList())
            : r.getStatus() == Status.ERROR ? r.getError() : r.getStatus()));
        load(DEMO_RIDER, 7, "DTS", 8);
        load(DEMO_RIDER, 8, "LIDO", 10);
        load(DEMO_RIDER, 7, "SMH", 8);
        // Credentials the server rejects end the sequence with an AuthError instead of a ticket
        // list.
        load(new RiderCredentials(1L, "bad"), 7, "DTS", 8);
        assertEquals(List.of(Status.LOADING, List.of(301L, 302L), Status.LOADING, List.of(304L),
            Status.LOADING, List.of(301L), Status.LOADING), seen.subList(0, 7));
        assertTrue(seen.get(7) instanceof AuthError);
        seen.clear();
        vm.loadTickets(DEMO_RIDER, 7L, new TicketLocation("DTS", null, 0, 0), at(8)); // answered last or not
        load(DEMO_RIDER, 8, "LIDO", 10);
        await(() -> false, 500); // lets the first answer arrive
        // The earlier request for agency 7 never reaches the observer or replaces the data once a
        // newer request has been made, so only agency 8's ticket 304 is visible.
        assertEquals(List.of(Status.LOADING, Status.LOADING, List.of(304L)), seen);
        assertEquals(Long.valueOf(304), vm.getTicketsResponseData().getTickets().get(0).getId());
    }
}
