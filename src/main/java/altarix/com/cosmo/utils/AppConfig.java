package altarix.com.cosmo.utils;

/**
 * Where the backend lives. The system property "cosmo.api" points the app at a server
 * (scheme://host:port); without it the server on this machine is used.
 */
public class AppConfig {
    private static final String DEFAULT_API_ENDPOINT = "http://127.0.0.1:8080";

    /**
     * scheme://host:port without a trailing slash: callers append "/api/..." to it, and
     * ServiceFactory adds the slash Retrofit needs.
     */
    public static String getApiEndpoint() {
        return System.getProperty("cosmo.api", DEFAULT_API_ENDPOINT);
    }
}
