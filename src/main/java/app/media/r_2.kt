/*
 * Carries either a raw message or, unless type is 3, a formatted Content-Type error.
 */
package app.media

class r_2 : Exception {

    // A type of 3 passes the message through unchanged
    constructor(value: String, type: Int) : super(if (type == 3) value else "Bad Content-Type format: $value")

    constructor(message: String?) : super(message)
}
