package via.rider;

import sarasota.florida.R;

/** Attribute sets of the custom views, read with obtainStyledAttributes. */
public class StyleableAttributes {
    public static final int[] InputCodeView = R.styleable.InputCodeView;
}
