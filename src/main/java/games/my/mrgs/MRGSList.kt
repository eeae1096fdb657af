/*
 * A list that saves itself to a file as Java-serialised bytes passed through
 * EncryptionUtils.encryptOrNull with a key taken from MRGSDefine.ENCRIPT_LIST. open reads the
 * file, decrypts it with the same key, deserialises it and casts the result to MRGSList. open
 * returns null if any of these steps fails. save can succeed only if every element is itself
 * Serializable.
 */
package games.my.mrgs

import android.util.Log
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.utils.MRGSFileManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OptionalDataException
import java.io.StreamCorruptedException

class MRGSList : ArrayList<Any?> {
    constructor() : super()
    constructor(initialCapacity: Int) : super(initialCapacity)

    fun save(path: String?) {
        val stream = ByteArrayOutputStream()
        var out: ObjectOutputStream? = null
        try {
            out = ObjectOutputStream(stream)
        } catch (e: IOException) {
            Log.e("MRGService", e.message, e)
        }

        if (out != null) {
            try {
                out.writeObject(this)
            } catch (e: IOException) {
                Log.e("MRGService", e.message, e)
                // A write failure returns before anything is written, so an existing file at path
                // is left as it was.
                return
            }

        }

        val plain = stream.toByteArray()
        val raw_key = MRGSDefine.ENCRIPT_LIST.toByteArray()
        val encrypted = EncryptionUtils.encryptOrNull(plain, raw_key)

        MRGSFileManager.writeFile(encrypted, path)
    }

    companion object {
        /**
         * Pins the serialisation version that open checks when it reads a saved list back.
         */
        private const val serialVersionUID = 1L

        @JvmStatic
        fun open(path: String): MRGSList? {
            val file = File(path)
            val encrypted = MRGSFileManager.readFile(file)
            var decrypted = false
            var result: MRGSList? = null
            if (encrypted != null) {
                val raw_key = MRGSDefine.ENCRIPT_LIST.toByteArray()
                val plain = EncryptionUtils.decryptOrNull(encrypted, raw_key, true)

                if (plain != null) {
                    val stream = ByteArrayInputStream(plain)
                    try {
                        val `in` = ObjectInputStream(stream)
                        // A file holding some other serialised type throws ClassCastException
                        // here; the Exception branch catches it, so open returns null instead of
                        // throwing.
                        result = `in`.readObject() as MRGSList
                        decrypted = true
                    } catch (e: StreamCorruptedException) {
                        Log.e("MRGService", e.message, e)
                    } catch (e: OptionalDataException) {
                        Log.e("MRGService", e.message, e)
                    } catch (e: ClassNotFoundException) {
                        Log.e("MRGService", e.message, e)
                    } catch (e: IOException) {
                        Log.e("MRGService", e.message, e)
                    } catch (e: Exception) {
                        Log.e("MRGService", e.message, e)
                    } catch (e: Throwable) {
                        Log.e("MRGService", e.message, e)
                    }

                }
            }

            // decrypted is set only after a successful read and cast, so a missing file, a null
            // decryption result or any deserialisation error all give null.
            if (!decrypted) {
                return null
            }

            return result
        }
    }
}
