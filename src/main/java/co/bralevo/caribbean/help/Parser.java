package co.bralevo.caribbean.help;

import java.sql.Time;
import java.util.NoSuchElementException;

/**
 * Reads the fields of a reply one after another. The separator is matched literally and
 * empty fields are kept ("a||b" gives "a", "", "b").
 */
public class Parser {

    private final String sbSource;

    private final String sbSeparator;

    private int nuPosition;

    public Parser(String source, String separator) {
        sbSource = source;
        sbSeparator = separator;
        nuPosition = source == null ? -1 : 0;
    }

    public boolean hasMoreTokens() {
        return nuPosition >= 0;
    }

    public String nextString() {
        if (nuPosition < 0) {
            throw new NoSuchElementException("No hay más campos en: " + sbSource);
        }
        int end = sbSource.indexOf(sbSeparator, nuPosition);
        String token;
        if (end < 0) {
            token = sbSource.substring(nuPosition);
            nuPosition = -1;
        } else {
            token = sbSource.substring(nuPosition, end);
            nuPosition = end + sbSeparator.length();
        }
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

    /** The text not read yet, or null when nothing is left. */
    public String getEndString() {
        return nuPosition < 0 ? null : sbSource.substring(nuPosition);
    }

    @Override
    public String toString() {
        return sbSource;
    }
}
