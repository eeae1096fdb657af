/*
 * Wraps a java.util.Locale and treats two wrappers as equal when their BCP 47 language tags match,
 * using that same tag for hashing and for the string form, so equals and hashCode always agree.
 */
package locale

class LocaleWrapper(val platformLocale: java.util.Locale) {

    fun languageTag(): String {
        return platformLocale.toLanguageTag()
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is LocaleWrapper) {
            return false
        }
        if (this === other) {
            return true
        }
        return languageTag() == other.languageTag()
    }

    override fun hashCode(): Int {
        return languageTag().hashCode()
    }

    override fun toString(): String {
        return languageTag()
    }

    companion object
}
