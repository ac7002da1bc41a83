package via.rider.frontend.response;

/** Whether the support action was handled at once. */
public class ExecuteSupportActionResponse {
    private boolean handled;

    public boolean isHandled() {
        return handled;
    }
}
