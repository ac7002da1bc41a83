/*
 * Replaces an ImageView's image with a looping copy of an animation-list drawable resource in
 * which every frame lasts frameMs, then starts it.
 */
package via.rider.util;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class FrameAnimationHelper {

    public static void start(ImageView imageView, int drawableRes, int frameMs) {
        AnimationDrawable frames = (AnimationDrawable) ContextCompat.getDrawable(imageView.getContext(), drawableRes);
        // A new drawable is built so that the resource's own per-frame durations are replaced by
        // frameMs.
        AnimationDrawable animation = new AnimationDrawable();
        for (int i = 0; i < frames.getNumberOfFrames(); i++) {
            animation.addFrame(frames.getFrame(i), frameMs);
        }
        animation.setOneShot(false);
        imageView.setImageDrawable(animation);
        animation.start();
    }
}
