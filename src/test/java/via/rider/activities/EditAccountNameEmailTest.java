/*
 * Tests EditAccountInfoActivity in its name and email modes against the in-process API server,
 * with the demo rider signed in. The cases cover saving a name, the suspicious-email confirmation,
 * the email notice and read-only rules, floating labels, the experiment flag's log, the button's
 * enable rule, error dialogs and sign-out after an authentication error. Helpers build the screen
 * from intent extras, click its action button and read back the result or the latest dialog.
 */
package via.rider.activities;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.frontend.entity.verification.VerificationState.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sarasota.florida.R;
import via.rider.TestSupport;
import via.rider.ViaRiderApplication;
import via.rider.activities.EditAccountInfoActivity.EditType;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.profile.RiderProfile;
import via.rider.frontend.response.RiderSession;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.BaseRequest;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.SessionRepository;

@RunWith(RobolectricTestRunner.class)
public class EditAccountNameEmailTest {
    /**
     * Prefix of every extra key used here: EDIT_TYPE, RIDER_PROFILE, MESSAGE and ANNOUNCEMENT.
     */
    static final String X = "via.rider.activities.EditAccountActivity.EXTRA_";
    EditAccountInfoActivity a;
    SessionRepository s;

    @Before
    public void setUp() throws Exception {
        // Each test starts with reset server data and a verified session; tests that need another
        // state overwrite it afterwards.
        TestSupport.startServer();
        TestSupport.signIn(VERIFIED);
        s = ViaRiderApplication.getInstance().getSessionRepository();
    }

    /**
     * The activity is fully created here, so settings and the session must already be in place
     * when this is called.
     */
    void start(EditType t, RiderProfile p) {
        a = Robolectric.buildActivity(EditAccountInfoActivity.class, new Intent(ViaRiderApplication.getInstance(),
            EditAccountInfoActivity.class).putExtra(X + "EDIT_TYPE", t).putExtra(X + "RIDER_PROFILE", p)).setup().get();
    }

    TextView v(int id) {
        return a.findViewById(id);
    }

    View btn() {
        return v(R.id.btnAction);
    }

    void set(int id, String text) {
        v(id).setText(text);
    }

    /**
     * Clicks save and waits for the activity to finish, checks RESULT_OK (-1) and returns the
     * MESSAGE extra; if the activity never finishes, the assertion fails after 10 s.
     */
    String done() {
        btn().performClick();
        assertTrue(TestSupport.await(a::isFinishing));
        assertEquals(-1, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringExtra(X + "MESSAGE");
    }

    AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    void press(int which) {
        dialog().getButton(which).performClick();
        // Idling the main looper lets the button's handler and anything it posts run before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 1: the name changed on the screen is stored and comes back in the result.
    @Test
    public void editName() {
        start(EditType.NAME, TestSupport.demoProfile());
        assertEquals("Dana", v(R.id.first_name).getText().toString());
        // The button starts disabled because nothing has changed yet.
        assertFalse(btn().isEnabled());
        set(R.id.first_name, "Dan");
        assertEquals("Your profile was updated.", done());
        assertFalse(shadowOf(a).getResultIntent().hasExtra(X + "ANNOUNCEMENT"));
        // Every copy of the profile is checked: the session and the cached profile get the new
        // name, the stored login email is unchanged, and nothing is logged under BaseActivity
        // without the experiment flag.
        assertEquals("Dan", s.getSession().getRiderAccount().getRiderProfile().getName().getFirstName());
        assertEquals("Dan", s.getCachedProfile().getName().getFirstName());
        assertEquals("dana.rivera@example.com", new LoginEmailRepository(a).getEmail());
        assertTrue(ShadowLog.getLogsForTag("BaseActivity").isEmpty());
    }

    // Job 2: verified notice; a suspicious email: No returns to the field, Yes resends it confirmed.
    @Test
    public void editSuspiciousEmail() {
        start(EditType.EMAIL, TestSupport.demoProfile());
        assertEquals(View.VISIBLE, v(R.id.tvEmailNotification).getVisibility());
        set(R.id.etEmail, "dana@gmial.com");
        btn().performClick();
        // The dialog appears only after the click's work completes, so the test waits instead of
        // asserting at once.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // No keeps the screen open and puts focus back on the email field.
        press(BUTTON_NEGATIVE);
        assertTrue(v(R.id.etEmail).hasFocus());
        assertFalse(a.isFinishing());
        btn().performClick();
        // After No, the latest dialog is the dismissed one, so the test waits until a dialog is
        // showing again.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Yes sends the address as confirmed; the new address then replaces both the session's
        // email and the stored login email.
        dialog().getButton(BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.await(a::isFinishing));
        assertEquals("We sent a confirmation link to dana@gmial.com.",
            shadowOf(a).getResultIntent().getStringExtra(X + "MESSAGE"));
        assertEquals("Confirm your email",
            ((Announcement) shadowOf(a).getResultIntent().getSerializableExtra(X + "ANNOUNCEMENT")).getTitle());
        assertEquals("dana@gmial.com", s.getSession().getRiderAccount().getRiderProfile().getContact().getEmail());
        assertEquals("dana@gmial.com", new LoginEmailRepository(a).getEmail());
    }

    // Job 2 rules: no notice unless VERIFIED; read-only email sends the session's email.
    @Test
    public void emailRules() {
        // Both are set before start(): an unverified email hides the notice, and read-only mode
        // means a typed address is not a change.
        TestSupport.signIn(NOT_VERIFIED);
        TestSupport.setting("email_read_only", true);
        start(EditType.EMAIL, TestSupport.demoProfile());
        assertEquals(View.GONE, v(R.id.tvEmailNotification).getVisibility());
        set(R.id.etEmail, "new@example.com");
        // performClick ignores the enabled state, so done() still saves; the session's original
        // email is the one sent and kept.
        assertFalse(btn().isEnabled());
        assertEquals("Your profile was updated.", done());
        assertEquals("dana.rivera@example.com", new LoginEmailRepository(a).getEmail());
    }

    // Job 3: a label shows with text or focus; the hint blanks while focused.
    @Test
    public void labelsAndHints() {
        start(EditType.NAME, TestSupport.demoProfile());
        set(R.id.last_name, "");
        // With empty text and no focus, the label is hidden and the hint shows.
        assertEquals(View.GONE, v(R.id.tvLabelLastName).getVisibility());
        assertEquals("Last name", v(R.id.last_name).getHint().toString());
        v(R.id.last_name).requestFocus();
        // Focus alone shows the label and blanks the hint, while the first-name field, which has
        // text, keeps its label and hint.
        assertEquals(View.VISIBLE, v(R.id.tvLabelLastName).getVisibility());
        assertEquals("", v(R.id.last_name).getHint().toString());
        assertEquals(View.VISIBLE, v(R.id.tvLabelFirstName).getVisibility());
        assertEquals("First name", v(R.id.first_name).getHint().toString());
    }

    // Job 5: with ExperimentFlag on the device profile is updated too.
    @Test
    public void experimentFlag() {
        TestSupport.setting("feature_experiment_flag", true);
        start(EditType.NAME, TestSupport.demoProfile());
        set(R.id.last_name, "Ray");
        done();
        // The first BaseActivity log line must name rider 1, the demo rider's id.
        assertTrue(ShadowLog.getLogsForTag("BaseActivity").get(0).msg.startsWith("Device profile: rider 1"));
    }

    // The button enables only for a changed name with no blank required field.
    @Test
    public void buttonRule() {
        start(EditType.NAME, TestSupport.demoProfile());
        set(R.id.first_name, "Dan");
        // Traced rule: a changed first name enables the button; a last name of only whitespace
        // counts as blank and disables it; restoring both originals disables it because nothing
        // changed; an empty first name disables it.
        assertTrue(btn().isEnabled());
        set(R.id.last_name, " ");
        assertFalse(btn().isEnabled());
        set(R.id.last_name, "Rivera");
        set(R.id.first_name, "Dana");
        assertFalse(btn().isEnabled());
        set(R.id.first_name, "");
        assertFalse(btn().isEnabled());
    }

    // Job 4: API errors and offline show dialogs whose OK re-enables the button.
    @Test
    public void errors() {
        start(EditType.NAME, TestSupport.demoProfile());
        // A base URL with an unknown path makes the server answer with an error whose message
        // starts "No such API call".
        BaseRequest.setBaseUrl(a.getString(R.string.api_base_url) + "x/");
        btn().performClick();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("No such API call"));
        press(BUTTON_POSITIVE);
        assertTrue(btn().isEnabled());

        // A fresh screen for the offline case; with no active network, the dialog shows at once
        // without a wait.
        start(EditType.NAME, TestSupport.demoProfile());
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        btn().performClick();
        assertEquals("No internet connection", shadowOf(dialog()).getTitle().toString());
        press(BUTTON_POSITIVE);
        assertTrue(btn().isEnabled());
    }

    // Job 4: an AuthError goes to AuthErrorHandler, which signs out and closes the screen.
    @Test
    public void authError() {
        // A wrong token makes the save fail authentication; the toast says the session expired,
        // the session is cleared and the screen finishes.
        s.saveSession(new RiderSession(new RiderCredentials(1L, "wrong"), null));
        start(EditType.NAME, TestSupport.demoProfile());
        btn().performClick();
        assertTrue(TestSupport.await(a::isFinishing));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("expired"));
        assertNull(s.getSession());
    }
}
