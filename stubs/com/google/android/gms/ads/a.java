// Stand-in for Google Mobile Ads' AdListener under its obfuscated name a (Mobile Ads is not rebuilt).
package com.google.android.gms.ads;

public abstract class a extends AdListener {
}
