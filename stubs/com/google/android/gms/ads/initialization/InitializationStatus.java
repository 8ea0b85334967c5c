/*
 * Stand-in for Google Mobile Ads' initialization status. The stand-in starts no ad adapters, so
 * there is nothing to report in it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
