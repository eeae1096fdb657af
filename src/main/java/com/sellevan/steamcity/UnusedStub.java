/*
 * A final class with no members whose private constructor prevents any instantiation.
 */
package com.sellevan.steamcity;

public final class UnusedStub {
    private UnusedStub() {}
}
