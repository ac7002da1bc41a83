/*
 * Returns LiveData tracking one request for the tickets an agency sells for a location and chosen
 * time, by giving RequestLiveData a factory that builds a TicketsRequest.
 */
package via.rider.components.tickets;

import androidx.lifecycle.LiveData;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.ticket.TicketLocation;
import via.rider.frontend.request.TicketsRequest;
import via.rider.frontend.response.tickets.TicketsResponse;
import via.rider.infra.frontend.repository.core.RequestLiveData;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.model.RequestFailureInvestigation;

/** Loads the tickets an agency offers at a place and time. */
public class TicketsLoader {

    public LiveData<Resource<TicketsResponse>> load(RiderCredentials riderCredentials, Long agencyId,
                                                    TicketLocation ticketLocation, Long selectedTime) {
        // RequestLiveData supplies the response and error listeners; failures are tagged with this
        // class and method name.
        return RequestLiveData.load((responseListener, errorListener) -> new TicketsRequest(riderCredentials,
                        agencyId, ticketLocation, selectedTime, responseListener, errorListener),
                new RequestFailureInvestigation(TicketsLoader.class, "load"));
    }
}
