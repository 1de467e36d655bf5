// Stand-in for PublisherAdRequest of Google Mobile Ads (com.google.android.gms.ads.doubleclick),
// written for this project: no registry here serves it. A request that carries nothing.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
