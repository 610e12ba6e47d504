package co.bralevo.caribbean.help;

import java.sql.Time;
import java.util.NoSuchElementException;

/**
 * Reads the fields of a text one after another, like a StringTokenizer over one separator that
 * is matched literally: empty fields are skipped ("a||b|" gives "a", "b").
 */
public class Parser {

    private final String sbSource;

    private final String sbSeparator;

    private int nuPosition;

    public Parser(String source, String separator) {
        sbSource = source == null ? "" : source;
        sbSeparator = separator;
        nuPosition = 0;
    }

    public boolean hasMoreTokens() {
        while (sbSource.startsWith(sbSeparator, nuPosition)) {
            nuPosition += sbSeparator.length();
        }
        return nuPosition < sbSource.length();
    }

    public String nextString() {
        if (!hasMoreTokens()) {
            throw new NoSuchElementException("No hay más campos en: " + sbSource);
        }
        int end = sbSource.indexOf(sbSeparator, nuPosition);
        if (end < 0) {
            end = sbSource.length();
        }
        String token = sbSource.substring(nuPosition, end);
        nuPosition = end;
        return token;
    }

    public int nextInt() {
        return Integer.parseInt(nextString().trim());
    }

    public float nextFloat() {
        return Float.parseFloat(nextString().trim());
    }

    public boolean nextBoolean() {
        String token = nextString().trim();
        return token.equalsIgnoreCase("true") || token.equals("1") || token.equalsIgnoreCase("S")
                || token.equalsIgnoreCase("SI") || token.equalsIgnoreCase("Y");
    }

    public Time nextTime() {
        return Time.valueOf(nextString().trim());
    }

    /** The text not read yet, or null when no field is left. */
    public String getEndString() {
        return hasMoreTokens() ? sbSource.substring(nuPosition) : null;
    }

    @Override
    public String toString() {
        return sbSource;
    }
}
