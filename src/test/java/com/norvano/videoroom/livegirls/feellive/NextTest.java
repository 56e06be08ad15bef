/*
 * Exercises the Next feed against a StubServer that lists the files of a temporary folder as
 * clips, or against MockWebServer to send answers that cannot be used. feed() sets endpointUrl on
 * the activity before any lifecycle call, so the very first load already goes to the test server.
 * loadedFeed() then runs the lifecycle and waits for the pager's adapter. Next keeps its players
 * and paging state in static fields, which startServer resets before every test. Playback state is
 * read from Robolectric's ShadowVideoView.
 */
package com.norvano.videoroom.livegirls.feellive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.norvano.videoroom.livegirls.Add_act;
import com.norvano.videoroom.livegirls.Looping;
import com.norvano.videoroom.livegirls.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NextTest {
    @Rule
    public TemporaryFolder clips = new TemporaryFolder();
    private StubServer server;

    /** The feed, its endpoint pointed at endpointUrl before it is created. */
    static ActivityController<Next> feed(String endpointUrl) {
        ActivityController<Next> controller = Robolectric.buildActivity(Next.class);
        controller.get().endpointUrl = endpointUrl;
        return controller;
    }

    @Before
    public void startServer() throws Exception {
        // These static fields outlive both the activity and the test, so they are set back to the
        // values every test assumes at its start.
        Next.videoViews.clear();
        Next.pageCounter = 1;
        Next.currentPosition = -1;
        // The server sorts names, so alpha.mp4 becomes page 0 and beta.webm becomes page 1.
        clips.newFile("alpha.mp4");
        clips.newFile("beta.webm");
        server = new StubServer(clips.getRoot(), false);
        // Port 0 lets the system pick a free port; tests read it back through server.url.
        server.start(0);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private Next loadedFeed(ActivityController<Next> controller) throws InterruptedException {
        Next feed = controller.setup().get();
        ViewPager pager = feed.findViewById(R.id.viewPager);
        // The adapter is set only after the list has arrived, so this waits for that condition
        // instead of asserting straight after setup.
        Looping.until(() -> pager.getAdapter() != null);
        return feed;
    }

    @Test
    public void loadsOnePagePerListedClipAndStartsOnTap() throws Exception {
        // The stub answers any path that ends in /getdata.php, so the prefix here is free.
        Next feed = loadedFeed(feed(server.url("/videos_newly/Webservices/getdata.php")));
        ViewPager pager = feed.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());

        View blur = feed.findViewById(R.id.imageBlur);
        // The start control is the parent of imageSwipe. Clicking it must remove the control and
        // the blur overlay from the layout and show the pager.
        View start = (View) feed.findViewById(R.id.imageSwipe).getParent();
        start.performClick();
        assertNull(blur.getParent());
        assertNull(start.getParent());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Players appear as pages are created, so the test waits until both exist before reading
        // them.
        Looping.until(() -> Next.videoViews.size() == 2);

        Set<String> urls = new HashSet<>();
        for (VideoView video : Next.videoViews) {
            urls.add(((ShadowVideoView) shadowOf(video)).getVideoURIString());
        }
        // The test expects each clip URL to be built from a fixed media host plus the name, with
        // the name minus its extension as the folder: beta.webm gives videos/beta/beta.webm.
        assertEquals(Set.of("https://media.example/videos_newly/videos/alpha/alpha.mp4",
                "https://media.example/videos_newly/videos/beta/beta.webm"), urls);

        // Page 0 is current now, so it starts once prepared; page 1 waits for a page change.
        assertTrue(startsWhenPrepared(0));
        assertFalse(startsWhenPrepared(1));
    }

    /** A player that only notes that it was started. */
    static class Player extends MediaPlayer {
        boolean started;

        @Override
        public void start() {
            started = true;
        }
    }

    /**
     * Nothing in the test prepares media, so the page's prepared listener is called directly with
     * a recording player. The method returns true if that listener started playback.
     */
    private static boolean startsWhenPrepared(int page) {
        Player player = new Player();
        shadowOf(Next.videoViews.get(page)).getOnPreparedListener().onPrepared(player);
        return player.started;
    }

    @Test
    public void serverErrorOrABodyThatIsNotTheListLeavesThePagerEmpty() throws Exception {
        MockWebServer broken = new MockWebServer();
        // Two answers are queued. The 500 goes to the load made at create, and the HTML body goes
        // to the second load that the loop starts by calling loadVideos.
        broken.enqueue(new MockResponse().setResponseCode(500));
        broken.enqueue(new MockResponse().setBody("<html>no list</html>"));
        broken.start();
        try {
            Next feed = feed(broken.url("/getdata.php").toString()).setup().get();
            for (int i = 0; i < 2; i++) {
                if (i == 1) {
                    feed.loadVideos();
                }
                // takeRequest waits until the feed has actually sent its request, so the wait that
                // follows covers only the handling of the answer. It returns null after 10 seconds
                // rather than failing.
                broken.takeRequest(10, TimeUnit.SECONDS);
                // An adapter that is never set cannot be waited for, so the test gives the feed a
                // fixed half second before checking.
                Looping.forMillis(500);
                assertNull(((ViewPager) feed.findViewById(R.id.viewPager)).getAdapter());
            }
        } finally {
            broken.shutdown();
        }
    }

    @Test
    public void pagingRules() throws Exception {
        ActivityController<Next> controller = feed(server.url("/getdata.php"));
        Next feed = loadedFeed(controller);
        ViewPager pager = feed.findViewById(R.id.viewPager);
        ((View) feed.findViewById(R.id.imageSwipe).getParent()).performClick();
        Looping.until(() -> Next.videoViews.size() == 2);
        ShadowVideoView page0 = shadowOf(Next.videoViews.get(0));
        ShadowVideoView page1 = shadowOf(Next.videoViews.get(1));

        // A page change pauses the page left and starts the new one.
        pager.setCurrentItem(1);
        assertEquals(ShadowVideoView.PAUSE, page0.getCurrentVideoState());
        assertEquals(ShadowVideoView.START, page1.getCurrentVideoState());
        // These are changes two, three and four; counting began with the change to page 1 above.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertEquals(ShadowVideoView.START, page0.getCurrentVideoState());
        // The fifth change goes to the navigator instead of playing.
        pager.setCurrentItem(1);
        // After the fifth change, neither page may be playing.
        assertEquals(ShadowVideoView.PAUSE, page0.getCurrentVideoState());
        assertEquals(ShadowVideoView.PAUSE, page1.getCurrentVideoState());

        // A clip's end moves on to the next page.
        pager.setCurrentItem(0);
        // The completion listener is called by hand with a throwaway player. It must advance the
        // pager from page 0 to page 1.
        page0.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(1, pager.getCurrentItem());

        // Resume restarts the current page and shows its preloader again.
        controller.pause();
        // The page is paused by hand after controller.pause(), so resume has to start it again.
        // The VideoView's tag holds its preloader view.
        Next.videoViews.get(1).pause();
        View preloader = (View) Next.videoViews.get(1).getTag();
        // Hiding the preloader first means the visibility check proves it was resume that showed
        // it again.
        preloader.setVisibility(View.GONE);
        controller.resume();
        assertEquals(ShadowVideoView.START, page1.getCurrentVideoState());
        assertEquals(View.VISIBLE, preloader.getVisibility());

        // A broadcast with extras pauses the current page and the one before it.
        Next.videoViews.get(0).start();
        feed.sendBroadcast(new Intent("PACKAGE_NAME.android.action.broadcast").putExtra("pause", true));
        // Running the main looper lets the registered receiver handle the broadcast before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.PAUSE, page0.getCurrentVideoState());
        assertEquals(ShadowVideoView.PAUSE, page1.getCurrentVideoState());

        feed.onBackPressed();
        // Back must start Add_act.
        assertEquals(Add_act.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPageRecreatedAfterPagingAwayOrOnReopeningPlaysItsOwnPlayer() throws Exception {
        // A third clip means that moving to page 2 pushes page 0 past ViewPager's default
        // offscreen limit of one, so page 0 is destroyed and then made anew on the way back to 0.
        clips.newFile("gamma.mp4");
        VideoView before = null;
        // The second pass opens a new feed without resetting the static fields. It therefore
        // checks that the new screen neither restarts the previous screen's paused player nor
        // keeps it in videoViews.
        for (int open = 0; open < 2; open++) {
            Next feed = loadedFeed(feed(server.url("/getdata.php")));
            // Reopening starts no player of the screen before.
            assertTrue(before == null || shadowOf(before).getCurrentVideoState() == ShadowVideoView.PAUSE);
            ViewPager pager = feed.findViewById(R.id.viewPager);
            ((View) feed.findViewById(R.id.imageSwipe).getParent()).performClick();
            Looping.until(() -> Next.videoViews.size() >= 2);
            // Page 0 is dropped past the offscreen limit and made anew on the way back.
            for (int page : new int[]{1, 2, 1, 0}) {
                pager.setCurrentItem(page);
            }
            VideoView shown = Next.videoViews.get(0);
            assertTrue(shown.isAttachedToWindow());
            assertEquals(ShadowVideoView.START, shadowOf(shown).getCurrentVideoState());
            // Pages 0, 1, 2 and the recreated page 0 would make four entries if the list were only
            // added to. Three entries means the recreated page's player replaced the old one at
            // index 0.
            assertEquals(3, Next.videoViews.size());
            before = shown;
            // This player is paused here so that the next pass can check that opening a new feed
            // leaves it paused.
            before.pause();
        }
    }
}
