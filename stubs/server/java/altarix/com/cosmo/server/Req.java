package altarix.com.cosmo.server;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** One call to an endpoint: its query, headers and body, and the account its token belongs to. */
class Req {
    final String method, path, token, contentType, language, baseUrl;
    final Map<String, String> query = new HashMap<>();
    final byte[] body;
    Store.Account user;

    Req(String method, String path, String rawQuery, String token, String contentType, String language,
        String baseUrl, byte[] body) throws UnsupportedEncodingException {
        this.method = method;
        this.path = path;
        this.token = token;
        this.contentType = contentType == null ? "" : contentType;
        this.language = language;
        this.baseUrl = baseUrl;
        this.body = body;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }

    /** The JSON body read into one of the app's request models. */
    <T> T body(Class<T> type) throws IOException {
        if (body.length == 0) {
            throw new ApiError(400, "The request has no body");
        }
        return LoganSquare.parse(new ByteArrayInputStream(body), type);
    }

    boolean isMultipart() {
        return contentType.toLowerCase().startsWith("multipart/form-data");
    }

    Multipart form() {
        if (!isMultipart()) {
            throw new ApiError(400, "Please send the file as multipart/form-data");
        }
        return new Multipart(contentType, body);
    }

    String q(String name) {
        String value = query.get(name);
        return value == null ? "" : value.trim();
    }

    int qInt(String name, int fallback) {
        String value = q(name);
        if (value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Invalid " + name + ": " + value);
        }
    }

    /** The language of this call (Accept-Language), else the caller's stored one, else Vietnamese. */
    Locale locale() {
        String tag = language;
        if ((tag == null || tag.isEmpty()) && user != null) {
            tag = user.language;
        }
        return Locale.forLanguageTag(tag == null || tag.isEmpty() ? "vi" : tag);
    }
}
