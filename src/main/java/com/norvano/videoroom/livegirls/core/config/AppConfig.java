/*
 * Holds process-wide static settings that the network and call code read directly. Retrofit takes
 * apiUrl each time it builds a client, WebSocketSignalingClient hands iceServers to the peer
 * connection, and getDeviceId reads the system's ANDROID_ID.
 */
package com.norvano.videoroom.livegirls.core.config;

import android.content.Context;
import android.provider.Settings;

import org.webrtc.PeerConnection;

import java.util.LinkedList;
import java.util.List;

/**
 * Where the call screens find their servers, and what the last room response set.
 */
public class AppConfig {
    /** Signaling WebSocket. */
    public static String serverUrl = "wss://media.example/videos_newly/signaling";
    /** Base of ApiService; it ends with a slash. */
    public static String apiUrl = "https://media.example/videos_newly/Webservices/";
    /**
     * Empty until something fills it. Whatever it holds when a room's joined message arrives is
     * what that call's peer connection gets, passed on as this same list.
     */
    public static List<PeerConnection.IceServer> iceServers = new LinkedList<>();
    public static boolean blockOnServer;
    /** The clip that LocalVideoActivity plays. */
    public static String videoUrl;

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
