/*
 * Singleton that forwards each posted event to the bus held by the application instance, looked up
 * again on every post.
 */
package via.rider.events;

import via.rider.ViaRiderApplication;

/** Posts events to the application's bus. */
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
