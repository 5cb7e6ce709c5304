/*
 * Wraps one HttpURLConnection, opened on first need through a static, replaceable
 * ConnectionFactory, either directly or through an HTTP proxy. Every read of the status code or a
 * header first goes through closeOutput, so any pending body writer is finished before the
 * response is requested. Body reads pick the success or error stream by status, can unzip it, and
 * copy it with a StreamCopyTask into a buffer sized from Content-Length. The text is then decoded
 * with the Content-Type charset, or UTF-8. IOExceptions surface as the unchecked
 * HttpRequestException.
 */
package com.valrovo.saverly.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

public class HttpRequest {
    /**
     * Unchecked wrapper, so fluent calls need no throws clause. The only constructor takes an
     * IOException, which is why the cast in getCause holds.
     */
    public static class HttpRequestException extends RuntimeException {
        private static final long serialVersionUID = -1170466989781746231L;

        public HttpRequestException(final IOException cause) {
            super(cause);
        }

        @Override
        public IOException getCause() {
            return (IOException) super.getCause();
        }
    }

    /**
     * All requests share the one factory stored in the static connectionFactory, which starts as
     * DEFAULT.
     */
    public static interface ConnectionFactory {
        /**
         * Create a {@link java.net.HttpURLConnection} for the specified {@code url}
         *
         * @param url
         * @return connection
         * @throws java.io.IOException
         */
        HttpURLConnection open(URL url) throws IOException;

        HttpURLConnection openWithProxy(URL url, Proxy proxy) throws IOException;

        ConnectionFactory DEFAULT = new DefaultConnectionFactory();
    }

    public static class FormOutputStream extends BufferedOutputStream {
        public FormOutputStream writeText(final String value) throws IOException {
            throw null;
        }

        protected FormOutputStream() {
            super(null);
        }
    }

    /**
     * Receives the running byte count and the total after each chunk StreamCopyTask writes; the
     * total is totalBytes, which is -1 unless set.
     */
    public static interface ProgressCallback {
        /**
         * Callback for monitoring request progress
         *
         * @param uploaded
         * @param total
         */
        void onProgress(final long uploaded, final long total);
        ProgressCallback NO_OP = new NoOpProgressCallback();
    }

    private static final String[] EMPTY = new String[0];

    /**
     * Cleanup flushes the resource if it is Flushable, then closes it. With closeOnError true a
     * failing close is ignored; with it false the close error reaches CallableTask.call. A failing
     * flush always propagates.
     */
    protected static abstract class CloseableCallable<V> extends CallableTask<V> {
        private final Closeable closeable;
        private final boolean closeOnError;

        protected CloseableCallable(final Closeable closeable, final boolean closeOnError) {
            this.closeable = closeable;
            this.closeOnError = closeOnError;
        }

        @Override
        protected void cleanup() throws IOException {
            if (closeable instanceof Flushable) { ((Flushable) closeable).flush(); }

            if (closeOnError) {
                try { closeable.close(); } catch (final IOException ignored) {}
            } else { closeable.close(); }
        }
    }

    protected static abstract class CallableTask<V> implements Callable<V> {
        @Override
        public V call() throws HttpRequestException {
            // Marks that compute already failed, so a cleanup error is not thrown over the first
            // exception. Only HttpRequestException and IOException set it.
            boolean thrown = false;

            try {
                return compute();
            } catch (final HttpRequestException c) { thrown = true; throw c;
            } catch (final IOException e) { thrown = true; throw new HttpRequestException(e);
            } finally {
                // Cleanup runs whether compute returned or threw, so the resource is closed on
                // both paths.
                try { cleanup();
                } catch (final IOException e) { if (!thrown) { throw new HttpRequestException(e); } }
            }
        }

        protected abstract V compute() throws HttpRequestException, IOException;

        protected abstract void cleanup() throws IOException;
    }

    private static ConnectionFactory connectionFactory = ConnectionFactory.DEFAULT;

    private HttpURLConnection connection = null;
    private final URL url;
    private final String method;
    private String proxyHost;
    private int proxyPort;
    private FormOutputStream bodyWriter;
    private boolean multipart;
    /**
     * Passed to StreamCopyTask as its closeOnError flag and also used by closeWriter: true means
     * errors while closing streams are ignored.
     */
    private boolean closeStreams = true;
    private boolean decompress = false;
    /**
     * Used both as the BufferedInputStream size and as the copy buffer length in StreamCopyTask.
     */
    int bufferSize = 8192;
    long totalBytes = -1;
    long bytesSent = 0;
    ProgressCallback progress = ProgressCallback.NO_OP;

    /**
     * Start a 'GET' request to the given URL
     *
     * @param url
     * @return request
     * @throws HttpRequestException
     */
    public static HttpRequest get(final CharSequence url) throws HttpRequestException {
        return new HttpRequest(url, "GET");
    }

    /**
     * Chooses a proxied or direct connection from proxyHost, then applies the method. An unknown
     * method name makes setRequestMethod throw ProtocolException, which is wrapped like any other
     * IOException.
     */
    private HttpURLConnection openConnection() {
        try {
            final HttpURLConnection connection;
            if (proxyHost != null) { connection = connectionFactory.openWithProxy(url, createProxy());
            } else { connection = connectionFactory.open(url); }
            connection.setRequestMethod(method);
            return connection;
        } catch (final IOException e) { throw new HttpRequestException(e); }
    }

    private Proxy createProxy() { return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)); }

    /**
     * Resets the progress callback to NO_OP on every call, before the null check. getCode,
     * getHeader and getIntHeaderOr all reach this through closeOutput, so each of them replaces a
     * callback set earlier.
     */
    protected HttpRequest closeWriter() throws IOException {
        setProgress(null);
        if (bodyWriter == null) { return this; }
        if (multipart) { bodyWriter.writeText("\r\n--00content0boundary00--\r\n"); }
        if (closeStreams) { try { bodyWriter.close(); } catch (final IOException ignored) { }
        } else { bodyWriter.close(); }
        bodyWriter = null;
        return this;
    }

    protected HttpRequest closeOutput() throws HttpRequestException {
        try { closeWriter();
        } catch (final IOException e) { throw new HttpRequestException(e); }
        return this;
    }

    /**
     * The URL is parsed at once, so a malformed address fails here as HttpRequestException. No
     * connection opens until getConnection.
     */
    public HttpRequest(final CharSequence url, final String method) throws HttpRequestException {
        try { this.url = new URL(url.toString());
        } catch (final MalformedURLException e) { throw new HttpRequestException(e); }
        this.method = method;
    }

    /**
     * Finishes any body first. getResponseCode then sends the request if needed and blocks until
     * the status line arrives.
     */
    public int getCode() throws HttpRequestException {
        try {
            closeOutput();
            return getConnection().getResponseCode();
        } catch (final IOException e) { throw new HttpRequestException(e); }
    }

    public String getContentEncoding() { return getHeader("Content-Encoding"); }

    public int getContentLength() { return getIntHeader("Content-Length"); }

    /**
     * The first status, header or body read connects the connection, so setHeader must come before
     * those calls; setRequestProperty throws IllegalStateException once connected.
     */
    public HttpURLConnection getConnection() {
        if (connection == null) { connection = openConnection(); }
        return connection;
    }

    public String getMethod() { return getConnection().getRequestMethod(); }

    /**
     * Only status 200 counts, so 201 or 204 return false.
     */
    public boolean isOk() throws HttpRequestException { return HttpURLConnection.HTTP_OK == getCode(); }

    public HttpRequest setConnectTimeout(final int timeout) {
        getConnection().setConnectTimeout(timeout);
        return this;
    }

    /**
     * Statuses below 400 use the normal input stream. From 400 up, the error stream is preferred;
     * if it is null the input stream is tried, and if that throws, an empty stream is returned
     * unless Content-Length is positive. Example: a 404 with no body and no Content-Length gives
     * getContentLength -1, so the caller reads zero bytes.
     */
    public InputStream getResponseStream() throws HttpRequestException {
        InputStream stream;
        if (getCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
            try { stream = getConnection().getInputStream();
            } catch (IOException e) { throw new HttpRequestException(e); }
        } else {
            stream = getConnection().getErrorStream();
            if (stream == null) {
                try {
                    stream = getConnection().getInputStream();
                } catch (IOException e) {
                    if (getContentLength() > 0) { throw new HttpRequestException(e); }
                    else {
                        stream = new ByteArrayInputStream(new byte[0]);
                    }
                }
            }
        }
        if (!decompress || !"gzip".equals(getContentEncoding())) {
            return stream;
        } else {
            try {
                return new GZIPInputStream(stream);
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        }
    }

    public URL getUrl() { return getConnection().getURL(); }

    @Override
    public String toString() { return getMethod() + ' ' + getUrl(); }

    private static String chooseCharset(final String readCharset) {
        String charset = readCharset;
        if (charset == null || charset.length() <= 0) { charset = "UTF-8"; }
        return charset;
    }

    public BufferedInputStream openBufferedStream() throws HttpRequestException {
        return new BufferedInputStream(getResponseStream(), bufferSize);
    }

    /**
     * A missing Content-Length gives -1 and a zero one gives 0; both fall to the default growable
     * buffer. Example: Content-Length 5000 gives an initial capacity of 5000 bytes.
     */
    protected ByteArrayOutputStream createBuffer() {
        final int size = getContentLength();
        if (size > 0) { return new ByteArrayOutputStream(size); }
        return new ByteArrayOutputStream();
    }

    public HttpRequest setHeader(final String name, final String value) {
        getConnection().setRequestProperty(name, value);
        return this;
    }

    public String getCharset() { return getHeaderParameter("Content-Type", "charset"); }

    /**
     * Copies the whole response into memory before decoding. A null or empty charset becomes
     * UTF-8; an unknown name throws UnsupportedEncodingException, which is wrapped.
     */
    public String readBodyAs(final String charset) throws HttpRequestException {
        final ByteArrayOutputStream output = createBuffer();
        try {
            copy(openBufferedStream(), output);
            return output.toString(chooseCharset(charset));
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public String getHeader(final String name) throws HttpRequestException {
        closeOutput();
        return getConnection().getHeaderField(name);
    }

    public int getIntHeader(final String name) throws HttpRequestException { return getIntHeaderOr(name, -1); }

    public String getHeaderParameter(final String headerName, final String paramName) {
        return extractParameter(getHeader(headerName), paramName);
    }

    public String readBody() throws HttpRequestException { return readBodyAs(getCharset()); }

    /**
     * getHeaderFieldInt returns defaultValue when the header is missing or not a valid int.
     */
    public int getIntHeaderOr(final String name, final int defaultValue) throws HttpRequestException {
        closeOutput();
        return getConnection().getHeaderFieldInt(name, defaultValue);
    }

    /**
     * Skips the text before the first ';' and scans the ';'-separated segments for one whose
     * trimmed name equals paramName exactly, case included. Example: for text/html;
     * charset="utf-8", the value "utf-8" with quotes has length 7, so the quotes are stripped and
     * utf-8 is returned. Segments without '=' or with an empty value are passed over. Returns null
     * when there is no ';', when ';' is last, or when nothing matches.
     */
    protected String extractParameter(final String header, final String paramName) {
        if (header == null || header.length() == 0) { return null; }
        final int headerLength = header.length();
        int start = header.indexOf(';') + 1;
        if (start == 0 || start == headerLength) { return null; }
        int end = header.indexOf(';', start);
        if (end == -1) { end = headerLength; }
        while (start < end) {
            final int nameEnd = header.indexOf('=', start);
            if (nameEnd != -1 && nameEnd < end && paramName.equals(header.substring(start, nameEnd).trim())) {
                final String paramValue = header.substring(nameEnd + 1, end).trim();
                final int valueLength = paramValue.length();
                if (valueLength != 0) {
                    if (valueLength > 2 && '"' == paramValue.charAt(0) && '"' == paramValue.charAt(valueLength - 1)) {
                        return paramValue.substring(1, valueLength - 1);
                    } else { return paramValue; }
                }
            }
            start = end + 1;
            end = header.indexOf(';', start);
            if (end == -1) { end = headerLength; }
        }
        return null;
    }

    /**
     * The input is the task's closeable, so it is closed after the copy; the output is left open.
     */
    protected HttpRequest copy(final InputStream input, final OutputStream output) throws IOException {
        return new StreamCopyTask(this, input, closeStreams, input, output).call();
    }

    /**
     * Null maps to NO_OP, so progress is never null when StreamCopyTask calls it.
     */
    public HttpRequest setProgress(final ProgressCallback callback) {
        if (callback == null) {
            this.progress = ProgressCallback.NO_OP;
        } else {
            this.progress = callback;
        }
        return this;
    }
}
