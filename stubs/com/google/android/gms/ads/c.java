// Stand-in for Google Mobile Ads' AdRequest under its obfuscated name c, with its builder c.a (Mobile Ads is not rebuilt).
package com.google.android.gms.ads;

public class c extends AdRequest {
    c(a builder) {
        super(builder);
    }

    /** AdRequest.Builder whose steps keep the short type. */
    public static class a extends AdRequest.Builder {
        @Override
        public a b(String deviceId) {
            super.b(deviceId);
            return this;
        }

        @Override
        public c a() {
            return new c(this);
        }
    }
}
