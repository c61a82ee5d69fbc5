package ru.welsavia.admodule.util;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sets the User-Agent header of every request; with a null user agent requests go unchanged.
 */
public class UserAgentInterceptor implements Interceptor {

    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (userAgent == null) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
