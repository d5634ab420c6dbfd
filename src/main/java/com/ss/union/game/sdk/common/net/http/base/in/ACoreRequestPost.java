/*
 * Builds one POST request through chained setters; json() then runs it on a shared pool of daemon
 * threads. On that worker the query string is added to the URL and the headers are merged, with
 * common ones first and the request's own overriding them. The body is written as UTF-8, gzipped
 * if asked, and the reply is parsed into a JSONObject. Failures come back as a CoreNetResponse
 * with error set, not thrown, and the callback sees start, then success or error, then end.
 */
package com.ss.union.game.sdk.common.net.http.base.in;

import com.ss.union.game.sdk.common.net.CoreNetClient;
import com.ss.union.game.sdk.common.net.http.base.response.CoreNetResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * A POST request with a JSON body, sent off the calling thread; the reply is read as JSON.
 */
public class ACoreRequestPost implements ICoreNetRequest {

    /**
     * A cached pool grows with demand and reuses idle threads; daemon threads do not keep the
     * process's JVM alive on their own.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "CoreNet");
            t.setDaemon(true);
            return t;
        }
    });

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> urlParams = new LinkedHashMap<>();
    /**
     * Off by default: unless enableCommonHeader or enableCommonParam is called, the shared maps
     * from CoreNetClient are ignored.
     */
    private boolean commonHeader;
    private boolean commonParam;
    private boolean gzip;
    /**
     * Empty by default, so a request without upJson sends a zero-length body.
     */
    private String body = "";

    public ACoreRequestPost(String url) {
        this.url = url;
    }

    public ACoreRequestPost enableCommonHeader(boolean enable) {
        commonHeader = enable;
        return this;
    }

    public ACoreRequestPost header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public ACoreRequestPost urlParam(String key, String value) {
        urlParams.put(key, value);
        return this;
    }

    public ACoreRequestPost enableCommonParam(boolean enable) {
        commonParam = enable;
        return this;
    }

    public ACoreRequestPost enableGzip(boolean enable) {
        gzip = enable;
        return this;
    }

    public ACoreRequestPost upJson(String json) {
        body = json;
        return this;
    }

    /**
     * Returns at once; every callback method runs on a pool thread, not the caller's, so UI work
     * there has to be posted to the main thread.
     */
    public void json(final ICoreNetCallback<JSONObject, ACoreRequestPost> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                callback.onNetStart(ACoreRequestPost.this);
                CoreNetResponse<JSONObject, ACoreRequestPost> response = execute();
                if (response.error == null) {
                    callback.onNetSuccess(ACoreRequestPost.this, response);
                } else {
                    callback.onNetError(ACoreRequestPost.this, response);
                }
                callback.onNetEnd(ACoreRequestPost.this);
            }
        });
    }

    private CoreNetResponse<JSONObject, ACoreRequestPost> execute() {
        int code = -1;
        String message = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The common headers arrive as a fresh copy, so putAll adds the request's own headers
            // last, replacing a common header of the same key.
            Map<String, String> allHeaders = commonHeader ? CoreNetClient.commonHeaders() : new LinkedHashMap<String, String>();
            allHeaders.putAll(headers);
            for (Map.Entry<String, String> e : allHeaders.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            byte[] bytes = body.getBytes("UTF-8");
            // Gzip compresses the already encoded bytes; closing the GZIP stream writes its
            // trailer, which is why toByteArray comes after close.
            if (gzip) {
                conn.setRequestProperty("Content-Encoding", "gzip");
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream out = new GZIPOutputStream(zipped);
                out.write(bytes);
                out.close();
                bytes = zipped.toByteArray();
            }
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // Reading the response code is the step that waits for the server's reply.
            code = conn.getResponseCode();
            message = conn.getResponseMessage();
            // Any status outside 200..299, e.g. 404, becomes an error response that carries the
            // code and message but no parsed body.
            if (code < 200 || code >= 300) {
                conn.disconnect();
                return new CoreNetResponse<>(code, message, null, new Exception("HTTP " + code));
            }
            String text = read(conn.getInputStream());
            conn.disconnect();
            return new CoreNetResponse<>(code, message, new JSONObject(text), null);
        } catch (Exception e) {
            // I/O failures keep their IOException; an unreadable reply gives the JSONException.
            return new CoreNetResponse<>(code, e.getMessage(), null, e);
        }
    }

    private String fullUrl() throws Exception {
        // With common params on, e.g. common {a=1} and urlParam {a=2, b=3}, the map ends as {a=2,
        // b=3}, with a kept in its first place.
        Map<String, String> params = commonParam ? CoreNetClient.commonParams() : new LinkedHashMap<String, String>();
        params.putAll(urlParams);
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            sep = '&';
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
