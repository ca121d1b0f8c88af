package me.nortavel.ormsync.rest;

import a.a.a.ae;
import a.a.a.b.q;
import a.a.a.c.b.j;
import a.a.a.c.b.l;
import a.a.a.h.c.n;
import a.a.a.k_2;
import a.a.a.s;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import me.nortavel.ormprovider.logging.Logger;

/**
 * Sends one request on a client shared by every instance. The client is built once, in the static
 * block.
 */
public class HttpWrapper {


    private static a.a.a.h.b.i httpClient;
    private String username = null;
    private String password = null;
    /**
     * Read once by the static block for both client timeouts. Changing it later only alters the
     * timeout log message.
     */
    private static int timeoutMillis = 5000;

    private j request;

    private String resultBody;
    private int resultCode;
    private ae response;

    private void setUp() {
    }

    public HttpWrapper(j request, String username, String password) {
        this.request = request;
        this.username = username;
        this.password = password;
        // Credentials are set only when both are non-null. They go onto the shared client, so they
        // remain for requests from later wrappers too.
        if (this.username != null && this.password != null) {
            configureClient(httpClient);
        }
        setUp();
    }

    /**
     * Sends the request and stores the status and body. A missing or null body becomes "", so the
     * body is non-null after a successful call.
     */
    public void execute() throws IOException {
        s res = executeWithRetry(httpClient, request);
        response = res.a();
        resultCode = response.b();

        k_2 resultBodyEntity = res.b();
        if (resultBodyEntity != null) {
            resultBody = a.a.a.n.d.c(resultBodyEntity);
        }
        if (resultBody == null) {
            resultBody = "";
        }
        Logger.debug("HttpWrapper", "resultCode: " + resultCode);
        Logger.debug("HttpWrapper", "resultSource: " + resultBody);
    }

    /**
     * This is 0 until execute has completed.
     */
    public int getResultCode() {
        return resultCode;
    }

    public String getResultBody() {
        return resultBody;
    }

    /**
     * Makes a single attempt and rethrows any IOException. A timeout is logged with timeoutMillis
     * and the request path before it is rethrown.
     */
    private s executeWithRetry(final a.a.a.c.j client, final l request) throws IOException {

        s res = null;
        IOException exception = null;

        Logger.debug("HttpWrapper", "Doing Http " + request.a_() + " on " + request.h().toString());

        try {
            res = client.a(request);
        } catch(a.a.a.c.f e) {
            exception = e;
        } catch(SocketTimeoutException e) {
            exception = e;
        } catch(IOException e) {
            exception = e;
        }

        if(exception != null) {
            String path = request.h().toString();

            if (SocketTimeoutException.class.isAssignableFrom(exception.getClass())) {
                Logger.debug("HttpWrapper", "Timed out " + timeoutMillis + " ms on " + path);
                throw (SocketTimeoutException) exception;
            }
            throw exception;
        }

        return res;
    }

    private void configureClient(a.a.a.h.b.i client) {
        PreemptiveAuthInterceptor pi = new PreemptiveAuthInterceptor(this);

        // the basic HTTP auth credentials are set on the client and, through the
        // interceptor, attached to every request preemptively
        Logger.debug("HttpWrapper", "Basic Http Authentication: " + username);
        q credentials = new q(username, password);
        client.E().a(a.a.a.b.f.d, credentials);

        client.a(pi, 0);
    }

    /**
     * Maps codes 1 to 4 to lowercase method names. Any other value gives an empty string.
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

        // Both client timeouts are set from timeoutMillis, which is 5000 ms.
        a.a.a.k.b httpClientParams = new a.a.a.k.b();
        a.a.a.k.c.c(httpClientParams, timeoutMillis);
        a.a.a.k.c.a(httpClientParams, timeoutMillis);

        a.a.a.e.c.g schemes = new a.a.a.e.c.g();
        // Registers port 80 for http and port 443 for https.
        schemes.a(
                new a.a.a.e.c.d("http", 80, a.a.a.e.c.c.a()));
        schemes.a(
                new a.a.a.e.c.d("https", 443, a.a.a.e.d.e.a()));

        a.a.a.h.c.n ccm = new n(schemes,
                60l,
                TimeUnit.SECONDS);

        ccm.a(20);
        ccm.b(5);
        httpClient = new a.a.a.h.b.i(ccm, httpClientParams);
    }
}
