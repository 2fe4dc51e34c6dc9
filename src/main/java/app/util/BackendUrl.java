package app.util;

/**
 * The base URL of the app's REST back end: the JVM system property backend.url when it is set (as the build sets it to
 * the local replacement), otherwise the host the caller names.
 */
public final class BackendUrl {

    public static String or(String host) {
        return System.getProperty("backend.url", host);
    }
}
