/*
 * Builds the shared Dropbox client with an OkHttp transport and keeps it in a static field for all
 * screens and tasks. init replaces any earlier client, clearClient drops it, and the optional
 * server property makes every request go to another server.
 */
package com.drarodex.app.utils.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Holds the one Dropbox client of the app. getClient() is null until init() is given a credential.
 */
public class DropboxClientFactory {

    /**
     * System property naming a server that stands in for Dropbox, e.g. "http://127.0.0.1:8080".
     * Without it the client talks to Dropbox. The SDK always builds "https://<Dropbox host>/..."
     * addresses (a DbxHost cannot carry a scheme or port), so each request is redirected here.
     */
    public static final String SERVER_PROPERTY = "com.drarodex.app.dropbox.server";

    private static DbxClientV2 sDbxClient;

    public static void init(DbxCredential credential) {
        // Each call builds a new config and client, so the latest credential always wins.
        DbxRequestConfig config = DbxRequestConfig.newBuilder("My Overtime/3.65")
                .withHttpRequestor(new OkHttp3Requestor(httpClient()))
                .build();
        sDbxClient = new DbxClientV2(config, credential);
    }

    public static DbxClientV2 getClient() {
        return sDbxClient;
    }

    public static void clearClient() {
        sDbxClient = null;
    }

    private static OkHttpClient httpClient() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return OkHttp3Requestor.defaultOkHttpClient();
        }
        // A malformed property value makes HttpUrl.get throw here, during init.
        final HttpUrl base = HttpUrl.get(server);
        return OkHttp3Requestor.defaultOkHttpClientBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            // Only scheme, host and port are swapped; path, query and headers of the SDK request
            // are kept.
            HttpUrl url = request.url().newBuilder()
                    .scheme(base.scheme()).host(base.host()).port(base.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build();
    }
}
