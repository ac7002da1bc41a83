package via.rider.infra.model;

/** Where and when a request was sent, to trace failures. */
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
