package via.rider.model;

import android.net.Uri;

/** A deep link the app was opened with. */
public class DeeplinkModel {
    private final Uri uri;

    public DeeplinkModel(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getParameter(String name) {
        return uri.getQueryParameter(name);
    }
}
