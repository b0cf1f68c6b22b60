package com.rallevio.gyeonggi.bus.helper;

/**
 * The one setting that points GbisHelper and BimsHelper at another server: when the system
 * property gbis.server is set (for example http://127.0.0.1:8080), it replaces the scheme and host
 * of every address they call. Unset, the addresses stay as written.
 */
public class ServerUrl {
    public static final String PROPERTY = "gbis.server";

    public static String of(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) return url;
        return url.replaceFirst("^https?://[^/]+", server);
    }
}
