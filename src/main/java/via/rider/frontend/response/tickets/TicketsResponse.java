/*
 * Reply to TicketsRequest: the list of Ticket objects, null unless filled.
 */
package via.rider.frontend.response.tickets;

import java.util.List;

import via.rider.frontend.entity.ticket.Ticket;

public class TicketsResponse {
    private List<Ticket> tickets;

    public List<Ticket> getTickets() {
        return tickets;
    }
}
