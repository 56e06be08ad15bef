/*
 * Acts as the other member of a room. It opens an OkHttp WebSocket, sends a join message for the
 * room at once, and queues every text frame in arrival order so tests can read them one by one
 * with next.
 */
package com.norvano.videoroom.livegirls.core.rtc;

import org.json.JSONObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The other side of a room: a bare WebSocket that sends protocol messages and keeps what it gets. */
public class SignalingPeer extends WebSocketListener {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    final WebSocket socket;

    public SignalingPeer(String url, String room) {
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), this);
        // OkHttp enqueues messages sent before the handshake completes, so the join goes out once
        // the socket opens.
        socket.send("{\"cmd\":\"join\",\"room\":\"" + room + "\"}");
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        received.add(text);
    }

    public JSONObject next() throws Exception {
        return new JSONObject(received.poll(10, TimeUnit.SECONDS));
    }
}
