// Stand-in for Google Mobile Ads' AdListener: no registry serves that library, and an ad service is
// not rebuilt here. Only the callback the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
