/*
 * Dialog button listener that dismisses the dialog it is attached to, whichever button was
 * clicked.
 */
package games.my.mrgs.coppa.internal.utils;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
