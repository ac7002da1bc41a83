/*
 * Robolectric tests of the ride-history details screen check its info card, its payment rows, the
 * support-options sheet, the email fallbacks and the no-connection dialog, each after the server
 * is started and a verified rider signed in. go builds the activity from Gson-parsed fragments. R1
 * is a history-element body that callers end with a payment event type and extra fields; D is a
 * details object left open so callers can add fields before go closes it. The default Gson parser
 * is lenient, so unquoted keys and single-quoted strings are accepted. Short helpers read a view's
 * text, visibility, content description or drawable resource by id.
 */
package via.rider.activities;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static sarasota.florida.R.drawable.*;
import static sarasota.florida.R.id.*;
import static via.rider.TestSupport.*;
import static via.rider.util.DateTimeFormatUtils.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.*;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import sarasota.florida.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.history.*;
import via.rider.frontend.entity.verification.VerificationState;

@RunWith(RobolectricTestRunner.class)
public class HistoryDetailsActivityTest {
    /**
     * Ends right after paymentEventType: so each caller appends the type plus any payment fields;
     * go adds the outer braces.
     */
    static String R1 = "rideHistoryDetails:{rideId:9001,pickupTs:1700000000000},eventTs:1600000000000,paymentEventType:";
    /**
     * Has no closing brace so callers can add fields; go appends it. The origin has two entries
     * and only the first label is expected on screen.
     */
    static String D = "{rideCostStr:'$9',passengersCount:2,driverName:Sam,originAddress:[{label:Home},{label:X}],destinationAddress:[{street:'1 Main St'}]";
    HistoryDetailsActivity a;
    /**
     * Sent as extra_no_connection; only noConnection sets it, and it stays set only for that test
     * instance.
     */
    boolean off;
    Gson g = new Gson();

    @Before
    public void setUp() throws Exception {
        startServer();
        signIn(VerificationState.VERIFIED);
    }

    void go(String h, String d) {
        Intent i = new Intent(getApplication(), HistoryDetailsActivity.class).putExtra("extra_no_connection", off);
        // Passing null for h leaves the history element out entirely, which fallbacks uses as one
        // case.
        if (h != null) i.putExtra("extra_history_element", g.fromJson("{" + h + "}", HistoryElement.class));
        i.putExtra("extra_history_details_element", g.fromJson(d + "}", HistoryDetailsElement.class));
        a = Robolectric.buildActivity(HistoryDetailsActivity.class, i).setup().get();
    }

    String t(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    boolean v(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    CharSequence cd(int id) {
        return a.findViewById(id).getContentDescription();
    }

    int icon(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void set(String k) {
        // Despite its name, this turns the given setting off.
        setting(k, false);
    }

    void click() {
        a.findViewById(tvHistoryDetailsIssueButton).performClick();
    }

    void open() {
        click();
        // Waits for the sheet, since it becomes visible only after the issue-button click is
        // handled.
        assertTrue(await(() -> v(hdbsSupportOptions)));
    }

    // Job 1: the info card of a cancelled express ride
    @Test
    public void infoCard() {
        // A cancelled ride from the express supplier gets the cancelled logo and the express
        // title, and liveSupportComponent supplies the issue header and button texts.
        go(R1 + "RIDE_CANCEL", D + ",rideSupplier:VIA_EXPRESS,liveSupportComponent:{title:'Trouble?',buttonTitle:Help}");
        assertEquals(formatDate(1700000000000L).toString(), t(tvHistoryDetailsDate));
        assertEquals("at " + formatTime(1700000000000L), t(tvHistoryDetailsTime));
        // passengersCount 2 drives both the plural text and the two-passenger icon.
        assertEquals("2 passengers", t(tvHistoryDetailsPassengersAmount));
        assertEquals(ic_passengers_two_black, icon(ivHistoryDetailsPassengersIcon));
        assertEquals("Home", t(tvHistoryDetailsOrigin));
        assertEquals("1 Main St", t(tvHistoryDetailsDestination));
        assertEquals(ic_history_ride_cancelled, icon(ivHistoryDetailsEventLogo));
        assertEquals("Your driver: Sam", t(tvHistoryDetailsDriverName));
        assertEquals("Express ride details", t(tvHistoryDetailsToolbarTitle));
        assertEquals("Trouble?", t(tvHistoryDetailsIssueHeader));
        assertEquals("Help", t(tvHistoryDetailsIssueButton));
    }

    // Job 2: payment of a refunded card ride and a failed wallet charge
    @Test
    public void payment() {
        // A positive directAmount on a REFUND shows only the positive card row, worded as a
        // refund; the negative creditAmount shows the credit-used row, and postRide:true gives the
        // "Total charged" label.
        go(R1 + "REFUND,postRide:true,directAmount:5,directAmountStr:'$5',paymentMethodType:CREDIT_CARD,cardFourDigits:'4242',creditAmount:-2,creditAmountStr:'-$2',amountStr:'$3'", D);
        assertTrue(v(hist_details_cc_positive));
        assertFalse(v(hist_details_cc_negative) || v(history_cc_positive_value_failed_tv));
        assertEquals("Refunded to card ending in 4242: $5", cd(history_cc_positive_value_tv));
        assertTrue(v(hist_details_ride_credit_negative));
        assertEquals("Ride credit used: -$2", cd(history_ride_credit_negative_value_tv));
        assertEquals("Total charged", t(tvHistoryDetailsTotal));
        assertEquals("$3", t(tvHistoryDetailsTotalValue));
        // A failed charge with a negative amount shows the negative row plus its failed label in
        // red; without postRide the total reads "Estimated total".
        go(R1 + "RIDE,failed:true,directAmount:-7,directAmountStr:'$7',paymentMethodType:WALLET,paymentMethodName:'Apple Pay',cardFourDigits:'1111',amountStr:'$7'", D);
        assertTrue(v(hist_details_cc_negative) && v(history_cc_negative_value_failed_tv));
        assertEquals("Charged to Apple Pay ending in 1111: $7", cd(history_cc_negative_value_tv));
        assertEquals(a.getColor(R.color.colorHistoryCardRed), ((TextView) a.findViewById(history_cc_negative_value_tv)).getCurrentTextColor());
        assertEquals("Estimated total", t(tvHistoryDetailsTotal));
    }

    // Job 3: support actions from the stand-in, executed with it; back
    @Test
    public void support() {
        go(R1 + "RIDE", D);
        // The option rows are already inflated inside the hidden sheet, so they can be captured
        // before it opens.
        ViewGroup s = a.findViewById(hdbsSupportOptions), rows = (ViewGroup) s.getChildAt(0);
        open();
        assertEquals("My driver didn't show up", ((TextView) rows.getChildAt(0)).getText().toString());
        // Back with the sheet open only closes it; the activity finishes only on the back press at
        // the end.
        a.onBackPressed();
        assertFalse(v(hdbsSupportOptions) || a.isFinishing());
        open();
        // The first option swaps the issue header and button for the reviewing no-show views; the
        // second option restores them.
        rows.getChildAt(0).performClick();
        assertTrue(await(() -> v(ivHistoryDetailsReviewingNoShowLogo)));
        assertTrue(v(ivHistoryDetailsReviewingNoShowText));
        assertFalse(v(tvHistoryDetailsIssueHeader) || v(tvHistoryDetailsIssueButton));
        open();
        rows.getChildAt(1).performClick();
        assertTrue(await(() -> v(tvHistoryDetailsIssueButton)));
        assertTrue(v(tvHistoryDetailsIssueHeader));
        assertFalse(v(ivHistoryDetailsReviewingNoShowLogo) || v(ivHistoryDetailsReviewingNoShowText));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // Job 4: each fallback to the support email
    @Test
    public void fallbacks() throws Exception {
        // Each case removes one condition the support sheet depends on: the history element, its
        // ride details, the expected ride id 9001, the session, the active network, or the
        // additional-options setting.
        Runnable[] cases = {
        () -> go(null, D),
        () -> go("paymentEventType:RIDE", D),
        () -> go(R1.replace("9001", "9002") + "RIDE", D),
        () -> go(R1.replace("9001", "9999") + "RIDE", D),
        () -> ViaRiderApplication.getInstance().getSessionRepository().clearSession(),
        () -> shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null),
        () -> set("show_additional_support_options")};
        for (Runnable c : cases) {
            // Run again per case so every case starts with a new server and sign-in, because one
            // case clears the session.
            setUp();
            // Cases that call go replace this activity, so they are set up with their own extras
            // instead.
            go(R1 + "RIDE", D);
            c.run();
            click();
            // The click must start an activity, and its mailto data is checked instead of the
            // sheet opening, with no progress bar left showing.
            assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
            assertEquals("mailto:support@example.com", Uri.decode(shadowOf(a).getNextStartedActivity().getDataString()));
            assertFalse(v(rlProgressBar) || v(hdbsSupportOptions));
        }
        // The fallback_email lines logged by BaseSupportActivity across the whole loop must total
        // the number of cases.
        assertEquals(cases.length, ShadowLog.getLogsForTag("BaseSupportActivity").stream().filter(l -> l.msg.contains("fallback_email")).count());
    }

    // Job 5: extra_no_connection: the dialog, then finish
    @Test
    public void noConnection() {
        // Set before go so the extra reaches the intent; the dialog appears at once, and the
        // activity finishes only after its positive button.
        off = true;
        go(R1 + "RIDE", D);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_no_connection_message), shadowOf(d).getMessage().toString());
        assertFalse(a.isFinishing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await(a::isFinishing));
    }

    // Icon rules; event time without pickup; driver row off; regular title
    @Test
    public void cardRules() {
        set("show_driver_info_in_wait_for_ride");
        // Columns: event type with flags, passenger count, expected event logo, expected passenger
        // icon. postRide turns a ride into recharge unless failed; waived wins over failed; counts
        // of 0 and 5 both get the four-plus icon.
        Object[][] cases = {{"RIDE", 1, ic_history_ride, ic_passengers_one_black},
        {"RIDE,postRide:true,waived:true,failed:true", 3, ic_history_waived_ride, ic_passengers_three_black},
        {"RIDE,postRide:true", 4, ic_history_recharge, ic_passengers_four_black},
        {"RIDE,postRide:true,failed:true", 0, ic_history_ride, ic_passengers_four_plus_black},
        {"RIDE_CANCEL,postRide:true", 5, ic_history_recharge, ic_passengers_four_plus_black},
        {"REFUND", 2, ic_history_refund_credit, ic_passengers_two_black},
        {"RIDE_NO_SHOW", 2, ic_history_no_show, ic_passengers_two_black},
        {"RIDE_PASSENGER_COUNT_CHANGE", 2, ic_history_plus_passengers, ic_passengers_two_black}};
        for (Object[] c : cases) {
            // pickupTs 0 makes the date and time come from eventTs; the details carry only a
            // passenger count, which go closes with a brace.
            go("rideHistoryDetails:{pickupTs:0},eventTs:1600000000000,paymentEventType:" + c[0], "{passengersCount:" + c[1]);
            assertEquals(c[2], icon(ivHistoryDetailsEventLogo));
            assertEquals(c[3], icon(ivHistoryDetailsPassengersIcon));
            // Any count of 1 or less, including 0, must read "1 passenger".
            assertEquals((int) c[1] > 1 ? c[1] + " passengers" : "1 passenger", t(tvHistoryDetailsPassengersAmount));
            assertEquals(formatDate(1600000000000L).toString(), t(tvHistoryDetailsDate));
            assertEquals("at " + formatTime(1600000000000L), t(tvHistoryDetailsTime));
            assertFalse(v(llHistoryDetailsDriverInfo));
            assertEquals("Ride details", t(tvHistoryDetailsToolbarTitle));
        }
    }

    // Payment texts by method type or name; credit row; hidden section
    @Test
    public void paymentRules() {
        String[][] cases = {{"5~PAYPAL", "Refunded to PayPal"},
        {"5~WALLET,cardFourDigits:'11'", "Charged to wallet card ending in 11"},
        {"5~GOOGLE_PAY,cardFourDigits:'9'", "Refunded to card ending in 9"},
        {"5~CASH", "Refunded"},
        {"5", "Refunded"},
        {"-5~CREDIT_CARD,cardFourDigits:'42'", "Charged to card 42"},
        {"-5~CASH", "Paid in cash"},
        {"-5~PAYPAL", "Charged to PayPal"},
        {"-5~OPAL_PAY", "Charged to Opal"},
        {"-5~VOUCHER", "Voucher"},
        {"-5~SEPA", "SEPA"},
        {"-5~WALLET", "Wallet"},
        {"-5~GOOGLE_PAY", "Charged to card "},
        {"-5", "Charged to card "},
        {"-5~CREDIT_CARD,paymentMethodName:Visa,cardFourDigits:'42'", "Charged to Visa ending in 42"},
        {"-5~CASH,paymentMethodName:Venmo", "Charged to Venmo"}};
        for (String[] c : cases) {
            go(R1 + "RIDE,directAmountStr:'$5',directAmount:" + c[0].replace("~", ",paymentMethodType:"), D);
            // A leading minus selects the negative (charged) row; any other amount selects the
            // positive (refunded) row.
            boolean p = !c[0].startsWith("-");
            assertTrue(v(p ? hist_details_cc_positive : hist_details_cc_negative));
            assertEquals(c[1] + ": $5", cd(p ? history_cc_positive_value_tv : history_cc_negative_value_tv));
        }
        // directAmount 0 hides both card rows, while a positive creditAmount shows the
        // credit-added row.
        go(R1 + "RIDE,directAmount:0,creditAmount:2,creditAmountStr:'$2'", D);
        assertFalse(v(hist_details_cc_positive) || v(hist_details_cc_negative));
        assertEquals("Ride credit added: $2", cd(history_ride_credit_positive_value_tv));
        // "{" plus go's closing brace is an empty details object, and with it the payment section
        // stays hidden.
        go(R1 + "RIDE", "{");
        assertFalse(v(llHistoryDetailsPaymentInfo));
        set("feature_history_payment_info");
        // With the payment-info feature turned off, even the full details object leaves the
        // section hidden.
        go(R1 + "RIDE", D);
        assertFalse(v(llHistoryDetailsPaymentInfo));
    }
}
