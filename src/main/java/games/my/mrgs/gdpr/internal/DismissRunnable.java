/*
 * Wraps dismissWithResult as a Runnable so a web view load error can close the dialog on the main
 * thread.
 */
package games.my.mrgs.gdpr.internal;

public final class DismissRunnable implements Runnable {

    public final GdprDialogFragment dialog;

    public DismissRunnable(GdprDialogFragment dialogFragment) {
        dialog = dialogFragment;
    }

    @Override
    public final void run() {
        dialog.dismissWithResult();
    }

}
