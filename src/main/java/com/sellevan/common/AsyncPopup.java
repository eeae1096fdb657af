/*
 * Shows an alert dialog with one or two buttons for native code, and reports button clicks and the
 * close back through the handle m_delegate. The static show returns at once and builds the dialog
 * later on the UI thread; the native callbacks always run on the game thread under the popup's
 * lock. The user, dismiss or dismissFromGame (called from the game thread) can each close the
 * popup, and m_closed together with zeroing m_delegate ensures native code receives the close
 * callback only once.
 */
package com.sellevan.common;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.DRATATIA.Log;

class AsyncPopup {
    private BaseActivity m_activity;
    /**
     * Native handle passed to every callback; it is set to 0 after the close callback, so any
     * clicks or closes still queued are dropped.
     */
    private long m_delegate;
    private AlertDialog m_dialog = null;
    /**
     * Set once the popup is closed from Java code; it covers a close request made before the
     * dialog appears and makes repeat close calls do nothing.
     */
    private boolean m_closed;

    public AsyncPopup(BaseActivity activity, long delegate) {
        m_activity = activity;
        m_delegate = delegate;
        m_closed = false;
    }

    private void onCancelClick() {
        Log.d("popup", "onCancelClick");
        m_activity.runOnGameThread(new Runnable() {
            public void run() {
                // Locking on the popup makes checking m_delegate and calling native code one step,
                // so onClose cannot clear the handle in between.
                synchronized (AsyncPopup.this) {
                    if (m_delegate != 0)
                        onAlertDialogCancel(m_delegate);
                }
            }
        });
    }

    private void onCancel2Click() {
        m_activity.runOnGameThread(new Runnable() {
            public void run() {
                synchronized (AsyncPopup.this) {
                    if (m_delegate != 0)
                        onAlertDialogCancel2(m_delegate);
                }
            }
        });
    }

    private void onClose() {
        Log.d("popup", "onClose");
        m_activity.runOnGameThread(new Runnable() {
            public void run() {
                synchronized (AsyncPopup.this) {
                    // onClose can be queued twice, for example by dismiss and then by the dialog's
                    // dismiss listener; only the first run reaches native code.
                    if (m_delegate != 0) {
                        onAlertDialogClose(m_delegate);
                        m_delegate = 0;
                    }
                }
            }
        });
    }

    private void show(String title, String text, String btn, String btn2) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, android.R.style.Theme_Material_Dialog_Alert);
            builder.setTitle(title);
            // An empty text leaves the dialog without a message body; text must not be null.
            if (!text.isEmpty())
                builder.setMessage(text);
            builder.setNegativeButton(btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCancelClick();
                }
            });

            // The second button is added only when btn2 is given.
            if (btn2 != null) {
                builder.setNeutralButton(btn2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel2Click();
                    }
                });
            }
            AlertDialog dlg = builder.create();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onClose();
                }
            });
            // The dialog is shown before the lock is taken; if dismissFromGame ran in the
            // meantime, it found m_dialog null, so the check below dismisses the dialog here.
            dlg.show();
            synchronized (this) {
                // the m_dialog may be dismissed before it showed
                if (m_closed)
                    dlg.dismiss();
                else
                    m_dialog = dlg; 
            }
        } catch (Exception e) {
            Log.e("dlg", "AsyncPopup show failed: " + e);
        }
    }

    public void dismiss() {
        synchronized (this) {
            if (m_dialog != null) {
                m_dialog.dismiss();
                m_dialog = null;
            }
            if (!m_closed) {
                m_closed = true;
                // The dialog's dismiss listener also fires onClose; the zeroed m_delegate turns
                // that second run into a no-op.
                onClose();
            }
        }
    }

    public void dismissFromGame() {
        synchronized (this) {
            if (!m_closed) {
                m_closed = true;
                if (m_dialog != null) {
                    final AlertDialog dlg = m_dialog;
                    m_dialog = null;
                    // Dialogs are dismissed on the UI thread, so the game thread posts the
                    // dismissal and reports the close right away.
                    m_activity.runOnUiThread(new Runnable() {
                        public void run() {
                            dlg.dismiss();
                        }
                    });
                }
                onClose();
            }
        }
    }

    public static AsyncPopup show(BaseActivity activity, String title, String text, String btn, String btn2/*nullable*/, long delegate) {
        // Returned before the dialog exists; callers may dismiss it immediately, and show handles
        // that case through m_closed.
        final AsyncPopup res = new AsyncPopup(activity, delegate);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                res.show(title, text, btn, btn2);
            }
        });
        return res;
    }

    /**
     * Native callbacks receive the delegate handle; onAlertDialogClose is the last one made for a
     * popup.
     */
    private static native void onAlertDialogCancel2(long delegate);

    private static native void onAlertDialogCancel(long delegate);

    private static native void onAlertDialogClose(long delegate);
}
