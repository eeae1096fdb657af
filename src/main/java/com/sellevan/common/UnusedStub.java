package com.sellevan.common;

/**
 * Holds no members; the private constructor keeps it from being instantiated.
 */
public final class UnusedStub {

    // private constructor to prevent someone from making an instance of your class
    private UnusedStub() {
    }
}
