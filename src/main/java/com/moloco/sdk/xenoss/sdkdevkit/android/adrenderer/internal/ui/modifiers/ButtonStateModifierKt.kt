/*
 * Hooks a button-state check into a modifier supplied by the caller. The callback passed to b_2.f0
 * receives coordinates and rebuilds the button's ServiceRequest from them plus the saved request's
 * data. It reports the rebuilt request through updateButtonState only when it is valid and differs
 * from the saved one. The saved request is captured when the modifier is built, so every later
 * check compares against that same value, not against the last reported update.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.modifiers

import android.annotation.SuppressLint

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.utils.ButtonStateUtils
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.ServiceRequest

import m1.k_2

import tb.b_2

import u0.l_2

/**
 * This is a custom modifier. Linter wants you to create an extension on the modifier type, like modifier.savedStateButtonModifier.
 * Here the modifier is passed as a parameter instead.
 */
@SuppressLint("ModifierFactoryExtensionFunction")
internal fun savedStateButtonModifier(
    modifier: l_2,
    savedStateButton: ServiceRequest,
    updateButtonState: (ServiceRequest) -> Unit,
): l_2 =
    b_2.f0(modifier) { coordinates: k_2 ->
        updateButtonStateIfChanged(savedStateButton, updateButtonState, coordinates)
    }

/**
 * Processes layout coordinates to update a service request representing the state of a button.
 *
 * This function checks if the provided button state needs to be updated based on its layout
 * coordinates and if it is valid. If so, it triggers the update callback.
 *
 * @param savedStateButton The current [ServiceRequest] containing the button's state, including its data.
 * @param updateButtonState A callback function to be invoked with the updated [ServiceRequest] if changes occur.
 * @param coordinates The button's layout coordinates on the screen.
 */
private fun updateButtonStateIfChanged(
    savedStateButton: ServiceRequest,
    updateButtonState: (ServiceRequest) -> Unit,
    coordinates: k_2,
) {
    val savedStateButtonWithCoordinates = ButtonStateUtils.fromCoordinates(coordinates, savedStateButton.data)
    // Both conditions must hold: an invalid rebuilt request is dropped even when it differs, and
    // an equal one is dropped so unchanged coordinates never fire the callback again.
    if (ButtonStateUtils.isValid(savedStateButtonWithCoordinates) && savedStateButtonWithCoordinates != savedStateButton) {
        updateButtonState(savedStateButtonWithCoordinates)
    }
}
