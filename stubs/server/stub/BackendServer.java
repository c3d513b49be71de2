// Stand-in for the app's backend: a small server on this machine, on OkHttp's MockWebServer.
// menu_splash_ret.php answers the settings in stubs/settings.json, whose {host} becomes this
// server's address; call_start.php answers the given iid, else a new call id.
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class BackendServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public String settings;
    private final AtomicInteger nextId = new AtomicInteger(100001);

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
            default:
                return new MockResponse().setResponseCode(404);
        }
    }
}
