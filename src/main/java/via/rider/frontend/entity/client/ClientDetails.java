package via.rider.frontend.entity.client;

import java.io.Serializable;

/** The device and app version a request comes from. */
public class ClientDetails implements Serializable {
    private final String deviceId;
    private final String appVersion;

    public ClientDetails(String deviceId, String appVersion) {
        this.deviceId = deviceId;
        this.appVersion = appVersion;
    }
}
