/*
 * Posts a SERVICE_AREA_LOADED event when service bounds load while the controller is active;
 * otherwise it holds the event back until setActive(true).
 */
package via.rider.controllers;

import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.frontend.entity.location.AddressResult;

/** Announces loaded service areas while its screen is started. */
public class ServiceAreaController {
    private boolean active;
    /**
     * Several loads while inactive collapse into a single post on the next activation.
     */
    private boolean loadedWhileInactive;

    public void setActive(boolean active) {
        this.active = active;
        if (active && loadedWhileInactive) {
            loadedWhileInactive = false;
            postLoaded();
        }
    }

    /**
     * The bounds themselves are not kept; only the fact that they loaded is announced.
     */
    public void onServiceBoundsLoaded(List<AddressResult> serviceBounds) {
        if (active) {
            postLoaded();
        } else {
            loadedWhileInactive = true;
        }
    }

    private void postLoaded() {
        ViaRiderApplication.getInstance().getEventBus().post(new ServiceAreaEvent(ServiceAreaEvent.Type.SERVICE_AREA_LOADED));
    }
}
