package via.rider.events;

import via.rider.ViaRiderApplication;

/** Entry point for events posted from places that do not hold the bus themselves. */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }
}
