/*
 * Shows a full-screen Android dialog with one text field for a native text-input instance and
 * reports the outcome back through native methods. show(long) stores the instance handle and reads
 * the initial text, placeholder, accept button and maximum length from native code. It then
 * builds, configures and shows the dialog on the UI thread. Accept, cancel and dismiss each post
 * work through runOnGameThread that, under a lock on this object, calls nativeOnAccepted or
 * nativeOnClosed, then nativeRelease, then zeroes m_instance, so only the first report for an
 * instance reaches native code. close(long) releases without reporting, and destroy() dismisses
 * any open dialog and clears the activity so later show calls return at once.
 */
package com.DRATATIA;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

class SystemTextInput {

    /**
     * Fixed view id given to the edit field so buildView, close, configureEdit and show can find
     * it again with findViewById.
     */
    private static final int TEXT_INPUT_EDIT_ID = 12345;
    private static final String TAG = "TextInput";

    private Activity m_activity;
    /**
     * Native handle of the instance being shown, with 0 meaning none is held; show sets it without
     * the lock, while the game-thread callbacks and close(long) read and clear it while holding
     * the lock on this object.
     */
    private long m_instance = 0;

    public SystemTextInput(Activity activity) {
        m_activity = activity;
    }

    /**
     * Looks up a style named GHLTextInputDialog in the app's own package at run time;
     * getIdentifier returns 0 when no such style exists.
     */
    public static int getStyle(Context context) {
        String packageName = context.getPackageName();
        int styleId = context.getResources().getIdentifier("GHLTextInputDialog", "style", packageName);
        Log.i(TAG, "Loaded GHLTextInputDialog style:" + styleId);
        return styleId;
    }

    /**
     * Full-screen dialog with a single edit field pinned to the bottom. Every way of closing it
     * other than close(long) ends in onDismiss, so the native side is told once through the
     * m_instance guard.
     */
    public class AsyncDialog extends Dialog {

        public AsyncDialog(final Context context) {
            super(context, getStyle(context));

            setCancelable(true);
            setCanceledOnTouchOutside(true);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancel (back key, touch outside, or the background click set up in buildView)
            // reports the cancel before dismissing; the dismiss then also posts onDismiss, but
            // whichever posted report runs first zeroes m_instance, so the other sends nothing.
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.i(TAG, "text input window onCancel");
                    SystemTextInput.this.onCancel();
                    AsyncDialog.this.dismiss();
                }
            });
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i(TAG, "text input window onDismiss");
                    SystemTextInput.this.onDismiss();
                }
            });

            // Builds the content here because requestWindowFeature must be called before
            // setContentView.
            buildView();
        }

        public void buildView() {
            // ADJUST_RESIZE shrinks the window above the keyboard so the bottom-aligned field
            // stays in view, and STATE_ALWAYS_VISIBLE asks for the keyboard when the window gains
            // focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            //set up text input
            final EditText text_input = new EditText(getContext());

            text_input.setTag("text_input");
            text_input.setId(TEXT_INPUT_EDIT_ID);
            text_input.setInputType(InputType.TYPE_CLASS_TEXT);
            // These options are replaced in configureEdit with the action chosen by native code.
            int options = EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;
            text_input.setImeOptions(options);
            text_input.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int action_id, KeyEvent event) {
                    Log.d(TAG, "onEditorAction: " + action_id);
                    // Only Done and Go finish the input; any other action returns false so the
                    // editor handles it as usual.
                    if(action_id != EditorInfo.IME_ACTION_DONE && action_id !=EditorInfo.IME_ACTION_GO) {
                        return false;
                    }
                    String text = v.getText().toString();
                    // Accept is reported, and the dismiss listener cleared first, so closed is not
                    // reported as well, not even for an instance shown after this one.
                    SystemTextInput.this.onAccepted(text);
                    AsyncDialog.this.setOnDismissListener(null);
                    AsyncDialog.this.dismiss();
                    return true;
                }
            });

            text_input.setFocusable(true);

            //align bottom
            LinearLayout bottom = new LinearLayout(getContext());
            // The layout fills the window and gravity BOTTOM holds the field at the lower edge, so
            // the empty area above the field belongs to this layout and a tap there reaches the
            // cancel listener below.
            bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            bottom.setOrientation(LinearLayout.VERTICAL);
            bottom.setGravity(Gravity.BOTTOM);
            bottom.addView(text_input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            //cancel on outside click
            bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AsyncDialog.this.cancel();
                }
            });

            setContentView(bottom);
        }

        /**
         * Hides the keyboard for the field's window before closing; super.dismiss still fires the
         * dismiss listener if one is set.
         */
        public void close() {
            //close keyboard
            EditText text_input = (EditText)findViewById(TEXT_INPUT_EDIT_ID);
            if(text_input != null) {
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(text_input.getWindowToken(), 0);
            }

            super.dismiss();
        }

        public void configureEdit(int action_id, final String placeholder, final String text, int max_length) {
            final EditText text_input = (EditText)findViewById(TEXT_INPUT_EDIT_ID);
            if(text_input != null) {
                Log.v(TAG, "Activate text input");

                text_input.setTextIsSelectable(true);

                final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

                // setImeOptions replaces the options from buildView, so NO_FULLSCREEN is ORed in
                // again with the action from convertAcceptButton; for example accept button 1
                // gives IME_ACTION_GO with NO_FULLSCREEN.
                int new_options = action_id | EditorInfo.IME_FLAG_NO_FULLSCREEN;
                text_input.setImeOptions(new_options);

                // A max length of 0 means no limit, and the empty filter array removes any earlier
                // LengthFilter. Because setText runs after this, initial text longer than
                // max_length is cut by the filter, so with 8, a ten-character text keeps its first
                // eight.
                if(max_length != 0) {
                    text_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_length) });
                } else {
                    text_input.setFilters(new InputFilter[] {});
                }

                // Null placeholder and text become empty strings so nothing from an earlier
                // configuration of the field remains.
                if(placeholder != null) {
                    text_input.setHint(placeholder);
                } else {
                    text_input.setHint("");
                }

                if(text != null) {
                    text_input.setText(text);
                } else {
                    text_input.setText("");
                }
                // Puts the cursor after the last character so typing appends to the initial text.
                text_input.setSelection(text_input.getText().length());

                // Tapping the field asks for focus and the keyboard again in case the keyboard was
                // hidden.
                text_input.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        text_input.requestFocus();
                        imm.showSoftInput(text_input, 0);
                    }
                });
            }
        }

        @Override
        public void show() {
            super.show();
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            Handler handler = new Handler(Looper.getMainLooper());
            final EditText text_input = (EditText)findViewById(TEXT_INPUT_EDIT_ID);

            // Posting with a 0 delay moves the focus and keyboard request after the main-thread
            // work in progress, when the newly shown window can take input.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    text_input.requestFocus();
                    imm.showSoftInput(text_input, 0);
                }
            }, 0);
        }
    }

    /**
     * Dialog on screen, or null; assigned on the UI thread in show and cleared by close(long),
     * destroy and the three callbacks.
     */
    public AsyncDialog m_dialog = null;

    /**
     * The native getters are called on the calling thread, before any UI work is posted, so the
     * dialog uses the values the instance held at this call.
     */
    public void show(final long instance) {
        if(m_activity == null) {
            Log.e(TAG, "dialog destroyed");
            return;
        }

        m_instance = instance;
        Log.d(TAG, "show for instance: " + instance);

        //read parameters
        final Context context = m_activity;
        final String text = nativeGetText(m_instance);
        final String placeholder = nativeGetPlaceholder(m_instance);
        final int btn = convertAcceptButton(nativeGetAcceptButton(m_instance));
        // The native long is narrowed to int, so a value above Integer.MAX_VALUE wraps to a
        // different number.
        final int maxLen = (int)nativeGetMaxLength(m_instance);

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failures while building or showing the dialog are logged, and the native side
                // is then told the input was closed.
                try {
                    m_dialog = new AsyncDialog(context);
                    m_dialog.configureEdit(btn, placeholder, text, maxLen);
                    m_dialog.show();
                }
                catch (Exception e) {
                    Log.e(TAG, "show failed: " + e.toString());
                    onDismiss();
                }
            }
        });
    }

    /**
     * Releases only if the instance is still the current one; a stale or already released instance
     * is ignored. The dismiss queued above clears the dismiss listener first, so it does not fire
     * onDismiss.
     */
    public void close(final long instance) {
        Log.d(TAG, "close for instance: " + instance);

        if(m_activity != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(m_dialog != null) {
                        m_dialog.setOnDismissListener(null);
                        m_dialog.dismiss();
                        m_dialog = null;
                    }
                }
            });
        }

        synchronized (this) {
            // Unlike the callbacks, this path sends neither nativeOnAccepted nor nativeOnClosed
            // before releasing.
            if(m_instance != 0 && m_instance == instance) {
                nativeRelease(m_instance);
                m_instance = 0;
            }
        }
    }

    /**
     * Called from the editor action on the UI thread; it passes text to native code before
     * releasing, and the zero check keeps a later cancel or dismiss report for the same instance
     * from doing anything.
     */
    public void onAccepted(final String text) {
        Log.d(TAG, "onAccepted");
        m_activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                synchronized (SystemTextInput.this) {
                    Log.d(TAG, "onAccepted game " + m_instance);
                    if(m_instance != 0) {
                        nativeOnAccepted(m_instance, text);
                        nativeRelease(m_instance);
                        m_instance = 0;
                    }
                }
            }
        });
        m_dialog = null;
    }

    /**
     * Reports the instance as closed, not accepted, with the same lock, zero check and
     * report-then-release order as onAccepted.
     */
    public void onCancel() {
        Log.d(TAG, "onCancel");
        m_activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                synchronized (SystemTextInput.this) {
                    Log.d(TAG, "onCancel game " + m_instance);
                    if(m_instance != 0) {
                        nativeOnClosed(m_instance);
                        nativeRelease(m_instance);
                        m_instance = 0;
                    }
                }
            }
        });

        m_dialog = null;
    }

    /**
     * Also called when building or showing the dialog fails, and returns early once destroy has
     * cleared the activity.
     */
    public void onDismiss() {
        Log.d(TAG, "onDismiss");
        if(m_activity == null) {
            return;
        }
        m_activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                synchronized (SystemTextInput.this) {
                    Log.d(TAG, "onDismiss game " + m_instance);
                    if(m_instance != 0) {
                        nativeOnClosed(m_instance);
                        nativeRelease(m_instance);
                        m_instance = 0;
                    }
                }
            }
        });
        m_dialog = null;
    }

    /**
     * The dialog is captured before m_dialog is cleared so the posted runnable can still dismiss
     * it; its dismiss listener stays set, so if that runnable runs after m_activity is cleared,
     * onDismiss returns without telling native code.
     */
    public void destroy() {

        final AsyncDialog dialog = m_dialog;
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        m_dialog = null;
        m_activity = null;
    }

    /**
     * Maps the native accept button code to an IME action: 0 to Done, 1 to Go, 2 to None and any
     * other value to 0, which is IME_ACTION_UNSPECIFIED. The editor action listener accepts only
     * Done and Go.
     */
    public static int convertAcceptButton(long btn) {
        if(btn == 0) {
           return EditorInfo.IME_ACTION_DONE;
        }
        if(btn == 1) {
           return EditorInfo.IME_ACTION_GO;
        }
        if(btn == 2) {
            return EditorInfo.IME_ACTION_NONE;
        }
        return 0;
    }

    /**
     * Reports to the native instance; every callback that sends one of the first two calls
     * nativeRelease right after, under the same lock.
     */
    public native void nativeOnAccepted(long instance, String text);
    public native void nativeOnClosed(long instance);
    public native void nativeRelease(long instance);

    /**
     * Read by show to configure the dialog; the accept button goes through convertAcceptButton and
     * the maximum length is cast to int.
     */
    public native String nativeGetText(long instance);
    public native String nativeGetPlaceholder(long instance);
    public native long nativeGetMaxLength(long instance);
    public native long nativeGetAcceptButton(long instance);
}
