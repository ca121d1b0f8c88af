/*
 * Runs one Apache HttpClient request per wrapper and keeps its status code and its body as text.
 * All wrappers share one static client built in the static block, with 5000 ms connect and read
 * timeouts and a pooled connection manager for http and https. Passing both a username and a
 * password sets up basic authentication on that shared client, where PreemptiveAuthInterceptor
 * attaches the credentials before the request goes out. Call execute before the getters, which
 * return 0 and null until then.
 */
package me.nortavel.ormsync.rest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import me.nortavel.ormprovider.logging.Logger;

public class HttpWrapper {


    /**
     * Shared by every wrapper, so credentials and the interceptor set by configureClient stay on
     * it for later requests, including those from wrappers built without credentials.
     */
    private static org.apache.http.impl.client.DefaultHttpClient httpClient;
    private String username = null;
    private String password = null;
    /**
     * Declared above the static block, so it already holds 5000 when the block reads it.
     */
    private static int timeoutMillis = 5000;

    private HttpRequestBase request;

    private String resultBody;
    private int resultCode;
    private StatusLine response;

    private void setUp() {
    }

    public HttpWrapper(HttpRequestBase request, String username, String password) {
        this.request = request;
        this.username = username;
        this.password = password;
        // If either value is null the shared client is left as an earlier wrapper configured it.
        if (this.username != null && this.password != null) {
            configureClient(httpClient);
        }
        setUp();
    }

    public void execute() throws IOException {
        HttpResponse res = executeOnce(httpClient, request);
        response = res.getStatusLine();
        resultCode = response.getStatusCode();

        HttpEntity resultBodyEntity = res.getEntity();
        // Reading the entity to a string consumes it, which frees the pooled connection; a
        // response without an entity leaves an empty body.
        if (resultBodyEntity != null) {
            resultBody = org.apache.http.util.EntityUtils.toString(resultBodyEntity);
        }
        if (resultBody == null) {
            resultBody = "";
        }
        Logger.debug("HttpWrapper", "resultCode: " + resultCode);
        Logger.debug("HttpWrapper", "resultSource: " + resultBody);
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultBody() {
        return resultBody;
    }

    private HttpResponse executeOnce(final org.apache.http.client.HttpClient client, final HttpUriRequest request) throws IOException {

        HttpResponse res = null;
        IOException exception = null;

        Logger.debug("HttpWrapper", "Doing Http " + request.getMethod() + " on " + request.getURI().toString());

        try {
            res = client.execute(request);
        } catch(org.apache.http.client.ClientProtocolException e) {
            exception = e;
        } catch(SocketTimeoutException e) {
            exception = e;
        } catch(IOException e) {
            exception = e;
        }

        if(exception != null) {
            String path = request.getURI().toString();

            // All three catches keep the exception. Only a timeout gets an extra log line with the
            // configured timeout, and every kind is rethrown unchanged.
            if (SocketTimeoutException.class.isAssignableFrom(exception.getClass())) {
                Logger.debug("HttpWrapper", "Timed out " + timeoutMillis + " ms on " + path);
                throw (SocketTimeoutException) exception;
            }
            throw exception;
        }

        return res;
    }

    private void configureClient(org.apache.http.impl.client.DefaultHttpClient client) {
        PreemptiveAuthInterceptor pi = new PreemptiveAuthInterceptor(this);

        // the basic HTTP auth credentials are set on the client and, through the
        // interceptor, attached to every request preemptively
        Logger.debug("HttpWrapper", "Basic Http Authentication: " + username);
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
        // AuthScope.ANY lets the interceptor's lookup by target host and port find these
        // credentials for any host.
        client.getCredentialsProvider().setCredentials(org.apache.http.auth.AuthScope.ANY, credentials);

        // Removing any earlier instance first keeps a single interceptor, at index 0, however many
        // wrappers configure the shared client.
        client.removeRequestInterceptorByClass(PreemptiveAuthInterceptor.class);
        client.addRequestInterceptor(pi, 0);
    }

    /**
     * Maps codes 1 to 4 to lowercase method names, e.g. 3 gives "put"; any other code gives an
     * empty string.
     */
    public static String methodName(int httpMethod) {
        switch(httpMethod) {
            case 1: return "get";
            case 2: return "post";
            case 3: return "put";
            case 4: return "delete";
            default: return "";
        }
    }

    static {

        org.apache.http.params.BasicHttpParams httpClientParams = new org.apache.http.params.BasicHttpParams();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpClientParams, timeoutMillis);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(httpClientParams, timeoutMillis);

        org.apache.http.conn.scheme.SchemeRegistry schemes = new org.apache.http.conn.scheme.SchemeRegistry();
        schemes.register(
                new org.apache.http.conn.scheme.Scheme("http", 80, org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory()));
        // Android's own SSLSocketFactory, which takes the place of the library's, is an old-style
        // socket factory, hence the constructor with the port last.
        schemes.register(
                new org.apache.http.conn.scheme.Scheme("https", org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), 443));

        // The pool holds at most 20 connections in all and 5 per route, each kept for at most 60
        // seconds.
        PoolingClientConnectionManager ccm = new PoolingClientConnectionManager(schemes,
                60l,
                TimeUnit.SECONDS);

        ccm.setMaxTotal(20);
        ccm.setDefaultMaxPerRoute(5);
        httpClient = new org.apache.http.impl.client.DefaultHttpClient(ccm, httpClientParams);
    }
}
