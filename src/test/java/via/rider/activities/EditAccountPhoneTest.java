/*
 * Robolectric tests drive the account-edit activity in phone mode against the server that
 * TestSupport.startServer runs, with a verified rider signed in before each test. setUp tees
 * System.out into the in-memory log, so tests can regex-match server output such as the SMS code
 * while it still prints; tearDown puts the original stream back. The tests are built from the
 * helpers at the bottom of the file. pick fakes a country-search result and then types digits,
 * submit types a number and presses the action button, and started waits for the next activity
 * launched for a result. type opens the code screen from that intent and enters a code, and call
 * reaches private formatting methods by reflection.
 */
package via.rider.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.*;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;

import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sarasota.florida.R;
import via.rider.TestSupport;
import via.rider.ViaRiderApplication;
import via.rider.country.CountryInfo;
import via.rider.events.data.verification.VerificationRequestedEvent;
import via.rider.frontend.entity.contact.PhoneDetails;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.model.VerificationFlow;
import via.rider.util.DeviceUtils;
import via.rider.util.PhoneUtils;

@RunWith(RobolectricTestRunner.class)
public class EditAccountPhoneTest {
    /**
     * Key prefix for the extras: EDIT_TYPE and RIDER_PROFILE build the activity, and MESSAGE is
     * read back from its result intent.
     */
    static final String X = "via.rider.activities.EditAccountActivity.EXTRA_";
    /**
     * Filled during the whole test and never reset, so a regex over log.toString() can match any
     * earlier output of the same test.
     */
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Taken when the instance is constructed, before setUp swaps System.out, so the tee can echo
     * to it and tearDown can restore it.
     */
    final PrintStream out = System.out;
    EditAccountInfoActivity a;
    TextView phone, code;
    /**
     * Set by on(...) only in tests that register this instance on the event bus, as verifiedChange
     * does.
     */
    VerificationRequestedEvent event;

    @Before
    public void setUp() throws Exception {
        // Each byte goes to both the buffer and the real stdout; the autoflush flag pushes each
        // println through at once.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                log.write(b);
                out.write(b);
            }
        }, true));
        TestSupport.startServer();
        TestSupport.signIn(VerificationState.VERIFIED);
        a = Robolectric.buildActivity(EditAccountInfoActivity.class, new Intent()
            .putExtra(X + "EDIT_TYPE", EditAccountInfoActivity.EditType.PHONE)
            .putExtra(X + "RIDER_PROFILE", TestSupport.demoProfile())).setup().get();
        phone = a.findViewById(R.id.cell_phone);
        code = a.findViewById(R.id.country_phone_code);
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    @Test // 1. the profile's country with flag, code and row gravity; US and IL numbers formatted, others not
    public void country() {
        // The demo profile yields the US code; typed digits are then reformatted as they are
        // entered, e.g. 9415550199 -> (941) 555-0199.
        assertEquals("+1", code.getText().toString());
        assertEquals(R.mipmap.us_flag, flag());
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL,
            ((LinearLayout) a.findViewById(R.id.llCountryCode).getParent()).getGravity());
        phone.setText("9415550199");
        assertEquals("(941) 555-0199", phone.getText().toString());
        // pick switches the country before typing, so the same field applies Israeli grouping; for
        // France the digits stay as typed.
        pick("IL", "0501234567");
        assertEquals("050-123-4567", phone.getText().toString());
        pick("FR", "612345678");
        assertEquals("612345678", phone.getText().toString());
    }

    @Test // 2. the code row opens the search with the current country; a pick is applied, leaving changes nothing
    public void countrySearch() {
        a.findViewById(R.id.llCountryCode).performClick();
        // Clicking the code row must start the search for a result with request code 2, which
        // receiveResult below echoes back.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, r.requestCode);
        // Built from the very intent the edit screen sent, so the list's checked row shows the
        // country that was current (US).
        CountrySearchActivity s = Robolectric.buildActivity(CountrySearchActivity.class, r.intent).setup().get();
        ListView l = s.findViewById(R.id.lvCountries);
        assertEquals("US", ((CountryInfo) l.getItemAtPosition(l.getCheckedItemPosition())).getIso());
        ((TextView) s.findViewById(R.id.etCountrySearch)).setText("israel");
        l.performItemClick(null, 0, 0);
        assertTrue(s.isFinishing());
        // Hands the search screen's own result code and data to the edit screen, as the framework
        // would on return.
        shadowOf(a).receiveResult(r.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("+972", code.getText().toString());
        assertEquals(R.mipmap.il_flag, flag());
        // A result code of 0 (RESULT_CANCELED) with null data must leave the +972 choice in place.
        shadowOf(a).receiveResult(r.intent, 0, null);
        assertEquals("+972", code.getText().toString());
    }

    @Test // 3. verified change: code sent and posted, typed on the code screen, profile stored, result forwarded
    public void verifiedChange() {
        // Registration lets on(...) capture the VerificationRequestedEvent posted when the code is
        // requested.
        ViaRiderApplication.getInstance().getEventBus().register(this);
        submit("9415550199");
        IntentForResult r = started();
        assertEquals(376, r.requestCode);
        assertEquals(VerificationFlow.EDIT_PROFILE, event.getVerificationFlow());
        // The server prints the SMS it would send to the E.164 number; group 1 is the code that
        // gets typed on the next screen.
        Matcher m = Pattern.compile("SMS to \\+19415550199: (\\d+)").matcher(log.toString());
        assertTrue(m.find());
        EnterVerificationCodeActivity v = type(r, m.group(1));
        assertTrue(TestSupport.await(v::isFinishing));
        // (?s) lets .* span lines; the update must be logged with a 200 status and the phone in
        // national format.
        assertTrue(log.toString().matches("(?s).*profile/update .*-> 200 .*\"phone\":\"\\(941\\) 555-0199\".*"));
        shadowOf(a).receiveResult(r.intent, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        assertTrue(a.isFinishing());
        // -1 is RESULT_OK; the success message arrives in the result intent under the MESSAGE key.
        assertEquals(-1, shadowOf(a).getResultCode());
        assertEquals("Your profile was updated.", shadowOf(a).getResultIntent().getStringExtra(X + "MESSAGE"));
    }

    @Subscribe
    public void on(VerificationRequestedEvent e) {
        event = e;
    }

    @Test // 3. fake verification opens the code screen without a code; 4. a wrong code is refused, the cells clear
    public void fakeVerificationWrongCode() {
        TestSupport.setting("fake_verification_enabled", true);
        submit("9415550199");
        EnterVerificationCodeActivity v = type(started(), "1234");
        View error = v.findViewById(R.id.tvVerificationCodeError);
        assertTrue(TestSupport.await(error::isShown));
        assertFalse(log.toString().contains("send_code"));
        // After a wrong code the hidden input is emptied so the code cells clear, and the screen
        // stays open.
        assertEquals("", ((TextView) v.findViewById(R.id.etInvisibleInputCodeView)).getText().toString());
        assertFalse(v.isFinishing());
    }

    @Test // 4. empty phone, invalid number, general verification error with the support details
    public void errors() {
        // An empty number gives the generic verification-error dialog instead of a request.
        submit("");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.phone_verification_error), shadowOf(d).getMessage());
        // Focus is cleared first so that the positive button (-1) can be shown to hand focus back
        // to the phone field.
        phone.clearFocus();
        assertFalse(phone.hasFocus());
        d.getButton(-1).performClick();
        assertTrue(TestSupport.await(phone::hasFocus));
        submit("555");
        assertEquals("555 is not a valid phone number.", dialogAfter(d));
        // Kept so that the next dialogAfter call waits for a dialog newer than this one.
        d = ShadowAlertDialog.getLatestAlertDialog();
        pick("GB", "");
        // The message shows the GB code glued to every typed digit, leading 0 and extension
        // included: +44 + 02079460958 + 5 = +44020794609585.
        submit("020 7946 0958 ext. 5");
        assertEquals("+44020794609585 is not a valid phone number.", dialogAfter(d));
        // -3 is the neutral button; idling runs the posted start, whose chooser carries the mail
        // intent under EXTRA_INTENT.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.verify_phone_email_edit, "1", "+44020794609585", DeviceUtils.getDeviceModel(a),
            DeviceUtils.getOsVersion(a), a.getDeviceIdentifier()), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test // phone details: selected country's code prefixed to the typed digits; formatted in its region, "" if unparsable
    public void phoneRules() throws Exception {
        pick("IL", "501234567");
        PhoneDetails p = (PhoneDetails) call("buildPhoneDetails");
        // The E.164 form is the selected code followed by the digits exactly as typed: +972 +
        // 501234567.
        assertEquals("IL +972 +972501234567", p.getISOCountryCode() + " " + p.getCountryPhoneCode() + " " + p.getE164Format());
        assertEquals("050-123-4567", call("formatPhoneNumber", PhoneNumberFormat.NATIONAL));
        pick("FR", "abc");
        // Letters cannot be parsed as a French number, so the formatter returns an empty string
        // rather than throwing.
        assertEquals("", call("formatPhoneNumber", PhoneNumberFormat.NATIONAL));
    }

    private Object call(String name, Object... args) throws Exception {
        // With no args it looks up a parameterless method; otherwise it assumes exactly one
        // PhoneNumberFormat parameter.
        Method m = EditAccountInfoActivity.class.getDeclaredMethod(name,
            args.length == 0 ? new Class<?>[0] : new Class<?>[]{PhoneNumberFormat.class});
        m.setAccessible(true);
        return m.invoke(a, args);
    }

    private int flag() {
        // Returns the resource id the flag drawable was inflated from, to compare against R.mipmap
        // flags.
        return shadowOf(((ImageView) a.findViewById(R.id.ivCountryCode)).getDrawable()).getCreatedFromResId();
    }

    private void pick(String iso, String number) {
        a.findViewById(R.id.llCountryCode).performClick();
        // The started search activity is consumed but never run; RESULT_OK (-1) and the country
        // found by ISO code are delivered directly.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), -1,
            new Intent().putExtra(CountrySearchActivity.EXTRA_SELECTED_COUNTRY, PhoneUtils.findCountry(a, iso)));
        // Typed after the country change so the digits are formatted under the new country.
        phone.setText(number);
    }

    private void submit(String number) {
        phone.setText(number);
        a.findViewById(R.id.btnAction).performClick();
    }

    private IntentForResult started() {
        IntentForResult[] r = new IntentForResult[1];
        // The lambda can only capture an effectively final local, so a one-cell array holds the
        // intent that the polling condition pulls; the first non-null intent is kept.
        TestSupport.await(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        return r[0];
    }

    private String dialogAfter(AlertDialog d) {
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private EnterVerificationCodeActivity type(IntentForResult r, String code) {
        // Built from the started intent so the code screen gets the flow and number the edit
        // screen sent, then the code goes into its hidden input.
        EnterVerificationCodeActivity v = Robolectric.buildActivity(EnterVerificationCodeActivity.class, r.intent)
            .setup().get();
        ((TextView) v.findViewById(R.id.etInvisibleInputCodeView)).setText(code);
        return v;
    }
}
