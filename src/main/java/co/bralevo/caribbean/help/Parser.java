package co.bralevo.caribbean.help;

import java.sql.Time;

/**
 * Reads the fields of a text one after another, split on one separator that is matched
 * literally. Empty fields in the middle are kept ("a||b" gives "a", "", "b"); a trailing
 * separator ends the fields ("1." gives "1" and no more), and past the end a field is "".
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
        return nuPosition < sbSource.length();
    }

    public String nextString() {
        if (!hasMoreTokens()) {
            return "";
        }
        int end = sbSource.indexOf(sbSeparator, nuPosition);
        if (end < 0) {
            end = sbSource.length();
        }
        String token = sbSource.substring(nuPosition, end);
        nuPosition = end + sbSeparator.length();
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
