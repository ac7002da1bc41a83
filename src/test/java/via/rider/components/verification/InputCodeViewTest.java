/*
 * Tests InputCodeView, whose visible cells mirror a hidden text field. setUp builds the view in a
 * live activity, finds that field and records each codeEntered callback in got and full. cells()
 * renders each cell as its character, or "_" when empty, followed by "|" where the cursor is
 * visible; "12_|_" is two digits entered, with the cursor in the third of four cells.
 */
package via.rider.components.verification;

import static org.junit.Assert.*;

import android.app.Activity;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sarasota.florida.R;

@RunWith(RobolectricTestRunner.class)
public class InputCodeViewTest {
    InputCodeView v;
    TextView in;
    String got;
    boolean full;

    @Before
    public void setUp() {
        // The default code length is 4, as the first assertion of mirrorsField shows.
        v = new InputCodeView(Robolectric.buildActivity(Activity.class).setup().get());
        in = v.findViewById(R.id.etInvisibleInputCodeView);
        v.setCodeEnteredListener((c, f) -> {
            got = c;
            full = f;
        });
    }

    @Test // cells mirror the field, the cell at the text length has the cursor, full only at the code length
    public void mirrorsField() {
        assertEquals("_|___", cells());
        in.setText("12");
        assertEquals("12_|_", cells());
        assertEquals("12", got);
        assertFalse(full);
        // Text longer than the code length is cut to its first four characters, and only then is
        // full reported as true.
        in.setText("12345");
        assertEquals("1234", cells());
        assertEquals("1234", v.getCode());
        assertTrue(full);
    }

    @Test // updateCodeLength rebuilds the cells for a new length only; clear empties them
    public void lengthAndClear() {
        in.setText("12");
        // Asking again for the current length of 4 keeps the entered digits, while a new length of
        // 6 rebuilds six empty cells.
        v.updateCodeLength(4, true);
        assertEquals("12_|_", cells());
        v.updateCodeLength(6, true);
        assertEquals("_|_____", cells());
        in.setText("1234");
        assertFalse(full);
        in.setText("123456");
        assertTrue(full);
        // clear() empties the cells and also reports an empty code that is not full to the
        // listener.
        v.clear();
        assertEquals("_|_____", cells());
        assertEquals("", got);
        assertFalse(full);
    }

    @Test // a plain integer code length from the layout; a text code gets the text input class
    public void lengthAttributeAndTextCode() {
        // The codeLength attribute is given as the plain string "6" and is read as an integer
        // length.
        v = new InputCodeView(v.getContext(), Robolectric.buildAttributeSet().addAttribute(R.attr.codeLength, "6").build());
        assertEquals("_|_____", cells());
        // Passing false switches both the hidden field and each cell to the text input class.
        v.updateCodeLength(5, false);
        in = v.findViewById(R.id.etInvisibleInputCodeView);
        // Cells are tagged inputCodeElement followed by their index, starting at 0.
        TextView cell = v.findViewWithTag("inputCodeElement0").findViewById(R.id.tvCodeCharacter);
        assertEquals(InputType.TYPE_CLASS_TEXT, in.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_CLASS_TEXT, cell.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    private String cells() {
        ViewGroup box = v.findViewById(R.id.llInputCodeViewDigitsContainer);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < box.getChildCount(); i++) {
            CodeElementView c = (CodeElementView) box.getChildAt(i);
            // A visibility of 0 is View.VISIBLE.
            s.append(c.getCharacter().isEmpty() ? "_" : c.getCharacter())
                .append(c.findViewById(R.id.blinkingCursor).getVisibility() == 0 ? "|" : "");
        }
        return s.toString();
    }
}
