package me.nortavel.ormsync.rest;

import org.apache.http.auth.Credentials;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;

/**
 * Sets up the basic authentication of outgoing requests preemptively
 * from the credentials provider when no auth scheme is set yet.
 **/

class PreemptiveAuthInterceptor implements HttpRequestInterceptor {

    final HttpWrapper wrapper;

    PreemptiveAuthInterceptor(HttpWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Runs for each outgoing request. Credentials are set only when the auth state has none, so an
     * existing scheme is never replaced.
     */
    @Override
    public void process(
            final HttpRequest request,
            final org.apache.http.protocol.HttpContext context)
    {
        // if no auth scheme available yet, try to initialize it preemptively
        org.apache.http.auth.AuthState authState = (org.apache.http.auth.AuthState) context.getAttribute("http.auth.target-scope");
        org.apache.http.client.CredentialsProvider credsProvider = (org.apache.http.client.CredentialsProvider) context.getAttribute("http.auth.credentials-provider");
        HttpHost host = (HttpHost) context.getAttribute("http.target_host");
        if (authState.getAuthScheme() == null) {
            // Credentials are looked up for the target host. When none match, the request goes out
            // unchanged.
            Credentials creds = credsProvider.getCredentials(new org.apache.http.auth.AuthScope(host.getHostName(), host.getPort()));
            if (creds != null) {
                authState.update(new org.apache.http.impl.auth.BasicScheme(), creds);
            }
        }
    }
}
