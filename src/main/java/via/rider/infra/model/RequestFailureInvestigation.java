package via.rider.infra.model;

/** Names the screen and the moment a request was sent from, so a failure can be traced back. */
public class RequestFailureInvestigation {
    private final Class<?> source;
    private final String reason;

    public RequestFailureInvestigation(Class<?> source, String reason) {
        this.source = source;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return source.getSimpleName() + ":" + reason;
    }
}
