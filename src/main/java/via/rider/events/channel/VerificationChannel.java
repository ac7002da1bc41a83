package via.rider.events.channel;

/** The channel through which a verification code is delivered. */
public enum VerificationChannel {
    SmsVerification
}
