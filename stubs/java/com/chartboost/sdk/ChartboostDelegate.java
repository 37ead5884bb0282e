// Stand-in for the Chartboost SDK (ad service, not rebuilt).
package com.chartboost.sdk;

/**
 * Empty here; the real delegate declares the SDK's ad callbacks.
 */
public interface ChartboostDelegate {
}
