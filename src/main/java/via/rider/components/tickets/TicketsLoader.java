package via.rider.components.tickets;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.ticket.TicketLocation;
import via.rider.frontend.request.TicketsRequest;
import via.rider.frontend.response.tickets.TicketsResponse;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.model.RequestFailureInvestigation;

/** Loads the tickets an agency offers at a place and time. */
public class TicketsLoader {

    public LiveData<Resource<TicketsResponse>> load(RiderCredentials riderCredentials, Long agencyId,
                                                    TicketLocation ticketLocation, Long selectedTime) {
        MutableLiveData<Resource<TicketsResponse>> result = new MutableLiveData<>();
        result.setValue(Resource.loading(null));
        new TicketsRequest(riderCredentials, agencyId, ticketLocation, selectedTime,
                response -> result.setValue(Resource.success(response)),
                error -> result.setValue(Resource.error(error, null)))
                .setFailureInvestigation(new RequestFailureInvestigation(TicketsLoader.class, "load"))
                .send();
        return result;
    }
}
