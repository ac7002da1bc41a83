/*
 * Generic callback that receives a single value.
 */
package via.rider.infra.interfaces;

public interface ActionCallback<T> {
    void call(T value);
}
