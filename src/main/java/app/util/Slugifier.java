package app.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Turns a text into a URL slug: accents dropped, lower case, and every run of other characters
 * than letters and digits replaced by one separator, none at either end.
 */
public class Slugifier {

    public String slugify(String text, String separator) {
        if (text == null) return "";

        String plain = Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT);

        StringBuilder slug = new StringBuilder();
        boolean pendingSeparator = false;
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                if (pendingSeparator && slug.length() > 0) slug.append(separator);
                pendingSeparator = false;
                slug.append(c);
            } else {
                pendingSeparator = true;
            }
        }
        return slug.toString();
    }
}
