/*
 * Immutable result of a share action, pairing a required status with an optionally chosen target,
 * both fixed at construction and returned unchanged.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSShareResult;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShareResultImpl implements MRGSShareResult {
    @NonNull
    private final Status status;
    /**
     * Null when no target is known; toString then prints it as null inside quotes.
     */
    @Nullable
    private final String chosenTarget;

    public ShareResultImpl(@NonNull Status status, @Nullable String chosenTarget) {
        this.status = status;
        this.chosenTarget = chosenTarget;
    }

    @Nullable
    @Override
    public String getChosenTarget() {
        return chosenTarget;
    }

    @NonNull
    @Override
    public Status getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSShareResult{" +
                "status=" + status +
                ", chosenTarget='" + chosenTarget + '\'' +
                '}';
    }
}
