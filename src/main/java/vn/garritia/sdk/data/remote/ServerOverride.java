package vn.garritia.sdk.data.remote;

/**
 * The system property vs.server (e.g. http://127.0.0.1:8080), when set, replaces the scheme, host
 * and port of every base URL the SDK builds; the path is kept. Unset, URLs are returned unchanged.
 */
public final class ServerOverride {

    public static String apply(String url) {
        String server = System.getProperty("vs.server");
        if (server == null || server.isEmpty()) return url;
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }
}
