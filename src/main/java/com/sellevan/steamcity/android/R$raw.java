/*
 * Empty final class; no raw resource identifiers or members.
 */
package com.sellevan.steamcity.android;

public final class R$raw {
}
