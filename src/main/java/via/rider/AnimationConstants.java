package via.rider;

/** Alpha values shared by the animations of the app. */
public class AnimationConstants {
    public static final Float BLINK_START_ALPHA = 0f;
    public static final Float BLINK_END_ALPHA = 1f;
    public static final float ENABLED_ALPHA = 1f;
    public static final float DISABLED_ALPHA = 0.4f;
}
