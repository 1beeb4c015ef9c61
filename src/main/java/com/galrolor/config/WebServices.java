/*
 * Registers the device with the push server: the four values are URL-encoded into a form body and
 * POSTed to RegisterUrl.
 */
package com.galrolor.config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 推送服务器接口
 */
public class WebServices {

    // 设备注册地址
    public static String RegisterUrl = "http://push.appsite.example/push/register";

    // 上传推送 userId: a form POST of the four values, off the main thread. ActivityMain hands the
    // bind log's tail "userId=<id>" as userId; the form sends the id.
    public static void registerDeviceToken(final String deviceId, final String appCode, final String lang,
                                           final String userId) {
        // Network I/O can't run on Android's main thread, so each call starts its own thread.
        // Failures are only printed, and the caller gets no result back.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String form = "deviceId=" + URLEncoder.encode(deviceId, "UTF-8")
                            + "&appCode=" + URLEncoder.encode(appCode, "UTF-8")
                            + "&lang=" + URLEncoder.encode(lang, "UTF-8")
                            + "&userId=" + URLEncoder.encode(userId.substring(userId.indexOf('=') + 1), "UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(RegisterUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    // Reading the response code completes the exchange; the response body is never
                    // read.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
