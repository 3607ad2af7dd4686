/*
 * Both factory methods accept a type only when it is a plain Class with a LoganSquare mapper, and
 * return null otherwise so Retrofit tries its next converter.
 */
package altarix.com.cosmo.network;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter over the models' LoganSquare mappers: request bodies are written with
 * LoganSquare.serialize, responses are read with the mapper of the declared return type.
 * Types without a mapper are left to other converters.
 */
public class LoganSquareConverterFactory extends Converter.Factory {
    /**
     * Parsed once and set as the Content-Type of every request body built below.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    public static LoganSquareConverterFactory create() {
        return new LoganSquareConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A generic type such as List<Category> is not a Class, so it is refused here; a list is
        // read through a model like CategoryResponse.
        if (!(type instanceof Class) || !LoganSquare.supports((Class<?>) type)) {
            return null;
        }
        // Looked up once when Retrofit asks for the converter, then reused for each response.
        final JsonMapper<?> mapper = LoganSquare.mapperFor((Class<?>) type);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                try {
                    return mapper.parse(body.byteStream());
                } finally {
                    // Closing in finally frees the body even when parse throws on malformed JSON.
                    body.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!(type instanceof Class) || !LoganSquare.supports((Class<?>) type)) {
            return null;
        }
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                // serialize uses the mapper of the value's runtime class, which may be a subclass
                // of the declared type.
                return RequestBody.create(JSON, LoganSquare.serialize(value));
            }
        };
    }
}
