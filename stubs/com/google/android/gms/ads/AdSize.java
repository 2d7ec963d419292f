// Stand-in for Google's AdMob AdSize: only the smart banner size the app asks for.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * No dimensions here, unlike the library's size, which has them.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
