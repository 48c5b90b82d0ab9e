/*
 * Interceptor that opens a new stream for each request through the chain's StreamAllocation and
 * passes that stream, with its connection, down the chain.
 */
package net.alvalix;

import http.RealInterceptorChain;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class RequestInterceptor implements Interceptor {
    public final OkHttpClient client;

    public RequestInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        StreamAllocation streamAllocation = realChain.streamAllocation();
        // Only GET requests skip the extensive connection health checks.
        boolean doExtensiveHealthChecks = !request.method().equals("GET");
        // Java evaluates arguments left to right, so connection() is read after newStream has run.
        return realChain.proceed(request, streamAllocation, streamAllocation.newStream(this.client, chain, doExtensiveHealthChecks), streamAllocation.connection());
    }
}
