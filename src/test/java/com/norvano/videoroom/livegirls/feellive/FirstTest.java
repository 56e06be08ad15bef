/*
 * Finds the manifest's launcher activity through the package manager, runs it, and returns the
 * intent it forwards to. The launcher is expected to finish itself right away, acting only as a
 * router. On a first run it must open the onboarding screen Second. Once "fisrtnew" in the MyPref
 * preferences is false, it must open Add_act instead.
 */
package com.norvano.videoroom.livegirls.feellive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.norvano.videoroom.livegirls.Add_act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstTest {

    /** Starts the manifest's launcher activity as the system does and returns what it opened. */
    @SuppressWarnings("unchecked")
    static Intent launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast is unchecked because Class.forName gives Class<?>, which is why the method
        // carries SuppressWarnings.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // The launcher must close itself after forwarding, so that back does not return to it.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensOnboardingThenTheHub() throws Exception {
        assertEquals(Second.class.getName(), launch().getComponent().getClassName());

        // commit() stores the flag synchronously, so the second launch already reads false.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .edit().putBoolean("fisrtnew", false).commit();
        assertEquals(Add_act.class.getName(), launch().getComponent().getClassName());
    }
}
