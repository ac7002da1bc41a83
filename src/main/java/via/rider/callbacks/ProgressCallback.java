package via.rider.callbacks;

/** Brackets a longer operation, e.g. to show a progress overlay. */
public interface ProgressCallback {
    void onStart();

    void onFinish();
}
