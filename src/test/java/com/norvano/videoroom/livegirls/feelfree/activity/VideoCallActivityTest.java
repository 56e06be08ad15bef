/*
 * Runs VideoCallActivity against a StubServer that provides the API, the signaling WebSocket and a
 * folder of clips. A joined call takes its ICE servers from the server and connects to a room.
 * After its countdown it reports the call, moves to the next clip and opens LocalVideoActivity.
 * Blocking ends the call on the server or locally, depending on a flag the server sends. Missing
 * permissions or a failed room fetch finish with RESULT_CANCELED. Looping drives the callbacks
 * that come from network threads, and ProxyVideoSink is checked through reflection.
 */
package com.norvano.videoroom.livegirls.feelfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.norvano.videoroom.livegirls.Looping;
import com.norvano.videoroom.livegirls.R;
import com.norvano.videoroom.livegirls.core.config.AppConfig;
import com.norvano.videoroom.livegirls.core.rtc.PeerConnectionClient;
import com.norvano.videoroom.livegirls.core.rtc.SignalingPeer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {
    @Rule
    public TemporaryFolder clips = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    private void serve(boolean blockEnabled) throws Exception {
        // Two clips give the rotation two entries, so a count can move to the second clip and then
        // wrap to the first.
        clips.newFile("alpha.mp4");
        clips.newFile("beta.mp4");
        // The boolean is the block flag that a joined call copies into AppConfig.blockOnServer.
        // The strings are ICE entries, the TURN one carrying user and password after bars.
        server = new StubServer(clips.getRoot(), blockEnabled,
                "stun:stun.example.org:3478", "turn:turn.example.org:3478|user|secret");
        server.start(0);
        AppConfig.apiUrl = server.url("/api/");
        // Static AppConfig fields point the activity at this server's API and signaling paths.
        AppConfig.serverUrl = server.webSocketUrl("/signaling");
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** A call started with the permissions granted, once it has joined its room. */
    private VideoCallActivity joinedCall() throws InterruptedException {
        // Without these grants the activity finishes during setup, as the denied case below shows.
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET);
        VideoCallActivity call = Robolectric.buildActivity(VideoCallActivity.class).setup().get();
        // signalingParams is set only once the room join has come back from the network thread.
        assertTrue(Looping.until(() -> call.signalingParams != null));
        return call;
    }

    @Test
    public void afterTheCountdownTheCallIsReportedAndTheNextClipPlays() throws Exception {
        serve(false);
        // A stored count of 1 makes this call move to video_2, and the next call wraps to video_1.
        app.getSharedPreferences("video_c", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        // Set true first, so the false seen after joining proves the server's disabled flag was
        // copied in.
        AppConfig.blockOnServer = true;
        VideoCallActivity call = joinedCall();

        // One STUN and one TURN entry, in that order, with the TURN password parsed from the
        // bar-separated string.
        assertEquals(2, AppConfig.iceServers.size());
        assertEquals("turn:turn.example.org:3478", AppConfig.iceServers.get(1).urls.get(0));
        assertEquals("secret", AppConfig.iceServers.get(1).password);
        assertFalse(AppConfig.blockOnServer);
        // First into room-1, so this call is the initiator and the peer below is not.
        assertTrue(call.signalingParams.initiator);
        SignalingPeer other = new SignalingPeer(AppConfig.serverUrl, "room-1");
        assertFalse(other.next().getBoolean("initiator"));

        // No countdown override here, so this waits out the full countdown under the twenty-second
        // cap of Looping.
        assertTrue(Looping.until(call::isFinishing));
        assertEquals(Collections.singletonList("call-1"), server.reportedCalls);
        assertEquals(server.url("/videos/video_2.mp4"), AppConfig.videoUrl);
        assertEquals(LocalVideoActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        // Ending the call sends bye to the peer in the room.
        assertEquals("bye", other.next().getString("type"));

        VideoCallActivity second = joinedCall();
        // With zero seconds left, this call ends without waiting out another countdown.
        second.countdownSeconds = 0; // the countdown was seen whole above
        assertTrue(Looping.until(second::isFinishing));
        // The rotation wraps: after video_2 comes video_1 again.
        assertEquals(server.url("/videos/video_1.mp4"), AppConfig.videoUrl);
    }

    private static void answerBlock(VideoCallActivity call, int button) {
        call.findViewById(R.id.linBlockUser).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the dismissal and anything the button posted before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockEndsTheCallOnTheServerOrLocallyAndDisconnectCancels() throws Exception {
        serve(true);
        VideoCallActivity call = joinedCall();
        // Serving with block enabled leaves the flag true after joining.
        assertTrue(AppConfig.blockOnServer);
        answerBlock(call, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(call.isFinishing());

        answerBlock(call, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Looping.until(call::isFinishing));
        // The server recorded a block for this call's id, and the success toast is shown.
        assertEquals(Collections.singletonList("call-1"), server.blockedCalls);
        assertEquals(app.getString(R.string.report_user_sucess_message), ShadowToast.getTextOfLatestToast());

        VideoCallActivity local = joinedCall();
        // Clearing the flag after joining makes the next block local: the call finishes at once
        // with no server request.
        AppConfig.blockOnServer = false;
        answerBlock(local, DialogInterface.BUTTON_POSITIVE);
        assertTrue(local.isFinishing());
        // Two toasts, one per block, while the server still holds only the first block.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, server.blockedCalls.size());

        VideoCallActivity ended = joinedCall();
        ended.findViewById(R.id.button_call_disconnect).performClick();
        assertTrue(ended.isFinishing());
        // Disconnect finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ended).getResultCode());
    }

    @Test
    public void theMicButtonShowsTheLiveMicrophoneAndMutesAndUnmutesIt() throws Exception {
        serve(false);
        VideoCallActivity call = joinedCall();
        // The real client is closed before being replaced, so only the recording client receives
        // the mic calls.
        call.peerClient.close();
        List<Boolean> audioEnabled = new ArrayList<>();
        // Anonymous subclass that records every setAudioEnabled argument instead of acting on it.
        call.peerClient = new PeerConnectionClient(app, null, call.peerConnectionParams, call) {
            @Override
            public void setAudioEnabled(boolean enable) {
                audioEnabled.add(enable);
            }
        };
        ImageView mic = call.findViewById(R.id.button_call_toggle_mic);
        assertEquals(R.drawable.ic_mic_on_icon, shadowOf(mic.getDrawable()).getCreatedFromResId());
        mic.performClick();
        assertEquals(R.drawable.ic_mic_off_icon, shadowOf(mic.getDrawable()).getCreatedFromResId());
        mic.performClick();
        // Two presses give false and then true: mute, then unmute.
        assertEquals(Arrays.asList(false, true), audioEnabled);
        call.endCall();
    }

    @Test
    public void aMissingPermissionOrAFailedRoomFetchEndsTheCall() throws Exception {
        // No permissions are granted, so the activity finishes during setup with RESULT_CANCELED.
        VideoCallActivity denied = Robolectric.buildActivity(VideoCallActivity.class).setup().get();
        assertTrue(denied.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());

        MockWebServer api = new MockWebServer();
        // A 500 answer to the room fetch ends the call.
        api.enqueue(new MockResponse().setResponseCode(500));
        api.start();
        AppConfig.apiUrl = api.url("/").toString();
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET);
        VideoCallActivity noBody = Robolectric.buildActivity(VideoCallActivity.class).setup().get();
        assertTrue(Looping.until(noBody::isFinishing));
        // After shutdown the API address still points at the closed server, so the next fetch
        // fails to connect and also ends with RESULT_CANCELED.
        api.shutdown();

        VideoCallActivity unreachable = Robolectric.buildActivity(VideoCallActivity.class).setup().get();
        assertTrue(Looping.until(unreachable::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unreachable).getResultCode());
    }

    @Test
    public void proxySinkHandsFramesToItsTargetAndDropsThemWithoutOne() throws Exception {
        // ProxyVideoSink is a private nested class, reached by its binary name with $ and opened
        // through reflection.
        Class<?> type = Class.forName(VideoCallActivity.class.getName() + "$ProxyVideoSink");
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        VideoSink proxy = (VideoSink) constructor.newInstance();
        Method setTarget = type.getDeclaredMethod("setTarget", VideoSink.class);
        setTarget.setAccessible(true);
        // A 2×2 I420 frame: 2 × 2 = 4 luma bytes with stride 2, and chroma subsampled to one byte
        // each for U and V with stride 1.
        VideoFrame frame = new VideoFrame(JavaI420Buffer.wrap(2, 2, ByteBuffer.allocateDirect(4), 2,
                ByteBuffer.allocateDirect(1), 1, ByteBuffer.allocateDirect(1), 1, null), 0, 0);
        List<VideoFrame> received = new ArrayList<>();

        // The frame is dropped with no target, forwarded once a target is set, and dropped again
        // after the target is cleared, so exactly one delivery is expected.
        proxy.onFrame(frame);
        setTarget.invoke(proxy, (VideoSink) received::add);
        proxy.onFrame(frame);
        setTarget.invoke(proxy, (Object) null);
        proxy.onFrame(frame);
        assertEquals(Collections.singletonList(frame), received);
    }
}
