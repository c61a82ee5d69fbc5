/*
 * Creates one Retrofit instance that parses XML responses through Simple XML with a VAST
 * serializer built around AdFoxExtensionConverter. Its OkHttp client adds a UserAgentInterceptor
 * built from the given text and, when asked, keeps cookies across app restarts in
 * SharedPreferences.
 */
package ru.welsavia.admodule.api;

import android.content.Context;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import ru.welsavia.admodule.api.cookie.PersistentCookieJar;
import ru.welsavia.admodule.api.cookie.cache.SetCookieCache;
import ru.welsavia.admodule.api.cookie.persistence.SharedPrefsCookiePersistor;
import ru.welsavia.admodule.parse.AdFoxExtensionConverter;
import ru.welsavia.admodule.parse.Vast;
import ru.welsavia.admodule.util.UserAgentInterceptor;

public class RetrofitXmlClient {

    /**
     * Built on the first getClient call and returned unchanged afterwards.
     */
    private static Retrofit retrofit;

    private static OkHttpClient buildHttpClient(final Context context,
                                                final boolean useCookieManager,
                                                final String userAgent) {
        final CookieJar cookieJar;
        if (useCookieManager) {
            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        } else {
            // NO_COOKIES neither sends nor stores any cookie.
            cookieJar = CookieJar.NO_COOKIES;
        }

        return new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addInterceptor(new UserAgentInterceptor(userAgent))
                .build();
    }

    public static Retrofit getClient(final Context context,
                                     final boolean useCookieManager,
                                     final String userAgent) {
        // Once the instance exists, later arguments are ignored, so the first caller fixes the
        // cookie mode and the User-Agent.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://example.com/")
                    .client(buildHttpClient(context, useCookieManager, userAgent))
                    .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(Vast.newSerializer(AdFoxExtensionConverter.class)))
                    .build();
        }
        return retrofit;
    }

}
