// Stand-in for the ads SDK's initialization status, which MobileAds hands its listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
