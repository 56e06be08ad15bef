/*
 * Declares the signaling contract. connectToRoom starts joining, and the listener's
 * onConnectedToRoom delivers SignalingParams once joined. Later remote descriptions and candidates
 * arrive through the other callbacks, and disconnectFromRoom ends the session.
 */
package com.norvano.videoroom.livegirls.core.rtc;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * Joins a call's room on the signaling server and hands on what the other side sends.
 */
public interface SignalingClient {

    void connectToRoom(ConnectionParams connectionParams);

    void disconnectFromRoom();

    class ConnectionParams {
        /**
         * WebSocketSignalingClient opens this directly as the WebSocket URL.
         */
        public final String roomUrl;
        public final String roomId;
        public final boolean loopback;

        public ConnectionParams(String roomUrl, String roomId, boolean loopback) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
            this.loopback = loopback;
        }
    }

    /**
     * What joining the room gave: the ICE servers, whether this side makes the offer, and the offer
     * and candidates that the other side sent before this one joined.
     */
    class SignalingParams {
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;
        public final String clientId;
        /**
         * Null when no offer was waiting in the room.
         */
        public final SessionDescription offerSdp;
        /**
         * WebSocketSignalingClient gives an empty list, not null, when no candidates were waiting.
         */
        public final List<IceCandidate> iceCandidates;

        public SignalingParams(List<PeerConnection.IceServer> iceServers, boolean initiator, String clientId,
                               SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.clientId = clientId;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    /**
     * Called on the client's own thread.
     */
    interface SignalingListener {
        void onConnectedToRoom(SignalingParams params);

        void onRemoteDescription(SessionDescription sdp);

        void onRemoteIceCandidate(IceCandidate candidate);

        void onRemoteIceCandidatesRemoved(IceCandidate[] candidates);

        void onChannelClose();

        /**
         * WebSocketSignalingClient also reports a single bad message through this, without closing
         * the channel.
         */
        void onChannelError(String description);
    }
}
