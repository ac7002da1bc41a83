/*
 * Adapts a network ResponseListener for heart beat responses into an androidx Observer, so each
 * response goes straight to the wrapped Observer's onChanged as the same object, with no
 * filtering.
 */
package via.rider.activities.multileg;

import androidx.lifecycle.Observer;

import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Hands a ticket heart beat response to an Observer. */
public class HeartBeatObserver implements ResponseListener<HeartBeatResponse> {
    private final Observer<HeartBeatResponse> observer;

    public HeartBeatObserver(Observer<HeartBeatResponse> observer) {
        this.observer = observer;
    }

    @Override
    public void onResponse(HeartBeatResponse response) {
        observer.onChanged(response);
    }
}
