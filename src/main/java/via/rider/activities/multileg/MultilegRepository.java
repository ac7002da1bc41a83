/*
 * Exposes a ticket's route details as LiveData by handing RequestLiveData a factory that builds a
 * MultilegRouteRequest from the caller's arguments and the listeners RequestLiveData supplies.
 */
package via.rider.activities.multileg;

import androidx.lifecycle.LiveData;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.ticket.TicketLocation;
import via.rider.frontend.request.MultilegRouteRequest;
import via.rider.frontend.response.MultilegRouteResponse;
import via.rider.infra.frontend.repository.core.RequestLiveData;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.model.RequestFailureInvestigation;

/** Loads route details from the API. */
public class MultilegRepository {

    public LiveData<Resource<MultilegRouteResponse>> loadRouteDetails(RiderCredentials riderCredentials, Long ticketId,
                                                                      TicketLocation purchaseInformation, String routeId,
                                                                      String userSessionId) {
        // The factory gets its response and error listeners from RequestLiveData, and the
        // RequestFailureInvestigation tags failures with this class and method name.
        return RequestLiveData.load((responseListener, errorListener) -> new MultilegRouteRequest(riderCredentials,
                        ticketId, purchaseInformation, routeId, userSessionId, responseListener, errorListener),
                new RequestFailureInvestigation(MultilegRepository.class, "loadRouteDetails"));
    }
}
