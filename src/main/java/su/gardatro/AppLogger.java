/*
 * A lazily created singleton that the activities share. showToast shows a short toast in whatever
 * context the caller passes. log is where the activities send parse errors, request failures and
 * signature text.
 */
package su.gardatro;

import android.content.Context;
import android.widget.Toast;

public class AppLogger {

    private static AppLogger instance;
    private boolean enabled = true;

    private AppLogger() {

    }

    public static AppLogger getInstance() {
        if (instance == null) instance = new AppLogger();
        return instance;
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void log(String message) {
        // the flag is read, but no output is written
        if (enabled) {
        }
    }
}
