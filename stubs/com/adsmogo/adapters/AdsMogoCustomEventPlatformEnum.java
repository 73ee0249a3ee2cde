// Stand-in for the AdsMogo ad SDK's custom-platform enum (an ad service, not rebuilt): no platforms.
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
}
