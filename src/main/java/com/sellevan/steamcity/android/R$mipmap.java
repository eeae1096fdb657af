/*
 * Empty final class with no mipmap identifiers or members.
 */
package com.sellevan.steamcity.android;

public final class R$mipmap {
}
