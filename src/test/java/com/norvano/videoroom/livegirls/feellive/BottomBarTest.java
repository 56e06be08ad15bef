/*
 * Checks the bottom bar (bottam) on the feed (Next) and on the account screen (Datashow). Each
 * screen must mark its own item as selected. Tapping the other screen's item must start that
 * screen, while tapping the shown item or the third item starts nothing. tap() clicks one item and
 * returns the class name of whatever activity the click started, or null if none. A second test
 * checks that the account screen shows the name stored under "name" and that back starts Add_act.
 */
package com.norvano.videoroom.livegirls.feellive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.norvano.videoroom.livegirls.Add_act;
import com.norvano.videoroom.livegirls.R;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

    private static String tap(Activity screen, int itemId) {
        screen.findViewById(R.id.bottam).findViewById(itemId).performClick();
        // getNextStartedActivity removes the intent it returns, so each call reports only what was
        // started since the previous call.
        android.content.Intent started = shadowOf(screen).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void barMovesBetweenFeedAndAccountAndLeavesTheShownTabAndTheThirdItem() {
        // selectedTab is static and outlives a single test in this JVM, so it is reset to keep
        // another test's value from affecting which item starts selected.
        CommanMenu.selectedTab = 0;
        // Nothing serves this local address, so the feed loads no clips; only its bar is exercised
        // here.
        Next feed = NextTest.feed("http://localhost:9/getdata.php").setup().get();
        assertNull(tap(feed, R.id.home));
        assertNull(tap(feed, R.id.more));
        // After the two taps that start nothing, home must still be the selected item.
        assertEquals(R.id.home, ((BottomNavigationViewEx) feed.findViewById(R.id.bottam)).getSelectedItemId());
        assertEquals(Datashow.class.getName(), tap(feed, R.id.acc));

        Datashow account = Robolectric.buildActivity(Datashow.class).setup().get();
        assertEquals(R.id.acc, ((BottomNavigationViewEx) account.findViewById(R.id.bottam)).getSelectedItemId());
        assertNull(tap(account, R.id.acc));
        assertEquals(Next.class.getName(), tap(account, R.id.home));
    }

    @Test
    public void accountShowsTheStoredNameAndBackOpensTheHub() {
        Datashow account = Robolectric.buildActivity(Datashow.class).setup().get();
        // With no "name" stored, the field is expected to be empty.
        assertEquals("", ((android.widget.TextView) account.findViewById(R.id.name)).getText().toString());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("name", "Mara").commit();
        // The screen is built again after the commit, because the name is read when the screen is
        // created.
        account = Robolectric.buildActivity(Datashow.class).setup().get();
        assertEquals("Mara", ((android.widget.TextView) account.findViewById(R.id.name)).getText().toString());

        account.onBackPressed();
        assertEquals(Add_act.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }
}
