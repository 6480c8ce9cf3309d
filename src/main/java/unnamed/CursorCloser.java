/*
 * Stream helpers and a multipart upload. copyStream pumps one stream into another in 8 KiB chunks
 * and returns the byte count. closeFinally closes a resource without hiding an earlier failure.
 * uploadFile builds the multipart head and tail in memory and streams the file between them under
 * a fixed content length. It hands the connection to the TaskCallback before any setup, then reads
 * the reply text through ArrayUtils.readText.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class CursorCloser {
    private CursorCloser() {
    }

    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * Closes the resource (null is ignored). With a failure pending, a close failure is added to
     * it as suppressed instead of replacing it.
     */
    public static void closeFinally(AutoCloseable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // With no earlier failure, the close failure is thrown, wrapped in a RuntimeException
            // when it is checked.
            if (cause == null) {
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
            cause.addSuppressed(e);
        }
    }

    /**
     * Posts the file as multipart/form-data (the file with its name, then the fields name, source
     * and target), reporting each new whole percentage sent. The connection is handed to the
     * callback before anything is sent. Returns (status code, body).
     */
    public static KeyValuePair uploadFile(URL url, File file, String name, String source, String target, String token,
                                          UploadProgressListener listener, TaskCallback callback) throws IOException {
        String boundary = "----subtitle" + UUID.randomUUID().toString().replace("-", "");
        // Quotes, CR and LF would break the Content-Disposition header, so they are replaced here;
        // the name field still carries the raw name.
        String quotedName = name.replace("\"", "%22").replace("\r", " ").replace("\n", " ");
        StringBuilder head = new StringBuilder();
        appendField(head, boundary, "name", name);
        appendField(head, boundary, "source", source);
        appendField(head, boundary, "target", target);
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(quotedName).append("\"\r\n")
                .append("Content-Type: application/octet-stream\r\n\r\n");
        // Head and tail are encoded once, so their UTF-8 byte lengths, not their character counts,
        // feed the fixed length.
        byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        long length = file.length();

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        callback.accept(connection);
        connection.setConnectTimeout(25000);
        connection.setReadTimeout(600000);
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (token != null && !token.isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        // The declared length must equal exactly the bytes written, head then file then tail: a
        // 120-byte head, a 1,000-byte file and a 40-byte tail give 1,160. This assumes the file
        // keeps the size read above.
        connection.setFixedLengthStreamingMode(headBytes.length + length + tailBytes.length);
        try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
            out.write(headBytes);
            byte[] buffer = new byte[8192];
            long sent = 0;
            int reported = -1;
            int read;
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
                sent += read;
                // The product is taken in long, so large files do not overflow: 4,096 of 10,000
                // bytes gives 40. The zero check avoids a division by zero.
                int percent = length == 0 ? 100 : (int) (sent * 100 / length);
                // Only a change in the whole percentage is reported, so a 10,000-byte file read in
                // 8 KiB chunks reports 81 and then 100.
                if (percent != reported) {
                    reported = percent;
                    listener.onProgress(percent);
                }
            }
            out.write(tailBytes);
        }
        int code = connection.getResponseCode();
        // getInputStream throws for statuses of 400 and above, so those read the error stream,
        // which may be null and then leaves the body empty.
        InputStream stream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = "";
        if (stream != null) {
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                body = ArrayUtils.readText(reader);
            }
        }
        return new KeyValuePair(code, body);
    }

    /**
     * Appends one text part: the boundary line, a Content-Disposition with the field name, a blank
     * line, the value unescaped, then CRLF.
     */
    private static void appendField(StringBuilder body, String boundary, String field, String value) {
        body.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(field).append("\"\r\n\r\n")
                .append(value).append("\r\n");
    }
}
