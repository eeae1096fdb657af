/*
 * Empty final class with no style identifiers or members.
 */
package com.sellevan.steamcity.android;

public final class R$style {
}
