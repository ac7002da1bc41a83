/*
 * Sends one JSON POST to the rider API and delivers either the parsed answer or an APIError to
 * listeners on the main thread. Gson builds the body from the request object itself, so a
 * subclass's own fields become the body. The transient listener, class and investigation fields,
 * and the static ones, stay out of it. send() serialises on the caller's thread, runs post() on a
 * shared cached thread pool and hands the outcome to a main-looper Handler. Every instance reads
 * one shared base URL, which setBaseUrl changes.
 */
package via.rider.infra.frontend;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.BufferedSource;
import okio.Okio;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;

/** One call of the rider API. */
public abstract class BaseRequest<T> {
    private static final ViaLogger logger = ViaLogger.getLogger(BaseRequest.class);
    /**
     * A cached pool reuses idle threads or starts new ones, so concurrent requests run side by
     * side instead of queuing.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so listeners run on the UI thread whichever worker finished the
     * request.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    protected static final Gson GSON = new Gson();
    /**
     * post reads this when it runs, so setBaseUrl also affects requests already queued but not yet
     * started.
     */
    private static String baseUrl = "http://localhost:18080/";

    /**
     * Transient so Gson leaves it out of the body built from this object.
     */
    private final transient Class<T> responseClass;
    private final transient ResponseListener<T> responseListener;
    private final transient ErrorListener errorListener;
    private transient RequestFailureInvestigation failureInvestigation;

    protected BaseRequest(Class<T> responseClass, ResponseListener<T> responseListener, ErrorListener errorListener) {
        this.responseClass = responseClass;
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    protected abstract String getPath();

    public BaseRequest<T> setFailureInvestigation(RequestFailureInvestigation failureInvestigation) {
        this.failureInvestigation = failureInvestigation;
        return this;
    }

    public void send() {
        // The body is fixed here, before the hand-off, so field changes made after send don't
        // reach it.
        final String body = GSON.toJson(this);
        EXECUTOR.execute(() -> {
            try {
                final T response = GSON.fromJson(post(body), responseClass);
                MAIN_HANDLER.post(() -> {
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                });
            } catch (APIError error) {
                // Logged on the worker thread; an unset investigation prints as null.
                logger.warning(getPath() + " failed (" + failureInvestigation + "): " + error.getMessage());
                MAIN_HANDLER.post(() -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                });
            }
        });
    }

    private String post(String body) throws APIError {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + getPath()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // From 400 up, HttpURLConnection gives the body only on the error stream, and
            // getInputStream would throw instead.
            String answer = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code >= 400) {
                // The error body is read as a JSON object: {"type":"X","message":"m"} becomes
                // fromResponse("X", "m"), and without a message the whole body text is used.
                JsonObject error = GSON.fromJson(answer, JsonObject.class);
                throw APIError.fromResponse(error.has("type") ? error.get("type").getAsString() : null,
                    error.has("message") ? error.get("message").getAsString() : answer);
            }
            return answer;
        } catch (IOException | RuntimeException e) {
            // Reached for I/O errors and for an error body that isn't a JSON object; the APIError
            // built above is not caught here and passes straight out.
            throw new APIError(e.toString());
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it along with the wrapped stream.
     */
    private static String read(InputStream in) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(in))) {
            return source.readUtf8();
        }
    }
}
