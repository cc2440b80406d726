/*
 * Checks a URL against a fixed list of string prefixes to flag it as unstable.
 */
package fi.dalviria.pe.fast.ws.constants;

public class WSHelper {

  public static final String S1000_URL_START = "http://192.168.";

  public static final String UNSTABLE_URL_PREFIXES[] = {
    S1000_URL_START
  };

  public static boolean isUnstableURL(String url) {
    boolean isUnstable = false;
    String currentPrefix;

    for (int i = 0; i < UNSTABLE_URL_PREFIXES.length; i++) {
      currentPrefix = UNSTABLE_URL_PREFIXES[i];

      // The first matching prefix ends the loop; a null url throws NullPointerException.
      if (url.startsWith(currentPrefix)) {
        isUnstable = true;
        break;
      }
    }

    return isUnstable;
  }
}
