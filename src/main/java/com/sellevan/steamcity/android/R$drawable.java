/*
 * Empty final class; declares no drawable identifiers or other members.
 */
package com.sellevan.steamcity.android;

public final class R$drawable {
}
