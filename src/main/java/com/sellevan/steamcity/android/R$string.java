/*
 * Empty final class; holds no string identifiers or members.
 */
package com.sellevan.steamcity.android;

public final class R$string {
}
