/*
 * An empty final class with no fields, methods or behavior.
 */
package games.my.mrgs.internal;

public final class Placeholder {}
