/*
 * Lists the lifecycle states an ad moves through, from loading start to destruction.
 */
package io.bidmachine.rendering.internal.state;

public enum AdState {
    LoadingStarted,
    Loaded,
    FailedToLoad,
    ShowInitiated,
    Shown,
    FailedToShow,
    Clicked,
    Appeared,
    Disappeared,
    Finished,
    Expired,
    Destroyed
}
