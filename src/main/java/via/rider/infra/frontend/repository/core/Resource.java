/*
 * Immutable snapshot of a load: its Status, any data, and the exception when it failed.
 */
package via.rider.infra.frontend.repository.core;

/** The state of a loaded value. */
public class Resource<T> {
    private final Status status;
    private final T data;
    private final Exception error;

    private Resource(Status status, T data, Exception error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    /**
     * Loading and success always store a null error; only the error factory sets one.
     */
    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    /**
     * An error may still carry data; RequestLiveData passes null for it.
     */
    public static <T> Resource<T> error(Exception error, T data) {
        return new Resource<>(Status.ERROR, data, error);
    }

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public Exception getError() {
        return error;
    }
}
