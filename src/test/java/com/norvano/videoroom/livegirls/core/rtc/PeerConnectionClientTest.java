/*
 * Runs PeerConnectionClient under Robolectric, where the WebRTC native library cannot load. It
 * checks that createPeerConnection reports this through onPeerConnectionError exactly once. Later
 * calls to create an offer, start video, switch camera and close must then neither throw nor
 * report again. Errors are gathered in a blocking queue because they may come from another thread.
 */
package com.norvano.videoroom.livegirls.core.rtc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvano.videoroom.livegirls.core.rtc.PeerConnectionClient.PeerConnectionParams;
import com.norvano.videoroom.livegirls.core.rtc.SignalingClient.SignalingParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSink;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PeerConnectionClientTest {

    @Test
    public void aNativeLibraryThatCannotLoadIsReportedOnceAndNothingCrashes() throws Exception {
        BlockingQueue<String> errors = new LinkedBlockingQueue<>();
        PeerConnectionClient client = new PeerConnectionClient(RuntimeEnvironment.getApplication(), EglBase.create(),
                new PeerConnectionParams(true, 640, 480, 30, 0, "VP8", true, false, 0, "OPUS",
                        false, false, false, false, false, false, false),
                new PeerConnectionClient.PeerConnectionEvents() {
                    @Override
                    public void onIceConnected() {
                    }

                    @Override
                    public void onPeerConnectionError(String description) {
                        errors.add(description);
                    }
                });
        client.setPeerConnectionFactoryOptions(new PeerConnectionFactory.Options());
        VideoSink sink = frame -> { };
        client.createPeerConnection(sink, Collections.singletonList(sink), null,
                new SignalingParams(Collections.emptyList(), true, "client", null, Collections.emptyList()));

        // Waits up to ten seconds, since the report may arrive from a thread other than the
        // caller's.
        String error = errors.poll(10, TimeUnit.SECONDS);
        // The prefix ties the reported failure to the native library load rather than to some
        // other setup step.
        assertTrue(error, error.startsWith("Peer connection failed: java.lang.UnsatisfiedLinkError"));

        // These calls follow a failed setup; the half-second poll below proves none of them adds a
        // second error.
        client.createOffer();
        client.startVideoSource();
        client.switchCamera();
        client.close();
        assertNull(errors.poll(500, TimeUnit.MILLISECONDS));
    }
}
