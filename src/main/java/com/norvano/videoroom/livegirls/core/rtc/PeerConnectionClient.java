/*
 * Wraps one org.webrtc peer connection for a call. Every public method only queues a task on a
 * single-thread executor, so tasks run one at a time in call order; WebRTC's own callbacks are
 * queued the same way. The usual order is createPeerConnection, then either createOffer, or
 * setRemoteDescription followed by createAnswer. The shared LocalSdpObserver sets each created
 * description as the local one, and remote candidates are held back until a remote description is
 * in place. close queues the teardown and then stops the executor.
 */
package com.norvano.videoroom.livegirls.core.rtc;

import android.content.Context;

import com.norvano.videoroom.livegirls.core.rtc.SignalingClient.SignalingParams;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpCapabilities;
import org.webrtc.RtpParameters;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the call's peer connection with org.webrtc. All WebRTC work happens on one executor thread,
 * and every failure there, a native library that can't load included, goes to
 * PeerConnectionEvents.onPeerConnectionError instead of ending the app.
 */
public class PeerConnectionClient {
    private static final String FLEXFEC_FIELDTRIALS = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";

    /**
     * Called on the client's executor thread.
     */
    public interface PeerConnectionEvents {
        /**
         * Fires each time the ICE state becomes CONNECTED, so it can come more than once per call.
         */
        void onIceConnected();

        /**
         * Reached at most once per client, because reportError latches isError.
         */
        void onPeerConnectionError(String description);
    }

    /**
     * A width, height, fps or bitrate of 0 leaves the choice to WebRTC or to the defaults below.
     */
    public static class PeerConnectionParams {
        public final boolean videoCallEnabled;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        /**
         * Caps every video encoding, in kbps; 0 leaves the cap unset.
         */
        public final int videoMaxBitrate;
        /**
         * Matched case-insensitively against WebRTC's codec names and moved to the front; null
         * keeps WebRTC's order.
         */
        public final String videoCodec;
        /**
         * True uses the EGL-backed default codec factories; false uses the software ones only.
         */
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        /**
         * Applied in kbps as the audio sender's maximum bitrate; 0 leaves it unset.
         */
        public final int audioStartBitrate;
        public final String audioCodec;
        /**
         * True turns off all four WebRTC audio constraints; disableWebRtcAGCAndHPF alone turns off
         * only gain control and the high-pass filter.
         */
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        /**
         * False makes createFactory put this device on the OpenSL ES blacklist.
         */
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInNS;
        public final boolean disableWebRtcAGCAndHPF;

        public PeerConnectionParams(boolean videoCallEnabled, int videoWidth, int videoHeight, int videoFps,
                                    int videoMaxBitrate, String videoCodec, boolean videoCodecHwAcceleration,
                                    boolean videoFlexfecEnabled, int audioStartBitrate, String audioCodec,
                                    boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                                    boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInNS,
                                    boolean disableWebRtcAGCAndHPF) {
            this.videoCallEnabled = videoCallEnabled;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
        }
    }

    /**
     * Holds all WebRTC work on one thread. A setRemoteDescription queued after
     * createPeerConnection always finds the connection already built, and the WebRTC objects are
     * touched only from this thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context appContext;
    private final EglBase rootEglBase;
    private final PeerConnectionParams params;
    private final PeerConnectionEvents events;
    private final SdpObserver sdpObserver = new LocalSdpObserver();
    /**
     * Read when createPeerConnection's task builds the factory, so set it before calling
     * createPeerConnection.
     */
    private PeerConnectionFactory.Options options;
    private PeerConnectionFactory factory;
    /**
     * Null before createPeerConnection's task and after close; each guarded method then does
     * nothing.
     */
    private PeerConnection peerConnection;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoCapturer videoCapturer;
    private VideoSource videoSource;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private boolean enableAudio = true;
    /**
     * True between a stopCapture and the next startCapture, so start and stop requests never
     * repeat on the capturer.
     */
    private boolean videoCapturerStopped;
    /**
     * Set once by reportError and never cleared. From then on, offers, answers, descriptions,
     * candidates and camera switches are skipped.
     */
    private boolean isError;
    /** Remote candidates wait here until the remote description is set; null after that. */
    private List<IceCandidate> queuedRemoteCandidates;

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParams params,
                                PeerConnectionEvents events) {
        this.appContext = appContext;
        this.rootEglBase = eglBase;
        this.params = params;
        this.events = events;
    }

    public void setPeerConnectionFactoryOptions(PeerConnectionFactory.Options options) {
        this.options = options;
    }

    /**
     * Builds the factory and the connection: the local video from capturer goes to localSink, the
     * remote video to every remote sink.
     */
    public void createPeerConnection(final VideoSink localSink, final List<? extends VideoSink> remoteSinks,
                                     final VideoCapturer capturer, final SignalingParams signalingParams) {
        execute(() -> {
            createFactory();
            // Each connection gets a fresh, empty queue. From here on, addRemoteIceCandidate holds
            // its candidates until a remote description is set.
            queuedRemoteCandidates = new ArrayList<>();
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(signalingParams.iceServers);
            // addTransceiver and setCodecPreferences below need Unified Plan.
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            // Keeps gathering local candidates after the first round, so a network change yields
            // new ones.
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            peerConnection = factory.createPeerConnection(rtcConfig, new ConnectionObserver());
            // The factory stays after this failure and close disposes of it; the latched isError
            // makes later calls do nothing.
            if (peerConnection == null) {
                reportError("Failed to create the peer connection.");
                return;
            }
            if (params.videoCallEnabled) {
                RtpTransceiver video;
                if (capturer != null) {
                    // Capture frames become textures in rootEglBase's context, the same context
                    // the codec factories use when hardware acceleration is on.
                    surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
                    videoSource = factory.createVideoSource(capturer.isScreencast());
                    capturer.initialize(surfaceTextureHelper, appContext, videoSource.getCapturerObserver());
                    videoCapturer = capturer;
                    // Capture starts before the track exists. With 0 in the params it runs at
                    // 1280x720 and 30 fps.
                    startCapture();
                    VideoTrack localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
                    localVideoTrack.addSink(localSink);
                    video = peerConnection.addTransceiver(localVideoTrack);
                } else {
                    // Without a capturer the transceiver has no local track, yet its receiver
                    // still carries the remote video to the sinks.
                    video = peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO);
                }
                // The receiver's track exists as soon as the transceiver does, before any remote
                // description. The cast holds because this transceiver is a video one.
                for (VideoSink sink : remoteSinks) {
                    ((VideoTrack) video.getReceiver().track()).addSink(sink);
                }
                configure(video, MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, params.videoCodec, params.videoMaxBitrate);
            }
            // Audio is added for video calls and audio-only calls alike.
            audioSource = factory.createAudioSource(audioConstraints());
            localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
            // Carries over a mute that an earlier setAudioEnabled set.
            localAudioTrack.setEnabled(enableAudio);
            RtpTransceiver audio = peerConnection.addTransceiver(localAudioTrack);
            configure(audio, MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, params.audioCodec, params.audioStartBitrate);
        });
    }

    public void createOffer() {
        execute(() -> {
            // Each SDP step is skipped once the connection is gone or an error has been reported;
            // its result arrives on sdpObserver.
            if (peerConnection != null && !isError) {
                peerConnection.createOffer(sdpObserver, new MediaConstraints());
            }
        });
    }

    public void createAnswer() {
        execute(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.createAnswer(sdpObserver, new MediaConstraints());
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        execute(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        execute(() -> {
            if (peerConnection != null && !isError) {
                // Before the remote description is set, the candidate waits in the queue; after
                // that it goes straight to the connection.
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        execute(() -> {
            if (peerConnection != null && !isError) {
                // Queued candidates go in first, so that the removal finds them.
                drainCandidates();
                peerConnection.removeIceCandidates(candidates);
            }
        });
    }

    public void switchCamera() {
        execute(() -> {
            // instanceof is false for a null or non-camera capturer, so both cases do nothing.
            // Because the result handler is null, the outcome of the switch isn't reported.
            if (videoCapturer instanceof CameraVideoCapturer && !isError) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            }
        });
    }

    /**
     * Mutes or unmutes the microphone's track; a track made later starts in the last state set.
     */
    public void setAudioEnabled(final boolean enable) {
        execute(() -> {
            enableAudio = enable;
            if (localAudioTrack != null) {
                localAudioTrack.setEnabled(enableAudio);
            }
        });
    }

    public void startVideoSource() {
        execute(() -> {
            // Restarts only a capturer that stopVideoSource stopped, so a running capture is never
            // started twice.
            if (videoCapturer != null && videoCapturerStopped) {
                startCapture();
            }
        });
    }

    public void stopVideoSource() {
        execute(() -> {
            if (videoCapturer != null && !videoCapturerStopped) {
                stopCapture();
            }
        });
    }

    /**
     * Releases everything; the client can't be used after this.
     */
    public void close() {
        execute(() -> {
            // Teardown order: the connection first, then the sources and capturer it used, then
            // the helper that feeds the capturer. The factory goes last, since it made all the
            // others.
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (videoCapturer != null) {
                // Capture is stopped before the capturer is disposed of.
                stopCapture();
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
        });
        // shutdown still lets the queued teardown run. From here on execute returns at once, so
        // later calls and WebRTC callbacks are dropped.
        executor.shutdown();
    }

    private void createFactory() {
        // Runs on every createPeerConnection, each time with this client's field trials:
        // FLEXFEC_FIELDTRIALS when videoFlexfecEnabled, else none.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext)
                .setFieldTrials(params.videoFlexfecEnabled ? FLEXFEC_FIELDTRIALS : "")
                .createInitializationOptions());
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(!params.useOpenSLES);
        // A hardware echo canceler or noise suppressor is used only when the device reports one
        // and the params don't disable it.
        JavaAudioDeviceModule audioDeviceModule = JavaAudioDeviceModule.builder(appContext)
                .setUseHardwareAcousticEchoCanceler(!params.disableBuiltInAEC && JavaAudioDeviceModule.isBuiltInAcousticEchoCancelerSupported())
                .setUseHardwareNoiseSuppressor(!params.disableBuiltInNS && JavaAudioDeviceModule.isBuiltInNoiseSuppressorSupported())
                .createAudioDeviceModule();
        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(audioDeviceModule);
        if (params.videoCodecHwAcceleration) {
            // Besides the shared EGL context, the two true flags enable the Intel VP8 encoder and
            // H.264 High Profile.
            builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, true))
                    .setVideoDecoderFactory(new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext()));
        } else {
            builder.setVideoEncoderFactory(new SoftwareVideoEncoderFactory())
                    .setVideoDecoderFactory(new SoftwareVideoDecoderFactory());
        }
        factory = builder.createPeerConnectionFactory();
        audioDeviceModule.release();
    }

    private MediaConstraints audioConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        // Example: noAudioProcessing adds all four "false" constraints, and disableWebRtcAGCAndHPF
        // alone adds only gain control and high-pass filter. With both false, the constraints stay
        // empty.
        if (params.noAudioProcessing || params.disableWebRtcAGCAndHPF) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
        }
        if (params.noAudioProcessing) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        }
        return constraints;
    }

    /**
     * Puts the named codec first and caps the sender at kbps; null and 0 leave WebRTC's choice.
     */
    private void configure(RtpTransceiver transceiver, MediaStreamTrack.MediaType type, String codec, int kbps) {
        if (codec != null) {
            // The capabilities are copied into a list that this code can reorder. The sort key is
            // false for a name match, so matches come first, and List.sort is stable, so the rest
            // keep WebRTC's order. Example: "vp9" on [VP8, VP9, H264] gives [VP9, VP8, H264]. A
            // name that matches nothing leaves the order unchanged.
            List<RtpCapabilities.CodecCapability> codecs = new ArrayList<>(factory.getRtpReceiverCapabilities(type).codecs);
            codecs.sort((a, b) -> Boolean.compare(!codec.equalsIgnoreCase(a.name), !codec.equalsIgnoreCase(b.name)));
            transceiver.setCodecPreferences(codecs);
        }
        if (kbps > 0) {
            RtpParameters parameters = transceiver.getSender().getParameters();
            for (RtpParameters.Encoding encoding : parameters.encodings) {
                // kbps times 1000 gives bps; for example, 1700 becomes 1,700,000. The int product
                // overflows above 2,147,483 kbps. Every encoding gets the same cap.
                encoding.maxBitrateBps = kbps * 1000;
            }
            transceiver.getSender().setParameters(parameters);
        }
    }

    private void startCapture() {
        videoCapturer.startCapture(params.videoWidth > 0 ? params.videoWidth : 1280,
                params.videoHeight > 0 ? params.videoHeight : 720, params.videoFps > 0 ? params.videoFps : 30);
        videoCapturerStopped = false;
    }

    /**
     * An interrupted stop keeps the executor thread's interrupt flag and still counts as stopped.
     */
    private void stopCapture() {
        try {
            videoCapturer.stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        videoCapturerStopped = true;
    }

    /**
     * Adds the queued candidates in arrival order, then nulls the queue so that every later
     * candidate goes straight to the connection; a second call does nothing.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    /**
     * Runs task on the executor; what it throws is reported as the connection's error. After close
     * nothing more runs.
     */
    private void execute(final Runnable task) {
        // After close the task is dropped silently, instead of being handed to a stopped executor,
        // which would throw RejectedExecutionException.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException | LinkageError e) {
                reportError("Peer connection failed: " + e);
            }
        });
    }

    /**
     * Only the first failure reaches events. It is always reported on the executor thread, because
     * every caller runs inside a task.
     */
    private void reportError(String description) {
        if (!isError) {
            isError = true;
            events.onPeerConnectionError(description);
        }
    }

    /**
     * One observer serves the offer, the answer and both description sets, so its callbacks can't
     * tell which step they answer.
     */
    private class LocalSdpObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            // A created offer or answer becomes the local description, and onSetSuccess then fires
            // for it too.
            execute(() -> {
                if (peerConnection != null && !isError) {
                    peerConnection.setLocalDescription(sdpObserver, sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            execute(() -> {
                // onSetSuccess follows both local and remote sets; the remote-description check
                // lets candidates through only once the remote side exists. Example: as offerer,
                // setting the local offer drains nothing, and setting the remote answer drains the
                // queue.
                if (peerConnection != null && !isError && peerConnection.getRemoteDescription() != null) {
                    drainCandidates();
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            // Failures are queued like any other work, so they are reported on the executor
            // thread.
            execute(() -> reportError("Failed to create SDP: " + error));
        }

        @Override
        public void onSetFailure(String error) {
            execute(() -> reportError("Failed to set SDP: " + error));
        }
    }

    private class ConnectionObserver implements PeerConnection.Observer {
        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState state) {
            // All states other than CONNECTED and FAILED, DISCONNECTED included, are ignored.
            execute(() -> {
                if (state == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (state == PeerConnection.IceConnectionState.FAILED) {
                    reportError("ICE connection failed.");
                }
            });
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState state) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }
}
