/*
 * Builds a multipart/form-data POST by hand: one part per text param, then the file part's
 * headers, its raw bytes and the closing boundary, all written before the status is read. Header
 * text is encoded as UTF-8, and the answer body is read whole and decoded as UTF-8.
 */
package com.galnevo.dzy.livecameraprocess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequestUtil {

    /**
     * POSTs params and file as multipart/form-data and returns the answer's body. An answer other
     * than 200 throws.
     */
    public static String uploadFile(String url, Map<String, String> params, FormFile file) throws Exception {
        // The millisecond clock gives each request its own boundary.
        String boundary = "----FormBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The call throws after 15 s without a connection, or 30 s without data while reading.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        // Needed before getOutputStream can send a body.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append("--").append(boundary).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
                    sb.append(entry.getValue()).append("\r\n");
                }
            }
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"").append(file.getFormName())
                    .append("\"; filename=\"").append(file.getFileName()).append("\"\r\n");
            sb.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
            // All part headers go out in one write, ahead of the raw file bytes.
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            out.write(file.getData());
            // The trailing -- marks the last part.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The output stream was closed by the try block, so the whole body has been sent before
        // the status is read.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("Upload failed with HTTP " + code);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Ends when read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Runs after the body is read, or when reading fails.
            conn.disconnect();
        }
    }
}
