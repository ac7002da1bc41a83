/*
 * Sends rider heartbeat requests through one shared instance and lets cancel() drop answers that
 * are still in flight. A generation counter is captured at send time and compared again when the
 * answer arrives on the main thread. In this way cancel() silences every request sent before it
 * without touching the network.
 */
package via.rider.managers;

import android.content.Context;
import android.location.Location;

import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.location.LastKnownLocation;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.model.RequestFailureInvestigation;

/** Sends the rider heartbeat. */
public class HeartBeatManager {
    /**
     * Created eagerly, so all callers share one counter.
     */
    private static final HeartBeatManager INSTANCE = new HeartBeatManager();

    // An answer is delivered only if no cancel came after its send.
    private int generation;

    public static HeartBeatManager getInstance() {
        return INSTANCE;
    }

    public void sendHeartBeat(Context context, RiderCredentials credentials, boolean foreground,
                              ClientDetails clientDetails, Location location, Long proposalId, boolean inRide,
                              RequestFailureInvestigation failureInvestigation,
                              ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {
        // E.g. a send at generation 3 is followed by a cancel that moves the counter to 4; the
        // answer then sees 3 != 4 and is dropped, while a send after the cancel captures 4 and is
        // delivered.
        final int sentGeneration = generation;
        new HeartBeatRequest(credentials, foreground, clientDetails, LastKnownLocation.of(location), proposalId, inRide,
                response -> {
                    if (sentGeneration == generation) {
                        // Neither listener is null-checked, so callers must pass both.
                        responseListener.onResponse(response);
                    }
                },
                error -> {
                    if (sentGeneration == generation) {
                        errorListener.onErrorResponse(error);
                    }
                })
                .setFailureInvestigation(failureInvestigation)
                .send();
    }

    public void cancel() {
        generation++;
    }
}
