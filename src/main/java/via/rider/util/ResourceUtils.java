/*
 * Reads a raw resource as UTF-8 text through the application's resources and closes the stream
 * afterwards. A read failure becomes an IllegalStateException that keeps the IOException as its
 * cause.
 */
package via.rider.util;

import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

import via.rider.ViaRiderApplication;

/** Reads app resources without a caller's Context. */
public class ResourceUtils {

    public static String readRawResource(int rawRes) {
        try (BufferedSource source = Okio.buffer(Okio.source(
                ViaRiderApplication.getInstance().getResources().openRawResource(rawRes)))) {
            return source.readUtf8();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read raw resource " + rawRes, e);
        }
    }
}
