/*
 * Empty final class; declares no menu identifiers or any member.
 */
package com.sellevan.steamcity.android;

public final class R$menu {
}
