/*
 * Implements all three AnimationListener callbacks as no-ops, so subclasses override only the ones
 * they need, such as onAnimationEnd.
 */
package via.rider.components;

import android.view.animation.Animation;

/** An Animation.AnimationListener with empty callbacks. */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
