package altarix.com.cosmo.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.PrefUtils;

/**
 * Builds the Retrofit services. Every request carries the logged-in user's raw token as
 * "Authorization" (as the multipart uploads do) and the chosen app language as
 * "Accept-Language"; a header is left out when its value is empty.
 */
public class ServiceFactory {

    public static <T> T createRetrofitService(final Class<T> clazz, final String endpoint) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder request = chain.request().newBuilder();
                        String token = CacheUser.getUserInfo().getToken();
                        if (token != null && !token.isEmpty()) {
                            request.header("Authorization", token);
                        }
                        String language = PrefUtils.getInstance().getString("LANGUAGE");
                        if (!language.isEmpty()) {
                            request.header("Accept-Language", language);
                        }
                        return chain.proceed(request.build());
                    }
                })
                .build();
        // The endpoint has no trailing slash; Retrofit needs one on its base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(endpoint + "/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(LoganSquareConverterFactory.create())
                .build();
        return retrofit.create(clazz);
    }
}
