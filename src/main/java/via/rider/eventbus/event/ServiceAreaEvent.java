package via.rider.eventbus.event;

/** Posted by the service area controller about the service areas. */
public class ServiceAreaEvent {
    private final Type type;

    public ServiceAreaEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        SERVICE_AREA_LOADED
    }
}
