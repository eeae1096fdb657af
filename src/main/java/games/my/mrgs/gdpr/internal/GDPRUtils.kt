/*
 * Picks the localization that matches the device locale, and picks the HTML agreement file to show
 * for a given show reason. When the params leave a path null or empty, it falls back to the
 * bundled default file names. The localization lookup tries the full language-country tag first,
 * then the bare language, then the default language. checkAssets can then check the chosen path,
 * and it throws if the asset directory does not contain that file.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.util.Log
import androidx.annotation.VisibleForTesting
import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.gdpr.MRGSGDPRLocalization
import games.my.mrgs.gdpr.MRGSGDPRRegulation
import games.my.mrgs.gdpr.MRGSGDPRShowParams
import games.my.mrgs.gdpr.MRGSGDPRShowReason
import java.io.File
import java.util.Locale

internal const val DEFAULT_LOCALIZATION_LANGUAGE = "en"

/**
 * Keys are compared exactly. With a device locale of en_US the lookups are "en-US", then "en",
 * then DEFAULT_LOCALIZATION_LANGUAGE. If several entries share a language, associateBy keeps the
 * last one.
 */
internal fun finSuitableLocalization(localizations: List<MRGSGDPRLocalization>): MRGSGDPRLocalization? {
    val localeMap = localizations.associateBy {
        it.language
    }

    val locale = Locale.getDefault()
    val language = "${locale.language}-${locale.country}"

    var localization = localeMap[language]
    if (localization == null) {
        localization = localeMap[locale.language]
    }
    if (localization != null) {
        Log.i("MRGSGDPR", "Find localization for locale: $language")
        return localization
    }

    localization = localeMap[DEFAULT_LOCALIZATION_LANGUAGE]
    if (localization == null) {
        Log.e(
            "MRGSGDPR",
            "Couldn't find localization neither for locale: $language nor for default language: $DEFAULT_LOCALIZATION_LANGUAGE"
        )
        return null
    } else {
        Log.w("MRGSGDPR", "Find localization for default language: $DEFAULT_LOCALIZATION_LANGUAGE")
        return localization
    }
}

@VisibleForTesting
internal fun findInitialSuitableXmlFile(initialFile: String?, withAdvertising: Boolean): String {
    return if (initialFile.isNullOrEmpty()) {
        if (withAdvertising) "mrgsgdpr_advertising.html" else "mrgsgdpr.html"
    } else {
        initialFile
    }
}

@VisibleForTesting
internal fun findUpdateSuitableXmlFile(updateFile: String?, withAdvertising: Boolean): String {
    return if (updateFile.isNullOrEmpty()) {
        if (withAdvertising) "mrgsgdpr_update_advertising.html" else "mrgsgdpr_update.html"
    } else {
        updateFile
    }
}

@VisibleForTesting
internal fun findPublisherSuitableXmlFile(publisherFile: String?): String {
    return if (publisherFile.isNullOrEmpty()) {
        "mrgsgdpr_publisher_update.html"
    } else {
        publisherFile
    }
}

internal fun findSuitableXmlFile(
    params: MRGSGDPRShowParams,
    reason: MRGSGDPRShowReason,
    agreement: MRGSGDPRAgreement?,
    isAdvertisingAccepted: Boolean
): String? {
    // PIPA on an initial show wins over every other branch and always yields a non-null path,
    // unlike the when below.
    if (reason == MRGSGDPRShowReason.INITIAL && agreement?.regulation == MRGSGDPRRegulation.PIPA) {
        val pipaPath: String? = params.pipaInitialAgreementFile
        return if (pipaPath.isNullOrEmpty()) "mrgspipa_advertising.html" else pipaPath
    }

    // Reasons other than the three handled here return null.
    return when (reason) {
        MRGSGDPRShowReason.INITIAL -> findInitialSuitableXmlFile(
            params.initialAgreementFile,
            params.withAdvertising()
        )
        MRGSGDPRShowReason.VERSION_UPDATE -> {
            // On a version update the advertising variant is used only when advertising is
            // configured and not yet accepted. If it was already accepted, the default is
            // mrgsgdpr_update.html.
            val withAdvertising = with(params) {
                withAdvertising() && !isAdvertisingAccepted
            }
            findUpdateSuitableXmlFile(params.updateAgreementFile, withAdvertising)
        }
        MRGSGDPRShowReason.PUBLISHER_UPDATE -> findPublisherSuitableXmlFile(params.publisherUpdateFile)
        else -> null
    }
}

@Throws(IllegalStateException::class)
internal fun Context.checkAssets(pathname: String) {
    // The path is split into a directory and a name. For example, "gdpr/a.html" lists asset folder
    // "gdpr" and looks for "a.html". A bare name has no parent, so the asset root is listed via
    // the empty string.
    val file = File(pathname)

    val assetsList = assets.list(file.parent ?: "") ?: error("assets list is null.")

    if (!assetsList.contains(file.name)) {
        error(" Couldn't find file in assets: $pathname")
    }
}
