/*
 * Checks Parser's tokenizing of a separated string: empty fields between separators are kept, a
 * trailing separator adds no token, and the separator is matched as a literal string.
 */
package co.bralevo.caribbean.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParserTest {

    @Test
    public void keepsMiddleEmptyFieldsAndEndsAtTrailingSeparator() {
        Parser objParser = new Parser("12|a||3.5|true|08:30:00|", "|");
        assertEquals(12, objParser.nextInt());
        assertEquals("a", objParser.nextString());
        // The rest starts at the empty field, so it begins with a separator.
        assertEquals("|3.5|true|08:30:00|", objParser.getEndString());
        assertEquals("", objParser.nextString());
        assertEquals(3.5f, objParser.nextFloat(), 0);
        assertTrue(objParser.nextBoolean());
        assertEquals("08:30:00", objParser.nextTime().toString());
        assertFalse(objParser.hasMoreTokens());
        // With no tokens left, the rest is null and nextString returns an empty string.
        assertNull(objParser.getEndString());
        assertEquals("", objParser.nextString());
    }

    @Test
    public void separatorIsMatchedLiterally() {
        Parser objParser = new Parser("01.15|2.", ".");
        assertEquals("01", objParser.nextString());
        // "." is matched literally, not as a regex wildcard, so the "|" stays inside the token.
        assertEquals("15|2", objParser.nextString());
        assertFalse(objParser.hasMoreTokens());
    }
}
