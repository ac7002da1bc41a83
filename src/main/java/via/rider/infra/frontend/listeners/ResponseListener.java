/*
 * Callback that receives the parsed answer of a successful request.
 */
package via.rider.infra.frontend.listeners;

public interface ResponseListener<T> {
    void onResponse(T response);
}
