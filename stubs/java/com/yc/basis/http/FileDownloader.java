// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    public interface StreamCallback {
        void onResponse(InputStream in);

        void onErr(String msg);
    }

    /** A GET on a background thread; the callback runs there too. */
    public static void downLoadImage(String url, StreamCallback cb) {
        new Thread(() -> {
            HttpURLConnection c;
            InputStream in;
            try {
                c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                int code = c.getResponseCode();
                if (code / 100 != 2) {
                    c.disconnect();
                    cb.onErr("HTTP " + code);
                    return;
                }
                in = c.getInputStream();
            } catch (Exception e) {
                cb.onErr(String.valueOf(e));
                return;
            }
            cb.onResponse(in);
            c.disconnect();
        }).start();
    }
}
