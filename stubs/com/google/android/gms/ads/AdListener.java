// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here (there is no ad server):
// callbacks of an AdView; only the load failure is ever reported.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
