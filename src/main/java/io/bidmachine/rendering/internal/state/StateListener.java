/*
 * Callback receiving the state machine and the state it has just entered.
 */
package io.bidmachine.rendering.internal.state;

public interface StateListener {
    void onStateChanged(StateMachine fsm, AdState newState);
}
