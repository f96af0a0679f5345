/*
 * Builds one OkHttp client, lets the package reach it, and lets callers set its connect, read and
 * write timeouts. The client's TLS socket factory comes from an SSLContext initialised with
 * HttpsTrustManager. Its host names are checked by the platform's default verifier. The timeout
 * setters act on that single client object, so every request already using it sees the change.
 */
package com.bravadex.android.network;

import com.bravadex.android.network.log.HttpsTrustManager;
import com.squareup.okhttp.OkHttpClient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

/**
 * Description:http客户端
 */
public class HttpClientConfig {
    private OkHttpClient client;

    public HttpClientConfig() {
        client = createClient();
    }

    /**
     * If getting or initialising the TLS context throws, the exception is only printed and null is
     * returned.
     */
    private OkHttpClient createClient() {
        OkHttpClient client = null;
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Looks up the default verifier of HttpsURLConnection on every check, not once at
                // construction.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
        try {
            TrustManager[] tm = {new HttpsTrustManager()};
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tm, new java.security.SecureRandom());
            client = new OkHttpClient();
            client.setHostnameVerifier(hostnameVerifier);
            client.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return client;
    }

    OkHttpClient getClient() {
        return client;
    }

    /**
     * 设置连接超时
     */
    public void setConnectTimeout(long timeOut, TimeUnit unit) {
        client.setConnectTimeout(timeOut, unit);
    }

    /**
     * 设置读超时
     */
    public void setReadTimeout(long timeOut, TimeUnit unit) {
        client.setReadTimeout(timeOut, unit);
    }

    /**
     * 设置写超时
     */
    public void setWriteTimeout(long timeOut, TimeUnit unit) {
        client.setWriteTimeout(timeOut, unit);
    }
}
