// Stand-in for AdSize of Google Mobile Ads (com.google.android.gms.ads), written for this project:
// no registry here serves it. Only the size the project's code asks for.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
