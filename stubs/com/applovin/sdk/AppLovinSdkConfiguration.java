/* Stand-in for the AppLovin SDK (not served here): what initialization answers. */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
