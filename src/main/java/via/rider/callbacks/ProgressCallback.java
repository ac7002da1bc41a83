package via.rider.callbacks;

/** Tells the caller when a longer operation starts and when it has finished, e.g. to show and hide a progress overlay. */
public interface ProgressCallback {
    void onStart();

    void onFinish();
}
