/*
 * Collects a verification code in one hidden edit text and mirrors it into a row of
 * CodeElementView cells, one per character. The constructor reads the code length, builds the
 * cells, then registers this view as the hidden field's text watcher and focus listener. Each text
 * change lays the characters out across the cells, puts the underline and blinking cursor on the
 * first empty cell, and hides the rest. It then reports the code, with a full-length flag, to the
 * listener. On Android O and later, autofill is pointed at the hidden field as an SMS one-time
 * code.
 */
package via.rider.components.verification;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.autofill.HintConstants;
import androidx.constraintlayout.widget.ConstraintLayout;

import sarasota.florida.R;

import via.rider.components.CustomEditText;
import via.rider.components.TextChangeDelegate;
import via.rider.components.SimpleTextWatcher;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.DateTimeFormatUtils;

/**
 * InputCodeView create input code fields that can fill with String
 * <ul>
 * <li>The underline move to next item while the text filled</li>
 * <li>The underline is stop where the text finish</li>
 * <li>The underline is stop at end of text</li>
 * </ul>
 */
public class InputCodeView extends ConstraintLayout implements SimpleTextWatcher, View.OnFocusChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(InputCodeView.class);

    /**
     * Receives every text change; when null, changes are only shown in the cells.
     */
    @Nullable
    private CodeEnteredListener codeEnteredListener;

    private LinearLayout digitsContainer;
    private CustomEditText invisibleInput;

    @Nullable
    private AutofillManager autofillManager = null;
    /**
     * Both are read when the cells and the hidden field are built, so a change takes effect only
     * through updateCodeLength, which rebuilds them.
     */
    private boolean numeric = true;
    private int codeLength = 4;

    public InputCodeView(Context context) {
        this(context, null);
    }

    public InputCodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputCodeView(Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public InputCodeView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.input_code_view, this);
        digitsContainer = findViewById(R.id.llInputCodeViewDigitsContainer);
        invisibleInput = findViewById(R.id.etInvisibleInputCodeView);

        // The container here, and each cell in createElement, is excluded from autofill, which
        // leaves the hidden field as the only target for the SMS code hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            invisibleInput.setAutofillHints(HintConstants.AUTOFILL_HINT_SMS_OTP);
            setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
            invisibleInput.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_YES);
        }

        invisibleInput.requestFocus();
        if (null != attrs) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.InputCodeView);
            // The code length is given as an integer or a reference to one. Without attrs the
            // default of 4 stays.
            codeLength = array.getInt(R.styleable.InputCodeView_codeLength, codeLength);
            logger.debug("InputCodeView: code length = " + codeLength);
            array.recycle();
        }

        populateDigits(context);
        invisibleInput.addTextChangedListener(this);
        invisibleInput.setOnFocusChangeListener(this);
        // Runs after the watcher is added, so afterTextChanged fires with empty text and marks the
        // first cell active; the clear inside populateDigits ran before registration and fired
        // nothing.
        invisibleInput.setText("");
    }

    private void populateDigits(@NonNull Context context) {
        logger.debug("InputCodeView: init()");

        // Drops the existing cells first, so a rebuild with a new length keeps none of the old
        // ones.
        digitsContainer.removeAllViews();
        for (int position = 0; position < codeLength; position++) {
            digitsContainer.addView(createElement(context, position));
        }

        configureInputField(codeLength);
        invisibleInput.setText("");
    }

    private CodeElementView createElement(@NonNull Context context, int position) {
        logger.debug("InputCodeView: init element #" + position);

        CodeElementView element = new CodeElementView(context, position);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each cell has weight 1, so the cells share the row's width equally.
        layoutParams.weight = 1;
        element.setLayoutParams(layoutParams);
        element.setIsNumeric(numeric);
        element.setPosition(position);
        element.setTag("inputCodeElement" + position);
        // The label is one-based: cell 0 is announced as character 1.
        element.setContentDescription(context.getString(R.string.talkback_enter_verification_code_character,
                DateTimeFormatUtils.formatNumber(position + 1)));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            element.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }

        return element;
    }

    private void configureInputField(int codeLength) {
        logger.debug("InputCodeView: initInvisibleEditText = " + codeLength);

        // The length filter caps the hidden text at codeLength, e.g. pasting 123456 into a 4-digit
        // field keeps 1234, so afterTextChanged never sees more characters than there are cells.
        invisibleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        invisibleInput.setInputType(numeric
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Each rebuild of the cells focuses the hidden field, forces the keyboard up and asks
        // autofill for a code.
        showKeyboard();
        requestAutofill();
    }

    private void showKeyboard() {
        invisibleInput.requestFocus();
        KeyboardUtils.forceShowKeyboard(invisibleInput, getContext());
    }

    private void requestAutofill() {
        AutofillManager autofillManager = getAutofillManager();
        if (null != autofillManager) {
            autofillManager.requestAutofill(invisibleInput);
        }
    }

    @Nullable
    private AutofillManager getAutofillManager() {
        // Returns null below Android O or when autofill is disabled; the service is fetched once
        // and cached in the field.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return null;
        }

        if (null == autofillManager & Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            autofillManager = getContext().getSystemService(AutofillManager.class);
        }

        if (null != autofillManager && autofillManager.isEnabled()) {
            return autofillManager;
        }

        return null;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        logger.debug("InputCodeView: afterTextChanged = " + editable.toString() + "; mCodeLength = " + codeLength);

        if (editable.length() < 0) {
            return;
        }

        // Example with codeLength 4 and text 12: cells 0 and 1 show 1 and 2 with underlines, cell
        // 2 is empty with its underline and the cursor, and cell 3 is reset and hidden. With 1234
        // every cell shows a character and none gets the cursor, since no index equals 4.
        for (int position = 0; position < codeLength; position++) {
            CodeElementView child = (CodeElementView) digitsContainer.getChildAt(position);
            if (child != null) {
                if (position < editable.length()) {
                    child.setCharacter(editable.subSequence(position, position + 1).toString());
                    child.slideInUnderline();
                } else if (position == editable.length()) {
                    child.setCharacter("");
                    child.slideInUnderline();
                } else {
                    // reset(true) hides the underline at once, so the slide out that follows finds
                    // it hidden and starts no animation.
                    child.reset(true);
                    child.slideOutUnderline();
                }
                child.setCursorActive(position == editable.length());
            }
        }

        if (null != codeEnteredListener) {
            // isFull is true only when the length equals codeLength, e.g. 4 of 4; shorter text
            // reports false.
            codeEnteredListener.onCodeEntered(editable.toString(), editable.length() == codeLength);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextChangeDelegate.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextChangeDelegate.onTextChanged(this, s, start, before, count);
    }

    public void clear() {
        clearCode(false);
    }

    public void requestInputFocus() {
        invisibleInput.requestFocus();
    }

    /**
     * When isCodeUsediOTP is true the cells lose focus and the hidden field is not refocused;
     * otherwise focus returns to the hidden field so typing can resume.
     */
    public void clearCode(boolean isCodeUsediOTP) {
        logger.debug("InputCodeView: clearCode()");

        int childCount = digitsContainer.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                CodeElementView child = (CodeElementView) digitsContainer.getChildAt(i);
                child.reset(true);
                if (isCodeUsediOTP) {
                    child.clearFocus();
                }
            }
        }

        // Clearing the text triggers afterTextChanged, which reactivates the first cell and
        // reports an empty, not full code to any listener.
        invisibleInput.setText("");
        if (!isCodeUsediOTP) {
            requestInputFocus();
        }
    }

    public String getCode() {
        return invisibleInput.getText().toString();
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Only the hidden field's focus is handled; moving the caret to the end when it gains
        // focus makes new characters append after those already typed.
        if (view.getId() != R.id.etInvisibleInputCodeView) {
            return;
        }
        if (focused) {
            logger.debug("InputCodeView: onFocusChange = " + focused);
            invisibleInput.setSelection(invisibleInput.length());
        }
    }

    public void setCodeEnteredListener(@Nullable CodeEnteredListener codeEnteredListener) {
        this.codeEnteredListener = codeEnteredListener;
    }

    public void setCodeLength(int codeLength) {
        // Always numeric; updateCodeLength is the way to set up a text code.
        updateCodeLength(codeLength, true);
    }

    public void updateCodeLength(int codeLength, boolean numeric) {
        logger.debug("InputCodeView: setCodeLength(" + codeLength + ", " + numeric + "); current mCodeLength = " + this.codeLength);

        // When the length is unchanged nothing happens, so the numeric flag keeps its old value;
        // otherwise the cells and the input field are rebuilt with both values.
        if (codeLength != this.codeLength) {
            this.codeLength = codeLength;
            this.numeric = numeric;
            populateDigits(getContext());
        }
    }

    public interface CodeEnteredListener {
        /**
         * Called when the user input the code.
         *
         * @param code   the content of the user input view
         * @param isFull is the code full length.
         */
        void onCodeEntered(String code, boolean isFull);
    }
}
