/*
 * Empty final class with no fields, methods or identifiers.
 */
package com.sellevan.steamcity.android;

public final class R$id {
}
