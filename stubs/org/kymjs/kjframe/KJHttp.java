// Stand-in for KJFrameForAndroid (org.kymjs.kjframe) org.kymjs.kjframe.KJHttp, which no repository serves:
// get() does a real HTTP GET with HttpURLConnection on a background thread and answers on the main thread,
// onSuccess(headers, body) for a 2xx status, otherwise onFailure(status, message) (-1 when no answer came).
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class KJHttp {

    private final HttpConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public KJHttp(HttpConfig config) {
        this.config = config;
    }

    /**
     * params is never read, unlike KJFrame, which adds its entries to the URL.
     */
    public void get(final String url, HttpParams params, final HttpCallBack callBack) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setUseCaches(config.cacheTime > 0);
                    final int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        final String msg = conn.getResponseMessage();
                        conn.disconnect();
                        handler.post(new Runnable() {
                            public void run() {
                                callBack.onFailure(code, msg);
                            }
                        });
                        return;
                    }
                    final Map<String, String> headers = new HashMap<String, String>();
                    for (String key : conn.getHeaderFields().keySet()) {
                        if (key != null) {
                            headers.put(key, conn.getHeaderField(key));
                        }
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    final byte[] body = out.toByteArray();
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(headers, body);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.onFailure(-1, e.toString());
                        }
                    });
                }
            }
        }).start();
    }
}
