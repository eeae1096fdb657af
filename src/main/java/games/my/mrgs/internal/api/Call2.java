/*
 * An empty interface; RealCall implements it and InterceptorChain carries it from link to link.
 */
package games.my.mrgs.internal.api;

public interface Call2 {}
