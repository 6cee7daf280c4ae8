/*
 * Each sender belongs to one activity or fragment and keeps that owner's list of pending flags.
 * send adds the flag, runs post on the shared thread pool, turns the reply into extraData and
 * result, then posts back to the main looper. There the interceptor runs, the flag is removed and
 * deliver is called, in that order. post writes a URL-encoded form, or a multipart body when
 * filePath is set, and upload progress is posted to the main thread.
 */
package m.jcclouds.com.mg_utillibrary.common;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import m.jcclouds.com.mg_utillibrary.util.JsHelper;

/**
 * Sends requests off the main thread and hands the replies back on it, first to the registered
 * EventIntercept, then to deliver(). Tracks the flags of requests in flight.
 */
abstract class RestSender {
    /**
     * Cached pool: idle threads are reused, and each concurrent request gets a thread with no
     * upper bound.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only touched on the main thread, since send is called there and removal happens in the
     * posted runnable. Duplicates are kept, so a flag sent twice stays pending until both replies
     * are handled.
     */
    private final ArrayList<Integer> flags = new ArrayList<>();

    /** Called on the main thread with the answered request. */
    abstract void deliver(RestNotify notify);

    /** Registers the object on EventBus when it has @Subscribe methods. */
    static void register(Object subscriber) {
        try {
            EventBus.getDefault().register(subscriber);
        } catch (EventBusException e) {
            // no @Subscribe methods
        }
    }

    static void unregister(Object subscriber) {
        // Covers subscribers whose register call failed for lack of @Subscribe methods and so were
        // never registered.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    boolean bRefreshing(int flag) {
        return flags.contains(flag);
    }

    /** flag null: the request counts for no flag. */
    void send(final RestNotify req, final Integer flag) {
        if (flag != null) {
            flags.add(flag);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure here, whether network, parsing, a reply that is not a HashMap,
                    // or a null map, is caught below and reported as result 0 with extraData null.
                    req.extraData = (HashMap) JsHelper.parse(post(req));
                    // equals needs an Integer 0: a code held as a Long or Double 0, or as the
                    // string "0", gives result 0.
                    req.result = Integer.valueOf(0).equals(((HashMap) req.extraData).get("code")) ? 1 : 0;
                } catch (Exception e) {
                    req.extraData = null;
                    req.result = 0;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The interceptor runs before the flag is removed, so bRefreshing(flag) is
                        // still true inside it; deliver runs afterwards, when it is false.
                        if (RestActivity.eventIntercept != null) {
                            RestActivity.eventIntercept.onResponse(req);
                        }
                        if (flag != null) {
                            // flag is an Integer, so remove(Object) is chosen and the value is
                            // removed, not the element at that index: with flags [7, 3], removing
                            // 3 leaves [7].
                            flags.remove(flag);
                        }
                        deliver(req);
                    }
                });
            }
        });
    }

    private static String post(RestNotify req) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(req.url).openConnection();
        // 10 s to connect and 30 s per read; a timeout throws, and send then reports result 0.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        if (req.filePath == null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : req.fields.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are form-encoded in UTF-8, and LinkedHashMap keeps the fields in
                // insertion order.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
        } else {
            writeMultipart(conn, req);
        }
        // For HTTP error statuses getInputStream throws, so those replies never reach parsing.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            reply.write(buf, 0, n);
        }
        in.close();
        conn.disconnect();
        return reply.toString("UTF-8");
    }

    private static void writeMultipart(HttpURLConnection conn, RestNotify req) throws IOException {
        // The boundary is built from the clock, so it changes from request to request.
        String boundary = "----" + System.currentTimeMillis();
        File file = new File(req.filePath);
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> e : req.fields.entrySet()) {
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        byte[] start = head.toString().getBytes("UTF-8");
        byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        // Fixed-length streaming needs the exact body length: a 200-byte head, a 1000-byte file
        // and a 30-byte tail give 1230.
        long total = start.length + file.length() + end.length;
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Streams the body instead of buffering it all in memory; the bytes written must add up to
        // total exactly.
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        out.write(start);
        long written = start.length;
        InputStream in = new FileInputStream(file);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            written += n;
            // Progress counts the head too, so in the example one 1000-byte chunk reports 1200 of
            // 1230; the done report comes only after the tail is written.
            progress(req, written, total, false);
        }
        in.close();
        out.write(end);
        out.close();
        progress(req, total, total, true);
    }

    private static void progress(final RestNotify req, final long written, final long total, final boolean done) {
        if (req.progressListener != null) {
            // Posted to the main looper so the listener may touch views; there is one post per
            // chunk of up to 8192 bytes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    req.progressListener.onUIRequestProgress(written, total, done);
                }
            });
        }
    }
}
