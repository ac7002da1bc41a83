/*
 * Checks that a BaseRequest failure reaches its ErrorListener as the APIError subclass the server
 * names, using ProfileUpdateRequest as the request. send() ignores successful answers and stores
 * any error in an AtomicReference, which the test waits on and resets between the two requests. A
 * rejected token gives AuthError, and a valid token with a changed contact email gives
 * SuspiciousEmail.
 */
package via.rider.infra.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import via.rider.TestSupport;
import via.rider.frontend.entity.contact.ContactInfo;
import via.rider.frontend.entity.profile.RiderProfile;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.ProfileUpdateRequest;
import via.rider.infra.frontend.error.APIError;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {
    private final AtomicReference<APIError> error = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    // An error answer reaches the ErrorListener as the APIError subclass the server names.
    @Test
    public void errorAnswersArriveAsTheirSubclass() {
        RiderProfile profile = TestSupport.demoProfile();
        send("wrong-token", profile);
        assertTrue(TestSupport.await(() -> error.get() != null));
        assertEquals(AuthError.class, error.get().getClass());

        // Cleared so that the next await waits for the second request's error instead of seeing
        // the first.
        error.set(null);
        ContactInfo contact = profile.getContact();
        // The token is valid and only the contact email changes, so the server's objection to that
        // address is the only error left to report.
        send("demo-token", new RiderProfile(profile.getName(), new ContactInfo("dana@gmial.com", contact.getPhone(),
            contact.getPhoneDetails(), true, false), null, null, null, null));
        assertTrue(TestSupport.await(() -> error.get() != null));
        assertEquals(SuspiciousEmail.class, error.get().getClass());
    }

    private void send(String token, RiderProfile profile) {
        // The success listener does nothing, so only errors are recorded.
        new ProfileUpdateRequest(token, "device", profile, "1.0", response -> { }, error::set).send();
    }
}
