/*
 * Mutable holder for one String, null until something assigns it.
 */
package net.garrobex;

public final class ValueHolder {
   public String value;
}
