package com.sellevan.common;

import com.jalsatix.PlatformExtension;

/**
 * PlatformActivity registers it last; no engine token names it (the billing tokens are
 * IAPPlatformExtension's, which is registered before it), so it answers none.
 */
public class IAPFxNativePlatformExtension extends PlatformExtension {
}
