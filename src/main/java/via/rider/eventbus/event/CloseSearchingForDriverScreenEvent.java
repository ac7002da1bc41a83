package via.rider.eventbus.event;

/** Asks an open searching-for-driver screen to close. */
public class CloseSearchingForDriverScreenEvent {
}
