package via.rider.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import via.rider.ViaRiderApplication;

/** Reads app resources without a caller's Context. */
public class ResourceUtils {

    public static String readRawResource(int rawRes) {
        try (InputStream in = ViaRiderApplication.getInstance().getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read raw resource " + rawRes, e);
        }
    }
}
