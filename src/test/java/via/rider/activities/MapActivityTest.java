/*
 * Robolectric tests of the map activity cover start-up, address resolution, location fixes,
 * event-bus handling, the marker dialog, the polygon debugger, error paths and service-bounds
 * fetching. Before each test the server is started, a verified rider is signed in, location is
 * enabled, and Play services connections are set to succeed. go builds a fully set-up activity and
 * can wait until the address line starts with an expected prefix. The three coordinate constants
 * are positions whose resolved addresses the tests expect. Other helpers wait for service bounds,
 * drain the main looper, build timestamped GPS fixes and search the log.
 */
package via.rider.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.TestSupport.await;

import android.app.*;
import android.content.*;
import android.location.*;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.*;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.List;

import sarasota.florida.R;
import via.rider.TestSupport;
import via.rider.ViaRiderApplication;
import via.rider.config.DebugConfig;
import via.rider.eventbus.event.*;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.location.AddressResult;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.RiderSession;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.ResourceUtils;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * Key prefix for the LAT and LNG start-location extras.
     */
    static final String X = "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_";
    static final LatLng BAY = new LatLng(27.3378, -82.5418), VAN = new LatLng(27.3440, -82.5450), HOSP = new LatLng(27.3207, -82.5285);
    Application app = RuntimeEnvironment.getApplication();
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    ActivityController<? extends MapActivity> ac;
    MapActivity a;
    /**
     * Counts only SERVICE_AREA_LOADED events, and only after events registers this instance.
     */
    int areaEvents;
    /**
     * got receives a fetchServiceBounds result; late belongs to a listener the rules test expects
     * never to be called.
     */
    List<AddressResult> got, late;

    @Before
    public void up() throws Exception {
        // null means connections are not failed; errorPaths passes a ConnectionResult to force a
        // failure.
        GoogleApiClient.failConnectionsWith(null);
        TestSupport.startServer();
        TestSupport.signIn(VerificationState.VERIFIED);
        TestSupport.enableLocation();
    }

    @Subscribe
    public void on(ServiceAreaEvent e) {
        if (e.getType() == ServiceAreaEvent.Type.SERVICE_AREA_LOADED) areaEvents++;
    }

    void go(Class<? extends MapActivity> c, Intent i, String start) {
        ac = Robolectric.buildActivity(c, i).setup();
        a = ac.get();
        // A null start skips the wait, for runs where the activity is expected to finish or fail
        // before any address shows.
        if (start != null) assertTrue(await(() -> text().startsWith(start)));
    }

    String text() {
        return ((TextView) a.findViewById(R.id.tvAddress)).getText().toString();
    }

    GoogleMap map() {
        return a.getMapController().getGoogleMap();
    }

    void bounds() {
        // The server is expected to return three service bounds.
        assertTrue(await(() -> a.getMapController().getServiceBounds().size() == 3));
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Location fix(LatLng p) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(p.latitude);
        l.setLongitude(p.longitude);
        // Stamped with the current time so the fix counts as fresh.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    EventBus bus() {
        return ViaRiderApplication.getInstance().getEventBus();
    }

    boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(msg));
    }

    // Job 1: start with the location extras, style, service bounds, address line.
    @Test
    public void start() {
        // Both extras place the camera on BAY and its address is resolved; the style must equal
        // the raw map_style resource.
        go(MapActivity.class, new Intent().putExtra(X + "LAT", BAY.latitude).putExtra(X + "LNG", BAY.longitude), "Bayfront Park, 5 Bayfront Dr");
        assertEquals(BAY, map().getCameraPosition().target);
        assertEquals(ResourceUtils.readRawResource(R.raw.map_style), map().style.json);
        bounds();
        assertTrue(bus().isRegistered(a) && a.googleApiClient.isConnected());
        // Tearing the lifecycle down must disconnect the API client that resume connected.
        ac.pause().stop().destroy();
        assertFalse(a.googleApiClient.isConnected());
    }

    // Job 2: the address follows the camera, not before initialisation nor with a proposal deeplink.
    @Test
    public void addressFollowsCamera() {
        // Only created, so a camera move at this point must not resolve any address.
        ac = Robolectric.buildActivity(MapActivity.class, new Intent()).create();
        a = ac.get();
        a.onCameraMoved(new CameraPosition(VAN, 15, 0, 0));
        assertEquals("", text());
        // Finishing the lifecycle resolves the initial position, after which gesture moves keep
        // updating the address.
        ac.start().postCreate(null).resume().visible();
        assertTrue(await(() -> text().startsWith("Five Points Park")));
        map().moveCameraByGesture(VAN);
        assertTrue(await(() -> text().startsWith("Van Wezel Hall")));
        // Opened with a proposal deeplink, the screen keeps its first address even after bounds
        // load and the camera moves.
        go(MapActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("via://ride?proposal_id=101")), "Five");
        bounds();
        map().moveCameraByGesture(HOSP);
        idle();
        assertTrue(text().startsWith("Five"));
    }

    // Job 3: fixes reach the map layer and the controller; the button recentres.
    @Test
    public void location() {
        go(MapActivity.class, new Intent(), "Five");
        // A fix moves the camera and address and also updates the map's my-location layer.
        shadowOf(lm).simulateLocation(fix(VAN));
        assertTrue(await(() -> text().startsWith("Van")));
        assertEquals(VAN.latitude, map().myLocation.getLatitude(), 0);
        map().moveCameraByGesture(BAY);
        assertTrue(await(() -> text().startsWith("Bayfront")));
        Location h = fix(HOSP);
        h.setElapsedRealtimeNanos(4_000_000_000L);
        // Once the user has panned by gesture, a later fix updates location without recentring the
        // camera.
        shadowOf(lm).simulateLocation(h);
        idle();
        assertEquals(BAY, map().getCameraPosition().target);
        // The recentre button goes to the latest fix, so the address becomes the hospital's.
        a.findViewById(R.id.ivCurrentLocation).performClick();
        assertTrue(await(() -> text().equals("Sarasota Memorial Hospital")));
    }

    // Job 4: SetAddressEvent, InternetConnectedEvent, CameraStateEvent, ServiceAreaEvent subscribers.
    @Test
    public void events() {
        bus().register(this);
        go(MapActivity.class, new Intent(), "Five");
        // Start-up posts exactly one loaded event and logs a finished camera change.
        assertTrue(await(() -> areaEvents == 1));
        assertTrue(logged("MapActivityBase", "onCameraChangeFinished"));
        bus().post(new SetAddressEvent("A"));
        bus().post(new InternetConnectedEvent());
        // While resumed, the posted address sticks even after the connectivity event.
        assertEquals("A", text());
        ac.pause();
        bus().post(new SetAddressEvent("B"));
        // While paused the address event is ignored, but the connectivity event still re-resolves
        // the camera's address.
        assertEquals("A", text());
        bus().post(new InternetConnectedEvent());
        assertTrue(text().startsWith("Five"));
        ac.stop();
        // A forced fetch while stopped delivers bounds without posting a loaded event; the restart
        // then posts the second one.
        a.fetchServiceBounds(l -> got = l, true, null);
        assertTrue(await(() -> got != null));
        assertEquals(1, areaEvents);
        ac.restart();
        assertEquals(2, areaEvents);
        go(FavoritePickupDropoffActivity.class, new Intent(), "Five");
        // This subclass ignores SetAddressEvent and keeps its resolved address.
        bus().post(new SetAddressEvent("C"));
        assertTrue(text().startsWith("Five"));
    }

    // Jobs 4-5: a tapped marker offers its address; yes sets it through the address controller.
    @Test
    public void markerAddressDialog() {
        go(MapActivity.class, new Intent(), "Five");
        // clickMarker returning true means the click was consumed; the dialog shows the marker
        // title as its message.
        assertTrue(map().clickMarker(new Marker("m", VAN, "Van Wezel Hall")));
        idle();
        assertTrue(logged("MapActivityBase", "onBeforeMarkerClick"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Van Wezel Hall", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Confirming sets the text, moves the camera to the marker and updates the current
        // address.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Van Wezel Hall", text());
        assertEquals(VAN, map().getCameraPosition().target);
        assertEquals("Van Wezel Hall", a.getCurrentAddress());
    }

    // Job 6: polygon reports with debug on, none with debug off.
    @Test
    public void polygonDebugger() {
        DebugConfig.getInstance(app).setDebugEnabled(true);
        go(MapActivity.class, new Intent(), "Five");
        // With debug on, one toast lists the origin and permitted-destination polygons, a
        // notification is posted on the polygons channel, and the toast text is logged.
        assertTrue(await(() -> ShadowToast.shownToastCount() == 1));
        String t = ShadowToast.getTextOfLatestToast();
        assertTrue(t, t.contains("Origin polygons: 10-Downtown Sarasota, 11-Sarasota Memorial Hospital, 12-Lido Key")
            && t.contains("Permitted destination polygons: 10-Downtown Sarasota\n"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals("sarasota.florida.polygons.info.channel", shadowOf(nm).getAllNotifications().get(0).getChannelId());
        assertTrue(logged("PolygonDebugger", "Toast: Origin"));
        DebugConfig.getInstance(app).setDebugEnabled(false);
        // After debug is turned off, a forced fetch must add no toast, so the count stays at one.
        a.fetchServiceBounds(l -> got = l, true, null);
        assertTrue(await(() -> got != null));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // Job 7: missing credentials, Play services failure with and without a resolution.
    @Test
    public void errorPaths() {
        // With no session the activity finishes and shows the missing-credentials toast.
        ViaRiderApplication.getInstance().getSessionRepository().clearSession();
        go(MapActivity.class, new Intent(), null);
        assertTrue(await(a::isFinishing));
        assertEquals(app.getString(R.string.error_missing_credentials), ShadowToast.getTextOfLatestToast());
        TestSupport.signIn(VerificationState.VERIFIED);
        // A failure that carries a PendingIntent is resolved via an intent-sender request with
        // code 9000.
        GoogleApiClient.failConnectionsWith(new ConnectionResult(4, PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
        go(MapActivity.class, new Intent(), null);
        idle();
        assertEquals(9000, shadowOf(a).getLastIntentSenderRequest().requestCode);
        shadowOf(lm).setLocationEnabled(false);
        // A failure without a resolution, with location also disabled, must bring the test's
        // shown-dialog total to two.
        GoogleApiClient.failConnectionsWith(new ConnectionResult(4, null));
        go(MapActivity.class, new Intent(), null);
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    // Rules: fetchServiceBounds (a failed one frees the queue), start-location extras, address priority, style modes.
    @Test
    public void rules() {
        // A seasonal style takes precedence over the raw default, and the last known fix beats a
        // LAT extra given without LNG.
        SeasonalConfigRepository.getInstance().setMapStyle("[{\"stylers\":[]}]");
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(VAN));
        go(MapActivity.class, new Intent().putExtra(X + "LAT", BAY.latitude), "Van");
        bounds();
        // Bounds are already loaded, so a non-forced fetch calls back synchronously with the three
        // cached entries.
        a.fetchServiceBounds(l -> got = l, false, null);
        assertEquals(3, got.size());
        got = null;
        a.getMapController().setServiceBounds(null);
        a.fetchServiceBounds(l -> got = l, false, null);
        // While one fetch is pending, a second listener is not queued, so late stays null after
        // the looper drains.
        a.fetchServiceBounds(l -> late = l, false, null);
        assertEquals(1, a.getPendingServiceBoundsListeners().size());
        assertTrue(await(() -> got != null));
        idle();
        assertNull(late);
        // For HOSP the resolved name replaces the given text, for BAY the given text is shown, and
        // null resolves the address normally.
        a.setAddressByLocation(HOSP, "given");
        assertEquals("Sarasota Memorial Hospital", text());
        a.setAddressByLocation(BAY, "given");
        assertEquals("given", text());
        a.setAddressByLocation(BAY, null);
        assertTrue(await(() -> text().startsWith("Bayfront")));
        assertEquals("[{\"stylers\":[]}]", map().style.json);
        // Mode 1 adds business point-of-interest rules, and mode 0 restores the seasonal style.
        a.setMapStyleMode(1);
        assertTrue(map().style.json.contains("\"poi.business\""));
        a.setMapStyleMode(0);
        assertEquals("[{\"stylers\":[]}]", map().style.json);
        // Credentials the server will not accept make the fetch fail, and that failure must still
        // empty the pending-listener list.
        ViaRiderApplication.getInstance().getSessionRepository().saveSession(new RiderSession(new RiderCredentials(1L, "x"), null));
        a.getMapController().setServiceBounds(null);
        a.fetchServiceBounds(l -> got = l, false, null);
        assertTrue(await(() -> a.getPendingServiceBoundsListeners().isEmpty()));
    }
}
