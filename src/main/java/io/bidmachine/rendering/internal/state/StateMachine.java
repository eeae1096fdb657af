/*
 * The state machine of an ad, moving through the AdState values; a StateListener hears it enter
 * each one.
 */
package io.bidmachine.rendering.internal.state;

public class StateMachine {
}
