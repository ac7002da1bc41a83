package via.rider.eventbus.event;

/** Posted when the network connection comes back after it was lost. */
public class InternetConnectedEvent {
}
