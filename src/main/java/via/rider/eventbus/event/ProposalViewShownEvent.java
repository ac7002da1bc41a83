package via.rider.eventbus.event;

/** Whether the proposal view is shown, and its height in pixels. */
public class ProposalViewShownEvent {
    private final boolean shown;
    private final int height;

    public ProposalViewShownEvent(boolean shown, int height) {
        this.shown = shown;
        this.height = height;
    }

    public boolean isShown() {
        return shown;
    }

    public int getHeight() {
        return height;
    }
}
