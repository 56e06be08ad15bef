/*
 * Stand-in for the ad network's banner ads, which this app does not build: no ad is served and the
 * container stays as it is.
 */
package com.norvano.videoroom.livegirls.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class BannerAdLoader {

    public BannerAdLoader(Context context, LinearLayout container) {
    }
}
