package com.DRATATIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.DRATATIA.engine.Engine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The text-input dialog as the engine uses it: the engine creates it for its activity, shows it for
 * an instance and hears back on the game thread.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemTextInputTest {

    private SystemTextInput input;

    @Before
    public void setUp() {
        Engine.reset();
        Engine.answer("nativeGetText", "old name");
        Engine.answer("nativeGetPlaceholder", "your name");
        Engine.answer("nativeGetMaxLength", 12);
        Engine.answer("nativeGetAcceptButton", 1);
        input = new SystemTextInput(Robolectric.buildActivity(com.jalsatix.Activity.class).setup().get());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Activity.getGameHandler().getLooper()).idle();
    }

    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (Engine.Call call : Engine.calls)
            if (!call.name.startsWith("nativeGet"))
                reports.add(call.toString());
        return reports;
    }

    private EditText showFor(long instance) {
        input.show(instance);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(12345);
    }

    @Test
    public void acceptReportsTheTextOnceOnTheGameThread() {
        EditText edit = showFor(7);
        assertEquals("old name", edit.getText().toString());
        assertEquals("your name", edit.getHint().toString());
        assertEquals(EditorInfo.IME_ACTION_GO, edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);

        edit.setText("a name that is far too long");
        assertEquals("a name that ", edit.getText().toString());
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("nativeOnAccepted(7, a name that )", "nativeRelease(7)"), reports());
    }

    @Test
    public void otherEditorActionsKeepTheDialogOpen() {
        EditText edit = showFor(8);
        edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(), reports());
    }

    @Test
    public void cancelReportsClosedAndCloseOnlyReleases() {
        showFor(9);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(List.of("nativeOnClosed(9)", "nativeRelease(9)"), reports());

        Engine.calls.clear();
        showFor(10);
        input.close(10);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("nativeRelease(10)"), reports());

        // The next input shows before the closed dialog's dismiss has been delivered.
        Engine.calls.clear();
        showFor(11);
        input.close(11);
        showFor(12);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("nativeRelease(11)"), reports());
    }

    @Test
    public void unknownAcceptButtonCodeMapsToUnspecified() {
        assertEquals(EditorInfo.IME_ACTION_DONE, SystemTextInput.convertAcceptButton(0));
        assertEquals(EditorInfo.IME_ACTION_NONE, SystemTextInput.convertAcceptButton(2));
        assertEquals(EditorInfo.IME_ACTION_UNSPECIFIED, SystemTextInput.convertAcceptButton(3));
    }
}
