// Stand-in for the app's backend: a small server on this machine, on OkHttp's MockWebServer.
// menu_splash_ret.php answers the settings in stubs/settings.json, whose {host} becomes this
// server's address; call_start.php answers the given iid, else a new call id. /ws is the signaling:
// rooms by roomid, "joined" to both when a second client registers, "bye" to the one left.
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class BackendServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public String settings;
    private final AtomicInteger nextId = new AtomicInteger(100001);
    private final Map<WebSocket, String> roomOf = new HashMap<>();
    private final WebSocketListener signaling = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket socket, String text) {
            join(socket, (String) new Gson().fromJson(text, Map.class).get("roomid"));
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            leave(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            leave(socket);
        }
    };

    public BackendServer() throws IOException {
        settings = new String(Files.readAllBytes(Paths.get("stubs/settings.json")), StandardCharsets.UTF_8);
        server.setDispatcher(this);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getPort();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        switch (url.encodedPath()) {
            case "/menu_splash_ret.php":
                return new MockResponse().setBody(settings.replace("{host}", request.getHeader("Host")));
            case "/call_start.php":
                String iid = url.queryParameter("iid");
                String id = iid.isEmpty() ? String.valueOf(nextId.getAndIncrement()) : iid;
                return new MockResponse().setBody("[{\"id\": \"" + id + "\"}]");
            case "/ws":
                return new MockResponse().withWebSocketUpgrade(signaling);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private synchronized void join(WebSocket socket, String roomid) {
        roomOf.put(socket, roomid);
        if (Collections.frequency(roomOf.values(), roomid) == 2) {
            send(roomid, "joined");
        }
    }

    private synchronized void leave(WebSocket socket) {
        send(roomOf.remove(socket), "bye");
    }

    private void send(String roomid, String msg) {
        for (Map.Entry<WebSocket, String> entry : roomOf.entrySet()) {
            if (entry.getValue().equals(roomid)) {
                entry.getKey().send("{\"msg\": \"" + msg + "\"}");
            }
        }
    }
}
