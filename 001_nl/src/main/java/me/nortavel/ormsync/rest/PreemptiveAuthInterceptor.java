package me.nortavel.ormsync.rest;

import a.a.a.b.l;
import a.a.a.n_2;
import a.a.a.q;
import a.a.a.r;

/**
 * Sets up the basic authentication of outgoing requests preemptively
 * from the credentials provider when no auth scheme is set yet.
 **/

class PreemptiveAuthInterceptor implements r {

    final HttpWrapper wrapper;

    PreemptiveAuthInterceptor(HttpWrapper client) {
        this.wrapper = client;
    }

    /**
     * Runs for each outgoing request. Credentials are set only when the auth state has none, so an
     * existing scheme is never replaced.
     */
    @Override
    public void a(
            final q request,
            final a.a.a.m.e context)
    {
        // if no auth scheme available yet, try to initialize it preemptively
        a.a.a.b.g authState = (a.a.a.b.g) context.a("http.auth.target-scope");
        a.a.a.c.i credsProvider = (a.a.a.c.i) context.a("http.auth.credentials-provider");
        n_2 host = (n_2) context.a("http.target_host");
        if (authState.c() == null) {
            // Credentials are looked up for the target host. When none match, the request goes out
            // unchanged.
            l creds = credsProvider.a(new a.a.a.b.f(host.a(), host.b()));
            if (creds != null) {
                authState.a(new a.a.a.h.a.b(), creds);
            }
        }
    }
}
