/*
 * Evaluates a chain of calls and turns a null result, or a NullPointerException along the way,
 * into a fallback.
 */
package via.rider.infra.utils;

public final class ObjectUtils {

    public interface Supplier<T> {
        T get();
    }

    private ObjectUtils() {
    }

    public static <T> T resolveOrElse(Supplier<T> supplier, T fallback) {
        try {
            T value = supplier.get();
            return value != null ? value : fallback;
        } catch (NullPointerException e) {
            return fallback;
        }
    }

    public static <T> T resolveOrNull(Supplier<T> supplier) {
        return resolveOrElse(supplier, null);
    }
}
