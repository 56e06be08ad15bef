/*
 * Stand-in for the app's servers, which can't be had here: it serves the clip list
 * (getdata.php), the clips themselves, the three ApiService calls and the signaling WebSocket,
 * all from what it is given at start. Tests start it in their own JVM; on its own it runs with
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer \
 *       -Dexec.arguments="<clip folder>,<port>,<blockEnabled>[,<iceUrl|username|password> ...]"
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;
import okio.Source;

public class StubServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final File clipFolder;
    private final boolean blockEnabled;
    private final List<Map<String, String>> iceServers = new ArrayList<>();
    /** Each call id's room answer, in the order they were given. */
    private final Map<String, Map<String, Object>> calls = new LinkedHashMap<>();
    public final List<String> reportedCalls = Collections.synchronizedList(new ArrayList<>());
    public final List<String> blockedCalls = Collections.synchronizedList(new ArrayList<>());
    /** A room with one device that waits for a second one, and that device. */
    private String waitingRoom;
    private String waitingDevice;
    private int roomCount;
    /** Signaling rooms and their members, the first to join first. */
    private final Map<String, List<Member>> rooms = new HashMap<>();

    /**
     * @param iceServers each "url|username|password"
     */
    public StubServer(File clipFolder, boolean blockEnabled, String... iceServers) {
        this.clipFolder = clipFolder;
        this.blockEnabled = blockEnabled;
        for (String iceServer : iceServers) {
            String[] parts = iceServer.split("\\|", 3);
            Map<String, String> user = new HashMap<>();
            user.put("url", parts[0]);
            user.put("username", parts.length > 1 ? parts[1] : "");
            user.put("password", parts.length > 2 ? parts[2] : "");
            this.iceServers.add(user);
        }
        server.setDispatcher(this);
    }

    public void start(int port) throws IOException {
        server.start(port);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** This server's http URL of path. */
    public String url(String path) {
        return server.url(path).toString();
    }

    /** The same URL with the ws scheme. */
    public String webSocketUrl(String path) {
        return url(path).replaceFirst("^http", "ws");
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(new File(args[0]), args.length > 2 && Boolean.parseBoolean(args[2]),
                args.length > 3 ? Arrays.copyOfRange(args, 3, args.length) : new String[0]);
        stub.start(Integer.parseInt(args[1]));
        System.out.println("Serving " + stub.url("/") + " (signaling at " + stub.webSocketUrl("/signaling") + ")");
    }

    private List<String> clipNames() {
        List<String> names = new ArrayList<>();
        File[] files = clipFolder.listFiles(File::isFile);
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        names.sort(null);
        return names;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new Member());
        }
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String callId = url.queryParameter("callId");
        if (path.endsWith("/getdata.php")) {
            List<Map<String, String>> videos = new ArrayList<>();
            for (String name : clipNames()) {
                videos.add(Map.of("Video_Name", name));
            }
            return json(Map.of("Randomvideo", videos));
        } else if (path.startsWith("/videos/")) {
            File clip = new File(clipFolder, new File(url.pathSegments().get(1)).getName());
            try (Source source = Okio.source(clip)) {
                Buffer body = new Buffer();
                body.writeAll(source);
                return new MockResponse().setBody(body);
            } catch (IOException e) {
                return new MockResponse().setResponseCode(404);
            }
        } else if (path.endsWith("/getRoomInfo")) {
            return json(room(url.queryParameter("deviceId")));
        } else if (path.endsWith("/reportUser") && calls.containsKey(callId)) {
            reportedCalls.add(callId);
            return json(calls.get(callId));
        } else if (path.endsWith("/blockUser") && calls.containsKey(callId)) {
            blockedCalls.add(callId);
            return json(calls.get(callId));
        }
        return new MockResponse().setResponseCode(404);
    }

    /** A new call for device: it joins the room that waits for a second device, or opens one. */
    private Map<String, Object> room(String deviceId) {
        String room;
        if (waitingRoom != null && !Objects.equals(deviceId, waitingDevice)) {
            room = waitingRoom;
            waitingRoom = null;
        } else {
            room = "room-" + ++roomCount;
            waitingRoom = room;
            waitingDevice = deviceId;
        }
        List<String> clips = clipNames();
        Map<String, Object> answer = new HashMap<>();
        answer.put("callId", "call-" + (calls.size() + 1));
        answer.put("userName", room);
        answer.put("roomUsers", iceServers);
        answer.put("videoUrl", clips.isEmpty() ? null : url("/videos/" + clips.get(0)));
        answer.put("videoFileCount", clips.size());
        answer.put("blockEnabled", blockEnabled);
        calls.put((String) answer.get("callId"), answer);
        return answer;
    }

    private MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    /** One signaling connection: its room, and what it sent while alone there. */
    private class Member extends WebSocketListener {
        WebSocket socket;
        String room;
        final JsonArray backlog = new JsonArray();

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            signal(this, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            leave(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            leave(this);
        }
    }

    private synchronized void signal(Member member, String text) {
        JsonObject message = new JsonParser().parse(text).getAsJsonObject();
        if (message.has("cmd") && message.get("cmd").getAsString().equals("join")) {
            member.room = message.get("room").getAsString();
            List<Member> members = rooms.computeIfAbsent(member.room, room -> new ArrayList<>());
            Member other = members.isEmpty() ? null : members.get(0);
            members.add(member);
            JsonObject joined = new JsonObject();
            joined.addProperty("cmd", "joined");
            joined.addProperty("initiator", other == null);
            joined.addProperty("client_id", Integer.toHexString(System.identityHashCode(member)));
            joined.add("messages", other == null ? new JsonArray() : other.backlog.deepCopy());
            if (other != null) {
                while (other.backlog.size() > 0) {
                    other.backlog.remove(0);
                }
            }
            member.socket.send(joined.toString());
        } else if (member.room != null && message.has("type") && message.get("type").getAsString().equals("bye")) {
            leave(member);
        } else if (member.room != null) {
            Member other = other(member);
            if (other != null) {
                other.socket.send(text);
            } else {
                member.backlog.add(message);
            }
        }
    }

    /** Takes member out of its room; the member left behind is sent a bye. */
    private synchronized void leave(Member member) {
        if (member.room == null) {
            return;
        }
        Member other = other(member);
        rooms.get(member.room).remove(member);
        if (other != null) {
            other.socket.send("{\"type\":\"bye\"}");
        } else {
            rooms.remove(member.room);
        }
        member.room = null;
    }

    private Member other(Member member) {
        for (Member candidate : rooms.get(member.room)) {
            if (candidate != member) {
                return candidate;
            }
        }
        return null;
    }
}
