package games.my.mrgs.authentication.mygames.internal.api

import java.io.IOException

/** The MRGS API answered 410: the session token was already exchanged for credentials. */
class SessionTokenAlreadyUsedException(message: String?) : IOException(message)
