/*
 * Renders one cell of a verification code: a character field, an underline that slides in from and
 * out to the left, and a blinking cursor. The owning view drives the cell from outside, using
 * setCharacter, setCursorActive, slideInUnderline, slideOutUnderline and reset. Each underline
 * animation checks visibility first, so a slide in runs only while the underline is hidden and a
 * slide out only while it is shown.
 */
package via.rider.components.verification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import sarasota.florida.R;

import via.rider.AnimationConstants;
import via.rider.infra.logging.ViaLogger;

public class CodeElementView extends LinearLayout {
    
    private static final ViaLogger logger = ViaLogger.getLogger(CodeElementView.class);

    private View underline;
    private VerificationCodeEditText characterInput;
    private View cursor;
    private ObjectAnimator slideInAnimator;
    private ObjectAnimator slideOutAnimator;
    /**
     * Defaults to 0; the constructors use their position argument only for the input's tag, so
     * callers set this through setPosition.
     */
    private int position = 0;

    public CodeElementView(Context context, int position) {
        this(context, null, position);
    }

    public CodeElementView(Context context, @Nullable AttributeSet attrs, int position) {
        this(context, attrs, 0, position);
    }

    public CodeElementView(Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr, int position) {
        this(context, attrs, defStyleAttr, 0, position);
    }

    public CodeElementView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes, int position) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.input_code_element, this);
        underline = findViewById(R.id.codeProgressUnderline);
        characterInput = findViewById(R.id.tvCodeCharacter);
        cursor = findViewById(R.id.blinkingCursor);
        // The cursor starts hidden until setCursorActive(true) is called.
        cursor.setVisibility(View.GONE);
        // The tag includes the cell index, e.g. position 2 gives autoEtCodeChar_2.
        characterInput.setTag("autoEtCodeChar_" + position);
    }

    /**
     * Builds a fresh alpha animation on each call: after a 200 ms delay it fades over 300 ms, then
     * reverses and repeats without end, so the cursor keeps blinking until its animation is
     * cleared.
     */
    private Animation getBlinkAnimation() {
        Animation blinkAnimation = new AlphaAnimation(AnimationConstants.BLINK_START_ALPHA.floatValue(),
                AnimationConstants.BLINK_END_ALPHA.floatValue());
        blinkAnimation.setDuration(300);
        blinkAnimation.setStartOffset(200);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        return blinkAnimation;
    }

    public void reset(boolean resetUnderline) {
        setCharacter("");
        slideInAnimator = null;
        // With resetUnderline true the underline is hidden at once, without animation; false
        // leaves it shown.
        underline.setVisibility(resetUnderline ? View.GONE : View.VISIBLE);
    }

    /**
     * Start animation that shows the underline of current code element.
     */
    public void slideInUnderline() {
        // Before layout the width is 0, so 350 px is used as the slide distance; a laid-out 120 px
        // cell slides its underline x from -120 to 0.
        animateIn(underline, getWidth() == 0 ? 350 : getWidth());
    }

    /**
     * Start animation that hides the underline of current code element.
     */
    public void slideOutUnderline() {
        animateOut(underline, getWidth() == 0 ? 350 : getWidth());
    }

    public void setCursorActive(boolean isActive) {
        // Writing the text back and then moving the selection to its end leaves the caret after
        // the character, whatever the cursor state.
        characterInput.setText(characterInput.getText());
        characterInput.setSelection(characterInput.getText().length());
        if (isActive) {
            cursor.setVisibility(View.VISIBLE);
            cursor.startAnimation(getBlinkAnimation());
        } else {
            if (null != cursor.getAnimation()) {
                cursor.getAnimation().cancel();
            }
            cursor.clearAnimation();
            cursor.setVisibility(View.GONE);
        }
    }

    public String getCharacter() {
        return characterInput.getText().toString();
    }

    public int getPosition() {
        return position;
    }

    public void setCharacter(String character) {
        characterInput.setText(character);
    }

    /**
     * Puts the description on the label TextView instead of on this view; if the label is missing
     * from the layout, the call does nothing.
     */
    @Override
    public void setContentDescription(CharSequence contentDescription) {
        TextView original = findViewById(R.id.tvCodeCharacterLabel);
        if (null != original) {
            original.setText(contentDescription);
        }
    }

    private void animateIn(final View v, int width) {
        // Runs only while the view is hidden; the view becomes visible when the 100 ms slide
        // starts, so it is shown while moving from -width to 0.
        if (v.getVisibility() != VISIBLE) {
            slideInAnimator = ObjectAnimator.ofFloat(v, "x", -width, 0f).setDuration(100);
            slideInAnimator.setInterpolator(new LinearInterpolator());
            slideInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    logger.debug("SMSVerification: onAnimationStart()");
                    v.setVisibility(View.VISIBLE);
                }
            });
            slideInAnimator.start();
        }
    }

    private void animateOut(final View v, int width) {
        // Runs only while the view is visible and hides it when the slide to -width ends, so it
        // stays on screen during the move.
        if (v.getVisibility() == VISIBLE) {
            slideOutAnimator = ObjectAnimator.ofFloat(v, "x", 0, -width).setDuration(100);
            slideOutAnimator.setInterpolator(new LinearInterpolator());
            slideOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    logger.debug("SMSVerification: onAnimationStart()");
                    v.setVisibility(View.GONE);
                }
            });
            slideOutAnimator.start();
        }
    }

    public void setIsNumeric(boolean numeric) {
        // Numeric cells get a number keyboard that allows a sign and a decimal point; other cells
        // get a text keyboard that capitalizes words.
        characterInput.setInputType(numeric
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
