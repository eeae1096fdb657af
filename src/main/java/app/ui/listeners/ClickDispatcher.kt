/*
 * Sends a View click to one of twenty-one actions, picked by the integer kind set at construction
 * and applied to an untyped target. Each branch casts target to the type its kind expects, so kind
 * and target must be paired correctly or the click ends in a ClassCastException. Most branches
 * hand off to a method on the target. Kinds 0 and 2 edit a text field directly, and kinds 6, 8, 13
 * and 15 rewrite a player's track selection parameters and then close a settings popup.
 */
package app.ui.listeners

import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.compose.ui.platform.q1_2
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.facebook.internal.d1_2
import com.google.android.exoplayer2.ui.R
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.exoplayer2.ui.i0_2
import com.google.android.exoplayer2.util.Util
import io.bidmachine.PrivacySheetData
import io.didomi.sdk.view.mobile.DidomiToggle
import privacy.UiNodeUtils

/**
 * Click listener that forwards the click to [target], choosing the action by [kind].
 */
class ClickDispatcher(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {

    /**
     * Any kind outside 0 to 20, including a negative one, falls through to the DidomiToggle
     * branch.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val field = target as SearchField
                // A null editText makes this branch do nothing; otherwise the text is cleared
                // before refreshState, so the refresh sees the empty field.
                field.editText?.apply {
                    text?.clear()
                    field.refreshState()
                }
            }
            1 -> (target as TimestampHolder).handleClick()
            2 -> {
                val field = target as PasswordField
                field.editText?.let { editText ->
                    val pos = editText.selectionEnd
                    // Toggles masking: an existing PasswordTransformationMethod is removed, and
                    // anything else, including none, is replaced by the shared masking instance.
                    if (editText.transformationMethod is PasswordTransformationMethod) {
                        editText.transformationMethod = null
                    } else {
                        editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (pos >= 0) editText.setSelection(pos)
                    field.refreshState()
                }
            }
            3 -> MaxNativeAdView.b(target as MaxNativeAd, v)
            4 -> (target as d1_2).cancel()
            5 -> StyledPlayerControlView.b(target as StyledPlayerControlView, v)
            6 -> {
                val holder = target as com.google.android.exoplayer2.ui.t_2
                val controlView = holder.k
                // With no player attached, the click does nothing and the settings window stays
                // open.
                if (controlView.player != null) {
                    // The new parameters are built from the current ones, so only overrides for
                    // track type 1 (audio in ExoPlayer's constants) are dropped and that type is
                    // re-enabled; all other settings carry over.
                    controlView.player.trackSelectionParameters.apply {
                        (Util.castNonNull(controlView.player))
                            .setTrackSelectionParameters(
                                buildUpon()
                                    .clearOverridesOfType(1)
                                    .setTrackTypeDisabled(1, false)
                                    .build()
                            )
                        // Entry 1 of the settings adapter's list gets the "auto" label, so the
                        // menu shows that automatic selection is in effect.
                        controlView.settingsAdapter.j[1] = controlView.resources.getString(
                            R.string.exo_track_selection_auto
                        )
                        controlView.settingsWindow.dismiss()
                    }
                }
            }
            // The callback gets the holder's adapter position, which is the index of the tapped
            // row.
            7 -> (target as com.google.android.exoplayer2.ui.x_2).i.onSettingViewClicked(
                (target as com.google.android.exoplayer2.ui.x_2).getAdapterPosition()
            )
            8 -> {
                val holder = target as com.google.android.exoplayer2.ui.a0_2
                val controlView = holder.k
                if (controlView.player != null) {
                    val params = controlView.player.trackSelectionParameters
                    // Drops overrides for track type 3 (text) and ignores every selection flag bit
                    // except the one with value 2, since -3 has all bits set but that one.
                    controlView.player.setTrackSelectionParameters(
                        params.buildUpon()
                            .clearOverridesOfType(3)
                            .setIgnoredTextSelectionFlags(-3)
                            .build()
                    )
                    controlView.settingsWindow.dismiss()
                }
            }
            9 -> {
                val comp = target as i0_2
                comp.g()
                when {
                    v.id == R.id.exo_overflow_show -> comp.q.start()
                    v.id == R.id.exo_overflow_hide -> comp.r.start()
                }
            }
            10 -> {
                (target as com.google.android.material.datepicker.o_2).n()
            }
            11 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.b_2.a(
                target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.b_2,
                v
            )
            12 -> {
                val comp = target as io.bidmachine.media3.ui.o_2
                comp.k(!comp.k0)
            }
            13 -> {
                val ctrl = target as io.bidmachine.media3.ui.e
                // The parameters change only when j0 is non-null and M(29) returns true.
                ctrl.l.j0?.let { player ->
                    if ((player as q1_2).M(29)) {
                        val builder = io.bidmachine.media3.exoplayer.trackselection.j_2(
                            (ctrl.l.j0 as io.bidmachine.media3.exoplayer.u_2).w0()
                        )
                        builder.a(1)
                        builder.d(1)
                        (ctrl.l.j0 as io.bidmachine.media3.exoplayer.u_2).I0(
                            io.bidmachine.media3.exoplayer.trackselection.k_2(builder)
                        )
                        // The new parameters go to I0 before slot 1 of f.j is rewritten and k is
                        // dismissed.
                        ctrl.l.f.j[1] = ctrl.l.getResources().getString(2131951972)
                        ctrl.l.k.dismiss()
                    }
                }
            }
            14 -> {
                val holder = target as io.bidmachine.media3.ui.j_2
                val adp = holder.i
                // Rows 0 and 1 each pass a different field of adp to d, together with z; any later
                // row only dismisses k.
                when (holder.getBindingAdapterPosition()) {
                    0 -> adp.d(adp.g, adp.z)
                    1 -> adp.d(adp.i, adp.z)
                    else -> adp.k.dismiss()
                }
            }
            15 -> {
                val ctrl = target as io.bidmachine.media3.ui.e
                ctrl.l.j0?.let { player ->
                    if ((player as q1_2).M(29)) {
                        val builder = io.bidmachine.media3.exoplayer.trackselection.j_2(
                            (ctrl.l.j0 as io.bidmachine.media3.exoplayer.u_2).w0()
                        )
                        // Under the same player checks as kind 13, the builder also gets r set to
                        // -3, an empty string array through c and q cleared before the parameters
                        // are applied.
                        builder.a(3)
                        builder.r = -3
                        builder.c(*emptyArray<String>())
                        builder.q = false
                        (ctrl.l.j0 as io.bidmachine.media3.exoplayer.u_2).I0(
                            io.bidmachine.media3.exoplayer.trackselection.k_2(builder)
                        )
                        ctrl.l.k.dismiss()
                    }
                }
            }
            16 -> {
                val holder = target as io.bidmachine.media3.ui.t_2
                holder.g()
                when {
                    // The view id is compared with two literal values; any other id only runs g().
                    v.id == 2131362151 -> holder.q.start()
                    v.id == 2131362150 -> holder.r.start()
                }
            }
            17 -> {
                val sheetData = target as PrivacySheetData
                val dialogRef = io.bidmachine.rendering.view.b_2.c
                val context = io.bidmachine.core.k_2.c(v.context, v)
                UiNodeUtils.showPrivacySheet(context, sheetData.getPrivacySheetParams())
            }
            // Only checks the target type; no further action.
            18 -> target as io.bidmachine.rendering.internal.view.g
            19 -> (target as io.bidmachine.rendering.internal.view.privacy.e).b.invoke()
            20 -> (target as io.bidmachine.l_2).invoke()
            else -> DidomiToggle.a(target as DidomiToggle, v)
        }
    }
}
