/*
 * Checks that CharMatcher.is matches only its exact character, so a different case fails, and that
 * toString shows the character as a unicode escape.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CharMatcherTest {
    @Test
    public void singleCharMatcherMatchesOnlyItsCharAndShowsItEscaped() {
        CharMatcher matcher = CharMatcher.is('a');
        assertTrue(matcher.matches('a'));
        assertFalse(matcher.matches('A'));
        assertEquals("CharMatcher.is('\\u0061')", matcher.toString());
    }
}
