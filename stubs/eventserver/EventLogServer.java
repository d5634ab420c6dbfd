// Stand-in for the event log server, which can't be had here: a small local HTTP server that takes
// the SDK's event uploads, keeps them and answers as that server does.
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventLogServer {

    private final HttpServer server;
    private final List<JSONObject> uploads = new CopyOnWriteArrayList<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();

    private EventLogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every path is taken; the SDK posts to /service/2/app_log/.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static EventLogServer start(int port) throws IOException {
        return new EventLogServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** Each decoded upload body, in arrival order. */
    public List<JSONObject> uploads() {
        return uploads;
    }

    /** Every entry of the uploads' "event" arrays. */
    public List<JSONObject> events() {
        return events;
    }

    private void answer(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buf.write(chunk, 0, n);
        }
        int status = 400;
        String reply = "{\"message\":\"bad request\"}";
        try {
            JSONObject upload = new JSONObject(buf.toString("UTF-8"));
            if ("ss_app_log".equals(upload.optString("magic_tag"))) {
                JSONArray list = upload.optJSONArray("event");
                for (int i = 0; list != null && i < list.length(); i++) {
                    events.add(list.getJSONObject(i));
                }
                uploads.add(upload);
                status = 200;
                reply = "{\"magic_tag\":\"ss_app_log\",\"message\":\"success\"}";
            }
        } catch (Exception e) {
            // not JSON: bad request
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
