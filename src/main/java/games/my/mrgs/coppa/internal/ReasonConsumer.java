/*
 * Adapts a Boolean into the two-argument resultCallback. True passes UNKNOWN and opens the dialog,
 * while false passes OUTSIDE_SCOPE_COPPA, which is then sent to the listeners.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

public final class ReasonConsumer implements Consumer<Boolean> {

    public final BiConsumer<Boolean, MRGSCOPPAShowResult.Reason> callback;

    public ReasonConsumer(BiConsumer<Boolean, MRGSCOPPAShowResult.Reason> callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Boolean result) {
        callback.accept(result, result ? MRGSCOPPAShowResult.Reason.UNKNOWN:
                MRGSCOPPAShowResult.Reason.OUTSIDE_SCOPE_COPPA);
    }
}
