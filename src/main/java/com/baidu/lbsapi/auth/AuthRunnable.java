/*
 * Sends an auth task's parameters as a URL-encoded form POST and passes the response text back to
 * the same task. run works in three steps: it builds the form from task.params, writes it to the
 * address named by the system property, and reads the whole reply as UTF-8. Any exception in these
 * steps ends the attempt. The connection is always released before the callback runs, and
 * deliverResult is called exactly once per run, on whichever thread executes this runnable.
 */
package com.baidu.lbsapi.auth;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 鉴权请求线程：把任务参数以表单 POST 到鉴权地址（系统属性 "lbs.auth.url"），
 * 响应正文（失败时为 null）交给任务的 deliverResult。
 */
class AuthRunnable implements Runnable {

    private final AuthTask task;

    AuthRunnable(AuthTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String body = null;
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Entries are joined with '&' in the map's iteration order, and a null value is sent
            // as an empty value. For example, entries a="1" and b=null become "a=1&b=".
            for (Map.Entry<String, String> e : task.params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            byte[] data = form.toString().getBytes("UTF-8");

            URL url = new URL(System.getProperty("lbs.auth.url", "http://localhost:8080/lbs/auth"));
            conn = (HttpURLConnection) url.openConnection();
            // Both the connect and read timeouts are 10 seconds. A timeout throws and ends in a
            // null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            // HttpURLConnection throws here for error status codes, so a 4xx or 5xx reply also
            // yields null rather than its error body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            body = buffer.toString("UTF-8");
        } catch (Exception e) {
            body = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Runs outside the try and after finally, so the callback fires even on failure.
        task.deliverResult(body);
    }
}
