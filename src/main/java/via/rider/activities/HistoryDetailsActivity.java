/*
 * Shows the details of one past ride, and lets the rider report an issue with it. onCreate reads
 * the serialized history element and details element from the launching intent. It then builds an
 * info card from date, route, driver and payment sections and appends it to the root layout. The
 * issue button either asks for a list of support actions and shows them in a bottom sheet, or goes
 * straight to the fallback support action. The result of an executed action swaps the issue prompt
 * for a handled mark. historyElement is the shared state: card binding, the ride id and the
 * support request all read it.
 */
package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Collections;

import sarasota.florida.R;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.support.HistoryDetailsSupportBottomSheet;
import via.rider.features.FeatureFlags;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.history.HistoryDetailsElement;
import via.rider.frontend.entity.history.HistoryElement;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.ride.RideProvider;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.DateTimeFormatUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ObjectFormatter;
import via.rider.util.AddressFormatter;

/**
 * Activity that renders a ride history entry and its support section, and handles clicks on the
 * issue button itself.
 */
public class HistoryDetailsActivity extends BaseSupportActivity implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(HistoryDetailsActivity.class);

    /**
     * Set in onCreate only when both history extras are present, and null otherwise; the date,
     * icon, payment, ride id and support paths all read it.
     */
    private HistoryElement historyElement;
    private LinearLayout rootLayout;
    /**
     * Full-screen progress view, shown while support actions load and also driven by
     * setProgressVisible.
     */
    private View progressBar;
    private CustomTextView toolbarTitle;

    @Override
    protected int getBackIconResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.history_details_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * An open support bottom sheet takes the first back press and is closed; only a closed sheet
     * lets back leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (supportBottomSheet.isOpen()) {
            supportBottomSheet.close();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the issue button is handled here; clicks on any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvHistoryDetailsIssueButton) {
            if (featureConfig.showAdditionalSupportOptions()) //show support options
                requestSupportActions(historyElement);
            else {
                // With extra support options disabled, no list is requested: executeSupportAction
                // gets a null action, and the fallback event is tracked.
                executeSupportAction(null, issueButton);
                trackSupportEvent("fallback_email");
            }
        }
    }

    /**
     * Made visible unconditionally in onCreate, so the support section shows even before any
     * history data is bound.
     */
    private View supportContainer;
    private CustomTextView issueHeader;
    private CustomButton issueButton;
    /**
     * Lists support actions fetched by requestSupportActions; onBackPressed and
     * onSupportActionClick close it when open.
     */
    private HistoryDetailsSupportBottomSheet supportBottomSheet;
    // No show section
    private ImageView noShowLogo;
    private CustomTextView noShowText;

    /**
     * Views are looked up first so that later steps can use them. After that come the
     * no-connection check, the history card and the toolbar and support texts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportContainer = findViewById(R.id.llHistoryDetailsSupportContainer);
        supportContainer.setVisibility(View.VISIBLE);

        progressBar = findViewById(R.id.rlProgressBar);
        rootLayout = findViewById(R.id.history_details_root);
        supportBottomSheet = findViewById(R.id.hdbsSupportOptions);
        noShowLogo = findViewById(R.id.ivHistoryDetailsReviewingNoShowLogo);
        noShowText = findViewById(R.id.ivHistoryDetailsReviewingNoShowText);
        issueHeader = findViewById(R.id.tvHistoryDetailsIssueHeader);
        issueButton = findViewById(R.id.tvHistoryDetailsIssueButton);
        // The activity is its own listener, and onClick dispatches on the view id.
        issueButton.setOnClickListener(this);


        // With the no-connection flag true, a dialog is shown whose button finishes the activity.
        if (getIntent().hasExtra("extra_no_connection") &&
                getIntent().getBooleanExtra("extra_no_connection", false)) {
            DialogUtils.showNoConnectionDialog(HistoryDetailsActivity.this,
                    (dialog, which) -> finish()
            );
            // Returning early leaves historyElement null and builds no card, since no data is
            // expected when offline.
            return;
        }

        // Both extras are needed for the card because its binders read historyElement as well as
        // the details element.
        if (getIntent().hasExtra("extra_history_element") && getIntent().hasExtra("extra_history_details_element")) {
            // Must be assigned before addHistoryInfoCard, since bindDateTime and
            // getPaymentEventIconRes read this field during the build.
            historyElement = (HistoryElement) getIntent().getSerializableExtra("extra_history_element");
            addHistoryInfoCard((HistoryDetailsElement) getIntent().getSerializableExtra("extra_history_details_element"));
        }

        // Runs even when only the details extra is present, so the title and support texts can
        // still be set without a card.
        if (getIntent().hasExtra("extra_history_details_element")) {
            HistoryDetailsElement detailsElement = (HistoryDetailsElement) getIntent().getSerializableExtra("extra_history_details_element");

            // Title picks the express variant only when isViaExpressRide returns true, and the
            // generic detail title otherwise.
            if (toolbarView != null) {
                toolbarTitle = toolbarView.findViewById(R.id.tvHistoryDetailsToolbarTitle);
                toolbarTitle.setText(isViaExpressRide(detailsElement) ? R.string.history_express_detail_toolbar_title : R.string.history_detail_toolbar_title);
            }

            // Server-provided texts replace the issue header and button labels; without a live
            // support component the layout's own texts stay.
            if (detailsElement.getLiveSupportComponent() != null) {
                issueHeader.setText(detailsElement.getLiveSupportComponent().getTitle());
                issueButton.setText(detailsElement.getLiveSupportComponent().getButtonTitle());
            }
        }

    }

    /**
     * Returns true only for non-null details whose ride supplier equals the express provider
     * constant; a null supplier counts as not express.
     */
    private boolean isViaExpressRide(HistoryDetailsElement detailsElement) {
        return detailsElement != null
                && detailsElement.getRideSupplier() != null && detailsElement.getRideSupplier().equals(RideProvider.VIA_EXPRESS);
    }

    /**
     * Builds the card detached from the root, fills each section, and only then attaches it. The
     * card is added once per onCreate.
     */
    private void addHistoryInfoCard(@NonNull HistoryDetailsElement detailsElement) {
        // The layout is inflated against rootLayout for its layout params but not attached; the
        // addView at the end attaches it.
        View historyInfoCard = inflateLayout(R.layout.history_details_info_card);

        View dateTimeView = historyInfoCard.findViewById(R.id.rlHistoryDetailsEventTime);
        View addressesView = historyInfoCard.findViewById(R.id.rlHistoryDetailsAddresses);
        View driverInfoView = historyInfoCard.findViewById(R.id.llHistoryDetailsDriverInfo);
        View paymentInfoView = historyInfoCard.findViewById(R.id.llHistoryDetailsPaymentInfo);


        bindDateTime(detailsElement, dateTimeView);
        bindRouteInfo(detailsElement, addressesView);
        bindDriverInfo(detailsElement, driverInfoView);
        // Payment rows are hidden when the cost string is empty, when there is no history element,
        // or when the payment info flag is off. Only when none of these hold are they bound.
        if (TextUtils.isEmpty(detailsElement.getRideCostStr()) || historyElement == null || !FeatureFlags.HistoryPaymentInfo.isEnabled()) {
            paymentInfoView.setVisibility(View.GONE);
        } else {
            bindPaymentInfo(historyElement, detailsElement, paymentInfoView);
        }

        // Attaching last means the card appears already filled, rather than being updated field by
        // field after it is shown.
        rootLayout.addView(historyInfoCard);
    }

    /**
     * Fills date, time and passenger count and icon; the timestamps come from the historyElement
     * field and not from detailsElement.
     */
    private void bindDateTime(@NonNull HistoryDetailsElement detailsElement, @NonNull View dateTimeView) {
        TextView dateTv = dateTimeView.findViewById(R.id.tvHistoryDetailsDate);
        TextView timeTv = dateTimeView.findViewById(R.id.tvHistoryDetailsTime);
        TextView passengersAmountTv = dateTimeView.findViewById(R.id.tvHistoryDetailsPassengersAmount);
        ImageView passengersIv = dateTimeView.findViewById(R.id.ivHistoryDetailsPassengersIcon);
        // Icon choice is by passenger count; see getPassengerIconRes.
        passengersIv.setImageResource(getPassengerIconRes(detailsElement));

        // Prefers the pickup timestamp when ride details exist and it is positive. Otherwise the
        // event timestamp is used; for example, a pickupTs of 0 shows the event's date and time.
        if (historyElement.getRideHistoryDetails() != null && historyElement.getRideHistoryDetails().getPickupTs() > 0) {
            dateTv.setText(DateTimeFormatUtils.formatDate(historyElement.getRideHistoryDetails().getPickupTs()));
            timeTv.setText(getString(R.string.support_action_ride_time, DateTimeFormatUtils.formatTime(historyElement.getRideHistoryDetails().getPickupTs())));
        } else {
            dateTv.setText(DateTimeFormatUtils.formatDate(historyElement.getEventTs()));
            timeTv.setText(getString(R.string.support_action_ride_time, DateTimeFormatUtils.formatTime(historyElement.getEventTs())));
        }

        // Only counts above 1 use the plural string with the number, so counts of 1, 0 and below
        // all show the one-passenger text.
        passengersAmountTv.setText(detailsElement.getPassengersCount() > 1 ? getString(R.string.history_details_multiple_passengers, detailsElement.getPassengersCount())
                : getString(R.string.history_details_one_passenger));
    }

    /**
     * Maps counts 1 to 4 to matching icons. Any other value, for example 5 or 0, gets the
     * four-plus icon.
     */
    @DrawableRes
    private int getPassengerIconRes(@NonNull HistoryDetailsElement detailsElement) {
        switch (detailsElement.getPassengersCount()) {
            case 1:
                return R.drawable.ic_passengers_one_black;
            case 2:
                return R.drawable.ic_passengers_two_black;
            case 3:
                return R.drawable.ic_passengers_three_black;
            case 4:
                return R.drawable.ic_passengers_four_black;
            default:
                return R.drawable.ic_passengers_four_plus_black;
        }
    }

    /**
     * Sets the event icon, then origin and destination. Only the first address in each list is
     * shown.
     */
    private void bindRouteInfo(@NonNull HistoryDetailsElement detailsElement, @NonNull View addressesView) {
        ImageView eventLogoIv = addressesView.findViewById(R.id.ivHistoryDetailsEventLogo);
        CustomTextView originTv = addressesView.findViewById(R.id.tvHistoryDetailsOrigin);
        CustomTextView destinationTv = addressesView.findViewById(R.id.tvHistoryDetailsDestination);

        // The route icon reflects the payment event type of historyElement, not of the details
        // element.
        eventLogoIv.setImageResource(getPaymentEventIconRes());

        // Both lists must be non-null and non-empty; if either fails, neither text view is set and
        // the layout defaults remain.
        if (detailsElement.getDestinationAddress() != null && detailsElement.getOriginAddress() != null
                && !detailsElement.getDestinationAddress().isEmpty() && !detailsElement.getOriginAddress().isEmpty()) {

            originTv.setText(AddressFormatter.format(detailsElement.getOriginAddress().get(0)));
            destinationTv.setText(AddressFormatter.format(detailsElement.getDestinationAddress().get(0)));


        }
    }

    /**
     * Picks the icon from the payment event type and flags, and uses the plain ride icon when
     * there is no history element or the type is unmatched.
     */
    @DrawableRes
    private int getPaymentEventIconRes() {
        if (historyElement != null) {
            switch (historyElement.getPaymentEventType()) {
                // Waived is checked before failed. For example, postRide true and waived true
                // gives the waived icon, and postRide with failed true falls through to the ride
                // icon. A pre-ride entry also gets the ride icon.
                case RIDE:
                    if (historyElement.isPostRide() && historyElement.isWaived()) {
                        return R.drawable.ic_history_waived_ride;
                    } else if (historyElement.isPostRide() && !historyElement.isFailed()) {
                        return R.drawable.ic_history_recharge;
                    } else {
                        return R.drawable.ic_history_ride;
                    }
                // A pre-ride cancellation shows the cancelled icon, while a post-ride cancellation
                // shows the recharge icon.
                case RIDE_CANCEL:
                    if (!historyElement.isPostRide()) {
                        return R.drawable.ic_history_ride_cancelled;
                    }
                    return R.drawable.ic_history_recharge;
                case REFUND:
                    return R.drawable.ic_history_refund_credit;
                case RIDE_NO_SHOW:
                    return R.drawable.ic_history_no_show;
                case RIDE_PASSENGER_COUNT_CHANGE:
                    return R.drawable.ic_history_plus_passengers;
                default:
                    return R.drawable.ic_history_ride;
            }
        }
        return R.drawable.ic_history_ride;
    }

    /**
     * Direct amount and credit amount each show at most one row, chosen by sign, for example +12
     * for a refund and -8 for a charge. A null or zero amount shows no row. The total label and
     * value are always set.
     */
    private void bindPaymentInfo(@NonNull HistoryElement historyElement, @NonNull HistoryDetailsElement detailsElement, @NonNull View paymentInfoView) {
        // A positive direct amount is treated as money returned to the payment method, so the
        // refund texts are used.
        if (historyElement.getDirectAmount() != null && historyElement.getDirectAmount() > 0) {
            LinearLayout affectedPaymentIconFailed = paymentInfoView.findViewById(R.id.history_cc_positive_value_failed_tv);
            TextView historyCreditPositivePlaceholderFailed = paymentInfoView.findViewById(R.id.history_cc_failed_positive_payment_placeholder);
            RelativeLayout paymentPositive = paymentInfoView.findViewById(R.id.hist_details_cc_positive);
            CustomTextView paymentPositiveValue = paymentInfoView.findViewById(R.id.history_cc_positive_value_tv);
            CustomTextView paymentPositiveInfo = paymentInfoView.findViewById(R.id.history_cc_positive_info_tv);

            // On failure the failed icon is shown, and the placeholder is made INVISIBLE so it
            // keeps its space; otherwise both are GONE.
            affectedPaymentIconFailed.setVisibility(historyElement.isFailed() ? View.VISIBLE : View.GONE);
            historyCreditPositivePlaceholderFailed.setVisibility(historyElement.isFailed() ? View.INVISIBLE : View.GONE);
            paymentPositive.setVisibility(View.VISIBLE);
            paymentPositiveValue.setText(historyElement.getDirectAmountStr());
            paymentPositiveValue.setTextColor(historyElement.isFailed() ? ContextCompat.getColor(this, R.color.colorHistoryCardRed) : ContextCompat.getColor(this, R.color.breakdown_text_color));
            // A null payment method type falls back to the generic refunded text.
            if (historyElement.getPaymentMethodType() != null) {
                switch (historyElement.getPaymentMethodType()) {
                    case GOOGLE_PAY:
                    case CREDIT_CARD:
                        // The four digits are passed as the highlighted part, with light and
                        // medium typefaces. Empty digits are formatted as an empty string so the
                        // template never receives null.
                        paymentPositiveInfo.setText(ObjectFormatter.formatWithTypefaces(this, getString(R.string.history_details_refunded_to_card,
                                TextUtils.isEmpty(historyElement.getCardFourDigits()) ? "" : historyElement.getCardFourDigits()),
                                Collections.singletonList(historyElement.getCardFourDigits()),
                                R.string.typeface_light,
                                R.string.typeface_medium));
                        break;
                    case PAYPAL:
                        paymentPositiveInfo.setText(R.string.history_details_refunded_to_paypal);
                        break;
                    case WALLET:
                        paymentPositiveInfo.setText(ObjectFormatter.formatWithTypefaces(this, getString(R.string.history_details_charged_to_wallet_last_four_digits,
                                TextUtils.isEmpty(historyElement.getCardFourDigits()) ? "" : historyElement.getCardFourDigits()),
                                Collections.singletonList(historyElement.getCardFourDigits()),
                                R.string.typeface_light,
                                R.string.typeface_medium));
                        break;
                    default:
                        paymentPositiveInfo.setText(R.string.history_details_refunded);
                        break;
                }
            } else {
                paymentPositiveInfo.setText(R.string.history_details_refunded);
            }
            bindAmountDescription(paymentPositiveValue, paymentPositiveInfo);

        } else if (historyElement.getDirectAmount() != null && historyElement.getDirectAmount() < 0) {
            // Negative direct amount: charge row, with the same failed icon, placeholder and
            // colour handling as the refund row.
            LinearLayout affectedPaymentIcon = paymentInfoView.findViewById(R.id.history_cc_negative_value_failed_tv);
            TextView historyCreditNegativePlaceholder = paymentInfoView.findViewById(R.id.history_cc_failed_payment_placeholder);
            RelativeLayout paymentNegative = paymentInfoView.findViewById(R.id.hist_details_cc_negative);
            CustomTextView paymentNegativeValue = paymentInfoView.findViewById(R.id.history_cc_negative_value_tv);
            CustomTextView paymentNegativeInfo = paymentInfoView.findViewById(R.id.history_cc_negative_info_tv);

            affectedPaymentIcon.setVisibility(historyElement.isFailed() ? View.VISIBLE : View.GONE);
            historyCreditNegativePlaceholder.setVisibility(historyElement.isFailed() ? View.INVISIBLE : View.GONE);
            paymentNegative.setVisibility(View.VISIBLE);
            paymentNegativeValue.setText(historyElement.getDirectAmountStr());
            paymentNegativeValue.setTextColor(historyElement.isFailed() ? ContextCompat.getColor(this, R.color.colorHistoryCardRed) : ContextCompat.getColor(this, R.color.breakdown_text_color));
            // A null type falls to the plain card-charge text with empty digits.
            if (historyElement.getPaymentMethodType() != null) {
                String paymentMethodName = historyElement.getPaymentMethodName();

                // Without a payment method name the text is chosen by type alone; with a name, the
                // name drives the text.
                if (TextUtils.isEmpty(paymentMethodName)) {
                    switch (historyElement.getPaymentMethodType()) {
                        case CREDIT_CARD:
                            paymentNegativeInfo.setText(ObjectFormatter.formatWithTypefaces(this, getString(R.string.history_details_charged_to_card,
                                    TextUtils.isEmpty(historyElement.getCardFourDigits()) ? "" : historyElement.getCardFourDigits()),
                                    Collections.singletonList(historyElement.getCardFourDigits()),
                                    R.string.typeface_light,
                                    R.string.typeface_bold));
                            break;
                        case CASH:
                            paymentNegativeInfo.setText(R.string.history_details_charged_to_cash);
                            break;
                        case VOUCHER:
                            paymentNegativeInfo.setText(R.string.history_details_charged_to_voucher);
                            break;
                        case SEPA:
                            paymentNegativeInfo.setText(R.string.history_details_charged_to_sepa);
                            break;
                        // A wallet with digits uses the card template with the digits highlighted;
                        // without digits it uses the wallet text.
                        case WALLET:
                            if (!TextUtils.isEmpty(historyElement.getCardFourDigits())) {
                                paymentNegativeInfo.setText(ObjectFormatter.formatWithTypefaces(this, getString(R.string.history_details_charged_to_card_template, paymentMethodName, TextUtils.isEmpty(historyElement.getCardFourDigits()) ? "" : historyElement.getCardFourDigits()),
                                        Collections.singletonList(historyElement.getCardFourDigits()),
                                        R.string.typeface_light,
                                        R.string.typeface_bold));
                            } else {
                                paymentNegativeInfo.setText(R.string.history_details_charged_to_wallet);
                            }
                            break;
                        case PAYPAL:
                            paymentNegativeInfo.setText(R.string.history_details_charged_to_paypal);
                            break;
                        case OPAL_PAY:
                            paymentNegativeInfo.setText(R.string.history_details_charged_to_opalpay);
                            break;
                        // Google Pay shares the default branch, which shows the card-charge text
                        // with no digits.
                        case GOOGLE_PAY:
                        default:
                            paymentNegativeInfo.setText(getString(R.string.history_details_charged_to_card, ""));
                            break;
                    }
                } else {
                    // Named credit cards and wallets both use the card template with name and
                    // digits; any other named type uses the plain template with only the name.
                    if (historyElement.getPaymentMethodType().equals(PaymentMethodType.CREDIT_CARD)) {
                        paymentNegativeInfo.setText(ObjectFormatter.formatWithTypefaces(this,
                                getString(R.string.history_details_charged_to_card_template,
                                        paymentMethodName,
                                        TextUtils.isEmpty(historyElement.getCardFourDigits()) ? "" : historyElement.getCardFourDigits()),
                                Collections.singletonList(historyElement.getCardFourDigits()),
                                R.string.typeface_light,
                                R.string.typeface_bold
                        ));
                    } else if (historyElement.getPaymentMethodType().equals(PaymentMethodType.WALLET)) {
                        paymentNegativeInfo.setText(ObjectFormatter.formatWithTypefaces(this,
                                getString(R.string.history_details_charged_to_card_template,
                                        paymentMethodName,
                                        TextUtils.isEmpty(historyElement.getCardFourDigits()) ? "" : historyElement.getCardFourDigits()),
                                Collections.singletonList(historyElement.getCardFourDigits()),
                                R.string.typeface_light,
                                R.string.typeface_bold
                        ));

                    } else {
                        paymentNegativeInfo.setText(getString(R.string.history_details_charged_to_template, paymentMethodName));
                    }
                }
            } else {
                paymentNegativeInfo.setText(getString(R.string.history_details_charged_to_card, ""));
            }
            bindAmountDescription(paymentNegativeValue, paymentNegativeInfo);

        }
        // Ride credit is independent of the direct amount, so one entry can show both a card row
        // and a credit row.
        if (historyElement.getCreditAmount() != null && historyElement.getCreditAmount() > 0) {
            RelativeLayout paymentCreditPositive = paymentInfoView.findViewById(R.id.hist_details_ride_credit_positive);
            CustomTextView paymentRideCreditPositiveInfo = paymentInfoView.findViewById(R.id.history_ride_credit_positive_info_tv);
            CustomTextView paymentRideCreditPositiveValue = paymentInfoView.findViewById(R.id.history_ride_credit_positive_value_tv);

            paymentCreditPositive.setVisibility(View.VISIBLE);
            paymentRideCreditPositiveValue.setText(historyElement.getCreditAmountStr());
            bindAmountDescription(paymentRideCreditPositiveValue, paymentRideCreditPositiveInfo);

        } else if (historyElement.getCreditAmount() != null && historyElement.getCreditAmount() < 0) {
            RelativeLayout paymentCreditNegative = paymentInfoView.findViewById(R.id.hist_details_ride_credit_negative);
            CustomTextView paymentRideCreditNegativeInfo = paymentInfoView.findViewById(R.id.history_ride_credit_negative_info_tv);
            CustomTextView paymentRideCreditNegativeValue = paymentInfoView.findViewById(R.id.history_ride_credit_negative_value_tv);

            paymentCreditNegative.setVisibility(View.VISIBLE);
            paymentRideCreditNegativeValue.setText(historyElement.getCreditAmountStr());
            bindAmountDescription(paymentRideCreditNegativeValue, paymentRideCreditNegativeInfo);

        }

        TextView paymentTotalValue = paymentInfoView.findViewById(R.id.tvHistoryDetailsTotalValue);
        TextView paymentTotalInfo = paymentInfoView.findViewById(R.id.tvHistoryDetailsTotal);

        // The label differs before and after the ride, chosen by isPostRide.
        paymentTotalInfo.setText(historyElement.isPostRide() ? R.string.history_details_total_post_ride : R.string.history_details_total_pre_ride);
        // Reads the field rather than the parameter of the same name, through getAmountText, which
        // prefers the history amount string.
        paymentTotalValue.setText(getAmountText(this.historyElement, detailsElement));
        paymentInfoView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the TalkBack description from the info and value texts, so it must run after both
     * texts are set. Otherwise it would read stale text.
     */
    private void bindAmountDescription(CustomTextView valueView, CustomTextView infoView) {
        valueView.setContentDescription(getString(R.string.talkback_history_payment, infoView.getText(), valueView.getText()));
    }

    private View inflateLayout(@LayoutRes final int resId) {
        final LayoutInflater inflater = LayoutInflater.from(rootLayout.getContext());
        // Passing false for attachToRoot returns the inflated view itself; the caller adds it to
        // rootLayout.
        return inflater.inflate(resId, rootLayout, false);
    }

    /**
     * Shows the driver name row, with the name as the highlighted part, only when the feature
     * config enables driver info; otherwise the row is GONE.
     */
    private void bindDriverInfo(@NonNull HistoryDetailsElement detailsElement, @NonNull View driverInfoView) {
        if (featureConfig.showDriverInfoInWaitForRide()) {
            CustomTextView driverNameTextView = driverInfoView.findViewById(R.id.tvHistoryDetailsDriverName);
            driverNameTextView.setText(ObjectFormatter.formatWithTypefaces(this, getString(R.string.history_details_driver, detailsElement.getDriverName()),
                    Collections.singletonList(detailsElement.getDriverName()), R.string.typeface_light, R.string.typeface_medium));
            driverInfoView.setVisibility(View.VISIBLE);
        } else {
            driverInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the history element's amount string; without it, uses the details cost string. For
     * example, both null gives "".
     */
    protected String getAmountText(HistoryElement historyElement, HistoryDetailsElement detailsElement) {
        return historyElement == null ? detailsElement == null ? "" : detailsElement.getRideCostStr() : historyElement.getAmountStr();
    }

    /**
     * The bottom sheet is closed before the base class handles the chosen action.
     */
    @Override
    public void onSupportActionClick(@NonNull SupportAction supportAction) {
        logger.debug("HistorySupport: onSupportActionClick");
        if (supportBottomSheet.isOpen())
            supportBottomSheet.close();
        super.onSupportActionClick(supportAction);
    }

    /**
     * Shows or hides the progress view that requestSupportActions also toggles.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Yields the ride id only when both the history element and its ride details exist; otherwise
     * returns null.
     */
    @Override
    @Nullable
    protected Long getRideId() {
        if (historyElement != null && historyElement.getRideHistoryDetails() != null)
            return historyElement.getRideHistoryDetails().getRideId();

        return null;
    }

    // Requests the support options for the ride, or falls back to the support email
    private void requestSupportActions(@Nullable HistoryElement historyElement) {
        // The fetch needs credentials; an empty Optional sends the request to the fallback below.
        Optional<RiderCredentials> riderCredentialsOpt = CredentialsHolder.getCredentials();

        // Any missing precondition skips the request and runs the fallback action with the
        // fallback event: no network, no element, no credentials or no ride details.
        if (!ConnectivityUtils.isConnected(this) || historyElement == null || !riderCredentialsOpt.isPresent()
                || historyElement.getRideHistoryDetails() == null) {
            executeSupportAction(null, issueButton);
            trackSupportEvent("fallback_email");
            return;
        }

        // Progress is shown before the asynchronous call, and both the success and error callbacks
        // hide it again.
        progressBar.setVisibility(View.VISIBLE);
        // The ride id comes from the ride details checked non-null above.
        getSupportActions(riderCredentialsOpt.get(), historyElement.getRideHistoryDetails().getRideId(),
                response -> {
                    progressBar.setVisibility(View.GONE);
                    logger.error("HistorySupport: response received");

                    // Only a non-empty action list opens the sheet, with onSupportActionClick as
                    // the handler; a null or empty list uses the fallback.
                    if (response.getActions() != null && !response.getActions().isEmpty()) {
                        supportBottomSheet.showActions(response.getActions(), HistoryDetailsActivity.this::onSupportActionClick);
                    } else {
                        executeSupportAction(null, issueButton);
                        trackSupportEvent("fallback_email");
                    }
                },
                error -> {
                    logger.error("HistorySupport: get support actions list error");

                    // On error the same fallback runs as for an empty list, so the rider always
                    // gets a support path.
                    progressBar.setVisibility(View.GONE);
                    executeSupportAction(null, issueButton);
                    trackSupportEvent("fallback_email");
                }
        );
    }

    /**
     * true shows the handled mark (logo and text) and hides the issue header and button; false
     * does the reverse.
     */
    private void updateSupportVisibility(boolean isSupportActionHandled) {
        logger.debug("HistorySupport: show the V mark. show == " + isSupportActionHandled);

        noShowLogo.setVisibility(isSupportActionHandled ? View.VISIBLE : View.GONE);
        noShowText.setVisibility(isSupportActionHandled ? View.VISIBLE : View.GONE);
        issueHeader.setVisibility(isSupportActionHandled ? View.GONE : View.VISIBLE);
        issueButton.setVisibility(isSupportActionHandled ? View.GONE : View.VISIBLE);
    }

    /**
     * Receives whether the executed support action was handled and switches the support section to
     * match.
     */
    @Override
    protected void onSupportActionExecuted(boolean isSupportActionHandled) {
        logger.debug("HistorySupport: onSupportActionExecuted, success == " + isSupportActionHandled);
        updateSupportVisibility(isSupportActionHandled);
    }
}
