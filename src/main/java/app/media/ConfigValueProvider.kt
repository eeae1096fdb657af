/*
 * Bundles many unrelated callbacks behind one class. These validate MRAID commands, read a single
 * line from a data stream, build a database helper and decode a native label asset into LabelData.
 * Others build the scheduler's per-priority config, tear down expired bid tokens and acknowledge
 * rewards. The only state is kind, set at construction, which selects the source zza returns; the
 * companion exposes fixed instances for kinds 0 to 9, and most other methods behave the same for
 * every instance.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import androidx.appcompat.app.ActionBarDrawerToggle

import com.explorestack.protobuf.adcom.Ad
import com.explorestack.protobuf.adcom.NativeAssetPosition
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.internal.measurement.zzow
import com.google.android.gms.internal.measurement.zzpc
import com.google.android.gms.internal.measurement.zzpl
import com.google.android.gms.internal.measurement.zzqg
import com.google.android.gms.internal.measurement.zzqp
import com.google.android.gms.internal.measurement.zzqv
import com.google.android.gms.internal.measurement.zzre
import com.google.android.gms.internal.measurement.zzrh
import com.google.android.gms.stats.zzd

import dbhelper.DatabaseHelper
import dbhelper.HelperConfiguration
import dbhelper.HelperFactory
import dbhelperimpl.DefaultDatabaseHelper

import inject.InstanceProvider

import io.bidmachine.BidToken
import io.bidmachine.ExpirationListener
import io.bidmachine.LabelData
import io.bidmachine.PositionData

import priority.TaskPriority

import app.scheduler.ConfigValue
import scheduling.ScheduleFlag
import app.scheduler.SchedulerConfig

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit

class ConfigValueProvider(
    val kind: Int,
) : CommandValidator,
    kotlin.coroutines.f_2,
    ActionBarDrawerToggle.Delegate,
    zzd,
    HelperFactory,
    InstanceProvider,
    ExpirationListener,
    io.bidmachine.models.h_2,
    OnUserEarnedRewardListener,
    io.bidmachine.iab.mraid.j_2,
    io.bidmachine.media3.exoplayer.upstream.p_2 {

    /**
     * Both secondary constructors only fix kind, 24 here and 28 below; their arguments are not
     * stored.
     */
    constructor(positionDataMapper: PositionDataMapper) : this(24)

    constructor(context: Context?) : this(28)

    private fun handleRewardFirst(rewardItem: RewardItem) = Unit
    private fun handleRewardSecond(rewardItem: RewardItem) = Unit
    private fun handleRewardThird(rewardItem: RewardItem) = Unit

    /**
     * Only checks that required parameter keys are present, not their values; commands not listed
     * pass, and setResizeProperties missing any one of its six keys fails.
     */
    override fun isValidCommand(command: String, param: HashMap<String, *>): Boolean {
        return when (command) {
            "playVideo", "open", "storePicture" -> param.containsKey("url")
            "createCalendarEvent" -> param.containsKey("eventJSON")
            "openPrivacySheet" -> param.containsKey("data")
            "setOrientationProperties" -> param.containsKey("allowOrientationChange") && param.containsKey(
                "forceOrientation"
            )
            "setResizeProperties" -> param.containsKey("width") && param.containsKey("height") && param.containsKey(
                "offsetX"
            ) && param.containsKey("offsetY") && param.containsKey("customClosePosition") && param.containsKey(
                "allowOffscreen"
            )
            "useCustomClose" -> param.containsKey("useCustomClose")
            else -> true
        }
    }

    override fun isSupportedCommand(command: String): Boolean {
        return io.bidmachine.iab.mraid.p_2.b.contains(command)
    }

    @Throws(IOException::class)
    override fun c(
        uri: Uri,
        inputStream: io.bidmachine.media3.datasource.j_2
    ): Any? {
        // Reads only the first line and ignores the rest; an empty stream makes readLine give
        // null.
        return io.bidmachine.media3.common.util.t_2.O(BufferedReader(InputStreamReader(inputStream)).readLine())
    }

    /**
     * Passes the five configuration fields through unchanged, in constructor order.
     */
    override fun buildRequest(configuration: HelperConfiguration): DatabaseHelper {
        return DefaultDatabaseHelper(
            configuration.context,
            configuration.name,
            configuration.callback,
            configuration.useNoBackupDirectory,
            configuration.allowDataLossOnRecovery
        )
    }

    /**
     * Drops the first eight characters; strings shorter than eight throw
     * StringIndexOutOfBoundsException.
     */
    override fun stripPrefix(s: String) = s.substring(8)

    fun buildLabelData(data: Ad.Display.Native.Asset.LabelAsset): LabelData? {
        // Each stage yields null on failure: a position other than the four corners, invalid
        // Base64, or an exception anywhere all produce null instead of throwing.
        return runCatching {
            runCatching {
                when (data.pos) {
                    NativeAssetPosition.ASSET_POSITION_TOP_LEFT -> PositionData.TopLeft
                    NativeAssetPosition.ASSET_POSITION_TOP_RIGHT -> PositionData.TopRight
                    NativeAssetPosition.ASSET_POSITION_BOTTOM_LEFT -> PositionData.BottomLeft
                    NativeAssetPosition.ASSET_POSITION_BOTTOM_RIGHT -> PositionData.BottomRight
                    else -> null
                }
            }.getOrNull()?.let { position ->
                runCatching {
                    // Decoded bytes that are not a valid image make decodeByteArray return null;
                    // assigning that to the non-null image throws, and the outer runCatching turns
                    // it into a null result.
                    Base64.decode(data.content.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                }.getOrNull()?.let { byteArray ->
                    val image: Bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                    LabelData(data.w, data.h, image, position)
                }
            }
        }.getOrNull()
    }

    /**
     * HIGHEST uses 1000 ms and DEFAULT 30000 ms, with one day as the second value for both.
     * VERY_LOW uses one day for both values and also requires ScheduleFlag.DEVICE_IDLE.
     */
    override fun get(): SchedulerConfig {
        val clock = io.bidmachine.media3.exoplayer.hls.playlist.a_2()
        val configs = HashMap<TaskPriority, ConfigValue>()
        configs[TaskPriority.DEFAULT] = ConfigValue(
            30000L,
            TimeUnit.DAYS.toMillis(1L),
            emptySet()
        )
        configs[TaskPriority.HIGHEST] = ConfigValue(
            1000L,
            TimeUnit.DAYS.toMillis(1L),
            emptySet()
        )
        configs[TaskPriority.VERY_LOW] = ConfigValue(
            TimeUnit.DAYS.toMillis(1L),
            TimeUnit.DAYS.toMillis(1L),
            Collections.unmodifiableSet(
                HashSet(
                    Arrays.asList(
                        *arrayOf<ScheduleFlag>(
                            ScheduleFlag.DEVICE_IDLE
                        )
                    )
                )
            )
        )
        // Requires every TaskPriority to have an entry: adding a priority to the enum without a
        // config here makes get throw.
        if (configs.keys.size < TaskPriority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        return SchedulerConfig(clock, configs)
    }

    /**
     * ad must be a BidToken or the cast throws; it logs under the BidTokenManager tag, passes the
     * token id to b1_2.c, and then destroys its ad request, in that order.
     */
    override fun onExpired(ad: Any) {
        (ad as BidToken).apply {
            io.bidmachine.core.a_2.b(
                "BidTokenManager",
                io.bidmachine.a1_2(
                    this,
                    1
                )
            )
            io.bidmachine.b1_2.c(id)
            destroyAdRequest()
        }
    }

    /**
     * Accepts rewards without acting on them.
     */
    override fun onUserEarnedReward(reward: RewardItem) {
    }

    /**
     * Kind 1 narrows zzpc.zzam() to Int; kind 9 and the constructor kinds 24 and 28 all fall to
     * the else branch.
     */
    override fun zza(): Any? {
        return when (kind) {
            0-> zzrh.zza()
            1-> zzpc.zzam().toInt()
            2-> zzqp.zzi()
            3-> zzqp.zzc()
            4-> zzpl.zzb()
            5-> zzow.zza()
            6-> zzqv.zza()
            7-> zzpc.zza()
            8-> zzqg.zza()
            else-> zzre.zza()
        }
    }

    /**
     * Shared instances, one per zza branch; PROVIDER_9 reaches the else branch like any kind above
     * 8.
     */
    companion object {
        @JvmField
        val PROVIDER_0: ConfigValueProvider = ConfigValueProvider(0)
        @JvmField
        val PROVIDER_1: ConfigValueProvider = ConfigValueProvider(1)
        @JvmField
        val PROVIDER_2: ConfigValueProvider = ConfigValueProvider(2)
        @JvmField
        val PROVIDER_3: ConfigValueProvider = ConfigValueProvider(3)
        @JvmField
        val PROVIDER_4: ConfigValueProvider = ConfigValueProvider(4)
        @JvmField
        val PROVIDER_5: ConfigValueProvider = ConfigValueProvider(5)
        @JvmField
        val PROVIDER_6: ConfigValueProvider = ConfigValueProvider(6)
        @JvmField
        val PROVIDER_7: ConfigValueProvider = ConfigValueProvider(7)
        @JvmField
        val PROVIDER_8: ConfigValueProvider = ConfigValueProvider(8)
        @JvmField
        val PROVIDER_9: ConfigValueProvider = ConfigValueProvider(9)
    }
}
