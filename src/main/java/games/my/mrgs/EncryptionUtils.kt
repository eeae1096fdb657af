package games.my.mrgs

import android.util.Log
import games.my.mrgs.utils.MRGSStringUtils
import games.my.mrgs.utils.Prefs
import java.io.FileInputStream
import java.io.InputStream
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The type Encryption Utils.
 */
object EncryptionUtils {

    private class MapEntryComparator : Comparator<Any?> {
        override fun compare(p0: Any?, p1: Any?): Int {
            val p0Cast: Map.Entry<Any, Any> = p0 as Map.Entry<Any, Any>
            val p1Cast: Map.Entry<Any, Any> = p1 as Map.Entry<Any, Any>
            return p0Cast.key.toString().compareTo(p1Cast.key.toString(), true)
        }
    }

    /**
     * Encrypt.
     *
     * @param src the src
     * @param rawKey the raw key
     * @return the byte [ ]
     * @throws Exception the exception
     */
    @JvmStatic
    @Throws(Exception::class)
    fun encrypt(src: ByteArray, rawKey: ByteArray): ByteArray {
        var realRawKey = rawKey
        if (32 != rawKey.size) {
            val sha256 = MessageDigest.getInstance("SHA-256")
            sha256.update(rawKey)
            realRawKey = sha256.digest()
        }
        // Always 16 mult
        val dstLen = 16 * (src.size / 16 + 1)
        val diffLen = dstLen - src.size
        val diff = ByteArray(diffLen)
        var src1 = ByteArray(src.size + diff.size)
        System.arraycopy(src, 0, src1, 0, src.size)
        System.arraycopy(diff, 0, src1, src.size, diff.size)

        val skeySpec = SecretKeySpec(realRawKey, getKeyAlgorithm())
        val cipher = Cipher.getInstance(getCipherTransformation())
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec)
        val dst = ByteArray(cipher.getOutputSize(src1.size))
        var outLen = 0
        outLen += cipher.update(src1, 0, src1.size, dst, outLen)
        outLen += cipher.doFinal(dst, outLen)

        return dst
    }

    /**
     * Decrypt.
     *
     * @param src the src
     * @param rawKey the raw key
     * @param checkInsideData the check inside data
     * @return the byte [ ]
     * @throws Exception the exception
     */
    @JvmStatic
    @Throws(Exception::class)
    fun decrypt(
        src: ByteArray,
        rawKey: ByteArray,
        checkInsideData: Boolean,
    ): ByteArray {
        var realRawKey = rawKey
        if (32 != rawKey.size) {
            val sha256 = MessageDigest.getInstance("SHA-256")
            sha256.update(rawKey)
            realRawKey = sha256.digest()
        }

        val skeySpec = SecretKeySpec(realRawKey, getKeyAlgorithm())
        val cipher = Cipher.getInstance(getCipherTransformation())
        cipher.init(Cipher.DECRYPT_MODE, skeySpec)
        val dst = ByteArray(cipher.getOutputSize(src.size))
        var outLen = 0
        outLen += cipher.update(src, 0, src.size, dst, outLen)
        outLen += cipher.doFinal(dst, outLen)

        // Skip trailing zero bytes
        if (checkInsideData) {
            var i = outLen
            while (i > 0) {
                --i
                if (0 != dst[i].toInt()) {
                    break
                }
            }
            outLen = i
        }
        ++outLen
        var dstOffset = 0
        var realLen = outLen - dstOffset
        if (realLen + dstOffset > dst.size) {
            realLen = dst.size - dstOffset
        }
        val ret = ByteArray(realLen)
        System.arraycopy(dst, dstOffset, ret, 0, realLen)
        return ret
    }

    /**
     * Safe decrypt.
     *
     * @param src the src
     * @param rawKey the raw key
     * @param checkInsideData the check inside data
     * @return the byte [ ]
     */
    @JvmStatic
    fun decryptOrNull(
        src: ByteArray,
        rawKey: ByteArray,
        checkInsideData: Boolean,
    ): ByteArray? {
        try {
            return decrypt(src, rawKey, checkInsideData)
        }
        catch (e: Exception) {
            Log.e("MRGService", e.message, e)
        }

        return null
    }

    /**
     * Safe encrypt.
     *
     * @param src the src
     * @param rawKey the raw key
     * @return the byte [ ]
     */
    @JvmStatic
    fun encryptOrNull(src: ByteArray, rawKey: ByteArray): ByteArray? {
        try {
            return encrypt(src, rawKey)
        }
        catch (e: Exception) {
            Log.e("MRGService", e.message, e)
        }
        return null
    }

    // Converting values to query string

    /**
     * Converts params to a query string.
     *
     * @param params the params
     * @param prefix the prefix
     * @return the query string
     */
    @JvmStatic
    fun toQueryString(params: MRGSMap?, prefix: String?): String {
        if (params == null) {
            return ""
        }
        val sb = StringBuilder()
        val entries: MutableList<MutableMap.MutableEntry<*, *>> = LinkedList()
        for (p1: Any in params.entries) {
            entries.add(p1 as MutableMap.MutableEntry<*, *>)
        }
        Collections.sort(entries, MapEntryComparator())
        for (entry in entries) {
            val keyObject = entry.key
            val objectValue = entry.value
            var key = URLEncoder.encode(keyObject!!.toString(), "UTF-8")
            if (key == "") {
                continue
            }
            if (objectValue is MRGSMap) {
                sb.append(
                        toQueryString(
                                objectValue,
                                if (prefix != null) String.format(
                                        "%s[%s]", prefix, key
                                ) else key
                        )
                )
            }
            else if (objectValue is List<*>) {
                if (prefix != null) {
                    key = String.format("%s[%s]", prefix, key)
                }
                sb.append(
                        listToQueryString(
                                objectValue.toTypedArray(),
                                key
                        )
                )
            }
            else if (objectValue is String || objectValue is Int || objectValue is Long || objectValue is Double || objectValue is Float || objectValue is Boolean) {
                val value = URLEncoder.encode(objectValue.toString(), "UTF-8")
                try {
                    if (prefix != null) {
                        sb.append(String.format("%s[%s]=%s", prefix, key, value))
                        sb.append('&')
                    }
                    else {
                        sb.append(String.format("%s=%s", key, value))
                        sb.append('&')
                    }
                }
                catch (e: Throwable) {
                    MRGSLog.error("Error in formatting string " + e.message, e)
                }
            }
            else {
                MRGSLog.log("keyObject unknown instanceof")
            }
        }
        if (sb.isNotEmpty() && prefix == null) {
            sb.delete(sb.length - 1, sb.length)
        }
        return sb.toString()
    }

    /**
     * Converts the maps of a list to a query string.
     *
     * @param array the array
     * @param name the name
     * @return the query string
     */
    private fun listToQueryString(array: Array<Any?>, name: String): String {
        val sb = StringBuilder()
        for (i in array.indices) {
            val key = String.format(Locale.US, "%s[%d]", name, i)
            val objectValue = array[i]
            if (objectValue is MRGSMap) {
                val entries: MutableList<MutableMap.MutableEntry<*, *>> = LinkedList()
                for (p1: Any in objectValue.entries) {
                    entries.add(p1 as MutableMap.MutableEntry<*, *>)
                }
                Collections.sort(entries, MapEntryComparator())
                for (entry in entries) {
                    sb.append(key)
                    sb.append(
                            String.format(
                                    "[%s]=%s",
                                    URLEncoder.encode(entry.key!!.toString(), "UTF-8"),
                                    URLEncoder.encode(entry.value!!.toString(), "UTF-8")
                            )
                    )
                    sb.append("&")
                }
            }
        }
        return sb.toString()
    }

    /**
     * Gets key algorithm.
     *
     * @return the key algorithm
     */
    @JvmStatic
    fun getKeyAlgorithm(): String {
        // Characters are stored shifted left by two bits
        val ascii1 = charArrayOf('\u0104', '\u0114', '\u014c')
        val sb1 = StringBuilder()

        for (ascii in ascii1) sb1.append(Character.toChars(ascii.code shr 2))

        return sb1.toString()
    }

    /**
     * Generates a random hash.
     *
     * @return the string
     */
    @JvmStatic
    fun generateRandomHash(): String {
        return md5Hash("" + UUID.randomUUID())
    }

    /**
     * Gets cipher transformation.
     *
     * @return the cipher transformation
     */
    @JvmStatic
    fun getCipherTransformation(): String {
        // Characters are stored shifted left by two bits
        val ascii1 = charArrayOf(
                '\u0104', '\u0114', '\u014c', '\u00bc', '\u0114', '\u010c', '\u0108', '\u00bc', '\u0138',
                '\u013c', '\u0140', '\u0104', '\u0110', '\u0110', '\u0124', '\u0138', '\u011c'
        )
        val sb1 = StringBuilder()

        for (ascii in ascii1) sb1.append(Character.toChars(ascii.code shr 2))

        return sb1.toString()
    }

    /**
     * Is md5 hex boolean.
     *
     * @param str the str
     * @return the boolean
     */
    @JvmStatic
    fun isMd5Hex(str: String?): Boolean {
        return MRGSStringUtils.isNotEmpty(str) && Pattern.matches(
                "[a-fA-F0-9]+", str
        ) && str!!.length == 32
    }

    /**
     * Md5 hash string.
     *
     * @param str the str
     * @return the string
     */
    @JvmStatic
    fun md5Hash(str: String): String {
        var ret: String = ""
        return try {
            val md: MessageDigest = MessageDigest.getInstance("md5")
            md.update(str.toByteArray())
            val bytes: ByteArray = md.digest()
            val sb = StringBuilder()
            for (b in bytes) {
                sb.append(String.format("%02X", b.toInt() and 0xFF))
            }
            ret = sb.toString()
            ret.lowercase()
        }
        catch (e: Exception) {
            ret
        }
    }

    /**
     * Hash of a string (the lower-case hex MD5, as md5Hash).
     *
     * @param str the str
     * @return the string
     */
    @JvmStatic
    fun hash(str: String): String {
        return md5Hash(str)
    }

    /**
     * Unix timestamp int.
     *
     * @return the int
     */
    @JvmStatic
    fun unixTimestamp(): Int {
        return (System.currentTimeMillis() / 1000L).toInt()
    }

    /**
     * File md 5 string.
     *
     * @param path the path
     * @return the string
     */
    @JvmStatic
    @Throws(Exception::class)
    fun fileMd5(path: String): String {
        var ret = ""

        val fStream: InputStream = FileInputStream(path)
        val buff = ByteArray(1024)
        var len: Int

        val md5Stream = MessageDigest.getInstance("MD5")

        do {
            len = fStream.read(buff)
            if (len > 0) md5Stream.update(buff, 0, len)
        } while (len != -1)
        fStream.close()
        val digest = md5Stream.digest()
        for (b in digest) {
            ret += Integer.toString((b.toInt() and 0xff) + 0x100, 16).substring(
                    1
            )
        }

        return ret
    }

    /**
     * Safe file md 5 string.
     *
     * @param path the path
     * @return the string
     */
    @JvmStatic
    fun fileMd5Safe(path: String): String {
        try {
            return fileMd5(path)
        }
        catch (e: Exception) {
            Log.e("MRGService", e.message, e)
        }
        return ""
    }

    // UserStore

    /**
     * Store string.
     *
     * @param forKey the for key
     * @param value the value
     */
    @JvmStatic
    fun storeString(forKey: String, value: String?) {
        val sp: Prefs.PreferencesEditor =
                Prefs.preferences("UserDefaultsKey").edit() as Prefs.PreferencesEditor
        sp.putString(forKey, value)
        sp.commit()
    }

    /**
     * Store int.
     *
     * @param value the value
     * @param forKey the for key
     */
    @JvmStatic
    fun storeInt(value: Int, forKey: String) {
        val sp: Prefs.PreferencesEditor =
                Prefs.preferences("UserDefaultsKey").edit() as Prefs.PreferencesEditor
        sp.putInt(forKey, value)
        sp.commit()
    }

    /**
     * Store boolean.
     *
     * @param forKey the for key
     * @param value the value
     */
    @JvmStatic
    fun storeBoolean(forKey: String, value: Boolean) {
        val sp: Prefs.PreferencesEditor =
                Prefs.preferences("UserDefaultsKey").edit() as Prefs.PreferencesEditor
        sp.putBoolean(forKey, value)
        sp.commit()
    }

    /**
     * Gets stored string.
     *
     * @param key the key
     * @param def the def
     * @return the stored string
     */
    @JvmStatic
    fun getStoredString(key: String, def: String?): String? {
        try {
            return Prefs.preferences("UserDefaultsKey").getString(key, def)
        }
        catch (e: Throwable) {
            MRGSLog.error("Exception ", e)
            return ""
        }
    }

    /**
     * Gets stored int.
     *
     * @param key the key
     * @return the stored int
     */
    @JvmStatic
    fun getStoredInt(key: String): Int {
        return try {
            val result = Prefs.preferences("UserDefaultsKey").getInt(key, 0)
            result
        }
        catch (e: Throwable) {
            MRGSLog.error("Exception ", e)
            0
        }
    }
}
