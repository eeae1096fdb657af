/*
 * Marker type for auth providers; AuthInterceptor casts it back to OAuthClient before each use.
 */
package games.my.mrgs.internal.auth;

public interface AuthSource {
}
