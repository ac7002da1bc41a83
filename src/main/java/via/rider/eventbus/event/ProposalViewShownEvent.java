package via.rider.eventbus.event;

/** Tells whether the proposal view is shown and how much vertical space, in pixels, it takes. */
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
