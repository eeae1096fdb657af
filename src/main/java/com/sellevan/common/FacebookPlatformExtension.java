package com.sellevan.common;

import com.jalsatix.PlatformExtension;

/**
 * GPActivity registers it among its extensions; no engine token and no key of CityConfig names
 * Facebook, so it answers no token and calls no Facebook SDK.
 */
public class FacebookPlatformExtension extends PlatformExtension {
}
