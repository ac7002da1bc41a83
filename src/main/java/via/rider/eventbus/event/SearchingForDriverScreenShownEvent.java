package via.rider.eventbus.event;

/** Posted when the searching-for-driver screen has been set up. */
public class SearchingForDriverScreenShownEvent {
}
