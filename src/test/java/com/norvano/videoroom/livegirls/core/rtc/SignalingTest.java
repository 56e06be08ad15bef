/*
 * Runs WebSocketSignalingClient against a StubServer on a free port, with SignalingPeer as the
 * other side of the room. The first to join a room is the initiator. A later joiner receives, in
 * onConnectedToRoom, the offer and candidates the first one already sent, and then each relayed
 * message through its matching callback. Events turns callbacks into a queue so their order can be
 * asserted.
 */
package com.norvano.videoroom.livegirls.core.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norvano.videoroom.livegirls.core.config.AppConfig;
import com.norvano.videoroom.livegirls.core.rtc.SignalingClient.ConnectionParams;
import com.norvano.videoroom.livegirls.core.rtc.SignalingClient.SignalingParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignalingTest {
    @Rule
    public TemporaryFolder clips = new TemporaryFolder();
    private StubServer server;

    /** Keeps every callback in order: the argument, or "close" and "error". */
    static class Events implements SignalingClient.SignalingListener {
        /**
         * Unbounded queue filled from the client's callback threads and drained by next on the
         * test thread.
         */
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        Object next() throws InterruptedException {
            // Returns null after ten seconds with nothing queued, so a missing callback fails the
            // following cast or comparison.
            return queue.poll(10, TimeUnit.SECONDS);
        }

        @Override
        public void onConnectedToRoom(SignalingParams params) {
            queue.add(params);
        }

        @Override
        public void onRemoteDescription(SessionDescription sdp) {
            queue.add(sdp);
        }

        @Override
        public void onRemoteIceCandidate(IceCandidate candidate) {
            queue.add(candidate);
        }

        @Override
        public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
            queue.add(candidates);
        }

        @Override
        public void onChannelClose() {
            queue.add("close");
        }

        @Override
        public void onChannelError(String description) {
            // Only the kind of event is kept, not its description, so tests check that an error
            // happened, not its text.
            queue.add("error");
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new StubServer(clips.getRoot(), false);
        // Port 0 asks the system for any free port.
        server.start(0);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private WebSocketSignalingClient join(Events events, String room) {
        WebSocketSignalingClient client = new WebSocketSignalingClient(events);
        client.connectToRoom(new ConnectionParams(server.webSocketUrl("/signaling"), room, false));
        return client;
    }

    @Test
    public void theSecondToJoinGetsWhatTheFirstSentAndThenEveryMessage() throws Exception {
        SignalingPeer first = new SignalingPeer(server.webSocketUrl("/signaling"), "room-1");
        // Alone in the room, the first peer's first message says it is the initiator.
        assertTrue(first.next().getBoolean("initiator"));
        first.socket.send("{\"type\":\"offer\",\"sdp\":\"v=0 offer\"}");
        first.socket.send("{\"type\":\"candidate\",\"label\":0,\"id\":\"audio\",\"candidate\":\"candidate:1\"}");
        Thread.sleep(300); // nothing tells when the server has them

        Events events = new Events();
        WebSocketSignalingClient second = join(events, "room-1");
        // The second client's first event carries the stored offer and candidate, already parsed
        // into WebRTC types.
        SignalingParams params = (SignalingParams) events.next();
        assertFalse(params.initiator);
        // assertSame shows the params hold the very AppConfig.iceServers list, not a copy.
        assertSame(AppConfig.iceServers, params.iceServers);
        assertEquals(SessionDescription.Type.OFFER, params.offerSdp.type);
        assertEquals("v=0 offer", params.offerSdp.description);
        assertEquals("audio", params.iceCandidates.get(0).sdpMid);
        assertEquals("candidate:1", params.iceCandidates.get(0).sdp);

        first.socket.send("{\"type\":\"answer\",\"sdp\":\"v=0 answer\"}");
        assertEquals(SessionDescription.Type.ANSWER, ((SessionDescription) events.next()).type);
        first.socket.send("{\"type\":\"candidate\",\"label\":1,\"id\":\"video\",\"candidate\":\"candidate:2\"}");
        // The JSON "label" becomes sdpMLineIndex, here 1, just as "id" became sdpMid for the
        // earlier candidate.
        assertEquals(1, ((IceCandidate) events.next()).sdpMLineIndex);
        first.socket.send("{\"type\":\"remove-candidates\",\"candidates\":[{\"label\":1,\"id\":\"video\",\"candidate\":\"candidate:2\"}]}");
        // A remove-candidates message arrives as one array in a single callback.
        assertEquals("candidate:2", ((IceCandidate[]) events.next())[0].sdp);
        first.socket.send("{\"type\":\"bye\"}");
        // A bye from the other side ends the channel through onChannelClose.
        assertEquals("close", events.next());

        // A client that leaves tells the one that stays.
        Events alone = new Events();
        // The client joins the empty room first, so it is the initiator this time.
        WebSocketSignalingClient host = join(alone, "room-2");
        assertTrue(((SignalingParams) alone.next()).initiator);
        SignalingPeer guest = new SignalingPeer(server.webSocketUrl("/signaling"), "room-2");
        assertFalse(guest.next().getBoolean("initiator"));
        // Leaving sends bye to the peer that stays.
        host.disconnectFromRoom();
        assertEquals("bye", guest.next().getString("type"));
        // Closes the earlier client so nothing is left connected when the server stops.
        second.disconnectFromRoom();
    }

    @Test
    public void theOtherSideClosingEndsTheChannelAndNoServerIsAnError() throws Exception {
        Events events = new Events();
        join(events, "room-3");
        events.next();
        SignalingPeer other = new SignalingPeer(server.webSocketUrl("/signaling"), "room-3");
        other.next();
        // Code 1000 is a normal WebSocket closure, and the client reports it as close rather than
        // error.
        other.socket.close(1000, null);
        assertEquals("close", events.next());

        Events unreachable = new Events();
        // Nothing listens at this address, so the failed connect arrives as onChannelError rather
        // than close.
        new WebSocketSignalingClient(unreachable).connectToRoom(new ConnectionParams("ws://localhost:9/signaling", "room-4", false));
        assertEquals("error", unreachable.next());
    }
}
