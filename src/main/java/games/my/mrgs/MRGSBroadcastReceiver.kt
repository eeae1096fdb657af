/*
 * Handles the install referrer broadcast. It first hands the intent to
 * SingleInstallBroadcastReceiver through reflection, then to every other receiver in this package
 * that is registered for the same action. It then splits the referrer query string into key/value
 * pairs, stores the pairs and the raw string in two preference files, and asks the service to
 * track them. The static isProcessingReferrer flag drops broadcasts that arrive while one is in
 * progress. onVendorReceive builds a synthetic intent with a utm_source referrer and feeds it
 * through the same path.
 */
package games.my.mrgs

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import games.my.mrgs.internal.LifecycleCallbacks
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.ReflectionUtils
import games.my.mrgs.utils.Prefs
import games.my.mrgs.utils.Prefs.PreferencesEditor
import java.net.URLEncoder

class MRGSBroadcastReceiver : BroadcastReceiver() {

    /**
     * Set only by onVendorReceive just before it calls onReceive, and reset to false in onReceive
     * right after being read, so it marks a single call.
     */
    @JvmField
    var m_is_vendor_call = false

    override fun onReceive(context: Context?, intent: Intent) {
        // The flag is static and shared by every instance, so a broadcast that arrives during
        // processing is dropped, not queued.
        if (isProcessingReferrer)
            return
        isProcessingReferrer = true

        MRGSLog.debugMessage("MRGSBroadcastReceiver has started processing refer")

        // Seeds the service's application context from this receiver's context only when none has
        // been set yet.
        if (MRGService.getAppContext() == null)
            MRGServiceImpl.setAppContext(context)

        if (!m_is_vendor_call) {
            val app_listener: LifecycleCallbacks? = null
            app_listener?.onAppPaused()
        }
        m_is_vendor_call = false

        // Try to forward event to AppsFlyer
        try {
            val MODULE_NAME = "com.appsflyer.SingleInstallBroadcastReceiver"
            // Forwarding happens only when both the analytics module class and
            // SingleInstallBroadcastReceiver are on the classpath; otherwise this step is skipped
            // without a log line.
            if (ReflectionUtils.isClassAvailable("games.my.mrgs.analytics.internal.MRGSAnalyticsModule") && ReflectionUtils.isClassAvailable(MODULE_NAME)) {
                val appsflyer_receiver = ReflectionUtils.ReflectedReceiver()
                try {
                    appsflyer_receiver.instance = ReflectionUtils.ClassCache.loadClass(MODULE_NAME).newInstance()
                } catch (e: Exception) {
                    MRGSLog.error(String.format("[REFLECTION] Fail to create instance of class %s via reflection", MODULE_NAME), e)
                    // A rethrown failure is caught by the outer handler and logged, so forwarding
                    // errors never stop the rest of onReceive.
                    if (ReflectionUtils.throwOnError)
                        throw RuntimeException(e)
                }
                appsflyer_receiver.invokeOnReceive(
                        arrayOf<Class<*>?>(Context::class.java, Intent::class.java),
                        context, intent)
            } // class loaded
        } catch (e: Exception) {
            MRGSLog.error("Error calling appsflyer receiver by reflection")
        }


        // Forward broadcast to other receivers in this app
        try {

            // Restricts the query to this app's own package, so only receivers declared here get
            // the same intent handed to them directly.
            val query_intent = Intent("com.android.vending.INSTALL_REFERRER")
            query_intent.setPackage(context!!.getPackageName())
            val pm: PackageManager? = context.getPackageManager()

            if (pm != null) {
                val receivers_list: List<ResolveInfo> = pm.queryBroadcastReceivers(query_intent, 0)
                if (receivers_list != null) {
                    for (info: ResolveInfo in receivers_list) {
                        val activity_info: ActivityInfo? = info.activityInfo
                        if (activity_info != null) {
                            val name: String? = activity_info.name
                            // Skips this class and the class already handled by reflection above,
                            // so neither gets the intent twice.
                            if (name != null && !name.equals(MRGSBroadcastReceiver::class.java.getName()) && !name.equals("com.appsflyer.SingleInstallBroadcastReceiver")) {
                                val name = activity_info.name

                                if (name != null && name.isNotEmpty()) {
                                    try {
                                        // Создать экземпляр
                                        val clazz = Class.forName(name)
                                        // Needs a public no-argument constructor; a receiver that
                                        // fails to load or instantiate is logged, and the loop
                                        // goes on to the next.
                                        val receiver = clazz.newInstance()
                                        if (receiver is BroadcastReceiver) {
                                            (receiver as BroadcastReceiver).onReceive(context, intent)
                                        }
                                    } catch (e: Exception) {
                                        MRGSLog.error(String.format("Cannot forward INSTALL_REFERRER to receiver '%s'.", name), e)
                                    }

                                } // name found

                            }
                        } // activity_info
                    } //for
                } // receivers_list
            } // pm
        } catch (e: Exception) {
            MRGSLog.error("Fail to load meta-data. Name not found.", e)
        }

        isProcessingReferrer = false

        var processingWasFinished = false // Флаг: обработка завершена
        try {
            var bundle: Bundle? = null
            try {
                bundle = intent.extras
                bundle?.containsKey(null)
                // Проверка, что содержимое Bundle вычитывается. Ключ null - самый безопасный ключ, чтобы проверить bundle

            } catch (e: Exception) {
                // Exception при чтении Bundle
                MRGSLog.error(e)
                // Returning from inside the outer try still runs the finally block, so
                // isProcessingReferrer is cleared and no finished message is logged.
                return
            }

            val params: MutableMap<String, String> = HashMap()
            // Any other action, or a missing or empty referrer extra, leaves params empty, and
            // nothing is stored or tracked.
            if ("com.android.vending.INSTALL_REFERRER".equals(intent.action)) {
                val referrer = intent.getStringExtra("referrer")
                if (referrer != null && referrer.isNotEmpty()) {

                    MRGSLog.debugMessage("MRGSBroadcastReceiver referrer is $referrer")

                    // Example: utm_source=abc&utm_medium=cpc&flag gives utm_source -> abc and
                    // utm_medium -> cpc; flag has no '=' and is dropped. The limit of 2 keeps
                    // later '=' in the value, so a=b=c gives a -> b=c. A repeated key keeps its
                    // last value, and values are not URL-decoded.
                    val tokens: Array<String> = referrer.split("&".toRegex()).toTypedArray()
                    for (token: String in tokens) {

                        val token_pair: Array<String> = token.split("=".toRegex(), 2).toTypedArray()
                        if (token_pair.size >= 2) params.put(token_pair[0], token_pair[1])

                    } // for

                    // Добавить исходный текст рефера
                    params["raw_referrer"] = URLEncoder.encode(referrer, "utf-8")

                    // Сохранить в настройках
                    storeReferralParams(params)
                    storeReferrer(referrer)

                    // отправить событие в сервис
                    val service: MRGServiceImpl = MRGService.getInstance() as MRGServiceImpl
                    // Called only after both preference files have been written. The cast throws
                    // if getInstance returns another type, and the catch below logs that.
                    service.trackReferralParams()

                    processingWasFinished = true
                } // refer
            }
        } catch (e: Throwable) {
            MRGSLog.error(e)
            // An error during parsing, storing or tracking still counts as finished, so the
            // finished message follows both success and failure.
            processingWasFinished = true
        } finally {
            isProcessingReferrer = false
            if (processingWasFinished) {
                MRGSLog.debugMessage("MRGSBroadcastReceiver has finished processing refer")
            }
        }
    }

    companion object {
        @JvmField
        var isProcessingReferrer = false // (true, если происходит обработка) иначе (false)
        /**
         * removeReferralParams writes this key as a marker instead of deleting entries.
         * retrieveReferralParams does not filter it, so after a removal it comes back with the
         * value true.
         */
        const val PREF_DEL_FIELD = "_mrgs_removed"

        @JvmStatic
        fun storeReferrer(referrer_value: String?) {
            try {
                val pref_file: SharedPreferences? = Prefs.open("ReferralFile")
                // If Prefs.open returns null, the safe call yields null and the cast to the
                // non-null type throws; the catch logs this and nothing is stored.
                val pref_editor: PreferencesEditor = pref_file?.edit() as PreferencesEditor
                // Clearing first leaves ReferralFile holding only the latest referrer.
                pref_editor.clear()
                pref_editor.putString("INSTALL_REFERRER", referrer_value)
                pref_editor.commit()
            } catch (e: Throwable) {
                MRGSLog.error(e)
            }
        }


        @JvmStatic
        fun restoreReferer(): String? {
            // The caller gets an empty string when the file cannot be opened, when reading fails
            // or when the key is absent.
            var result: String? = ""
            try {
                val pref_file: SharedPreferences? = Prefs.open("ReferralFile")
                if (pref_file != null) {
                    result = pref_file.getString("INSTALL_REFERRER", "")
                }
            } catch (e: Throwable) {
                MRGSLog.error(e)
            }
            return result
        }

        @JvmStatic
        fun storeReferralParams(params: Map<String, String>) {
            try {
                // This flag is reset to false before the write, even if the write below then
                // fails.
                EncryptionUtils.storeBoolean("MRGSIsRefferChecked", false)
                val pref_file: SharedPreferences? = Prefs.open("ReferralParamsFile")

                @SuppressLint("CommitPrefEdits") val pref_editor: PreferencesEditor = pref_file?.edit() as PreferencesEditor
                // Keys from an earlier referrer, including the PREF_DEL_FIELD marker, do not
                // survive into the new set.
                pref_editor.clear()

                for (key: String in params.keys) {
                    val value: String? = params[key]
                    if (value != null) {
                        pref_editor.putString(key, value)
                    }
                } // for

                pref_editor.commit()
            } catch (e: Throwable) {
                MRGSLog.error(e)
            }
        }

        @JvmStatic
        fun retrieveReferralParams(): Map<String, String> {
            val result: MutableMap<String, String> = HashMap()
            try {
                val pref_file: SharedPreferences? = Prefs.open("ReferralParamsFile")
                val keys: Collection<String>? = pref_file?.all?.keys
                if (keys != null) {
                    for (key in keys) {
                        // getString throws ClassCastException on an entry that is not a string;
                        // the catch logs it and the method returns the entries collected before
                        // it.
                        val value: String? = pref_file?.getString(key, null)
                        if (value != null) {
                            result[key] = value
                        }
                    }
                }
            } catch (e: Throwable) {
                MRGSLog.error(e)
            }
            return result
        }

        @JvmStatic
        fun removeReferralParams() {
            try {
                val pref_file: SharedPreferences? = Prefs.open("ReferralParamsFile")

                @SuppressLint("CommitPrefEdits") val pref_editor: PreferencesEditor = pref_file?.edit() as PreferencesEditor
                // Marks removal with a flag entry instead of deleting keys. It uses apply, which
                // writes asynchronously, unlike the commit in the store methods.
                pref_editor.putString(PREF_DEL_FIELD, "true")
                pref_editor.apply()
            } catch (e: Throwable) {
                MRGSLog.error(e)
            }
        }

        @JvmStatic
        fun onVendorReceive(context: Context?, utmSource: String?) {
            val receiver = Intent()
            receiver.setAction("com.android.vending.INSTALL_REFERRER")
            // Example: utmSource ads gives referrer utm_source=ads, which onReceive stores as
            // utm_source -> ads plus raw_referrer; a null utmSource gives the literal text
            // utm_source=null.
            receiver.putExtra("referrer", "utm_source=$utmSource")
            val tag = MRGSBroadcastReceiver()
            tag.m_is_vendor_call = true
            tag.onReceive(context, receiver)
        }
    }

}
