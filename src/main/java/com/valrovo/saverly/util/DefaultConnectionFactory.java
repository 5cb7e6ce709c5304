/*
 * Opens connections straight from URL.openConnection, with or without a Proxy, and backs
 * ConnectionFactory.DEFAULT. The cast to HttpURLConnection throws ClassCastException for URLs that
 * are not HTTP, such as file: URLs.
 */
package com.valrovo.saverly.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

final class DefaultConnectionFactory implements HttpRequest.ConnectionFactory {
    @Override
    public HttpURLConnection open(final URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public HttpURLConnection openWithProxy(final URL url, final Proxy proxy) throws IOException {
        return (HttpURLConnection) url.openConnection(proxy);
    }
}
