/*
 * Empty final class; no layout identifiers or other members.
 */
package com.sellevan.steamcity.android;

public final class R$layout {
}
