// Stand-in for Google Mobile Ads' NativeExpressAdView: an empty slot with video settings, as Mobile Ads is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends BaseAdView {
    private final VideoController videoController = new VideoController();
    private VideoOptions videoOptions;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoOptions(VideoOptions options) {
        videoOptions = options;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
