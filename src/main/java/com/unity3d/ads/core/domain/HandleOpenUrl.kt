/*
 * Contract for opening a URL for an ad object; the intent action defaults to view, and a Result
 * reports success or failure.
 */
package com.unity3d.ads.core.domain

import android.content.Intent
import com.unity3d.ads.core.data.model.AdObject

interface HandleOpenUrl {
    suspend operator fun invoke(
        adObject: AdObject,
        url: String,
        packageName: String?,
        action: String? = Intent.ACTION_VIEW,
        extras: Map<String, Any>? = null,
        allowFallback: Boolean = false,
    ): Result<Unit>
}
