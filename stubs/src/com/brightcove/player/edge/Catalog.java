// Stand-in for the Brightcove Player SDK (not served): the Playback API catalog. It asks the local content
// server for a video: HTTP GET <base><videoId>, where <base> is the Java system property
// brightcove.catalog.url (else /brightcove/ on the server of remote.config.url, else http://127.0.0.1:8765/brightcove/), answered with
// {"id", "name", "duration" (ms), "sources": [{"src", "type"}]}. A failed lookup is emitted as an "error"
// event on the view's emitter (with "error_subcode" when the answer is an error list such as
// [{"error_code": "ACCESS_DENIED", "error_subcode": "CLIENT_GEO"}]).
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Catalog {
    public static final String BASE_URL_PROPERTY = "brightcove.catalog.url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/brightcove/";

    private final EventEmitter eventEmitter;
    private final String account;
    private final String policyKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Catalog(EventEmitter eventEmitter, String account, String policyKey) {
        this.eventEmitter = eventEmitter;
        this.account = account;
        this.policyKey = policyKey;
    }

    /** Looks the video up on a worker thread and answers on the main thread. */
    public void findVideoByID(final String videoId, final VideoListener videoListener) {
        new Thread(() -> {
            try {
                final Video video = fetchVideo(videoId);
                mainHandler.post(() -> videoListener.onVideo(video));
            } catch (Exception exception) {
                final Map<String, Object> properties = new HashMap<>();
                properties.put("error_message", String.valueOf(exception.getMessage()));
                if (exception instanceof CatalogException && ((CatalogException) exception).subcode != null) {
                    properties.put("error_subcode", ((CatalogException) exception).subcode);
                }
                mainHandler.post(() -> eventEmitter.emit("error", properties));
            }
        }, "brightcove-catalog").start();
    }

    private Video fetchVideo(String videoId) throws Exception {
        final String remoteConfigUrl = System.getProperty("remote.config.url");
        final String base = System.getProperty(BASE_URL_PROPERTY, remoteConfigUrl == null ? DEFAULT_BASE_URL
                : new URL(new URL(remoteConfigUrl), "/brightcove/").toString());
        final URL url = new URL(base + URLEncoder.encode(videoId, "UTF-8"));
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Accept", "application/json");
            if (policyKey != null) {
                connection.setRequestProperty("BCOV-Policy", policyKey);
            }
            if (account != null) {
                connection.setRequestProperty("BCOV-Account", account);
            }
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                final InputStream errorStream = connection.getErrorStream();
                throw new CatalogException("catalog answered " + code + " for " + videoId,
                        errorStream != null ? readSubcode(read(errorStream)) : null);
            }
            return parseVideo(new JSONObject(read(connection.getInputStream())));
        } finally {
            connection.disconnect();
        }
    }

    private static Video parseVideo(JSONObject json) throws Exception {
        final Video video = new Video(json.getString("id"), json.optString("name"), json.optInt("duration", 0));
        final JSONArray sources = json.optJSONArray("sources");
        if (sources != null) {
            for (int i = 0; i < sources.length(); i++) {
                final JSONObject source = sources.getJSONObject(i);
                final String src = source.optString("src", null);
                if (src != null) {
                    video.addSource(new Source(src, DeliveryType.fromMimeType(source.optString("type", null))));
                }
            }
        }
        return video;
    }

    private static String readSubcode(String body) {
        try {
            final JSONArray errors = new JSONArray(body);
            return errors.length() > 0 ? errors.getJSONObject(0).optString("error_subcode", null) : null;
        } catch (Exception notAnErrorList) {
            return null;
        }
    }

    private static String read(InputStream inputStream) throws Exception {
        try (InputStream in = inputStream) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static class CatalogException extends Exception {
        final String subcode;

        CatalogException(String message, String subcode) {
            super(message);
            this.subcode = subcode;
        }
    }
}
