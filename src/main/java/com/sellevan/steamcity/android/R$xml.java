/*
 * Empty final class; declares no xml identifiers or members.
 */
package com.sellevan.steamcity.android;

public final class R$xml {
}
