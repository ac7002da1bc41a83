/*
 * Robolectric tests that drive SearchingForDriverActivity through its default, van and prebooking
 * modes and check the result code and result intent it finishes with. start() turns key/value
 * pairs into launch extras, saves the proposal id in the repository and sets up a new activity in
 * field a, so a test that calls start() several times always checks the latest one. Delayed work
 * runs only when clock() or until() advance the main looper. Heartbeat answers come either from
 * the server started in setUp or from feed(), which calls the activity's private listener classes
 * directly. Event-bus posts stand in for events that would otherwise come from the rest of the
 * app.
 */
package via.rider.activities;

import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static android.os.SystemClock.uptimeMillis;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.TestSupport.await;
import static via.rider.ViaRiderApplication.getInstance;
import static via.rider.frontend.entity.ride.RideStatus.CANCELLED;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.*;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.time.Duration;

import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import sarasota.florida.R;
import via.rider.TestSupport;
import via.rider.eventbus.event.*;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.ride.RideProvider;
import via.rider.frontend.error.*;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.*;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.*;
import via.rider.repository.RideProposalRepository;

@RunWith(RobolectricTestRunner.class)
public class SearchingForDriverActivityTest {
    /**
     * Launch-extra keys passed to start(): HB set to false keeps the activity from sending
     * heartbeats on its own, so events or feed() drive it; VAN with WAIT selects van mode with its
     * artificial wait, and PRE selects prebooking.
     */
    static final String HB = "start_sending_heartbeat", VAN = "isViaVanWaitingForDriver", WAIT = "isArtificialWait",
        PRE = "isPrebookingWaitingForDriver";
    SearchingForDriverActivity a;
    RideProposalRepository r;
    /**
     * Height carried by the last ProposalViewShownEvent; it is recorded only while this test
     * object is registered on the bus, which only prebooking() does.
     */
    int shown;

    /**
     * Each test begins with a signed-in rider and a proposal repository built on the application
     * instance, which start() writes into and the assertions read back.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn(null);
        r = new RideProposalRepository(getInstance());
    }

    /**
     * The values in x alternate key, value, so start(101, HB, false) adds proposalId 101 and
     * start_sending_heartbeat false. An odd count throws ArrayIndexOutOfBounds, and a key that is
     * not a String or a value that is not Serializable throws ClassCastException. The proposal is
     * saved before the activity is built, and several tests later check that it has been cleared.
     */
    void start(long p, Object... x) {
        Intent i = new Intent(getInstance(), SearchingForDriverActivity.class).putExtra("proposalId", p);
        for (int k = 0; k < x.length; k += 2) i.putExtra((String) x[k], (Serializable) x[k + 1]);
        r.save(p);
        a = Robolectric.buildActivity(SearchingForDriverActivity.class, i).setup().get();
    }

    /**
     * -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; 3 and 4 are codes defined by the
     * activity itself.
     */
    int result() { return shadowOf(a).getResultCode(); }
    Intent data() { return shadowOf(a).getResultIntent(); }
    /**
     * Returns 0 when no ride id has been stored yet, so ride() > 0 means a ride has been assigned.
     */
    long ride() { return a.rideRepository.getRideId().orElse(0L); }
    void done() { assertTrue(await(a::isFinishing)); }
    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that time.
     * Timers in the activity fire only through this method or until().
     */
    void clock(long ms) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    /**
     * t is an absolute uptime, not a delay. Time moves in 100 ms steps, so it can pass t by up to
     * 99 ms; tests leave about 400 ms of margin before asserting.
     */
    void until(long t) { while (uptimeMillis() < t) clock(100); }

    <T extends View> T v(int id) { return a.findViewById(id); }
    AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    /**
     * The 20 ms idle lets the click handler and the dialog dismissal, both posted to the looper,
     * run before the caller asserts.
     */
    void click(int b) {
        dialog().getButton(b).performClick();
        clock(20);
    }

    void post(Object e) { getInstance().getEventBus().post(e); }
    Object session() { return getInstance().getSessionRepository().getSession(); }
    /**
     * Replaces the session with credentials the server rejects, so the next request gets an auth
     * error; the tests then expect the session to be cleared.
     */
    void badToken() { getInstance().getSessionRepository().saveSession(new RiderSession(new RiderCredentials(1L, "x"), null)); }

    /**
     * Sends a real heartbeat for proposal p and waits for the answer, so a test can read what the
     * server recorded after a cancel. The one-slot array lets the lambda store the answer; if none
     * arrives, await gives up and this returns null.
     */
    HeartBeatResponse hb(long p) {
        HeartBeatResponse[] h = {null};
        new HeartBeatRequest(TestSupport.DEMO_RIDER, true, null, null, p, false, x -> h[0] = x, null).send();
        await(() -> h[0] != null);
        return h[0];
    }

    /**
     * APIError values go to the activity's error listener, and anything else must be a JSON string
     * that Gson parses into a HeartBeatResponse. Gson's default leniency accepts the unquoted keys
     * the tests use. The listeners are non-static inner classes, so their constructor takes the
     * activity as its only argument. The final idle runs whatever the listener posted.
     */
    @SuppressWarnings("unchecked")
    void feed(Object x) throws Exception {
        boolean e = x instanceof APIError;
        Constructor<?> c = Class.forName(a.getClass().getName() + (e ? "$HeartBeatErrorListener"
            : "$HeartBeatResponseListener")).getDeclaredConstructor(a.getClass());
        c.setAccessible(true);
        Object l = c.newInstance(a);
        if (e) ((ErrorListener) l).onErrorResponse((APIError) x);
        else ((ResponseListener<HeartBeatResponse>) l).onResponse(new Gson().fromJson((String) x, HeartBeatResponse.class));
        shadowOf(getMainLooper()).idle();
    }

    @Subscribe
    public void on(ProposalViewShownEvent e) {
        shown = e.getHeight();
    }

    /**
     * The server's first answer for proposal 101 carries a driver, so the activity finishes with
     * RESULT_OK and the ride id is saved.
     */
    @Test // default mode: text, frames; a free driver gives RESULT_OK
    public void driverFound() {
        start(101);
        assertEquals("Contacting nearby drivers...", ((TextView) v(R.id.txtContactingDrivers)).getText().toString());
        assertTrue(((AnimationDrawable) ((ImageView) v(R.id.animSearchingForDriver)).getDrawable()).isRunning());
        done();
        assertEquals(-1, result());
        assertEquals(RideProvider.VIA, data().getSerializableExtra("rideSupplier"));
        assertFalse(data().getBooleanExtra("showBoardingPass", true));
        assertNotNull(data().getSerializableExtra("heartBeat"));
        assertEquals(9003, ride());
    }

    @Test // default mode: cycling dots, heartbeats every 3 s until no driver
    public void noDriver() {
        start(103);
        TextView t = v(R.id.txtContactingDrivers);
        // At 700 ms four dots carry a colour span, and at 2100 ms none do, so the tint cycles
        // rather than building up. By 3000 ms in total the no-driver heartbeat answer has arrived.
        clock(700);
        assertEquals(4, ((Spanned) t.getText()).getSpans(0, 99, ForegroundColorSpan.class).length);
        clock(1400);
        assertEquals(0, ((Spanned) t.getText()).getSpans(0, 99, ForegroundColorSpan.class).length);
        clock(900);
        done();
        assertEquals(0, result());
        assertTrue(data().getBooleanExtra("gotFTTGError", false));
        assertTrue(data().getStringExtra("noAvailableDriverMessage").startsWith("No driver is free within 3.0 km"));
        assertNull(r.getRideProposalId());
    }

    @Test // heartbeats start with the flag, an accepted proposal or a booked ride; a failed booking gives 3
    public void heartbeatStart() {
        start(101, HB, false);
        // With HB off nothing finishes within 3 s; the accepted-proposal event both stores ride id
        // 7 and starts the heartbeats that then finish the screen.
        assertFalse(await(a::isFinishing, 3000));
        post(new AcceptedProposalResponseReceivedEvent(7L));
        assertEquals(7, ride());
        done();
        start(101, HB, false);
        post(new BookPrescheduledResponseReceivedEvent(true));
        done();
        assertEquals(-1, result());
        start(101, HB, false);
        post(new BookPrescheduledResponseReceivedEvent(false));
        // Checked without done(), because a failed booking sets result 3 synchronously inside the
        // event handler.
        assertEquals(3, result());
    }

    @Test // cancel: only once cancellable; Yes cancels the proposal at the stand-in
    public void cancel() {
        // With canCancelRide false, neither the close button nor back opens a dialog; an
        // accepted-proposal event with a null id is enough to make the screen cancellable.
        start(103, "canCancelRide", false, HB, false);
        v(R.id.closeBtn).performClick();
        a.onBackPressed();
        assertNull(dialog());
        post(new AcceptedProposalResponseReceivedEvent(null));
        v(R.id.closeBtn).performClick();
        click(BUTTON_POSITIVE);
        await(() -> r.getRideProposalId() == null);
        assertEquals(CANCELLED, hb(103).getPendingRideStatus());
    }

    @Test // cancel errors: an error dialog; an auth error goes to the handler
    public void cancelErrors() {
        // The server does not know proposal 999, so the cancel fails with an error dialog showing
        // the server's message. The screen stays open until that dialog is confirmed.
        start(999, HB, false);
        a.onBackPressed();
        click(BUTTON_POSITIVE);
        assertTrue(await(() -> "No ride request 999.".equals(shadowOf(dialog()).getMessage().toString())));
        assertFalse(a.isFinishing());
        click(BUTTON_POSITIVE);
        done();
        // With a rejected token the cancel request gets an auth error, and the handler signs the
        // rider out, which shows up as a null session.
        badToken();
        start(103, HB, false);
        a.onBackPressed();
        click(BUTTON_POSITIVE);
        assertTrue(await(() -> session() == null));
    }

    @Test // van mode: extras, blurred screen, sliding bar; a driver found early is reported at 5 s
    public void van() {
        // The screen bitmap is static and has already been read by the time setup returns, so it
        // is cleared right after start() to keep it out of later tests.
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        RiderBaseActivity.setScreenBitmap(b);
        start(101, VAN, true, WAIT, true, "pickupLocation", "P", "etaDescription", "E", "rideCost", "C",
            "bookingPickupHeader", "p", "bookingEtaHeader", "e", "bookingCostHeader", "c");
        RiderBaseActivity.setScreenBitmap(null);
        String s = "";
        for (int id : new int[] {R.id.tvPickupLocation, R.id.tvEtaDescription, R.id.tvRideCost, R.id.tvBookingPickupHeader,
            R.id.tvBookingEtaHeader, R.id.tvBookingCostHeader}) s += ((TextView) v(id)).getText();
        assertEquals("PECpec", s);
        assertSame(b, ((BitmapDrawable) ((ImageView) v(R.id.ivBlurredScreen)).getDrawable()).getBitmap());
        View p = v(R.id.searchingForDriverProgress);
        // The ride is assigned well before 4 s of uptime, but the result is held back until about
        // 5 s; until() measures from the looper's uptime, not from start().
        await(() -> ride() > 0);
        clock(600);
        assertTrue(p.isShown() && p.getTranslationX() > 0);
        until(4000);
        assertFalse(a.isFinishing());
        until(5400);
        assertEquals(-1, result());
    }

    @Test // van mode: cancel cancels the saved ride at the stand-in
    public void vanCancel() {
        start(101, VAN, true, WAIT, true);
        await(() -> ride() > 0);
        v(R.id.tvCancelRide).performClick();
        click(BUTTON_POSITIVE);
        done();
        assertEquals(CANCELLED, hb(101).getCurrentRideDetails().getRideStatus());
    }

    @Test // prebooking: theme, playing Lottie, slide-in; cancel button: No resumes, Yes cancels with 4
    public void prebooking() {
        // Registering lets on() record the shown height. An animator scale of 1 keeps animations
        // running, and pausing the choreographer holds frames until the test releases them.
        getInstance().getEventBus().register(this);
        Settings.Global.putFloat(getInstance().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
        ShadowChoreographer.setPaused(true);
        start(104, PRE, true);
        assertEquals(R.style.Theme_FullTransparent, (int) shadowOf(a).callGetThemeResId());
        LottieAnimationView l = v(R.id.animSearchingForDriverLottie);
        View b = v(R.id.ivCancelPrescheduledRide), d = a.getWindow().getDecorView();
        clock(20);
        assertTrue(l.isAnimating());
        assertTrue(await(() -> b.getVisibility() == View.VISIBLE));
        // Tapping cancel pauses the Lottie animation while the dialog is up; No resumes it and
        // re-enables the button.
        b.performClick();
        assertFalse(l.isAnimating());
        click(BUTTON_NEGATIVE);
        assertTrue(l.isAnimating() && b.isEnabled());
        // Frames are released and the decor view drawn before and after 300 ms so drawing-driven
        // work runs; shown > 0 later confirms the shown event reported a height.
        ShadowChoreographer.setPaused(false);
        d.draw(new Canvas());
        clock(300);
        d.draw(new Canvas());
        b.performClick();
        click(BUTTON_POSITIVE);
        done();
        assertTrue(shown > 0);
        assertEquals(4, result());
        assertEquals(CANCELLED, hb(104).getPendingRideStatus());
    }

    @Test // prebooking: failed assignment announcement; keep waiting polls again, cancel cancels
    public void announcement() {
        // The heartbeat for proposal 105 brings an announcement dialog. Its positive button keeps
        // waiting, which sends another heartbeat and opens a new dialog, checked by reference; the
        // negative button of that second dialog cancels the ride.
        start(105, PRE, true);
        await(() -> dialog() != null);
        AlertDialog d = dialog();
        assertEquals("No driver yet", shadowOf(d).getTitle().toString());
        click(BUTTON_POSITIVE);
        assertTrue(await(() -> dialog() != d));
        click(BUTTON_NEGATIVE);
        done();
        assertEquals(4, result());
        assertEquals(CANCELLED, hb(105).getPendingRideStatus());
    }

    @Test // events: close, accept error, no driver (5 s later under the artificial wait)
    public void events() {
        start(103, HB, false);
        // The close event finishes the screen synchronously, with no looper time needed.
        post(new CloseSearchingForDriverScreenEvent());
        assertTrue(a.isFinishing());
        start(103, HB, false);
        // The accept-error event replaces an earlier result of 3 with RESULT_CANCELED.
        a.setResult(3);
        post(new AcceptedProposalErrorEvent());
        assertTrue(a.isFinishing());
        assertEquals(0, result());
        // Under the artificial wait, a no-driver event is reported only about 5 s after it was
        // posted; before that the screen stays open.
        start(103, VAN, true, WAIT, true, HB, false);
        long t = uptimeMillis();
        post(new NoAvailableDriverEvent("m"));
        until(t + 4000);
        assertFalse(a.isFinishing());
        until(t + 5400);
        assertEquals("m", data().getStringExtra("noAvailableDriverMessage"));
    }

    @Test // heartbeat errors: others toast, UnsupportedAppVersion and TException only logged; AuthError signs out
    public void heartbeatErrors() throws Exception {
        // The failing first heartbeat for 999 shows exactly one generic toast, and the injected
        // TException and UnsupportedAppVersion errors add no further toast and do not finish the
        // screen.
        start(999);
        assertTrue(await(() -> ShadowToast.shownToastCount() == 1));
        assertEquals(a.getString(R.string.error_server_short), ShadowToast.getTextOfLatestToast());
        feed(new TException("t"));
        feed(new UnsupportedAppVersion("u"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        badToken();
        // With a rejected token, the heartbeat's auth error finishes the screen, drops the saved
        // proposal and signs the rider out.
        start(101);
        done();
        assertNull(r.getRideProposalId());
        assertNull(session());
    }

    @Test // status dispatch: pending first, waiting skips, other 3, cancels drop, extras
    public void statuses() throws Exception {
        start(101, HB, false, "rideSupplier", RideProvider.SHARED_TAXI);
        // A pending status wins over an ACCEPTED ride, and a ride in PENDING_FOR_ASSIGNMENT is
        // skipped even when it is ACCEPTED, so neither finishes the screen; COMPLETED gives 3.
        feed("{pendingRideStatus:SEARCHING_FOR_DRIVER,currentRideDetails:{rideStatus:ACCEPTED}}");
        feed("{currentRideDetails:{status:PENDING_FOR_ASSIGNMENT,rideStatus:ACCEPTED}}");
        assertFalse(a.isFinishing());
        feed("{currentRideDetails:{rideStatus:COMPLETED}}");
        assertEquals(3, result());
        for (String s : new String[] {"{pendingRideStatus:NO_SHOW}", "{pendingRideStatus:CANCELLED}",
            "{currentRideDetails:{status:FAILED_ASSIGNMENT}}"}) {
            // The result is reset to 3 and a proposal saved before each case, so each case must
            // itself set RESULT_CANCELED and clear the proposal to pass.
            a.setResult(3);
            r.save(1L);
            feed(s);
            assertEquals(s, 0, result());
            assertNull(s, r.getRideProposalId());
        }
        // A boarding pass turns showBoardingPass on, the supplier comes from the launch extra
        // rather than the answer, and ride id 5 is stored.
        feed("{boardingPass:x,currentRideDetails:{rideStatus:ACCEPTED,rideId:5}}");
        assertEquals(-1, result());
        assertEquals(RideProvider.SHARED_TAXI, data().getSerializableExtra("rideSupplier"));
        assertTrue(data().getBooleanExtra("showBoardingPass", false));
        assertEquals(5, ride());
    }

    @Test // announcements: unshowable, or cancelled without a prescheduled-cancel action, give 4
    public void announcementRules() throws Exception {
        String x = "{currentRideDetails:{status:DELAYED_ASSIGNMENT},announcement:{title:T";
        start(105, PRE, true, HB, false);
        feed(x + "}}");
        assertEquals(4, result());
        start(105, PRE, true, HB, false);
        feed(x + ",buttons:[{text:B,action:DISMISS}]}}");
        click(BUTTON_POSITIVE);
        assertEquals(4, result());
    }
}
