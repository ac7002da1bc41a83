package via.rider.frontend.entity.ride;

/** Where a prescheduled ride stands in driver assignment. */
public enum AssignmentStatus {
    PENDING_FOR_ASSIGNMENT,
    FAILED_ASSIGNMENT,
    DELAYED_ASSIGNMENT
}
