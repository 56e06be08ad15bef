/*
 * Speaks the room protocol over one OkHttp WebSocket at a time. connectToRoom opens the socket and
 * the open callback sends the join. Every later message is parsed by handleMessage and turned into
 * listener calls on OkHttp's socket thread. The webSocket field marks the live socket: callbacks
 * from any other socket are ignored, and release or disconnectFromRoom clears it, so a close or
 * failure is reported at most once.
 */
package com.norvano.videoroom.livegirls.core.rtc;

import com.norvano.videoroom.livegirls.core.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Signaling over a WebSocket: it sends {"cmd":"join","room":R}, is answered
 * {"cmd":"joined","initiator":b,"client_id":C,"messages":[...]}, and then receives the other
 * member's offer, answer, candidate, remove-candidates and bye messages.
 */
public class WebSocketSignalingClient implements SignalingClient {
    private final SignalingListener listener;
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Guarded by this object's lock; null while no socket is live.
     */
    private WebSocket webSocket;

    public WebSocketSignalingClient(SignalingListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void connectToRoom(final ConnectionParams connectionParams) {
        // Replaces the field at once, so a socket from an earlier connectToRoom is no longer
        // current and its remaining callbacks are ignored.
        webSocket = httpClient.newWebSocket(new Request.Builder().url(connectionParams.roomUrl).build(),
                new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket socket, Response response) {
                        try {
                            // A JSONException here goes through onFailure, which releases the
                            // socket and reports a channel error.
                            socket.send(new JSONObject().put("cmd", "join").put("room", connectionParams.roomId).toString());
                        } catch (JSONException e) {
                            onFailure(socket, e, null);
                        }
                    }

                    @Override
                    public void onMessage(WebSocket socket, String text) {
                        // Drops messages from a socket that was replaced or disconnected.
                        if (isCurrent(socket)) {
                            handleMessage(text);
                        }
                    }

                    @Override
                    public void onClosing(WebSocket socket, int code, String reason) {
                        // release returns false once disconnectFromRoom or a failure has cleared
                        // the socket, so a close that this client started is not reported back.
                        if (release(socket)) {
                            listener.onChannelClose();
                        }
                    }

                    @Override
                    public void onFailure(WebSocket socket, Throwable t, Response response) {
                        if (release(socket)) {
                            listener.onChannelError("WebSocket error: " + t.getMessage());
                        }
                    }
                });
    }

    /**
     * Says bye to the room and closes; nothing more reaches the listener after this.
     */
    @Override
    public synchronized void disconnectFromRoom() {
        if (webSocket != null) {
            // The bye is keyed by "type", the same key under which an incoming bye is read.
            webSocket.send("{\"type\":\"bye\"}");
            // 1000 is the WebSocket normal-closure code. Nulling the field right after turns the
            // coming onClosing and onFailure callbacks into no-ops.
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    /** Forgets the socket once it ends; true when it was the current one. */
    private synchronized boolean release(WebSocket socket) {
        if (socket != webSocket) {
            return false;
        }
        // cancel drops the socket at once, whether it is closing or has failed.
        webSocket.cancel();
        webSocket = null;
        return true;
    }

    private void handleMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // Only the joined reply uses "cmd"; every other message is told apart by "type".
            if ("joined".equals(json.optString("cmd"))) {
                SessionDescription offerSdp = null;
                List<IceCandidate> iceCandidates = new ArrayList<>();
                JSONArray messages = json.optJSONArray("messages");
                // A missing messages array counts as empty. Among the waiting messages only offers
                // and candidates are kept, and a later offer replaces an earlier one.
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    String type = message.optString("type");
                    if (type.equals("offer")) {
                        offerSdp = toSdp(message);
                    } else if (type.equals("candidate")) {
                        iceCandidates.add(toCandidate(message));
                    }
                }
                // The ICE servers come from AppConfig, not from the reply. A missing or
                // non-boolean initiator throws and becomes a channel error, while optString turns
                // a missing client_id into an empty string.
                listener.onConnectedToRoom(new SignalingParams(AppConfig.iceServers, json.getBoolean("initiator"),
                        json.optString("client_id"), offerSdp, iceCandidates));
                return;
            }
            // A message without "type" reads as an empty type and ends in the default branch.
            String type = json.optString("type");
            switch (type) {
                case "offer":
                case "answer":
                    listener.onRemoteDescription(toSdp(json));
                    break;
                case "candidate":
                    listener.onRemoteIceCandidate(toCandidate(json));
                    break;
                case "remove-candidates":
                    // A missing candidates array or a malformed entry throws, so the whole removal
                    // is reported as a parse error and no candidate is passed on.
                    JSONArray array = json.getJSONArray("candidates");
                    IceCandidate[] candidates = new IceCandidate[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        candidates[i] = toCandidate(array.getJSONObject(i));
                    }
                    listener.onRemoteIceCandidatesRemoved(candidates);
                    break;
                case "bye":
                    // Disconnecting first clears the socket, so the close that follows can't
                    // report onChannelClose a second time.
                    disconnectFromRoom();
                    listener.onChannelClose();
                    break;
                default:
                    // An unknown type reports an error but leaves the socket open.
                    listener.onChannelError("Unexpected signaling message: " + text);
            }
        } catch (JSONException e) {
            listener.onChannelError("Signaling message JSON parsing error: " + e.getMessage());
        }
    }

    /**
     * Only offer and answer messages reach here, and their "type" string also serves as the
     * SessionDescription type.
     */
    private static SessionDescription toSdp(JSONObject json) throws JSONException {
        return new SessionDescription(SessionDescription.Type.fromCanonicalForm(json.getString("type")), json.getString("sdp"));
    }

    /**
     * id becomes the sdpMid, label the m-line index and candidate the candidate line, in the
     * argument order of org.webrtc.IceCandidate.
     */
    private static IceCandidate toCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }
}
