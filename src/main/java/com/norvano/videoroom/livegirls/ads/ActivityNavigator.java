/*
 * Starts the next screen straight away from the two-argument constructor, so building the object
 * is the navigation itself. The one-argument constructor and handleBack change nothing, which
 * leaves every back press to the calling screen.
 */
package com.norvano.videoroom.livegirls.ads;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves from one screen to the next. The interstitial ads that the ad network would show on these
 * moves are not part of this app, so none is shown: the intent is started at once.
 */
public class ActivityNavigator {

    /**
     * Starts intent from activity; a null intent starts nothing.
     */
    public ActivityNavigator(Activity activity, Intent intent) {
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public ActivityNavigator(Activity activity) {
    }

    /**
     * The ad network's interstitial for a back press would show here; with none, the screen's own
     * back handling goes on.
     */
    public void handleBack() {
    }
}
