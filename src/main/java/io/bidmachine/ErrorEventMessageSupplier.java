/*
 * Builds the log message for an error event lazily, so the string is only assembled when get is
 * called.
 */
package io.bidmachine;

import androidx.annotation.NonNull;

import io.bidmachine.utils.AdError2;
import io.bidmachine.utils.lazy.LazyValue;

// kind 0: dispatching message, any other kind: sending message
public final class ErrorEventMessageSupplier implements LazyValue {

    public final int kind;

    public final int code;

    public final AdError2 error;

    public ErrorEventMessageSupplier(int code, @NonNull AdError2 error, int kind) {
        this.kind = kind;
        this.code = code;
        this.error = error;
    }

    @NonNull
    @Override
    public Object get() {
        // For example, kind 0 with code 7 and error code 3 gives "Dispatching error event to
        // server - (7-3) - " followed by the error message; any other kind uses the error's
        // toString.
        switch (kind) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("Dispatching error event to server - (");
                sb.append(code);
                sb.append("-");
                sb.append(error.code);
                sb.append(") - ");
                sb.append(error.message);
                return sb.toString();
            default:
                return "Sending error event to server - " + code + ", error - " + error;
        }
    }
}
