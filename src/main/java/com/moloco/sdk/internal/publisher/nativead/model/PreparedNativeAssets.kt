/*
 * Groups native-ad assets by kind in insertion-ordered maps keyed by integer id, each map holding
 * nullable values, next to a list of assets that failed.
 */
package com.moloco.sdk.internal.publisher.nativead.model

import java.util.LinkedHashMap

internal data class PreparedNativeAssets(
    val data: LinkedHashMap<Int, DataHolder?>,
    val images: LinkedHashMap<Int, StaticNativeAsset.ImageNativeAsset?>,
    val titles: LinkedHashMap<Int, StaticNativeAsset.TitleNativeAsset?>,
    val videos: LinkedHashMap<Int, StaticNativeAsset.VideoNativeAsset?>,
    val failedAssets: ArrayList<NativeAsset>,
) {
    private val assetCount by lazy { data.size + images.size + titles.size + videos.size }

    fun getDataValue(id: Int): String? {
        // Returns null both when the id is absent and when its holder is null.
        return data[id]?.value
    }
}
