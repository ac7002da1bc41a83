package via.rider.activities.multileg;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.ticket.TicketLocation;
import via.rider.frontend.request.MultilegRouteRequest;
import via.rider.frontend.response.MultilegRouteResponse;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.model.RequestFailureInvestigation;

/** Loads route details from the API. */
public class MultilegRepository {

    public LiveData<Resource<MultilegRouteResponse>> loadRouteDetails(RiderCredentials riderCredentials, Long ticketId,
                                                                      TicketLocation purchaseInformation, String routeId,
                                                                      String userSessionId) {
        MutableLiveData<Resource<MultilegRouteResponse>> result = new MutableLiveData<>();
        result.setValue(Resource.loading(null));
        new MultilegRouteRequest(riderCredentials, ticketId, purchaseInformation, routeId, userSessionId,
                response -> result.setValue(Resource.success(response)),
                error -> result.setValue(Resource.error(error, null)))
                .setFailureInvestigation(new RequestFailureInvestigation(MultilegRepository.class, "loadRouteDetails"))
                .send();
        return result;
    }
}
