package via.rider.util;

import android.content.Context;

import sarasota.florida.R;
import via.rider.ViaRiderApplication;

/** Application settings. */
public class AppConfig {
    public static final String KEY_EMAIL_READ_ONLY = "email_read_only";

    public static boolean isEmailReadOnly() {
        Context context = ViaRiderApplication.getInstance();
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean(KEY_EMAIL_READ_ONLY, context.getResources().getBoolean(R.bool.email_read_only));
    }
}
