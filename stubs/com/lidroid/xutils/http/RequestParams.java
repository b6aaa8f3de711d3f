// Stand-in for xUtils' RequestParams: form fields, a raw body entity or a multipart file part, and the
// content type; HttpHandler writes them into the request.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private String charset = "UTF-8";
    private String contentType;
    private HttpEntity bodyEntity;
    private final List<String[]> fields = new ArrayList<String[]>();
    private final List<FilePart> files = new ArrayList<FilePart>();

    public RequestParams() {
    }

    public RequestParams(String charset) {
        if (charset != null) {
            this.charset = charset;
        }
    }

    /** Sets the Content-Type header of the request. */
    public void b(String contentType) {
        this.contentType = contentType;
    }

    /** Adds a form field. */
    public void b(String name, String value) {
        fields.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, InputStream stream, long length) {
        files.add(new FilePart(name, stream, length));
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** The form fields url-encoded, for a GET query; empty when there are none. */
    String encodedFields() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(field[0], charset)).append('=')
                    .append(URLEncoder.encode(field[1] == null ? "" : field[1], charset));
        }
        return sb.toString();
    }

    /** Sets the headers and, for a request with a body, writes the body. */
    void writeTo(HttpURLConnection conn, boolean withBody) throws IOException {
        if (!withBody || (bodyEntity == null && files.isEmpty() && fields.isEmpty())) {
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            return;
        }
        byte[] body;
        String type;
        if (bodyEntity != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The entity is read fully into memory and sent with a fixed length. xUtils hands the
            // entity to its HTTP client to stream.
            bodyEntity.writeTo(out);
            body = out.toByteArray();
            Header header = bodyEntity.getContentType();
            type = contentType != null ? contentType : header != null ? header.getValue() : null;
        } else if (!files.isEmpty()) {
            String boundary = "----xutils" + System.currentTimeMillis();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (String[] field : fields) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
                        + "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n");
                write(out, (field[1] == null ? "" : field[1]) + "\r\n");
            }
            for (FilePart file : files) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.name
                        + "\"; filename=\"" + file.name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                copy(file.stream, out, file.length);
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
            body = out.toByteArray();
            type = "multipart/form-data; boundary=" + boundary;
        } else {
            body = encodedFields().getBytes(charset);
            type = contentType != null ? contentType : "application/x-www-form-urlencoded; charset=" + charset;
        }
        if (type != null) {
            conn.setRequestProperty("Content-Type", type);
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream os = conn.getOutputStream();
        os.write(body);
        os.close();
    }

    private void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(charset));
    }

    private static void copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buffer = new byte[8192];
        long left = length > 0 ? length : Long.MAX_VALUE;
        int n;
        while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
            out.write(buffer, 0, n);
            left -= n;
        }
    }

    private static class FilePart {
        final String name;
        final InputStream stream;
        final long length;

        FilePart(String name, InputStream stream, long length) {
            this.name = name;
            this.stream = stream;
            this.length = length;
        }
    }
}
