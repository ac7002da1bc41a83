/*
 * Base for screens that need location and connectivity. onCreate records the current connection
 * state, registers a connectivity receiver, asks for location permissions and handles any deeplink
 * in the launch Intent. The receiver acts only on a change from disconnected to connected, posting
 * an event and calling a subclass hook. Location reads fall back to default coordinates from
 * string resources when no fix is known. The receiver is unregistered in onDestroy, matching its
 * registration in onCreate.
 */
package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

import sarasota.florida.R;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.InternetConnectedEvent;
import via.rider.frontend.entity.location.LastKnownLocation;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.DeeplinkModel;
import via.rider.util.LocationUpdater;
import via.rider.util.PermissionHelper;

/** A screen that uses the rider's location. */
public abstract class LocationBaseActivity extends BaseActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(LocationBaseActivity.class);
    /**
     * Sent with the permission request; the helper receives it back in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS = 21;

    private final PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * The last connection state seen. It starts from the check in onCreate, so a broadcast that
     * finds the device already connected is not treated as a restore.
     */
    private boolean connected;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean nowConnected = ConnectivityUtils.isConnected(LocationBaseActivity.this);
            // For example, going from false to true counts as restored. True to true, or any
            // change to false, only updates the field.
            boolean restored = nowConnected && !connected;
            connected = nowConnected;
            if (restored) {
                ViaRiderApplication.getInstance().getEventBus().post(new InternetConnectedEvent());
                onInternetConnectionRestored();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connected = ConnectivityUtils.isConnected(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From Android 13 the receiver is registered as not exported, so other apps cannot deliver
        // broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, filter);
        }
        PermissionHelper.requestPermissions(this, PermissionHelper.LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSIONS);
        if (getIntent().getData() != null) {
            onDeeplinkReceived(new DeeplinkModel(getIntent().getData()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery for any later reads.
        setIntent(intent);
        if (intent.getData() != null) {
            onDeeplinkReceived(new DeeplinkModel(intent.getData()));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    protected void onInternetConnectionRestored() {
    }

    public void handleConnectionFailed(ConnectionResult connectionResult) {
        logger.warning("Play services connection failed: " + connectionResult);
    }

    public void onDeeplinkReceived(DeeplinkModel deeplinkModel) {
    }

    public LastKnownLocation getLastKnownLocation() {
        LastKnownLocation location = getRequestLocation();
        if (location != null) {
            return location;
        }
        // With no last location, the map's default coordinates are parsed as doubles from string
        // resources.
        return new LastKnownLocation(Double.parseDouble(getString(R.string.map_default_latitude)),
            Double.parseDouble(getString(R.string.map_default_longitude)));
    }

    public String getRequestContext() {
        return getRequestSource();
    }

    public LastKnownLocation getRequestLocation() {
        return LastKnownLocation.of(LocationUpdater.getInstance().getLastLocation());
    }
}
