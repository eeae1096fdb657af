/*
 * Empty final class with no members or resource identifiers declared.
 */
package com.sellevan.steamcity.android;

public final class R$array {
}
