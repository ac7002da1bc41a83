package via.rider.model;

/** The flow that asked for phone verification. */
public enum VerificationFlow {
    EDIT_PROFILE
}
