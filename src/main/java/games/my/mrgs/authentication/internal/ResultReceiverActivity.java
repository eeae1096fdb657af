/*
 * Acts as a short-lived trampoline so callers without their own activity-result hook can launch an
 * Intent for a result. startIntentForResult packs the target Intent and a ResultReceiver into the
 * extras and starts this activity. onStart unpacks both and launches the target with REQUEST_CODE.
 * onActivityResult wraps the returned Intent under RESULT, sends it through the receiver and
 * finishes.
 */
package games.my.mrgs.authentication.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import games.my.mrgs.MRGSLog;

public class ResultReceiverActivity extends Activity {
    private static final String DST_INTENT = "DST_INTENT";
    private static final String SRC_RESULT = "SRC_RESULT";
    public static final String RESULT = "ACTIVITY_RESULT";
    private ResultReceiver resultReceiver;

    public static final int RESULT_OK = -1;
    public static final int RESULT_ERROR = 0;

    private static final int REQUEST_CODE = 9001;
    private boolean launched;


    private void close(Intent intent) {

        Bundle b = new Bundle();
        b.putParcelable(RESULT, intent);
        // Always sends RESULT_OK; the target's own result code is not passed on, only its data
        // Intent, which may be null.
        resultReceiver.send(RESULT_OK, b);
        finish();
    }

    private void closeWithError(String error) {
        MRGSLog.d("ResultReceiverActivity failed: " + error);
        // The error reply carries an empty Bundle, so receivers can tell it apart only by
        // RESULT_ERROR.
        resultReceiver.send(RESULT_ERROR, new Bundle());
        finish();
    }

    public static void startIntentForResult(Activity from, Intent dst, ResultReceiver src) {

        Intent i = new Intent(from, ResultReceiverActivity.class);

        Bundle b = new Bundle();
        b.putParcelable(DST_INTENT, dst);
        b.putParcelable(SRC_RESULT, src);

        i.putExtras(b);

        from.startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored and the activity stays open.
        if (requestCode == REQUEST_CODE) {
            close(data);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle b = getIntent().getExtras();

        resultReceiver = b.getParcelable(SRC_RESULT);
        if (resultReceiver == null) {
            closeWithError("receiver no set!!!");
            return;
        }

        // The target is checked only after the receiver, so that an error about it can still be
        // reported back.
        Intent dst = b.getParcelable(DST_INTENT);
        if (dst == null) {
            closeWithError("destination intent no set!!!");
            return;
        }

        if (launched) {
            return;
        }
        launched = true;
        startActivityForResult(dst, REQUEST_CODE);
    }
}
