/*
 * Tests CredentialHintActivity through a subclass that records what reaches handleCredential. It
 * covers the hint picker's request code and result routing, and how autofill and the starting
 * keyboard state follow the configuration flag and an installed Play services package. It also
 * covers the focus, delayed keyboard and text helpers.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.WindowManager;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import via.rider.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CredentialHintActivityTest {

    /**
     * Nested and static so that Robolectric can build it as an activity. received holds the last
     * credential delivered, and handled separates a null delivery from no delivery at all.
     */
    public static class SignUpActivity extends CredentialHintActivity {
        Credential received;
        boolean handled;

        @Override
        protected void handleCredential(Credential credential) {
            handled = true;
            received = credential;
        }
    }

    private SignUpActivity activity;

    @Before
    public void setUp() {
        // Every test gets a fresh activity that has been created, started and resumed.
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    // The hint picker opens with request 768; its answer, or null for any other result, reaches handleCredential.
    @Test
    public void hintPickerResultReachesHandleCredential() {
        activity.requestCredentialHint();
        // The picker is sent as an IntentSender, which the shadow records instead of launching.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(768, request.requestCode);

        Credential credential = new Credential("dana.rivera@example.com");
        activity.onActivityResult(768, Activity.RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, credential));
        assertSame(credential, activity.received);

        // A cancelled result with request 768 still calls handleCredential, with null, which
        // resets received while handled stays true.
        activity.onActivityResult(768, Activity.RESULT_CANCELED, null);
        assertTrue(activity.handled);
        assertNull(activity.received);

        // With handled cleared, any other request code is shown never to reach handleCredential.
        activity.handled = false;
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertFalse(activity.handled);
    }

    // Autofill needs the configuration flag and device support; the keyboard shows at start only without hint support.
    @Test
    public void autofillAndSoftInputFollowHintSupport() {
        // The flag alone is not enough: without the Play services package, autofill stays off and
        // the keyboard starts visible.
        TestSupport.setting("enable_credentials_autofill", true);
        assertFalse(activity.isCredentialsAutofillEnabled());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE, softInputState(activity));

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        assertTrue(activity.isCredentialsAutofillEnabled());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
            softInputState(Robolectric.buildActivity(SignUpActivity.class).setup().get()));
        TestSupport.setting("enable_credentials_autofill", false);
        // The setting is read on each call, so turning it off changes the answer for the same
        // activity.
        assertFalse(activity.isCredentialsAutofillEnabled());
    }

    private static int softInputState(Activity activity) {
        // The mask keeps only the state bits and drops the adjust bits.
        return activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
    }

    // The text helpers: focus, the keyboard shown after the delay, and the never-null text value.
    @Test
    public void textHelpers() {
        EditText first = new EditText(activity);
        EditText second = new EditText(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(first);
        layout.addView(second);
        activity.setContentView(layout);
        activity.setSoftInputShowOnFocus(false, first, second);
        assertFalse(first.getShowSoftInputOnFocus() || second.getShowSoftInputOnFocus());

        activity.focusView(first);
        assertTrue(first.isFocused());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.focusAndShowKeyboard(second, 500);
        assertTrue(second.isFocused());
        // Focusing does not show the keyboard yet; it appears only after the main looper advances
        // past the 500 ms delay.
        assertFalse(shadowOf(imm).isSoftInputVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(imm).isSoftInputVisible());

        second.setText(" code ");
        // The value comes back untrimmed.
        assertEquals(" code ", activity.getTextValue(second));
    }
}
