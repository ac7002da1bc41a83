/*
 * Shows a waiting screen while a ride request looks for a driver, in one of three layouts picked
 * from intent extras in onCreate: a van layout with a sliding progress bar, a prebooking layout
 * with a tinted Lottie animation, or a default layout with a frame animation. Once heartbeats are
 * allowed, by an intent flag or by an accepted-proposal or book-prescheduled event, it polls every
 * 3 seconds while started and maps each response's ride status to a result. The results are
 * RESULT_OK with the heartbeat when a driver accepts, RESULT_CANCELED on cancel or no driver, 3 on
 * failure and 4 for retry. The flags heartbeatsRunning, canCancelRide and the artificial-wait trio
 * are shared between event-bus handlers, network callbacks and main-thread timers. The event bus
 * is registered in onCreate and unregistered in onDestroy.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sarasota.florida.R;
import via.rider.AnimationConstants;
import via.rider.ViaRiderApplication;
import via.rider.announcement.model.AnnouncementSource;
import via.rider.components.AnimationListenerAdapter;
import via.rider.components.CustomTextView;
import via.rider.dialog.AnnouncementDialog;
import via.rider.eventbus.event.AcceptedProposalErrorEvent;
import via.rider.eventbus.event.AcceptedProposalResponseReceivedEvent;
import via.rider.eventbus.event.BookPrescheduledResponseReceivedEvent;
import via.rider.eventbus.event.CloseSearchingForDriverScreenEvent;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.eventbus.event.ProposalViewShownEvent;
import via.rider.eventbus.event.SearchingForDriverScreenShownEvent;
import via.rider.frontend.entity.auth.RiderCredentials;
import via.rider.frontend.entity.ride.AssignmentStatus;
import via.rider.frontend.entity.ride.CurrentRideDetails;
import via.rider.frontend.entity.ride.RideProvider;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.CancelRideProposalRequest;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.repository.RideProposalRepository;
import via.rider.util.AnnouncementHelper;
import via.rider.util.ColorHelper;
import via.rider.util.CredentialsErrorHandler;
import via.rider.util.DialogUtils;
import via.rider.util.FrameAnimationHelper;
import via.rider.util.LocationHelper;

public class SearchingForDriverActivity extends RiderBaseActivity implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SearchingForDriverActivity.class);

    /**
     * Cleared in onStop so the van progress bar stops rescheduling its next slide. onCreate checks
     * it before the first slide.
     */
    private boolean animationEnabled = true;

    private TextView cancelRideText;
    private ImageView closeButton;

    private ImageView searchingAnimationView;
    private CustomTextView contactingDriversText;

    private LinearLayout cancelContactingLayout;

    /**
     * Guard so startHeartBeat posts only one loop at a time. startHeartBeat sets it and
     * stopHeartBeat clears it.
     */
    private boolean heartbeatsRunning = false;
    /**
     * Taken from the intent. It picks the theme and layout, and makes handleHeartBeatResponse
     * update the prescheduled cancel button.
     */
    private boolean isPrebooking;
    /**
     * When true, onNoAvailableDriver waits 5 seconds before finishing. Only the van layout sets
     * it, copying isArtificialWait.
     */
    private boolean shouldWaitForTimerToCloseScreen = false;
    /**
     * Van layout only. When true, onDriverFound holds the result until the 5-second timer, and a
     * confirmed cancel sends CancelRideRequest instead of a proposal cancel.
     */
    private boolean isArtificialWait = false;
    /**
     * Starts from the intent extra (default true). The accepted-proposal and successful
     * book-prescheduled events set it to true, and onStart restarts heartbeats only when it is
     * set.
     */
    private boolean canStartSendingHeartbeat;
    /**
     * Set by the van layout's 5-second timer. onDriverFound reads it to decide whether to defer.
     */
    private boolean timerFinished = false;
    private View progressView;
    ObjectAnimator translationAnimator;
    /**
     * Replaced on every loop run, so it always holds the handler with the latest pending post.
     * stopHeartBeat clears that one.
     */
    private Handler heartBeatHandler;
    /**
     * May be null from the intent. onDriverFound then takes the supplier from the heartbeat
     * response.
     */
    protected RideProvider rideSupplier;
    /**
     * Drives the "contacting drivers" dots; cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Null when the intent has no proposalId. sendCancelRideProposalRequest then loads it from the
     * proposal repository.
     */
    private Long proposalId;
    /**
     * -1 when the intent lacks it. In prebooking, handleHeartBeatResponse overwrites it from each
     * response, possibly with null.
     */
    private Long prescheduledRideId;

    /**
     * Defaults to true from the intent and becomes true on an accepted proposal. Without it the
     * cancel confirmation dialog is not offered.
     */
    private boolean canCancelRide;

    /**
     * True only between onStart and onStop; onBackPressed ignores back presses otherwise.
     */
    private boolean isActive;

    /**
     * Records that an ACCEPTED heartbeat arrived before the 5-second timer in artificial-wait
     * mode, so the timer can replay it.
     */
    private boolean pendingDriverFound = false;

    private View cancelPrescheduledButton;
    private LottieAnimationView lottieView;

    /**
     * Width and height are used to slide the progress view off screen and to measure the Lottie
     * container.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Last ACCEPTED response, kept so the 5-second timer can hand it to onDriverFound.
     */
    private HeartBeatResponse heartBeatResponse;

    /**
     * Set only by setUpPrebookingView; onDestroy slides it out when non-null.
     */
    private View lottieContainer;


    /**
     * Stops the local loop and cancels the manager's pending heartbeat, so no response can act on
     * the screen until startHeartBeat is called again.
     */
    private void releaseHeartBeat(){
        stopHeartBeat();
        HeartBeatManager.getInstance().cancel();
    }

    /**
     * Set result and exit the activity with failure result code
     */
    private void finishWithFailure() {
        // Result code 3 signals failure, apart from RESULT_OK (-1), RESULT_CANCELED (0) and the
        // retry code 4.
        setResult(3);
        finishActivity();

    }

    /**
     * Result code 4 asks for a retry. It follows every outcome of a prescheduled cancel, and an
     * announcement that cannot be shown or has no prescheduled ride to cancel.
     */
    private void finishWithRetry() {
        setResult(4, new Intent());
        finishActivity();
    }


    /**
     * TheMethod responsible to do all necessary animations when closing the activity
     */
    private void finishActivity() {
        finish();
        // Called right after finish() so this fade replaces the default exit transition.
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    /**
     * Create and returns proposal repository
     *
     * @return proposal repository
     */
    private RideProposalRepository createProposalRepository() {
        return new RideProposalRepository(this);
    }

    /**
     * One poll per run: sends a heartbeat, then reposts itself 3000 ms later. The chain ends when
     * the activity is finishing or when stopHeartBeat removes the pending post.
     */
    private Runnable heartBeatLoop = new Runnable() {

        @Override
        public void run() {
            logger.debug("heartBeatLoop.run()");
            // Once finishing, no heartbeat is sent and nothing is reposted, which ends the chain
            // for good.
            if (isFinishing()) return;

            sendHeartBeat();

            //call again after 3 seconds
            heartBeatHandler = new Handler();
            heartBeatHandler.postDelayed(this, 3000);
        }
    };

    /**
     * Binds the prebooking views, tints the Lottie layers with the theme's primary color, and
     * slides the container up. Once the slide ends, it reports the container's height on the event
     * bus.
     */
    private void setUpPrebookingView(){
        lottieContainer = findViewById(R.id.animSearchingForDriverLottieContainer);
        lottieView = findViewById(R.id.animSearchingForDriverLottie);
        this.cancelPrescheduledButton = findViewById(R.id.ivCancelPrescheduledRide);

        // The lambda reads prescheduledRideId at click time, so it sees the value that heartbeats
        // have updated since setup.
        this.cancelPrescheduledButton.setOnClickListener(view -> showCancelProposalDialog(prescheduledRideId));

        // Layers under any "low" node get a variant of colorPrimary from ColorHelper.adjustColor;
        // layers under any "primary" node get colorPrimary itself.
        int alphaColor = ColorHelper.adjustColor(0.1f, 1,
                ContextCompat.getColor(this.getBaseContext(), R.color.colorPrimary));
        int colorPrimary = ContextCompat.getColor(this.getBaseContext(), R.color.colorPrimary);
        // In Lottie key paths "*" matches one level and "**" matches any depth, so this reaches
        // every shape nested under a "low" layer.
        List<KeyPath> alphaColorKeyPaths = Arrays.asList(
                new KeyPath("*", "low", "**"));
        List<KeyPath> colorPrimaryKeyPaths= Arrays.asList(
                new KeyPath("*", "primary", "**"));

        applyLottieColor(alphaColorKeyPaths, alphaColor);
        applyLottieColor(colorPrimaryKeyPaths,colorPrimary);
        lottieView.playAnimation();

        Animation slideInUp = AnimationUtils.loadAnimation(this, R.anim.bt_slide_in_up);
        slideInUp.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Measured only after the slide ends. For example, a 400 px container plus a 24 px
                // padding would publish 424 px in ProposalViewShownEvent.
                int animationHeight = measureViewHeight(lottieContainer);
                int margin = SearchingForDriverActivity.this.getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                ViaRiderApplication.getInstance().getEventBus().post(new ProposalViewShownEvent(true, animationHeight + margin));
            }
        });

        lottieContainer.startAnimation(slideInUp);

    }

    /**
     * The appended "..." gives the countdown three trailing characters to color as animated dots.
     */
    private void showContactingDrivers(){
        contactingDriversText = findViewById(R.id.txtContactingDrivers);
        contactingDriversText.setText(getString(R.string.contacting_nearby_drivers) + "...");
        startContactingAnimation();
    }

    /**
     * Drops the stored proposal before returning RESULT_CANCELED, so no stale proposal id is
     * reused later.
     */
    private void finishAsCanceled(){
        createProposalRepository().drop();
        logger.debug("onRideCanceled RESULT_CANCELED");
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    /**
     * Cancels the proposal, using the intent's id or else the stored one. Success goes through
     * finishAsCanceled. Auth errors go to AuthErrorHandler, and other API errors show a dialog
     * whose button returns RESULT_CANCELED without dropping the stored proposal.
     */
    private void sendCancelRideProposalRequest() {
        withAuthCredentials(credentials -> {

            if (proposalId == null) {
                RideProposalRepository proposalRepository = createProposalRepository();
                proposalId = proposalRepository.getRideProposalId();
            }

            new CancelRideProposalRequest(
                    credentials,
                    this.proposalId,
                    getClientDetails(),
                    getCityId(),
                    response -> finishAsCanceled(),
                    error -> {
                        try {
                            // Rethrowing lets the catch clauses choose the handling by the error's
                            // runtime type, with the AuthError clause tried first.
                            throw error;
                        } catch (AuthError authError) {
                            AuthErrorHandler.handleAuthError(SearchingForDriverActivity.this, authError);
                        } catch (APIError apiError) {

                            showError(apiError, (dialog, id) -> {
                                logger.debug("sendCancelRideProposalRequest APIError RESULT_CANCELED");
                                setResult(RESULT_CANCELED);
                                finishActivity();
                            });
                        }
            }).send();
        });
    }

    @Override
    public void onBackPressed() {
        logger.info("onBackPressed mActive: " + this.isActive);

        if (!this.isActive)
            return;

        showCancelRequestDialogIfPossible();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookPrescheduledResponseReceivedEvent(BookPrescheduledResponseReceivedEvent event) {
        logger.debug("HB_ISSUE, bookPrescheduledResponseReceivedEvent");

        // On success heartbeats are unlocked and start now if visible, or in the next onStart. A
        // failed booking finishes with code 3.
        if (event.isSuccessful()) {
            canStartSendingHeartbeat = true;
            if (activityVisible) {
                logger.debug("HB_ISSUE, onProposalAcceptedResponseEvent, startHeartBeat");
                startHeartBeat();
            }
        } else {
            finishWithFailure();
        }
    }

    private void sendHeartBeat() {
        logger.debug("sendHeartBeat()");

        // Gets the location first, then credentials, then sends through HeartBeatManager with the
        // current proposalId. If credentials are missing, withAuthCredentials stops the loop and
        // nothing is sent.
        LocationHelper.getInstance().getCurrentLocation(location -> withAuthCredentials(credentials -> HeartBeatManager.getInstance().sendHeartBeat(this,
                credentials,
                true,
                getClientDetails(),
                location,
                proposalId,
                false,
                new RequestFailureInvestigation(SearchingForDriverActivity.class, "sendHeartBeat"),
                new HeartBeatResponseListener(),
                new HeartBeatErrorListener())
        ));
    }

    /**
     * Start heart bit if not already running.
     */
    private void startHeartBeat(){
        logger.debug("startHeartBeat() mHeartbeatsRunning=" + heartbeatsRunning);

        // run() executes the first iteration synchronously, so a heartbeat goes out at once and
        // the next one is queued for 3 seconds later.
        if (!heartbeatsRunning) {
            heartBeatLoop.run();
            heartbeatsRunning = true;
        }
    }

    private void startContactingAnimation() {

        // Ten minutes at 700 ms per tick, which is about 857 ticks. onFinish does nothing, so the
        // dots simply freeze if the screen lasts that long.
        countDownTimer = new CountDownTimer(600000, 700) { // adjust the milli seconds here

            int i = 0;

            public void onTick(long millisUntilFinished) {
                // i cycles 1, 2, 3, 0. It is the phase of the three-dot animation.
                i = i < 3 ? i + 1 : 0;


                // Built from the plain string, so the previous tick's spans are dropped and each
                // tick starts uncolored.
                Spannable spannable = new SpannableString(contactingDriversText.getText().toString());

                int end = contactingDriversText.getText().length();

                // Depends on the text ending in the three dots added by showContactingDrivers. For
                // i = 3 the last pass colors the first two dots white and the third transparent;
                // for i = 0 no span is added and all three dots keep the view's own color.
                for (int j = 0; j < i; j++) {
                    spannable.setSpan(new ForegroundColorSpan(Color.WHITE), end - 3, end - 3 + j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), end - 3 + j, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                contactingDriversText.setText(spannable);
            }

            public void onFinish() {

            }
        }.start();
    }


    /**
     * Used by sendCancelRideRequest. Unlike finishAsCanceled, it returns RESULT_CANCELED without
     * dropping the stored proposal.
     */
    protected class CancelRideResponseListener implements ResponseListener<CancelRideResponse> {
        /**
         * Called when a response is received.
         *
         * @param response the parsed result
         */
        @Override
        public void onResponse(CancelRideResponse response) {

            logger.debug("OnCancelRideResponse RESULT_CANCELED");
            setResult(RESULT_CANCELED);
            finishActivity();
        }
    }

    /**
     * Same dispatch as the proposal cancel: auth errors go to AuthErrorHandler, and any other API
     * error shows a dialog that then returns RESULT_CANCELED.
     */
    protected class CancelRideErrorListener implements ErrorListener {
        /**
         * Callback method that an error has been occurred with the
         * provided error code and optional user-readable message.
         *
         * @param error
         */
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(SearchingForDriverActivity.this, authError);
            }  catch (APIError apiError) {
                showError(apiError, (dialog, which) -> {
                    logger.debug("OnCancelRideError onClick() RESULT_CANCELED");
                    setResult(RESULT_CANCELED);
                    finishActivity();
                });
            }
        }
    }

    protected void sendCancelRideRequest() {
        // Sends only when a ride id was saved, by the accepted-proposal event or an ACCEPTED
        // heartbeat. Otherwise nothing is sent and the screen stays open.
        if (rideRepository.getRideId().isPresent()) {
            withAuthCredentials(credentials -> {

                new CancelRideRequest(
                        credentials,
                        getClientDetails(),
                        rideRepository.getRideId().orElse(null),
                        getCityId(),
                        rideSupplier,
                        new CancelRideResponseListener(),
                        new CancelRideErrorListener()).send();
            });
        }
    }

    public void showCancelRequestDialogIfPossible() {

        logger.debug("showCancelRequestDialogIfPossible()");

        // When cancelling is allowed, "yes" picks the cancel path from isArtificialWait and "no"
        // leaves everything running. The early return skips the prescheduled check below.
        if (canCancelRide) {

            DialogUtils.showTitledConfirmationDialog(this, getResources().getString(R.string.cancel_ride_request_dialog_title),
                    getString(R.string.ride_request_cancelled),
                    getString(via.rider.infra.R.string.yes), (dialog, id) -> {

                        if (isArtificialWait)
                            sendCancelRideRequest();
                        else
                            sendCancelRideProposalRequest();

                    }, getString(via.rider.infra.R.string.no), (dialog, id) -> {
                        //Cancel / stay in the dialog (does nothing)
                    }, false);

            return;
        }

        // The button exists only in the prebooking layout. It is visible only while the last
        // heartbeat put the ride in waiting mode.
        if( cancelPrescheduledButton != null && cancelPrescheduledButton.getVisibility() == View.VISIBLE ) {
            showCancelProposalDialog(prescheduledRideId);
        }

    }

    public void onClick(View v) {
        // Only the default layout registers this activity as a click listener, on closeBtn.
        switch (v.getId()) {

            case R.id.closeBtn: {
                showCancelRequestDialogIfPossible();
                break;
            }
        }
    }

    /**
     * Update cancelRideText and cancelContactingLayout alpha value when response is received for AcceptedProposal
     *
     * @param event AcceptedProposalResponseReceivedEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptedProposalResponseReceived(AcceptedProposalResponseReceivedEvent event) {

        logger.debug("HB_ISSUE, onProposalAcceptedResponseEvent");

        // Unlocks heartbeats, saves the ride id so sendCancelRideRequest can use it, and fades the
        // cancel controls to full alpha over 300 ms. Each control is null-checked because only one
        // layout has it.
        canStartSendingHeartbeat = true;
        if( activityVisible) {
            logger.debug("HB_ISSUE, onProposalAcceptedResponseEvent, startHeartBeat");
            startHeartBeat();
        }

        logger.debug("AcceptedProposalResponseReceivedEvent: rideId = " + event.getRideId());
        if (event.getRideId() != null) {
            rideRepository.save(event.getRideId());
        }

        if(cancelRideText != null)
            cancelRideText.animate().alpha(AnimationConstants.ENABLED_ALPHA).setDuration(300);

        if(cancelContactingLayout != null) {
            cancelContactingLayout.animate().alpha(AnimationConstants.ENABLED_ALPHA).setDuration(300);
        }

        // Set after the fades are started, so a cancel tapped from now on is offered the
        // confirmation dialog.
        canCancelRide = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeSearchingForDriverScreenEvent(CloseSearchingForDriverScreenEvent event) {
        // No result is set here, so the caller gets whatever was set earlier, or RESULT_CANCELED
        // by default.
        finishActivity();
    }

    /**
     * Finish the activity when an AcceptedProposalErrorEvent is received.
     *
     * @param event AcceptedProposalErrorEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalErrorEvent(AcceptedProposalErrorEvent event) {
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    @Override
    protected void onStart() {
        // Paired with onStop: heartbeats run only while started, and resume here if they were
        // already unlocked.
        super.onStart();
        logger.debug("HB_ISSUE, onStart");
        isActive = true;

        if( canStartSendingHeartbeat) {
            logger.debug("HB_ISSUE, onStart, startHeartBeat");
            startHeartBeat();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        isActive = false;
        // Stops the local loop and the manager's pending heartbeat, so no response can finish the
        // screen while it is stopped.
        releaseHeartBeat();
        animationEnabled = false;
    }

    /**
     * Waiting-mode responses, as decided by handleHeartBeatResponse, are not read further.
     * Otherwise the status comes from the pending ride status, or else from the current ride
     * details.
     */
    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            CurrentRideDetails currentRideDetails = response.getCurrentRideDetails();

            if( !handleHeartBeatResponse(response)) {
                RideStatus rideStatus = null;
                if( response.getPendingRideStatus() != null) {
                    rideStatus = response.getPendingRideStatus();
                } else if( currentRideDetails != null) {
                    rideStatus = currentRideDetails.getRideStatus();
                }

                if (rideStatus != null) {
                    logger.debug("OnHeartBeatResponse rideStatus=" + rideStatus.toString());

                    switch (rideStatus) {

                        case ACCEPTED:
                            // Stored so the van timer can replay it if onDriverFound defers the
                            // result.
                            heartBeatResponse = response;
                            // The boarding pass flag is true only when the response carries one.
                            onDriverFound(response, response.getBoardingPass() != null);
                            if(response.getCurrentRideDetails() != null){
                                rideRepository.save(response.getCurrentRideDetails().getRideId());
                            }

                            break;

                        case NO_AVAILABLE_DRIVER:
                            onNoAvailableDriver(response.getNoAvailableDriverMessage());
                            break;

                        case NO_SHOW:
                        case CANCELLED:
                            finishAsCanceled();
                            break;

                        // The driver search is still going, so the next heartbeat is simply
                        // awaited.
                        case SEARCHING_FOR_DRIVER:
                            break;

                        // Any other status is unexpected here and finishes with code 3.
                        default:
                            finishWithFailure();
                            logger.warning("OnHeartBeatResponse unexpected rideStatus: " + rideStatus);
                            break;
                    }
                }
                else {
                    // Neither source gave a status, so the screen closes as cancelled.
                    logger.debug("OnHeartBeatResponse rideStatus is null. probably a heartbeat that was sent before the proposal was accepted");
                    finishAsCanceled();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        isPrebooking = getIntent().getBooleanExtra("isPrebookingWaitingForDriver", false);

        // setTheme has to run before super.onCreate and setContentView for the theme to apply.
        int theme = isPrebooking? R.style.Theme_FullTransparent :  R.style.Theme_Transparent;

        setTheme(theme);

        super.onCreate(savedInstanceState);


        // Orientation is locked to portrait only below Android O
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final boolean isViaVan = getIntent().getBooleanExtra("isViaVanWaitingForDriver", false);
        timerFinished = false;
        pendingDriverFound = false;
        heartBeatResponse = null;
        // The van extra wins over prebooking for the layout, though the theme still follows
        // isPrebooking.
        int layout = isViaVan? R.layout.searching_for_driver_viavan: isPrebooking? R.layout.searching_for_driver_prebooking : R.layout.searching_for_driver;

        setContentView(layout);
        // Registered before the shown event is posted at the end, and unregistered in onDestroy.
        ViaRiderApplication.getInstance().getEventBus().register(this);

        // A missing proposal id stays null, so a cancel falls back to the stored one. A missing
        // prescheduled ride id arrives as -1.
        proposalId = getIntent().hasExtra("proposalId") ? getIntent().getLongExtra("proposalId", -1) : null;

        prescheduledRideId = getIntent().getLongExtra("prescheduledRideId", -1);


        rideSupplier = (RideProvider) getIntent().getSerializableExtra("rideSupplier");

        canCancelRide = getIntent().getBooleanExtra("canCancelRide", true);

        canStartSendingHeartbeat = getIntent().getBooleanExtra("start_sending_heartbeat", true);

        logger.debug("HB_ISSUE, onCreate, canStartSendingHeartbeat = " + canStartSendingHeartbeat);

        // Width comes from the display size and height from the display metrics; both feed
        // slideProgressView and measureViewHeight.
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        this.screenWidth = size.x;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;

        if (isViaVan) {
            showContactingDrivers();

            final Bundle data = getIntent().getExtras();
            // Artificial wait also makes a no-driver result close only after 5 seconds.
            shouldWaitForTimerToCloseScreen = isArtificialWait = getIntent().getBooleanExtra("isArtificialWait", false);

            cancelRideText = findViewById(R.id.tvCancelRide);
            // The cancel text is dimmed until cancelling is allowed;
            // acceptedProposalResponseReceived fades it back in.
            cancelRideText.setAlpha(canCancelRide ? AnimationConstants.ENABLED_ALPHA : AnimationConstants.DISABLED_ALPHA);
            cancelRideText.setOnClickListener(v -> showCancelRequestDialogIfPossible());

            progressView = findViewById(R.id.searchingForDriverProgress);
            TextView tvPickupLocation = findViewById(R.id.tvPickupLocation);
            tvPickupLocation.setText(data.getString("pickupLocation"));

            TextView tvEtaDescription = findViewById(R.id.tvEtaDescription);
            tvEtaDescription.setText(data.getString("etaDescription"));

            TextView tvRideCost = findViewById(R.id.tvRideCost);
            tvRideCost.setText(data.getString("rideCost"));

            TextView tvBookingPickupHeader = findViewById(R.id.tvBookingPickupHeader);
            tvBookingPickupHeader.setText(data.getString("bookingPickupHeader"));

            TextView tvBookingEtaHeader = findViewById(R.id.tvBookingEtaHeader);
            tvBookingEtaHeader.setText(data.getString("bookingEtaHeader"));

            TextView tvBookingCostHeader = findViewById(R.id.tvBookingCostHeader);
            tvBookingCostHeader.setText(data.getString("bookingCostHeader"));

            // Shared bitmap from the base activity. It is used as the backdrop only when one is
            // present.
            Bitmap screenBitmap = RiderBaseActivity.getScreenBitmap();
            if (screenBitmap != null) {
                ImageView ivBlurredScreen = findViewById(R.id.ivBlurredScreen);
                ivBlurredScreen.setImageBitmap(screenBitmap);
            }

            // The progress bar starts sliding in from the left, then ping-pongs until onStop
            // clears animationEnabled.
            if (animationEnabled) {
                slideProgressView(true);
            }

            // Minimum 5-second display for the van screen. For example, an ACCEPTED heartbeat at 2
            // s is deferred and delivered here at 5 s, while one at 7 s finishes at once.
            ActivityUtil.scheduleOnMainThread(() -> {
                timerFinished = true;
                if (pendingDriverFound) {
                    onDriverFound(heartBeatResponse, false);
                }
            }, 5000L);

        }else if( isPrebooking){

            setUpPrebookingView();

        } else {

            showContactingDrivers();

            // The default layout closes at once when no driver is available.
            shouldWaitForTimerToCloseScreen = false;
            closeButton = findViewById(R.id.closeBtn);
            searchingAnimationView = findViewById(R.id.animSearchingForDriver);

            cancelContactingLayout = findViewById(R.id.llCancelContactingDrivers);
            cancelContactingLayout.setAlpha(canCancelRide ? AnimationConstants.ENABLED_ALPHA : AnimationConstants.DISABLED_ALPHA);

            if( rideSupplier != null && rideSupplier.equals(RideProvider.SHARED_TAXI) ) {
                contactingDriversText.setTextColor(ContextCompat.getColor(this, R.color.shared_taxi_yellow));
            }

            FrameAnimationHelper.start(searchingAnimationView, R.drawable.searching_animation, 100);

            closeButton.setOnClickListener(this);

        }

        // Posted once the chosen layout is set up.
        ViaRiderApplication.getInstance().getEventBus().post(new SearchingForDriverScreenShownEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAvailableDriverEvent(NoAvailableDriverEvent event) {
        // Same handling as a NO_AVAILABLE_DRIVER heartbeat, but the message comes from the event.
        logger.debug("CHECK_NO_AVAILABLE_DRIVER, onNoAvailableDriverEvent");
        onNoAvailableDriver(event.getMessage());
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no event reaches the activity while it tears down; the dot timer is
        // also stopped.
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();

        if( countDownTimer != null )
            countDownTimer.cancel();

        if( lottieContainer != null) {
            Animation slideOutDown = AnimationUtils.loadAnimation(this, R.anim.bt_slide_out_down);
            lottieContainer.startAnimation(slideOutDown);
        }
    }

    /**
     * true slides from -screenWidth to 0 and false from 0 to screenWidth, each in 200 ms. On a
     * 1080 px screen it goes -1080→0, pauses 500 ms, 0→1080, pauses, then jumps back to -1080, for
     * a 1400 ms cycle.
     */
    public void slideProgressView(final boolean direction) {
        float start = direction ? -screenWidth : 0;
        float end = !direction ? screenWidth : 0;
        translationAnimator =
                ObjectAnimator.ofFloat(progressView, "translationX", start, end);
        translationAnimator.setDuration(200);
        translationAnimator.setInterpolator(new LinearInterpolator());
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The reverse slide is scheduled only while animationEnabled stays true, which is
                // how onStop ends the cycle.
                ActivityUtil.scheduleOnMainThread(() -> {
                    if (animationEnabled) {
                        slideProgressView(!direction);
                    }
                }, 500L);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translationAnimator.start();
    }

    /**
     * Runs the task synchronously when credentials exist. Otherwise the task is skipped, the local
     * heartbeat loop stops, and CredentialsErrorHandler takes over.
     */
    private void withAuthCredentials(final ActionCallback<RiderCredentials> task) {

        final Optional<RiderCredentials> optionalRiderCredentials = CredentialsHolder.getCredentials();
        if (optionalRiderCredentials.isPresent()) {
            task.call(optionalRiderCredentials.get());
            return;
        }

        logger.debug("auth credentials not found");
        stopHeartBeat();
        CredentialsErrorHandler.handleMissingCredentials(SearchingForDriverActivity.this);
    }

    private void sendCancelPrescheduledRequest(Long prescheduledRideId) {
        // Disabled so repeated taps cannot send several cancels. The "no" branch of
        // showCancelProposalDialog turns it back on.
        this.cancelPrescheduledButton.setEnabled(false);

        withAuthCredentials(credentials -> {
            new CancelPrescheduledRecurringSeriesRideRequest(
                    credentials,
                    getClientDetails(),
                    prescheduledRideId,
                    false,
                    getCityId(),
                    response -> {
                        logger.debug("CancelPrescheduledRecurringSeriesRideRequest response: " + response);
                        finishWithRetry();
                    },
                    error -> {
                        logger.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + error);
                        finishWithRetry();
                    })
                    .send();
        });
    }

    private void onDriverFound(HeartBeatResponse response, boolean showBoardingPass) {
        // In artificial-wait mode before the timer, only the flag is set. The timer later calls
        // back with the stored heartBeatResponse and showBoardingPass false.
        if (isArtificialWait && !timerFinished) {
            pendingDriverFound = true;
        } else {
            // Result extras: "heartBeat" holds the response, "rideSupplier" the supplier,
            // "showBoardingPass" the flag.
            Intent data = new Intent();
            data.putExtra("heartBeat", response);

            // Fall back to the supplier from the response when none was passed in
            if ( rideSupplier == null )
                rideSupplier = response.getRideSupplier();

            data.putExtra("rideSupplier", rideSupplier);
            data.putExtra("showBoardingPass", showBoardingPass);

            logger.debug("onDriverFound RESULT_OK mIsTimerFinished=" + timerFinished);
            setResult(RESULT_OK, data);
            finishActivity();
        }
    }

    private void showCancelProposalDialog(Long prescheduledRideId) {
        // Reached only when cancelPrescheduledButton exists, and setUpPrebookingView sets that
        // together with lottieView. Heartbeats stop while the dialog is open so no response can
        // close the screen underneath it.
        lottieView.pauseAnimation();
        releaseHeartBeat();
        DialogUtils.showConfirmationDialog(this, getString(R.string.proposal_cancelled), getString(via.rider.infra.R.string.yes),
                (dialog, which) -> {
                    lottieView.resumeAnimation();
                    sendCancelPrescheduledRequest(prescheduledRideId);
                }, getString(via.rider.infra.R.string.no), (dialog, which) -> {
                    logger.debug("confirm cancel proposal: declined.");
                    // Declining restores the animation, heartbeats and the cancel button as they
                    // were before the dialog.
                    lottieView.resumeAnimation();
                    startHeartBeat();
                    cancelPrescheduledButton.setEnabled(true);
                }, false);
    }

    private int measureViewHeight(View view) {
        // Width is fixed to the screen and height is capped by it, so the result is the view's
        // natural height. The view is measured without a layout pass.
        int parentWidth = View.MeasureSpec.makeMeasureSpec(this.screenWidth, View.MeasureSpec.EXACTLY);
        int parentHeight = View.MeasureSpec.makeMeasureSpec(this.screenHeight, View.MeasureSpec.AT_MOST);

        view.measure(parentWidth, parentHeight);
        return view.getMeasuredHeight();
    }

    private void onNoAvailableDriver(String noAvailableDriverMessage){
        RideProposalRepository rideProposalRepository = new RideProposalRepository(this);
        rideProposalRepository.drop();

        // Copies the incoming intent and adds "gotFTTGError" and the message. The result is set
        // before any delay so it is in place whichever finish runs.
        Intent intent = new Intent(getIntent());
        intent.putExtra("gotFTTGError", true);
        intent.putExtra("noAvailableDriverMessage", noAvailableDriverMessage);
        setResult(RESULT_CANCELED, intent);

        // With the timer, the screen stays up for 5 seconds and the flag is cleared just before
        // finishing.
        if ( shouldWaitForTimerToCloseScreen ) {
            ActivityUtil.scheduleOnMainThread(() -> {
                logger.debug("CHECK_NO_AVAILABLE_DRIVER, close with timer");

                shouldWaitForTimerToCloseScreen = false;
                logger.debug("onNoAvailableDriver onClick RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimerToCloseScreen);
                finishActivity();
            }, 5000);
        }

        else{
            logger.debug("CHECK_NO_AVAILABLE_DRIVER, close without timer");
            logger.debug("onNoAvailableDriver else part RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimerToCloseScreen);
            finishActivity();
        }
    }

    /**
     * Returns true in waiting mode, which stops the caller from acting on the ride status. FAILED
     * or DELAYED assignment without an announcement returns false, so the status switch still
     * runs.
     */
    private boolean handleHeartBeatResponse(HeartBeatResponse response) {
        boolean isInWaitingMode = false;
        CurrentRideDetails currentRideDetails = response.getCurrentRideDetails();

        // A null status matches no branch below because equals is called on the constants, so the
        // response is not in waiting mode.
        AssignmentStatus status = ObjectUtils.resolveOrNull(() -> currentRideDetails.getStatus());
        Announcement announcement = response.getAnnouncement();
        if (AssignmentStatus.PENDING_FOR_ASSIGNMENT.equals(status)) {
            isInWaitingMode = true;
            logger.debug("OnHeartBeatResponse PENDING_FOR_ASSIGNMENT");
        } else if ((AssignmentStatus.FAILED_ASSIGNMENT.equals(status) || AssignmentStatus.DELAYED_ASSIGNMENT.equals(status))
                && announcement != null) {
            isInWaitingMode = true;
            showAnnouncement(announcement);
        }
        // In prebooking, every response updates prescheduledRideId and shows the cancel button
        // only while waiting.
        if (isPrebooking) {
            prescheduledRideId = ObjectUtils.resolveOrNull(() -> currentRideDetails.getPrescheduledRideId());
            cancelPrescheduledButton.setVisibility(isInWaitingMode? View.VISIBLE : View.GONE);
        }
        return isInWaitingMode;
    }

    private void showAnnouncement(Announcement announcement) {
        // Heartbeats stop while the announcement is open, so repeated FAILED or DELAYED responses
        // cannot show it again. "Keep waiting" resumes them.
        releaseHeartBeat();
        boolean isSucceeded = AnnouncementHelper.showAnnouncement(this, announcement, new AnnouncementDialog.ActionListener() {
            @Override
            public void onKeepWaiting() {
                logger.info("Keep waiting");
                startHeartBeat();
            }

            @Override
            public void onCancelRide() {
                Long prescheduledRideId = null;
                // Only the first button whose action is CANCEL_PRESCHEDULED_RIDE is used. With no
                // such button or no ride id, the screen finishes with code 4.
                for (AnnouncementButton button : announcement.getButtons()) {
                    if (AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE.equals(button.getAction())) {
                        prescheduledRideId = ObjectUtils.resolveOrNull(() -> button.getActionData().getPrescheduledRideId());
                        break;
                    }
                }
                if (prescheduledRideId != null) {
                    sendCancelPrescheduledRequest(prescheduledRideId);
                } else {
                    finishWithRetry();
                }
            }

        }, null, AnnouncementSource.Proposal);
        // If the helper reports that the announcement was not shown, heartbeats are not resumed
        // and the screen finishes with code 4.
        if (!isSucceeded) {
            finishWithRetry();
        }
    }

    private void stopHeartBeat(){
        logger.debug("stopHeartBeat");

        // Cleared before removing posts so a later startHeartBeat can start a fresh loop.
        heartbeatsRunning = false;

        if(heartBeatHandler != null){
            // Removing every pending callback on the latest handler drops the loop's next run,
            // since each run posts to that handler.
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
    }

    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // The clauses are tried in order, so the specific types are handled before the general
            // APIError case.
            try {
                throw error;
            } catch (AuthError authError) {
                // An auth error drops the proposal and stops the loop before handing off. The
                // other cases leave the loop running, so polling continues after the error.
                createProposalRepository().drop();
                stopHeartBeat();
                AuthErrorHandler.handleAuthError(SearchingForDriverActivity.this, authError);
            } catch(UnsupportedAppVersion appVersion) {
                logger.error("SearchingForDriverActivity.OnHeartBeatError UnsupportedAppVersion: " + appVersion.getMessage());
            } catch(TException tException) {
                logger.error("SearchingForDriverActivity.OnHeartBeatError TException: " + tException.getMessage());
            } catch (APIError apiError) {

                // A server error only shows a long toast and a log line; the screen stays open.
                Toast.makeText(getBaseContext(),
                        getString(R.string.error_server_short),
                        Toast.LENGTH_LONG).show();
                logger.error("SearchingForDriverActivity.OnHeartBeatError APIError: " + apiError.getClass().toString() + ": " +apiError.getMessage());
            }
        }
    }

    /**
     * Adds a SRC_ATOP color filter to each matching key path, which replaces the layer's color
     * while keeping its alpha. setUpPrebookingView calls it with one key path per color.
     */
    private void applyLottieColor(List<KeyPath> keyPaths, int color) {
        for(KeyPath keyPath: keyPaths) {
            this.lottieView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<>(
                            new PorterDuffColorFilter(
                                    color,
                                    PorterDuff.Mode.SRC_ATOP)));
        }
    }
}
