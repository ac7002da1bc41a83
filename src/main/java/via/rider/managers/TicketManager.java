/*
 * Sends heartbeat requests for a rider who holds a ticket, through a lazily created single
 * instance. Each call builds one TicketHeartBeatRequest, passes the listeners straight through and
 * sends it. Unlike HeartBeatManager, it has no way to cancel answers.
 */
package via.rider.managers;

import android.content.Context;
import android.location.Location;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.request.TicketHeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.model.RequestFailureInvestigation;

/** Sends the heart beats of a rider who holds a ticket. */
public class TicketManager {
    private static TicketManager instance;

    private TicketManager() {
    }

    /**
     * Synchronized so that two threads calling at the same time can't both create an instance.
     */
    public static synchronized TicketManager getInstance() {
        if (instance == null) {
            instance = new TicketManager();
        }
        return instance;
    }

    public void sendHeartBeat(Context context, RiderCredentials riderCredentials, Boolean inForeground, Long ticketId,
                              Location location, Long tripId, Boolean userInitiated,
                              RequestFailureInvestigation failureInvestigation,
                              ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {
        // Latitude and longitude are both null when no location is given; otherwise they are boxed
        // to Double.
        new TicketHeartBeatRequest(riderCredentials, inForeground, ticketId,
                location == null ? null : location.getLatitude(), location == null ? null : location.getLongitude(),
                tripId, userInitiated, responseListener, errorListener)
                .setFailureInvestigation(failureInvestigation)
                .send();
    }
}
