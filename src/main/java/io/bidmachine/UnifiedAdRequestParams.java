/*
 * Full-screen request parameters that add no behaviour; they pass the request parameters,
 * targeting and data restrictions to UnifiedAdRequestParamsImpl and mark the type as
 * UnifiedFullscreenAdRequestParams.
 */
package io.bidmachine;

import androidx.annotation.NonNull;

import io.bidmachine.models.DataRestrictions;
import io.bidmachine.unified.UnifiedFullscreenAdRequestParams;

public final class UnifiedAdRequestParams extends UnifiedAdRequestParamsImpl implements UnifiedFullscreenAdRequestParams {

    public UnifiedAdRequestParams(@NonNull AdRequestParameters adRequestParameters, @NonNull TargetingParams targetingParams, @NonNull DataRestrictions config) {
        super(adRequestParameters, targetingParams, config);
    }

}
