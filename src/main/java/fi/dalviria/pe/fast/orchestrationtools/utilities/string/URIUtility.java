package fi.dalviria.pe.fast.orchestrationtools.utilities.string;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class related to handling URIs.
 */
public class URIUtility {

    /**
     * The string used for separating path segments in an URI.
     */
    public static final String PATH_SEGMENT_SEPARATOR = "/";

    /**
     * Protocol that denotes a local file.
     */
    public static final String FILE_SCHEME = "file";

    private static final String QUERY_SEPARATOR = "?";
    private static final String FRAGMENT_SEPARATOR = "#";

    private static final String PATH_START_PATTERN = "[^/](/)([^/]|\\z)";
    private static Pattern pathStartPattern;

    /**
     * Returns the name of the (web) resource specified with given URI.
     *
     * @param uri A URI specifying a resource.
     * @return The name of the resource, maybe empty.
     */
    public static String getName(String uri) {

        // Both slash kinds are checked so that Windows-style paths also yield their last segment.
        int pathEnd = findPathEnd(uri, -1);
        int fragmentPos = uri.indexOf(FRAGMENT_SEPARATOR);

        if (fragmentPos >= 0 && fragmentPos < pathEnd)
            pathEnd = fragmentPos;

        int lastFwdSlashPos = uri.lastIndexOf(PATH_SEGMENT_SEPARATOR, pathEnd - 1);
        int lastBwdSlashPos = uri.lastIndexOf("\\", pathEnd - 1);

        int lastSlashPos = Math.max(lastFwdSlashPos, lastBwdSlashPos);

        if (lastSlashPos < 0)
            return uri;

        uri = uri.substring(lastSlashPos + 1, pathEnd);

        return uri;
    }

    /**
     * Returns the path to the (web) resource specified by the given URI.
     * <p>
     * The path is defined here to start where the authority/host segment of the URI specified.
     * The returned path is terminated at the end of the URI or by query/fragment separator.
     * <p>
     * Returns an empty string if the given URI does not specify a path.
     *
     * @param uri The URI to parse.
     * @return The path embedded in the given URI, or an empty string.
     */
    public static String getPath(String uri) {

        Matcher matcher = getPathStartPattern().matcher(uri);

        if (!matcher.find())
            return "";

        // The path includes its leading slash.
        int start = matcher.start(1);
        int endStart = findPathEnd(uri, start);

        return uri.substring(start, endStart);
    }

    /**
     * The search starts one past the given index, so a separator sitting exactly at that index is
     * not taken as the end. A query separator wins over a fragment separator when both occur.
     */
    private static int findPathEnd(String uri, int start) {

        int endStart = uri.indexOf(QUERY_SEPARATOR, start + 1);

        if (endStart < 0)
            endStart = uri.indexOf(FRAGMENT_SEPARATOR, start + 1);

        if (endStart < 0)
            endStart = uri.length();

        return endStart;
    }

    private static synchronized Pattern getPathStartPattern() {

        // The first caller compiles the pattern once; later callers reuse it.
        synchronized (URIUtility.class) {

            if (pathStartPattern == null) {
                pathStartPattern = Pattern.compile(PATH_START_PATTERN);
            }

        }

        return pathStartPattern;
    }

    /**
     * Removes relative path segments like "../" and "./" from a URI.
     *
     * @param uri The URI in question.
     * @return The received URI with the relative path segments removed.
     */
    public static String removeRelativeSegments(String uri) {

        // Each "/../" is collapsed to a single "/" without removing the preceding segment, so
        // "a/b/../c" becomes "a/b/c".
        uri = uri.replaceAll("/\\.\\./", "/");
        uri = uri.replaceAll("/\\./", "/");

        return uri;
    }

    /**
     * Drops the last path segment from the given URL.
     * <p>
     * Only backslashes are treated as segment separators here; a trailing separator is ignored.
     *
     * @param url The URL in question.
     * @return The URL without its last path segment, or the URL unchanged if no separator was found.
     */
    public static String dropLastPathSegment(String url) {

        int lastSlashPos = -1;

        int indexOf = 0;
        // Walks every backslash; only those before the final character count, so a trailing
        // backslash never becomes the cut point.
        while (indexOf >= 0 && indexOf < url.length()) {

            indexOf = url.indexOf("\\", indexOf);

            if (indexOf >= 0 && indexOf < url.length() - 1)
                lastSlashPos = indexOf;

            if (indexOf >= 0)
                indexOf++;
        }

        if (lastSlashPos < 0)
            return url;

        // Everything from the last counted backslash on is dropped; e.g. "C:\dir\file" gives
        // "C:\dir".
        url = url.substring(0, lastSlashPos);

        return url;
    }

    public static boolean isLocalFile(URL url) {

        String protocol = url.getProtocol();

        // A "file" URL that names a host does not count as local.
        return FILE_SCHEME.equalsIgnoreCase(protocol) && !includesHost(url);
    }

    private static boolean includesHost(URL url) {

        String host = url.getHost();

        return host != null && !host.isEmpty();
    }
}
