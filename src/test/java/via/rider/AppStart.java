/*
 * Builds the map screen after the server, the demo session and location access are prepared, and
 * waits for the address line to fill. It then prints every visible text to standard output and
 * renders the whole window into a PNG file under target.
 */
package via.rider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import sarasota.florida.R;
import via.rider.activities.MapActivity;
import via.rider.frontend.entity.verification.VerificationState;

/**
 * The start command (see README): the launcher under Robolectric, against the in-process API
 * stand-in, with the demo rider signed in. Prints the screen's texts and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // These steps run before the activity is built, so its creation already sees the server, a
        // signed-in session and location access.
        TestSupport.startServer();
        TestSupport.signIn(VerificationState.VERIFIED);
        TestSupport.enableLocation();
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The result of await is ignored, so the screen is still captured after a timeout,
        // possibly with an empty address.
        TestSupport.await(() -> ((TextView) activity.findViewById(R.id.tvAddress)).length() > 0);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view was laid out by setup(), so its size fixes the bitmap's size; native
        // graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start-screen.png");
    }

    private static void printTexts(View view) {
        // Only shown text views print, and groups are walked depth-first in child order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[screen] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
