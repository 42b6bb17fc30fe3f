/*
 * Performs a blocking HTTP GET and returns the whole response body as a string. A bad URL, a
 * timeout, a non-200 status or a read error is caught and printed instead of thrown. Because this
 * is blocking network I/O, it must not run on the Android main thread.
 */
package com.talteria.clorisapp.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * 请求远端服务器。
     *
     * @param api 远端服务器的URL地址。
     * @return 返回远端服务器的数据，失败则返回为空。
     */
    public static String fetchText(final String api) {
        final String TAG = "HttpUtil";
        Log.d(TAG, "url : " + api);
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            URL url = new URL(api);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // The five-second limits apply to connecting and to each read separately.
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestMethod("GET");


            httpURLConnection.setRequestProperty("accept", "*/*");
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");

            // 判断请求Url是否成功
            int responeCode = httpURLConnection.getResponseCode();
            if (responeCode != HttpURLConnection.HTTP_OK) {
                // Thrown only to reach the catch below, so a non-200 status also ends in null.
                throw new RuntimeException("responseCode is not 200 ... ");
            }
            inputStream = httpURLConnection.getInputStream();
            outputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[128];
            int len;
            // The body is copied in 128-byte chunks until read reports the end of the stream.
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
            outputStream.flush();
            // toString decodes with the platform default charset, not any charset the server
            // declares.
            return outputStream.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭资源
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }
}
