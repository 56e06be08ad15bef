/*
 * Walks the first-run screens Second, Third, Fourth and Fifth in order, pressing each one's regu
 * button. Each press must start the next class in SCREENS, and Fifth's press must start Add_act.
 * Across the walk, "fisrtnew" in MyPref must stay unset or true until Fifth's press, and be false
 * afterwards. The second test checks that the backp button and system back each finish all four
 * screens.
 */
package com.norvano.videoroom.livegirls.feellive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.norvano.videoroom.livegirls.Add_act;
import com.norvano.videoroom.livegirls.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * The order matters: the entry at i + 1 is the screen expected after the screen at i. Add_act
     * is only ever an expected target and is never built.
     */
    private static final List<Class<? extends Activity>> SCREENS =
            Arrays.asList(Second.class, Third.class, Fourth.class, Fifth.class, Add_act.class);

    @Test
    public void eachButtonOpensTheNextScreenAndFifthEndsTheFirstRun() {
        SharedPreferences myPref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        for (int i = 0; i < 4; i++) {
            // getBoolean's default of true stands for an absent flag. Checking it before each
            // screen is built proves that none of the first three presses cleared it.
            assertTrue(myPref.getBoolean("fisrtnew", true));
            Activity screen = Robolectric.buildActivity(SCREENS.get(i)).setup().get();
            screen.findViewById(R.id.regu).performClick();
            assertEquals(SCREENS.get(i + 1).getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // The flag is checked after Fifth's press, so only that press can have written false.
        assertFalse(myPref.getBoolean("fisrtnew", true));
    }

    @Test
    public void backButtonAndSystemBackFinishEachScreen() {
        for (Class<? extends Activity> type : SCREENS.subList(0, 4)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            screen.findViewById(R.id.backp).performClick();
            // The class name serves as the assertion message, so a failure names the screen that
            // did not finish.
            assertTrue(type.getSimpleName(), screen.isFinishing());

            // A fresh instance is built because the first one is already finishing.
            screen = Robolectric.buildActivity(type).setup().get();
            screen.onBackPressed();
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }
}
