package games.my.mrgs.internal.api.exceptions

import java.io.IOException

/** An HTTP reply that is not a success: its status code (0 = no reply) and the error text. */
class MRGSHttpException(val code: Int, message: String?) : IOException(message)
