/*
 * Checks that the package's launch intent targets MapActivity. It also checks that the activity
 * built from that intent shows its map container and current-location button and fills the address
 * line from the in-process API server.
 */
package via.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sarasota.florida.R;
import via.rider.activities.MapActivity;
import via.rider.frontend.entity.verification.VerificationState;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    // The launcher starts, shows its layout, and fills the address line from the API stand-in.
    @Test
    public void launcherShowsMapWithAddressFromApi() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn(VerificationState.VERIFIED);
        TestSupport.enableLocation();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is resolved from the manifest, so this fails if another activity becomes
        // the entry point.
        assertEquals(MapActivity.class.getName(), launch.getComponent().getClassName());

        MapActivity activity = Robolectric.buildActivity(MapActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.map_container));
        assertTrue(activity.findViewById(R.id.ivCurrentLocation).isShown());
        TextView address = activity.findViewById(R.id.tvAddress);
        // await returns false after its timeout instead of throwing, so the result is asserted.
        assertTrue(TestSupport.await(() -> address.getText().toString().startsWith("Five Points Park")));
    }
}
