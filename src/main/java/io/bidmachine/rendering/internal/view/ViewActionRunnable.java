/*
 * Runs one of three actions for a ContainerLayout, chosen by the action code given at
 * construction. Code 0 reports a display timeout to the ad view behind the layout's holder and
 * marks it finished; code 1 hands the timeout to the controller's view holder when its state guard
 * allows; any other code removes all child views from the layout.
 */
package io.bidmachine.rendering.internal.view;

import io.bidmachine.CallbackDispatcher;
import io.bidmachine.rendering.ad.view.AdView;
import io.bidmachine.rendering.ad.view.AdViewTask;
import io.bidmachine.rendering.internal.controller.AdController;
import io.bidmachine.rendering.internal.state.AdState;
import io.bidmachine.rendering.internal.state.StateMachine;
import io.bidmachine.rendering.model.RenderError;
import io.bidmachine.util.MainThreadUtils;
import logging.EventLogger;

import java.lang.ref.WeakReference;

public final class ViewActionRunnable implements Runnable {
    public final int action;
    public final ContainerLayout owner;

    public ViewActionRunnable(ContainerLayout owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Both timeout actions do nothing when the layout has no holder; the holder's
                // delegate is cast to AdController, so it has to be one.
                DelegateHolder delegate_dispatcher = owner.holder;
                if (delegate_dispatcher != null) {
                    AdController adController = (AdController) ((CallbackDispatcher) delegate_dispatcher).delegate;
                    AdView view = (AdView) ((WeakReference) adController.viewHolder.viewRef).get();
                    // The view is held weakly; once it has been collected, the error and finish
                    // steps are skipped.
                    if (view != null) {
                        view.onError(new RenderError("Ad loading timeout after display"));

                        StateMachine fsm = view.adState;
                        // compareAndSet lets only the first caller move the machine to Finished
                        // and post the finished task, so repeated timeouts notify once.
                        boolean notifyFinished = fsm.finishedFlag.compareAndSet(false, true);
                        if (notifyFinished)
                            fsm.transitionTo(AdState.Finished);

                        if (notifyFinished) {
                            EventLogger.log(view.context, "notifyAdFinished", false);
                            MainThreadUtils.post(new AdViewTask(view, 3));
                        }
                    }
                }
                break;

            case 1:
                delegate_dispatcher = owner.holder;
                if (delegate_dispatcher != null) {
                    AdController adController = (AdController) ((CallbackDispatcher) delegate_dispatcher).delegate;
                    // A false result from acquire(true) drops this timeout without touching the
                    // view holder.
                    if (adController.stateGuard.acquire(true))
                        adController.viewHolder.handleTimeout(adController);
                }
                break;
            default:
                owner.removeAllViews();
                break;
        }
    }
}
