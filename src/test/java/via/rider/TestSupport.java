package via.rider;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import sarasota.florida.R;
import via.rider.apiserver.RiderApiServer;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.contact.ContactInfo;
import via.rider.frontend.entity.contact.PersonName;
import via.rider.frontend.entity.contact.PhoneDetails;
import via.rider.frontend.entity.profile.RiderProfile;
import via.rider.frontend.entity.rider.EmailVerificationState;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.RiderSession;

/** Shared test set-up: the in-process API stand-in, the signed-in demo rider, the host's location. */
public final class TestSupport {
    public static final RiderCredentials DEMO_RIDER = new RiderCredentials(1L, "demo-token");

    private TestSupport() {
    }

    /**
     * Starts the API stand-in on the port of the app's setting, with its data freshly loaded. Each
     * Robolectric sandbox loads its own copy of the server class, so the running server is kept in
     * the system properties and reset through reflection.
     */
    public static void startServer() throws Exception {
        Object server = System.getProperties().get("rider-api-server");
        if (server == null) {
            Context context = RuntimeEnvironment.getApplication();
            server = RiderApiServer.start(Uri.parse(context.getString(R.string.api_base_url)).getPort());
            System.getProperties().put("rider-api-server", server);
        }
        server.getClass().getMethod("reset").invoke(server);
    }

    public static RiderProfile demoProfile() {
        return new RiderProfile(new PersonName("Dana", "Rivera", null),
            new ContactInfo("dana.rivera@example.com", "(941) 555-0134", new PhoneDetails("US", "19415550134", "+1"), true, false),
            null, null, null, null);
    }

    /** Stores the demo rider's session, as a sign-in screen would. */
    public static void signIn(VerificationState emailState) {
        ViaRiderApplication.getInstance().getSessionRepository().saveSession(new RiderSession(DEMO_RIDER,
            new RiderAccount(demoProfile(), new EmailVerificationState(emailState))));
    }

    /** Sets one of the app's settings (the "settings" preferences that override their resource defaults). */
    public static void setting(String key, boolean value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
            .edit().putBoolean(key, value).commit();
    }

    /** Turns the host's location services on and grants the location permissions. */
    public static void enableLocation() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper until the condition holds (answers of the API arrive on it); false after 10 s. */
    public static boolean await(BooleanSupplier condition) {
        return await(condition, 10_000);
    }

    public static boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
