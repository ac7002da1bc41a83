/*
 * Carries an error message from the rider API and turns the server's error type name into a
 * matching subclass by reflection, falling back to a plain APIError.
 */
package via.rider.infra.frontend.error;

/** An error answer of the rider API. */
public class APIError extends Exception {

    private static final String ERROR_PACKAGE = "via.rider.frontend.error.";

    public APIError(String message) {
        super(message);
    }

    public static APIError fromResponse(String type, String message) {
        if (type != null && !"APIError".equals(type)) {
            try {
                // E.g. type "Foo" loads via.rider.frontend.error.Foo, which is used only if it
                // extends APIError and has a public String constructor.
                Class<?> errorClass = Class.forName(ERROR_PACKAGE + type);
                if (APIError.class.isAssignableFrom(errorClass)) {
                    return (APIError) errorClass.getConstructor(String.class).newInstance(message);
                }
            } catch (ReflectiveOperationException ignored) {
                // an unknown type stays a plain APIError
            }
        }
        return new APIError(message);
    }
}
