/*
 * Shows a one-button, non-cancelable alert using the consent dialog theme.
 */
package games.my.mrgs.coppa.internal.utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AlertDialog;

import games.my.mrgs.gdpr.R;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AlertUtils {

    /**
     * Because of `setCancelable(false)`, pressing OK is the only way to close the alert; the
     * listener then dismisses it.
     */
    public static void showAlert(@NonNull Activity activity, @NonNull String title, @NonNull String message) {
        new AlertDialog.Builder(activity, R.style.CoppaAlertTheme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DismissClickListener())
                .show();
    }

}
